/*
 * Builds the workflow pages' toolbar buttons for a given action, which supplies translated labels
 * and, for two buttons, a security token. getHelp delegates to the general ButtonFactory. The
 * other getters create a new ToolbarButton with an id, CSS classes, a label, a tooltip and a
 * client-side handler under xy.app. Most of them then restrict the button to one selected item,
 * and to a permission marker or a type set. The new and import template buttons embed a
 * server-built path in their handler and can throw when that path cannot be built.
 */
package com.bridelin.webview.workflow.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.docflow.TemplateOperations;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ToolbarButton;

public class WorkflowButtonFactory
{
	public WorkflowButtonFactory(BridelinAction p_action){ m_action = p_action; }
	

	public ToolbarButton getHelp(String p_helpFile){
		return new ButtonFactory(m_action).getHelp(p_helpFile);
	}
	public ToolbarButton getDoTask(){
		// Limited to one selected item with permission marker "Y". Unlike the template buttons, it
		// sets no type restriction.
		ToolbarButton l_button = new ToolbarButton(TASK_DO, null, "buttonimages button_wfdotask", m_action.getText("XM_BUTTON_WF_DO_TASK"));
		l_button.setTipText(m_action.getText("XM_BUTTON_WF_DO_TASK"));
		l_button.setOnclickHandlerString("xy.app.doDoTask();");
		l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_button.setAppliesToPerm("Y");
		return l_button;
	}
	
	//Templates Buttons
	public ToolbarButton getEditTemplate()
	{
		ToolbarButton l_button=new ToolbarButton(TEMPL_EDIT, null, "buttonimages button_edit", m_action.getText("XM_LABEL_WF_EDIT"));
		l_button.setTipText(m_action.getText("XM_LABEL_WF_EDIT"));
		l_button.setOnclickHandlerString("xy.app.doEditTemplate();");
		l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_button.setAppliesToPerm("Y");
		return(l_button);
	}
	public ToolbarButton getCopyTemplate()
	{
		ToolbarButton l_button=new ToolbarButton(TEMPL_COPY, null, "buttonimages button_copy", m_action.getText("XM_LABEL_WF_COPY"));
		// Label and tooltip use different keys here, whereas edit and delete reuse the label key
		// for the tooltip.
		l_button.setTipText(m_action.getText("XM_TOOLTIP_WF_COPY_TEMPLATE"));
		l_button.setOnclickHandlerString("xy.app.doCopyTemplate();");
		l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_button.setAppliesToType("BSFDX");
		return(l_button);
	}
	public ToolbarButton getDeleteTemplate()
	{
		ToolbarButton l_button=new ToolbarButton(TEMPL_DELETE, null, "buttonimages button_delete", m_action.getText("XM_LABEL_WF_DELETE_UPPERCASE"));
		l_button.setTipText(m_action.getText("XM_LABEL_WF_DELETE_UPPERCASE"));
		l_button.setOnclickHandlerString("xy.app.doDeleteTemplate();");
		l_button.setAppliesToPerm("Y");
		l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_button.setAppliesToType("BSFDX");
		return(l_button);
	}
	
	public ToolbarButton getShareTemplate()
	{
		ToolbarButton l_button=new ToolbarButton(TEMPL_SHARE, null, "buttonimages button_share", m_action.getText("XM_LABEL_WF_TEMPLATE_SHARE"));
		l_button.setTipText(m_action.getText("XM_LABEL_WF_TEMPLATE_SHARE"));
		l_button.setOnclickHandlerString("xy.app.doShareTemplate();");
		// Share asks for permission marker "xY" instead of "Y", as the stop workflow button does.
		l_button.setAppliesToPerm("xY");
		l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_button.setAppliesToType("BSFDX");
		return(l_button);
	}
	
	public ToolbarButton getExportTemplate()
	{
		ToolbarButton l_button=new ToolbarButton(TEMPL_EXPORT, null, "buttonimages button_wfexporttemplate", m_action.getText("XM_LABEL_WF_EXPORT"));
		l_button.setTipText(m_action.getText("XM_TOOLTIP_WF_EXPORT_TEMPLATE"));
		l_button.setOnclickHandlerString("xy.app.doExportTemplate();");
		l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_button.setAppliesToType("BSFDX");
		return(l_button);
	}
	
