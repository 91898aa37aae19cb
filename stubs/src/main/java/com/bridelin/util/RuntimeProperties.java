/* Stand-in for the document server platform: tunable run-time properties. */
package com.bridelin.util;

import com.bridelin.storageServer.api.Parameters;

/**
 * Run-time tuning values. A value is taken from the JVM system property of the same name, else
 * from the settings file (Parameters.getSetting), else the caller's default.
 */
public class RuntimeProperties
{
    private static final RuntimeProperties s_instance = new RuntimeProperties();

    private RuntimeProperties()
    {
    }

    public static RuntimeProperties getInstance()
    {
        return s_instance;
    }

    /** Internal: the raw value, or the default when it is not set. */
    public String getStringValue(String p_name, String p_default)
    {
        String l_value = System.getProperty(p_name);
        if (l_value == null)
        {
            l_value = Parameters.getSetting(p_name, null);
        }
        return (l_value == null) ? p_default : l_value.trim();
    }

    /** @return "true"/"false" (any case) as a boolean; anything else gives the default */
    public boolean getBooleanValue(String p_name, boolean p_default)
    {
        String l_value = getStringValue(p_name, null);
        if ("true".equalsIgnoreCase(l_value))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(l_value))
        {
            return false;
        }
        return p_default;
    }

    /** Internal: the value as an int; a missing or malformed value gives the default. */
    public int getIntValue(String p_name, int p_default)
    {
        String l_value = getStringValue(p_name, null);
        try
        {
            return (l_value == null) ? p_default : Integer.parseInt(l_value);
        }
        catch (NumberFormatException l_e)
        {
            return p_default;
        }
    }
}
