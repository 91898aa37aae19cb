/* Stand-in for the document server platform: in-memory classification (retention schedules). */
package com.bridelin.storageServer.api.classification;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A retention schedule of one virtual server: files given the schedule are kept for a number of
 * years and days after a start time (their creation); the store uses
 * {@link #getExpirationTimestamp(Timestamp)} for their expiration time.
 */
public class RetentionSchedule
{
    private final String m_virtualServerName;
    private final String m_name;
    private final String m_description;
    private final int m_years;
    private final int m_days;

    RetentionSchedule(String p_virtualServerName, String p_name, String p_description, int p_years, int p_days)
    {
        m_virtualServerName = p_virtualServerName;
        m_name = p_name;
        m_description = (p_description == null) ? "" : p_description;
        m_years = p_years;
        m_days = p_days;
    }

    /** @return the schedule's name (unique within its virtual server) */
    public String getName()
    {
        return m_name;
    }

    /** Internal: the schedule's description. */
    public String getDescription()
    {
        return m_description;
    }

    /** Internal: whole years of retention. */
    public int getRetentionYears()
    {
        return m_years;
    }

    /** Internal: days of retention on top of the years. */
    public int getRetentionDays()
    {
        return m_days;
    }

    /** Internal: the time a file kept from the given start time expires. */
    public Timestamp getExpirationTimestamp(Timestamp p_start)
    {
        Calendar l_cal = Calendar.getInstance();
        l_cal.setTimeInMillis((p_start == null) ? System.currentTimeMillis() : p_start.getTime());
        l_cal.add(Calendar.YEAR, m_years);
        l_cal.add(Calendar.DATE, m_days);
        return new Timestamp(l_cal.getTimeInMillis());
    }

    /** Internal: the name of the virtual server the schedule belongs to. */
    public String getVirtualServerName()
    {
        return m_virtualServerName;
    }

    @Override
    public boolean equals(Object p_other)
    {
        if (!(p_other instanceof RetentionSchedule))
        {
            return false;
        }
        RetentionSchedule l_other = (RetentionSchedule) p_other;
        return m_name.equals(l_other.m_name) && m_virtualServerName.equals(l_other.m_virtualServerName);
    }

    @Override
    public int hashCode()
    {
        return m_virtualServerName.hashCode() * 31 + m_name.hashCode();
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
