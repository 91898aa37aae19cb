/*
 * A principal id converter that reports no ids and changes nothing: every query returns an empty
 * array, convertVariableValue returns null and both save methods do nothing. A custom step can
 * return it from getPrincipalIdConvertor, which ParameterCollectionStepConvertor requires to be
 * non-null; its empty id list then adds no ids to the combined list.
 */
package com.bridelin.webview.workflow.extensibility.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.VariableValue;

public class NoopPrincipalIdConvertor extends PrincipalIdConverter {

	@Override
	public VariableValue convertVariableValue(String p_varName,
			VariableScope p_scope, String[] p_oldPIDs, String[] p_newPIDs,
			VariableValue p_oldValue) throws WorkflowException {
		// Returns null rather than a converted value, so callers get no replacement value from
		// this converter.
		return null;
	}

	@Override
	public String[] getGlobalVariableNamesContainingPIDs(CustomStepBase p_step)
			throws WorkflowException {
		// A new empty array, never null, so a caller looping over the result runs zero times.
		return new String[0];
	}

	@Override
	public String[] getPIDsForVariable(String p_varName, VariableScope p_scope,
			VariableValue p_value) throws WorkflowException {
		return new String[0];
	}

	@Override
	public String[] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow,
			CustomStepBase p_step) throws WorkflowException {
		return new String[0];
	}

	@Override
	public String[] getStepDataPrincipalIds(CustomStepBase p_step)
			throws WorkflowException {
		return new String[0];
	}

	@Override
	public String[] getStepVariableNamesContainingPIDs(CustomStepBase p_step)
			throws WorkflowException {
		return new String[0];
	}

	@Override
	public String[] getTaskVariableNamesContainingPIDs(CustomStepBase p_step)
			throws WorkflowException {
		return new String[0];
	}

	/**
	 * Does nothing; with no step ids reported, ParameterCollectionStepConvertor passes this method
	 * empty arrays.
	 */
	@Override
	public void saveConvertedStepDataPrincipalIds(String[] p_newPIDs,
			String[] p_oldPIDs, CustomStepBase p_step)
			throws WorkflowException {
	}

	@Override
	public void saveRuntimeDataPrincipalIds(String[] p_newPIDs,
			String[] p_oldPIDs, ExtensibleFlowInstance p_flow,
			CustomStepBase p_step) throws WorkflowException {
	}

	static {
		ClassVersionCache
		.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/upgrade/NoopPrincipalIdConvertor.java#1 $");
	}
}
