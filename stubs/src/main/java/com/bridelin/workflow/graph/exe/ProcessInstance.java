/* Stand-in for the document server platform: in-memory workflow engine (process instance handle). */
package com.bridelin.workflow.graph.exe;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;

/**
 * A process instance of the engine, bound to the context it was obtained with.
 */
public class ProcessInstance
{
    /** Internal: made by the engine and by RuntimeSessionJet. */
    public ProcessInstance(String p_id, Context p_context)
    {
        m_id = p_id;
        m_context = p_context;
    }

    public String getId()
    {
        return m_id;
    }

    public VariableContextInstance getVariableContext() throws WorkflowException
    {
        WorkflowEngine.get(m_id);
        return new VariableContextInstance(m_id, null, -1, m_context);
    }

    /**
     * A non-persistent instance is removed as soon as it finishes.
     */
    public void setPersistent(boolean p_persistent) throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.get(m_id);
            WorkflowEngine.registerUndo(m_context, m_id);
            l_rec.m_persistent = p_persistent;
        }
    }

    /** Starts the instance at its start node. */
    public void start() throws WorkflowException
    {
        WorkflowEngine.start(m_id, m_context);
    }

    private final String m_id;
    private final Context m_context;
}
