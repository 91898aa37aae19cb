/* Stand-in for the document server platform: in-memory workflow engine (workflow instance handle). */
package com.bridelin.workflow.docflowjet;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;
import com.bridelin.workflow.graph.exe.WorkflowEngine;

import java.sql.Timestamp;
import java.util.List;

/**
 * A docflow workflow instance of the engine, bound to the context it was obtained with.
 */
public class WorkflowInstanceImpl implements WorkflowInstance
{
    /** Internal: made by WorkflowManager. */
    public WorkflowInstanceImpl(String p_id, Context p_context)
    {
        m_id = p_id;
        m_context = p_context;
    }

    public void abort(String p_reason) throws WorkflowException
    {
        WorkflowEngine.abort(m_id, p_reason, m_context);
    }

    public boolean canBeAborted() throws WorkflowException
    {
        int l_state = record().m_state;
        return l_state == WorkflowEngine.STATE_RUNNING || l_state == WorkflowEngine.STATE_NEW;
    }

    public void delete() throws WorkflowException
    {
        WorkflowEngine.delete(m_id, m_context);
    }

    public String getAbortReason() throws WorkflowException
    {
        return record().m_abortReason;
    }

    public Timestamp getEndTimestamp() throws WorkflowException
    {
        long l_end = record().m_endTime;
        return l_end == 0 ? null : new Timestamp(l_end);
    }

    public String getExecutionUser(int p_stepID) throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            return WorkflowEngine.getExecutionUser(record(), p_stepID);
        }
    }

    public void setExecutionUser(String p_principalID, int p_stepID) throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.InstanceRecord l_rec = record();
            WorkflowEngine.registerUndo(m_context, m_id);
            if (p_principalID == null)
                l_rec.m_execUsers.remove(Integer.valueOf(p_stepID));
            else
                l_rec.m_execUsers.put(Integer.valueOf(p_stepID), p_principalID);
        }
    }

    public VariableContextInstance getGlobalVariableContext() throws WorkflowException
    {
        record();
        return new VariableContextInstance(m_id, null, -1, m_context);
    }

    public String getInitiatorID() throws WorkflowException
    {
        return record().m_initiatorID;
    }

    public WorkflowInstance getLinkedToWorkflow() throws WorkflowException
    {
        String l_linked = record().m_linkedWorkflowID;
        if (l_linked == null || WorkflowEngine.find(l_linked) == null)
            return null;
        return new WorkflowInstanceImpl(l_linked, m_context);
    }

    public void linkToWorkflow(WorkflowInstance p_instance) throws WorkflowException
    {
        String l_linked = p_instance == null ? null : p_instance.getWorkflowInstanceID();
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.InstanceRecord l_rec = record();
            WorkflowEngine.registerUndo(m_context, m_id);
            l_rec.m_linkedWorkflowID = l_linked;
        }
    }

    public String getName() throws WorkflowException
    {
        return record().m_name;
    }

    public ProcessDefinition getProcessDefinition() throws WorkflowException
    {
        return record().m_definition;
    }

    public Timestamp getStartTimestamp() throws WorkflowException
    {
        long l_start = record().m_startTime;
        return l_start == 0 ? null : new Timestamp(l_start);
    }

    public FlowStatus getState() throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            return WorkflowEngine.getFlowStatus(record());
        }
    }

    public WorkflowTaskInstance[] getTasks(boolean p_allTasks) throws WorkflowException
    {
        List<WorkflowEngine.TaskRecord> l_tasks = WorkflowEngine.getTasks(record(), p_allTasks);
        WorkflowTaskInstance[] l_result = new WorkflowTaskInstance[l_tasks.size()];
        for (int i = 0; i < l_result.length; i++)
            l_result[i] = new WorkflowTaskInstanceImpl(m_id, l_tasks.get(i).m_id, m_context);
        return l_result;
    }

    public WorkflowTemplate getTemplate() throws WorkflowException
    {
        WorkflowTemplateImpl l_template;
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowTemplateImpl l_data = record().m_template;
            if (l_data == null)
                return null;
            l_template = l_data.copyFor(m_context);
        }
        l_template.bindToInstance(m_id);
        return l_template;
    }

    public String getWorkflowInstanceID() throws WorkflowException
    {
        return m_id;
    }

    public String getWorkflowOwnerID() throws WorkflowException
    {
        return record().m_ownerID;
    }

    public FileSystemEntry getWorkflowTarget() throws WorkflowException
    {
        String l_entryID = record().m_targetEntryID;
        if (l_entryID == null || l_entryID.length() == 0)
            return null;
        try
        {
            return FileSystem.getEntryFromID(l_entryID, m_context);
        }
        catch (BridelinException l_ex)
        {
            // deleted or no longer readable
            return null;
        }
    }

    public void setWorkflowTarget(FileSystemEntry p_entry) throws WorkflowException
    {
        String l_entryID = p_entry == null ? null : p_entry.getEntryID();
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.InstanceRecord l_rec = record();
            WorkflowEngine.registerUndo(m_context, m_id);
            l_rec.m_targetEntryID = l_entryID;
        }
    }

    public boolean isLate() throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            return WorkflowEngine.isLate(record());
        }
    }

    public boolean isRunning() throws WorkflowException
    {
        return record().m_state == WorkflowEngine.STATE_RUNNING;
    }

    public void setNotPersistent() throws WorkflowException
    {
        synchronized (WorkflowEngine.LOCK)
        {
            WorkflowEngine.InstanceRecord l_rec = record();
            WorkflowEngine.registerUndo(m_context, m_id);
            l_rec.m_persistent = false;
            if (l_rec.m_state == WorkflowEngine.STATE_COMPLETED || l_rec.m_state == WorkflowEngine.STATE_ABORTED)
                WorkflowEngine.delete(m_id, m_context);
        }
    }

    /** The ID of the stored template the workflow was started from (null for a detached one). */
    public String getTemplateIDFast() throws WorkflowException
    {
        return record().m_templateID;
    }

    /** Internal: the ID of the entry the workflow works on (also when it can no longer be read). */
    public String getWorkflowTargetID() throws WorkflowException
    {
        return record().m_targetEntryID;
    }

    /** Internal: the context this object was obtained with. */
    public Context getContext()
    {
        return m_context;
    }

    @Override
    public boolean equals(Object p_other)
    {
        return p_other instanceof WorkflowInstanceImpl && ((WorkflowInstanceImpl)p_other).m_id.equals(m_id);
    }

    @Override
    public int hashCode()
    {
        return m_id.hashCode();
    }

    @Override
    public String toString()
    {
        return "WorkflowInstance[" + m_id + "]";
    }

    private WorkflowEngine.InstanceRecord record() throws WorkflowException
    {
        return WorkflowEngine.get(m_id);
    }

    private final String m_id;
    private final Context m_context;
}
