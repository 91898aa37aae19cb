/* Stand-in for the document server platform: string helpers. */
package com.bridelin.common;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * Joins the strings with the separator between them, e.g. {"a","b"} and ", " give "a, b".
     * A null array gives "", null elements are written as "null".
     */
    public static String stringArrayToString(String[] p_strings, String p_separator)
    {
        if (p_strings == null)
        {
            return "";
        }
        StringBuilder l_ret = new StringBuilder();
        for (int l_i = 0; l_i < p_strings.length; l_i++)
        {
            if (l_i > 0 && p_separator != null)
            {
                l_ret.append(p_separator);
            }
            l_ret.append(p_strings[l_i]);
        }
        return l_ret.toString();
    }

    /**
     * Describes a request for debugging: method, URI, query, headers, parameters and cookies,
     * one per line. Parameters named like a password are masked.
     */
    public static String requestToString(HttpServletRequest p_req)
    {
        if (p_req == null)
        {
            return "null";
        }
        StringBuilder l_ret = new StringBuilder();
        l_ret.append(p_req.getMethod()).append(' ').append(p_req.getRequestURI());
        if (p_req.getQueryString() != null)
        {
            l_ret.append('?').append(p_req.getQueryString());
        }
        l_ret.append('\n');
        for (Enumeration<?> l_names = p_req.getHeaderNames(); l_names != null && l_names.hasMoreElements();)
        {
            String l_name = (String) l_names.nextElement();
            l_ret.append("  header ").append(l_name).append(": ").append(p_req.getHeader(l_name)).append('\n');
        }
        for (Enumeration<?> l_names = p_req.getParameterNames(); l_names.hasMoreElements();)
        {
            String l_name = (String) l_names.nextElement();
            String[] l_values = p_req.getParameterValues(l_name);
            boolean l_secret = l_name.toLowerCase().indexOf("password") >= 0;
            l_ret.append("  param ").append(l_name).append(" = ")
                .append(l_secret ? "****" : stringArrayToString(l_values, ", ")).append('\n');
        }
        Cookie[] l_cookies = p_req.getCookies();
        if (l_cookies != null)
        {
            for (Cookie l_cookie : l_cookies)
            {
                l_ret.append("  cookie ").append(l_cookie.getName()).append('\n');
            }
        }
        return l_ret.toString();
    }
}
