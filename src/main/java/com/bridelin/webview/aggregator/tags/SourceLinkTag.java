package com.bridelin.webview.aggregator.tags;

import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class SourceLinkTag extends TagSupport {

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/aggregator/tags/SourceLinkTag.java#1 $");
  }

  /**
   * A source is registered only when the direct parent tag is a BridelinAggregator; anywhere else it
   * is ignored.
   */
  @Override
  public int doEndTag() throws JspException {
    Tag l_parent = getParent();
    if (l_parent instanceof BridelinAggregator) {
      ((BridelinAggregator)l_parent).addSource(getValue());
    }
    return super.doEndTag();
  }
  
  public String getValue ()
  {
    return m_value;
  }

  public void setValue (String p_value)
  {
    m_value = p_value;
  }

  private String m_value = null;
}
