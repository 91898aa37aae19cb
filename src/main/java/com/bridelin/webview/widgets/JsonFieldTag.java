/*
 * JSP tag handler for JsonField that adds an escape attribute to the standard param attributes.
 * The attribute defaults to true. populateParams copies it onto the component after the inherited
 * parameters are set, so JsonField has the flag before its end phase runs.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ParamTag;

public class JsonFieldTag extends ParamTag
{

  public Component getBean(ValueStack p_stack, HttpServletRequest p_req, HttpServletResponse p_res)
  {
    return new JsonField(p_stack);
  }
    
  public void setEscape(boolean p_escape)
  {
    m_escape = p_escape;
  }

  protected void populateParams()
  {
      super.populateParams();

      JsonField param = (JsonField) component;

      param.setEscape(m_escape);
  }
    
  private boolean m_escape = true;

  static
  {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/JsonFieldTag.java#1 $"); //$NON-NLS-1$
  }
    
}
