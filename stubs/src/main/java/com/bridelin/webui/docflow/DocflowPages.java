/* Stand-in for the document server platform: the workflow pages of the older web user interface
   (template editor, choose template, import, task detail, task list, workflow, subflow and
   parameter collector pages). */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.IfStep;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.webview.workflow.extensibility.def.StepBase;
import com.bridelin.webview.workflow.extensibility.def.StepGroup;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.def.ThenElseStep;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibilityTemplateManager;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.internal.DataForParameterCollectorRedirection;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdUpgrader;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.DocflowComment;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.docflowjet.TemplateTransfer;
import com.bridelin.workflow.docflowjet.WorkflowTemplateImpl;
import com.bridelin.workflow.upgrade.migrate71to72.PrincipalIdUpgrader72;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The workflow pages ("/webui?action=docflow&amp;subaction=.."), plain HTML forms that post back
 * to the same page; a change is followed by a redirect to the page that shows its result.
 * <ul>
 * <li>templateeditor: a new template, templateId=.. a stored one, continue=1 the one being edited
 * (kept in the HTTP session), workflowId=.. (&amp;taskId=..&amp;stepId=..) the template of a
 * workflow, read only. stepId=.. opens the step's designer form. Posted op: add (stepClass: a
 * step of wf_custom_steps.xml or "if"; groupId: the group to add to, 0 the root), remove, up,
 * down (stepId), apply (stepId, paramsEnabled, the step's form), save (label, description,
 * notify, submitteradmin, notifywho).</li>
 * <li>choosetemplate (on /webui/&lt;entry&gt;): GET lists the templates the user may use; POST of
 * dfTemplateId starts the template on the entry and shows the workflow (element "workflowId");
 * the user who starts it fills in the steps whose values are collected at start (a parameter
 * collection task).</li>
 * <li>importtemplate: POST of templateXml (a template in its exported form, see
 * TemplateTransfer) stores it as a new template of the user, principal IDs of the older format
 * upgraded, and names it (element "templateId").</li>
 * <li>workflow&amp;workflowId=..: the workflow and its tasks; tasklist: the user's running
 * tasks.</li>
 * <li>taskdetail&amp;taskId=..: the step's task page; collector&amp;taskId=..: the parameter
 * collector of a task; subflow&amp;subflowId=..: a page flow (see SubflowDispatcher).</li>
 * </ul>
 * The pages include the JSPs the steps name, from "/docflowext/". A JSP finds in the request:
 * "requestData" (RequestData), "docflowContext" (Context), "docflowStepData" (CustomStepBase),
 * "docflowStepId" (Integer), "docflowParamPrefix" (the prefix of the step's parameter names,
 * "SA_&lt;stepId&gt;"), "docflowUIHandler" (the designer or task detail UI handler),
 * "docflowTask" (ExtensibleTaskInstance), "docflowTaskData" (ExtensibleTaskRuntimeData),
 * "docflowSubflow" (SubflowController). The JSP writes only its fields and buttons; the page
 * gives the form.
 */
public class DocflowPages
{
    public static final String JSP_FOLDER = "/docflowext/";
    public static final String ATTR_CONTEXT = "docflowContext";
    public static final String ATTR_STEP_DATA = "docflowStepData";
    public static final String ATTR_STEP_ID = "docflowStepId";
    public static final String ATTR_PARAM_PREFIX = "docflowParamPrefix";
    public static final String ATTR_UI_HANDLER = "docflowUIHandler";
    public static final String ATTR_TASK = "docflowTask";
    public static final String ATTR_TASK_DATA = "docflowTaskData";
    public static final String ATTR_SUBFLOW = "docflowSubflow";

    private static final String SESSION_EDITOR = "com.bridelin.webui.docflow.editor";
    private static final String SESSION_COLLECTOR = "com.bridelin.webui.docflow.collector";
    private static final String SESSION_SUBFLOW_PAGES = "com.bridelin.webui.docflow.subflowPages";
    private static final String IF_STEP = "if";
    /** The template to start (choose template page). */
    public static final String PARAM_TEMPLATE_ID = "dfTemplateId";

    public DocflowPages(RequestData p_data)
    {
        m_data = p_data;
        m_req = p_data.getReq();
        m_res = p_data.getRes();
        m_context = p_data.getContext();
        m_req.setAttribute(ATTR_CONTEXT, m_context);
        // the pages keep their state in the session; made before any output is written
        m_req.getSession(true);
    }

    /** Serves the page named by the subaction. */
    public void serve(String p_subaction) throws Exception
    {
        boolean l_post = "POST".equals(m_req.getMethod());
        if ("templateeditor".equals(p_subaction))
            editor(l_post);
        else if ("choosetemplate".equals(p_subaction))
            chooseTemplate(l_post);
        else if ("importtemplate".equals(p_subaction))
            importTemplate(l_post);
        else if ("workflow".equals(p_subaction))
            workflow();
        else if ("tasklist".equals(p_subaction))
            taskList(param("msg"));
        else if ("taskdetail".equals(p_subaction))
            taskDetail(l_post);
        else if ("collector".equals(p_subaction))
            collector(l_post);
        else if ("subflow".equals(p_subaction))
            subflow(l_post);
        else
            m_res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such workflow page");
    }

    // ---------------------------------------------------------------------------- template editor

    /** A template being edited: its metadata object and its definition. */
    private static class Editor
    {
        WorkflowTemplate m_template;
        ExtensibleTemplate m_definition;
    }

