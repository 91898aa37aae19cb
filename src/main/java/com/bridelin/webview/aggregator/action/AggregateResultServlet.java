/*
 * Serves the combined resource files produced by Aggregator over HTTP. It matches the request path
 * against URL_PATTERN to recover the aggregator key, the version number and the text subtype.
 * doGet has the aggregator build or reuse its cache file and streams that file back.
 * getLastModified runs the same lookup so the container can answer conditional requests from the
 * cache file's timestamp. Both methods serve a request only when its version equals
 * BridelinAggregator.VERSION_STEPPING, the value the tags put into the links they write, so links
 * carrying another version number are refused.
 */
package com.bridelin.webview.aggregator.action;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.aggregator.Aggregator;
import com.bridelin.webview.aggregator.tags.BridelinAggregator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Checks cache for current aggregate file and writes contents to reponse. Will create the cache if it does not exist.
 */
public class AggregateResultServlet extends HttpServlet 
{

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/aggregator/action/AggregateResultServlet.java#1 $");
  }

  protected void doGet (HttpServletRequest p_request, HttpServletResponse p_response)
      throws ServletException, IOException 
  {
    InputStream l_read  = null;
    OutputStream l_write = null;
    
    Matcher l_match = URL_PATTERN.matcher(p_request.getRequestURI());
    if (l_match.matches()) {
      Aggregator l_aggregator = Aggregator.getAggregator(l_match.group(1));
      // Group 2 is the version number; a digit run too large for an int makes parseInt throw
      // NumberFormatException.
      int l_versionStepping = Integer.parseInt(l_match.group(2));
      if (l_aggregator != null && l_versionStepping == BridelinAggregator.VERSION_STEPPING) {
        File l_cache = null;
        try {
          l_cache = l_aggregator.checkAndGenerateCache(getServletContext());
        } catch (BridelinException l_exBridelin) {
          WebviewUtil.log("AggregateResultServlet:68", "Failed to generate cache", l_exBridelin);
          throw new ServletException("AggregateResultServlet:71 - Unable to generate aggregate file");
        }
        
        String l_type = l_match.group(3);
        // A path with no extension before ".aggr", such as "12_16909060.aggr", leaves group 3
        // null, so the response goes out as text/plain.
        if (l_type == null) {
          l_type = "plain";
        }
        p_response.setContentLength((int)l_cache.length());
        if (DISABLE_CACHE) {
          p_response.setHeader("Cache-Control", "no-cache");
        } else {
          // The long suffix on the last factor makes the final product a long: 315,360,000 seconds
          // times 1000 gives 315,360,000,000 ms, about ten years ahead. A different
          // VERSION_STEPPING yields a different URL, so the long expiry does not pin old content
          // to new links.
          p_response.setDateHeader("Expires", System.currentTimeMillis()+10 * 365 * 24 * 60 * 60 * 1000l);
        }
        p_response.setContentType("text/"+l_type);
        try {
          l_read  = new FileInputStream(l_cache);
          l_write = p_response.getOutputStream();

          byte[] l_buffer = new byte[4096];
          int l_readLen = 0;
          int l_cyclesSinceFlush = 0;
          while ((l_readLen=l_read.read(l_buffer)) > 0) {
            l_write.write(l_buffer, 0, l_readLen);
            // The counter must exceed FLUSH_CYCLES, so the stream is flushed after every sixth
            // 4096-byte buffer, about 24 KB.
            if (++l_cyclesSinceFlush > FLUSH_CYCLES) {
              l_write.flush();
              l_cyclesSinceFlush = 0;
            }
          }
       } finally {
          if (l_read != null)
            l_read.close();
          if (l_write != null) {
            l_write.flush();
            l_write.close();
          }
        }
        return;
      }
      // A matching version with no aggregator for the key is treated as a server error, while a
      // different version falls through to the 404 below.
      if (l_versionStepping == BridelinAggregator.VERSION_STEPPING) {
        throw new ServletException("AggregatorResultServlet:69 - Aggregator not found " 
                                       + p_request.getRequestURI() 
                                       + " " + p_request.getHeader("User-Agent") 
                                       + " " + BridelinAggregator.VERSION_STEPPING);
      }
    } else {
      p_response.sendError(HttpServletResponse.SC_NOT_FOUND);
      WebviewUtil.log("AggregatorResultServlet:61", "Invalid Aggregator URL: " + p_request.getRequestURI() + " " + p_request.getHeader("User-Agent") + " " + BridelinAggregator.VERSION_STEPPING);
      return;
    }
    p_response.sendError(HttpServletResponse.SC_NOT_FOUND);
    WebviewUtil.log("AggregatorResultServlet:73", "Aggregator not found: " + p_request.getRequestURI() + " " + p_request.getHeader("User-Agent") + " " + BridelinAggregator.VERSION_STEPPING);
  }
  
  /**
   * HttpServlet uses this value to answer If-Modified-Since requests, and -1 means no date is
   * known, so the full doGet runs. Asking for the cache file's time also builds the cache first if
   * it is missing.
   */
  @Override
  protected long getLastModified (HttpServletRequest p_request)
  {
    Matcher l_match = URL_PATTERN.matcher(p_request.getRequestURI());
    long l_ret = 0;
    
    if (l_match.matches()) {
      Aggregator l_aggregator = Aggregator.getAggregator(l_match.group(1));
      int l_versionStepping = Integer.parseInt(l_match.group(2));
      if (l_aggregator != null && l_versionStepping == BridelinAggregator.VERSION_STEPPING) {
        File l_cache = null;
        try {
          if ((l_cache = l_aggregator.checkAndGenerateCache(getServletContext())) != null && l_cache.exists()) 
            l_ret = l_cache.lastModified();
        } catch (BridelinException l_exBridelin) {
          WebviewUtil.log("AggregateResultServlet:122", "Failed to generate cache", l_exBridelin);
        }
      } else {
        WebviewUtil.log("AggregateResultServlet:114", "Could not find aggregator for " + p_request.getRequestURI());
        return -1;
      }
    }
    
    // A URL that does not match, a failed build or a missing file all leave l_ret at 0 and end up
    // as -1.
    return l_ret == 0 ? -1 : l_ret;
  }
  
  private static final Pattern URL_PATTERN = Pattern.compile(".*/static/(?:\\d+\\.\\d+\\.\\d+\\.\\d+/)?((?:aggrError_)?\\d+(?:_\\d+)?)_(\\d+)(?:\\.(.*))?\\.aggr");
  
  private static final int FLUSH_CYCLES = 5;
  /**
   * Read once at class load from a system property; when true, responses carry no-cache instead of
   * a far-future Expires.
   */
  private static final boolean DISABLE_CACHE = Boolean.valueOf(System.getProperty("Bridelin.Aggregator.DisableCache", "false"));
}
