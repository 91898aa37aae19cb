/*
 * Logs the user out by deleting the user's valid session, if one is found, and then removing the
 * session from the response. Exceptions from either step are swallowed and logged only when
 * tracing is on, so the action returns SUCCESS in every case.
 */
package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Struts action to log the user out
 */
public class LogoutAction extends BridelinAction
{
	public static final String ACTION_PATH = "logout";
		
	public String execute()
	{
		try
		{
			HttpServletRequest l_req = getHttpServletRequest();
			HttpServletResponse l_res = getHttpServletResponse();
			UserBase l_user = getUserBase();
	
			// With no user or no valid session nothing is deleted, but the response cleanup below
			// still runs.
			if (l_user != null)			
			{
				String l_sessionID = SessionManager.findValidSession(l_user, getContext().getContextConfigData());
				if (l_sessionID != null)
				{
		        	SessionManager.deleteSession(l_sessionID, l_req);
				}
			}
    		    		
    		// Remove the session from the response.
    		SessionManager.removeSessionFromResponse(l_req, l_res); 
		}
		catch (BridelinException l_exBridelin)
		{
			// Failures never change the result; they are visible only when WebuiLog tracing is on.
			if (WebuiLog.m_bTraceOn)
				WebuiLog.logError("LogoutAction:55", "Exception logging user out", l_exBridelin);
		}	
		return SUCCESS;
	}

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/LogoutAction.java#1 $");
	}
}
