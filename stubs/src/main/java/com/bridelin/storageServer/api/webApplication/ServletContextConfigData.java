/* Stand-in for the document server platform: the configuration of a web application. */
package com.bridelin.storageServer.api.webApplication;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** The configuration of a servlet web application: its context-params (web.xml), read live. */
public class ServletContextConfigData extends ContextConfigData
{
    private static volatile ServletContext s_servletContext;

    private final ServletContext m_servletContext;

    private ServletContextConfigData(ServletContext p_servletContext)
    {
        super(new HashMap<String, String>());
        m_servletContext = p_servletContext;
    }

    /**
     * Internal: remembers the web application's servlet context (called by the platform's servlets
     * and filters when they start), so requests without a session can still be mapped to it.
     */
    public static void setServletContext(ServletContext p_servletContext)
    {
        if (p_servletContext != null)
        {
            s_servletContext = p_servletContext;
        }
    }

    /** @return the configuration of the web application the request came through */
    public static ServletContextConfigData getServletContextConfig(HttpServletRequest p_request)
    {
        ServletContext l_servletContext = null;
        if (p_request != null)
        {
            HttpSession l_session = p_request.getSession(false);
            if (l_session != null)
            {
                l_servletContext = l_session.getServletContext();
                setServletContext(l_servletContext);
            }
        }
        if (l_servletContext == null)
        {
            l_servletContext = s_servletContext;
        }
        return new ServletContextConfigData(l_servletContext);
    }

    /** @return the context-param's value, or null (also when the web application is not known) */
    public String getContextParamValue(String p_name)
    {
        return (m_servletContext == null || p_name == null) ? null : m_servletContext.getInitParameter(p_name);
    }
}
