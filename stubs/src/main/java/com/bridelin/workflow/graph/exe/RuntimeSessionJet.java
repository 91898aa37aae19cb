/* Stand-in for the document server platform: in-memory workflow engine (runtime session). */
package com.bridelin.workflow.graph.exe;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;

/**
 * Creates and loads process instances for one context.
 */
public class RuntimeSessionJet
{
    RuntimeSessionJet(Context p_context)
    {
        m_context = p_context;
    }

    /**
     * A new instance of the definition, not started yet; the context's user is its creator.
     */
    public ProcessInstance createProcessInstance(ProcessDefinition p_definition) throws WorkflowException
    {
        WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.createInstance(p_definition, m_context);
        return new ProcessInstance(l_rec.m_id, m_context);
    }

    /** The instance with that ID, or null when there is none (any more). */
    public ProcessInstance loadProcessInstance(String p_id) throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(m_context);
        if (WorkflowEngine.find(p_id) == null)
            return null;
        return new ProcessInstance(p_id, m_context);
    }

    private final Context m_context;
}
