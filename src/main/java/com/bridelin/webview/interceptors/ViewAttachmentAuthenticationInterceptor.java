/*
 * Applies its parent's public-or-authenticated token check, but when the action is allowed to run
 * it uses invokeActionOnly, so the invocation does not execute the configured result.
 */
package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionInvocation;
import com.bridelin.common.api.ClassVersionCache;

/**
 * ViewAttachmentAuthenticationInterceptor
 */
public class ViewAttachmentAuthenticationInterceptor extends PublicAndAuthenticatedSecurityInterceptor
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/ViewAttachmentAuthenticationInterceptor.java#1 $");
	}

	// Runs only the action itself, without the result
	@Override
	protected String invokeAction(ActionInvocation p_invocation) throws Exception
	{
		// Returns the action's result code without executing the result.
		return p_invocation.invokeActionOnly();
	}
}
