/*
 * Declares every incoming request body as UTF-8 and then passes the request down the chain; init
 * and destroy do nothing.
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

public class CharacterEncodingFilter
    implements
        Filter
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/CharacterEncodingFilter.java#1 $");
    }

    public void init(FilterConfig p_config)
        throws
            ServletException
    {
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest p_request,
                         ServletResponse p_response,
                         FilterChain p_filterChain)
        throws
            IOException,
            ServletException
    {
        // This must run before any parameter or reader access, because the servlet API ignores
        // setCharacterEncoding once the body has been read.
        p_request.setCharacterEncoding("UTF-8");
        p_filterChain.doFilter(p_request, p_response);
    }
}
