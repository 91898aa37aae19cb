/*
 * Base action for workflow pages that adds two behaviours to its parent. First, the entry name
 * falls back to the user's home directory. Second, message lookup translates only text shaped like
 * a resource key. checkMessageKey is static and is shared by the other workflow base classes here,
 * so they all apply the same key rule. getReturnURL falls back to the file manager URL when no
 * return URL is given.
 */
package com.bridelin.webview.workflow.actions;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.BridelinAction;

import java.util.List;
import java.util.regex.Pattern;

public class WorkflowAction extends BridelinAction
{
	@Override
	public String getEntryName() 
	{
		// An entry name already set on the parent wins. Otherwise the home directory name is used,
		// or "" when there is no user, no home directory, or reading it throws.
		if (super.getEntryName() != null)
		{
			return super.getEntryName();
		}
		
		String l_entryName = null;
		try
		{
			if (getUserBase() != null && getUserBase().getHomeDirectoryName() != null)
			{
				l_entryName = getUserBase().getHomeDirectoryName(); 
			}
			else
			{
				l_entryName = "";
			}
		}
		// fall back to an empty entry name when the home directory can't be read
		catch (BridelinException l_ex)
		{
			l_entryName = "";
		}
		return l_entryName;
	}
	
	@Override
	public String getText(String p_msgKey){
		return getText(p_msgKey,(String[])null);
	}
	@Override
	public String getText(String p_msgKey, String[] p_args){
		if(p_msgKey == null){
			return "";
		}
		// Text that is not a key, such as "Hello", is returned unchanged instead of being looked
		// up, so literal text passes through untranslated.
		if(checkMessageKey(p_msgKey)){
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
		if(checkMessageKey(p_key)){
			return super.getText(p_key, p_defaultValue, p_args, p_stack);
		}else{
			// For a non-key, a supplied default takes precedence over the key itself.
			if(p_defaultValue != null){
				return p_defaultValue;
			}else{
				return p_key;
			}
		}
	}
	
	
	public String getReturnURL()
	{
		String l_ret = getReturnURL(null);
		if (l_ret == null)
		{
			l_ret = getUrlFactory().getFileManagerURL();
		}
		
		return l_ret;
	}
	
	
	/**
	 * A key must start with XM_ or XY_ and hold only uppercase letters, digits and underscores.
	 * "XM_BUTTON_WF_OK" passes, while "XM_button" and "AB_X" fail. The pattern is compiled on the
	 * first call.
	 */
	public static boolean checkMessageKey(String p_msgKey){
		if(m_messagePattern == null){
			m_messagePattern = Pattern.compile("[_A-Z0-9]*");
		}
		return (p_msgKey != null && (p_msgKey.startsWith("XM_") || p_msgKey.startsWith("XY_")) && m_messagePattern.matcher(p_msgKey).matches());
	}
	private static Pattern m_messagePattern = null;
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/WorkflowAction.java#1 $");
	}
}
