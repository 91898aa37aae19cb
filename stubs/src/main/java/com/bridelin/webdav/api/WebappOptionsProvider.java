/* Stand-in for the document server platform: the hook through which a web application adds to
   the WebDAV servlet's answers (OPTIONS menu links, lock owner prefix, default thumbnails). */
package com.bridelin.webdav.api;

import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.io.PrintWriter;

/**
 * A web application plugged into the WebDAV servlet. One provider is registered at a time
 * (setOptionsProvider, or WebdavServlet's init parameter "optionsProvider" naming the class);
 * WebdavServlet asks it for the menu links of an OPTIONS answer and for the default thumbnail of
 * an entry that has none. The defaults add nothing.
 */
public abstract class WebappOptionsProvider
{
    private static volatile WebappOptionsProvider s_provider = null;

    /** Internal: registers the provider WebdavServlet uses (null removes it). */
    public static void setOptionsProvider(WebappOptionsProvider p_provider)
    {
        s_provider = p_provider;
    }

    /** Internal: the registered provider, or null. */
    public static WebappOptionsProvider getOptionsProvider()
    {
        return s_provider;
    }

    /**
     * Writes the web application's menu links (XML elements using the prefixes x: for the
     * server's namespace and D: for DAV:) into an OPTIONS answer.
     *
     * @param p_out where the links go
     * @param p_context the context of the OPTIONS request
     * @param p_userAuthenticated true when the request comes from a logged-in user
     */
    public void printOptionsMenuItemList(PrintWriter p_out, BridelinServletContext p_context, boolean p_userAuthenticated)
    {
    }

    /**
     * @return the prefix of the owner text of the locks the web application takes ("" by default)
     */
    public String getLockOwnerPrefix()
    {
        return "";
    }

    /**
     * @return the URL to redirect to for an entry that has no thumbnail of its own, or null when
     *         the application has none (the servlet then answers 404)
     */
    public String getDefaultThumbnailRedirect(FileSystemEntry p_entry, FileSystemEntry.ThumbnailSize p_size, Context p_context)
    {
        return null;
    }
}
