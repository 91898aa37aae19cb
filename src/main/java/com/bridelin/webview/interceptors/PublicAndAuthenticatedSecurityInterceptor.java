package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.webui.WebuiLog;

/**
 * Intercepts action for Security Token validation This single interceptor is
 * used for both authenticated and unauthenticated users.
 *
 */
public class PublicAndAuthenticatedSecurityInterceptor extends AuthenticatedSecurityInterceptor
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/PublicAndAuthenticatedSecurityInterceptor.java#1 $");
    }


    public void init()
    {
    }


    public void destroy()
    {
    }


    /**
     * Intercepts all actions checking for valid session IDs. Assumes that there
     * is a Bridelin user associated with the action context.
     */
    public String intercept(ActionInvocation p_invocation)
    {
        ActionContext l_context = p_invocation.getInvocationContext();
        UserBase l_user = (UserBase) l_context.get("BridelinUserBase");
        // Unauthenticated users skip token validation entirely; a null user throws here, outside
        // any catch.
        if (l_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
        {
            try
            {
                // Uses invokeAction so subclasses that override it affect public users too.
                return invokeAction(p_invocation);
            }
            catch (WFSSecurityException l_e)
            {
                WebuiLog.logError("PublicAndAuthenticatedSecurityInterceptor:44", "WFSSecurityException", l_e);
                return "error";
            }
            catch (Exception l_e)
            {
                WebuiLog.logError("PublicAndAuthenticatedSecurityInterceptor:47", "Some unexpected exception", l_e);
                // Mirrors the parent's generic catch so error pages see the same "exception"
                // value.
                l_context.getValueStack().set("exception", l_e);
                return "error";
            }
        }
        else
        {
            // Authenticated users go through the parent's token check and "login" redirect.
            return super.intercept(p_invocation);
        }
    }
}
