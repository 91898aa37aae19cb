/* Stand-in for the document server platform: the URLs of the WebDAV servlet (WebdavServlet). */
package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the URLs under which WebdavServlet serves entries. An entry's URL is the servlet prefix
 * followed by the entry's full name, each character outside the URL-safe set percent-encoded
 * (UTF-8); the servlet decodes it back. Query parameters select other views of an entry:
 * <code>thumbnail=SIZE</code>, <code>rss</code>, and on the servlet root
 * <code>rsssearch=NAME&amp;rssuser=PRINCIPALID</code> for a user's saved search.
 * A specific version of a file is addressed by its versioning path
 * <code>/_xy-3-FILEID_DOCSTORE-VERSIONID</code> (see getVersioningPath).
 */
public class WebdavLogic
{
    /** Internal: query parameter asking WebdavServlet for an entry's thumbnail (value: size name). */
    public static final String THUMBNAIL_PARAMETER = "thumbnail";
    /** Internal: query parameter asking WebdavServlet for an RSS feed of an entry. */
    public static final String RSS_PARAMETER = "rss";
    /** Internal: query parameter asking WebdavServlet for an RSS feed of a saved search. */
    public static final String RSS_SEARCH_PARAMETER = "rsssearch";
    /** Internal: query parameter naming the user whose saved search is meant. */
    public static final String RSS_USER_PARAMETER = "rssuser";
    /** Internal: first segment of a versioning path. */
    public static final String VERSIONING_PATH_START = "/_xy-";
    /** Internal: the type token of a versioning path that names a file version. */
    public static final int VERSIONING_TYPE_FILE_VERSION = 3;

    /**
     * @param p_entryName full name of the entry ("/" for the root)
     * @param p_req the current request (scheme, host and port of the URL); null uses the
     *        virtual server's network address
     * @param p_prefix path prefix of the WebDAV servlet as written into pages
     * @return the absolute URL of the entry
     */
    public static String getEntryURL(String p_entryName, HttpServletRequest p_req, String p_prefix)
    {
        return getBaseURL(p_req) + getEntryPath(p_entryName, p_prefix);
    }

    /**
     * @return the URL of an entry's thumbnail (a size of null means the servlet's default size)
     */
    public static String getEntryThumbnailURL(FileSystemEntry p_entry, FileSystemEntry.ThumbnailSize p_size,
                                              HttpServletRequest p_req, String p_prefix) throws BridelinException
    {
        String l_size = (p_size == null) ? FileSystemEntry.ThumbnailSize.LARGE.name() : p_size.name();
        return getEntryURL(p_entry.getName(), p_req, p_prefix) + "?" + THUMBNAIL_PARAMETER + "=" + encode(l_size);
    }

    /**
     * The path (below the servlet prefix) of the file's target version (the version set with
     * setFileVersionTarget, else the current one): "/_xy-3-FILEID_DOCSTORE-VERSIONID".
     * WikiUtil.getEntryFromVersioningPath and WebdavServlet read it back.
     */
    public static String getVersioningPath(FileSystemFile p_file) throws BridelinException
    {
        return VERSIONING_PATH_START + VERSIONING_TYPE_FILE_VERSION + "-" + VersioningPaths.getFileToken(p_file)
            + "-" + VersioningPaths.getVersionID(p_file);
    }

    /**
     * @return the URL of the RSS feed of a user's saved search
     */
    public static String getSearchRSSURL(String p_searchName, UserBase p_user, HttpServletRequest p_req, Context p_context)
        throws BridelinException
    {
        return getBaseURL(p_req) + Parameters.getWebdavServletOutPrefix() + "/?" + RSS_SEARCH_PARAMETER + "="
            + encode(p_searchName) + "&" + RSS_USER_PARAMETER + "=" + encode(p_user.getPrincipalID());
    }

    /**
     * @return the URL of the RSS feed of an entry (a directory's feed lists its children). A
     *         "{0}" in the name is kept as it is, so the URL can serve as a template.
     */
    public static String getEntryRSSURL(String p_entryName, HttpServletRequest p_req, String p_prefix) throws BridelinException
    {
        return getEntryURL(p_entryName, p_req, p_prefix).replace("%7B0%7D", "{0}") + "?" + RSS_PARAMETER + "=1";
    }

    // ------------------------------------------------------------------ internal helpers

