/* Stand-in for the document server platform: the user-selectable date/time display formats. */
package com.bridelin.common.api;

import com.bridelin.security.api.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date format code picks one of 20 display formats. code / 5 is the field order
 * (0 month/day/year, 1 day/month/year, 2 year/month/day, 3 day.month.year) and code % 5 the style
 * (0 short date, 1 full numeric date, 2 date with month name, 3 date and time to the minute,
 * 4 date and 24-hour time to the second). Code 3 is the default for users who chose none.
 */
public class DateFormatCode
{
    private static final String[][] PATTERNS =
    {
        { "M/d/yy", "MM/dd/yyyy", "MMM d, yyyy", "MM/dd/yyyy h:mm a", "MM/dd/yyyy HH:mm:ss" },
        { "d/M/yy", "dd/MM/yyyy", "d MMM yyyy", "dd/MM/yyyy HH:mm", "dd/MM/yyyy HH:mm:ss" },
        { "yy/M/d", "yyyy/MM/dd", "yyyy MMM d", "yyyy/MM/dd HH:mm", "yyyy/MM/dd HH:mm:ss" },
        { "d.M.yy", "dd.MM.yyyy", "d. MMM yyyy", "dd.MM.yyyy HH:mm", "dd.MM.yyyy HH:mm:ss" }
    };

    /** The code used for unknown codes. */
    private static final int DEFAULT_CODE = 3;

    private final int m_code;

    public DateFormatCode(int p_code)
    {
        m_code = isKnown(p_code) ? p_code : DEFAULT_CODE;
    }

    /** @return the code this object stands for */
    public int getCode()
    {
        return m_code;
    }

    /** @return the SimpleDateFormat pattern of this code */
    public String getPattern()
    {
        return PATTERNS[m_code / 5][m_code % 5];
    }

    /**
     * @param p_languageCode the language whose month names are used (e.g. "en"); null for the JVM's
     * @param p_timezoneCode the time zone ID the dates are shown in; null for the JVM's
     * @return a new date format for this code
     */
    public DateFormat getDateFormat(String p_languageCode, String p_timezoneCode)
    {
        Locale l_locale = (p_languageCode == null || p_languageCode.length() == 0)
            ? Locale.getDefault() : new Locale(p_languageCode);
        SimpleDateFormat l_format = new SimpleDateFormat(getPattern(), l_locale);
        l_format.setTimeZone(toTimeZone(p_timezoneCode));
        l_format.setLenient(false);
        return l_format;
    }

    /** @return all known codes, in order */
    public static int[] getDateFormats()
    {
        int[] l_ret = new int[PATTERNS.length * 5];
        for (int l_i = 0; l_i < l_ret.length; l_i++)
        {
            l_ret[l_i] = l_i;
        }
        return l_ret;
    }

    /**
     * @return for each code of {@link #getDateFormats()}, at the same index, the sample date
     *         31 December 2009 13:45:30 (in the given time zone) written in that code's format
     */
    public static String[] getAllDateFormatExamples(String p_languageCode, String p_timezoneCode, Context p_context)
        throws BridelinException
    {
        int[] l_codes = getDateFormats();
        String[] l_ret = new String[l_codes.length];
        Calendar l_sample = Calendar.getInstance(toTimeZone(p_timezoneCode));
        l_sample.clear();
        l_sample.set(2009, Calendar.DECEMBER, 31, 13, 45, 30);
        for (int l_i = 0; l_i < l_codes.length; l_i++)
        {
            l_ret[l_i] = new DateFormatCode(l_codes[l_i]).getDateFormat(p_languageCode, p_timezoneCode)
                .format(l_sample.getTime());
        }
        return l_ret;
    }

    private static boolean isKnown(int p_code)
    {
        return p_code >= 0 && p_code < PATTERNS.length * 5;
    }

    private static TimeZone toTimeZone(String p_timezoneCode)
    {
        return (p_timezoneCode == null || p_timezoneCode.length() == 0)
            ? TimeZone.getDefault() : TimeZone.getTimeZone(p_timezoneCode);
    }
}
