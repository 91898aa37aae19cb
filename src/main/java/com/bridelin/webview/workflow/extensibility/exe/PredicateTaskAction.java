package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ValueFactory;

/**
 * For predicate tasks that are either 'then' or 'else' steps.
 */
public class PredicateTaskAction extends ExtensibleTaskAction {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/PredicateTaskAction.java#1 $");
	}
	
	/**
	 * Sets the step result variable which is then used for predicate transition evaluation
	 * @param p_result
	 * @throws WorkflowException
	 */
	protected void setStepResult(boolean p_result) throws WorkflowException {
		// The variable name comes from the step ID, so each step has its own result for the
		// predicate transitions to read.
		getTaskInstance().getVariableContext().setVariable(
				WorkflowBuilder.getRealStepResultVariableName(getTaskInstance().getStepID()),
				ValueFactory.createBooleanValue(p_result));
	}
}
