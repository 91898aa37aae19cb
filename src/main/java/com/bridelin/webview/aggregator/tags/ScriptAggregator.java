/*
 * Writes an HTML script element whose src is the given path and whose type is the tag's type
 * attribute, such as "text/javascript". BridelinAggregator also strips that type to "javascript"
 * to form the extension of the aggregate URL. The defer flag adds a defer attribute, and
 * InlineScriptAggregator inherits these attributes but writes the script body instead.
 */
package com.bridelin.webview.aggregator.tags;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.WFSSecurityException;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ScriptAggregator extends BridelinAggregator {

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/aggregator/tags/ScriptAggregator.java#1 $");
  }

  public boolean getMinimizeJS ()
  {
    return m_minimizeJS;
  }

  public void setMinimizeJS (boolean p_minimize)
  {
    m_minimizeJS = p_minimize;
  }

  public boolean isDefer ()
  {
    return m_defer;
  }

  public void setDefer (boolean p_defer)
  {
    m_defer = p_defer;
  }
  
  /**
   * Writes a script tag referencing the given source to JSP writer.
   */
  protected void writeTag (String p_src) throws BridelinException
  {
    try {
      JspWriter l_write = pageContext.getOut();
      l_write.write("<script src=\"");
      l_write.write(p_src);
      l_write.write("\" type=\"");
      l_write.write(getType());
      if (isDefer()) {
        // Written while the type value is still open, so the output becomes type="text/javascript"
        // defer="defer"></script> followed by one newline.
        l_write.write("\" defer=\"defer");
      }
      l_write.write("\"></script>\n");
    } catch (IOException l_exIO) {
      throw new WFSSecurityException("ScriptAggregator:74 - Failed to output script tag", l_exIO);
    }
  }
  
  private boolean m_minimizeJS = true;
  private boolean m_defer = false;
}
