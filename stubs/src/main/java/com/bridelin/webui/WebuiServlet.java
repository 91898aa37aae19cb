/* Stand-in for the document server platform: the older web user interface servlet (its workflow
   pages) and URLs of files. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.docflow.DocflowPages;

import java.io.IOException;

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

    /** @return the URL of the entry's icon: the blank placeholder (no icons ship) */
    public static String getImageURL(FileSystemEntry p_entry, RequestData p_data)
    {
        return Parameters.getServletOutPrefix() + "/static/images/1pxspace.gif";
    }
}
