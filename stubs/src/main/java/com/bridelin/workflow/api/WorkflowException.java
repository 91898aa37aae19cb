/* Stand-in for the document server platform: in-memory workflow engine (exception of the workflow API). */
package com.bridelin.workflow.api;

import com.bridelin.common.api.BridelinException;

/**
 * Any failure of the workflow engine. It is an BridelinException, so callers that catch the
 * general exception also catch workflow failures; a wrapped cause stays reachable by getCause().
 */
public class WorkflowException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    public WorkflowException()
    {
        super();
    }

    public WorkflowException(String p_message)
    {
        super(p_message);
    }

    /** Wraps the cause; the message is the cause's message. */
    public WorkflowException(Throwable p_cause)
    {
        super(p_cause == null ? null : p_cause.getMessage(), p_cause);
    }

    public WorkflowException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
