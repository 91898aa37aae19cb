package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Basic action that runs execute and puts the task into error when a message key is returned
 *
 */
public abstract class SimpleBasicAction extends ExtensibleTaskAction {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/SimpleBasicAction.java#1 $");
	}

	/**
	 * This method returns error message key or empty string for OK  
	 * @param p_argument
	 * @return
	 * @throws WorkflowException
	 */
	public abstract String execute(String p_argument) throws WorkflowException;
	
	/**
	 * This RESULT_OK can be returned from execute to indicate success
	 */
	public final static String RESULT_OK = "";

	/**
	 * Final so that subclasses supply only execute; null or empty means success and leads to
	 * DF_TRANS.
	 */
	public final String prepare(String p_argument) throws WorkflowException {
		super.prepare(p_argument);
		String l_res = execute(p_argument);

		if (l_res == null || l_res.length() == 0) {
			return "DF_TRANS";
		}
		else {
			// The task is put into error before ERROR_TRANS is returned, so the error node's
			// variables are set by the time the transition runs.
			setError(l_res);
			return "ERROR_TRANS";
		}
	}
	public final String afterFinished(String p_argument, String p_transitionToTake) throws WorkflowException {
		return super.afterFinished(p_argument, p_transitionToTake);
	}

	public final String timerTriggered(String p_timerName, String p_transitionName) throws WorkflowException {
		return super.timerTriggered(p_timerName, p_transitionName);
	}

	private void setError(String p_messageKey) throws WorkflowException {
		// The returned key is translated for the execution context and becomes both the error
		// status and part of the notification.
		String l_errorStatus = DocflowDispatcher.trans(p_messageKey,
				this.getExecutionContext());
		String l_notification = DocflowDispatcher.trans(
				"XM_MESSAGE_WF_ERROR_DURING_TASK_EXECUTION",
				new Object[] { l_errorStatus }, this.getExecutionContext());
		setTaskIntoError(getErrorAssignee(), l_errorStatus, l_notification);
	}
}
