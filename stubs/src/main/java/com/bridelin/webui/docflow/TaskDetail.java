/* Stand-in for the document server platform: the task page of the workflow user interface. */
package com.bridelin.webui.docflow;

import com.bridelin.security.api.Context;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;

/**
 * Task states as the user interface shows them, and the path of the page where a user does a
 * task (older web interface):
 * <code>/webui?action=docflow&amp;subaction=taskdetail&amp;taskId=..&amp;stk=..</code>.
 */
public class TaskDetail
{
    private TaskDetail()
    {
    }

    /** The path of the page where the task is done. */
    public static String getTaskDetailPath(WorkflowTaskInstance p_task, String p_securityToken, Context p_context) throws WorkflowException
    {
        return WebuiUtil.getWebuiPath(null, TemplateOperations.WEBUI_ACTION, "taskdetail",
            "taskId=" + ServletUtil.string2HttpSafe(p_task.getID()), p_securityToken);
    }

    /**
     * The state of the task; a task still running in a workflow that no longer runs counts as
     * stopped.
     */
    public static WorkflowTaskInstance.TaskStatus getTaskStatus(WorkflowInstance p_flow, WorkflowTaskInstance p_task)
        throws WorkflowException
    {
        WorkflowTaskInstance.TaskStatus l_status = p_task.getTaskStatus();
        if (l_status == WorkflowTaskInstance.TaskStatus.TASK_RUNNING && p_flow != null && !p_flow.isRunning())
            return WorkflowTaskInstance.TaskStatus.TASK_ABORTED;
        return l_status;
    }

    /**
     * The translated state of the task as its runtime data describes it (for a task still running
     * in a workflow that no longer runs: stopped).
     */
    public static String getSpecificTaskStatus(WorkflowInstance p_flow, WorkflowTaskInstance p_task) throws WorkflowException
    {
        if (p_task.getTaskStatus() == WorkflowTaskInstance.TaskStatus.TASK_RUNNING && p_flow != null && !p_flow.isRunning())
            return DocflowDispatcher.trans("XM_OBJECT_WF_TASK_STATUS_STOPPED", contextOf(p_task));
        return p_task.getSpecificTaskStatus();
    }

    private static Context contextOf(WorkflowTaskInstance p_task)
    {
        if (p_task instanceof com.bridelin.workflow.docflowjet.WorkflowTaskInstanceImpl)
            return ((com.bridelin.workflow.docflowjet.WorkflowTaskInstanceImpl)p_task).getContext();
        return null;
    }
}
