/* Stand-in for the document server platform: the context of one HTTP request. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class BridelinServletContext extends ContextImpl
{
    private final HttpServletRequest m_request;

    /** Internal: made by ContextFactory. */
    public BridelinServletContext(UserBase p_user, Properties p_properties, HttpServletRequest p_request)
    {
        super(p_user, p_properties);
        m_request = p_request;
    }

    public HttpServletRequest getHttpServletRequest()
    {
        return m_request;
    }

    /** @return the session of the request (made by a login in this request, or from its cookie), or null */
    public String getSessionID()
    {
        try
        {
            return SessionManager.getSessionID(m_request);
        }
        catch (BridelinException l_e)
        {
            return null;
        }
    }

    public ContextConfigData getContextConfigData()
    {
        return (m_request == null) ? null : ServletContextConfigData.getServletContextConfig(m_request);
    }
}
