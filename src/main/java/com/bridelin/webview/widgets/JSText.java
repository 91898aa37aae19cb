/*
 * Text component that writes a localized message as a quoted, JSON-escaped string literal. In the
 * end phase, the message text goes through a JSONEscapingWriter and is wrapped in double quotes
 * written straight to the page writer.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JSONEscapingWriter;

import java.io.IOException;
import java.io.Writer;

import org.apache.struts2.StrutsException;
import org.apache.struts2.components.Text;

public class JSText extends Text
{
   public JSText(ValueStack p_stack)
   {
      super(p_stack);
   }
      
   @Override
   public boolean end(Writer p_writer, String p_body)
   {
      // A var attribute is refused with a StrutsException before anything is written, because this
      // tag's output is always the quoted text on the page.
      if(getVar() != null)
      {
         throw new StrutsException("JSText:50 - The var attribute is unsupported for this tag.");
      }
      
      try
      {
         // Only the text written by the superclass end passes through the escaping wrapper; the
         // quotes bypass it.
         p_writer.append('"');
         JSONEscapingWriter l_escape = new JSONEscapingWriter(p_writer);
         boolean l_ret = super.end(l_escape, p_body);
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
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JSText.java#1 $"); //$NON-NLS-1$
   }
}
