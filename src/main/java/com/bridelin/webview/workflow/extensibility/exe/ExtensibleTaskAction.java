/*
 * Base task action for extensible workflow steps. On prepare, it sends an error notification when
 * the task's runtime data is error-task data. It also offers setTaskIntoError so subclasses can
 * route a failing task to its error node. setTaskIntoError picks an error actor from an
 * ErrorAssignee value and stores it in the error node's actor variable. It then either aborts the
 * whole flow, when the current node has no ERROR_TRANS, or stores the notification text and sets
 * the task's error status. getErrorAssignee supplies the default assignee, and
 * sendErrorNotification emails a principal found through the cached user lookup.
 */
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.ErrorTaskNotifier;
import com.bridelin.webview.workflow.extensibility.def.ErrorTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TaskActionBase;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.def.TaskNode;

/**
 * Extensible task action base
 *
 */
public class ExtensibleTaskAction extends TaskActionBase {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/ExtensibleTaskAction.java#1 $");
	}

	@Override
	public String prepare(String p_argument) throws WorkflowException {
		// The base prepare runs first, and its result is returned unchanged; the notification
		// below only adds a side effect.
		String l_result = super.prepare(p_argument);
		
		ExtensibleTaskInstance l_task = this.getDocflowTaskInstance();
		// getExtRuntimeData returns null when the task has no runtime data, and instanceof is
		// false for null, so no notification is sent then; runtime data of a non-extensible class
		// throws instead.
		ExtensibleTaskRuntimeData l_runtimeData = l_task.getExtRuntimeData();
		if (l_runtimeData instanceof ErrorTaskRuntimeData) {
			// A failure to notify is only logged, so prepare still returns the base result and the
			// task goes on.
			try {
				String p_notification = ((ErrorTaskRuntimeData)l_runtimeData).getErrorNotification();
				Notifier l_notifier = new ErrorTaskNotifier(l_task);
				l_notifier.notifyParticipantOfError(p_notification);
			} catch (WorkflowException l_e) {
				XSSLog.logException(53, "Error while sending error notification", l_e);
			}
		}
		
		return l_result;
	}
	
	/**
	 * Sends mail only when the principal has a non-empty address; lookup failures are logged and
	 * swallowed, so callers never see an BridelinException.
	 */
	public void sendErrorNotification(String l_principalID, String p_subject, String p_htmlMessage, String p_textMessage) throws WorkflowException {
		try {
			UserBase l_principal = WorkflowWebuiCommon.findUserCached(l_principalID);
			String l_emailAddress = l_principal.getEmailAddress();
			if (l_emailAddress != null && l_emailAddress.length() > 0) {
				
				if (XSSLog.m_bWorkflowTrace) {
					XSSLog.log(51, "ExtensibleFlowInstance: 540", "Emailing error notification [" + l_principal.getDisplayName() + "/" + l_principal.getPrincipalID() + "] to [" + l_emailAddress + "]"); 
				}
				EmailUtils.sendEmail(l_emailAddress, p_subject, p_htmlMessage, p_textMessage);	
				
			}
		} catch (BridelinException l_xe) {
			XSSLog.log(53, "TaskActionBase:134", l_xe.getMessage());
		}
	}
	
	
	/**
	 * setTaskIntoError turns PROCESS_OWNER, WORKFLOW_OWNER and TEMPLATE_OWNER into a "USER" actor
	 * built from the flow's initiator, workflow owner or template owner ID; TASK_ASIGNEE reuses
	 * the task's current assignee.
	 */
	public enum ErrorAssignee { PROCESS_OWNER, TEMPLATE_OWNER, TASK_ASIGNEE, WORKFLOW_OWNER };
	
	/**
	 * Each call wraps the current task instance in a new ExtensibleTaskInstance; nothing is cached
	 * between calls.
	 */
	public ExtensibleTaskInstance getDocflowTaskInstance() throws WorkflowException {
		return new ExtensibleTaskInstance(getTaskInstance());
	}
	
	
	/**
	 * Returns WORKFLOW_OWNER unless a subclass overrides it; subclasses pass it to
	 * setTaskIntoError as the default assignee.
	 */
	public ErrorAssignee getErrorAssignee() throws WorkflowException {
		return ErrorAssignee.WORKFLOW_OWNER;
	}
	
	/**
	 * This method must be called by task action to set task into error. Null actor or errorStatus cannot be passed.
	 * @param p_assignee
	 * @param p_errorStatus
	 * @param p_notification
	 * @throws WorkflowException
	 */
	public void setTaskIntoError(ErrorAssignee p_assignee, String p_errorStatus, String p_notification) throws WorkflowException {
		ExtensibleTaskInstance l_task = this.getDocflowTaskInstance();
		
		ExtensibleFlowInstance l_instance = l_task.getFlowInstance(); 
		ActorValue l_errorActor = null;
		
		// A null p_assignee throws NullPointerException here, before any variable is written; the
		// default branch is reached only by a constant the cases do not list.
		switch (p_assignee) {
			case PROCESS_OWNER: l_errorActor = ValueFactory.createActorValue(l_instance.getInitiatorID(), "USER"); 
				break;
			case WORKFLOW_OWNER: l_errorActor = ValueFactory.createActorValue(l_instance.getWorkflowOwnerID(), "USER"); 
				break;
			case TEMPLATE_OWNER: l_errorActor = ValueFactory.createActorValue(l_instance.getTemplateOwnerID(), "USER"); 
				break;
			
			// Unlike the other cases, this keeps whatever actor value the task already has instead
			// of creating a "USER" actor.
			case TASK_ASIGNEE: l_errorActor = l_task.getAssignedTo(); 
				break;
			default: 
				throw new WorkflowException("Unsupported value " + p_assignee.toString());
		}
		
		
		// The error node's name is derived from the current node's name, and the cast below
		// expects that node to exist in the definition and to be a TaskNode.
		String l_errorNodeName = WorkflowBuilder.getErrorNodeName(l_task.getNodeName());
		ProcessDefinition l_def = l_task.getFlowInstance().getProcessDefinition();
		String l_actorVar = ((TaskNode)l_def.getNode(l_errorNodeName)).getActorVariable();
				
		// The actor variable is written before the ERROR_TRANS check, so it is set even when the
		// flow is aborted below.
		l_task.getVariableContext().setVariable(l_actorVar, l_errorActor);
		
		UserBase l_errorUserBase = null;
		try {
			// The user is looked up so the abort reason can be localised for them; a lookup
			// failure is rethrown as WorkflowException, so neither the abort nor the error status
			// below happens.
			l_errorUserBase = WorkflowWebuiCommon.findUserCached(l_errorActor.getPrincipalID());
		} catch (BridelinException l_ex) {
			throw new WorkflowException(l_ex);
		}
		
		//We need to enable error transitions only when ERROR_TRANS is currently on the node we are processing
		if (!l_def.getNode(l_task.getNodeName()).hasLeavingTransition("ERROR_TRANS")) {
			// The message bundle depends on both the error user and the execution context's user;
			// the abort reason fills XM_LABEL_WF_ABORTED_REASON with the localised task type name.
			MessageBundle l_bundle = WorkflowWebuiCommon.getMessageBundleForProgressNotifications(l_errorUserBase, getExecutionContext().getContextUser());
			l_instance.abort(l_bundle.getFormattedString("XM_LABEL_WF_ABORTED_REASON", l_bundle.getString(l_task.getTaskTypeName())));
		} else {
			// p_notification must be non-null here, and its length is checked against
			// ErrorTaskRuntimeData.MAX_NOTIFICATION_LENGTH before the notification variable or the
			// status is written.
			if (p_notification.length() > ErrorTaskRuntimeData.MAX_NOTIFICATION_LENGTH) {
				throw new WorkflowException("Notification text for error tasks exceeded maximal length (50000)");
			}
			// The text is stored as a long string in the error node's own "taskErrorNotification"
			// variable before the task's error status is set.
			l_task.getVariableContext().setVariable(WorkflowLogicDefinition.getRealVariableName(l_errorNodeName, "taskErrorNotification"), ValueFactory.createLongStringValue(p_notification));
			l_task.setErrorStatus(p_errorStatus);
		}
	}
	
}
