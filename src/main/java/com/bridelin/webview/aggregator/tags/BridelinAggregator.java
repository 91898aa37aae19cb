package com.bridelin.webview.aggregator.tags;

import com.bridelin.HotfixVersion;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.aggregator.Aggregator;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class BridelinAggregator extends BodyTagSupport {

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/aggregator/tags/BridelinAggregator.java#1 $");
  }
  final public static int VERSION_STEPPING = (HotfixVersion.getV1() << 24) + (HotfixVersion.getV2() << 16) + (HotfixVersion.getV3() << 8) + HotfixVersion.getV4();
 
  @Override
  public int doStartTag() throws JspException
  {
    // Tag handlers can be pooled and reused, so sources from an earlier use are cleared before the
    // body adds new ones.
    m_sources.clear();
    return super.doStartTag();
  }

  /**
   * Tag is complete; will either write out a link to an aggregate file, or all individual links. If
   * DEBUG is set to true, will force individual links. Otherwise, will generate aggregate file for 
   * the page and output link. 
   */
  public int doEndTag() throws JspException
  {
    String l_contextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
    try {
      // In debug mode each source is linked under the context path and no aggregate file is built.
      if (DEBUG) {
        for (String l_source : m_sources) {
          writeTag(l_contextPath+l_source);
        }
      } else {
        m_aggregator = Aggregator.getAggregator(m_sources);
        m_aggregator.checkAndGenerateCache(pageContext.getServletContext());
        // The type "text/css" gives the extension "css", which the servlet turns back into the
        // content type.
        String l_typeExtension = getType().replaceAll("text/", "");
      
        // The path must end with name_stepping.ext.aggr for AggregateResultServlet's URL_PATTERN
        // to accept it.
        String l_aggregatePath = WebviewUtil.getStaticPath(Parameters.getServletInPrefix(), WebviewUtil.isVersionedPathSupported(pageContext.getServletContext())) + "/" + 
          m_aggregator.getFileName() + "_" + VERSION_STEPPING + "." + l_typeExtension+".aggr";
        writeTag(l_aggregatePath);
        // Entries that could not be aggregated are still linked one by one after the aggregate.
        if (m_aggregator.getMissingEntries() != null) {
          for (String l_missingPath : m_aggregator.getMissingEntries()) {
            writeTag(l_contextPath+l_missingPath);
          }
        }
      }
    } catch (BridelinException l_exBridelin) {
      WebuiLog.logError("BridelinAggregator:75", "Failed to generate aggregated content", l_exBridelin);
      throw new JspException("BridelinAggregator:75", l_exBridelin);
    } catch (Exception l_ex) {
      WebuiLog.logError("BridelinAggregator:75", "Failed to generate aggregated content", l_ex);
      throw new JspException("BridelinAggregator:75", l_ex);
    }
    return EVAL_PAGE;
  }
  
  public void addSource (String p_src)
  {
    m_sources.add(p_src);
  }

  public String getType ()
  {
    return m_type;
  }

  public void setType (String p_type)
  {
    m_type = p_type;
  }
  
  /**
   * Extensions must provide method to write individual tag for the type of resource; 
   * will either write single tag that references cache file or individual tags for file
   * @throws BridelinException
   */
  protected abstract void writeTag (String p_src) throws BridelinException;

  protected Aggregator getAggregator ()
  {
    return m_aggregator;
  }
  
  private String m_type = "";
  private LinkedList<String> m_sources = new LinkedList<String>();
  private Aggregator m_aggregator;
  
  private static final boolean DEBUG = Boolean.valueOf(System.getProperty("Bridelin.Aggregator.Debug", "false"));
}
