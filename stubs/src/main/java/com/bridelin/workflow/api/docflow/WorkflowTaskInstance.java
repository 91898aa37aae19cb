/* Stand-in for the document server platform: in-memory workflow engine (task instance API). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;

import java.sql.Timestamp;

/**
 * A task of a workflow: created when the workflow reaches a task node, assigned to the actor in
 * the node's actor variable.
 */
public interface WorkflowTaskInstance
{
    /** The state of a task. */
    enum TaskStatus
    {
        TASK_RUNNING,
        TASK_COMPLETED,
        TASK_ABORTED,
        TASK_ERROR
    }

    ActorValue getAssignedTo() throws WorkflowException;

    DocflowComments getComments() throws WorkflowException;

    /** The principal ID of the user who completed the task, null when no user did. */
    String getCompletedBy() throws WorkflowException;

    /** The due date, null when the task has none. */
    Timestamp getDueDate() throws WorkflowException;

    Timestamp getEndTime() throws WorkflowException;

    String getErrorReason() throws WorkflowException;

    /** The principal ID of the user whose rights the task's action runs with. */
    String getExecutionUser() throws WorkflowException;

    String getID() throws WorkflowException;

    String getNodeName() throws WorkflowException;

    String getSpecificTaskStatus() throws WorkflowException;

    Timestamp getStartTime() throws WorkflowException;

    int getStepID() throws WorkflowException;

    TaskRuntimeData getTaskRuntimeData() throws WorkflowException;

    TaskStatus getTaskStatus() throws WorkflowException;

    String getTaskTypeName() throws WorkflowException;

    /** Orders tasks started at the same time: a larger tag was started later. */
    long getUniqueStartTag() throws WorkflowException;

    VariableContextInstance getVariableContext() throws WorkflowException;

    WorkflowInstance getWorkflowInstance() throws WorkflowException;

    boolean isInteractive() throws WorkflowException;

    boolean isLate() throws WorkflowException;

    boolean isVisible() throws WorkflowException;

    void reassign(ActorValue p_newActor) throws WorkflowException;

    /** The user of the context completes the task; the workflow moves on. */
    void setCompleted() throws WorkflowException;

    void setErrorStatus(String p_errorReason) throws WorkflowException;
}
