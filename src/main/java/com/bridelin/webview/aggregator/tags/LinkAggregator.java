/*
 * Writes one HTML link element per call. BridelinAggregator calls it for the aggregate path and
 * for each missing entry, or for each source in debug mode. The href comes from the argument and
 * the type from the tag's type attribute, while rel and the optional media come from this tag's
 * own attributes.
 */
package com.bridelin.webview.aggregator.tags;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.WFSSecurityException;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class LinkAggregator extends BridelinAggregator {

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/aggregator/tags/LinkAggregator.java#1 $");
  }

  public String getRel ()
  {
    return m_rel;
  }

  public void setRel (String p_rel)
  {
    m_rel = p_rel;
  }

  public String getMedia ()
  {
    return m_media;
  }

  public void setMedia (String p_media)
  {
    m_media = p_media;
  }

  /**
   * Writes a link tag referencing the given source to JSP writer.
   */
  protected void writeTag (String p_src) throws BridelinException
  {
    try {
      JspWriter l_write = pageContext.getOut();
      l_write.write("<link href=\"");
      l_write.write(p_src);
      l_write.write("\" type=\"");
      l_write.write(getType());
      l_write.write("\" rel=\"");
      l_write.write(getRel());
      // With media null the attribute is left out. The quote written next closes whichever
      // attribute came last, giving for example <link href="/a.css" type="text/css"
      // rel="stylesheet" >.
      if (getMedia() != null) {
        l_write.write("\" media=\"");
        l_write.write(getMedia());
      }
      l_write.write("\" >");
    } catch (IOException l_exIO) {
      throw new WFSSecurityException("LinkAggregator:61 - Failed to output link tag", l_exIO);
    }
  }

  private String m_rel;
  private String m_media;
}
