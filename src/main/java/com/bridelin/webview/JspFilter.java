/*
 * Acts as an allow-list: an HTTP request passes down the chain only if its path after the context
 * path fully matches the accept regex from the init parameters, and otherwise it gets a 404.
 * Without an accept parameter every HTTP request is rejected, while non-HTTP requests always pass.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspFilter
    implements
        Filter
{
    public JspFilter()
    {
    }

    public void init(FilterConfig p_config) throws ServletException
    {
        String l_acceptFilter = p_config.getInitParameter("accept");
        if (l_acceptFilter != null)
        {
            m_acceptFilter = Pattern.compile(l_acceptFilter);
        }
    }

    public void doFilter(ServletRequest p_request, ServletResponse p_response,
                         FilterChain p_chain)
        throws IOException, ServletException
    {
        if (p_request instanceof HttpServletRequest)
        {
            HttpServletRequest l_request = (HttpServletRequest)p_request;
            // For example, a context path "/app" and a URI "/app/pages/x.jsp" give "/pages/x.jsp",
            // which the pattern must match in full because matches() is used rather than find().
            String l_contextURI =
                l_request.getRequestURI().substring(l_request.getContextPath().length());

            if (m_acceptFilter == null ||
                !m_acceptFilter.matcher(l_contextURI).matches())
            {
                ((HttpServletResponse)p_response).sendError(HttpServletResponse.SC_NOT_FOUND);
                // Returning without calling the chain means the rejected resource is never served.
                return;
            }
        }

        p_chain.doFilter(p_request, p_response);
    }

    public void destroy()
    {
    }

    /**
     * Null until init finds an accept parameter; it is compiled once and shared by concurrent
     * requests, which Pattern supports.
     */
    private Pattern m_acceptFilter;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/JspFilter.java#1 $");
    }
}
