package com.bridelin.webview.workflow.extensions.timer;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Represents timer specification, either absolute or relative.
 */
public class TimerSpec
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/timer/TimerSpec.java#1 $");
    }

    /**
     * Default constructor which creates a relative timer of one day.
     */
    public TimerSpec()
    {
        // All other fields keep their initial values, so this is a one-day relative timer.
        m_type = Type.RELATIVE_ONLY;
    }

    /**
     * Creates relative timer.
     *
     * @param p_relative the relative time considered in time units defined by next parameter.
     * Must not be negative.
     * @param p_unit unit in which the time was given, cannot be null.
     * @throws WorkflowException if inputs conflict to each other
     */
    public TimerSpec(int p_relative, Unit p_unit) throws WorkflowException
    {
        this.m_type = Type.RELATIVE_ONLY;
        this.m_units = p_unit;
        this.m_relative = p_relative;
        // Validation runs in every constructor so an invalid spec can never be built.
        validate();
    }

    /**
     * Creates absolute time timer. The values must form a valid date and time.
     *
     * @param p_day the day in month based on month.  Leap years are supported.
     * @param p_month the month in year starting at 0 for January.
     * @param p_year the year.
     * @param p_hours hours of absolute time.
     * @param p_minutes minutes of absolute time.
     * @param p_timeZone timezone code representing time zone of the user who defined the
     * timer spec as defined in WF xml files.
     * @throws WorkflowException if inputs conflict to each other
     */
    public TimerSpec(int p_day, int p_month, int p_year, int p_hours, int p_minutes,
      String p_timeZone) throws WorkflowException
    {
        this.m_type = Type.ABSOLUTE_DATE_AND_TIME;
        this.m_absday = p_day;
        this.m_absmonth = p_month;
        this.m_absyear = p_year;
        this.m_dayhours = p_hours;
        this.m_hourminutes = p_minutes;
        this.m_timeZone = p_timeZone;
        validate();
    }

    /**
     * The day in the month in the case of absolute timer, starting with 1.
     * @return the day in month
     */
    public int getAbsoluteDayInMonth()
    {
        return m_absday;
    }

    /**
     * The month in year, starting with 0.
     *
     * @return the month in year, starting with 0.
     */
    public int getAbsoluteMonthInYear()
    {
        return m_absmonth;
    }

    /**
     * The year.
     *
     * @return the year.
     */
    public int getAbsoluteYear()
    {
        return m_absyear;
    }

    /**
     * Gets the minutes in hour for the time
     *
     * @return the minutes in hour for the time
     */
    public int getHourMinutes()
    {
        return m_hourminutes;
    }

    /**
     * The hours of day.
     *
     * @return the hours of day.
     */
    public int getDayHours()
    {
        return m_dayhours;
    }

    /**
     * Gets the relative time in time units which can be read by
     * {@link #getTimeUnitForRelativeTime}.
     *
     * @return the relative time in time units
     */
    public int getRelativeTimeUnits()
    {
        return m_relative;
    }

    /**
     * Gets the time unit for the relative time
     *
     * @return the timderspec time unit (year, month, week, day, etc)
     */
    public Unit getTimeUnitForRelativeTime()
    {
        return m_units;
    }

    /**
     * Returns whether this timer is absolute date/time or relative time.
     *
     * @return whether this timer is absolute date/time or relative time
     */
    public Type getType()
    {
        return m_type;
    }

    /**
     * Computes the date/time when the timer expired. Timezone which was used as base
     * for the timer is based on timezone code passed in the constructor.
     *
     * @return the date/time when the timer expired.
     * @throws WorkflowException if some ambiguousness occurred (eg. invalid combination of
     * internal information)
     */
    public long getTime() throws WorkflowException
    {
        // Revalidated because readFromXml or the default constructor may have set the fields.
        validate();
        //calculate the timerspec and get the result
        if (m_type == Type.ABSOLUTE_DATE_AND_TIME)
        {
            //simple absolute time
            Calendar l_cal = Calendar.getInstance();
            // Clearing drops the current seconds and milliseconds so the result falls exactly on
            // the minute.
            l_cal.clear();
            // An empty or unknown timezone code makes TimeZone return GMT.
            TimeZone l_timeZone = TimeZone.getTimeZone(m_timeZone);
            l_cal.setTimeZone(l_timeZone);
            l_cal.set(m_absyear, m_absmonth, m_absday, m_dayhours, m_hourminutes);
            return l_cal.getTimeInMillis();
        }
        else if (m_type == Type.RELATIVE_ONLY)
        {
            //relative time - move the calendar by given units and get the date which
            //corresponds to passed relative time
            Calendar l_cal = Calendar.getInstance();
            if (m_units == Unit.UN_YEARS)
                l_cal.add(Calendar.YEAR, m_relative);
            else if (m_units == Unit.UN_MONTHS)
                l_cal.add(Calendar.MONTH, m_relative);
            else if (m_units == Unit.UN_WEEKS)
                l_cal.add(Calendar.WEEK_OF_YEAR, m_relative);
            else if (m_units == Unit.UN_DAYS)
                l_cal.add(Calendar.DATE, m_relative);
            else if (m_units == Unit.UN_HOURS)
                l_cal.add(Calendar.HOUR_OF_DAY, m_relative);
            else if (m_units == Unit.UN_MINUTES)
                l_cal.add(Calendar.MINUTE, m_relative);
            else if (m_units == Unit.UN_SECONDS)
                l_cal.add(Calendar.SECOND, m_relative);
            else
                throw new WorkflowException("Unknown time unit " + m_units);
            return l_cal.getTimeInMillis();
        }
        else
        {
            throw new WorkflowException("Unknown timerspec type " + m_type);
        }
    }

    /**
     * Saves the timer spec to xml string.
     *
     * @return timer spec saved in xml representation string
     */
    public String saveToXml()
    {
        // All fields are written whatever the type; readFromXml reads back only those for the
        // stored type.
        String l_ret = "<timerspec type='" + m_type + "' day='" + m_absday + "' month='" + m_absmonth +
          "' year='" + m_absyear + "' hour='" + m_dayhours + "' minute='" + m_hourminutes +
          "' relative='" + m_relative + "' unit='" + m_units +
          "' timezone='" + WorkflowUtils.escapeXml(m_timeZone) + "'/>";
        return l_ret;
    }

    /**
     * Reads the timer spec from xml passed by cursor of xml parsing data.
     *
     * @param p_tree the cursor of xml parsing tree. Must point exactly to &lt;timerspec&gt;
     * element of the timerspec to read
     * @throws WorkflowException if the element is not &lt;timerspec&gt; or if it can
     * not be correctly parsed
     */
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        if (!p_tree.getElementName().equals("timerspec"))
            throw new WorkflowException("<timerspec> element name expected when parsing TimerSpec. Found " +
              p_tree.getElementName());
        try
        {
            m_type = TimerSpec.Type.valueOf(p_tree.getAttribute("type"));
            if (m_type == TimerSpec.Type.RELATIVE_ONLY)
            {
                m_relative = Integer.valueOf(p_tree.getAttribute("relative"));
                m_units = TimerSpec.Unit.valueOf(p_tree.getAttribute("unit"));
            }
            else if (m_type == TimerSpec.Type.ABSOLUTE_DATE_AND_TIME)
            {
                m_absday = Integer.valueOf(p_tree.getAttribute("day"));
                m_absmonth = Integer.valueOf(p_tree.getAttribute("month"));
                m_absyear = Integer.valueOf(p_tree.getAttribute("year"));
                m_dayhours = Integer.valueOf(p_tree.getAttribute("hour"));
                m_hourminutes = Integer.valueOf(p_tree.getAttribute("minute"));
                // The timezone attribute is read only when hasAttributes returns an empty string;
                // otherwise the server default timezone is used.
                if ("".equals(p_tree.hasAttributes(new String[]{"timezone"})))
                    m_timeZone = WorkflowUtils.unescapeXml(p_tree.getAttribute("timezone"));
                else
                    m_timeZone = Parameters.getDefaultTimezone();
            }
            else
                throw new WorkflowException("Unknown timerspec type " + m_type);
        }
        catch(Exception e)
        {
            //covers mostly invalid attribute values and missing attributes
            WorkflowException l_e = new WorkflowException("Error parsing TimerSpec");
            l_e.initCause(e);
            throw l_e;
        }
        validate();
    }

    /**
     * Performs basic sanity checking over the already read data.
     *
     * @throws WorkflowException if it detects that the read data is invalid
     */
    private void validate() throws WorkflowException
    {
        if (m_type == Type.RELATIVE_ONLY)
        {
            if (m_relative < 0)
                throw new WorkflowException("Negative relative timer not allowed " + m_relative);
        }
        else if (m_type == Type.ABSOLUTE_DATE_AND_TIME)
        {
            //check valid date = 30.02 is not valid absolute time - maximum is 29.02
            Calendar l_calendar = Calendar.getInstance();
            l_calendar.clear();
            // Non-lenient mode makes getTime throw on out-of-range fields, for example day 30 in
            // month 1 (February), instead of rolling over.
            l_calendar.setLenient(false);
            l_calendar.set(m_absyear, m_absmonth, m_absday, m_dayhours, m_hourminutes);
            try
            {
                //use that to throw the exception
                l_calendar.getTime();
            }
            catch (Exception e)
            {
                throw new WorkflowException("Invalid date spec: " + m_absday + "." + m_absmonth + "." + m_absyear + " " + m_dayhours + ":" + m_hourminutes);
            }

        }
        else
        {
            throw new WorkflowException("Unknown timerspec type " + m_type);
        }
    }

    public enum Unit
    {
        UN_YEARS,
        UN_MONTHS,
        UN_WEEKS,
        UN_DAYS,
        UN_HOURS,
        UN_MINUTES,
        UN_SECONDS
    }

    public enum Type
    {
        RELATIVE_ONLY,
        ABSOLUTE_DATE_AND_TIME
    }

    //timespec type
    private Type m_type;

    //info for absolute timer
    private int m_absday = 1;
    /**
     * Month is zero-based: 0 is January.
     */
    private int m_absmonth = 0;
    private int m_absyear = 2009;
    private int m_hourminutes = 59;
    private int m_dayhours = 23;

    //info for relative timer
    private int m_relative = 1;
    private Unit m_units = Unit.UN_DAYS;
    private String m_timeZone = "";
}