	public ToolbarButton getNewTemplate() throws BridelinException
	{
		// The handler passes goWebui the edit template path, built from the security token and the
		// static request context, plus a page title key.
		ToolbarButton l_button=new ToolbarButton(TEMPL_NEW, null, "buttonimages button_wfnewtemplate", m_action.getText("XM_BUTTON_WF_NEW_TEMPLATE"));
		l_button.setTipText(m_action.getText("XM_BUTTON_WF_NEW_TEMPLATE"));
		l_button.setOnclickHandlerString("xy.app.goWebui(\""+
				TemplateOperations.getEditDocflowTemplatePath(
						m_action.getSecurityToken(),
						BridelinAction.getContext())+
				"\", \"XM_PAGE_TITLE_TEMPLATE_DETAILS\");");
		return(l_button);
	}

	public ToolbarButton getImportTemplate() throws BridelinException
	{
		ToolbarButton l_button=new ToolbarButton(TEMPL_IMPORT, null, "buttonimages button_wfimporttemplate", m_action.getText("XM_BUTTON_WF_IMPORT_WORKFLOW"));
		l_button.setTipText(m_action.getText("XM_BUTTON_WF_IMPORT_WORKFLOW"));
		// This path is built from the security token alone. Like the new template button, this one
		// sets no applies-to restriction.
		l_button.setOnclickHandlerString("xy.app.goWebui(\""+
				TemplateOperations.getPrintImportemplatePath(
						m_action.getSecurityToken()
						)+
				"\", \"XM_PAGE_TITLE_IMPORT_TEMPLATE\");");
		return(l_button);
	}	
	
	//Stop Workflow Button
	public ToolbarButton getStopWorkflow(){
		ToolbarButton l_button = null;
		l_button = new ToolbarButton("STOP_WORKFLOW", null, "buttonimages button_wfstopwf", m_action.getText("XM_BUTTON_WF_STOP"));
		l_button.setOnclickHandlerString("xy.app.doStopWorkflow()");
		l_button.setAppliesToPerm("xY");
		l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_button.setAppliesToType("BSFDX");
		l_button.setTipText(m_action.getText("XM_BUTTON_WF_STOP_WORKFLOW_TIP"));
		return(l_button);		
	}
	
	//Manage Workflow Button
	public ToolbarButton getManageWorkflow(){
		ToolbarButton l_button = null;
		// Opens workflow details through doWorkflowDetail. It uses permission "Y", one selected
		// item, and the same type set "BSFDX" as the template buttons.
		l_button = new ToolbarButton(WF_MANAGE, null, "buttonimages button_wfmanagewf", m_action.getText("XM_BUTTON_WF_MANAGE"));
		l_button.setTipText(m_action.getText("XM_BUTTON_WF_MANAGE"));
		l_button.setOnclickHandlerString("xy.app.doWorkflowDetail();");
		l_button.setAppliesToPerm("Y");
		l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_button.setAppliesToType("BSFDX");
		return(l_button);	
	}
	

	
	
	/**
	 * Button ids. The template constants hold values with a "TEMP_" prefix, which differs from
	 * their "TEMPL_" names.
	 */
	public static final String TEMPL_EDIT="TEMP_EDIT";
	public static final String TEMPL_COPY="TEMP_COPY";
	public static final String TEMPL_DELETE="TEMP_DELETE";
	public static final String TEMPL_SHARE="TEMP_SHARE";
	public static final String TEMPL_EXPORT="TEMP_EXPORT";
	public static final String TEMPL_NEW="TEMP_NEW";
	public static final String TEMPL_IMPORT="TEMP_IMPORT";
	

	//Buttons under Task Tab
	public static final String TASK_DO="TASK_DO";
	
	public static final String WF_MANAGE="WF_MANAGE";
	
	public static final String WF_STOP="WF_STOP";

	/**
	 * Provides every label lookup and the security token; it is set only by the constructor.
	 */
	private BridelinAction m_action = null;
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/WorkflowButtonFactory.java#1 $");
	}
}
