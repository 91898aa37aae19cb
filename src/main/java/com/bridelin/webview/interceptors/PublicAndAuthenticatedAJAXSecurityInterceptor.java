package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.webui.WebuiLog;

/**
 * Intercepts action for Security Token validation
 * Public (unauthenticated) users pass without a security token.
 *
 */
public class PublicAndAuthenticatedAJAXSecurityInterceptor extends AuthenticatedAJAXSecurityInterceptor
{

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/PublicAndAuthenticatedAJAXSecurityInterceptor.java#1 $");
	}


	public void init()
	{
	}


	public void destroy()
	{
	}


	/**
	 * Intercepts all actions checking for valid session IDs.
	 * Assumes that there is a Bridelin user associated with the action context.
	 */
	public String intercept(ActionInvocation p_invocation)
	{
		try
		{
			ActionContext l_context = p_invocation.getInvocationContext();
			
			UserBase l_user = (UserBase) l_context.get("BridelinUserBase");
			// Checked before the token so public users never hit the parent's 403 rejection.
			if (l_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
			{	// Public (unauthed) user requested action
				// An empty token is still written to the header and context, so responses always
				// carry "Stk".
				setSecurityTokenForSuccessResponse(l_context, "");
				return p_invocation.invoke();
			}
			else
			{
				// The parent reads the user again and checks the token; its own catches handle its
				// errors.
				return super.intercept(p_invocation);
			}

		}
		catch (WFSSecurityException l_e)
		{
			WebuiLog.logError("PublicAndAuthenticatedAJAXSecurityInterceptor:57", "WFSSecurityException", l_e);
			return "error";
		}
		catch (Exception l_e)
		{
			WebuiLog.logError("PublicAndAuthenticatedAJAXSecurityInterceptor:60", "Some unknown exception", l_e);
			return "error";
		}
	}
}
