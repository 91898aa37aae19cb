/* Stand-in for the document server platform: in-memory workflow engine (docflow task action base). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.exe.TaskAction;

/**
 * Base of the task actions of docflow workflows: a {@link TaskAction} that also reaches its task
 * instance. The base prepare keeps the task waiting for its user.
 */
public class TaskActionBase extends TaskAction
{
    public TaskActionBase()
    {
    }

    @Override
    public String prepare(String p_argument) throws WorkflowException
    {
        return super.prepare(p_argument);
    }

    @Override
    public String afterFinished(String p_argument, String p_transitionToTake) throws WorkflowException
    {
        return super.afterFinished(p_argument, p_transitionToTake);
    }

    @Override
    public String timerTriggered(String p_timerName, String p_transitionName) throws WorkflowException
    {
        return super.timerTriggered(p_timerName, p_transitionName);
    }

    /**
     * The task instance this action works for, bound to the execution context.
     */
    public WorkflowTaskInstance getTaskInstance() throws WorkflowException
    {
        WorkflowTaskInstance l_task = getBoundTask();
        if (l_task == null)
            throw new WorkflowException("The task action " + getClass().getName() + " is not bound to a task");
        return l_task;
    }
}
