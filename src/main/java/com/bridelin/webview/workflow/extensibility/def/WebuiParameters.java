/*
 * Keeps named string parameters in a map; adding a name that already exists replaces its value.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;

import java.util.HashMap;
import java.util.Map;

public class WebuiParameters
{
        public void addParameter(String p_localName, String p_value) 
    throws WorkflowException
    {
        m_map.put(p_localName,p_value);
    }

    /**
     * The order follows the HashMap and is not fixed.
     */
    public String[] getParameterNames()
    {
        return m_map.keySet().toArray(new String[m_map.size()]);
    }

    public String getParameterValue(String p_name)
    {
        return m_map.get(p_name);
    }

    /**
     * The default is used when the name is absent or mapped to null.
     */
    public String getParameterValue(String p_name,String p_default)
    {
        String l_par=m_map.get(p_name);
        if (l_par==null) l_par=p_default;
        return l_par;
    }

    private Map<String,String> m_map=new HashMap<String,String>();

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/WebuiParameters.java#1 $");
    }
}
