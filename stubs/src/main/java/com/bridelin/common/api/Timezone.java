/* Stand-in for the document server platform: the time zones users may choose. */
package com.bridelin.common.api;

import com.bridelin.security.api.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * A time zone named by its Java (tz database) ID, e.g. "America/New_York". The offered zones are
 * the JVM's region zones plus "GMT" and "UTC".
 */
public class Timezone
{
    private final String m_name;

    private Timezone(String p_name)
    {
        m_name = p_name;
    }

    /** @return the time zone ID */
    public String getName()
    {
        return m_name;
    }

    /** @return the Java time zone of this ID */
    public TimeZone getJavaTimeZone()
    {
        return TimeZone.getTimeZone(m_name);
    }

    /**
     * @return the time zone with this ID; null or "" give the JVM's default zone, an ID the JVM
     *         does not know gives GMT (as java.util.TimeZone does)
     */
    public static Timezone findTimezone(String p_code) throws BridelinException
    {
        if (p_code == null || p_code.length() == 0)
        {
            return new Timezone(TimeZone.getDefault().getID());
        }
        if (Arrays.asList(TimeZone.getAvailableIDs()).contains(p_code))
        {
            return new Timezone(p_code);
        }
        return new Timezone("GMT");
    }

    /** @return all offered time zones, sorted by ID */
    public static Timezone[] getAllTimezones(Context p_context) throws BridelinException
    {
        String[] l_ids = TimeZone.getAvailableIDs();
        Arrays.sort(l_ids);
        List<Timezone> l_ret = new ArrayList<Timezone>();
        for (String l_id : l_ids)
        {
            boolean l_region = l_id.indexOf('/') > 0 && !l_id.startsWith("Etc/") && !l_id.startsWith("SystemV/");
            if (l_region || "GMT".equals(l_id) || "UTC".equals(l_id))
            {
                l_ret.add(new Timezone(l_id));
            }
        }
        return l_ret.toArray(new Timezone[l_ret.size()]);
    }

    public String toString()
    {
        return m_name;
    }
}
