/* Stand-in for the document server platform: in-memory property definitions. */
package com.bridelin.storageServer.properties.api;

/** A well-known property holding "true" or "false", with the value that applies when it is not set. */
public class BooleanPropertyInfo extends PropertyInfo
{
    private final boolean m_default;

    public BooleanPropertyInfo(String p_namespace, String p_name, boolean p_default)
    {
        super(p_namespace, p_name);
        m_default = p_default;
    }

    /** @return "true" or "false": the value that applies when the property is not set */
    public String getDefaultValue()
    {
        return m_default ? "true" : "false";
    }

    /** Internal: the default as a boolean. */
    public boolean getDefaultBooleanValue()
    {
        return m_default;
    }
}
