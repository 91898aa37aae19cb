/* Stand-in for the document server platform: in-memory workflow engine (exception of the workflow API). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.workflow.api.WorkflowException;

/**
 * Thrown when a workflow or task object refers to a workflow instance that no longer exists
 * (it was deleted after the object was handed out).
 */
public class InstanceOutOfSyncException extends WorkflowException
{
    private static final long serialVersionUID = 1L;

    public InstanceOutOfSyncException(String p_message)
    {
        super(p_message);
    }
}
