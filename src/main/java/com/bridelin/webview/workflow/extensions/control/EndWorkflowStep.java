/*
 * Defines a workflow step that has no settings and ends the workflow. The designer methods report
 * it complete, offer no parameter collection and give it an empty designer handler. Its XML form
 * is one empty element, and reading XML restores nothing because the step holds no state. At build
 * time addWorkflowLogic adds one task node bound to EndWorkflowTaskRuntimeData and
 * EndWorkflowAction, then links that node to the process end node.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.EmptyDesignerHandler;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

public class EndWorkflowStep extends CustomStepBase {

	/** End workflow transition */
	public static final String END_WORKFLOW_TRANSITION = "END_WORKFLOW_TRANSITION";

	public String getTaskTypeName() {
		return "XM_LABEL_WF_END_WORKFLOW";
	}

	@Override
	public boolean allowsParameterCollection() {
		return false;
	}

	@Override
	public String saveToXml(boolean p_forPersist) {
		// The output is the same whether or not it is for persisting, since the step has nothing
		// to save.
		StringBuffer l_buf = new StringBuffer();
		l_buf.append("<");
		l_buf.append(TAG_END_WORKFLOW);
		l_buf.append("/>\n");
		return l_buf.toString();
	}

	@Override
	public void readFromXml(XmlParsingTree p_tree) throws WorkflowException {
		// Nothing read
	}

	@Override
	public boolean isRuntimeDataComplete() {
		return true;
	}
	
	@Override
	public boolean isDesignTimeDataComplete() {
		return true;
	}
	
	@Override
	public void addWorkflowLogic(WorkflowBuilder p_builder)
			throws WorkflowException {
		// The builder calls bracket the node work: start supplies the node name to use, and finish
		// gets the name of the added node only after its transition exists.
		String l_nodeName = p_builder.startAddingCustomStepLogic(this);
		Node l_node = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, l_nodeName,
				"DF_TRANS",
				EndWorkflowTaskRuntimeData.class.getName(),
				EndWorkflowAction.class.getName(), null, -1, false);
		// This transition name must match what EndWorkflowAction.prepare returns.
		p_builder.connectNodesWithTransition(l_node.getName(),
				p_builder.getProcessDefinition().getEndNode().getName(),
				END_WORKFLOW_TRANSITION);

		p_builder.finishAddingCustomStepLogic(l_node.getName());
	}

	@Override
	public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
		return new EmptyDesignerHandler();
	}

	@Override
	public String getStepUserLabel() {
		return "XM_LABEL_WF_END_WORKFLOW";
	}

	@Override
	public String getCollapsedStepText() {
		return "XM_LABEL_WF_END_WORKFLOW";
	}

	@Override
	public PrincipalIdConverter getPrincipalIdConvertor()
			throws WorkflowException {
		// The step stores no principal ids, so there is nothing to convert.
		return new NoopPrincipalIdConvertor();
	}
	
	@Override
	public boolean isPredicate() {
		return false;
	}
	
	private static final String TAG_END_WORKFLOW = "com_bridelin_end_workflow";

	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/EndWorkflowStep.java#1 $");
	}
}
