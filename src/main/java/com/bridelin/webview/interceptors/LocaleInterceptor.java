/*
 * Picks a language code for each request and, before the action runs, sets it as the ActionContext
 * locale and under BridelinUserLanguage. The user comes from the request's "requestData" attribute
 * when present. Otherwise it comes from the session, falling back to the cached unauthenticated
 * principal. WebviewUtil.getLanguageCode derives the code from that user and the request. before()
 * catches any Exception, so a failure here never blocks the action.
 */
package com.bridelin.webview.interceptors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.WebviewUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.StrutsStatics;

public class LocaleInterceptor extends AbstractInterceptor
{
	/**
	 * Context key under which the chosen language code is stored.
	 */
	public static final String BRIDELIN_USER_LANGUAGE="BridelinUserLanguage";
	
	static 
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/interceptors/LocaleInterceptor.java#1 $");
	}

	@Override
	public String intercept(ActionInvocation p_invocation) throws Exception
	{
		// Runs before invoke() so the action and its result see the new locale.
		before(p_invocation);
		return p_invocation.invoke();
	}

	public void before(ActionInvocation p_invocation)
	{
		ActionContext l_context = p_invocation.getInvocationContext();
		HttpServletRequest l_req = (HttpServletRequest)l_context.get(StrutsStatics.HTTP_REQUEST);
		
		try
		{
			// A missing attribute is treated as a public-server call, and the user is looked up
			// from the session instead.
			RequestData l_rd = (RequestData)l_req.getAttribute("requestData");
			UserBase l_user = null;
			String l_language = null;
			try
			{
				if( l_rd!=null)
				{
					l_user = l_rd.getContext().getContextUser();
				}
				else
				{
					// It is public server invocation
					String l_sessionID = SessionManager.getSessionID(l_req);
					if(l_sessionID!=null)
					{
						l_user = SessionManager.getUserFromSession(l_sessionID, l_req);
					}
					// Covers both cases: no session ID, and a session with no user.
					if(l_user==null)
					{
						l_user = WorkflowWebuiCommon.findUserCached(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID);
					}
				}
				l_language = WebviewUtil.getLanguageCode(l_user, l_req);
			}
			catch(BridelinException l_e)
			{
				WebuiLog.logError("LocaleInterceptor:91", "An exception occured while getting the language code", l_e);
				// Only BridelinException gets the default-language fallback; other exceptions skip
				// both context updates below.
				l_language = Parameters.getDefaultLanguage();
			}
			// Reached after a successful lookup or after the default-language fallback.
			WebuiLog.logTrace("LocaleInterceptor:99", "Setting language to: "+l_language);

			l_context.put(BRIDELIN_USER_LANGUAGE, l_language);
			// The Locale is built from the language code alone, with no country; for example "de"
			// gives a Locale whose country is empty.
			l_context.setLocale(new Locale(l_language));
		}
		catch(Exception l_e)
		{
			// Logged only; intercept still goes on to invoke the action.
			WebuiLog.logError("LocaleInterceptor:106", "An exception occured", l_e);
		}
	}
}
