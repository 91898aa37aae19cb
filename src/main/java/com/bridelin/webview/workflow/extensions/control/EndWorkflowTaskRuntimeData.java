/*
 * Runtime data for the end-workflow task node: the task asks for no user input, and its displayed
 * type name is the step's label key translated for the current user through DocflowDispatcher.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.workflow.api.WorkflowException;

public class EndWorkflowTaskRuntimeData extends ExtensibleTaskRuntimeData {

	@Override
	public boolean isInteractive() throws WorkflowException {
		return false;
	}

	@Override
	public String getTaskTypeName() throws WorkflowException {
		// The cast assumes the task's step data is an EndWorkflowStep.
		EndWorkflowStep l_step = (EndWorkflowStep) getExtensibleTask()
				.getStepData();
		return DocflowDispatcher.trans(l_step.getTaskTypeName(),
				getCurrentUser());
	}

	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/EndWorkflowTaskRuntimeData.java#1 $");
	}

}
