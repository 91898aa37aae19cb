/* Stand-in for the document server platform: the workflow pages of the older web user interface
   that the stand-in serves. */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.docflowjet.TemplateTransfer;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Internal: the pages <code>/webui[/entry]?action=docflow&amp;subaction=..&amp;stk=..</code> (see
 * TemplateOperations) served so far, for a logged-in user with the security token of his session
 * (others get 403), as plain HTML forms:
 * <ul>
 * <li>"importtemplate": GET shows a form; POST of "templateXml" (a template in its exported form,
 * see TemplateTransfer) stores it as a new template of the user; the page names its ID
 * (element "templateId");</li>
 * <li>"choosetemplate" on an entry: GET lists the templates the user may use; POST of
 * "dfTemplateId" starts a workflow of that template on the entry and names it (element
 * "workflowId"). The workflow logic is built by the class the setting "workflow.starter" names,
 * through its static <code>createInstance(WorkflowTemplate, String entryID, Context)</code>.</li>
 * </ul>
 * Other subactions answer 404. A change is committed when the page succeeds, else rolled back.
 */
public class DocflowPages
{
    private DocflowPages()
    {
    }

    public static void serve(String p_subaction, HttpServletRequest p_request, HttpServletResponse p_response) throws IOException
    {
        boolean l_post = "POST".equals(p_request.getMethod());
        Context l_context = null;
        try
        {
            l_context = ContextFactory.create(p_request, p_response, new Properties());
            String l_sessionID = ((BridelinServletContext)l_context).getSessionID();
            if (!l_context.getContextUser().isRealUser()
                || !WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(l_sessionID).equals(p_request.getParameter("stk")))
            {
                p_response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            String l_body;
            if ("importtemplate".equals(p_subaction))
                l_body = l_post ? importTemplate(p_request, l_context) : importForm(p_request);
            else if ("choosetemplate".equals(p_subaction))
                l_body = l_post ? startWorkflow(p_request, l_context) : chooseForm(p_request, l_context);
            else
            {
                p_response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such workflow page: " + p_subaction);
                return;
            }
            l_context.commitContext();
            l_context = null;
            p_response.setContentType("text/html; charset=UTF-8");
            PrintWriter l_out = p_response.getWriter();
            l_out.print("<!DOCTYPE html>\n<html><head><title>" + p_subaction + "</title></head><body>\n" + l_body + "</body></html>\n");
            l_out.flush();
        }
        catch (BridelinException l_e)
        {
            WebuiLog.logError("DocflowPages", "The workflow page " + p_subaction + " failed", l_e);
            p_response.sendError(HttpServletResponse.SC_BAD_REQUEST, l_e.getMessage());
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
                    WebuiLog.logError("DocflowPages", "Rollback failed", l_e);
                }
            }
        }
    }

    private static String importForm(HttpServletRequest p_request)
    {
        return "<form method=\"post\" action=\"" + pageUrl(p_request) + "\">\n" + hidden("stk", p_request.getParameter("stk"))
            + "<textarea name=\"templateXml\"></textarea>\n<input type=\"submit\" value=\"XM_BUTTON_WF_IMPORT_WORKFLOW\"/>\n</form>\n";
    }

    private static String importTemplate(HttpServletRequest p_request, Context p_context) throws BridelinException
    {
        String l_xml = p_request.getParameter("templateXml");
        if (l_xml == null || l_xml.trim().length() == 0)
            throw new WorkflowException("No template to import");
        String l_id = TemplateTransfer.importTemplate(l_xml.trim(), p_context);
        return "<p>XM_MESSAGE_WF_TEMPLATE_IMPORTED <span id=\"templateId\">" + ServletUtil.makeHtmlSafe(l_id) + "</span></p>\n";
    }

    private static String chooseForm(HttpServletRequest p_request, Context p_context) throws BridelinException
    {
        FileSystemEntry l_entry = findEntry(p_request, p_context);
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("<h1>").append(ServletUtil.makeHtmlSafe(l_entry.getName())).append("</h1>\n");
        l_sb.append("<form method=\"post\" action=\"").append(pageUrl(p_request)).append("\">\n");
        l_sb.append(hidden("stk", p_request.getParameter("stk")));
        String l_user = p_context.getContextUser().getPrincipalID();
        for (String l_id : p_context.getContextWorkflowSecurityManager().getUsableTemplates(l_user, p_context))
        {
            WorkflowTemplate l_template = TemplateManager.getTemplateByID(l_id, p_context);
            l_sb.append("<label><input type=\"radio\" name=\"dfTemplateId\" value=\"").append(ServletUtil.makeHtmlSafe(l_id)).append("\"/>")
                .append(ServletUtil.makeHtmlSafe(DocflowDispatcher.trans(l_template.getLabel(), p_context))).append("</label><br/>\n");
        }
        l_sb.append("<input type=\"submit\" value=\"XM_BUTTON_WF_START\"/>\n</form>\n");
        return l_sb.toString();
    }

    private static String startWorkflow(HttpServletRequest p_request, Context p_context) throws BridelinException
    {
        FileSystemEntry l_entry = findEntry(p_request, p_context);
        String l_templateID = p_request.getParameter("dfTemplateId");
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(l_templateID, p_context);
        String l_user = p_context.getContextUser().getPrincipalID();
        if (l_template == null || !p_context.getContextWorkflowSecurityManager().canUseTemplate(l_templateID, l_user, p_context))
            throw new WorkflowException("The user " + l_user + " may not use the workflow template " + l_templateID);
        String l_starter = Parameters.getSetting("workflow.starter", null);
        if (l_starter == null)
            throw new WorkflowException("No workflow starter is configured (setting workflow.starter)");
        WorkflowInstance l_instance;
        try
        {
            Method l_create = Class.forName(l_starter.trim(), true, Thread.currentThread().getContextClassLoader())
                .getMethod("createInstance", WorkflowTemplate.class, String.class, Context.class);
            l_instance = (WorkflowInstance)l_create.invoke(null, l_template, l_entry.getEntryID(), p_context);
        }
        catch (InvocationTargetException l_e)
        {
            if (l_e.getCause() instanceof BridelinException)
                throw (BridelinException)l_e.getCause();
            throw new WorkflowException("The workflow could not be started", l_e.getCause());
        }
        catch (ReflectiveOperationException l_e)
        {
            throw new WorkflowException("The workflow starter " + l_starter + " cannot be used", l_e);
        }
        return "<p>XM_MESSAGE_WF_WORKFLOW_STARTED <span id=\"workflowId\">" + ServletUtil.makeHtmlSafe(l_instance.getWorkflowInstanceID())
            + "</span></p>\n";
    }

    /** The entry named by the path after the servlet path. */
    private static FileSystemEntry findEntry(HttpServletRequest p_request, Context p_context) throws BridelinException
    {
        String l_name = p_request.getPathInfo();
        if (l_name == null || l_name.length() == 0)
            throw new WorkflowException("No entry to start a workflow on");
        return FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), l_name, false, p_context);
    }

    private static String pageUrl(HttpServletRequest p_request)
    {
        return ServletUtil.makeHtmlSafe(p_request.getRequestURI() + "?" + p_request.getQueryString());
    }

    private static String hidden(String p_name, String p_value)
    {
        return "<input type=\"hidden\" name=\"" + p_name + "\" value=\"" + ServletUtil.makeHtmlSafe(p_value == null ? "" : p_value) + "\"/>\n";
    }
}