    private void editor(boolean p_post) throws Exception
    {
        String l_workflowID = param("workflowId");
        if (l_workflowID != null)
        {
            workflowTemplate(l_workflowID);
            return;
        }
        Editor l_editor = (Editor)session().getAttribute(SESSION_EDITOR);
        if (!p_post && param("continue") == null)
        {
            l_editor = new Editor();
            String l_templateID = param("templateId");
            if (l_templateID != null)
            {
                WorkflowTemplate l_stored = TemplateManager.getTemplateByID(l_templateID, m_context);
                if (l_stored == null)
                    throw new WorkflowException("There is no workflow template " + l_templateID);
                l_stored.disableSaving();
                l_editor.m_template = l_stored;
                l_editor.m_definition = ExtensibilityTemplateManager.getTemplateDefinition(l_templateID, m_context);
                if (l_editor.m_definition == null)
                    l_editor.m_definition = new ExtensibleTemplate(m_context);
            }
            else
            {
                l_editor.m_template = ExtensibilityTemplateManager.createNewTemplate(m_context);
                l_editor.m_template.disableSaving();
                l_editor.m_definition = new ExtensibleTemplate(l_editor.m_template.getTemplateExtension(), false, m_context);
            }
            session().setAttribute(SESSION_EDITOR, l_editor);
        }
        if (l_editor == null)
            throw new WorkflowException("No workflow template is being edited");
        if (!p_post)
        {
            String l_saved = param("saved");
            showEditor(l_editor, intParam("stepId", -1), null, l_saved == null ? null : "Saved as template " + l_saved, null);
            return;
        }
        String l_op = param("op");
        ExtensibleTemplate l_def = l_editor.m_definition;
        int l_stepID = intParam("stepId", -1);
        if ("add".equals(l_op))
        {
            StepBase l_group = intParam("groupId", 0) == 0 ? l_def.getRoot() : l_def.findStep(intParam("groupId", 0));
            if (!(l_group instanceof StepGroup) || l_group instanceof IfStep)
                throw new WorkflowException("Steps cannot be added there");
            String l_class = param("stepClass");
            StepBase l_step = IF_STEP.equals(l_class) ? new IfStep(m_context) : new Step(l_class, m_context);
            ((StepGroup)l_group).appendStep(l_step);
            redirect(editorPath("continue=1" + (l_step instanceof Step ? "&stepId=" + l_step.getID() : "")));
        }
        else if ("remove".equals(l_op))
        {
            l_def.removeStep(l_stepID);
            redirect(editorPath("continue=1"));
        }
        else if ("up".equals(l_op) || "down".equals(l_op))
        {
            l_def.moveStep(l_stepID, "up".equals(l_op));
            redirect(editorPath("continue=1"));
        }
        else if ("apply".equals(l_op))
        {
            applyStep(l_editor, l_stepID, SubflowControllerWrapper.ReturnTo.EDITOR);
        }
        else if ("save".equals(l_op))
        {
            saveTemplate(l_editor);
        }
        else
            throw new WorkflowException("Unknown operation " + l_op);
    }

    /**
     * Hands the posted values to the step (and whether its values are collected at start) and
     * goes where its designer UI handler says.
     */
    private void applyStep(Editor p_editor, int p_stepID, SubflowControllerWrapper.ReturnTo p_returnTo) throws Exception
    {
        StepBase l_base = p_editor.m_definition.findStep(p_stepID);
        if (!(l_base instanceof Step))
            throw new WorkflowException("There is no step " + p_stepID);
        Step l_step = (Step)l_base;
        if (p_returnTo == SubflowControllerWrapper.ReturnTo.EDITOR && l_step.getStepData().allowsParameterCollection())
            l_step.setParameters("true".equals(param("paramsEnabled")));
        String l_result;
        try
        {
            l_result = p_editor.m_definition.applyParametersFromHTTP(m_data, Collections.singleton(Integer.valueOf(p_stepID)));
        }
        catch (WorkflowException l_ex)
        {
            m_context.rollbackContext();
            showStepPage(p_editor, p_stepID, null, l_ex.getMessage(), p_returnTo);
            return;
        }
        afterStepHandler(p_editor, p_stepID, l_result, p_returnTo);
    }

    /** Goes where a designer UI handler's answer says: a subflow, a JSP of the step, or back. */
    private void afterStepHandler(Editor p_editor, int p_stepID, String p_result, SubflowControllerWrapper.ReturnTo p_returnTo)
        throws Exception
    {
        if (SubflowControllerWrapper.isEncodedSubflowCall(p_result))
        {
            TemplateMetadata l_metadata = p_editor.m_template == null ? null : new TemplateMetadata(p_editor.m_template);
            startSubflow(p_result, p_returnTo, null, p_editor.m_definition, p_stepID, l_metadata);
        }
        else if (p_result != null && p_result.length() > 0)
            showStepPage(p_editor, p_stepID, p_result, null, p_returnTo);
        else if (p_returnTo == SubflowControllerWrapper.ReturnTo.COLLECTOR)
            redirect(path("collector", "continue=1&taskId=" + enc(((Collector)session().getAttribute(SESSION_COLLECTOR)).m_taskID)));
        else
            redirect(editorPath("continue=1&stepId=" + p_stepID));
    }

    private void showStepPage(Editor p_editor, int p_stepID, String p_jsp, String p_error, SubflowControllerWrapper.ReturnTo p_returnTo)
        throws Exception
    {
        if (p_returnTo == SubflowControllerWrapper.ReturnTo.COLLECTOR)
            showCollector((Collector)session().getAttribute(SESSION_COLLECTOR), p_stepID, p_jsp, p_error);
        else
            showEditor(p_editor, p_stepID, p_jsp, null, p_error);
    }

    private void saveTemplate(Editor p_editor) throws Exception
    {
        ExtensibleTemplate l_def = p_editor.m_definition;
        WorkflowTemplate l_template = p_editor.m_template;
        l_def.setNotificationsFlag("true".equals(param("notify")));
        l_def.setSubmitterAdmins("true".equals(param("submitteradmin")));
        l_def.setNotificationsTo(ExtensibleTemplate.OwnerType.PROCESS_SUBMITTER.toString().equals(param("notifywho"))
            ? ExtensibleTemplate.OwnerType.PROCESS_SUBMITTER : ExtensibleTemplate.OwnerType.TEMPLATE_OWNER);
        String l_label = param("label");
        if (l_label == null || l_label.trim().length() == 0)
        {
            showEditor(p_editor, -1, null, null, "XM_ERROR_TMPED_NEED_NAME_TO_SAVE");
            return;
        }
        StepBase.ValidationInfo l_refusal = l_def.isReadyToSave();
        if (l_refusal != null)
        {
            // a refusal without a message: a step (marked incomplete in the list) lacks data
            showEditor(p_editor, l_refusal.m_stepId > 0 ? l_refusal.m_stepId : -1, null, null, "Cannot save: "
                + (l_refusal.m_message == null ? "a step is incomplete" : l_refusal.m_message + " (step " + l_refusal.m_stepId + ")"));
            return;
        }
        l_template.setLabel(l_label.trim());
        l_template.setDescription(param("description") == null ? "" : param("description"));
        l_template.setTemplateExtension(l_def.saveToXml(true));
        String l_id = ExtensibilityTemplateManager.saveTemplate(l_template, m_context);
        redirect(editorPath("continue=1&saved=" + enc(l_id)));
    }

