/* Stand-in for the document server platform: in-memory workflow engine (workflow instance API). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;

import java.sql.Timestamp;

/**
 * A running or finished docflow workflow. Objects are handles bound to the context they were
 * obtained with; once the instance is deleted they throw InstanceOutOfSyncException.
 */
public interface WorkflowInstance
{
    /** The state of a workflow: running, finished, stopped, or running with a failed task. */
    enum FlowStatus
    {
        DF_RUNNING,
        DF_COMPLETED,
        DF_ABORTED,
        DF_ERROR
    }

    /** Stops the workflow; its running tasks are stopped too. */
    void abort(String p_reason) throws WorkflowException;

    boolean canBeAborted() throws WorkflowException;

    /** Removes the instance and all its data. */
    void delete() throws WorkflowException;

    String getAbortReason() throws WorkflowException;

    /** When the workflow finished or was stopped; null while it runs. */
    Timestamp getEndTimestamp() throws WorkflowException;

    /** The principal ID of the user whose rights the tasks of that step run with. */
    String getExecutionUser(int p_stepID) throws WorkflowException;

    void setExecutionUser(String p_principalID, int p_stepID) throws WorkflowException;

    VariableContextInstance getGlobalVariableContext() throws WorkflowException;

    /** The principal ID of the user who started the workflow. */
    String getInitiatorID() throws WorkflowException;

    /** The workflow this one was linked to (the one it was restarted from), or null. */
    WorkflowInstance getLinkedToWorkflow() throws WorkflowException;

    void linkToWorkflow(WorkflowInstance p_instance) throws WorkflowException;

    String getName() throws WorkflowException;

    ProcessDefinition getProcessDefinition() throws WorkflowException;

    Timestamp getStartTimestamp() throws WorkflowException;

    FlowStatus getState() throws WorkflowException;

    /** The tasks of the workflow: all of them, or (false) only those still running. */
    WorkflowTaskInstance[] getTasks(boolean p_allTasks) throws WorkflowException;

    /** The workflow's own copy of the template it was started from. */
    WorkflowTemplate getTemplate() throws WorkflowException;

    String getWorkflowInstanceID() throws WorkflowException;

    /** The principal ID of the user who administers this workflow. */
    String getWorkflowOwnerID() throws WorkflowException;

    /** The entry the workflow works on; null when there is none or it was deleted. */
    FileSystemEntry getWorkflowTarget() throws WorkflowException;

    void setWorkflowTarget(FileSystemEntry p_entry) throws WorkflowException;

    /** Whether a running task of the workflow is past its due date. */
    boolean isLate() throws WorkflowException;

    boolean isRunning() throws WorkflowException;

    /** The instance is removed as soon as it finishes. */
    void setNotPersistent() throws WorkflowException;
}
