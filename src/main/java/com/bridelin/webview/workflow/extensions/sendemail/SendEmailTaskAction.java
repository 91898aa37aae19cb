/*
 * Runs a custom workflow task that, depending on its argument, either sends the configured emails
 * or hands the task to a configured owner. prepare dispatches on the SendEmailActionType name:
 * SEND_EMAIL sends mail and picks an error or default transition, while UPDATE_DATA reassigns the
 * task and notifies the new participant. afterFinished, for UPDATE_DATA only, stores the
 * completing user's email address and principal ID as step-specific workflow variables and tells
 * the workflow owner. timerTriggered compares lateness before and after the base timer handling,
 * so delay notices go out once, when the task first becomes late.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

public class SendEmailTaskAction extends ExtensibleTaskAction {
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailTaskAction.java#1 $");
    }

    // possible actions of the send-email and change-task-owner tasks
    public enum SendEmailActionType { SEND_EMAIL, UPDATE_DATA };
    
    
    @Override
    public String prepare(String p_argument) throws WorkflowException {
        super.prepare(p_argument);
        
        try {
            // The cast assumes the task's extension runtime data is SendEmailTaskRuntimeData; a
            // ClassCastException is not caught below.
            SendEmailTaskRuntimeData l_runtimeData = (SendEmailTaskRuntimeData) getDocflowTaskInstance().getExtRuntimeData();
            EmailTaskData l_emailData = l_runtimeData.getEmailData();
            
            // Enum.valueOf throws IllegalArgumentException for an unknown name, which the catch
            // turns into a WorkflowException. Any IllegalArgumentException raised elsewhere inside
            // the try gets the same message.
            if (SendEmailActionType.SEND_EMAIL == SendEmailActionType.valueOf(p_argument)) {
                String l_errorMessage = SendEmailUtil.sendEmails(l_emailData, getDocflowTaskInstance(), getExecutionContext());
                // returns error message or empty string
                if (!"".equals(l_errorMessage)) {
                    // setError translates the message key and puts the task into error before the
                    // error transition is returned.
                    setError(l_errorMessage);
                    return "ERROR_TRANS";
                } else {
                    return "DF_TRANS";
                }
            } else { // update task data
                // assign task to selected task owner
                ExtensibleTaskInstance l_task = getDocflowTaskInstance(); // for readability of the next two lines
                // Throws when no owner is configured or the owner resolves to a principal type
                // that cannot own a task.
                ActorValue l_actor = convertTaskOwnerToActorValue(l_emailData.getTaskOwner());
                l_task.reassign(l_actor);
                // The first notice goes out with the delay flag false. If the task is already late
                // at reassignment, a second pair of delay notices follows.
                notifyParticipant(l_task);
                // notify participant and owner if task is already late
                if (l_task.isLate()) {
                    notifyParticipantAndOwnerOfDelay(l_task);
                }
            }
            // Only the UPDATE_DATA path reaches here, returning an empty string instead of a
            // transition name.
            return "";
        } catch (IllegalArgumentException l_ex) {
            throw new WorkflowException("Task action argument has unknown value in SendEmailTaskAction.prepare()");
        }
    }
    
    @Override
    public String afterFinished(String p_argument, String p_transitionToTake) throws WorkflowException {
        // The valueOf below has no catch, so an unknown argument escapes as
        // IllegalArgumentException.
        super.afterFinished(p_argument, p_transitionToTake);
        
        // following part is executed only for update-task-data tasks
        if (SendEmailActionType.UPDATE_DATA == SendEmailActionType.valueOf(p_argument)) {
            // store in workflow-data the email address of the sender
            int l_stepID = getDocflowTaskInstance().getStepData().getStepID();
            // Throws if the task has no completing user or that user cannot be found. The variable
            // name is tied to the step ID, so each step keeps its own sender address.
            StringValue l_address = ValueFactory.createStringValue(getEmailAddressOfSender());
            getDocflowTaskInstance().getVariableContext().setVariable(
                    WorkflowLogicDefinition.createStepSpecificVariableName(l_stepID, "sender_address"), l_address);
            // also store principal ID of the user who completed the task
            StringValue l_principalID = ValueFactory.createStringValue(getDocflowTaskInstance().getCompletedBy());
            getDocflowTaskInstance().getVariableContext().setVariable(
                    WorkflowLogicDefinition.createStepSpecificVariableName(
                            l_stepID, "sender_principal_id"), l_principalID);
    
            // send out notification to owner of workflow that participant has completed its step.
            notifyOwnerOfProgress(getDocflowTaskInstance());
        }
        // A given transition wins; null or "" falls back to "DF_TRANS".
        if ( p_transitionToTake != null && p_transitionToTake.length() > 0 ) {
            return p_transitionToTake;
        } else {
            return "DF_TRANS";
        }
    }

    @Override
    public String timerTriggered(String p_timerName, String p_transitionName)
    throws WorkflowException {
        // Check the state of the task before we call super().
        ExtensibleTaskInstance l_task = getDocflowTaskInstance();
        // Lateness is read before super runs because the base timer handling may be what marks the
        // task late.
        boolean l_late = l_task.isLate();
        
        super.timerTriggered(p_timerName, p_transitionName);
        
        // if this is first change from "not-late" to "late" then notify user
        if (!l_late && l_task.isLate()) {
            // Runs only on the change from not late to late. Later timer firings on an already
            // late task send nothing.
            notifyParticipantAndOwnerOfDelay(l_task);
        }
        
        return "";
    }
    

    //---------------------------------------- auxiliary methods
    /**
    * Handles an error thrown by Send Email Task.
    */
    private void setError(String p_messageKey) throws WorkflowException {
       String l_errorStatus = DocflowDispatcher.trans(p_messageKey, getExecutionContext());
       // The translated error status is embedded as the single argument of the generic task-error
       // message.
       String l_notification = DocflowDispatcher.trans("XM_MESSAGE_WF_ERROR_DURING_TASK_EXECUTION",
                                                       new Object[] {l_errorStatus},
                                                       getExecutionContext());
       // Both the status and the notification text go to whoever getErrorAssignee names.
       setTaskIntoError(getErrorAssignee(), l_errorStatus, l_notification);
    }
    
    /**
     * Throws when the task is not completed or the completing user cannot be found. A
     * BridelinException from the lookup is wrapped in a WorkflowException.
     */
    private String getEmailAddressOfSender() throws WorkflowException {
        String l_principalID = getDocflowTaskInstance().getCompletedBy();
        // A null completer means the task has not finished yet, so there is no sender to look up.
        if (l_principalID == null) {
            throw new WorkflowException("You can not get the sender's address when task was not yet completed");
        }
        try {
            UserBase l_user = WorkflowWebuiCommon.findUserCached(getDocflowTaskInstance().getCompletedBy());
            if (l_user == null) {
                throw new WorkflowException("Unable to find user who just completed the task");
            }

            return l_user.getEmailAddress();
        } catch (BridelinException l_xe) {
            // Lookup failures are rethrown as WorkflowException to match the method's declared
            // exception.
            throw new WorkflowException(l_xe);
        }        
    }
    
    /**
     * Maps a TaskOwner to an ActorValue. WORKFLOW_INITIATOR becomes a USER actor for the flow's
     * initiator ID. Users and groups use their own actor value. Deleted or unknown users still
     * yield a USER actor built from the raw principal ID, so reassignment goes through. Any other
     * principal type, or a null owner, throws.
     */
    private ActorValue convertTaskOwnerToActorValue(TaskOwner p_taskOwner) throws WorkflowException {
        ActorValue l_actor = null;
        if (p_taskOwner != null) {
            // workflow initiator is another way how to represent user; other principal types must be handled differently
            if (p_taskOwner.getTaskOwnerType() == TaskOwner.TaskOwnerType.WORKFLOW_INITIATOR ) {
                l_actor = ValueFactory.createActorValue(getDocflowTaskInstance().getFlowInstance().getInitiatorID(), "USER");
            } else {
                SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe(p_taskOwner.getTheOnlyPrincipalID());
                if (l_principal.isUserOrGroup()) {
                    l_actor = l_principal.getActorValue();
                } else if ((l_principal.getType() == SafePrincipal.Type.DELETED_USER) ||
                           (l_principal.getType() == SafePrincipal.Type.UNKNOWN_USER)) {
                    l_actor = ValueFactory.createActorValue(l_principal.getRawPrincipalId(), "USER");
                } else {
                    throw new WorkflowException("Forbidden Task Owner type " + l_principal.getType());
                }
            }
        } else {
            throw new WorkflowException("Task Owner is not defined");
        }

        return l_actor;
    }
    
    private void notifyOwnerOfProgress(ExtensibleTaskInstance p_task) {
        // Each helper builds a fresh SendEmailNotifier around the given task; no notifier state is
        // shared between calls.
        Notifier l_notifier = new SendEmailNotifier(p_task);
        l_notifier.notifyOwnerOfProgress();
    }

    private void notifyParticipant(ExtensibleTaskInstance p_task) throws WorkflowException {
        Notifier l_notifier = new SendEmailNotifier(p_task);
        l_notifier.notifyParticipant(p_task.getAssignedTo(), getExecutionContext(), false);
    }

    private void notifyParticipantAndOwnerOfDelay(ExtensibleTaskInstance p_task) throws WorkflowException {
        Notifier l_notifier = new SendEmailNotifier(p_task);
        // The participant notice is sent with the delay flag true before the owner is told of the
        // delay.
        l_notifier.notifyParticipant(p_task.getAssignedTo(), getExecutionContext(), true);
        l_notifier.notifyOwnerOfDelay();
    }
}