    private void showEditor(Editor p_editor, int p_stepID, String p_jsp, String p_message, String p_error) throws Exception
    {
        ExtensibleTemplate l_def = p_editor.m_definition;
        PrintWriter l_out = begin("Template editor");
        message(l_out, p_message, p_error);
        WorkflowTemplate l_template = p_editor.m_template;
        l_out.println("<h2>Template " + h(l_template.getID() == null ? "(new)" : l_template.getID()) + "</h2>");
        l_out.println("<h3>Steps</h3>");
        l_out.println("<ul id=\"steps\">");
        printSteps(l_out, l_def.getRoot(), true);
        l_out.println("</ul>");

        StepBase l_selected = p_stepID > 0 ? l_def.findStep(p_stepID) : null;
        if (l_selected instanceof Step)
        {
            Step l_step = (Step)l_selected;
            l_out.println("<h3>Step " + p_stepID + ": " + h(trans(l_step.getStepData().getStepUserLabel())) + "</h3>");
            l_out.println(formStart(path("templateeditor", null)));
            hidden(l_out, "op", "apply");
            hidden(l_out, "stepId", String.valueOf(p_stepID));
            if (l_step.getStepData().allowsParameterCollection())
                l_out.println("<p><label><input type=\"checkbox\" name=\"paramsEnabled\" value=\"true\""
                    + (l_step.isParametersSet() ? " checked=\"checked\"" : "") + "/> Values are entered when the workflow starts</label></p>");
            l_out.flush();
            includeStep(l_step, p_jsp);
            l_out.println("<p><input type=\"submit\" name=\"apply\" value=\"Apply\"/></p></form>");
        }

        l_out.println("<h3>Add a step</h3>");
        l_out.println(formStart(path("templateeditor", null)));
        hidden(l_out, "op", "add");
        l_out.println("<select name=\"stepClass\">");
        for (CustomStepBase l_custom : DocflowExtensibilityManager.getInstance().getDocflowCustomSteps(m_context))
            option(l_out, l_custom.getExtensibilityId(), trans(l_custom.getStepUserLabel()), false);
        option(l_out, IF_STEP, "If / then / else", false);
        l_out.println("</select> into <select name=\"groupId\">");
        option(l_out, "0", "the workflow", false);
        printGroupOptions(l_out, l_def.getRoot());
        l_out.println("</select> <input type=\"submit\" value=\"Add\"/></form>");

        l_out.println("<h3>Save</h3>");
        l_out.println(formStart(path("templateeditor", null)));
        hidden(l_out, "op", "save");
        l_out.println("<p>Name <input type=\"text\" name=\"label\" value=\"" + h(l_template.getLabel()) + "\"/></p>");
        l_out.println("<p>Description <input type=\"text\" name=\"description\" value=\"" + h(l_template.getDescription()) + "\"/></p>");
        l_out.println("<p><label><input type=\"checkbox\" name=\"notify\" value=\"true\"" + checked(l_def.getNotificationsFlag())
            + "/> Send progress notifications</label> to <select name=\"notifywho\">");
        for (ExtensibleTemplate.OwnerType l_type : ExtensibleTemplate.OwnerType.values())
            option(l_out, l_type.toString(), l_type.toString(), l_type == l_def.getNotificationsTo());
        l_out.println("</select></p>");
        l_out.println("<p><label><input type=\"checkbox\" name=\"submitteradmin\" value=\"true\"" + checked(l_def.getSubmitterAdmins())
            + "/> Who starts a workflow administers it</label></p>");
        l_out.println("<p><input type=\"submit\" value=\"Save\"/></p></form>");
        end(l_out);
    }

    /** The steps of the group as list items, with their links (p_edit: with editing). */
    private void printSteps(PrintWriter p_out, StepGroup p_group, boolean p_edit) throws WorkflowException
    {
        for (StepBase l_step : p_group.getSteps())
        {
            p_out.print("<li id=\"step" + l_step.getID() + "\">");
            if (l_step instanceof IfStep)
            {
                IfStep l_if = (IfStep)l_step;
                p_out.print("If (step " + l_step.getID() + ")");
                printStepLinks(p_out, l_step, false, p_edit);
                p_out.println("<ul><li>Conditions (group " + l_if.getConditions().getID() + ")<ul>");
                printSteps(p_out, l_if.getConditions(), p_edit);
                p_out.println("</ul></li><li>Then (group " + l_if.getThen().getID() + ")<ul>");
                printSteps(p_out, l_if.getThen(), p_edit);
                p_out.println("</ul></li><li>Else (group " + l_if.getElse().getID() + ")<ul>");
                printSteps(p_out, l_if.getElse(), p_edit);
                p_out.println("</ul></li></ul>");
            }
            else if (l_step instanceof Step)
            {
                CustomStepBase l_data = ((Step)l_step).getStepData();
                p_out.print("Step " + l_step.getID() + ": " + h(trans(l_data.getStepUserLabel())) + " - "
                    + h(trans(l_data.getCollapsedStepText())));
                if (!l_step.isDesignTimeDataComplete())
                    p_out.print(" (incomplete)");
                printStepLinks(p_out, l_step, true, p_edit);
            }
            else if (l_step instanceof StepGroup)
            {
                p_out.println("Group " + l_step.getID() + "<ul>");
                printSteps(p_out, (StepGroup)l_step, p_edit);
                p_out.println("</ul>");
            }
            p_out.println("</li>");
        }
    }

    private void printStepLinks(PrintWriter p_out, StepBase p_step, boolean p_editable, boolean p_edit)
    {
        if (!p_edit)
            return;
        if (p_editable)
            p_out.print(" <a href=\"" + h(editorPath("continue=1&stepId=" + p_step.getID())) + "\">edit</a>");
        for (String l_op : new String[] { "remove", "up", "down" })
        {
            p_out.print(" " + formStart(path("templateeditor", null)).replace("<form ", "<form style=\"display:inline\" "));
            hidden(p_out, "op", l_op);
            hidden(p_out, "stepId", String.valueOf(p_step.getID()));
            p_out.print("<input type=\"submit\" value=\"" + l_op + "\"/></form>");
        }
    }

