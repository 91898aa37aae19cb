/*
 * Sets caching headers on each response and then passes the request down the chain. A system
 * property, read once when the class loads, switches the filter to sending Cache-Control:
 * no-cache. Otherwise the offset init parameter, in milliseconds, sets an Expires date that far
 * after the current time.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class CacheFilter
    implements
        Filter
{
    public void init(FilterConfig p_config)
        throws
            ServletException
    {
        // A missing or non-numeric offset makes Long.parseLong throw NumberFormatException, so
        // init fails.
        m_offset = Long.parseLong(p_config.getInitParameter("offset"));
    }

    public void doFilter(ServletRequest p_request,
                         ServletResponse p_response,
                         FilterChain p_chain)
        throws
            IOException,
            ServletException
    {
        // An offset of zero or less, or a non-HTTP response, adds no header; for example an offset
        // of 3600000 sets Expires to one hour after the request.
        if (DISABLE_CACHE)
        {
            ((HttpServletResponse)p_response).setHeader("Cache-Control", "no-cache");
        }
        else if (m_offset > 0 && p_response instanceof HttpServletResponse)
        {
            ((HttpServletResponse)p_response).setDateHeader("Expires", System.currentTimeMillis() + m_offset);
        }

        p_chain.doFilter(p_request, p_response);
    }

    public void destroy()
    {
    }

    private long m_offset = 0;

    /**
     * Read once per class load, so changing the property later has no effect; any value other than
     * "true", ignoring case, keeps caching enabled.
     */
    private static final boolean DISABLE_CACHE =
        Boolean.valueOf(System.getProperty("Bridelin.CacheFilter.DisableCache", "false")).booleanValue();

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/CacheFilter.java#1 $");
    }
}
