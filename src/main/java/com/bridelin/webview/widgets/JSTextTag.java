/*
 * JSP tag handler that keeps the text tag's attributes but builds a JSText, so the message is
 * emitted as a quoted, JSON-escaped string rather than plain text.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.TextTag;

public class JSTextTag extends TextTag
{ 
   public Component getBean(ValueStack p_stack, HttpServletRequest p_req, HttpServletResponse p_res)
   {
      return new JSText(p_stack);
   }
   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JSTextTag.java#1 $"); //$NON-NLS-1$
   }
}
