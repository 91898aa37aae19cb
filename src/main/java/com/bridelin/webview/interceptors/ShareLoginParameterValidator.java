/*
 * Lets a share-login action run only when the request carries both a sharedFileID and a ticketID
 * that resolve. The file is found through FileSystem using the context's "BridelinContext", and
 * the ticket through the core principal manager. Otherwise it sets a localized error message on
 * the action and returns "error" without invoking the action.
 */
package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.webview.BridelinAction;

import org.apache.struts2.StrutsStatics;
import org.apache.struts2.dispatcher.StrutsRequestWrapper;

public class ShareLoginParameterValidator implements Interceptor {

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/ShareLoginParameterValidator.java#1 $");
	}
	
	public void destroy() {
	}

	public void init() {
	}

	public String intercept(ActionInvocation p_invocation) throws Exception {
		
		ActionContext l_context = p_invocation.getInvocationContext();
		StrutsRequestWrapper l_req = (StrutsRequestWrapper)l_context.get(StrutsStatics.HTTP_REQUEST);
		Context l_bridelinContext = (Context)l_context.get("BridelinContext");
		
		// check for sharedFileID
		String l_sharedFileID = l_req.getParameter("sharedFileID");
		//check for ticketID
		String l_ticketID = l_req.getParameter("ticketID");
		
		// Fetched before the check, even when a parameter is missing.
		BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
		
		// Short-circuiting skips both lookups when a parameter is null, and skips the ticket
		// lookup when the file is not found.
		if (l_sharedFileID != null && l_ticketID !=null
				&& FileSystem.findEntryFromEntryID(l_sharedFileID, false, l_bridelinContext) != null
				&& l_xyCoreInstance.findTicketByTicketKey(l_ticketID) != null)
		{
			return p_invocation.invoke();
		}
		// the url is incorrect: send the user to error page.
		
		BridelinAction l_bridelinAction = (BridelinAction)p_invocation.getAction();
		l_bridelinAction.setErrorMessage(l_bridelinAction.getText("XM_ERROR_SHARE_LOGIN_INVALID_PARAMS"));
		
		return "error";
	}
}
