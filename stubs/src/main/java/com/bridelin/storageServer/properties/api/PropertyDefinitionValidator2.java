/* Stand-in for the document server platform: in-memory property definitions. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.Arrays;

/**
 * What values a property definition accepts: an optional list of choices, an optional default
 * value and whether "like" searches make sense for it. Subclasses may refine isValidValue.
 */
public class PropertyDefinitionValidator2
{
    private final Object m_defaultValue;
    private final Object[] m_valueChoices;
    private final boolean m_allowLikeSearch;

    /**
     * @param p_defaultValue the default value (of the definition's Java type), or null
     * @param p_valueChoices the only values allowed, or null for any value
     * @param p_allowLikeSearch whether searches may match parts of the value
     */
    public PropertyDefinitionValidator2(Object p_defaultValue, Object[] p_valueChoices, boolean p_allowLikeSearch)
    {
        m_defaultValue = p_defaultValue;
        m_valueChoices = (p_valueChoices == null) ? null : p_valueChoices.clone();
        m_allowLikeSearch = p_allowLikeSearch;
    }

    public boolean allowLikeSearch()
    {
        return m_allowLikeSearch;
    }

    /** @return the default value, or null */
    public Object getDefaultValue()
    {
        return m_defaultValue;
    }

    /** @return the allowed values, or null when any value is allowed */
    public Object[] getValueChoices()
    {
        return (m_valueChoices == null) ? null : m_valueChoices.clone();
    }

    /**
     * @param p_value one value, or an array of values (each is checked)
     * @param p_entry the entry the value is for (may be null)
     * @return true when the value is allowed
     */
    public boolean isValueValid(Object p_value, FileSystemEntry p_entry, Context p_context)
    {
        if (p_value instanceof Object[])
        {
            for (Object l_v : (Object[])p_value)
            {
                if (!isValidValue(l_v))
                {
                    return false;
                }
            }
            return true;
        }
        return isValidValue(p_value);
    }

    /** Internal: whether one (single) value is allowed: null always is; else it must be a choice. */
    public boolean isValidValue(Object p_value)
    {
        if (p_value == null || m_valueChoices == null)
        {
            return true;
        }
        return Arrays.asList(m_valueChoices).contains(p_value);
    }
}
