/* Stand-in for the document server platform: helpers for servlets (escaping, parameters,
   cookies, dates, sizes). */
package com.bridelin.util.api;

import com.bridelin.common.api.MessageBundle;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletUtil
{
    private static final String UNRESERVED =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ServletUtil()
    {
    }

    //------------------------------------------------------------------ HTML

    /**
     * @return the text with &amp; &lt; &gt; &quot; and ' replaced by entities, safe inside HTML
     *         text and quoted attribute values; null gives ""
     */
    public static String makeHtmlSafe(String p_text)
    {
        if (p_text == null)
        {
            return "";
        }
        StringBuilder l_ret = new StringBuilder(p_text.length() + 16);
        for (int l_i = 0; l_i < p_text.length(); l_i++)
        {
            char l_c = p_text.charAt(l_i);
            switch (l_c)
            {
                case '&': l_ret.append("&amp;"); break;
                case '<': l_ret.append("&lt;"); break;
                case '>': l_ret.append("&gt;"); break;
                case '"': l_ret.append("&quot;"); break;
                case '\'': l_ret.append("&#39;"); break;
                default: l_ret.append(l_c);
            }
        }
        return l_ret.toString();
    }

    /**
     * Reverses {@link #makeHtmlSafe(String)}: replaces &amp;amp; &amp;lt; &amp;gt; &amp;quot;
     * &amp;apos; and numeric character references by their characters; other text is kept.
     */
    public static String unescapeHTMLSafe(String p_text)
    {
        if (p_text == null || p_text.indexOf('&') < 0)
        {
            return p_text;
        }
        StringBuilder l_ret = new StringBuilder(p_text.length());
        int l_i = 0;
        while (l_i < p_text.length())
        {
            char l_c = p_text.charAt(l_i);
            int l_semi = (l_c == '&') ? p_text.indexOf(';', l_i) : -1;
            if (l_semi > l_i + 1 && l_semi - l_i <= 10)
            {
                String l_entity = p_text.substring(l_i + 1, l_semi);
                String l_replacement = null;
                if ("amp".equals(l_entity))
                    l_replacement = "&";
                else if ("lt".equals(l_entity))
                    l_replacement = "<";
                else if ("gt".equals(l_entity))
                    l_replacement = ">";
                else if ("quot".equals(l_entity))
                    l_replacement = "\"";
                else if ("apos".equals(l_entity))
                    l_replacement = "'";
                else if (l_entity.startsWith("#"))
                {
                    try
                    {
                        int l_code = (l_entity.startsWith("#x") || l_entity.startsWith("#X"))
                            ? Integer.parseInt(l_entity.substring(2), 16) : Integer.parseInt(l_entity.substring(1));
                        l_replacement = new String(Character.toChars(l_code));
                    }
                    catch (IllegalArgumentException l_e)
                    {
                        l_replacement = null;
                    }
                }
                if (l_replacement != null)
                {
                    l_ret.append(l_replacement);
                    l_i = l_semi + 1;
                    continue;
                }
            }
            l_ret.append(l_c);
            l_i++;
        }
        return l_ret.toString();
    }

    //------------------------------------------------------------------ URLs

    /**
     * Percent-encodes the text (as UTF-8) for use in a URL path or query value: everything but
     * letters, digits, "-._~" and "/" is encoded, a space as "%20". null gives "".
     */
    public static String string2HttpSafe(String p_text)
    {
        return string2HttpSafe(p_text, "UTF-8");
    }

    /**
     * Percent-encodes the text like {@link #string2HttpSafe(String)}, but with the bytes of the
     * given character set (e.g. "windows-1252" for mail clients that expect it); an unknown or
     * null character set means UTF-8, characters the set cannot hold become "?".
     */
    public static String string2HttpSafe(String p_text, String p_charset)
    {
        if (p_text == null)
        {
            return "";
        }
        byte[] l_bytes;
        try
        {
            l_bytes = p_text.getBytes((p_charset != null && java.nio.charset.Charset.isSupported(p_charset)) ? p_charset : "UTF-8");
        }
        catch (UnsupportedEncodingException l_e)
        {
            throw new IllegalStateException(l_e);
        }
        catch (java.nio.charset.IllegalCharsetNameException l_e)
        {
            l_bytes = p_text.getBytes(java.nio.charset.Charset.forName("UTF-8"));
        }
        StringBuilder l_ret = new StringBuilder(l_bytes.length + 16);
        for (byte l_b : l_bytes)
        {
            char l_c = (char) (l_b & 0xff);
            if (l_c < 0x80 && (l_c == '/' || UNRESERVED.indexOf(l_c) >= 0))
            {
                l_ret.append(l_c);
            }
            else
            {
                l_ret.append('%').append(HEX[(l_b >> 4) & 0xf]).append(HEX[l_b & 0xf]);
            }
        }
        return l_ret.toString();
    }

    /**
     * Decodes %XX sequences (as UTF-8); "+" is kept as it is (URL paths). Malformed sequences are
     * kept as written. null gives null.
     */
    public static String httpURISafe2String(String p_text)
    {
        if (p_text == null || p_text.indexOf('%') < 0)
        {
            return p_text;
        }
        ByteArrayOutputStream l_bytes = new ByteArrayOutputStream(p_text.length());
        int l_i = 0;
        while (l_i < p_text.length())
        {
            char l_c = p_text.charAt(l_i);
            if (l_c == '%' && l_i + 2 < p_text.length()
                && Character.digit(p_text.charAt(l_i + 1), 16) >= 0 && Character.digit(p_text.charAt(l_i + 2), 16) >= 0)
            {
                l_bytes.write((Character.digit(p_text.charAt(l_i + 1), 16) << 4) | Character.digit(p_text.charAt(l_i + 2), 16));
                l_i += 3;
            }
            else
            {
                byte[] l_charBytes;
                try
                {
                    l_charBytes = String.valueOf(l_c).getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException l_e)
                {
                    throw new IllegalStateException(l_e);
                }
                l_bytes.write(l_charBytes, 0, l_charBytes.length);
                l_i++;
            }
        }
        try
        {
            return l_bytes.toString("UTF-8");
        }
        catch (UnsupportedEncodingException l_e)
        {
            throw new IllegalStateException(l_e);
        }
    }

    //------------------------------------------------------------------ parameters, cookies

    /** @return the request parameter, or the default when it is missing */
    public static String getStringParameter(HttpServletRequest p_req, String p_name, String p_default)
    {
        String l_value = (p_req == null) ? null : p_req.getParameter(p_name);
        return (l_value == null) ? p_default : l_value;
    }

    /** @return the request parameter as an int, or the default when it is missing or no number */
    public static int getIntParameter(HttpServletRequest p_req, String p_name, int p_default)
    {
        String l_value = getStringParameter(p_req, p_name, null);
        if (l_value == null)
        {
            return p_default;
        }
        try
        {
            return Integer.parseInt(l_value.trim());
        }
        catch (NumberFormatException l_e)
        {
            return p_default;
        }
    }

    /** @return the value of the request's cookie with that name, or the default */
    public static String getCookie(HttpServletRequest p_req, String p_name, String p_default)
    {
        Cookie[] l_cookies = (p_req == null) ? null : p_req.getCookies();
        if (l_cookies != null)
        {
            for (Cookie l_cookie : l_cookies)
            {
                if (l_cookie.getName().equals(p_name))
                {
                    return l_cookie.getValue();
                }
            }
        }
        return p_default;
    }

    /** Adds the cookie to the response; a cookie without a path gets the path "/". */
    public static void addCookie(HttpServletResponse p_res, Cookie p_cookie)
    {
        if (p_cookie.getPath() == null)
        {
            p_cookie.setPath("/");
        }
        p_res.addCookie(p_cookie);
    }

    /**
     * @return true if the browser can open folders as Windows web folders: Internet Explorer
     *         (not Opera pretending to be one) on Windows
     */
    public static boolean isWebFolderCompatible(HttpServletRequest p_req)
    {
        String l_agent = (p_req == null) ? null : p_req.getHeader("User-Agent");
        return l_agent != null && (l_agent.indexOf("MSIE") >= 0 || l_agent.indexOf("Trident/") >= 0)
            && l_agent.indexOf("Windows") >= 0 && l_agent.indexOf("Opera") < 0;
    }

    //------------------------------------------------------------------ dates

    /** @return the instant in ISO 8601 form in UTC, e.g. "2024-01-05T13:45:30Z"; null gives "" */
    public static String formatDateToISO8601(Date p_date)
    {
        if (p_date == null)
        {
            return "";
        }
        SimpleDateFormat l_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        l_format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return l_format.format(p_date);
    }

    /** @return the current time */
    public static Timestamp getGMT()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * @return the order of year, month and day in the format, as "MDY", "DMY" or "YMD" (etc.);
     *         read from the pattern of a SimpleDateFormat, otherwise from a formatted sample date
     */
    public static String getDateOrder(DateFormat p_dateFormat)
    {
        if (p_dateFormat instanceof SimpleDateFormat)
        {
            String l_pattern = ((SimpleDateFormat) p_dateFormat).toPattern();
            StringBuilder l_order = new StringBuilder();
            boolean l_quoted = false;
            for (int l_i = 0; l_i < l_pattern.length(); l_i++)
            {
                char l_c = l_pattern.charAt(l_i);
                if (l_c == '\'')
                {
                    l_quoted = !l_quoted;
                    continue;
                }
                if (l_quoted)
                {
                    continue;
                }
                char l_field = (l_c == 'y' || l_c == 'Y' || l_c == 'u') ? 'Y' : (l_c == 'M' || l_c == 'L') ? 'M' : (l_c == 'd') ? 'D' : 0;
                if (l_field != 0 && l_order.indexOf(String.valueOf(l_field)) < 0)
                {
                    l_order.append(l_field);
                }
            }
            for (char l_missing : new char[] { 'M', 'D', 'Y' })
            {
                if (l_order.indexOf(String.valueOf(l_missing)) < 0)
                {
                    l_order.append(l_missing);
                }
            }
            return l_order.toString();
        }
        if (p_dateFormat != null)
        {
            // 2033-11-22: the three fields have distinct values
            java.util.Calendar l_cal = java.util.Calendar.getInstance(p_dateFormat.getTimeZone());
            l_cal.clear();
            l_cal.set(2033, 10, 22, 12, 0, 0);
            String l_sample = p_dateFormat.format(l_cal.getTime());
            int l_y = l_sample.indexOf("33");
            int l_m = l_sample.indexOf("11");
            int l_d = l_sample.indexOf("22");
            if (l_y >= 0 && l_m >= 0 && l_d >= 0)
            {
                if (l_y < l_m && l_m < l_d)
                    return "YMD";
                if (l_d < l_m && l_m < l_y)
                    return "DMY";
            }
        }
        return "MDY";
    }

    //------------------------------------------------------------------ sizes

    /**
     * @return the size for people: "0 bytes" ... "1023 bytes", then KB, MB, GB, TB (base 1024)
     *         with one decimal below 10 units, e.g. "1.5 KB", "12 MB"; the number is written in
     *         the bundle's locale
     */
    public static String getPrintableNumberBytes(long p_bytes, MessageBundle p_bundle)
    {
        Locale l_locale = (p_bundle == null) ? Locale.getDefault() : p_bundle.getLocale();
        NumberFormat l_format = NumberFormat.getNumberInstance(l_locale);
        if (p_bytes < 1024)
        {
            return l_format.format(p_bytes) + " bytes";
        }
        String[] l_units = { "KB", "MB", "GB", "TB", "PB" };
        double l_value = p_bytes;
        int l_unit = -1;
        while (l_value >= 1024 && l_unit < l_units.length - 1)
        {
            l_value /= 1024;
            l_unit++;
        }
        l_format.setMaximumFractionDigits(l_value < 10 ? 1 : 0);
        l_format.setMinimumFractionDigits(0);
        return l_format.format(l_value) + " " + l_units[l_unit];
    }
}
