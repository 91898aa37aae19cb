/*
 * Confirmation dialog base for workflow actions. It applies WorkflowAction's key rule to all three
 * getText forms and supplies the dialog buttons. Before a postback it offers OK on the right,
 * which submits, and Cancel on the left, which cancels; after a postback it returns no buttons.
 */
package com.bridelin.webview.workflow.actions;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.modalDialog.ConfirmAction;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.List;

public abstract class WorkflowConfirmAction extends ConfirmAction
{
	@Override
	public String getText(String p_msgKey){
		return getText(p_msgKey,(String[])null);
	}
	@Override
	public String getText(String p_msgKey, String[] p_args){
		if(p_msgKey == null){
			return "";
		}
		if(WorkflowAction.checkMessageKey(p_msgKey)){
			return super.getText(p_msgKey, p_args);
		}else{
			return p_msgKey;
		}
	}
	@Override
	public String getText(String p_key, String p_defaultValue, List<Object> p_args, ValueStack p_stack) {
		if(p_key == null){
			return "";
		}
		if(WorkflowAction.checkMessageKey(p_key)){
			return super.getText(p_key, p_defaultValue, p_args, p_stack);
		}else{
			// Same fallback as WorkflowAction: for a non-key, the default value wins over the key.
			if(p_defaultValue != null){
				return p_defaultValue;
			}else{
				return p_key;
			}
		}
	}
     
	
	
	@Override
	public XModuleButton[] getButtons(){
		if(!isPostback()){
			// The boolean is true for OK and false for Cancel. Both labels go through getText, and
			// both keys pass checkMessageKey, so they are translated.
			return new XModuleButton[] { 
					new XModuleButton(getText("XM_BUTTON_WF_OK"), true, XModuleButton.Section.RIGHT ,"this.submit();"),
					new XModuleButton(getText("XM_BUTTON_WF_CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();") } ;
		}else{
			return null;
		}
	}
	
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/WorkflowConfirmAction.java#1 $");
	}
}
