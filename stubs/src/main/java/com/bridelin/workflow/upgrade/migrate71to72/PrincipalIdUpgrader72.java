/* Stand-in for the document server platform: in-memory workflow engine (principal ID upgrade). */
package com.bridelin.workflow.upgrade.migrate71to72;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps principal IDs of the older ID format to the current ones for the upgrade of workflow data.
 * The mapping is given to the object; IDs it does not hold are current already and stay as they
 * are.
 */
public class PrincipalIdUpgrader72
{
    public PrincipalIdUpgrader72()
    {
    }

    /** Internal: an upgrader with the given old-to-new mapping. */
    public PrincipalIdUpgrader72(Map<String, String> p_mapping)
    {
        if (p_mapping != null)
            m_mapping.putAll(p_mapping);
    }

    /** The current principal ID for p_principalID (null stays null). */
    public String updatePrincipalId(String p_principalID)
    {
        if (p_principalID == null)
            return null;
        String l_new = m_mapping.get(p_principalID);
        return l_new == null ? p_principalID : l_new;
    }

    private final Map<String, String> m_mapping = new HashMap<String, String>();
}
