/* Stand-in for the document server platform: in-memory workflow engine (task instance handle). */
package com.bridelin.workflow.docflowjet;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.webui.MessageUtil;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.DocflowComments;
import com.bridelin.workflow.api.docflow.TaskRuntimeData;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;
import com.bridelin.workflow.graph.exe.WorkflowEngine;

import java.sql.Timestamp;

/**
 * A task of the engine, bound to the context it was obtained with (for task actions: the
 * execution context). Its runtime data object is made once per task object.
 */
public class WorkflowTaskInstanceImpl implements WorkflowTaskInstance
{
    /** Internal: made by the engine and by WorkflowManager. */
    public WorkflowTaskInstanceImpl(String p_instanceID, String p_taskID, Context p_context)
    {
        m_instanceID = p_instanceID;
        m_taskID = p_taskID;
        m_context = p_context;
    }

    public ActorValue getAssignedTo() throws WorkflowException
    {
        return task().m_assignedTo;
    }

    public DocflowComments getComments() throws WorkflowException
    {
        WorkflowEngine.TaskRecord l_task = task();
        final String l_instanceID = m_instanceID;
        final Context l_context = m_context;
        return new DocflowComments(l_task.m_comments, new Runnable()
        {
            public void run()
            {
                WorkflowEngine.registerUndo(l_context, l_instanceID);
            }
        }, WorkflowEngine.LOCK);
    }

    public String getCompletedBy() throws WorkflowException
    {
        return task().m_completedBy;
    }

    public Timestamp getDueDate() throws WorkflowException
    {
        long l_due = task().m_due;
        return l_due < 0 ? null : new Timestamp(l_due);
    }

    public Timestamp getEndTime() throws WorkflowException
    {
        long l_end = task().m_end;
        return l_end == 0 ? null : new Timestamp(l_end);
    }

    public String getErrorReason() throws WorkflowException
    {
        return task().m_errorReason;
    }

