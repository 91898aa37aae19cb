/*
 * Param component that hands a value to the nearest enclosing component, for use inside tags such
 * as JsonBundle. The value comes from the value expression when one is set, and otherwise from the
 * tag body. If the enclosing component implements UnnamedParametric, it gets the value alone; any
 * other component gets it under the evaluated name.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JsonUtil;

import java.io.Writer;

import org.apache.struts2.StrutsException;
import org.apache.struts2.components.Component;
import org.apache.struts2.components.Param;

public class JsonField extends Param
{

    public JsonField(ValueStack p_stack)
    {
        super(p_stack);
    }
  
    protected boolean isEscape()
    {
      return m_escape;
    }
   
    protected void setEscape(boolean p_escape)
    {
      m_escape = p_escape;
    }

    @Override
    public boolean end(Writer writer, String body)
    {
      
      Component l_component = findAncestor(Component.class);
      Object l_value = null;
      // An expression result is passed through getUnescapedJS only when escaping is off and the
      // result is a String. Body text always goes through it, whatever the flag.
      if(value != null)
      {
         l_value = findValue(value);
         if(!isEscape() && l_value instanceof String)
         {
           l_value = JsonUtil.getUnescapedJS((String)l_value);
         }
      }
      else
      {
        l_value = JsonUtil.getUnescapedJS(body);
      }
      
      if (l_component instanceof UnnamedParametric)
      {
        ((UnnamedParametric) l_component).addParameter(l_value);
      }
      
      else
      {
      String l_name = findString(name);
      // A named parent needs a key, so a name expression that evaluates to null stops the tag with
      // a StrutsException instead of adding an entry.
      if (l_name == null)
      {
          throw new StrutsException("No name found for following expression: " + name);
      }
      
        l_component.addParameter(l_name, l_value);
      }

      // Ending with an empty body closes the component without writing the param's content to the
      // page.
      return end(writer, "", true);
    }

    private boolean m_escape = true;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JsonField.java#1 $"); //$NON-NLS-1$
    }
    
}
