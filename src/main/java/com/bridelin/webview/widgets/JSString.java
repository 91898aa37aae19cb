/*
 * Property component that writes a value stack property as a quoted JavaScript string literal. Its
 * HTML escaping is turned off in the constructor. Instead, the property output goes through a
 * JSONEscapingWriter, between two double quotes written straight to the page writer.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JSONEscapingWriter;

import java.io.IOException;
import java.io.Writer;

import org.apache.struts2.StrutsException;
import org.apache.struts2.components.Property;

public class JSString extends Property
{   
   public JSString(ValueStack p_stack)
   {
      super(p_stack);
      setEscape(false);
   }
   
   public boolean start(Writer p_writer)
   {
      try
      {
         // The quotes go to the raw writer, not the escaping one, so they stay as real delimiters
         // while the content between them is escaped.
         p_writer.append('"');
         JSONEscapingWriter l_escape = new JSONEscapingWriter(p_writer);
         boolean l_ret = super.start(l_escape);
         p_writer.append('"');
         return l_ret;
      }
      catch(IOException l_exIO)
      {
         throw new StrutsException("JSText:63 - Unable to output string object.", l_exIO);
      }
   }
   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JSString.java#1 $"); //$NON-NLS-1$
   }
   
}
