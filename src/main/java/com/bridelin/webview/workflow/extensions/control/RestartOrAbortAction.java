/*
 * Runtime action of the restart-or-abort task. On prepare it picks a user according to the step's
 * restarter type, reassigns the task to that user when the principal can be found, and sends the
 * participant notice. When the task finishes it sends the owner a progress notice and returns a
 * fixed result.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ValueFactory;

public class RestartOrAbortAction extends ExtensibleTaskAction {

	@Override
	public String prepare(String p_argument) throws WorkflowException {
		super.prepare(p_argument);
		ExtensibleTaskInstance l_task = getDocflowTaskInstance();
		ExtensibleFlowInstance l_instance = getDocflowTaskInstance()
				.getFlowInstance();
		RestartOrAbortStep l_step = (RestartOrAbortStep) l_task.getStepData();
		String l_userId = null;
		SafePrincipal l_user = new SafePrincipal();
		// Each branch can leave l_userId null: a missing flow instance, an unset restarter
		// principal or an unlisted type all skip setting the id.
		switch (l_step.getRestarterType()) {
		case INITIATOR:
			if (l_instance != null) {
				l_userId = l_instance.getInitiatorID();
			}
			break;
		case TEMPLATE_OWNER:
			if (l_instance != null) {
				l_userId = l_instance.getTemplateOwnerID();
			}
			break;
		case WORKFLOW_OWNER:
			// This goes through the overridable getWorkflowOwner, so a subclass can change how
			// this owner is found.
			l_userId = getWorkflowOwner();
			break;
		case PRINCIPAL:
			if (l_step.getRestarterPrincipal() != null) {
				l_userId = l_step.getRestarterPrincipal().getRawPrincipalId();
			}
			break;
		default:
			break;
		}
		try {
			// A lookup failure is rethrown as WorkflowException so that prepare keeps its declared
			// exception type.
			l_user.findPrincipal(l_userId);
		} catch (BridelinException l_xe) {
			throw new WorkflowException(l_xe);
		}
		// The task is reassigned only when a principal was found, using that principal's type;
		// otherwise this code leaves the assignment unchanged.
		if (l_user.getPrincipal() != null) {
			l_task.reassign(ValueFactory.createActorValue(l_userId, l_user
					.getActorValue().getPrincipalType()));
		}

		/* Send notification */
		Notifier l_notifier = new RestartOrAbortNotifier(l_task);
		l_notifier.notifyParticipant(null, getExecutionContext(), false);
		return "";
	}

	@Override
	public String afterFinished(String p_argument, String p_transitionToTake)
			throws WorkflowException {
		super.afterFinished(p_argument, p_transitionToTake);
		Notifier l_notifier = new RestartOrAbortNotifier(getDocflowTaskInstance());
		l_notifier.notifyOwnerOfProgress();
		// Returns this fixed string whatever transition was passed in.
		return "AB_WF";
	}

	/**
	 * <code>getWorkflowOwner</code> Gets workflow owner id for current workflow.
	 * 
	 * @return workflow owner id.
	 * @throws WorkflowException
	 *             workflow exception.
	 */
	protected String getWorkflowOwner() throws WorkflowException {
		ExtensibleFlowInstance l_instance = getDocflowTaskInstance()
				.getFlowInstance();
		return l_instance.getWorkflowOwnerID();
	}

	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/RestartOrAbortAction.java#1 $");
	}

}
