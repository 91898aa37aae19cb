/* Stand-in for the document server platform: due dates of workflow tasks. */
package com.bridelin.webui.workflow;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date arithmetic for due dates shown to users.
 */
public class WorkflowCalendarUtil
{
    private WorkflowCalendarUtil()
    {
    }

    /**
     * The time p_days days after p_start (null for now) as a calendar of the time zone with that
     * code (the server's time zone for null, "" or an unknown code).
     */
    public static Calendar offsetToCalendar(Calendar p_start, int p_days, String p_timeZoneCode)
    {
        TimeZone l_zone = TimeZone.getDefault();
        if (p_timeZoneCode != null && p_timeZoneCode.length() > 0)
        {
            TimeZone l_found = TimeZone.getTimeZone(p_timeZoneCode);
            // getTimeZone gives GMT for codes it does not know
            if (!"GMT".equals(l_found.getID()) || "GMT".equalsIgnoreCase(p_timeZoneCode))
                l_zone = l_found;
        }
        Calendar l_cal = Calendar.getInstance(l_zone);
        l_cal.setTimeInMillis(p_start == null ? System.currentTimeMillis() : p_start.getTimeInMillis());
        l_cal.add(Calendar.DAY_OF_YEAR, p_days);
        return l_cal;
    }
}
