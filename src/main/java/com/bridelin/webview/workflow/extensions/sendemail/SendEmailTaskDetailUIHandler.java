/*
 * Connects the send-email task to its detail controller. getInitialPage starts
 * SendEmailTaskDetailController with the task's email data and ID, and returnFromSubflow applies
 * its result when that subflow ends. OK stores the edited email data and completes the task,
 * CANCELLED and the error ID simply return to the task list, and REASSIGN hands the task to the
 * selected user or group. The handler renders no page itself, so its JSP name is empty and
 * updateRuntimeDataFromJsp ignores the request.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.workflow.api.WorkflowException;

public class SendEmailTaskDetailUIHandler extends TaskDetailUIHandler {

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailTaskDetailUIHandler.java#1 $");
    }

	public String getTaskDetailJSPName() throws WorkflowException{
		return "";
	}

	public String getInitialPage(String p_firstJspPage, ExtensibleTaskRuntimeData p_taskData) throws WorkflowException {
		// The cast requires SendEmailTaskRuntimeData. The controller uses the task ID to reload
		// the task each time it shows the page.
		return callSubflowController(new SendEmailTaskDetailController(((SendEmailTaskRuntimeData)p_taskData).getEmailData(), p_taskData.getExtensibleTask().getID() ),TASK_DETAIL_ID);
	}
	
	//NOTE: data in p_dataFromJsp are ignored - the page is handled by the subflow controller,
	//so just return to tasklist
	public String updateRuntimeDataFromJsp(RequestData p_dataFromJsp, ExtensibleTaskRuntimeData p_taskData) throws WorkflowException{
		return "...tasklist";
	}
	
	public String returnFromSubflow(SubflowController p_subflow, String p_id, ExtensibleTaskRuntimeData p_taskData, Context p_context) throws WorkflowException{
		if (TASK_DETAIL_ID.equals(p_id)){
			SendEmailTaskRuntimeData l_runtimeData = (SendEmailTaskRuntimeData) p_taskData;
			SendEmailTaskDetailController l_controller = (SendEmailTaskDetailController) p_subflow;
			switch(l_controller.getSubflowResult()){
			case OK:
				// setEmailData also writes the data to the step-specific variable, so the edits
				// are stored before the task is marked completed.
				l_runtimeData.setEmailData(l_controller.getEmailTaskData());
				l_runtimeData.getExtensibleTask().setCompleted();
				return "...tasklist";
			case CANCELLED:
				return "...tasklist";
			case REASSIGN:
				String l_principalId = l_controller.getPrincipalIDToReassign();
				SafePrincipal l_safePrincipal = WorkflowWebuiCommon.findPrincipalSafe(l_principalId);
				// Only a user or a group can take over the task; any other principal aborts with
				// an exception.
				if (l_safePrincipal.isUserOrGroup()){
					l_runtimeData.getExtensibleTask().reassign(l_safePrincipal.getActorValue());
				} else {
					throw new WorkflowException("Task can not be reasigned to user which is neither USER nor GROUP.");
				}
				return "...tasklist";
			default:
				throw new WorkflowException("Unknown ID in SendEmailTaskDetailUIHandler.returnFromSubflow()");
			}
		}
		
		if (TASK_DETAIL_ERROR_ID.equals(p_id)){
			//nothing to do - just return to tasklist
			return "...tasklist";
		}
		// Any ID other than the two above is an error.
		throw new WorkflowException("Unknown ID in SendEmailTaskDetailUIHandler.returnFromSubflow()");
	}
	
	private static final String TASK_DETAIL_ID="taskDetailID";
	private static final String TASK_DETAIL_ERROR_ID="taskDetailErrorID";
	
}
