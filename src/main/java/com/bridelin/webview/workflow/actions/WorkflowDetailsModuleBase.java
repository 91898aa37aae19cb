/*
 * Base for workflow details modules that routes the one-, two- and four-argument getText forms
 * through WorkflowAction.checkMessageKey. Only keys such as "XM_LABEL" are translated; other text
 * such as "Name" comes back as it is, or as the default value in the four-argument form. A null
 * key yields "".
 */
package com.bridelin.webview.workflow.actions;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.details.DetailsModuleBase;

import java.util.List;

public abstract class WorkflowDetailsModuleBase extends DetailsModuleBase
{
	@Override
	public String getText(String p_msgKey){
		// Delegates with null arguments, so this form gets the same key check.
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
			if(p_defaultValue != null){
				return p_defaultValue;
			}else{
				return p_key;
			}
		}
	}
	
	
	
	
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/WorkflowDetailsModuleBase.java#1 $");
	}
}
