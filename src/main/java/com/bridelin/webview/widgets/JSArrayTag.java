/*
 * JSP tag handler that creates a JSArray for each use and forwards its value attribute to it.
 * Struts calls getBean to build the component and then populateParams, which passes the stored
 * attribute on after the inherited parameters.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

public class JSArrayTag extends ComponentTagSupport
{
 
   public Component getBean(ValueStack p_stack, HttpServletRequest p_req, HttpServletResponse p_res)
   {
      return new JSArray(p_stack);
   }
 
   protected void populateParams()
   {
      // Runs the inherited parameter setup and then copies value. If the attribute was not given,
      // null is passed and JSArray falls back to top.
      super.populateParams();
      JSArray tag = (JSArray) component;
      tag.setValue(m_value);
   }
   
   public void setValue(String value)
   {
      m_value = value;
   }
   
   private String m_value;
   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JSArrayTag.java#1 $"); //$NON-NLS-1$
   }
   
}
