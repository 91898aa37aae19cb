/*
 * Defines the designer-side external tool custom step and turns it into a workflow task node.
 * initialize loads the shared step configuration by extensibility id, builds step data holding
 * that configuration's defaults and loads the main message bundle; the other members read those
 * fields, so it has to run first. XML reading and writing delegate to the step data, while
 * addWorkflowLogic embeds the serialized step data in a task node run by ExternalToolAction, with
 * ExternalToolRuntimeData as its runtime view. Display texts go through the main bundle when one
 * is loaded.
 */
package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.IntegerValue;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.TaskNode;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

public class ExternalToolStep extends CustomStepBase {

	public String getCollapsedStepText() {
		return getStepName();
	}
	
	public boolean allowsParameterCollection() {
		return m_config.allowsParameterCollection();
	}

	public String getStepUserLabel() {
		return getStepName();
	}

	public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
		try {
			// The handler is built once and reused; a WorkflowException during construction makes
			// this return null, and since the field stays null the next call tries again.
			if (m_uiHandler == null){
				m_uiHandler = new ExternalToolStepUIHandler(m_config, m_data, getContext());
			}
			return m_uiHandler;
		} catch (WorkflowException e) {
			return null;
		}
	}

	public boolean isDesignTimeDataComplete() {
		return true;
	}

	public boolean isRuntimeDataComplete() {
		return true;
	}

	public void readFromXml(XmlParsingTree p_tree) throws WorkflowException {
		m_data.readFromXml(p_tree);
	}

	public String saveToXml(boolean persist) {
		return m_data.saveToXml();
	}

	public void addWorkflowLogic(WorkflowBuilder p_builder) throws WorkflowException {
		// Between the start and finish builder calls, the node gets three variables whose names
		// ExternalToolRuntimeData reads back: the step data XML as a long string, the exit code
		// starting at ExternalToolAction.DEFAULT_EXITCODE, and a status with no value.
		String l_nodeName = p_builder.startAddingCustomStepLogic(this);
		Node l_node = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, l_nodeName, "DF_TRANS", ExternalToolRuntimeData.class.getName(), 
				getActionClassName(), null, -1, true);
		p_builder.addNodeVariable(l_node.getName(), "exttooldata", LongStringValue.class.getName(), 
				ValueFactory.createLongStringValue(m_data.saveToXml()));
		p_builder.addNodeVariable(l_node.getName(), "exttoolexcode", IntegerValue.class.getName(),
				ValueFactory.createIntegerValue(ExternalToolAction.DEFAULT_EXITCODE));
		p_builder.addNodeVariable(l_node.getName(), "exttoolstatus", StringValue.class.getName(), null);
		String l_arg = getTaskActionArgument();
		// The task action argument is the extensibility id and is set only when it is non-empty.
		if (l_arg != null && l_arg.length() > 0){
			((TaskNode)l_node).setTaskActionArgument(getTaskActionArgument());
		}
		p_builder.finishAddingCustomStepLogic(l_node.getName());
	}

	public boolean isPredicate() {
		return m_config.isPredicateStep();
	}
	
	public static MessageBundle getCustomMessageBundle(String p_name, Context p_context, String p_extensibilityId) throws WorkflowException {
		// The bundle is loaded for the language of the context user; a BridelinException is
		// rewrapped so callers only handle WorkflowException.
		try {
			return ExternalToolAction.loadMessageBundle(p_name, p_context.getContextUser().getLanguageCode(), p_extensibilityId);	
		} catch (BridelinException e) {
			throw new WorkflowException(e);
		}
	}
		
	public ExternalToolStepConfig getStepConfig(){
		return m_config;
	}
	
	public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
		return new NoopPrincipalIdConvertor();
	}

	protected void initialize() throws WorkflowException {
		// Building the step data selects the first configured tool, which relies on the
		// configuration having at least one subactivity, as ExternalToolStepConfig.parseFromXml
		// requires.
		m_config = ToolsConfigCache.getInstance().getStepConfig(getExtensibilityId());
		m_data = new ExternalToolStepData(m_config);
		initMainBundle();
	}

	private String getActionClassName(){
		return ExternalToolAction.class.getName();
	}
	
	private String getTaskActionArgument(){
		return getExtensibilityId();
	}
	
	private String getStepName(){
		return trans(m_config.getActivityName());
	}
	
	private void initMainBundle() throws WorkflowException {
		String l_name = m_config.getMainBundleName();
		// The bundle is loaded at most once, and only with a context and a non-empty bundle name;
		// otherwise m_bundle stays null and trans returns keys unchanged.
		if (m_bundle == null && getContext() != null &&
				l_name != null && l_name.length() > 0){
			m_bundle = getCustomMessageBundle(l_name, getContext(), m_config.getExtensibilityId());
		}
	}
	
	/**
	 * With a bundle, for example, the activity name is looked up as a key in it; without one the
	 * configured activity name is shown as written.
	 */
	private String trans(String l_message){
		if (m_bundle != null){
			return DocflowDispatcher.customTrans(m_bundle, l_message, null);
		} 
		return l_message;
	}

	private ExternalToolStepConfig m_config = null;
	private ExternalToolStepData m_data = null;
	private MessageBundle m_bundle = null;
	private ExternalToolStepUIHandler m_uiHandler = null;
	
	
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolStep.java#1 $");
	}

}