    /** Internal: prefix + the percent-encoded entry name, without scheme and host. */
    public static String getEntryPath(String p_entryName, String p_prefix)
    {
        String l_name = (p_entryName == null || p_entryName.length() == 0) ? "/" : p_entryName;
        if (!l_name.startsWith("/"))
        {
            l_name = "/" + l_name;
        }
        return (p_prefix == null ? "" : p_prefix) + encodePath(l_name);
    }

    /** Internal: "scheme://host[:port]" of the request, else of the virtual server's first address. */
    public static String getBaseURL(HttpServletRequest p_req)
    {
        String l_scheme;
        String l_host;
        int l_port;
        if (p_req != null)
        {
            l_scheme = p_req.getScheme();
            l_host = p_req.getServerName();
            l_port = p_req.getServerPort();
        }
        else
        {
            NetworkAddress[] l_addresses = VirtualServer.getDefaultVirtualServer().findAllNetworkAddresses();
            if (l_addresses != null && l_addresses.length > 0)
            {
                l_scheme = l_addresses[0].getProtocol() == NetworkAddress.PROTOCOL_HTTPS ? "https" : "http";
                l_host = l_addresses[0].getHost();
                l_port = l_addresses[0].getPort();
            }
            else
            {
                l_scheme = "http";
                l_host = Parameters.getSetting("server.host", "localhost");
                l_port = Integer.parseInt(Parameters.getSetting("server.port", "8080"));
            }
        }
        boolean l_defaultPort = ("http".equalsIgnoreCase(l_scheme) && l_port == 80)
            || ("https".equalsIgnoreCase(l_scheme) && l_port == 443) || l_port <= 0;
        if (l_host.indexOf(':') >= 0 && !l_host.startsWith("["))
        {
            l_host = "[" + l_host + "]";
        }
        return l_scheme + "://" + l_host + (l_defaultPort ? "" : ":" + l_port);
    }

    /** Internal: percent-encodes (UTF-8) every character of a path except unreserved ones and "/". */
    public static String encodePath(String p_path)
    {
        return encode(p_path, true);
    }

    /** Internal: percent-encodes (UTF-8) a query parameter value. */
    public static String encode(String p_value)
    {
        return encode(p_value, false);
    }

    private static String encode(String p_value, boolean p_keepSlash)
    {
        if (p_value == null)
        {
            return "";
        }
        StringBuilder l_ret = new StringBuilder(p_value.length() + 16);
        byte[] l_bytes = p_value.getBytes(StandardCharsets.UTF_8);
        for (byte l_b : l_bytes)
        {
            int l_c = l_b & 0xff;
            if ((l_c >= 'a' && l_c <= 'z') || (l_c >= 'A' && l_c <= 'Z') || (l_c >= '0' && l_c <= '9')
                || l_c == '-' || l_c == '.' || l_c == '_' || l_c == '~' || (p_keepSlash && l_c == '/'))
            {
                l_ret.append((char) l_c);
            }
            else
            {
                l_ret.append('%').append(Character.toUpperCase(Character.forDigit(l_c >> 4, 16)))
                     .append(Character.toUpperCase(Character.forDigit(l_c & 0xf, 16)));
            }
        }
        return l_ret.toString();
    }

    /** Internal: undoes percent-encoding (UTF-8); "+" stays a plus sign. Malformed escapes stay as they are. */
    public static String decodePath(String p_path)
    {
        if (p_path == null || p_path.indexOf('%') < 0)
        {
            return p_path;
        }
        ByteArrayOutputStream l_out = new ByteArrayOutputStream(p_path.length());
        int i = 0;
        while (i < p_path.length())
        {
            char l_c = p_path.charAt(i);
            if (l_c == '%' && i + 2 < p_path.length()
                && Character.digit(p_path.charAt(i + 1), 16) >= 0 && Character.digit(p_path.charAt(i + 2), 16) >= 0)
            {
                l_out.write(Character.digit(p_path.charAt(i + 1), 16) * 16 + Character.digit(p_path.charAt(i + 2), 16));
                i += 3;
            }
            else
            {
                int l_codePoint = p_path.codePointAt(i);
                byte[] l_bytes = new String(Character.toChars(l_codePoint)).getBytes(StandardCharsets.UTF_8);
                l_out.write(l_bytes, 0, l_bytes.length);
                i += Character.charCount(l_codePoint);
            }
        }
        return new String(l_out.toByteArray(), StandardCharsets.UTF_8);
    }
}
