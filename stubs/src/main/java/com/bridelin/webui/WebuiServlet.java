/* Stand-in for the document server platform: the older web user interface servlet (its workflow
   pages) and URLs of files. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.docflow.DocflowPages;
import com.bridelin.webui.docflow.TemplateOperations;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The older web user interface is a servlet at {@link #getServletPath()} ("/webui", mapped to
 * "/webui/*"); its pages are "/webui[/entry path]?action=..&amp;subaction=..&amp;stk=..". Each
 * request needs a logged-in user and his security token (else: 403). The request's user context is kept in a RequestData (request attribute
 * "requestData"); it is committed when the page was served, rolled back when it failed. The
 * only action is "docflow", the workflow pages (see DocflowPages). Files are opened through the
 * WebDAV servlet, icons come from "/static/images/icons".
 */
public class WebuiServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    public WebuiServlet()
    {
    }

    @Override
    protected void service(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
    {
        p_req.setCharacterEncoding("UTF-8");
        Context l_context;
        try
        {
            Properties l_props = new Properties();
            l_props.put("Bridelin.Logger.IPAddress", p_req.getRemoteAddr());
            l_context = ContextFactory.create(p_req, p_res, l_props);
        }
        catch (BridelinException l_ex)
        {
            throw new ServletException(l_ex);
        }
        String l_token = WebuiUtil.CALC_SECURITY_TOKEN_NEVER_CALL_ME((BridelinServletContext)l_context);
        if (l_context.getContextUser() == null || !l_context.getContextUser().isRealUser() || !l_token.equals(p_req.getParameter("stk")))
        {
            p_res.sendError(HttpServletResponse.SC_FORBIDDEN, "A logged-in user with his security token is needed");
            return;
        }
        RequestData l_data = new RequestData(p_req, p_res, l_context, getEntryPath(p_req));
        p_req.setAttribute(RequestData.REQUEST_ATTRIBUTE, l_data);
        if (!TemplateOperations.WEBUI_ACTION.equals(p_req.getParameter("action")))
        {
            p_res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such page of the web user interface");
            return;
        }
        try
        {
            new DocflowPages(l_data).serve(p_req.getParameter("subaction"));
            l_context.commitContext();
        }
        catch (Exception l_ex)
        {
            WebuiLog.logError("WebuiServlet", "The page " + p_req.getParameter("subaction") + " failed", l_ex);
            try
            {
                l_context.rollbackContext();
            }
            catch (BridelinException l_rollbackEx)
            {
                WebuiLog.logError("WebuiServlet", "Cannot roll back", l_rollbackEx);
            }
            if (p_res.isCommitted())
                return;
            p_res.reset();
            p_res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            p_res.setContentType("text/html;charset=UTF-8");
            PrintWriter l_out = p_res.getWriter();
            l_out.println("<html><head><title>Error</title></head><body><h1>Error</h1><p class=\"error\">"
                + ServletUtil.makeHtmlSafe(String.valueOf(l_ex.getMessage())) + "</p></body></html>");
        }
    }

    /** The entry path of "/webui/&lt;entry path&gt;", null for none. */
    private static String getEntryPath(HttpServletRequest p_req)
    {
        String l_path = p_req.getPathInfo();
        if (l_path == null || l_path.length() == 0 || "/".equals(l_path))
            return null;
        return l_path.endsWith("/") ? l_path.substring(0, l_path.length() - 1) : l_path;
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