    public String getExecutionUser() throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            return WorkflowEngine.getExecutionUser(WorkflowEngine.get(m_instanceID), task().m_stepID);
        }
    }

    public String getID() throws WorkflowException
    {
        return m_taskID;
    }

    public String getNodeName() throws WorkflowException
    {
        return task().m_nodeName;
    }

    /**
     * The status as the runtime data describes it; for a task without runtime data the
     * translated general status.
     */
    public String getSpecificTaskStatus() throws WorkflowException
    {
        TaskRuntimeData l_data = getTaskRuntimeData();
        if (l_data != null)
            return l_data.getSpecificStatus();
        try
        {
            return MessageUtil.getUserMessageBundle(m_context == null ? null : m_context.getContextUser()).getString(
                getStatusKey(getTaskStatus(), isLate()));
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    public Timestamp getStartTime() throws WorkflowException
    {
        return new Timestamp(task().m_start);
    }

    public int getStepID() throws WorkflowException
    {
        return task().m_stepID;
    }

    public TaskRuntimeData getTaskRuntimeData() throws WorkflowException
    {
        if (m_runtimeData == null)
        {
            m_runtimeData = makeRuntimeData(task().m_runtimeClass);
            if (m_runtimeData != null)
                m_runtimeData.bindRuntimeData(this, m_context);
        }
        return m_runtimeData;
    }

    public TaskStatus getTaskStatus() throws WorkflowException
    {
        return task().m_status;
    }

    public String getTaskTypeName() throws WorkflowException
    {
        TaskRuntimeData l_data = getTaskRuntimeData();
        if (l_data != null)
            return l_data.getTaskTypeName();
        return task().m_nodeName;
    }

    public long getUniqueStartTag() throws WorkflowException
    {
        return task().m_startTag;
    }

    public VariableContextInstance getVariableContext() throws WorkflowException
    {
        WorkflowEngine.TaskRecord l_task = task();
        return new VariableContextInstance(m_instanceID, l_task.m_nodeName, l_task.m_stepID, m_context);
    }

    public WorkflowInstance getWorkflowInstance() throws WorkflowException
    {
        WorkflowEngine.get(m_instanceID);
        return new WorkflowInstanceImpl(m_instanceID, m_context);
    }

    public boolean isInteractive() throws WorkflowException
    {
        TaskRuntimeData l_data = getTaskRuntimeData();
        return l_data != null && l_data.isInteractive();
    }

    public boolean isLate() throws WorkflowException
    {
        return task().m_late;
    }

    public boolean isVisible() throws WorkflowException
    {
        TaskRuntimeData l_data = getTaskRuntimeData();
        return l_data != null && l_data.isVisibleTask();
    }

    /**
     * Assigns the running task to another actor, then lets the runtime data notify about it.
     */
    public void reassign(ActorValue p_newActor) throws WorkflowException
    {
        if (p_newActor == null)
            throw new WorkflowException("A task cannot be reassigned to nobody");
        ActorValue l_old;
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.TaskRecord l_task = task();
            if (!l_task.m_active)
                throw new WorkflowException("The task " + m_taskID + " is no longer running");
            WorkflowEngine.registerUndo(m_context, m_instanceID);
            l_old = l_task.m_assignedTo;
            WorkflowEngine.getTask(m_instanceID, m_taskID).m_assignedTo = p_newActor;
        }
        TaskRuntimeData l_data = getTaskRuntimeData();
        if (l_data != null)
            l_data.notifyOfReassignment(l_old, p_newActor, m_context);
    }

    /** The context's user completes the task. */
    public void setCompleted() throws WorkflowException
    {
        WorkflowEngine.completeTask(m_instanceID, m_taskID, m_context);
    }

    public void setErrorStatus(String p_errorReason) throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            task();
            WorkflowEngine.registerUndo(m_context, m_instanceID);
            WorkflowEngine.TaskRecord l_task = WorkflowEngine.getTask(m_instanceID, m_taskID);
            l_task.m_status = TaskStatus.TASK_ERROR;
            l_task.m_errorReason = p_errorReason;
        }
    }

    /** Internal: the context this object was obtained with. */
    public Context getContext()
    {
        return m_context;
    }

    /** Internal: the ID of the workflow instance of the task. */
    public String getWorkflowInstanceID()
    {
        return m_instanceID;
    }

    /** Internal: whether this is the task that asks for a new execution user of a step. */
    public boolean isExecutionUserErrorTask() throws WorkflowException
    {
        return task().m_originalNodeName != null;
    }

    /** Internal: whether the workflow's flow still waits on this task. */
    public boolean isActive() throws WorkflowException
    {
        return task().m_active;
    }

    /** Internal: a new object of the runtime data class, null for no class. */
    public static TaskRuntimeData makeRuntimeData(String p_className) throws WorkflowException
    {
        if (p_className == null || p_className.length() == 0)
            return null;
        try
        {
            Object l_object = Class.forName(p_className).newInstance();
            if (!(l_object instanceof TaskRuntimeData))
                throw new WorkflowException("The class " + p_className + " is not task runtime data");
            return (TaskRuntimeData)l_object;
        }
        catch (WorkflowException l_ex)
        {
            throw l_ex;
        }
        catch (Exception l_ex)
        {
            throw new WorkflowException("Cannot make the task runtime data " + p_className + ": " + l_ex, l_ex);
        }
        catch (LinkageError l_ex)
        {
            throw new WorkflowException("Cannot load the task runtime data " + p_className + ": " + l_ex, l_ex);
        }
    }

    /** Internal: the message key of a task status. */
    public static String getStatusKey(TaskStatus p_status, boolean p_late)
    {
        if (p_status == TaskStatus.TASK_COMPLETED)
            return "XM_OBJECT_WF_TASK_STATUS_COMPLETED";
        if (p_status == TaskStatus.TASK_ABORTED)
            return "XM_OBJECT_WF_TASK_STATUS_STOPPED";
        if (p_status == TaskStatus.TASK_ERROR)
            return "XM_OBJECT_WF_TASK_STATUS_ERROR";
        return p_late ? "XM_OBJECT_WF_TASK_STATUS_LATE" : "XM_OBJECT_WF_TASK_STATUS_RUNNING";
    }

    @Override
    public boolean equals(Object p_other)
    {
        return p_other instanceof WorkflowTaskInstanceImpl && ((WorkflowTaskInstanceImpl)p_other).m_taskID.equals(m_taskID);
    }

    @Override
    public int hashCode()
    {
        return m_taskID.hashCode();
    }

    @Override
    public String toString()
    {
        return "WorkflowTaskInstance[" + m_taskID + "]";
    }

    private WorkflowEngine.TaskRecord task() throws WorkflowException
    {
        return WorkflowEngine.getTask(m_instanceID, m_taskID);
    }

    private final String m_instanceID;
    private final String m_taskID;
    private final Context m_context;
    private TaskRuntimeData m_runtimeData = null;
}
