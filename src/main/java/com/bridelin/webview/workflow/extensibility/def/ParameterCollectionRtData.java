package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ValueFactory;

/**
 * Runtime data of the interactive parameter collection task, which sends the user
 * to the parameter collector.
 */
public class ParameterCollectionRtData extends ExtensibleTaskRuntimeData 
{
	@Override
	public String getTaskTypeName() throws WorkflowException 
	{
		return DocflowDispatcher.trans("XM_OBJECT_WF_PARAMETER_COLLECTION",getCurrentUser()); //$NON-NLS-1$
	}
	
	@Override
	public TaskDetailUIHandler getUIHandler() 
	{
		return new ParameterCollectionTaskDetailUIHandler();
	}

	@Override
	public boolean isInteractive() throws WorkflowException 
	{
		// Always interactive, so the task waits for a user instead of running automatically.
		return true;
	}
	
	/**
	 * Stores the id of the flow started from the collected parameters in the
	 * task's variable context.
	 */
	public void setStartedFlow(String p_id) throws WorkflowException 
	{
        // The variable is defined with an empty string default by ParameterCollectionStep, so an
        // empty value means no flow was started.
        getExtensibleTask().getVariableContext().setVariable(ParameterCollectionStep.VARIABLE_PARAM_FLOW_TARGET, ValueFactory.createStringValue(p_id));
	}

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ParameterCollectionRtData.java#1 $"); //$NON-NLS-1$
	}
}
