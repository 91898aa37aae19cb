/* Stand-in for the document server platform: the older web user interface servlet (its workflow
   pages) and URLs of files. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.docflow.DocflowPages;

import java.io.IOException;
import java.net.URLConnection;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The older web user interface is a servlet at {@link #getServletPath()} ("/webui"); its pages
 * are "/webui[/entry path]?action=..&amp;subaction=..". Files are opened through the WebDAV
 * servlet, icons come from "/static/images/icons". Of its pages the stand-in serves only the
 * workflow pages of DocflowPages (action "docflow"); the others answer 404.
 */
public class WebuiServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    public WebuiServlet()
    {
    }

    protected void service(HttpServletRequest p_request, HttpServletResponse p_response) throws IOException
    {
        if ("docflow".equals(p_request.getParameter("action")))
            DocflowPages.serve(p_request.getParameter("subaction"), p_request, p_response);
        else
            p_response.sendError(HttpServletResponse.SC_NOT_FOUND, "This page of the older web interface is not served");
    }

    /** @return the path of the older web user interface servlet, "/webui" */
    public static String getServletPath()
    {
        return Parameters.getServletOutPrefix() + "/webui";
    }

    /** @return the URL that opens (downloads) the entry: its WebDAV path, e.g. "/webdav/alice/a.txt" */
    public static String getOpenPath(RequestData p_data, FileSystemEntry p_entry) throws BridelinException
    {
        return WebuiUtil.getFullFilePath(p_entry.getName());
    }

    /**
     * @return the URL of the entry's icon, e.g. "/static/images/icons/pdf.gif"; directories get
     *         "folder", files the icon of their content type (see WebuiIcon)
     */
    public static String getImageURL(FileSystemEntry p_entry, RequestData p_data)
    {
        String l_icon;
        if (p_entry == null)
        {
            l_icon = WebuiIcon.ICON_FILE;
        }
        else if (p_entry instanceof FileSystemDirectory)
        {
            l_icon = WebuiIcon.ICON_FOLDER;
        }
        else
        {
            String l_type = null;
            try
            {
                l_type = p_entry.getFileContentType();
            }
            catch (Exception l_e)
            {
                WebuiLog.logError("WebuiServlet:image", "Cannot read the content type of an entry", l_e);
            }
            if (l_type == null || l_type.indexOf('/') < 0)
            {
                String l_name = null;
                try
                {
                    l_name = p_entry.getName();
                }
                catch (Exception l_e)
                {
                    l_name = null;
                }
                l_type = (l_name == null) ? null : URLConnection.guessContentTypeFromName(l_name);
            }
            l_icon = WebuiIcon.getIconName(l_type);
        }
        return Parameters.getServletOutPrefix() + "/static/images/icons/" + l_icon + ".gif";
    }
}
