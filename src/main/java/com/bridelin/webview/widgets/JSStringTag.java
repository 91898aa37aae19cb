/*
 * JSP tag handler that makes the property tag produce a JSString, so the value is emitted as a
 * quoted, JSON-escaped string.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.PropertyTag;

public class JSStringTag extends PropertyTag
{
 
   public Component getBean(ValueStack p_stack, HttpServletRequest p_req, HttpServletResponse p_res)
   {
      // Escape is also cleared on the tag itself, because the tag passes its escape setting on to
      // the component when it fills in parameters.
      setEscape(false);
      return new JSString(p_stack);
   }
   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JSStringTag.java#1 $"); //$NON-NLS-1$
   }
   
}
