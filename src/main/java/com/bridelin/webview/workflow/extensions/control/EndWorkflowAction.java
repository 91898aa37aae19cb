/*
 * Runtime action of the end-workflow task: after the base preparation it returns the same
 * transition name that EndWorkflowStep wires from its task node to the process end node.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskAction;
import com.bridelin.workflow.api.WorkflowException;

public class EndWorkflowAction extends ExtensibleTaskAction {

	@Override
	public String prepare(String p_argument) throws WorkflowException {
		super.prepare(p_argument);
		return EndWorkflowStep.END_WORKFLOW_TRANSITION;
	}

	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/EndWorkflowAction.java#1 $");
	}

}
