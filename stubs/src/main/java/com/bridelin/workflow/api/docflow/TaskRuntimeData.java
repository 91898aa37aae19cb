/* Stand-in for the document server platform: in-memory workflow engine (task runtime data base). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.MessageUtil;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.docflowjet.WorkflowTaskInstanceImpl;

/**
 * The object that describes a task to the user interface. A task node names its runtime data
 * class in its node variables; the engine makes one object of it (public no-argument
 * constructor) for each task object handed out and binds it to that task and to the context of
 * the user looking at it.
 */
public abstract class TaskRuntimeData
{
    /**
     * What kind of task the engine made: a task of a task node, a service task without runtime
     * data, or the task that asks for a new execution user of a step.
     */
    public enum TaskType
    {
        USER_TASK,
        SERVICE_TASK,
        EXECUTION_USER_ERROR_TASK
    }

    public TaskRuntimeData()
    {
    }

    /** The task this runtime data describes. */
    public WorkflowTaskInstance getTask() throws WorkflowException
    {
        if (m_task == null)
            throw new WorkflowException("The runtime data " + getClass().getName() + " is not bound to a task");
        return m_task;
    }

    /** The user the task is shown to (the user of the context the task was read with). */
    public UserBase getCurrentUser() throws WorkflowException
    {
        if (m_context == null)
            throw new WorkflowException("The runtime data " + getClass().getName() + " is not bound to a context");
        return m_context.getContextUser();
    }

    /**
     * The translated name of the kind of task. The base gives the generic task name.
     */
    public String getTaskTypeName() throws WorkflowException
    {
        try
        {
            return MessageUtil.getUserMessageBundle(getCurrentUser()).getString("XM_OBJECT_WF_TASK");
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    /** Whether a user has to do the task. The base: yes. */
    public boolean isInteractive() throws WorkflowException
    {
        return true;
    }

    /** Whether the task is an error-handling task. The base: no. */
    public boolean isErrorTask() throws WorkflowException
    {
        return false;
    }

    /** The reason the task failed ("" when it did not). */
    public String getErrorReason() throws WorkflowException
    {
        String l_reason = getTask().getErrorReason();
        return l_reason == null ? "" : l_reason;
    }

    /**
     * The translated status of the task as the user sees it. The base gives the error reason of a
     * failed task and otherwise the translated general status (running, late, completed, stopped).
     */
    public String getSpecificStatus() throws WorkflowException
    {
        WorkflowTaskInstance.TaskStatus l_status = getTask().getTaskStatus();
        if (l_status == WorkflowTaskInstance.TaskStatus.TASK_ERROR)
        {
            String l_reason = getTask().getErrorReason();
            if (l_reason != null && l_reason.length() > 0)
                return l_reason;
        }
        try
        {
            return MessageUtil.getUserMessageBundle(getCurrentUser()).getString(
                WorkflowTaskInstanceImpl.getStatusKey(l_status, getTask().isLate()));
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    /**
     * Whether the task is shown in lists. The base shows every task, except that the task asking
     * for a new execution user is shown only to its assignee, the workflow owner and
     * administrators.
     */
    public boolean isVisibleTask() throws WorkflowException
    {
        if (getSystemTaskType() != TaskType.EXECUTION_USER_ERROR_TASK)
            return true;
        UserBase l_user = getCurrentUser();
        if (l_user == null)
            return false;
        if (l_user.isAdministrator() || (m_context != null && m_context.isAdminSecurityManager()))
            return true;
        String l_id = l_user.getPrincipalID();
        ActorValue l_actor = getTask().getAssignedTo();
        if (l_actor != null && l_actor.matchesPrincipalID(l_id, m_context))
            return true;
        String l_owner = getTask().getWorkflowInstance().getWorkflowOwnerID();
        return l_owner != null && l_owner.equals(l_id);
    }

    /** The kind of task the engine made. */
    public TaskType getSystemTaskType() throws WorkflowException
    {
        WorkflowTaskInstance l_task = getTask();
        if (l_task instanceof WorkflowTaskInstanceImpl && ((WorkflowTaskInstanceImpl)l_task).isExecutionUserErrorTask())
            return TaskType.EXECUTION_USER_ERROR_TASK;
        return TaskType.USER_TASK;
    }

    /**
     * Called after the task was reassigned from p_oldActor (null when it had none) to p_newActor.
     * The base does nothing.
     */
    public void notifyOfReassignment(ActorValue p_oldActor, ActorValue p_newActor, Context p_context) throws WorkflowException
    {
    }

    /** Internal: called by the engine right after the object was made. */
    public final void bindRuntimeData(WorkflowTaskInstance p_task, Context p_context)
    {
        m_task = p_task;
        m_context = p_context;
    }

    private WorkflowTaskInstance m_task;
    private Context m_context;
}
