/*
 * Decision service node that reads the boolean variable named by the action argument. It returns
 * THEN_TRANS when that value is true and ELSE_TRANS when it is false.
 */
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.ServiceNodeAction;
import com.bridelin.workflow.api.graph.data.BooleanValue;
import com.bridelin.workflow.api.graph.data.VariableValue;

/**
 * A trivial class for running decisions based on the boolean step result variable.
 *
 */
public class IfDecisionAction extends ServiceNodeAction {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/IfDecisionAction.java#1 $");
	}

	public String prepare(String p_argument) throws WorkflowException {
		super.prepare(p_argument);
		
		// This initial true is always either replaced by the variable's value or left unused
		// because the method throws.
		boolean l_result = true;
		
		String l_resultVarName = p_argument;

		// The argument is used as the variable name; a missing variable is not an instance of
		// BooleanValue, so it throws just as a value of another type does.
		VariableValue l_resultVarValue = getTaskInstance().getVariableContext().getVariable(l_resultVarName);
		if (l_resultVarValue instanceof BooleanValue) {
			l_result = ((BooleanValue)l_resultVarValue).getBooleanVal();
		} else {
			throw new WorkflowException("Step result variable is not of boolean type");
		}
		
		if (l_result) {
			return "THEN_TRANS";
		} else {
			return "ELSE_TRANS";
		}
	}

}
