/* Stand-in for the document server platform: in-memory workflow engine (task action base). */
package com.bridelin.workflow.api.graph.exe;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.util.XSSLog;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.graph.exe.ProcessInstance;
import com.bridelin.workflow.graph.exe.WorkflowEngine;

/**
 * Base of the classes a task node names as its task action. The engine makes a new object of
 * the class (public no-argument constructor) for every call and calls:
 * <ul>
 * <li>{@link #prepare(String)} when the task starts,</li>
 * <li>{@link #afterFinished(String, String)} when a user completes the task,</li>
 * <li>{@link #timerTriggered(String, String)} when one of the task's timers fires.</li>
 * </ul>
 * Each returns the name of the leaving transition to take now; null or "" keeps the task
 * waiting (after afterFinished it means the default transition), ".anyTransition" takes the
 * default leaving transition ("DF_TRANS" when the node has one, else the first one that is not
 * "ERROR_TRANS").
 */
public class TaskAction
{
    public TaskAction()
    {
    }

    /**
     * Called when the task starts. The base keeps the task waiting.
     */
    public String prepare(String p_argument) throws WorkflowException
    {
        return "";
    }

    /**
     * Called when a user completed the task; p_transitionToTake is the transition asked for ("" for
     * the default one). The base takes it.
     */
    public String afterFinished(String p_argument, String p_transitionToTake) throws WorkflowException
    {
        return p_transitionToTake == null ? "" : p_transitionToTake;
    }

    /**
     * Called when the timer p_timerName of the task fired (p_transitionName is the transition the
     * timer names, "" for none). The base marks the task late when its due-date timer fired and
     * keeps the task waiting otherwise (or takes the timer's transition when it names one).
     */
    public String timerTriggered(String p_timerName, String p_transitionName) throws WorkflowException
    {
        if (WorkflowEngine.DUE_TIMER_NAME.equals(p_timerName))
        {
            WorkflowEngine.markLate(m_baseInstance.getId(), m_task.getID());
            return "";
        }
        return p_transitionName == null ? "" : p_transitionName;
    }

    /**
     * The process instance the task belongs to.
     */
    public ProcessInstance getBaseInstance()
    {
        return m_baseInstance;
    }

    /**
     * The context the task's work runs in: that of the execution user of the task's step.
     */
    public Context getExecutionContext()
    {
        return m_executionContext;
    }

    /**
     * Undoes the changes made so far through the execution context (changes of workflow data are
     * kept). Failures of single undo steps are logged.
     */
    protected void rollbackExecContext()
    {
        if (m_executionContext == null)
            return;
        try
        {
            m_executionContext.rollbackContext();
        }
        catch (BridelinException l_ex)
        {
            XSSLog.logException(53, "TaskAction:rollbackExecContext", l_ex);
        }
    }

    /** Internal: the task this action works for (TaskActionBase hands it out). */
    protected WorkflowTaskInstance getBoundTask()
    {
        return m_task;
    }

    /** Internal: called by the engine before any of the callbacks. */
    public final void bindTaskAction(ProcessInstance p_baseInstance, WorkflowTaskInstance p_task, Context p_executionContext)
    {
        m_baseInstance = p_baseInstance;
        m_task = p_task;
        m_executionContext = p_executionContext;
    }

    private ProcessInstance m_baseInstance;
    private WorkflowTaskInstance m_task;
    private Context m_executionContext;
}
