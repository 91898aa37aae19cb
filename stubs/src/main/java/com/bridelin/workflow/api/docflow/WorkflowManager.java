/* Stand-in for the document server platform: in-memory workflow engine (docflow workflow manager). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;
import com.bridelin.workflow.docflowjet.WorkflowInstanceImpl;
import com.bridelin.workflow.docflowjet.WorkflowTaskInstanceImpl;
import com.bridelin.workflow.docflowjet.WorkflowTemplateImpl;
import com.bridelin.workflow.graph.exe.WorkflowEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts docflow workflows and finds workflows and tasks. Every lookup first fires the timers
 * that are due. Lists are ordered newest first; a maximum of -1 (or any negative number) means no
 * limit; a date bound of -1 (or any negative number) means no bound.
 * <p>
 * A user sees a workflow when he may administer all workflows, owns or started it, took part in
 * it (one of its tasks is assigned to him, to a group of his or to an ability he has, or he
 * completed one) or may administer its template.
 */
public class WorkflowManager
{
    /** Restricts searches to the workflows the context user has a particular relation with. */
    public enum SpecialSearchingFilter
    {
        /** every workflow the user sees */
        NO_FILTER,
        /** the workflows the user may administer (all, his own or those of templates he administers) */
        FILTER_WORKFLOW_ADMIN,
        /** the workflows the user owns */
        FILTER_WORKFLOW_OWNER,
        /** the workflows the user takes part in */
        FILTER_WORKFLOW_PARTICIPANT
    }

    private WorkflowManager()
    {
    }

    /**
     * Starts a docflow workflow: p_userToStartWith is the default execution user of its steps,
     * p_workflowOwner administers it, the context user is its initiator; p_template is copied into
     * the instance; p_execUserErrorRuntimeData is the runtime data class of the task that asks for
     * a new execution user when one no longer exists.
     */
    public static WorkflowInstance createInstance(String p_name, WorkflowTemplate p_template, ProcessDefinition p_definition,
        String p_fileEntryID, String p_userToStartWith, boolean p_detachedFromTemplate, String p_workflowOwner,
        String p_execUserErrorRuntimeData, Context p_context) throws WorkflowException
    {
        if (p_definition == null)
            throw new WorkflowException("A workflow needs a process definition");
        String l_user = userID(p_context);
        if (!p_context.getContextWorkflowSecurityManager().canUseWorkflows(l_user, p_context))
            throw new WorkflowException("The user " + l_user + " may not start workflows");
        WorkflowEngine.fireDueTimers(p_context);
        WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.createInstance(p_definition, p_context);
        synchronized (WorkflowEngine.LOCK)
        {
            l_rec.m_docflow = true;
            l_rec.m_name = p_name;
            if (p_template != null)
            {
                WorkflowTemplateImpl l_copy = new WorkflowTemplateImpl(p_template.getID(), p_template.getLabel(),
                    p_template.getDescription(), p_template.getOwner(), p_template.getShippedByBridelin(), null);
                l_copy.disableSaving();
                l_copy.setTemplateExtension(p_template.getTemplateExtension());
                if (p_template instanceof WorkflowTemplateImpl)
                {
                    WorkflowTemplateImpl l_impl = (WorkflowTemplateImpl)p_template;
                    l_copy.setStoreData(l_impl.getID(), l_impl.getLastModified(), l_impl.getModifiedBy());
                }
                l_rec.m_template = l_copy;
                l_rec.m_templateID = p_detachedFromTemplate ? null : p_template.getID();
            }
            l_rec.m_initiatorID = l_user;
            l_rec.m_ownerID = p_workflowOwner;
            l_rec.m_targetEntryID = (p_fileEntryID == null || p_fileEntryID.length() == 0) ? null : p_fileEntryID;
            l_rec.m_detached = p_detachedFromTemplate;
            l_rec.m_defaultExecUser = p_userToStartWith;
            l_rec.m_execUserErrorClass = p_execUserErrorRuntimeData;
            l_rec.m_virtualServer = TemplateManager.getVirtualServerName(p_context);
        }
        WorkflowEngine.start(l_rec.m_id, p_context);
        return new WorkflowInstanceImpl(l_rec.m_id, p_context);
    }

