/*
 * Exposes the runtime view of an external tool task node: it reads and writes the node-scoped
 * workflow variables "exttoolstatus" and "exttoolexcode" that ExternalToolStep.addWorkflowLogic
 * declares, and derives a localized task type name from the selected tool. Variable names are
 * qualified with the node name through WorkflowBuilder.getRealVariableName, so each task node
 * keeps its own status and exit code.
 */
package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.IntegerValue;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.exe.VariableContextInstance;

public class ExternalToolRuntimeData extends ExtensibleTaskRuntimeData {

	public boolean isInteractive() throws WorkflowException{
		return false;
	}
	
	@Override
	public String getTaskTypeName() throws WorkflowException {
		// The step definition is fetched once and cached in m_step, so later calls reuse it for
		// the configuration lookup.
		if (m_step == null){
			m_step = (ExternalToolStep) getExtensibleTask().getStepData();	
		}
		// The runtime configuration data tells which tool was selected; that tool's task type name
		// is the message key, and its id chooses the bundle the key is translated against.
		ExternalToolStepData l_data = ExternalToolAction.getRuntimeConfigData(getExtensibleTask(), m_step.getStepConfig());
		String l_key = l_data.getSelectedTool().getTaskTypeName(); 
		String l_toolId = l_data.getSelectedTool().getId();
		MessageBundle l_bundle = ExternalToolAction.loadToolBundle(l_toolId, m_step.getStepConfig(), getCurrentUser());
		
		// A missing bundle is reported as a workflow error naming both the step and the tool id,
		// instead of falling back to the untranslated key.
		if (l_bundle == null){
			throw new WorkflowException("The custom workflow step " + m_step.getExtensibilityId() + " or its substep " + l_toolId  + " has private message bundle " +
					" configured which was not found");
		}
		
		return DocflowDispatcher.customTrans(l_bundle, l_key, null);
	}
	
	@Override
	public String getSpecificStatus() throws WorkflowException {
		ExtensibleTaskInstance l_task = getExtensibleTask();
		VariableContextInstance l_context = l_task.getVariableContext();
		VariableValue l_value = l_context.getVariable(WorkflowBuilder.getRealVariableName(l_task.getNodeName(), "exttoolstatus"));
		// A missing variable and a null or empty string both fall back to the superclass status;
		// the variable is declared with a null value, so the own status shows only after something
		// stored a non-empty one.
		if (l_value == null){
			return super.getSpecificStatus();
		}
		String l_result = ((StringValue)l_value).getStringVal();
		if (l_result == null || l_result.length() == 0){
			return super.getSpecificStatus();
		}
		// The stored status is treated as a message key and translated for the current user.
		return DocflowDispatcher.trans(l_result, getCurrentUser());
	}
	
	public void setSpecificStatus(String p_newStatus) throws WorkflowException{
		ExtensibleTaskInstance l_task = getExtensibleTask();
		VariableContextInstance l_context = l_task.getVariableContext();
		l_context.setVariable(WorkflowBuilder.getRealVariableName(l_task.getNodeName(), "exttoolstatus"), ValueFactory.createStringValue(p_newStatus));
	}
	
	/**
	 * Returns the value last stored by setExitCode, or ExternalToolAction.DEFAULT_EXITCODE, which
	 * addWorkflowLogic writes when the node is built.
	 */
	public int getExitCode() throws WorkflowException{
		ExtensibleTaskInstance l_task = getExtensibleTask();
		VariableContextInstance l_context = l_task.getVariableContext();
		VariableValue l_value = l_context.getVariable(WorkflowBuilder.getRealVariableName(l_task.getNodeName(), "exttoolexcode"));
		return ((IntegerValue)l_value).getIntVal();
	}
	
	public void setExitCode(int p_newExitCode) throws WorkflowException{
		ExtensibleTaskInstance l_task = getExtensibleTask();
		VariableContextInstance l_context = l_task.getVariableContext();
		l_context.setVariable(WorkflowBuilder.getRealVariableName(l_task.getNodeName(), "exttoolexcode"), ValueFactory.createIntegerValue(p_newExitCode));
	}
	
	/**
	 * Filled lazily by getTaskTypeName.
	 */
	private ExternalToolStep m_step = null;
	
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolRuntimeData.java#1 $");
	}
	
}