    /** The groups steps may be added to: condition groups, then and else branches. */
    private void printGroupOptions(PrintWriter p_out, StepGroup p_group) throws WorkflowException
    {
        for (StepBase l_step : p_group.getSteps())
        {
            if (l_step instanceof IfStep)
            {
                IfStep l_if = (IfStep)l_step;
                option(p_out, String.valueOf(l_if.getConditions().getID()), "conditions of if " + l_if.getID(), false);
                option(p_out, String.valueOf(l_if.getThen().getID()), "then of if " + l_if.getID(), false);
                option(p_out, String.valueOf(l_if.getElse().getID()), "else of if " + l_if.getID(), false);
                printGroupOptions(p_out, l_if.getConditions());
                printGroupOptions(p_out, l_if.getThen());
                printGroupOptions(p_out, l_if.getElse());
            }
            else if (l_step instanceof StepGroup && !(l_step instanceof ThenElseStep))
                printGroupOptions(p_out, (StepGroup)l_step);
        }
    }

    /** Includes the step's designer JSP (or p_jsp the handler asked for). */
    private void includeStep(Step p_step, String p_jsp) throws Exception
    {
        CustomStepBase l_data = p_step.getStepData();
        WorkflowDesignerUIHandler l_handler = l_data.getWorkflowDesignerUIHandler();
        m_req.setAttribute(ATTR_STEP_DATA, l_data);
        m_req.setAttribute(ATTR_STEP_ID, Integer.valueOf(p_step.getID()));
        m_req.setAttribute(ATTR_PARAM_PREFIX, l_handler.getAbsoluteJspParameterName("", p_step.getID()));
        m_req.setAttribute(ATTR_UI_HANDLER, l_handler);
        include(p_jsp == null ? "/" + p_step.getPluggableJspPath() : JSP_FOLDER + p_jsp);
    }

    /** The template of a workflow, read only; with taskId the error of that task. */
    private void workflowTemplate(String p_workflowID) throws Exception
    {
        ExtensibleFlowInstance l_flow = ExtensibleFlowInstance.getInstanceByID(p_workflowID, m_context);
        if (l_flow == null || !canSee(l_flow))
        {
            m_res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such workflow");
            return;
        }
        PrintWriter l_out = begin("Template of workflow " + p_workflowID);
        String l_taskID = param("taskId");
        if (l_taskID != null)
        {
            ExtensibleTaskInstance l_task = ExtensibleTaskInstance.getTaskInstanceByID(l_taskID, m_context);
            if (l_task != null)
                l_out.println("<p class=\"error\">Step " + h(param("stepId")) + ": " + h(trans(l_task.getErrorReason())) + "</p>");
        }
        l_out.println("<p>Template: " + h(trans(l_flow.getTemplate().getLabel())) + "</p><ul id=\"steps\">");
        printSteps(l_out, l_flow.getExtensibleTemplate().getRoot(), false);
        l_out.println("</ul>");
        end(l_out);
    }

    // ---------------------------------------------------------------------------- start and import

