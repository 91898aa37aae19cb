/*
 * Base for per-step converters that report and rewrite principal ids held by a workflow step. Step
 * definition data and runtime flow data each have a get/save pair: the get returns the current
 * ids, and the save takes new and old arrays in that same order. Variable handling is split into
 * finding variable names per scope, listing the ids in a variable value and producing a converted
 * value.
 */
package com.bridelin.webview.workflow.extensibility.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.VariableValue;

public abstract class PrincipalIdConverter {

	/**
	 * Scopes match the three name queries: global, task and step variables.
	 */
	public enum VariableScope {
		GLOBAL,
		TASK,
		STEP,
	}


	public abstract String[] getStepDataPrincipalIds(CustomStepBase p_step) throws WorkflowException;

	/**
	 * Receives new and old ids aligned index by index with the array getStepDataPrincipalIds
	 * returned for the same step.
	 */
	public abstract void saveConvertedStepDataPrincipalIds(String[] p_newPIDs,
														   String[] p_oldPIDs,
														   CustomStepBase p_step)
		throws WorkflowException;
	
	public abstract String[] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow, CustomStepBase p_step)
		throws WorkflowException;

	/**
	 * Same pairing as the step data save, for ids read by getRuntimeDataPrincipalIds.
	 */
	public abstract void saveRuntimeDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs,
								ExtensibleFlowInstance p_flow, CustomStepBase p_step)
		throws WorkflowException;
	
	public abstract String[] getGlobalVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException;
	
	public abstract String[] getTaskVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException;
	
	public abstract String[] getStepVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException;
	
	public abstract String[] getPIDsForVariable(String p_varName, VariableScope p_scope, VariableValue p_value)
		throws WorkflowException;
	
	/**
	 * The old and new id arrays are aligned by index, as in the save methods.
	 */
	public abstract VariableValue convertVariableValue(String p_varName,
													   VariableScope p_scope,
													   String[] p_oldPIDs, String[] p_newPIDs,
													   VariableValue p_oldValue)
		throws WorkflowException;
	
	static {
		ClassVersionCache
		.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/upgrade/PrincipalIdConverter.java#1 $");
	}
}
