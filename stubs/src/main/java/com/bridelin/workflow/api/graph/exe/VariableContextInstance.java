/* Stand-in for the document server platform: in-memory workflow engine (process variables). */
package com.bridelin.workflow.api.graph.exe;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.graph.exe.WorkflowEngine;

/**
 * The variables of a process instance. The global context reads and writes the variables by
 * their names. The context of a task is scoped to the task's node: a node-scoped name
 * ("node.base") of a variable the node does not have also finds the step-scoped variable of the
 * task's step and then the global variable "base".
 */
public class VariableContextInstance
{
    /**
     * Internal: the variables of the instance; p_nodeName and p_stepID give the scope of a task
     * (null and -1 for the global context); changes register their undo on p_context.
     */
    public VariableContextInstance(String p_instanceID, String p_nodeName, int p_stepID, Context p_context)
    {
        m_instanceID = p_instanceID;
        m_nodeName = p_nodeName;
        m_stepID = p_stepID;
        m_context = p_context;
    }

    /** The value of the variable, null when it has none. */
    public VariableValue getVariable(String p_name) throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.get(m_instanceID);
            return l_rec.m_variables.get(resolve(l_rec, p_name));
        }
    }

    /** Whether the variable is declared by the definition or has a value. */
    public boolean hasVariable(String p_name) throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.get(m_instanceID);
            String l_name = resolve(l_rec, p_name);
            return l_rec.m_variables.containsKey(l_name) || l_rec.m_definition.getVariableDefinition(l_name) != null;
        }
    }

    public void setVariable(String p_name, VariableValue p_value) throws WorkflowException
    {
        if (p_name == null || p_name.length() == 0)
            throw new WorkflowException("A variable needs a name");
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.get(m_instanceID);
            String l_name = resolve(l_rec, p_name);
            WorkflowEngine.registerUndo(m_context, m_instanceID);
            if (p_value == null)
                l_rec.m_variables.remove(l_name);
            else
                l_rec.m_variables.put(l_name, p_value);
        }
    }

    private String resolve(WorkflowEngine.InstanceRecord p_rec, String p_name)
    {
        if (p_name == null)
            return "";
        if (known(p_rec, p_name) || m_nodeName == null)
            return p_name;
        String l_prefix = WorkflowLogicDefinition.getRealVariableName(m_nodeName, "");
        if (p_name.startsWith(l_prefix) && p_name.length() > l_prefix.length())
        {
            String l_base = p_name.substring(l_prefix.length());
            if (m_stepID >= 0)
            {
                String l_stepName = WorkflowLogicDefinition.createStepSpecificVariableName(m_stepID, l_base);
                if (known(p_rec, l_stepName))
                    return l_stepName;
            }
            if (known(p_rec, l_base))
                return l_base;
        }
        return p_name;
    }

    private static boolean known(WorkflowEngine.InstanceRecord p_rec, String p_name)
    {
        return p_rec.m_variables.containsKey(p_name) || p_rec.m_definition.getVariableDefinition(p_name) != null;
    }

    private final String m_instanceID;
    private final String m_nodeName;
    private final int m_stepID;
    private final Context m_context;
}
