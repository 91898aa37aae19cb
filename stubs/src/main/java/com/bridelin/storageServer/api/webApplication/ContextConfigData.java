/* Stand-in for the document server platform: the configuration of a web application. */
package com.bridelin.storageServer.api.webApplication;

import java.util.HashMap;
import java.util.Map;

/** The configuration parameters of the web application a request came through. */
public class ContextConfigData
{
    private final Map<String, String> m_parameters;

    /** Internal: a configuration holding the given parameters. */
    public ContextConfigData(Map<String, String> p_parameters)
    {
        m_parameters = (p_parameters == null) ? new HashMap<String, String>() : new HashMap<String, String>(p_parameters);
    }

    /** @return the value of a configuration parameter (a context-param of web.xml), or null */
    public String getContextParamValue(String p_name)
    {
        return m_parameters.get(p_name);
    }
}
