/*
 * Ajax action base for workflow requests that applies WorkflowAction's key rule: a null key gives
 * "", a key failing checkMessageKey is returned as it is, and only a valid key reaches the parent
 * lookup.
 */
package com.bridelin.webview.workflow.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.main.actions.AjaxActionBase;

public abstract class WorkflowAjaxActionBase extends AjaxActionBase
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
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/WorkflowAjaxActionBase.java#1 $");
	}
}
