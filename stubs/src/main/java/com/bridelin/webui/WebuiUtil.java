/* Stand-in for the document server platform: helpers of the web user interface (security
   token, safe redirects, dates, URLs, file kinds ...). */
package com.bridelin.webui;

import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Principal;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.util.XmlParserFactory;
import com.bridelin.util.api.ServletUtil;

import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebuiUtil
{
    /** Length of a security token (hex characters). */
    private static final int TOKEN_LENGTH = 24;
    private static final SecureRandom s_random = new SecureRandom();
    /** per-JVM secret the security tokens are derived with */
    private static final byte[] s_tokenSecret = new byte[32];
    private static final AtomicLong s_uniquifier = new AtomicLong(System.currentTimeMillis());

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
    private static final long MILLIS_PER_MONTH = 30L * MILLIS_PER_DAY;
    private static final long MILLIS_PER_YEAR = 365L * MILLIS_PER_DAY;

    /** A relative action path: "name.action" or "dir/name.action", optionally "/" first and a query. */
    private static final Pattern SAFE_ACTION =
        Pattern.compile("/?[A-Za-z0-9_][A-Za-z0-9_.\\-]*(/[A-Za-z0-9_][A-Za-z0-9_.\\-]*)*\\.action(\\?[^\\s\\\\]*)?");

    /** ISO 8601: date, optional time (minutes, seconds, fraction) and optional zone. */
    private static final Pattern ISO8601 = Pattern.compile(
        "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /** File name extensions of programs and scripts a browser would run rather than show. */
    private static final String[] EXECUTABLE_EXTENSIONS =
    {
        "exe", "com", "bat", "cmd", "msi", "msp", "scr", "pif", "cpl", "vbs", "vbe", "jse", "wsf", "wsh",
        "hta", "jar", "app", "dmg", "sh", "ps1", "reg", "lnk"
    };

    static
    {
        s_random.nextBytes(s_tokenSecret);
    }

    private WebuiUtil()
    {
    }

    //------------------------------------------------------------------ security token

    /**
     * @return the security token of a session: the first 24 hex characters of
     *         HMAC-SHA256(session ID) under a secret made at JVM start; for a null or empty
     *         session ID a fresh random string that matches nothing
     */
    public static String CALC_SECURITY_TOKEN_BE_CAREFUL(String p_sessionID)
    {
        if (p_sessionID == null || p_sessionID.length() == 0)
        {
            byte[] l_bytes = new byte[TOKEN_LENGTH / 2];
            s_random.nextBytes(l_bytes);
            return "r" + toHex(l_bytes).substring(1);
        }
        try
        {
            Mac l_mac = Mac.getInstance("HmacSHA256");
            l_mac.init(new SecretKeySpec(s_tokenSecret, "HmacSHA256"));
            return toHex(l_mac.doFinal(p_sessionID.getBytes("UTF-8"))).substring(0, TOKEN_LENGTH);
        }
        catch (NoSuchAlgorithmException l_e)
        {
            throw new IllegalStateException(l_e);
        }
        catch (InvalidKeyException l_e)
        {
            throw new IllegalStateException(l_e);
        }
        catch (java.io.UnsupportedEncodingException l_e)
        {
            throw new IllegalStateException(l_e);
        }
    }

    /** @return the security token of the context's session (see CALC_SECURITY_TOKEN_BE_CAREFUL) */
    public static String CALC_SECURITY_TOKEN_NEVER_CALL_ME(BridelinServletContext p_context)
    {
        String l_sessionID = null;
        try
        {
            l_sessionID = (p_context == null) ? null : p_context.getSessionID();
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("WebuiUtil:token", "Cannot read the session of the context", l_e);
        }
        return CALC_SECURITY_TOKEN_BE_CAREFUL(l_sessionID);
    }

    /** @return "&amp;stk=&lt;token&gt;" to append to a URL that has a query; "" for no token */
    public static String getSecurityTokenParam(String p_securityToken)
    {
        if (p_securityToken == null || p_securityToken.length() == 0)
        {
            return "";
        }
        return "&stk=" + ServletUtil.string2HttpSafe(p_securityToken);
    }

    private static String toHex(byte[] p_bytes)
    {
        StringBuilder l_ret = new StringBuilder(p_bytes.length * 2);
        for (byte l_b : p_bytes)
        {
            l_ret.append(Character.forDigit((l_b >> 4) & 0xf, 16)).append(Character.forDigit(l_b & 0xf, 16));
        }
        return l_ret.toString();
    }

    /**
     * @return true only for a relative action path of this application ("fileManager.action",
     *         "dir/x.action?a=b"); absolute URLs, protocol-relative "//host" URLs, "javascript:"
     *         and other schemes, backslashes, ".." and anything else are refused
     */
    public static boolean isNextActionSafe(String p_nextAction)
    {
        if (p_nextAction == null)
        {
            return false;
        }
        String l_action = p_nextAction.trim();
        if (l_action.length() == 0 || l_action.startsWith("//") || l_action.indexOf("..") >= 0)
        {
            return false;
        }
        int l_query = l_action.indexOf('?');
        String l_path = (l_query < 0) ? l_action : l_action.substring(0, l_query);
        if (l_path.indexOf(':') >= 0)
        {
            return false;
        }
        for (int l_i = 0; l_i < l_action.length(); l_i++)
        {
            if (Character.isISOControl(l_action.charAt(l_i)))
            {
                return false;
            }
        }
        return SAFE_ACTION.matcher(l_action).matches();
    }

    //------------------------------------------------------------------ dates

    /**
     * Parses a date typed by a user: year, month and day separated by "/" or "-" in the order of
     * the date format (see ServletUtil.getDateOrder), optionally followed by one space and
     * "hh:mm:ss" (otherwise midnight), in the format's time zone.
     *
     * @return the instant, or null when year, month or day is missing
     * @throws WUIInvalidCalendarDateException when a field is not a number or out of range
     */
    public static Timestamp parseCalendarInputString(String p_input, DateFormat p_dateFormat)
        throws WUIInvalidCalendarDateException
    {
        if (p_input == null)
        {
            return null;
        }
        try
        {
            String l_dateOrder = ServletUtil.getDateOrder(p_dateFormat);
            int l_year = -1, l_month = -1, l_day = -1, l_hour = 0, l_minute = 0, l_second = 0;
            String[] l_halves = p_input.trim().split(" ");
            if (l_halves.length == 2)
            {
                StringTokenizer l_time = new StringTokenizer(l_halves[1], ":");
                if (l_time.countTokens() == 3)
                {
                    l_hour = Integer.parseInt(l_time.nextToken());
                    l_minute = Integer.parseInt(l_time.nextToken());
                    l_second = Integer.parseInt(l_time.nextToken());
                    if (l_hour < 0 || l_hour > 23 || l_minute < 0 || l_minute > 59 || l_second < 0 || l_second > 59)
                    {
                        throw new NumberFormatException("Invalid time");
                    }
                }
            }
            StringTokenizer l_tokenizer = new StringTokenizer(l_halves[0], "/-");
            while (l_tokenizer.hasMoreTokens() && l_dateOrder.length() > 0)
            {
                String l_token = l_tokenizer.nextToken();
                char l_field = l_dateOrder.charAt(0);
                if (l_field == 'Y')
                {
                    if (l_token.length() != 4)
                        throw new NumberFormatException("Invalid Year Field");
                    l_year = Integer.parseInt(l_token);
                }
                else if (l_field == 'M')
                {
                    l_month = Integer.parseInt(l_token) - 1;
                    if (l_month < 0 || l_month > 11)
                        throw new NumberFormatException("Invalid Month Field");
                }
                else if (l_field == 'D')
                {
                    l_day = Integer.parseInt(l_token);
                    if (l_day < 1 || l_day > 31)
                        throw new NumberFormatException("Invalid Day Field");
                }
                l_dateOrder = l_dateOrder.substring(1);
            }
            if (l_year == -1 || l_month == -1 || l_day == -1)
            {
                return null;
            }
            Calendar l_calendar = Calendar.getInstance(timeZoneOf(p_dateFormat));
            l_calendar.setLenient(false);
            l_calendar.clear();
            l_calendar.set(l_year, l_month, l_day, l_hour, l_minute, l_second);
            // with a strict calendar an impossible date (31 February) fails here
            return new Timestamp(l_calendar.getTimeInMillis());
        }
        catch (IllegalArgumentException l_e)
        {
            throw new WUIInvalidCalendarDateException("WebuiUtil: Unable to convert " + p_input + " into a valid date.",
                "INVALID_DATE_FORMAT", p_input, l_e);
        }
    }

    /** Parses a date typed by a user in the date format of the request's user. */
    public static Timestamp parseCalendarInputString(String p_input, RequestData p_data)
        throws WUIInvalidCalendarDateException
    {
        return parseCalendarInputString(p_input, p_data.getDateFormat());
    }

    /**
     * @return the date (no time) as the user types it: year, month and day in the format's order,
     *         joined by "/", not zero-padded ("1/5/2024"); "" for null
     */
    public static String getCalendarString(Timestamp p_timestamp, DateFormat p_dateFormat)
    {
        if (p_timestamp == null)
        {
            return "";
        }
        Calendar l_calendar = Calendar.getInstance(timeZoneOf(p_dateFormat));
        l_calendar.setTime(p_timestamp);
        String l_dateOrder = ServletUtil.getDateOrder(p_dateFormat);
        StringBuilder l_ret = new StringBuilder();
        for (int l_i = 0; l_i < 3; l_i++)
        {
            char l_field = l_dateOrder.charAt(l_i);
            if (l_field == 'Y')
                l_ret.append(l_calendar.get(Calendar.YEAR));
            else if (l_field == 'M')
                l_ret.append(l_calendar.get(Calendar.MONTH) + 1);
            else
                l_ret.append(l_calendar.get(Calendar.DAY_OF_MONTH));
            if (l_i < 2)
                l_ret.append('/');
        }
        return l_ret.toString();
    }

    /**
     * @return the pattern of the input that parseCalendarInputString reads for a date order, e.g.
     *         "M/d/yyyy" for "MDY", "d/M/yyyy" for "DMY", "yyyy/M/d" for "YMD"
     */
    public static String getDateFormatFromDateOrder(String p_dateOrder)
    {
        String l_order = (p_dateOrder == null || p_dateOrder.length() < 3) ? "MDY" : p_dateOrder.toUpperCase();
        StringBuilder l_ret = new StringBuilder();
        for (int l_i = 0; l_i < 3; l_i++)
        {
            char l_field = l_order.charAt(l_i);
            l_ret.append(l_field == 'Y' ? "yyyy" : (l_field == 'M' ? "M" : "d"));
            if (l_i < 2)
                l_ret.append('/');
        }
        return l_ret.toString();
    }

    /**
     * Reads an ISO 8601 date or date-time ("2024-01-05", "2024-01-05T13:45", "2024-01-05T13:45:30Z",
     * "2024-01-05T13:45:30.250+01:00"). Without a zone the time is taken in the given zone.
     */
    public static GregorianCalendar getGregorianCalendarFrom8601Date(String p_date, TimeZone p_timeZone)
        throws ParseException
    {
        if (p_date == null)
        {
            throw new ParseException("No date", 0);
        }
        Matcher l_matcher = ISO8601.matcher(p_date.trim());
        if (!l_matcher.matches())
        {
            throw new ParseException("Not an ISO 8601 date: " + p_date, 0);
        }
        TimeZone l_zone = (p_timeZone == null) ? TimeZone.getDefault() : p_timeZone;
        String l_zoneText = l_matcher.group(8);
        if (l_zoneText != null)
        {
            if ("Z".equals(l_zoneText))
            {
                l_zone = TimeZone.getTimeZone("UTC");
            }
            else
            {
                String l_digits = l_zoneText.substring(1).replace(":", "");
                String l_id = "GMT" + l_zoneText.charAt(0) + l_digits.substring(0, 2) + ":"
                    + (l_digits.length() >= 4 ? l_digits.substring(2, 4) : "00");
                l_zone = TimeZone.getTimeZone(l_id);
            }
        }
        GregorianCalendar l_calendar = new GregorianCalendar(l_zone);
        l_calendar.setLenient(false);
        l_calendar.clear();
        try
        {
            l_calendar.set(Integer.parseInt(l_matcher.group(1)), Integer.parseInt(l_matcher.group(2)) - 1,
                Integer.parseInt(l_matcher.group(3)),
                l_matcher.group(4) == null ? 0 : Integer.parseInt(l_matcher.group(4)),
                l_matcher.group(5) == null ? 0 : Integer.parseInt(l_matcher.group(5)),
                l_matcher.group(6) == null ? 0 : Integer.parseInt(l_matcher.group(6)));
            if (l_matcher.group(7) != null)
            {
                String l_fraction = (l_matcher.group(7) + "00").substring(0, 3);
                l_calendar.set(Calendar.MILLISECOND, Integer.parseInt(l_fraction));
            }
            l_calendar.getTimeInMillis();
        }
        catch (IllegalArgumentException l_e)
        {
            throw new ParseException("Invalid ISO 8601 date: " + p_date, 0);
        }
        return l_calendar;
    }

    /**
     * @return the instant of an ISO 8601 date-time (UTC when it has no zone)
     * @throws IllegalArgumentException when the text is not ISO 8601
     */
    public static Timestamp getTimestampFromISO8601(String p_date)
    {
        try
        {
            return new Timestamp(getGregorianCalendarFrom8601Date(p_date, TimeZone.getTimeZone("UTC")).getTimeInMillis());
        }
        catch (ParseException l_e)
        {
            throw new IllegalArgumentException(l_e.getMessage(), l_e);
        }
    }

    /**
     * @return a span of milliseconds as {years, months, days} with 365-day years and 30-day
     *         months (the rest below a day is dropped); a span of 0 or less gives {0, 0, 0}
     */
    public static int[] getTimeInterval(long p_millis)
    {
        if (p_millis <= 0)
        {
            return new int[] { 0, 0, 0 };
        }
        long l_rest = p_millis;
        int l_years = (int) (l_rest / MILLIS_PER_YEAR);
        l_rest %= MILLIS_PER_YEAR;
        int l_months = (int) (l_rest / MILLIS_PER_MONTH);
        l_rest %= MILLIS_PER_MONTH;
        int l_days = (int) (l_rest / MILLIS_PER_DAY);
        return new int[] { l_years, l_months, l_days };
    }

    private static TimeZone timeZoneOf(DateFormat p_dateFormat)
    {
        return (p_dateFormat == null || p_dateFormat.getTimeZone() == null) ? TimeZone.getDefault() : p_dateFormat.getTimeZone();
    }

    //------------------------------------------------------------------ search

    /**
     * @return the text with the DASL "like" wildcards "%" and "_" and the escape character "\"
     *         escaped by a "\", so that it matches literally
     */
    public static String escapeDaslLikeString(String p_text)
    {
        if (p_text == null)
        {
            return null;
        }
        StringBuilder l_ret = new StringBuilder(p_text.length() + 8);
        for (int l_i = 0; l_i < p_text.length(); l_i++)
        {
            char l_c = p_text.charAt(l_i);
            if (l_c == '%' || l_c == '_' || l_c == '\\')
            {
                l_ret.append('\\');
            }
            l_ret.append(l_c);
        }
        return l_ret.toString();
    }

    /** @return the XML text parsed (namespace-aware) into a document */
    public static Document getDocument(String p_xml) throws IOException, SAXException, ParserConfigurationException
    {
        return XmlParserFactory.getDOMParser().parse(new InputSource(new StringReader(p_xml == null ? "" : p_xml)));
    }

    //------------------------------------------------------------------ paths and URLs

    /** @return the URL prefix of the WebDAV servlet ("/webdav") */
    public static String getWebdavServletOutPrefix()
    {
        return Parameters.getWebdavServletOutPrefix();
    }

    /** @return the WebDAV URL path of an entry ("/webdav/alice/a%20b.txt") */
    public static String getFullFilePath(String p_entryName)
    {
        String l_name = (p_entryName == null || p_entryName.length() == 0) ? "/" : p_entryName;
        if (!l_name.startsWith("/"))
        {
            l_name = "/" + l_name;
        }
        return getWebdavServletOutPrefix() + ServletUtil.string2HttpSafe(l_name);
    }

    /** @return a page of the older web interface: "/webui?action=..&amp;subaction=..&amp;stk=.." */
    public static String getWebuiPath(String p_action, String p_subAction, String p_securityToken)
    {
        return getWebuiPath(null, p_action, p_subAction, null, p_securityToken);
    }

    /**
     * @return a page of the older web interface for an entry:
     *         "/webui/&lt;entry path&gt;?action=..&amp;subaction=..[&amp;extra]&amp;stk=.."
     * @param p_extraParams further query parameters ("a=1&amp;b=2"), null for none
     */
    public static String getWebuiPath(String p_entryName, String p_action, String p_subAction, String p_extraParams,
        String p_securityToken)
    {
        StringBuilder l_ret = new StringBuilder(WebuiServlet.getServletPath());
        if (p_entryName != null && p_entryName.length() > 0 && !"/".equals(p_entryName))
        {
            l_ret.append(ServletUtil.string2HttpSafe(p_entryName.startsWith("/") ? p_entryName : "/" + p_entryName));
        }
        l_ret.append("?action=").append(ServletUtil.string2HttpSafe(p_action));
        if (p_subAction != null)
        {
            l_ret.append("&subaction=").append(ServletUtil.string2HttpSafe(p_subAction));
        }
        if (p_extraParams != null && p_extraParams.length() > 0)
        {
            l_ret.append(p_extraParams.startsWith("&") ? "" : "&").append(p_extraParams);
        }
        l_ret.append(getSecurityTokenParam(p_securityToken));
        return l_ret.toString();
    }

    /**
     * @return the URL made absolute with the virtual server's primary network address
     *         ("http://host:port/..."); an absolute URL is returned as it is. The bundle is the
     *         recipient's (links are the same in every language).
     */
    public static String getAbsoluteURL(MessageBundle p_bundle, String p_url, VirtualServer p_virtualServer)
    {
        String l_url = (p_url == null) ? "" : p_url;
        if (l_url.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*"))
        {
            return l_url;
        }
        VirtualServer l_vs = (p_virtualServer == null) ? VirtualServer.getDefaultVirtualServer() : p_virtualServer;
        NetworkAddress[] l_addresses = l_vs.findAllNetworkAddresses();
        NetworkAddress l_address = l_addresses[0];
        for (NetworkAddress l_candidate : l_addresses)
        {
            if (l_candidate.isPrimary(null))
            {
                l_address = l_candidate;
                break;
            }
        }
        return l_address.getBaseURL() + (l_url.startsWith("/") ? l_url : "/" + l_url);
    }

    /** @return true if the entry path is the parent path itself or lies below it */
    public static boolean isChildOrSelf(String p_entryName, String p_parentName)
    {
        if (p_entryName == null || p_parentName == null)
        {
            return false;
        }
        String l_parent = (p_parentName.length() > 1 && p_parentName.endsWith("/"))
            ? p_parentName.substring(0, p_parentName.length() - 1) : p_parentName;
        String l_entry = (p_entryName.length() > 1 && p_entryName.endsWith("/"))
            ? p_entryName.substring(0, p_entryName.length() - 1) : p_entryName;
        if (l_entry.equals(l_parent) || "/".equals(l_parent))
        {
            return true;
        }
        return l_entry.startsWith(l_parent + "/");
    }

    /** @return true if the name has the extension of a program or script (".exe", ".bat" ...) */
    public static boolean isExecuteableFile(String p_name)
    {
        if (p_name == null)
        {
            return false;
        }
        String l_base = p_name.substring(p_name.lastIndexOf('/') + 1);
        int l_dot = l_base.lastIndexOf('.');
        if (l_dot < 0)
        {
            return false;
        }
        String l_extension = l_base.substring(l_dot + 1).toLowerCase(Locale.ENGLISH);
        for (String l_exe : EXECUTABLE_EXTENSIONS)
        {
            if (l_exe.equals(l_extension))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true unless the browser is a phone or tablet browser, which cannot save the zip
     *         archive of a multiple download
     */
    public static boolean isDownloadAsZipCompatible(HttpServletRequest p_req)
    {
        String l_agent = (p_req == null) ? null : p_req.getHeader("User-Agent");
        if (l_agent == null)
        {
            return true;
        }
        return !(l_agent.indexOf("iPhone") >= 0 || l_agent.indexOf("iPad") >= 0 || l_agent.indexOf("iPod") >= 0
            || l_agent.indexOf("Android") >= 0 || l_agent.indexOf("Mobile") >= 0);
    }

    /**
     * @return true when static files are served under versioned paths, i.e. when the setting
     *         "webui.versionedStaticPath" is "true" (default false)
     */
    public static boolean isVersionedPathSupported(RequestData p_data)
    {
        return "true".equalsIgnoreCase(Parameters.getSetting("webui.versionedStaticPath", "false").trim());
    }

    //------------------------------------------------------------------ misc

    /** @return a string never returned before in this JVM (for unique window names etc.) */
    public static String getUniquifier()
    {
        return Long.toString(s_uniquifier.incrementAndGet());
    }

    /**
     * @return the e-mail address in ASCII: trimmed, with an internationalized domain converted to
     *         its "xn--" form; "" stays ""
     * @throws IllegalArgumentException when the address cannot be written in ASCII
     */
    public static String asciifyEmailAddress(String p_address)
    {
        if (p_address == null)
        {
            return null;
        }
        String l_address = p_address.trim();
        if (l_address.length() == 0)
        {
            return l_address;
        }
        int l_at = l_address.lastIndexOf('@');
        String l_local = (l_at < 0) ? l_address : l_address.substring(0, l_at);
        for (int l_i = 0; l_i < l_local.length(); l_i++)
        {
            if (l_local.charAt(l_i) > 0x7e || l_local.charAt(l_i) < 0x21)
            {
                throw new IllegalArgumentException("The local part of " + l_address + " is not ASCII");
            }
        }
        if (l_at < 0)
        {
            return l_address;
        }
        String l_domain = java.net.IDN.toASCII(l_address.substring(l_at + 1), java.net.IDN.ALLOW_UNASSIGNED);
        return l_local + "@" + l_domain;
    }

    /**
     * @return the first exception inside a recursive operation's exception (its first element,
     *         unwrapped again while that is itself recursive); the exception itself when it holds
     *         none
     */
    public static Exception getExceptionFromRecursiveException(RecursiveException p_exception)
    {
        Exception l_current = p_exception;
        Map<Object, Boolean> l_seen = new IdentityHashMap<Object, Boolean>();
        while (l_current instanceof RecursiveException && l_seen.put(l_current, Boolean.TRUE) == null)
        {
            Enumeration<?> l_elements = ((RecursiveException) l_current).elements();
            if (l_elements == null || !l_elements.hasMoreElements())
            {
                break;
            }
            Object l_first = l_elements.nextElement();
            if (!(l_first instanceof Exception))
            {
                break;
            }
            l_current = (Exception) l_first;
        }
        return l_current;
    }

    /** @return the principals without repeats (same principal ID), first occurrence kept, in order */
    public static Principal[] removeDuplicates(Principal[] p_principals)
    {
        if (p_principals == null)
        {
            return new Principal[0];
        }
        Map<String, Principal> l_unique = new LinkedHashMap<String, Principal>();
        List<Principal> l_withoutID = new ArrayList<Principal>();
        for (Principal l_principal : p_principals)
        {
            if (l_principal == null)
            {
                continue;
            }
            String l_id = l_principal.getPrincipalID();
            if (l_id == null)
            {
                l_withoutID.add(l_principal);
            }
            else if (!l_unique.containsKey(l_id))
            {
                l_unique.put(l_id, l_principal);
            }
        }
        List<Principal> l_ret = new ArrayList<Principal>(l_unique.values());
        l_ret.addAll(l_withoutID);
        return l_ret.toArray(new Principal[l_ret.size()]);
    }
}
