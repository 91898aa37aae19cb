/*
 * Checks the "stk" request parameter against a token computed from the context's session ID, for
 * non-AJAX actions. On a match, it stores the token under "BridelinSecurityToken" and runs the
 * action through the overridable invokeAction. On a mismatch, it clears the session ID, blanks the
 * token and returns "login". Exceptions are logged and return "error"; the general case also puts
 * the exception on the value stack.
 */
package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;

import org.apache.struts2.StrutsStatics;
import org.apache.struts2.dispatcher.StrutsRequestWrapper;

/**
 * Intercepts action for Security Token validation
 * Assumes that there is a authenticated Bridelin User
 *
 */
public class AuthenticatedSecurityInterceptor implements Interceptor
{

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/AuthenticatedSecurityInterceptor.java#1 $");
	}


	public AuthenticatedSecurityInterceptor()
	{
	}


	public void init()
	{
	}


	public void destroy()
	{
	}


	/**
	 * Intercepts all actions checking for valid session IDs.
	 * Assumes that there is a valid Bridelin user associated with the action context.
	 */
	public String intercept(ActionInvocation p_invocation)
	{
		ActionContext l_context = p_invocation.getInvocationContext();

		String l_sessionID = (String) l_context.get("BridelinSessionID");
		try
		{
			String l_securityToken = WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(l_sessionID);
			
			// The cast requires the Struts request wrapper; any other request type throws
			// ClassCastException, which ends in the generic "error" branch.
			StrutsRequestWrapper l_req = (StrutsRequestWrapper)l_context.get(StrutsStatics.HTTP_REQUEST);
            String l_secTokenParam = l_req.getParameter("stk");
            if (!l_securityToken.equals(l_secTokenParam))
            {
            	// Nulling the session ID in the context, together with the "login" result, drops
            	// the session for the rest of this invocation.
            	l_context.put("BridelinSessionID", null);
            	l_context.put("BridelinSecurityToken", "");
                return "login";
            }
            else
            {	// Continue processing action with validated security token
            	l_context.put("BridelinSecurityToken", l_securityToken);
            	// Going through invokeAction lets subclasses change how the action runs, for
            	// example running the action without its result.
            	return invokeAction(p_invocation);
            }

		}
		catch (WFSSecurityException l_e)
		{
			WebuiLog.logError("AuthenticatedSecurityInterceptor:57", "WFSSecurityException", l_e);
			return "error";
		}
		catch (Exception l_e)
		{
			WebuiLog.logError("AuthenticatedSecurityInterceptor:60", "Some unknown exception", l_e);
			// Stored as "exception" on the value stack so the error result can read it.
			l_context.getValueStack().set("exception", l_e);
			return "error";
		}
	}


	/**
	 * Invokes the action
	 */
	protected String invokeAction(ActionInvocation p_invocation) throws Exception
	{
		return p_invocation.invoke();
	}
}
