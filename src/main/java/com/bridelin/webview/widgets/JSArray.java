/*
 * Struts component that looks up a value on the value stack and writes it to the page as a JSON
 * array literal. The expression comes from setValue, normally through JSArrayTag, and the top of
 * the stack is used when none is given. Collections, Jsonable arrays and String arrays are
 * converted; a null or any other type writes nothing.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.Jsonable;

import java.io.Writer;
import java.util.Collection;

import org.apache.struts2.StrutsException;
import org.apache.struts2.components.Component;
import org.json.JSONArray;

public class JSArray extends Component
{
   public JSArray(ValueStack p_stack)
   {
      super(p_stack);
   }
   
   public void setValue(String value)
   {
      m_value = value;
   }
   
   public boolean start(Writer p_writer)
   {
      try
      {
         boolean l_ret = super.start(p_writer);
         Object l_actualValue = null;
         // m_value is reassigned here. With no expression it becomes top, so the object on top of
         // the stack is rendered; otherwise the alternate-syntax wrapper is stripped so findValue
         // gets a bare expression.
         if (m_value == null)
            m_value = "top";
         else
            m_value = this.stripExpressionIfAltSyntax(m_value);
         
         l_actualValue = this.getStack().findValue(m_value);
         if(l_actualValue == null)
         {
            return l_ret;
         }
         
         JSONArray l_jsonValue = null;
         // Collections go straight to org.json's JSONArray, which converts their elements, while
         // the two array types are converted by JsonUtil.
         if(l_actualValue instanceof Collection)
         {
            l_jsonValue = new JSONArray((Collection)l_actualValue);
         }
         else if(l_actualValue instanceof Jsonable[])
         {
            l_jsonValue = JsonUtil.getArrayJSON((Jsonable[])l_actualValue);
         }
         else if(l_actualValue instanceof String[])
         {
            l_jsonValue = JsonUtil.getArrayJSON(((String[])l_actualValue));
         }
         
         if(l_jsonValue != null)
         {
            p_writer.write(l_jsonValue.toString());
         }
         return l_ret;
      }
      catch(Exception l_ex)
      {
         // Any failure, whether a write IOException or a conversion error, is rethrown as an
         // unchecked StrutsException that carries the cause.
         throw new StrutsException("JSArray:80 - Unable to output string object.", l_ex);
      }
   }
   
   private String m_value;
   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JSArray.java#1 $"); //$NON-NLS-1$
   }
}
