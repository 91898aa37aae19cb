/* Stand-in for the document server platform: orders property definitions. */
package com.bridelin.common.comparators.api;

import com.bridelin.storageServer.properties.api.PropertyDefinition;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders property definitions, case-insensitively, by "PROPERTY_NAME_ONLY" (the name) or
 * "NAMESPACE_AND_NAME" (the namespace, then the name); "ASCENDING" from A to Z, "DESCENDING"
 * from Z to A.
 */
public class PropertyDefinitionComparator implements Comparator<PropertyDefinition>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean m_nameOnly;
    private final boolean m_descending;

    public PropertyDefinitionComparator(String p_fields, String p_order)
    {
        m_nameOnly = !"NAMESPACE_AND_NAME".equalsIgnoreCase(p_fields);
        m_descending = "DESCENDING".equalsIgnoreCase(p_order);
    }

    private static int compareText(String p_first, String p_second)
    {
        if (p_first == null || p_second == null)
        {
            return (p_first == null ? 1 : 0) - (p_second == null ? 1 : 0);
        }
        int l_ret = p_first.compareToIgnoreCase(p_second);
        return (l_ret != 0) ? l_ret : p_first.compareTo(p_second);
    }

    public int compare(PropertyDefinition p_first, PropertyDefinition p_second)
    {
        int l_ret = 0;
        if (!m_nameOnly)
        {
            l_ret = compareText(p_first.getPropertyNamespaceName(), p_second.getPropertyNamespaceName());
        }
        if (l_ret == 0)
        {
            l_ret = compareText(p_first.getPropertyName(), p_second.getPropertyName());
        }
        return m_descending ? -l_ret : l_ret;
    }
}
