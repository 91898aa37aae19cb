/* Stand-in for the document server platform: a URL that may also be server-relative. */
package com.bridelin.common.api;

import java.net.MalformedURLException;

/**
 * A parsed URL. Unlike java.net.URL it also accepts server-relative URLs ("/webdav/a/b"), which
 * the server writes into hrefs, and it never resolves host names. The parts are kept as written
 * (not decoded).
 */
public class URL
{
    private final String m_protocol;
    private final String m_host;
    private final int m_port;
    private final String m_path;
    private final String m_query;
    private final String m_ref;

    /**
     * @param p_url an absolute URL ("http://host:8080/path?q#ref") or a server-relative one
     *              ("/path?q")
     */
    public URL(String p_url) throws MalformedURLException
    {
        if (p_url == null || p_url.trim().length() == 0)
        {
            throw new MalformedURLException("Empty URL");
        }
        String l_rest = p_url.trim();
        String l_ref = null;
        int l_hash = l_rest.indexOf('#');
        if (l_hash >= 0)
        {
            l_ref = l_rest.substring(l_hash + 1);
            l_rest = l_rest.substring(0, l_hash);
        }
        String l_protocol = null;
        String l_host = null;
        int l_port = -1;
        int l_schemeEnd = l_rest.indexOf("://");
        if (l_schemeEnd > 0 && l_rest.substring(0, l_schemeEnd).matches("[A-Za-z][A-Za-z0-9+.-]*"))
        {
            l_protocol = l_rest.substring(0, l_schemeEnd).toLowerCase();
            l_rest = l_rest.substring(l_schemeEnd + 3);
            int l_pathStart = indexOfAny(l_rest, "/?");
            String l_authority = (l_pathStart < 0) ? l_rest : l_rest.substring(0, l_pathStart);
            l_rest = (l_pathStart < 0) ? "" : l_rest.substring(l_pathStart);
            int l_at = l_authority.lastIndexOf('@');
            if (l_at >= 0)
            {
                l_authority = l_authority.substring(l_at + 1);
            }
            int l_colon = l_authority.lastIndexOf(':');
            if (l_colon >= 0 && l_authority.indexOf(']') < l_colon)
            {
                try
                {
                    l_port = Integer.parseInt(l_authority.substring(l_colon + 1));
                }
                catch (NumberFormatException l_e)
                {
                    throw new MalformedURLException("Invalid port in " + p_url);
                }
                l_authority = l_authority.substring(0, l_colon);
            }
            if (l_authority.length() == 0)
            {
                throw new MalformedURLException("No host in " + p_url);
            }
            l_host = l_authority;
        }
        else if (!l_rest.startsWith("/"))
        {
            throw new MalformedURLException("Neither absolute nor server-relative: " + p_url);
        }
        String l_query = null;
        int l_question = l_rest.indexOf('?');
        if (l_question >= 0)
        {
            l_query = l_rest.substring(l_question + 1);
            l_rest = l_rest.substring(0, l_question);
        }
        m_protocol = l_protocol;
        m_host = l_host;
        m_port = l_port;
        m_path = l_rest;
        m_query = l_query;
        m_ref = l_ref;
    }

    /** Builds an absolute URL from its parts; p_port -1 means the protocol's default port. */
    public URL(String p_protocol, String p_host, int p_port, String p_file) throws MalformedURLException
    {
        if (p_protocol == null || !p_protocol.matches("[A-Za-z][A-Za-z0-9+.-]*"))
        {
            throw new MalformedURLException("Invalid protocol: " + p_protocol);
        }
        if (p_host == null || p_host.length() == 0)
        {
            throw new MalformedURLException("No host");
        }
        if (p_port < -1 || p_port > 65535)
        {
            throw new MalformedURLException("Invalid port: " + p_port);
        }
        String l_file = (p_file == null) ? "" : p_file;
        String l_ref = null;
        int l_hash = l_file.indexOf('#');
        if (l_hash >= 0)
        {
            l_ref = l_file.substring(l_hash + 1);
            l_file = l_file.substring(0, l_hash);
        }
        int l_question = l_file.indexOf('?');
        m_protocol = p_protocol.toLowerCase();
        m_host = p_host;
        m_port = p_port;
        m_path = (l_question < 0) ? l_file : l_file.substring(0, l_question);
        m_query = (l_question < 0) ? null : l_file.substring(l_question + 1);
        m_ref = l_ref;
    }

    private static int indexOfAny(String p_string, String p_chars)
    {
        for (int l_i = 0; l_i < p_string.length(); l_i++)
        {
            if (p_chars.indexOf(p_string.charAt(l_i)) >= 0)
            {
                return l_i;
            }
        }
        return -1;
    }

    /** @return the path and, when present, "?" and the query, e.g. "/webdav/a%20b?x=1" */
    public String getFile()
    {
        return (m_query == null) ? m_path : m_path + "?" + m_query;
    }

    /** @return the path without query */
    public String getPath()
    {
        return m_path;
    }

    /** @return the query (without "?"), or null */
    public String getQuery()
    {
        return m_query;
    }

    /** @return the protocol ("http"), or null for a server-relative URL */
    public String getProtocol()
    {
        return m_protocol;
    }

    /** @return the host, or null for a server-relative URL */
    public String getHost()
    {
        return m_host;
    }

    /** @return the port, or -1 when none was given */
    public int getPort()
    {
        return m_port;
    }

    /** @return the fragment (without "#"), or null */
    public String getRef()
    {
        return m_ref;
    }

    public String toString()
    {
        StringBuilder l_ret = new StringBuilder();
        if (m_protocol != null)
        {
            l_ret.append(m_protocol).append("://").append(m_host);
            if (m_port >= 0)
            {
                l_ret.append(':').append(m_port);
            }
        }
        l_ret.append(getFile());
        if (m_ref != null)
        {
            l_ret.append('#').append(m_ref);
        }
        return l_ret.toString();
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof URL) && p_other.toString().equals(toString());
    }

    public int hashCode()
    {
        return toString().hashCode();
    }
}
