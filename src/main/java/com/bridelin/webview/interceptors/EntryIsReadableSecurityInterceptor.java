package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;

/**
 * Intercepts all actions checking if the entry is readable, where the entry can be retrieved
 * from the action.  If there is not a default entry associated with the action, this
 * interceptor does nothing.  Actions that do not extend BridelinAction do nothing.
 *
 */
public class EntryIsReadableSecurityInterceptor extends AbstractInterceptor
{

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/EntryIsReadableSecurityInterceptor.java#1 $");
	}


	public EntryIsReadableSecurityInterceptor()
	{
	}


	public void init()
	{
	}


	public void destroy()
	{
	}


	/**
	 * Checks if the entry is readable.  If it is not, it takes the user to an error page,
	 * or to the login page for an unauthenticated user.
	 */
	public String intercept(ActionInvocation p_invocation)
	{
		try
		{
			Object l_action = p_invocation.getAction();
			if(l_action instanceof BridelinAction)
			{
				BridelinAction l_bridelinAction = (BridelinAction)l_action;

				FileSystemEntry l_entry = l_bridelinAction.getEntry();
				// A null entry skips the check and the action runs unchanged.
				if(l_entry!=null && !BridelinAction.getContext().isEntryReadable(l_entry))
				{
					l_bridelinAction.setErrorMessage(l_bridelinAction.getText("XM_ERROR_CANNOT_READ_ENTRY", new String[]{l_bridelinAction.getHtmlSafeEntryName()}));
					// Unauthenticated users go to login instead of the error page, but the error
					// message is already set.
					if (l_bridelinAction.isUnauthenticatedUser()==true)
					{
						return "login";
					}
					// The exit button is only set up for the error page path.
					l_bridelinAction.setupErrorPageExitButton();
	                return "error";
				}
				else
				{
					// continue with invocation
					return p_invocation.invoke();
				}
			}
			else
			{
				// this is not a BridelinAction.  It doesn't matter.
				return p_invocation.invoke();
			}
		}
		catch (WFSSecurityException l_e)
		{
			WebuiLog.logError("EntryIsReadableSecurityInterceptor:57", "WFSSecurityException", l_e);
			return "error";
		}
		catch (Exception l_e)
		{
			WebuiLog.logError("EntryIsReadableSecurityInterceptor:60", "Some unknown exception", l_e);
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
