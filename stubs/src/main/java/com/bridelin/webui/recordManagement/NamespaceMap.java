/* Stand-in for the document server platform: helpers of the older web interface's records search. */
package com.bridelin.webui.recordManagement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The namespace prefixes of a DASL request being written: each namespace URI gets a prefix (one
 * set with {@link #setNamespaceID}, else "ns1", "ns2" ... on first use), and {@link #getMapping()}
 * gives the xmlns declarations of all of them.
 */
public class NamespaceMap
{
    private final Map<String, String> m_prefixes = new LinkedHashMap<String, String>();
    private int m_next = 1;

    /** Maps the namespace URI to the prefix (replacing an earlier prefix of the URI). */
    public void setNamespaceID(String p_namespace, String p_prefix)
    {
        m_prefixes.put(p_namespace, p_prefix);
    }

    /** @return the namespace's prefix, given a new one when it has none yet */
    public String getNamespaceID(String p_namespace)
    {
        String l_prefix = m_prefixes.get(p_namespace);
        if (l_prefix == null)
        {
            do
            {
                l_prefix = "ns" + m_next++;
            }
            while (m_prefixes.containsValue(l_prefix));
            m_prefixes.put(p_namespace, l_prefix);
        }
        return l_prefix;
    }

    /** @return the declarations, each with a leading blank: ' xmlns:D="DAV:" xmlns:ns1="..."' */
    public String getMapping()
    {
        StringBuilder l_ret = new StringBuilder();
        for (Map.Entry<String, String> l_entry : m_prefixes.entrySet())
        {
            l_ret.append(" xmlns:").append(l_entry.getValue()).append("=\"")
                 .append(l_entry.getKey().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                 .append('"');
        }
        return l_ret.toString();
    }
}
