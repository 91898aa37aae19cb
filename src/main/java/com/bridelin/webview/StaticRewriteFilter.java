/*
 * Rewrites versioned static asset paths so that requests for "/static/<version>/..." are served as
 * if they asked for "/static/...". doFilter only tests the servlet path; when it carries a version
 * segment, the request is wrapped so the URI, URL and servlet path all report the rewritten form
 * to later filters and the servlet. Non-HTTP requests and paths without a version segment pass
 * through untouched. The filter keeps no per-request state, so init and destroy have nothing to
 * do.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Filter which rewrites "/static/<version>/" to "/static/" in the url
 * in case the client requested that version but we only deliver static assets from
 * the current version.
 */
public class StaticRewriteFilter implements Filter
{
    @Override
    public void init(FilterConfig p_config) throws ServletException
    {
    }

    @Override
    public void doFilter(ServletRequest p_request, ServletResponse p_response, FilterChain p_chain) throws IOException, ServletException
    {
        ServletRequest l_chainRequest = p_request;
        if (l_chainRequest instanceof HttpServletRequest)
        {
            HttpServletRequest l_request = (HttpServletRequest)l_chainRequest;
            // Only the servlet path decides whether to wrap; once wrapped, the URI and full URL
            // are rewritten too, so every view of the path agrees.
            if (hasStaticVersion(l_request.getServletPath()))
            {
                l_chainRequest = new HttpServletRequestWrapper(l_request)
                {
                    @Override
                    public String getRequestURI()
                    {
                        return replaceStaticVersion(super.getRequestURI());
                    }

                    @Override
                    public StringBuffer getRequestURL()
                    {
                        return new StringBuffer(replaceStaticVersion(super.getRequestURL().toString()));
                    }

                    @Override
                    public String getServletPath()
                    {
                        return replaceStaticVersion(super.getServletPath());
                    }
                };
            }
        }
        p_chain.doFilter(l_chainRequest, p_response);
    }

    @Override
    public void destroy()
    {
    }

    private String replaceStaticVersion(String p_url)
    {
        Matcher l_match = STATIC_VERSION_PREFIX.matcher(p_url);
        return l_match.replaceAll("/static/");
    }

    private boolean hasStaticVersion(String p_url)
    {
        Matcher l_match = STATIC_VERSION_PREFIX.matcher(p_url);
        return l_match.find();
    }

    /**
     * Requires exactly four dot-separated digit groups followed by a slash, so "/static/1.2.3/" is
     * not matched and is left as is.
     */
    private static final Pattern STATIC_VERSION_PREFIX = Pattern.compile("/static/\\d+\\.\\d+\\.\\d+\\.\\d+/");
    static
        {
            ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/StaticRewriteFilter.java#1 $");
        }

}