    /** The docflow workflow with that ID, or null. */
    public static WorkflowInstance getWorkflowInstanceByID(String p_id, Context p_context) throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(p_context);
        WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.find(p_id);
        if (l_rec == null || !l_rec.m_docflow)
            return null;
        return new WorkflowInstanceImpl(p_id, p_context);
    }

    /** The task with that ID, or null. */
    public static WorkflowTaskInstance getWorkflowTaskInstanceByID(String p_id, Context p_context) throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(p_context);
        WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.findInstanceOfTask(p_id);
        if (l_rec == null)
            return null;
        return new WorkflowTaskInstanceImpl(l_rec.m_id, p_id, p_context);
    }

    /**
     * The running tasks the user has to do (assigned to him, to a group of his or to an ability
     * he has), visible ones only.
     */
    public static WorkflowTaskInstance[] getRunningTasksForUser(String p_userPrincipalID, int p_maxItems, Context p_context)
        throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(p_context);
        List<WorkflowTaskInstance> l_result = new ArrayList<WorkflowTaskInstance>();
        for (WorkflowEngine.InstanceRecord l_rec : newestFirst())
        {
            if (!l_rec.m_docflow || l_rec.m_state != WorkflowEngine.STATE_RUNNING)
                continue;
            for (WorkflowEngine.TaskRecord l_task : reversed(WorkflowEngine.getTasks(l_rec, false)))
            {
                if (!l_task.isRunning() || l_task.m_assignedTo == null)
                    continue;
                if (!l_task.m_assignedTo.matchesPrincipalID(p_userPrincipalID, p_context))
                    continue;
                WorkflowTaskInstanceImpl l_handle = new WorkflowTaskInstanceImpl(l_rec.m_id, l_task.m_id, p_context);
                if (!l_handle.isVisible())
                    continue;
                if (p_maxItems >= 0 && l_result.size() >= p_maxItems)
                    return l_result.toArray(new WorkflowTaskInstance[l_result.size()]);
                l_result.add(l_handle);
            }
        }
        return l_result.toArray(new WorkflowTaskInstance[l_result.size()]);
    }

    /**
     * The workflows the user started, owns or takes part in; p_fileEntryID (null for any) is the
     * target entry, the dates bound the start time, p_running keeps only running ones.
     */
    public static WorkflowInstance[] getWorkflowsForUser(String p_userID, String p_fileEntryID, long p_dateIntervalBegin,
        long p_dateIntervalEnd, boolean p_running, int p_maxNumber, Context p_context) throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(p_context);
        List<WorkflowInstance> l_result = new ArrayList<WorkflowInstance>();
        for (WorkflowEngine.InstanceRecord l_rec : newestFirst())
        {
            if (!l_rec.m_docflow)
                continue;
            if (p_fileEntryID != null && !p_fileEntryID.equals(l_rec.m_targetEntryID))
                continue;
            if (!inInterval(l_rec.m_startTime, p_dateIntervalBegin, p_dateIntervalEnd))
                continue;
            if (p_running && l_rec.m_state != WorkflowEngine.STATE_RUNNING)
                continue;
            if (!(equal(p_userID, l_rec.m_initiatorID) || equal(p_userID, l_rec.m_ownerID) || participates(l_rec, p_userID, p_context)))
                continue;
            if (p_maxNumber >= 0 && l_result.size() >= p_maxNumber)
                break;
            l_result.add(new WorkflowInstanceImpl(l_rec.m_id, p_context));
        }
        return l_result.toArray(new WorkflowInstance[l_result.size()]);
    }

    /**
     * The workflows the context user sees with the given owner, template owner, target entry,
     * start time interval and name (null for any); p_running keeps only running ones.
     */
    public static WorkflowInstance[] searchWorkflows(String p_flowOwner, String p_templateOwner, String p_fileEntryID,
        long p_dateIntervalBegin, long p_dateIntervalEnd, boolean p_running, String p_workflowName, int p_maxCount,
        Context p_context) throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(p_context);
        List<WorkflowInstance> l_result = new ArrayList<WorkflowInstance>();
        for (WorkflowEngine.InstanceRecord l_rec : newestFirst())
        {
            if (!l_rec.m_docflow)
                continue;
            if (p_flowOwner != null && !p_flowOwner.equals(l_rec.m_ownerID))
                continue;
            if (p_templateOwner != null && !p_templateOwner.equals(getTemplateOwner(l_rec, p_context)))
                continue;
            if (p_fileEntryID != null && !p_fileEntryID.equals(l_rec.m_targetEntryID))
                continue;
            if (!inInterval(l_rec.m_startTime, p_dateIntervalBegin, p_dateIntervalEnd))
                continue;
            if (p_running && l_rec.m_state != WorkflowEngine.STATE_RUNNING)
                continue;
            if (p_workflowName != null && !p_workflowName.equals(l_rec.m_name))
                continue;
            if (!matchesFilter(l_rec, SpecialSearchingFilter.NO_FILTER, p_context))
                continue;
            if (p_maxCount >= 0 && l_result.size() >= p_maxCount)
                break;
            l_result.add(new WorkflowInstanceImpl(l_rec.m_id, p_context));
        }
        return l_result.toArray(new WorkflowInstance[l_result.size()]);
    }

    /**
     * Searches the workflows the context user sees; null (or -1 for dates) leaves a criterion
     * out. p_participant must be an actor of one of the workflow's tasks (for a user actor: the
     * task is assigned to him, to a group of his or to an ability he has, or he completed it);
     * p_isLate asks for running workflows that are (not) late; the start and end dates bound
     * the start and end times.
     */
    public static SearchResult searchWorkflows(String p_initiator, String p_templateOwnerID, ActorValue p_participant,
        String p_workflowName, String p_fileEntryID, Boolean p_isLate, WorkflowInstance.FlowStatus p_status,
        long p_startDateStartInterval, long p_startDateEndInterval, long p_endDateStartInterval, long p_endDateEndInterval,
        SpecialSearchingFilter p_additionalFilter, boolean p_getCountOnly, int p_maxItems, Context p_context)
        throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(p_context);
        List<WorkflowInstance> l_found = new ArrayList<WorkflowInstance>();
        int l_count = 0;
        for (WorkflowEngine.InstanceRecord l_rec : newestFirst())
        {
            if (!l_rec.m_docflow)
                continue;
            if (p_initiator != null && !p_initiator.equals(l_rec.m_initiatorID))
                continue;
            if (p_templateOwnerID != null && !p_templateOwnerID.equals(getTemplateOwner(l_rec, p_context)))
                continue;
            if (p_workflowName != null && !p_workflowName.equals(l_rec.m_name))
                continue;
            if (p_fileEntryID != null && !p_fileEntryID.equals(l_rec.m_targetEntryID))
                continue;
            WorkflowInstance.FlowStatus l_status;
            boolean l_late;
            synchronized (WorkflowEngine.LOCK)
            {
                l_status = WorkflowEngine.getFlowStatus(l_rec);
                l_late = WorkflowEngine.isLate(l_rec);
            }
            if (p_status != null && p_status != l_status)
                continue;
            if (p_isLate != null && p_isLate.booleanValue() != l_late)
                continue;
            if (!inInterval(l_rec.m_startTime, p_startDateStartInterval, p_startDateEndInterval))
                continue;
            if (!inInterval(l_rec.m_endTime, p_endDateStartInterval, p_endDateEndInterval))
                continue;
            if (p_participant != null && !hasParticipant(l_rec, p_participant, p_context))
                continue;
            if (!matchesFilter(l_rec, p_additionalFilter, p_context))
                continue;
            l_count++;
            if (!p_getCountOnly && (p_maxItems < 0 || l_found.size() < p_maxItems))
                l_found.add(new WorkflowInstanceImpl(l_rec.m_id, p_context));
        }
        return new SearchResult(l_found.toArray(new WorkflowInstance[l_found.size()]), l_count, null, 0);
    }

    /**
     * Searches the tasks of the workflows the context user sees (and the tasks assigned to him);
     * null (or -1 for dates) leaves a criterion out. p_taskTypes and p_specificStatuses list the
     * accepted (translated) task type names and specific statuses; the end and due dates bound
     * the task's end time and due date.
     */
    public static SearchResult searchTasks(ActorValue p_participant, String p_initiator, String p_workflowID, String p_workflowName,
        String[] p_taskTypes, WorkflowTaskInstance.TaskStatus p_status, String p_fileEntryID, Boolean p_isLate,
        boolean p_visibleOnly, boolean p_interactiveOnly, String[] p_specificStatuses, long p_endDateStartInterval,
        long p_endDateEndInterval, long p_dueDateStartInterval, long p_dueDateEndInterval, SpecialSearchingFilter p_additionalFilter,
        boolean p_getCountOnly, int p_maxItems, Context p_context) throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(p_context);
        Set<String> l_types = p_taskTypes == null ? null : new HashSet<String>(Arrays.asList(p_taskTypes));
        Set<String> l_specific = p_specificStatuses == null ? null : new HashSet<String>(Arrays.asList(p_specificStatuses));
        String l_user = userID(p_context);
        List<WorkflowTaskInstance> l_found = new ArrayList<WorkflowTaskInstance>();
        int l_count = 0;
        for (WorkflowEngine.InstanceRecord l_rec : newestFirst())
        {
            if (!l_rec.m_docflow)
                continue;
            if (p_workflowID != null && !p_workflowID.equals(l_rec.m_id))
                continue;
            if (p_initiator != null && !p_initiator.equals(l_rec.m_initiatorID))
                continue;
            if (p_workflowName != null && !p_workflowName.equals(l_rec.m_name))
                continue;
            if (p_fileEntryID != null && !p_fileEntryID.equals(l_rec.m_targetEntryID))
                continue;
            boolean l_seesWorkflow = matchesFilter(l_rec, p_additionalFilter, p_context);
            if (!l_seesWorkflow && p_additionalFilter != null && p_additionalFilter != SpecialSearchingFilter.NO_FILTER)
                continue;
            for (WorkflowEngine.TaskRecord l_task : reversed(WorkflowEngine.getTasks(l_rec, true)))
            {
                if (!l_seesWorkflow && !(l_task.m_assignedTo != null && l_task.m_assignedTo.matchesPrincipalID(l_user, p_context)))
                    continue;
                if (p_status != null && p_status != l_task.m_status)
                    continue;
                if (p_isLate != null && p_isLate.booleanValue() != l_task.m_late)
                    continue;
                if (!inInterval(l_task.m_end, p_endDateStartInterval, p_endDateEndInterval))
                    continue;
                if (!inInterval(l_task.m_due < 0 ? 0 : l_task.m_due, p_dueDateStartInterval, p_dueDateEndInterval))
                    continue;
                if (p_participant != null && !isParticipant(l_task, p_participant, p_context))
                    continue;
                WorkflowTaskInstanceImpl l_handle = new WorkflowTaskInstanceImpl(l_rec.m_id, l_task.m_id, p_context);
                if (p_visibleOnly && !l_handle.isVisible())
                    continue;
                if (p_interactiveOnly && !l_handle.isInteractive())
                    continue;
                if (l_types != null && !l_types.contains(l_handle.getTaskTypeName()))
                    continue;
                if (l_specific != null && !l_specific.contains(l_handle.getSpecificTaskStatus()))
                    continue;
                l_count++;
                if (!p_getCountOnly && (p_maxItems < 0 || l_found.size() < p_maxItems))
                    l_found.add(l_handle);
            }
        }
        return new SearchResult(null, 0, l_found.toArray(new WorkflowTaskInstance[l_found.size()]), l_count);
    }

    /** The running workflows started from the template (by anyone). */
    public static WorkflowInstance[] getRunningWorkflowInstancesForTemplate(String p_templateID, int p_maxCount, Context p_context)
        throws WorkflowException
    {
        WorkflowEngine.fireDueTimers(p_context);
        List<WorkflowInstance> l_result = new ArrayList<WorkflowInstance>();
        for (WorkflowEngine.InstanceRecord l_rec : newestFirst())
        {
            if (!l_rec.m_docflow || l_rec.m_state != WorkflowEngine.STATE_RUNNING || p_templateID == null
                || !p_templateID.equals(l_rec.m_templateID))
                continue;
            if (p_maxCount >= 0 && l_result.size() >= p_maxCount)
                break;
            l_result.add(new WorkflowInstanceImpl(l_rec.m_id, p_context));
        }
        return l_result.toArray(new WorkflowInstance[l_result.size()]);
    }

    /**
     * Internal: fires the timers whose time has passed (the lead may call it, e.g. from a periodic
     * job; every lookup of this class does it too).
     */
    public static void fireDueTimers(Context p_context)
    {
        WorkflowEngine.fireDueTimers(p_context);
    }

    /**
     * Internal: whether the user may administer the workflow: he may administer all workflows,
     * owns it, or may administer its (still stored) template.
     */
    public static boolean canAdminInstance(String p_instanceID, String p_userID, Context p_context) throws WorkflowException
    {
        WorkflowEngine.InstanceRecord l_rec = WorkflowEngine.get(p_instanceID);
        return canAdmin(l_rec, p_userID, p_context);
    }

    // ---------------------------------------------------------------------------- implementation

    private static boolean matchesFilter(WorkflowEngine.InstanceRecord p_rec, SpecialSearchingFilter p_filter, Context p_context)
        throws WorkflowException
    {
        String l_user = userID(p_context);
        if (l_user == null)
            return false;
        if (p_filter == SpecialSearchingFilter.FILTER_WORKFLOW_OWNER)
            return l_user.equals(p_rec.m_ownerID);
        if (p_filter == SpecialSearchingFilter.FILTER_WORKFLOW_PARTICIPANT)
            return participates(p_rec, l_user, p_context);
        if (p_filter == SpecialSearchingFilter.FILTER_WORKFLOW_ADMIN)
            return canAdmin(p_rec, l_user, p_context);
        return canAdmin(p_rec, l_user, p_context) || l_user.equals(p_rec.m_initiatorID) || participates(p_rec, l_user, p_context);
    }

    private static boolean canAdmin(WorkflowEngine.InstanceRecord p_rec, String p_user, Context p_context) throws WorkflowException
    {
        if (p_user == null)
            return false;
        WorkflowSecurityManager l_security = p_context.getContextWorkflowSecurityManager();
        if (l_security.canAdminWorkflows(p_user, p_context))
            return true;
        if (p_user.equals(p_rec.m_ownerID))
            return true;
        return p_rec.m_templateID != null && TemplateManager.isStored(p_rec.m_templateID, p_context)
            && l_security.canAdminTemplate(p_rec.m_templateID, p_user, p_context);
    }

    /** Whether one of the workflow's tasks is assigned to the user (directly or not) or was completed by him. */
    private static boolean participates(WorkflowEngine.InstanceRecord p_rec, String p_user, Context p_context) throws WorkflowException
    {
        if (p_user == null)
            return false;
        for (WorkflowEngine.TaskRecord l_task : WorkflowEngine.getTasks(p_rec, true))
        {
            if (p_user.equals(l_task.m_completedBy))
                return true;
            if (l_task.m_assignedTo != null && l_task.m_assignedTo.matchesPrincipalID(p_user, p_context))
                return true;
        }
        return false;
    }

    private static boolean hasParticipant(WorkflowEngine.InstanceRecord p_rec, ActorValue p_participant, Context p_context)
        throws WorkflowException
    {
        for (WorkflowEngine.TaskRecord l_task : WorkflowEngine.getTasks(p_rec, true))
        {
            if (isParticipant(l_task, p_participant, p_context))
                return true;
        }
        return false;
    }

    /**
     * For a user actor: the task is assigned to him (directly, through a group or an ability) or
     * he completed it; for a group or ability actor: the task is assigned to that actor.
     */
    private static boolean isParticipant(WorkflowEngine.TaskRecord p_task, ActorValue p_participant, Context p_context)
        throws WorkflowException
    {
        String l_id = p_participant.getPrincipalID();
        if (l_id == null)
            return false;
        if ("USER".equals(p_participant.getPrincipalType()))
        {
            if (l_id.equals(p_task.m_completedBy))
                return true;
            return p_task.m_assignedTo != null && p_task.m_assignedTo.matchesPrincipalID(l_id, p_context);
        }
        return p_task.m_assignedTo != null && l_id.equals(p_task.m_assignedTo.getPrincipalID())
            && p_participant.getPrincipalType().equals(p_task.m_assignedTo.getPrincipalType());
    }

    /** The owner of the stored template, else that of the workflow's copy. */
    private static String getTemplateOwner(WorkflowEngine.InstanceRecord p_rec, Context p_context) throws WorkflowException
    {
        if (p_rec.m_templateID != null)
        {
            WorkflowTemplate l_stored = TemplateManager.getTemplateByID(p_rec.m_templateID, p_context);
            if (l_stored != null)
                return l_stored.getOwner();
        }
        return p_rec.m_template == null ? null : p_rec.m_template.getOwner();
    }

    private static List<WorkflowEngine.InstanceRecord> newestFirst()
    {
        return reversed(WorkflowEngine.getAllInstances());
    }

    private static <T> List<T> reversed(List<T> p_list)
    {
        List<T> l_copy = new ArrayList<T>(p_list);
        Collections.reverse(l_copy);
        return l_copy;
    }

    /** A time of 0 (none) is outside every bounded interval. */
    private static boolean inInterval(long p_time, long p_begin, long p_end)
    {
        if (p_begin >= 0 && (p_time <= 0 || p_time < p_begin))
            return false;
        if (p_end >= 0 && (p_time <= 0 || p_time > p_end))
            return false;
        return true;
    }

    private static boolean equal(String p_a, String p_b)
    {
        return p_a != null && p_a.equals(p_b);
    }

    private static String userID(Context p_context)
    {
        if (p_context == null || p_context.getContextUser() == null)
            return null;
        return p_context.getContextUser().getPrincipalID();
    }
}
