package com.bridelin.webview.workflow.extensions.approval;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.BooleanValue;
import com.bridelin.workflow.api.graph.data.VariableValue;

/**
 * Action controlling the flow of one approval (or review) task.
 *
 * <p>When the task starts, its participant is given read access to the workflow's file, so that
 * the file can be judged, and is notified. The participant completes the task from the task page
 * (ApprovalTaskDetailUIHandlerNoFU), which stores the approval status first. When an optional
 * task runs late it is skipped: its status becomes "skipped", the workflow owner is told, and the
 * workflow goes on without it. A mandatory task that runs late only brings reminders.
 */
public class ApprovalAction extends ExtensibleTaskAction
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/approval/ApprovalAction.java#1 $");
    }

    /**
     * Gives the participant read access to the workflow's file and notifies them.
     */
    public String prepare(String p_argument)
        throws WorkflowException
    {
        super.prepare(p_argument);
        ExtensibleTaskInstance l_task = getDocflowTaskInstance();
        ExtensibleFlowInstance l_instance = l_task.getFlowInstance();

        // Abilities are not principals that can hold access rights, so only users and groups get
        // read access. A failure is logged; the participant may read the file by other rights.
        ActorValue l_assignedTo = l_task.getAssignedTo();
        // Without a flow instance no read access is given, but the participant is still notified
        // below.
        if (l_assignedTo != null && !"ABILITY".equals(l_assignedTo.getPrincipalType()) && l_instance != null)
        {
            if (!addReadPermission(l_instance.getWorkflowTarget(), l_assignedTo.getPrincipalID(), getExecutionContext()))
            {
                XSSLog.log(53, "ApprovalAction:62", "Could not give " + l_assignedTo.getPrincipalID()
                    + " read access to the file of workflow " + l_instance.getWorkflowInstanceID());
            }
        }

        // The first notification is always sent. If the task is already late when it starts, a
        // late notice and an owner delay notice follow as well.
        Notifier l_notifier = new NotifierForApproval(l_task);
        l_notifier.notifyParticipant(null, getExecutionContext(), false);
        if (l_task.isLate())
        {
            l_notifier.notifyParticipant(null, getExecutionContext(), true);
            l_notifier.notifyOwnerOfDelay();
        }
        // An empty transition keeps the task waiting for the participant.
        return "";
    }

    /**
     * Notifies the workflow owner of the progress.
     */
    public String afterFinished(String p_argument, String p_transitionToTake)
        throws WorkflowException
    {
        super.afterFinished(p_argument, p_transitionToTake);
        Notifier l_notifier = new NotifierForApproval(getDocflowTaskInstance());
        l_notifier.notifyOwnerOfProgress();
        // The task has a single leaving transition (to the status decision or to the join).
        return ".anyTransition";
    }

    /**
     * When the task becomes late: an optional task is skipped (and the workflow moves on), a
     * mandatory one gets a reminder to the participant and a delay notice to the owner.
     */
    public String timerTriggered(String p_timerName, String p_transitionName)
        throws WorkflowException
    {
        ExtensibleTaskInstance l_task = getDocflowTaskInstance();
        // Lateness is sampled before the super call, which may mark the task late, so this only
        // acts on the first switch into the late state.
        boolean l_late = l_task.isLate();
        String l_return = super.timerTriggered(p_timerName, p_transitionName);
        if (!l_late && l_task.isLate())
        {
            NotifierForApproval l_notifier = new NotifierForApproval(l_task);
            if (!isMandatory(l_task))
            {
                // The cast relies on an approval task carrying ApprovalTaskRuntimeData. The status
                // is stored before the task leaves, because the transition is returned right
                // after.
                ApprovalTaskRuntimeData l_data = (ApprovalTaskRuntimeData) l_task.getExtRuntimeData();
                l_data.setApprovalTaskStatus(ApprovalStep.APPROVAL_TASK_STATUS_SKIPPED);
                l_notifier.notifyOwnerOfOptionalStepSkipped();
                // The result of the super call is dropped here, so the optional task leaves
                // without the participant acting.
                return ".anyTransition";
            }
            l_notifier.notifyParticipant(null, getExecutionContext(), true);
            l_notifier.notifyOwnerOfDelay();
            // The result of the super call is dropped, so the mandatory task keeps waiting for the
            // participant.
            return "";
        }
        // When the task was already late, or is still not late, the super call decides the
        // transition.
        return l_return;
    }

    /**
     * Gives a principal read access to an entry (the workflow's file). The user the workflow runs
     * as must be able to read the entry; when he may not change its permissions himself, the read
     * right is given with the administrator's security manager (as the update permission step
     * does). An entry the principal can already read keeps its access control entry as it is.
     *
     * @param p_entry the entry; null (a workflow without file) needs nothing
     * @param p_principalID the user or group
     * @param p_context the context of the workflow
     * @return true when the principal has the read right afterwards
     */
    public static boolean addReadPermission(FileSystemEntry p_entry, String p_principalID, Context p_context)
    {
        // A workflow without a file counts as success, so prepare logs nothing for it.
        if (p_entry == null)
        {
            return true;
        }
        // A missing principal or context counts as failure, which prepare logs.
        if (p_principalID == null || p_principalID.length() == 0 || p_context == null)
        {
            return false;
        }
        FileSystemSecurityManager6 l_saved = null;
        boolean l_swapped = false;
        try
        {
            // When the context may change the entry's permissions itself, the read check and the
            // swap are both skipped.
            if (!p_context.isEntryPermissionable(p_entry))
            {
                if (!WorkflowWebuiCommon.canAddReadAccess(p_context, p_entry))
                {
                    return false;
                }
                if (WorkflowWebuiCommon.needSwapSecurityManager(p_entry, p_context))
                {
                    // The current manager is saved before the swap so that finally can put it
                    // back. A separate flag is kept because the saved manager may itself be null.
                    l_saved = p_context.getContextFileSystemSecurityManager6();
                    p_context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
                    l_swapped = true;
                }
            }
            // When the managers were swapped, this lookup and the grant below run with the
            // administrator's manager.
            AccessControlEntry l_ace = p_entry.getAccessControlEntry(p_principalID);
            if (l_ace != null && l_ace.isReadable())
            {
                return true;
            }
            WorkflowWebuiCommon.addReadAccessForUser(p_entry, p_principalID, p_context, true, false);
            return true;
        }
        catch (Exception l_e)
        {
            // Any failure, including one from the permission calls, gives false. The finally block
            // still restores a swapped manager.
            XSSLog.logException(53, "ApprovalAction:addReadPermission@" + Thread.currentThread().getName(), l_e);
            return false;
        }
        finally
        {
            if (l_swapped)
            {
                // restore the original security manager
                p_context.setFileSystemSecurityManager6(l_saved);
            }
        }
    }

    /**
     * @return the task's mandatory flag (node variable app_isMandatory); a task without it counts
     *         as mandatory, so it is never skipped by mistake
     */
    private static boolean isMandatory(ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        // The variable name is qualified by the node name, so each approval node keeps its own
        // mandatory flag.
        VariableValue l_value = p_task.getVariableContext().getVariable(
            WorkflowBuilder.getRealVariableName(
                p_task.getNodeName(), ApprovalStep.VARIABLE_APPROVAL_MANDATORY));
        return !(l_value instanceof BooleanValue) || ((BooleanValue) l_value).getBooleanVal();
    }
}
