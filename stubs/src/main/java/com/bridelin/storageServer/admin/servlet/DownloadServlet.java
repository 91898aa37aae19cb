/* Stand-in for the document server platform: the servlet that serves downloads. */
package com.bridelin.storageServer.admin.servlet;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.fileSystem.File;
import com.bridelin.fileSystem.Revision;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves downloads at {@link #SERVLET_PATH} (web.xml maps this servlet there). The request
 * parameter "type" says what to send:
 * <ul>
 * <li>"entry": the content of the file named by the parameter "entry" (its version "version",
 * else the latest), as an attachment, when the request's user may read it;</li>
 * <li>any other type: the exporter registered for it with {@link #registerExporter} (the workflow
 * engine registers "workflowTemplate"); 404 when none is.</li>
 * </ul>
 */
public class DownloadServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /** Internal: the path web.xml maps this servlet to. */
    public static final String SERVLET_PATH = "/download";

    /** Internal: the type of the downloads getDownloadServletUrl asks for. */
    public static final String TYPE_WORKFLOW_TEMPLATE = "workflowTemplate";

    /** Internal: the type of entry content downloads. */
    public static final String TYPE_ENTRY = "entry";

    /** Internal: makes the data of one download type. */
    public interface Exporter
    {
        /**
         * Writes the download into the result; called with the context of the request's user.
         *
         * @return the file name offered to the browser
         */
        String export(HttpServletRequest p_request, Context p_context, ByteArrayOutputStream p_result)
            throws BridelinException, IOException;

        /** @return the MIME type of the download */
        String getContentType();
    }

    private static final Map<String, Exporter> s_exporters = new HashMap<String, Exporter>();

    /** Internal: registers (or with null removes) the exporter of a download type. */
    public static void registerExporter(String p_type, Exporter p_exporter)
    {
        synchronized (s_exporters)
        {
            if (p_exporter == null)
            {
                s_exporters.remove(p_type);
            }
            else
            {
                s_exporters.put(p_type, p_exporter);
            }
        }
    }

    /**
     * @return the URL of the download of a workflow template; it has a query already, so callers
     *         append "&amp;name=value" (e.g. the template ID and whether to include access lists)
     */
    public static String getDownloadServletUrl()
    {
        return Parameters.getServletOutPrefix() + SERVLET_PATH + "?type=" + TYPE_WORKFLOW_TEMPLATE;
    }

    public void init() throws ServletException
    {
        ServletContextConfigData.setServletContext(getServletContext());
        try
        {
            // the workflow engine registers its exporter when its template store is loaded
            Class.forName("com.bridelin.workflow.api.docflow.TemplateManager");
        }
        catch (ClassNotFoundException l_e)
        {
            throw new ServletException(l_e);
        }
    }

    protected void doGet(HttpServletRequest p_request, HttpServletResponse p_response) throws ServletException, IOException
    {
        String l_type = p_request.getParameter("type");
        if (l_type == null || l_type.length() == 0)
        {
            p_response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing parameter type");
            return;
        }
        Context l_context = null;
        try
        {
            l_context = ContextFactory.create(p_request, p_response, new Properties());
            ByteArrayOutputStream l_out = new ByteArrayOutputStream();
            String l_fileName;
            String l_contentType;
            if (TYPE_ENTRY.equals(l_type))
            {
                FileSystemEntry l_entry = FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(),
                                                               p_request.getParameter("entry"), false, l_context);
                if (!(l_entry instanceof File))
                {
                    p_response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                File l_file = (File)l_entry;
                String l_version = p_request.getParameter("version");
                Revision l_revision = l_file.getRevision(l_version == null ? l_file.getLatestFileVersion()
                                                                           : Integer.parseInt(l_version));
                if (l_revision == null)
                {
                    p_response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                l_revision.getBytes(l_out, 0, l_revision.getSize(), false, false, false);
                l_fileName = FileSystemUtil.getBaseName(l_file.getName());
                l_contentType = l_file.getFileContentType();
            }
            else
            {
                Exporter l_exporter;
                synchronized (s_exporters)
                {
                    l_exporter = s_exporters.get(l_type);
                }
                if (l_exporter == null)
                {
                    p_response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown download type " + l_type);
                    return;
                }
                l_fileName = l_exporter.export(p_request, l_context, l_out);
                l_contentType = l_exporter.getContentType();
            }
            p_response.setContentType(l_contentType == null || l_contentType.length() == 0 ? "application/octet-stream"
                                                                                            : l_contentType);
            p_response.setHeader("Content-Disposition", "attachment; filename=\""
                + (l_fileName == null ? "download" : l_fileName.replace("\"", "")) + "\"");
            p_response.setContentLength(l_out.size());
            l_out.writeTo(p_response.getOutputStream());
            l_context.commitContext();
            l_context = null;
        }
        catch (NumberFormatException l_e)
        {
            p_response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad version number");
        }
        catch (EntryReadException l_e)
        {
            p_response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
        catch (BridelinException l_e)
        {
            System.err.println("DownloadServlet: " + l_e);
            p_response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        finally
        {
            if (l_context != null)
            {
                try
                {
                    l_context.rollbackContext();
                }
                catch (BridelinException l_e)
                {
                    System.err.println("DownloadServlet: rollback failed: " + l_e);
                }
            }
        }
    }
}
