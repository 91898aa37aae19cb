/*
 * Guards AJAX actions by comparing the "stk" request parameter with a token computed from the
 * session ID held in the action context. An unauthenticated principal or a token mismatch produces
 * the "returnStatusCode" result, with 403 stored in the "statusCode" request attribute and the
 * token blanked in both the Stk header and the context. On a match, the token is copied to the Stk
 * response header and to "BridelinSecurityToken" before the action runs. Exceptions are logged and
 * return "error". The two protected helpers are reused by the public-and-authenticated subclass.
 */
package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.StrutsStatics;

/**
 * Intercepts action for Security Token validation Assumes that there is a
 * authenticated Bridelin User
 *
 */
public class AuthenticatedAJAXSecurityInterceptor extends AbstractInterceptor
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/AuthenticatedAJAXSecurityInterceptor.java#1 $");
	}

	/**
	 * Value placed in the "statusCode" request attribute on every failed validation.
	 */
	public static final int UNAUTH_STATUS_CODE = 403;

	public AuthenticatedAJAXSecurityInterceptor()
	{
	}


	public void init()
	{
	}


	public void destroy()
	{
	}


	/**
	 * Intercepts all actions checking for valid session IDs. Assumes that there
	 * is a valid Bridelin user associated with the action context.
	 */
	public String intercept(ActionInvocation p_invocation)
	{
		try
		{
			ActionContext l_context = p_invocation.getInvocationContext();
			HttpServletRequest l_req = (HttpServletRequest)l_context.get(StrutsStatics.HTTP_REQUEST);
			HttpServletResponse l_res = (HttpServletResponse) l_context.get(StrutsStatics.HTTP_RESPONSE);
			String l_sessionID = (String) l_context.get("BridelinSessionID");
			// The token is computed before the user check, so an exception from this call ends in
			// "error" even for an unauthenticated user, not in "returnStatusCode".
			String l_securityToken = WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(l_sessionID);
			
			UserBase l_user = (UserBase) l_context.get("BridelinUserBase");
			// The unauthenticated principal is rejected outright, with no token comparison.
			if (l_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)) {
				return doFailedSecurityTokenValidation(l_context, l_req, l_res);
			}
			else	// Authenticated user
            {
            	String l_secTokenParam = l_req.getParameter("stk");
            	// equals is called on the computed token, so a request without "stk" (null
            	// parameter) is rejected instead of throwing.
            	if (!l_securityToken.equals(l_secTokenParam))
            	{
            		return doFailedSecurityTokenValidation(l_context, l_req, l_res);
            	}
            	else
            	{	// Continue processing action with successful result
            		
            		// Runs before invoke() so the header is set before the action or its result
            		// writes the response.
            		setSecurityTokenForSuccessResponse(l_context, l_securityToken);
            		return p_invocation.invoke();
            	}
            }

		}
		catch (WFSSecurityException l_e)
		{
			// The two catch blocks give the same "error" result and differ only in the logged
			// message.
			WebuiLog.logError("AuthenticatedAJAXSecurityInterceptor:57", "WFSSecurityException", l_e);
			return "error";
		}
		catch (Exception l_e)
		{
			WebuiLog.logError("AuthenticatedAJAXSecurityInterceptor:60", "Some unknown exception", l_e);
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
	
	/**
	 * Blanks the token in both the Stk header and the context, so the failed response carries no
	 * token, and records the 403 code for the "returnStatusCode" result.
	 */
	protected String doFailedSecurityTokenValidation(ActionContext p_context, HttpServletRequest p_req, HttpServletResponse p_res)
	{
		Integer l_codeInteger = UNAUTH_STATUS_CODE;
		p_req.setAttribute("statusCode", l_codeInteger);
		p_res.setHeader("Stk", "");
		p_context.put("BridelinSecurityToken", "");
		return "returnStatusCode";
	}

	/**
	 * Gets the response from the context itself. The public subclass calls it with an empty token.
	 */
	protected void setSecurityTokenForSuccessResponse(ActionContext p_context, String p_secToken)
	{
		HttpServletResponse l_res = (HttpServletResponse) p_context.get(StrutsStatics.HTTP_RESPONSE);
		l_res.setHeader("Stk", p_secToken);
		p_context.put("BridelinSecurityToken", p_secToken);
	}
}
