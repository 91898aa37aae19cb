/*
 * Emits a script aggregate's text straight into the page instead of a reference to it. writeTag
 * ignores its source argument. It reads the cache file of the aggregator that
 * BridelinAggregator.doEndTag stored, decodes it as UTF-8 and copies it to the page writer in
 * 4096-char chunks.
 */
package com.bridelin.webview.aggregator.tags;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.webview.aggregator.Aggregator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.servlet.jsp.JspWriter;

/**
 * Same as ScriptAggregator but copies text inline rather than adding link
 */
public class InlineScriptAggregator extends ScriptAggregator {

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/aggregator/tags/InlineScriptAggregator.java#1 $");
  }

  /**
   * Writes contents of the aggregate cache file to JSP writer.
   */
  protected void writeTag (String p_src) throws BridelinException
  {
    try {
      JspWriter l_out = null;
      Aggregator l_source = getAggregator();
      BufferedReader l_in = null;
      try {
        // checkAndGenerateCache rebuilds the file when needed, so the copy reads the current
        // aggregate rather than a stale one.
        l_in = new BufferedReader(new InputStreamReader(new FileInputStream(l_source.checkAndGenerateCache(pageContext.getServletContext())), Charset.forName("UTF-8")));
        l_out = pageContext.getOut();
        
        char[] l_buffer = new char[4096];
        int l_readLen = 0;
        int l_cyclesSinceFlush = 0;
        while ((l_readLen=l_in.read(l_buffer)) > 0) {
          l_out.write(l_buffer, 0, l_readLen);
          // As in the servlet, the writer is flushed after every sixth chunk, since the counter
          // must exceed FLUSH_CYCLES.
          if (++l_cyclesSinceFlush > FLUSH_CYCLES) {
            l_out.flush();
            l_cyclesSinceFlush = 0;
          }
        }
      } finally {
        if (l_in != null)
          l_in.close();
        // The page writer is only flushed, not closed, because the rest of the JSP keeps writing
        // to it after this tag.
        if (l_out != null) {
          l_out.flush();
        }
      }
    } catch (IOException l_exIO) {
      // Read or write failures are rethrown as WFSSecurityException with the IO cause attached.
      throw new WFSSecurityException("InlineScriptAggregator:87 - Failed to output inline scripts", l_exIO);
    }
  }
  
  private static final int FLUSH_CYCLES = 5;
}
