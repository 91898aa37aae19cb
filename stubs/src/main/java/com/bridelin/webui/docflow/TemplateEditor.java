/* Stand-in for the document server platform: pages of the workflow template editor. */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;

/**
 * Paths of the template editor showing the template of a running workflow (older web interface):
 * <code>/webui?action=docflow&amp;subaction=templateeditor&amp;workflowId=..&amp;stk=..</code>,
 * with <code>&amp;taskId=..&amp;stepId=..</code> to open it on the step of a task.
 */
public class TemplateEditor
{
    private TemplateEditor()
    {
    }

    /** The editor showing the template of the workflow with that ID. */
    public static String getEditorPathFromFlowDetail(String p_workflowID, String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(null, TemplateOperations.WEBUI_ACTION, "templateeditor",
            "workflowId=" + ServletUtil.string2HttpSafe(p_workflowID == null ? "" : p_workflowID), p_securityToken);
    }

    /** The editor showing the template of the task's workflow, opened on the step. */
    public static String getEditorPathFromFlowDetailWithStepId(WorkflowTaskInstance p_task, int p_stepID, String p_securityToken)
        throws BridelinException
    {
        String l_workflowID = p_task.getWorkflowInstance().getWorkflowInstanceID();
        return WebuiUtil.getWebuiPath(null, TemplateOperations.WEBUI_ACTION, "templateeditor",
            "workflowId=" + ServletUtil.string2HttpSafe(l_workflowID) + "&taskId=" + ServletUtil.string2HttpSafe(p_task.getID())
                + "&stepId=" + p_stepID, p_securityToken);
    }
}
