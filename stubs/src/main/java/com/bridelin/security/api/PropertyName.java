/* Stand-in for the document server platform: the name of a principal field a search runs on
   ("userid", "displayname", "email"). */
package com.bridelin.security.api;

public class PropertyName
{
    private final String m_name;

    /** Internal: a search field by name. */
    public PropertyName(String p_name)
    {
        m_name = p_name;
    }

    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        return m_name;
    }
}
