package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

/**
 * This is the class which takes basic steps and treats them as extensibility steps.
 */
public class SimpleBasicStepRuntimeData extends ExtensibleTaskRuntimeData
{
	/**
	 * Basic steps are never interactive.
	 */
	@Override
	public final boolean isInteractive() throws WorkflowException
	{
		return false;
	}


	/**
	 * Returns the type of the current step.
	 *
	 * @return the type of the current step.
	 * @throws WorkflowException
	 */
	 @Override
	public String getTaskTypeName() throws WorkflowException
	{
		// The cast assumes the step data of every task reaching this class is a
		// CustomSimpleBasicStep; any other type throws ClassCastException. The type name is
		// translated for the current user.
		return DocflowDispatcher.trans( ( (CustomSimpleBasicStep)getExtensibleTask().getStepData() ).getTaskTypeName(), getCurrentUser() );
	}


	/**
	 * Registers this file's version string with ClassVersionCache once, when the class is loaded.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/SimpleBasicStepRuntimeData.java#1 $");
	}

}