    private void chooseTemplate(boolean p_post) throws Exception
    {
        String l_entryName = m_data.getEntryName();
        FileSystemEntry l_entry = l_entryName == null ? null
            : FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), l_entryName, false, m_context);
        if (l_entry == null)
        {
            m_res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such file");
            return;
        }
        if (p_post)
        {
            String l_templateID = param(PARAM_TEMPLATE_ID);
            WorkflowTemplate l_template = TemplateManager.getTemplateByID(l_templateID, m_context);
            if (l_template == null || !m_context.getContextWorkflowSecurityManager().canUseTemplate(l_templateID, userID(), m_context))
                throw new WorkflowException("The user " + userID() + " may not use the workflow template " + l_templateID);
            ExtensibleFlowInstance l_flow = ExtensibleFlowInstance.createInstanceWithParameterCollection(l_template, userID(),
                l_entry.getEntryID(), m_context);
            showWorkflow(l_flow, "XM_MESSAGE_WF_WORKFLOW_STARTED");
            return;
        }
        PrintWriter l_out = begin(l_entryName);
        l_out.println(formStart(WebuiUtil.getWebuiPath(l_entryName, TemplateOperations.WEBUI_ACTION, "choosetemplate", null, null)));
        for (String l_id : m_context.getContextWorkflowSecurityManager().getUsableTemplates(userID(), m_context))
        {
            WorkflowTemplate l_template = TemplateManager.getTemplateByID(l_id, m_context);
            l_out.println("<label><input type=\"radio\" name=\"" + PARAM_TEMPLATE_ID + "\" value=\"" + h(l_id) + "\"/>"
                + h(trans(l_template.getLabel())) + "</label><br/>");
        }
        l_out.println("<input type=\"submit\" value=\"XM_BUTTON_WF_START\"/></form>");
        end(l_out);
    }

    /**
     * Imports a template in its exported form (see TemplateTransfer) as a new template of the
     * user; principal IDs of the older format in its steps (a user's or group's bare name, e.g.
     * "alice") are upgraded to the current ones (e.g. "alice@default") by the steps' convertors.
     */
    private void importTemplate(boolean p_post) throws Exception
    {
        if (p_post)
        {
            String l_xml = param("templateXml");
            if (l_xml == null || l_xml.trim().length() == 0)
                throw new WorkflowException("No template to import");
            String l_id = TemplateTransfer.importTemplate(l_xml.trim(), m_context);
            WorkflowTemplate l_template = TemplateManager.getTemplateByID(l_id, m_context);
            if (l_template.getTemplateExtension() != null)
            {
                Map<String, String> l_mapping = new HashMap<String, String>();
                for (Principal l_principal : PrincipalManager.searchForPrincipals("%", "%", null, -1, m_context).getPrincipals())
                    l_mapping.put(l_principal.getID(), l_principal.getPrincipalID());
                l_template.setTemplateExtension(new PrincipalIdUpgrader().doTemplateUpgrade(l_template.getTemplateExtension(), m_context,
                    new PrincipalIdUpgrader72(l_mapping)));
            }
            PrintWriter l_out = begin("XM_BUTTON_WF_IMPORT_WORKFLOW");
            l_out.println("<p>XM_MESSAGE_WF_TEMPLATE_IMPORTED <a href=\"" + h(editorPath("templateId=" + enc(l_id))) + "\"><span id=\"templateId\">"
                + h(l_id) + "</span></a></p>");
            end(l_out);
            return;
        }
        PrintWriter l_out = begin("XM_BUTTON_WF_IMPORT_WORKFLOW");
        l_out.println(formStart(path("importtemplate", null)));
        l_out.println("<p><textarea name=\"templateXml\" rows=\"20\" cols=\"80\"></textarea></p>");
        l_out.println("<p><input type=\"submit\" value=\"XM_BUTTON_WF_IMPORT_WORKFLOW\"/></p></form>");
        end(l_out);
    }

    // ---------------------------------------------------------------------------- workflows and tasks

    private void workflow() throws Exception
    {
        ExtensibleFlowInstance l_flow = ExtensibleFlowInstance.getInstanceByID(param("workflowId"), m_context);
        if (l_flow == null || !canSee(l_flow))
        {
            m_res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such workflow");
            return;
        }
        showWorkflow(l_flow, null);
    }

    private void showWorkflow(ExtensibleFlowInstance l_flow, String p_message) throws Exception
    {
        PrintWriter l_out = begin("Workflow " + l_flow.getWorkflowInstanceID());
        message(l_out, p_message, null);
        l_out.println("<p>ID: <span id=\"workflowId\">" + h(l_flow.getWorkflowInstanceID()) + "</span></p>");
        FileSystemEntry l_target = l_flow.getWorkflowTarget();
        l_out.println("<p>Name: <span id=\"name\">" + h(trans(l_flow.getName())) + "</span></p>");
        l_out.println("<p>File: <span id=\"target\">" + h(l_target == null ? "" : l_target.getName()) + "</span></p>");
        l_out.println("<p>State: <span id=\"state\">" + h(String.valueOf(l_flow.getState())) + "</span></p>");
        if (l_flow.getAbortReason() != null)
            l_out.println("<p>Stopped: " + h(trans(l_flow.getAbortReason())) + "</p>");
        printTasks(l_out, l_flow.getTasks(true));
        end(l_out);
    }

    private void taskList(String p_message) throws Exception
    {
        PrintWriter l_out = begin("My tasks");
        message(l_out, p_message, null);
        printTasks(l_out, ExtensibleTaskInstance.getRunningTasksForUser(userID(), -1, m_context));
        end(l_out);
    }

    private void printTasks(PrintWriter p_out, ExtensibleTaskInstance[] p_tasks) throws WorkflowException
    {
        p_out.println("<table id=\"tasks\"><tr><th>Task</th><th>Type</th><th>Assigned to</th><th>Status</th></tr>");
        for (ExtensibleTaskInstance l_task : p_tasks)
        {
            ActorValue l_actor = l_task.getAssignedTo();
            String l_link = h(path("taskdetail", "taskId=" + enc(l_task.getID())));
            p_out.println("<tr><td><a href=\"" + l_link + "\">" + h(l_task.getID()) + "</a></td><td>" + h(trans(l_task.getTaskTypeName()))
                + "</td><td>" + h(l_actor == null ? "" : l_actor.getPrincipalID()) + "</td><td>" + h(String.valueOf(l_task.getTaskStatus()))
                + " " + h(trans(l_task.getSpecificTaskStatus())) + "</td></tr>");
        }
        p_out.println("</table>");
    }

    /** The task page: the task's JSP (p_jsp: another page of the task's handler). */
    private void taskDetail(boolean p_post) throws Exception
    {
        ExtensibleTaskInstance l_task = findTask(param("taskId"));
        if (l_task == null)
            return;
        ExtensibleTaskRuntimeData l_rt = l_task.getExtRuntimeData();
        if (l_rt == null)
        {
            m_res.sendError(HttpServletResponse.SC_NOT_FOUND, "The task has no page");
            return;
        }
        TaskDetailUIHandler l_handler = l_rt.getUIHandler();
        if (!p_post)
        {
            String l_jsp = l_handler.getInitialPage(l_handler.getTaskDetailJSPName(), l_rt);
            if (isRunning(l_task) && (TaskDetailUIHandler.CALL_COLLECTOR.equals(l_jsp) || SubflowControllerWrapper.isEncodedSubflowCall(l_jsp)))
                afterTaskHandler(l_task, l_rt, l_handler, l_jsp);
            else
                showTask(l_task, l_rt, l_handler, l_jsp, null);
            return;
        }
        if (!isRunning(l_task))
            throw new WorkflowException("The task " + l_task.getID() + " is not running");
        afterTaskHandler(l_task, l_rt, l_handler, l_handler.updateRuntimeDataFromJsp(m_data, l_rt));
    }

    /** Goes where a task detail UI handler's answer says. */
    private void afterTaskHandler(ExtensibleTaskInstance p_task, ExtensibleTaskRuntimeData p_rt, TaskDetailUIHandler p_handler, String p_result)
        throws Exception
    {
        String l_taskParam = "taskId=" + enc(p_task.getID());
        if (TaskDetailUIHandler.RETURN_TO_TASKLIST.equals(p_result) || p_result == null || p_result.length() == 0)
        {
            String l_msg = p_handler.getMessageToDisplayInTaskList();
            redirect(path("tasklist", l_msg == null || l_msg.length() == 0 ? null : "msg=" + enc(l_msg)));
        }
        else if (TaskDetailUIHandler.RETURN_TO_DETAIL.equals(p_result))
            redirect(path("taskdetail", l_taskParam));
        else if (TaskDetailUIHandler.CALL_COLLECTOR.equals(p_result))
            redirect(path("collector", l_taskParam));
        else if (SubflowControllerWrapper.isEncodedSubflowCall(p_result))
            startSubflow(p_result, SubflowControllerWrapper.ReturnTo.TASK_DETAIL, p_task.getID(), null, p_task.getStepID(), null);
        else
            showTask(p_task, p_rt, p_handler, p_result, null);
    }

    private void showTask(ExtensibleTaskInstance p_task, ExtensibleTaskRuntimeData p_rt, TaskDetailUIHandler p_handler, String p_jsp,
        String p_error) throws Exception
    {
        PrintWriter l_out = begin("Task " + p_task.getID());
        message(l_out, null, p_error);
        ExtensibleFlowInstance l_flow = p_task.getFlowInstance();
        FileSystemEntry l_target = l_flow.getWorkflowTarget();
        l_out.println("<p>Workflow: <a href=\"" + h(path("workflow", "workflowId=" + enc(l_flow.getWorkflowInstanceID()))) + "\">"
            + h(trans(l_flow.getName())) + "</a>, file: " + h(l_target == null ? "" : l_target.getName()) + "</p>");
        l_out.println("<p>Task: " + h(trans(p_task.getTaskTypeName())) + ", status: <span id=\"taskStatus\">" + h(String.valueOf(p_task.getTaskStatus()))
            + "</span> " + h(trans(p_task.getSpecificTaskStatus())) + "</p>");
        DocflowComment[] l_comments = p_task.getComments().getComments();
        if (l_comments.length > 0)
        {
            l_out.println("<ul id=\"comments\">");
            for (DocflowComment l_comment : l_comments)
                l_out.println("<li>" + h(l_comment.getUserID()) + ": " + h(l_comment.getCommentContent()) + "</li>");
            l_out.println("</ul>");
        }
        if (isRunning(p_task))
        {
            l_out.println(formStart(path("taskdetail", null)));
            hidden(l_out, "taskId", p_task.getID());
            l_out.flush();
            m_req.setAttribute(ATTR_TASK, p_task);
            m_req.setAttribute(ATTR_TASK_DATA, p_rt);
            m_req.setAttribute(ATTR_UI_HANDLER, p_handler);
            include(JSP_FOLDER + p_jsp);
            l_out.println("</form>");
        }
        end(l_out);
    }

    // ---------------------------------------------------------------------------- parameter collector

    /** A parameter collection: the task it is for and what to collect. */
    private static class Collector extends Editor
    {
        String m_taskID;
        DataForParameterCollectorRedirection m_redirection;
    }

    /**
     * The parameter collector of a task: the steps whose values are entered at start, each with
     * its designer form; "start" starts the template with these values, "cancel" gives up.
     */
    private void collector(boolean p_post) throws Exception
    {
        String l_taskID = param("taskId");
        ExtensibleTaskInstance l_task = findTask(l_taskID);
        if (l_task == null)
            return;
        if (!isRunning(l_task))
            throw new WorkflowException("The task " + l_taskID + " is not running");
        ExtensibleTaskRuntimeData l_rt = l_task.getExtRuntimeData();
        TaskDetailUIHandler l_handler = l_rt.getUIHandler();
        Collector l_collector = (Collector)session().getAttribute(SESSION_COLLECTOR);
        if (l_collector == null || !l_taskID.equals(l_collector.m_taskID) || (!p_post && param("continue") == null))
        {
            l_collector = new Collector();
            l_collector.m_taskID = l_taskID;
            l_collector.m_redirection = l_handler.getDataForParameterCollector(l_task, m_context);
            l_collector.m_definition = l_collector.m_redirection.getDefinition();
            session().setAttribute(SESSION_COLLECTOR, l_collector);
        }
        if (!p_post)
        {
            showCollector(l_collector, -1, null, null);
            return;
        }
        String l_op = param("op");
        if ("apply".equals(l_op))
            applyStep(l_collector, intParam("stepId", -1), SubflowControllerWrapper.ReturnTo.COLLECTOR);
        else if ("cancel".equals(l_op))
        {
            session().removeAttribute(SESSION_COLLECTOR);
            afterTaskHandler(l_task, l_rt, l_handler, l_handler.returnFromCollector(true, null, l_rt, m_context));
        }
        else if ("start".equals(l_op))
        {
            ExtensibleTemplate l_def = l_collector.m_definition;
            if (!l_def.isRuntimeDataComplete())
            {
                StepBase.ValidationInfo l_info = l_def.getRoot().getStartTimeDataError();
                showCollector(l_collector, -1, null, "Cannot start: " + (l_info == null ? "values are missing"
                    : l_info.m_message + " (step " + l_info.m_stepId + ")"));
                return;
            }
            TemplateMetadata l_md = l_collector.m_redirection.getTemplate();
            WorkflowTemplateImpl l_template = new WorkflowTemplateImpl(l_md.getId(), l_md.getLabel(), l_md.getDescription(), l_md.getOwner(),
                l_md.getShippedByBridelin(), m_context);
            l_template.disableSaving();
            l_template.setTemplateExtension(l_def.saveToXml(true));
            String l_entryName = l_collector.m_redirection.getEntryName();
            FileSystemEntry l_entry = l_entryName == null ? null
                : FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), l_entryName, false, m_context);
            ExtensibleFlowInstance l_flow = ExtensibleFlowInstance.createInstance(l_template, l_entry == null ? null : l_entry.getEntryID(),
                m_context);
            session().removeAttribute(SESSION_COLLECTOR);
            String l_result = l_handler.returnFromCollector(false, l_flow, l_rt, m_context);
            if (TaskDetailUIHandler.RETURN_TO_TASKLIST.equals(l_result))
                redirect(path("workflow", "workflowId=" + enc(l_flow.getWorkflowInstanceID())));
            else
                afterTaskHandler(l_task, l_rt, l_handler, l_result);
        }
        else
            throw new WorkflowException("Unknown operation " + l_op);
    }

    private void showCollector(Collector p_collector, int p_stepID, String p_jsp, String p_error) throws Exception
    {
        PrintWriter l_out = begin("Values for the workflow " + trans(p_collector.m_redirection.getTemplate().getLabel()));
        message(l_out, null, p_error);
        for (Step l_step : p_collector.m_definition.getParametrizedSteps())
        {
            l_out.println("<h3>Step " + l_step.getID() + ": " + h(trans(l_step.getStepData().getStepUserLabel())) + "</h3>");
            l_out.println("<p>" + h(trans(l_step.getParameterInstructions())) + "</p>");
            l_out.println(formStart(path("collector", null)));
            hidden(l_out, "taskId", p_collector.m_taskID);
            hidden(l_out, "op", "apply");
            hidden(l_out, "stepId", String.valueOf(l_step.getID()));
            l_out.flush();
            includeStep(l_step, l_step.getID() == p_stepID ? p_jsp : null);
            l_out.println("<p><input type=\"submit\" value=\"Apply\"/></p></form>");
        }
        l_out.println(formStart(path("collector", null)));
        hidden(l_out, "taskId", p_collector.m_taskID);
        l_out.println("<p><button type=\"submit\" name=\"op\" value=\"start\">Start</button>"
            + " <button type=\"submit\" name=\"op\" value=\"cancel\">Cancel</button></p></form>");
        end(l_out);
    }

    // ---------------------------------------------------------------------------- subflows

    /** Starts the subflow a UI handler asked for (its answer p_encodedCall). */
    private void startSubflow(String p_encodedCall, SubflowControllerWrapper.ReturnTo p_returnTo, String p_taskID, ExtensibleTemplate p_template,
        int p_stepID, TemplateMetadata p_metadata) throws WorkflowException
    {
        SubflowControllerWrapper l_wrapper = new SubflowControllerWrapper(
            SubflowControllerWrapper.decodeControllerFromEncodedCall(p_encodedCall),
            SubflowControllerWrapper.decodeIdFromEncodedCall(p_encodedCall), p_returnTo, p_taskID, p_template, p_stepID, p_metadata, null);
        SubflowDispatcher.redirectToSubflow(m_data, l_wrapper);
    }

    /** The page each subflow wrapper of the session shows now. */
    @SuppressWarnings("unchecked")
    private Map<Object, String> subflowPages()
    {
        Map<Object, String> l_pages = (Map<Object, String>)session().getAttribute(SESSION_SUBFLOW_PAGES);
        if (l_pages == null)
        {
            l_pages = Collections.synchronizedMap(new IdentityHashMap<Object, String>());
            session().setAttribute(SESSION_SUBFLOW_PAGES, l_pages);
        }
        return l_pages;
    }

    private void subflow(boolean p_post) throws Exception
    {
        String l_id = param(SubflowDispatcher.PARAM_SUBFLOW_ID);
        Object l_stored = SubflowDispatcher.getSubflow(m_data, l_id);
        if (!(l_stored instanceof SubflowControllerWrapper))
        {
            m_res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such subflow");
            return;
        }
        SubflowControllerWrapper l_wrapper = (SubflowControllerWrapper)l_stored;
        SubflowController l_controller = l_wrapper.getController();
        m_req.setAttribute(ATTR_SUBFLOW, l_controller);
        String l_page = subflowPages().get(l_wrapper);
        if (!p_post)
        {
            if (l_page == null)
                afterSubflowPage(l_id, l_wrapper, l_controller.initialPrintPage(m_data));
            else
                showSubflow(l_id, l_wrapper, l_page);
            return;
        }
        if (l_page == null)
            throw new WorkflowException("The subflow " + l_id + " has not shown a page yet");
        afterSubflowPage(l_id, l_wrapper, l_controller.processPage(l_page, m_data));
    }

    /** Goes where a subflow controller's answer says: a page, a nested subflow, or back to the caller. */
    private void afterSubflowPage(String p_id, SubflowControllerWrapper p_wrapper, String p_result) throws Exception
    {
        if (SubflowControllerWrapper.isEncodedSubflowCall(p_result))
        {
            SubflowControllerWrapper.callSubflowFromSubflow(p_result, p_wrapper, m_data);
        }
        else if (SubflowController.FINISH_FLOW.equals(p_result))
        {
            subflowPages().remove(p_wrapper);
            if (p_id != null)
                session().removeAttribute(SubflowDispatcher.SESSION_SUBFLOW_PREFIX + p_id);
            returnFromSubflow(p_wrapper);
        }
        else
        {
            subflowPages().put(p_wrapper, p_result);
            showSubflow(p_id, p_wrapper, p_result);
        }
    }

    private void returnFromSubflow(SubflowControllerWrapper p_wrapper) throws Exception
    {
        SubflowController l_controller = p_wrapper.getController();
        String l_callID = p_wrapper.getCallId();
        switch (p_wrapper.getReturnTo())
        {
            case EDITOR:
            case COLLECTOR:
            {
                Editor l_editor = (Editor)session().getAttribute(
                    p_wrapper.getReturnTo() == SubflowControllerWrapper.ReturnTo.EDITOR ? SESSION_EDITOR : SESSION_COLLECTOR);
                if (l_editor == null || l_editor.m_definition != p_wrapper.getTemplate())
                    throw new WorkflowException("The template the subflow was called from is no longer edited");
                Step l_step = (Step)l_editor.m_definition.findStep(p_wrapper.getStepId());
                CustomStepBase l_data = l_step.getStepData();
                String l_result = l_data.getWorkflowDesignerUIHandler().returnFromSubflow(l_controller, l_callID, l_data, m_data);
                afterStepHandler(l_editor, l_step.getID(), l_result, p_wrapper.getReturnTo());
                break;
            }
            case TASK_DETAIL:
            {
                ExtensibleTaskInstance l_task = findTask(p_wrapper.getTaskIdToReturnTo());
                if (l_task == null)
                    return;
                ExtensibleTaskRuntimeData l_rt = l_task.getExtRuntimeData();
                TaskDetailUIHandler l_handler = l_rt.getUIHandler();
                afterTaskHandler(l_task, l_rt, l_handler, l_handler.returnFromSubflow(l_controller, l_callID, l_rt, m_context));
                break;
            }
            case SUBFLOW:
            {
                SubflowControllerWrapper l_caller = p_wrapper.getControllerToReturnTo();
                m_req.setAttribute(ATTR_SUBFLOW, l_caller.getController());
                String l_result = l_caller.getController().returnFromSubflow(l_controller, l_callID, m_data);
                String l_callerID = findSubflowID(l_caller);
                afterSubflowPage(l_callerID, l_caller, l_result);
                break;
            }
            default:
                throw new WorkflowException("Unknown subflow return " + p_wrapper.getReturnTo());
        }
    }

    /** The session ID under which the wrapper is kept (stored again when it is no longer). */
    private String findSubflowID(SubflowControllerWrapper p_wrapper)
    {
        HttpSession l_session = session();
        for (java.util.Enumeration<?> l_names = l_session.getAttributeNames(); l_names.hasMoreElements();)
        {
            String l_name = (String)l_names.nextElement();
            if (l_name.startsWith(SubflowDispatcher.SESSION_SUBFLOW_PREFIX) && !l_name.equals(SubflowDispatcher.SESSION_CURRENT_SUBFLOW)
                && l_session.getAttribute(l_name) == p_wrapper)
                return l_name.substring(SubflowDispatcher.SESSION_SUBFLOW_PREFIX.length());
        }
        String l_id = "r" + System.nanoTime();
        l_session.setAttribute(SubflowDispatcher.SESSION_SUBFLOW_PREFIX + l_id, p_wrapper);
        return l_id;
    }

    private void showSubflow(String p_id, SubflowControllerWrapper p_wrapper, String p_page) throws Exception
    {
        PrintWriter l_out = begin("Workflow dialog");
        l_out.println(formStart(path("subflow", null)));
        hidden(l_out, SubflowDispatcher.PARAM_SUBFLOW_ID, p_id == null ? "" : p_id);
        l_out.flush();
        m_req.setAttribute(ATTR_SUBFLOW, p_wrapper.getController());
        include(JSP_FOLDER + p_page);
        l_out.println("</form>");
        end(l_out);
    }

    // ---------------------------------------------------------------------------- helpers

    private ExtensibleTaskInstance findTask(String p_taskID) throws Exception
    {
        ExtensibleTaskInstance l_task = p_taskID == null ? null : ExtensibleTaskInstance.getTaskInstanceByID(p_taskID, m_context);
        if (l_task == null || !canSee(l_task))
        {
            m_res.sendError(HttpServletResponse.SC_NOT_FOUND, "No such task");
            return null;
        }
        return l_task;
    }

    /** The user may see a task assigned to him (directly, through a group) or of a workflow he sees. */
    private boolean canSee(ExtensibleTaskInstance p_task) throws WorkflowException
    {
        ActorValue l_actor = p_task.getAssignedTo();
        return (l_actor != null && l_actor.matchesPrincipalID(userID(), m_context)) || canSee(p_task.getFlowInstance());
    }

    /** The user may see a workflow he started, administers or takes part in. */
    private boolean canSee(ExtensibleFlowInstance p_flow) throws WorkflowException
    {
        if (userID().equals(p_flow.getInitiatorID()) || p_flow.canAdminInstance())
            return true;
        for (ExtensibleTaskInstance l_task : p_flow.getTasks(true))
        {
            ActorValue l_actor = l_task.getAssignedTo();
            if (userID().equals(l_task.getCompletedBy()) || (l_actor != null && l_actor.matchesPrincipalID(userID(), m_context)))
                return true;
        }
        return false;
    }

    private static boolean isRunning(ExtensibleTaskInstance p_task) throws WorkflowException
    {
        return p_task.getTaskStatus() == WorkflowTaskInstance.TaskStatus.TASK_RUNNING && p_task.getFlowInstance().isRunning();
    }

    private void include(String p_path) throws ServletException, IOException
    {
        m_res.getWriter().flush();
        m_req.getRequestDispatcher(p_path).include(m_req, m_res);
    }

    private PrintWriter begin(String p_title) throws IOException
    {
        m_res.setContentType("text/html;charset=UTF-8");
        PrintWriter l_out = m_res.getWriter();
        l_out.println("<!DOCTYPE html><html><head><title>" + h(p_title) + "</title></head><body>");
        l_out.println("<p><a href=\"" + h(path("tasklist", null)) + "\">My tasks</a> | <a href=\""
            + h(path("templateeditor", null)) + "\">New template</a></p>");
        l_out.println("<h1>" + h(p_title) + "</h1>");
        return l_out;
    }

    private void end(PrintWriter p_out)
    {
        p_out.println("</body></html>");
        p_out.flush();
    }

    private void message(PrintWriter p_out, String p_message, String p_error)
    {
        if (p_message != null)
            p_out.println("<p class=\"message\">" + h(trans(p_message)) + "</p>");
        if (p_error != null)
            p_out.println("<p class=\"error\">" + h(trans(p_error)) + "</p>");
    }

    private String formStart(String p_action)
    {
        int l_query = p_action.indexOf('?');
        StringBuilder l_form = new StringBuilder("<form method=\"post\" action=\"").append(h(m_req.getContextPath()
            + (l_query < 0 ? p_action : p_action.substring(0, l_query)))).append("\">");
        l_form.append("<input type=\"hidden\" name=\"action\" value=\"").append(TemplateOperations.WEBUI_ACTION).append("\"/>");
        if (l_query >= 0)
        {
            for (String l_pair : p_action.substring(l_query + 1).split("&"))
            {
                int l_eq = l_pair.indexOf('=');
                String l_name = l_eq < 0 ? l_pair : l_pair.substring(0, l_eq);
                if ("subaction".equals(l_name))
                    l_form.append("<input type=\"hidden\" name=\"subaction\" value=\"")
                        .append(h(ServletUtil.httpURISafe2String(l_pair.substring(l_eq + 1)))).append("\"/>");
            }
        }
        l_form.append("<input type=\"hidden\" name=\"stk\" value=\"").append(h(m_data.getSecurityToken())).append("\"/>");
        return l_form.toString();
    }

    private static void hidden(PrintWriter p_out, String p_name, String p_value)
    {
        p_out.print("<input type=\"hidden\" name=\"" + h(p_name) + "\" value=\"" + h(p_value) + "\"/>");
    }

    private static void option(PrintWriter p_out, String p_value, String p_label, boolean p_selected)
    {
        p_out.println("<option value=\"" + h(p_value) + "\"" + (p_selected ? " selected=\"selected\"" : "") + ">" + h(p_label) + "</option>");
    }

    private static String checked(boolean p_checked)
    {
        return p_checked ? " checked=\"checked\"" : "";
    }

    /** A workflow page with its security token. */
    private String path(String p_subaction, String p_extra)
    {
        return WebuiUtil.getWebuiPath(null, TemplateOperations.WEBUI_ACTION, p_subaction, p_extra, m_data.getSecurityToken());
    }

    private String editorPath(String p_extra)
    {
        return path("templateeditor", p_extra);
    }

    private void redirect(String p_path) throws IOException
    {
        m_res.sendRedirect(m_req.getContextPath() + p_path);
    }

    private HttpSession session()
    {
        return m_req.getSession(true);
    }

    private String param(String p_name)
    {
        String l_value = m_req.getParameter(p_name);
        return l_value == null || l_value.length() == 0 ? null : l_value;
    }

    private int intParam(String p_name, int p_default)
    {
        return ServletUtil.getIntParameter(m_req, p_name, p_default);
    }

    private String userID()
    {
        UserBase l_user = m_context.getContextUser();
        return l_user == null ? null : l_user.getPrincipalID();
    }

    private String trans(String p_key)
    {
        return p_key == null ? "" : DocflowDispatcher.trans(p_key, m_context);
    }

    private static String h(String p_text)
    {
        return ServletUtil.makeHtmlSafe(p_text);
    }

    private static String enc(String p_text)
    {
        return ServletUtil.string2HttpSafe(p_text == null ? "" : p_text);
    }

    private final RequestData m_data;
    private final HttpServletRequest m_req;
    private final HttpServletResponse m_res;
    private final Context m_context;
}
