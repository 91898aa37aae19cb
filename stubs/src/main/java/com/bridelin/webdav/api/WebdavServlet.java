/* Stand-in for the document server platform: the WebDAV servlet, reduced to what the web client
   links to: file contents (GET/HEAD, also of a given version), directory listings, thumbnails,
   RSS feeds, and OPTIONS answers carrying the registered web application's menu links. */
package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.fileSystem.File;
import com.bridelin.fileSystem.Revision;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the store under the WebDAV prefix (Parameters.getWebdavServletInPrefix(), "/webdav"),
 * at the URLs WebdavLogic builds. Map it in web.xml to "/webdav/*". Each request runs with the
 * context ContextFactory makes for it: the session cookie's user, or the user of the ticket given
 * by the request parameter "ticket" (with or without its "t_" prefix), else the unauthenticated
 * user; entries that context may not read are answered with 403.
 * <p>
 * Init parameter "optionsProvider" (optional): the class name of the WebappOptionsProvider to
 * register when none is registered yet.
 */
public class WebdavServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    private static final String SERVER_NS = "http://www.bridelin.com/namespaces/StorageServer";
    /** The user property (custom namespace) that holds a user's saved searches. */
    private static final String SAVED_SEARCHES_NAMESPACE = "http://www.bridelin.com/namespaces/custom/";
    private static final String SAVED_SEARCHES_NAME = "SavedSearches";

    @Override
    public void init() throws ServletException
    {
        String l_providerClass = getInitParameter("optionsProvider");
        if (l_providerClass != null && l_providerClass.trim().length() > 0 && WebappOptionsProvider.getOptionsProvider() == null)
        {
            try
            {
                Object l_provider = Class.forName(l_providerClass.trim(), true, Thread.currentThread().getContextClassLoader())
                    .newInstance();
                WebappOptionsProvider.setOptionsProvider((WebappOptionsProvider) l_provider);
            }
            catch (Exception l_e)
            {
                throw new ServletException("WebdavServlet: cannot register options provider " + l_providerClass, l_e);
            }
        }
    }

    @Override
    protected void service(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
    {
        if (!Parameters.isWebdavEnabled())
        {
            p_res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String l_method = p_req.getMethod();
        if (!"GET".equals(l_method) && !"HEAD".equals(l_method) && !"OPTIONS".equals(l_method))
        {
            p_res.setHeader("Allow", "OPTIONS, GET, HEAD");
            p_res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        Context l_context = null;
        try
        {
            l_context = ContextFactory.create(p_req, p_res, createContextProperties(p_req));
            if ("OPTIONS".equals(l_method))
            {
                doOptionsRequest(p_req, p_res, l_context);
            }
            else
            {
                doGetRequest(p_req, p_res, l_context, "HEAD".equals(l_method));
            }
        }
        catch (BridelinException l_e)
        {
            log("WebdavServlet: " + p_req.getRequestURI(), l_e);
            if (!p_res.isCommitted())
            {
                p_res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, l_e.getMessage());
            }
        }
        finally
        {
            if (l_context != null)
            {
                try
                {
                    // requests of this servlet only read
                    l_context.rollbackContext();
                }
                catch (BridelinException l_e)
                {
                    log("WebdavServlet: rollback failed", l_e);
                }
            }
        }
    }

    /** The ticket of the request parameter "ticket" ("t_" prefix optional) and the caller's address. */
    private static Properties createContextProperties(HttpServletRequest p_req)
    {
        Properties l_props = new Properties();
        String l_ticket = p_req.getParameter("ticket");
        if (l_ticket != null && l_ticket.length() > 0)
        {
            l_props.put("Bridelin.Ticket.TicketKey", l_ticket.startsWith("t_") ? l_ticket.substring(2) : l_ticket);
        }
        if (p_req.getRemoteAddr() != null)
        {
            l_props.put("Bridelin.Logger.IPAddress", p_req.getRemoteAddr());
        }
        return l_props;
    }

    private static boolean isAuthenticated(Context p_context)
    {
        UserBase l_user = p_context.getContextUser();
        return l_user != null && !PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(l_user.getPrincipalID());
    }

    // ------------------------------------------------------------------ OPTIONS

    private void doOptionsRequest(HttpServletRequest p_req, HttpServletResponse p_res, Context p_context) throws IOException
    {
        p_res.setHeader("DAV", "1");
        p_res.setHeader("DASL", "<DAV:basicsearch>");
        p_res.setHeader("Allow", "OPTIONS, GET, HEAD");
        p_res.setHeader("MS-Author-Via", "DAV");
        p_res.setContentType("text/xml; charset=UTF-8");
        PrintWriter l_out = new PrintWriter(new OutputStreamWriter(p_res.getOutputStream(), "UTF-8"));
        l_out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        l_out.println("<D:options-response xmlns:D=\"DAV:\" xmlns:x=\"" + SERVER_NS + "\">");
        l_out.println("<x:webuilinks>");
        WebappOptionsProvider l_provider = WebappOptionsProvider.getOptionsProvider();
        if (l_provider != null && p_context instanceof BridelinServletContext)
        {
            l_provider.printOptionsMenuItemList(l_out, (BridelinServletContext) p_context, isAuthenticated(p_context));
        }
        l_out.println("</x:webuilinks>");
        // the owner text that marks the locks the web application takes
        String l_lockOwnerPrefix = (l_provider == null) ? "" : l_provider.getLockOwnerPrefix();
        if (l_lockOwnerPrefix != null && l_lockOwnerPrefix.length() > 0)
        {
            l_out.println("<x:lockownerprefix>" + escape(l_lockOwnerPrefix) + "</x:lockownerprefix>");
        }
        l_out.println("</D:options-response>");
        l_out.flush();
    }

    // ------------------------------------------------------------------ GET and HEAD

    private void doGetRequest(HttpServletRequest p_req, HttpServletResponse p_res, Context p_context, boolean p_headOnly)
        throws BridelinException, IOException
    {
        String l_path = getRequestedPath(p_req);
        VirtualServer l_vserver = NetworkAddress.findVirtualServer(p_req);
        if (l_vserver == null)
        {
            l_vserver = VirtualServer.getDefaultVirtualServer();
        }

        if ("/".equals(l_path) && p_req.getParameter(WebdavLogic.RSS_SEARCH_PARAMETER) != null)
        {
            sendSearchFeed(p_req, p_res, p_context, p_headOnly);
            return;
        }

        FileSystemEntry l_entry;
        if (l_path.startsWith(WebdavLogic.VERSIONING_PATH_START) && l_path.indexOf('/', 1) < 0)
        {
            l_entry = VersioningPaths.findEntry(l_path, p_context);
        }
        else
        {
            l_entry = FileSystem.findEntry(l_vserver, l_path, false, p_context);
        }
        if (l_entry == null)
        {
            p_res.sendError(HttpServletResponse.SC_NOT_FOUND, l_path);
            return;
        }
        if (!p_context.isEntryReadable(l_entry))
        {
            p_res.sendError(HttpServletResponse.SC_FORBIDDEN, l_path);
            return;
        }

        String l_thumbnail = p_req.getParameter(WebdavLogic.THUMBNAIL_PARAMETER);
        if (l_thumbnail != null)
        {
            sendThumbnail(p_res, p_context, l_entry, l_thumbnail, p_headOnly);
        }
        else if (p_req.getParameter(WebdavLogic.RSS_PARAMETER) != null)
        {
            sendEntryFeed(p_req, p_res, p_context, l_entry, p_headOnly);
        }
        else if (l_entry instanceof FileSystemDirectory)
        {
            sendDirectoryListing(p_req, p_res, p_context, (FileSystemDirectory) l_entry, p_headOnly);
        }
        else
        {
            sendContent(p_res, l_entry, p_headOnly);
        }
    }

    /** The entry name (or versioning path) the request URI names below the servlet path, decoded. */
    private static String getRequestedPath(HttpServletRequest p_req)
    {
        String l_uri = p_req.getRequestURI();
        String l_start = (p_req.getContextPath() == null ? "" : p_req.getContextPath())
            + (p_req.getServletPath() == null ? "" : p_req.getServletPath());
        String l_rest = l_uri.startsWith(l_start) ? l_uri.substring(l_start.length()) : (p_req.getPathInfo() == null ? "/" : p_req.getPathInfo());
        int l_semicolon = l_rest.indexOf(';');
        if (l_semicolon >= 0)
        {
            l_rest = l_rest.substring(0, l_semicolon);
        }
        String l_path = WebdavLogic.decodePath(l_rest);
        if (l_path.length() == 0)
        {
            return "/";
        }
        if (!l_path.startsWith("/"))
        {
            l_path = "/" + l_path;
        }
        while (l_path.length() > 1 && l_path.endsWith("/"))
        {
            l_path = l_path.substring(0, l_path.length() - 1);
        }
        return l_path;
    }

    /** Writes the file's target version (the current one unless a versioning path chose another). */
    private static void sendContent(HttpServletResponse p_res, FileSystemEntry p_entry, boolean p_headOnly)
        throws BridelinException, IOException
    {
        if (!(p_entry instanceof File))
        {
            p_res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        File l_file = (File) p_entry;
        Revision l_revision = l_file.getRevision(l_file.getFileVersion());
        if (l_revision == null)
        {
            p_res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String l_type = p_entry.getFileContentType();
        p_res.setContentType(l_type == null || l_type.length() == 0 ? "application/octet-stream" : l_type);
        p_res.setHeader("Content-Length", String.valueOf(l_revision.getSize()));
        Timestamp l_modified = (p_entry instanceof FileSystemFile) ? ((FileSystemFile) p_entry).getFileVersionCreationTimestamp() : null;
        if (l_modified == null)
        {
            l_modified = p_entry.getLastUpdateTimestamp();
        }
        if (l_modified != null)
        {
            p_res.setDateHeader("Last-Modified", l_modified.getTime());
        }
        if (!p_headOnly)
        {
            l_revision.getBytes(p_res.getOutputStream(), 0, l_revision.getSize(), false, false, false);
            p_res.getOutputStream().flush();
        }
    }

    /**
     * An image is its own thumbnail; any other entry is redirected to the registered provider's
     * default thumbnail (404 without a provider or a default).
     */
    private static void sendThumbnail(HttpServletResponse p_res, Context p_context, FileSystemEntry p_entry, String p_size,
                                      boolean p_headOnly) throws BridelinException, IOException
    {
        String l_type = p_entry.getFileContentType();
        if (p_entry instanceof File && l_type != null && l_type.toLowerCase(Locale.ENGLISH).startsWith("image/"))
        {
            sendContent(p_res, p_entry, p_headOnly);
            return;
        }
        FileSystemEntry.ThumbnailSize l_size;
        try
        {
            l_size = FileSystemEntry.ThumbnailSize.valueOf(p_size.trim().toUpperCase(Locale.ENGLISH));
        }
        catch (IllegalArgumentException l_e)
        {
            l_size = FileSystemEntry.ThumbnailSize.LARGE;
        }
        WebappOptionsProvider l_provider = WebappOptionsProvider.getOptionsProvider();
        String l_redirect = (l_provider == null) ? null : l_provider.getDefaultThumbnailRedirect(p_entry, l_size, p_context);
        if (l_redirect == null)
        {
            p_res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        p_res.sendRedirect(l_redirect);
    }

    private static List<FileSystemEntry> readableChildren(FileSystemDirectory p_dir, Context p_context) throws BridelinException
    {
        List<FileSystemEntry> l_list = new ArrayList<FileSystemEntry>();
        FileSystemEntry[] l_children = p_dir.getDirectoryContents(false, false);
        if (l_children != null)
        {
            for (FileSystemEntry l_child : l_children)
            {
                if (l_child != null && p_context.isEntryReadable(l_child))
                {
                    l_list.add(l_child);
                }
            }
        }
        return l_list;
    }

    private static void sendDirectoryListing(HttpServletRequest p_req, HttpServletResponse p_res, Context p_context,
                                             FileSystemDirectory p_dir, boolean p_headOnly) throws BridelinException, IOException
    {
        p_res.setContentType("text/html; charset=UTF-8");
        if (p_headOnly)
        {
            return;
        }
        String l_prefix = Parameters.getWebdavServletOutPrefix();
        PrintWriter l_out = new PrintWriter(new OutputStreamWriter(p_res.getOutputStream(), "UTF-8"));
        String l_name = p_dir.getName();
        l_out.println("<!DOCTYPE html>");
        l_out.println("<html><head><meta charset=\"UTF-8\"><title>" + escape(l_name) + "</title></head><body>");
        l_out.println("<h1>" + escape(l_name) + "</h1>");
        l_out.println("<ul>");
        if (!"/".equals(l_name))
        {
            l_out.println("<li><a href=\"" + escape(WebdavLogic.getEntryPath(FileSystemUtil.getParentFullName(l_name), l_prefix))
                + "\">..</a></li>");
        }
        for (FileSystemEntry l_child : readableChildren(p_dir, p_context))
        {
            boolean l_isDir = l_child instanceof FileSystemDirectory;
            l_out.println("<li><a href=\"" + escape(WebdavLogic.getEntryPath(l_child.getName(), l_prefix)) + "\">"
                + escape(FileSystemUtil.getBaseName(l_child.getName())) + (l_isDir ? "/" : "") + "</a>"
                + (l_isDir ? "" : " (" + l_child.getEntrySize() + " bytes)") + "</li>");
        }
        l_out.println("</ul></body></html>");
        l_out.flush();
    }

    // ------------------------------------------------------------------ RSS

    private static void sendEntryFeed(HttpServletRequest p_req, HttpServletResponse p_res, Context p_context,
                                      FileSystemEntry p_entry, boolean p_headOnly) throws BridelinException, IOException
    {
        List<FileSystemEntry> l_items = new ArrayList<FileSystemEntry>();
        if (p_entry instanceof FileSystemDirectory)
        {
            l_items.addAll(readableChildren((FileSystemDirectory) p_entry, p_context));
        }
        else
        {
            l_items.add(p_entry);
        }
        String l_title = "/".equals(p_entry.getName()) ? "/" : FileSystemUtil.getBaseName(p_entry.getName());
        sendFeed(p_req, p_res, l_title, WebdavLogic.getEntryURL(p_entry.getName(), p_req, Parameters.getWebdavServletOutPrefix()),
                 l_items, p_headOnly);
    }

    /** The feed of a saved search of the logged-in user (the user named in the URL). */
    private static void sendSearchFeed(HttpServletRequest p_req, HttpServletResponse p_res, Context p_context, boolean p_headOnly)
        throws BridelinException, IOException
    {
        String l_searchName = p_req.getParameter(WebdavLogic.RSS_SEARCH_PARAMETER);
        String l_userID = p_req.getParameter(WebdavLogic.RSS_USER_PARAMETER);
        UserBase l_user = p_context.getContextUser();
        if (!isAuthenticated(p_context) || (l_userID != null && !l_userID.equals(l_user.getPrincipalID())))
        {
            p_res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        String l_dasl = null;
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(SAVED_SEARCHES_NAMESPACE, SAVED_SEARCHES_NAME, p_context);
        Property l_prop = (l_def == null) ? null : l_user.getProperty(l_def, false, p_context);
        if (l_prop instanceof StringArrayProperty)
        {
            // each value is the DASL followed by "[" + the URL-safe search name + "]"
            String l_suffix = "[" + ServletUtil.string2HttpSafe(l_searchName) + "]";
            String[] l_values = ((StringArrayProperty) l_prop).getStringValues();
            for (int i = 0; l_values != null && i < l_values.length; i++)
            {
                if (l_values[i] != null && l_values[i].endsWith(l_suffix))
                {
                    l_dasl = l_values[i].substring(0, l_values[i].length() - l_suffix.length());
                }
            }
        }
        if (l_dasl == null)
        {
            p_res.sendError(HttpServletResponse.SC_NOT_FOUND, l_searchName);
            return;
        }
        List<FileSystemEntry> l_items = new ArrayList<FileSystemEntry>();
        DaslResultSet l_result = new DaslStatement(l_dasl, p_context).executeDaslQuery(true);
        while (l_result.nextEntry())
        {
            l_items.add(l_result.getCurrentEntry());
        }
        sendFeed(p_req, p_res, l_searchName, WebdavLogic.getSearchRSSURL(l_searchName, l_user, p_req, p_context), l_items, p_headOnly);
    }

    private static void sendFeed(HttpServletRequest p_req, HttpServletResponse p_res, String p_title, String p_link,
                                 List<FileSystemEntry> p_items, boolean p_headOnly) throws BridelinException, IOException
    {
        p_res.setContentType("application/rss+xml; charset=UTF-8");
        if (p_headOnly)
        {
            return;
        }
        SimpleDateFormat l_rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        l_rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        String l_prefix = Parameters.getWebdavServletOutPrefix();
        PrintWriter l_out = new PrintWriter(new OutputStreamWriter(p_res.getOutputStream(), "UTF-8"));
        l_out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        l_out.println("<rss version=\"2.0\"><channel>");
        l_out.println("<title>" + escape(p_title) + "</title>");
        l_out.println("<link>" + escape(p_link) + "</link>");
        l_out.println("<description>" + escape(p_title) + "</description>");
        for (FileSystemEntry l_item : p_items)
        {
            String l_link = WebdavLogic.getEntryURL(l_item.getName(), p_req, l_prefix);
            l_out.println("<item>");
            l_out.println("  <title>" + escape(FileSystemUtil.getBaseName(l_item.getName())) + "</title>");
            l_out.println("  <link>" + escape(l_link) + "</link>");
            l_out.println("  <guid isPermaLink=\"true\">" + escape(l_link) + "</guid>");
            l_out.println("  <description>" + escape(l_item.getName()) + "</description>");
            Timestamp l_modified = l_item.getLastUpdateTimestamp();
            if (l_modified != null)
            {
                l_out.println("  <pubDate>" + l_rfc822.format(l_modified) + "</pubDate>");
            }
            l_out.println("</item>");
        }
        l_out.println("</channel></rss>");
        l_out.flush();
    }

    private static String escape(String p_text)
    {
        if (p_text == null)
        {
            return "";
        }
        StringBuilder l_ret = new StringBuilder(p_text.length() + 16);
        for (int i = 0; i < p_text.length(); i++)
        {
            char l_c = p_text.charAt(i);
            switch (l_c)
            {
                case '&': l_ret.append("&amp;"); break;
                case '<': l_ret.append("&lt;"); break;
                case '>': l_ret.append("&gt;"); break;
                case '"': l_ret.append("&quot;"); break;
                default: l_ret.append(l_c);
            }
        }
        return l_ret.toString();
    }
}
