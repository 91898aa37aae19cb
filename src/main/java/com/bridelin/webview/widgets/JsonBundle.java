package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import java.io.Writer;
import java.util.Collection;
import java.util.Map;

import org.apache.struts2.StrutsException;
import org.apache.struts2.components.Component;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the parameters of nested tags and writes them as one JSON object in place of the tag
 * body.
 */
public class JsonBundle extends Component
{
   public JsonBundle(ValueStack p_stack)
   {
      super(p_stack);
   }
   
   @Override
   public boolean end(Writer writer, String body)
   {
      // The body text is replaced by the serialized JSON, so the literal body content is
      // discarded.
      JSONObject l_out = generateJSONObject();
      return super.end(writer, l_out.toString());
   }
   
   // the nested parameter tags are evaluated as the body of this tag
   public boolean usesBody() 
   {
      return true;
   }
   
   /**
    * Builds a JSON object from the parameters of this tag; collection values become JSON arrays.
    * 
    * @return the JSON object holding all parameters
    * @throws StrutsException
    */
   protected JSONObject generateJSONObject()
   {
      JSONObject l_ret = new JSONObject();
      try
      {
         for(Map.Entry<?,?> l_entry:((Map<?,?>)getParameters()).entrySet())
         {
            if(l_entry.getValue() instanceof Collection)
            {
               // Keys are cast to String, so a parameter with a non-String key throws
               // ClassCastException.
               l_ret.put((String)l_entry.getKey(), new JSONArray((Collection)l_entry.getValue()));
            }
            else
            {
               // Values that are not collections are stored as they are and serialized by
               // JSONObject.
               l_ret.put((String)l_entry.getKey(), l_entry.getValue());
            }
         }

         return l_ret;
      } catch (JSONException l_json)
      {
         throw new StrutsException("IOError while writing the body: " + l_json.getMessage(), l_json);
      }
   }
   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JsonBundle.java#1 $"); //$NON-NLS-1$
   }
}
