/*
 * Converts the single restarter principal held by a RestartOrAbortStep during a principal ID
 * conversion. getStepDataPrincipalIds reports that principal's raw ID, and
 * saveConvertedStepDataPrincipalIds later replaces the principal when the caller passes back a
 * different new ID. Both step-data methods throw a WorkflowException for any step that is not a
 * RestartOrAbortStep. Runtime data and variables report no principal IDs here, so those methods
 * return empty arrays, do nothing, or return null.
 */
package com.bridelin.webview.workflow.extensions.control.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.control.RestartOrAbortStep;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.VariableValue;

public class RestartOrAbortStepConvertor extends PrincipalIdConverter
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/upgrade/RestartOrAbortStepConvertor.java#1 $");
	}
	
	public RestartOrAbortStepConvertor()
	{		
	}

	/**
	 * Gives a one-element array holding the restarter's raw ID, or an empty array when the step
	 * has no restarter, so the caller's old-ID array holds at most one entry.
	 */
	public String[] getStepDataPrincipalIds(CustomStepBase p_step) throws WorkflowException
	{
		if(!(p_step instanceof RestartOrAbortStep))
		{
			throw new WorkflowException("RestartOrAbortStepConvertor:17, Step should be instance of RestartOrAbortStep");
		}
		RestartOrAbortStep l_raStep = (RestartOrAbortStep)p_step;
		SafePrincipal l_safePrincipal = l_raStep.getRestarterPrincipal();
		if(l_safePrincipal != null)
		{
			return new String[]{l_safePrincipal.getRawPrincipalId()};
		}
		else
		{
			return new String[0];
		}
	}

	public void saveConvertedStepDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs, CustomStepBase p_step) throws WorkflowException
	{
		if(!(p_step instanceof RestartOrAbortStep))
		{
			throw new WorkflowException("RestartOrAbortStepConvertor:17, Step should be instance of RestartOrAbortStep");
		}
		RestartOrAbortStep l_raStep = (RestartOrAbortStep)p_step;
		// The step stores one restarter, so more than one new ID cannot be mapped; an empty array
		// or a null or empty first ID leaves the step unchanged.
		if(p_newPIDs.length > 1)
		{
			throw new WorkflowException("RestartOrAbortStepConvertor:25, Can't convert step data (step ID: "+l_raStep.getStepID()+"). Array of principal IDs was expected to have length of 1 at most");
		}
		else if(p_newPIDs.length == 1 && p_newPIDs[0] != null && !"".equals(p_newPIDs[0]))
		{
			// p_oldPIDs must hold at least one element here; an unchanged ID needs no lookup.
			if(p_newPIDs[0].equals(p_oldPIDs[0]))
			{
				//nothing to do here
			}
			else
			{
				//Check that the old principal ID matches the current principal ID stored in the custom step.
				if(!p_oldPIDs[0].equals(l_raStep.getRestarterPrincipal().getRawPrincipalId())) 
				{
					throw new WorkflowException("RestartOrAbortStepConverter:49, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
				}
				// Runs only after the old ID matched the stored restarter, so a restarter changed
				// since the IDs were read is never overwritten.
				l_raStep.setRestarterPrincipal(WorkflowWebuiCommon.findPrincipalSafe(p_newPIDs[0]));
			}
		}
	}

	/**
	 * The step keeps no principal IDs in runtime data, so there is nothing for
	 * saveRuntimeDataPrincipalIds to store.
	 */
	public String[] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow, CustomStepBase p_step) throws WorkflowException
	{
		return new String[0];
	}

	public void saveRuntimeDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs, ExtensibleFlowInstance p_flow, CustomStepBase p_step) throws WorkflowException
	{
	}

	public String[] getGlobalVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException
	{		
		return new String[0];
	}

	public String[] getTaskVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException
	{
		return new String[0];
	}

	public String[] getStepVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException
	{
		return new String[0];
	}

	public String[] getPIDsForVariable(String p_varName, VariableScope p_scope, VariableValue p_value) throws WorkflowException
	{
		return new String[0];
	}

	public VariableValue convertVariableValue(String p_varName, VariableScope p_scope, String[] p_oldPIDs, String[] p_newPIDs, VariableValue p_oldValue) throws WorkflowException
	{
		// No variable names are reported above, so null is returned for any variable passed in.
		return null;
	}

}
