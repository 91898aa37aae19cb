/*
 * Handles sign-in and the pages around it. execute authenticates through doLogin and, on success,
 * sets a security token derived from the session ID; otherwise it clears the context user and
 * returns LOGIN. Other entry points log out first or simply return SUCCESS. The class also builds
 * post-login URLs, rewriting a bare login.action target to the ACTION_PATH action, plus share and
 * ticket links from fields set by request parameters.
 */
package com.bridelin.webview.actions;

import com.opensymphony.xwork2.ActionContext;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.AuthenticationException;
import com.bridelin.security.api.CrossServerAuthenticationException;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Struts action to spring a login image on the user
 */
public class LoginAction extends BridelinAction
{
	public static final String ACTION_PATH = "xythoslogin";

	public static String getReloginPath(String p_args)
	{
		// The next-action argument is HTTP-escaped so it travels as a single query value.
		return getActionPath(null, ACTION_PATH, null) + "?nextAction=" + ServletUtil.string2HttpSafe(p_args);	
	}
	
	public String getDefaultSelectedLocationKey()
	{
		// Stays empty when no location matches the current virtual server name.
		String l_selectedLocationKey = "";
		Map<String,String> l_loginLocationMap = getLoginLocations();
		Set<String> l_locationNameKeys = l_loginLocationMap.keySet();
		for (String l_key : l_locationNameKeys)
		{
			// Keys map to server names; the first key whose value matches wins, in the map's
			// iteration order.
			if ((getVServer().getName()).equals(l_loginLocationMap.get(l_key)))
			{
				l_selectedLocationKey = l_key;
				break;
			}
		}
		return l_selectedLocationKey;
	}
	
	public String execute()
	{
		UserBase l_user = doLogin();

		if (l_user != null)
		{
			setSecurityToken(WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(getSessionID()));
			return SUCCESS;		
		}
	
		// Removes the "BridelinUserBase" entry from the action context before the login result is
		// shown.
		ActionContext.getContext().put("BridelinUserBase", null);
		return LOGIN;
	}
	
	public String relogin()
	{
		// Ends any current session before the login page is shown again.
		logout();
		ActionContext.getContext().put("BridelinUserBase", null);
		return LOGIN;
	}
	
	public String firstlogin()
	{
		return SUCCESS;
	}
	
	public String publiclogin()
	{
		logout();
		return SUCCESS;
	}
	
	public String sharelogin()
	{
		return SUCCESS;
	}
	
	public String getShareAction()
	{
		// With shared ID "ab12" and token "t9" this yields "_xy-ab12.action?stk=t9", the URI form
		// IntellittachAction parses for its ticket.
		StringBuffer l_action = new StringBuffer();
		l_action.append("_xy-");
		l_action.append(getSharedFileID());
		l_action.append(".action?stk=");
		l_action.append(getSecurityToken());
		return l_action.toString();
	}

	@Override
	public String getNextAction()
	{
		String l_actionParam = getParam("nextAction");
		// Blank values, and values the safety check rejects, fall back to the file manager.
		if (StringUtils.isBlank(l_actionParam) || !WebuiUtil.isNextActionSafe(l_actionParam))
		{
			l_actionParam = "fileManager.action";
		}

		StringBuilder l_action = new StringBuilder(replaceLoginAction(l_actionParam));
		// the next action always carries at least one query parameter
		if (l_actionParam.indexOf('?') < 0)
			l_action.append("?");
		else
			l_action.append("&");
		// A placeholder pair after the separator chosen above, so "fileManager.action" becomes
		// "fileManager.action?x=y" before the extra parameters and token are appended.
		l_action.append("x=y");
		WebviewUtil.createUrlParameterString(l_action,"&");
		l_action.append(WebuiUtil.getSecurityTokenParam(getSecurityToken()));
		return l_action.toString();
	}

	@Override
	public String getNextActionParams()
	{
		// The current servlet path becomes the return target, with a bare login action rewritten
		// the same way as in getNextAction.
		String l_loginPath = replaceLoginAction(getHttpServletRequest().getServletPath());
		StringBuilder l_action = new StringBuilder("nextAction=" + l_loginPath);
		WebviewUtil.createUrlParameterString(l_action,"&");
		return l_action.toString();
	}


	@Override
	public boolean isShareLogin()
	{
		return m_shareLogin;
	}

	public void setShareLogin(boolean p_shareLogin)
	{
		m_shareLogin = p_shareLogin;
	}

	public String getSharedFileID()
	{
		return m_sharedFileID;
	}

	public void setSharedFileID(String p_sharedFileID)
	{
		m_sharedFileID = p_sharedFileID;
	}

	public String getTicketID()
	{
		return m_ticketID;
	}

	public void setTicketID(String p_ticketid)
	{
		m_ticketID = p_ticketid;
	}
	
	public String getTicketLinkURL() throws BridelinException 
	{
		// A link needs both IDs; either one missing gives null.
		if (m_ticketID == null || m_sharedFileID == null)
			return null;
		
		return getNameIDURL(FileSystem.findEntryFromEntryID(m_sharedFileID, false, getContext()),m_ticketID);
	}	

	private boolean m_shareLogin = false;
	private String m_sharedFileID = null;
	private String m_ticketID = null;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/LoginAction.java#1 $");
	}

	/**
	 * The context property "Bridelin.LoggedInWithCredentials" decides the path: "true" returns the
	 * context user, "false" returns null without trying authentication, and any other value or no
	 * property at all authenticates from the request. Each caught exception sets a user-facing
	 * message and returns null; only the general exception is also logged.
	 */
	private UserBase doLogin()
	{
		try
		{
			Properties l_props = null;
			if (getContext()!=null)
				l_props = getContext().getProperties();

			String l_loggedInWithCreds = null;
			if (l_props!=null)
				l_loggedInWithCreds = l_props.getProperty("Bridelin.LoggedInWithCredentials");

			if ("true".equals(l_loggedInWithCreds))
			{
				return getContext().getContextUser();
			}

			if ("false".equals(l_loggedInWithCreds))
			{
				return null;
			}

			return SessionManager.getUserFromAuthentication(getHttpServletRequest());

		}
		catch (CrossServerAuthenticationException l_ex)
		{
			setErrorMessageInternal(getText("LOGIN_FAILURE_CSL_DISALLOWED"));
		}
		catch (AuthenticationException l_ex)
		{
			setErrorMessageInternal(getText("error.BadAuthentication"));
		}
		catch (BridelinException l_xe)
		{
			setErrorMessageInternal(getText("XM_ERROR_GENERAL_EXCEPTION"));
			WebuiLog.logError("LoginAction:99", "Got exception doing user login", l_xe);
		}
		return null;
	}

	private static String replaceLoginAction(String p_action)
	{
		// Only names containing "login.action" but none of the three listed variants are
		// rewritten, so "/login.action?a=1" becomes "/xythoslogin.action?a=1" and
		// "/sharelogin.action" is left alone.
		if (p_action.indexOf("login.action") != -1 &&
				p_action.indexOf("xythoslogin.action") == -1 &&
				p_action.indexOf("webuilogin.action") == -1 &&
				p_action.indexOf("sharelogin.action") == -1 )
		{
			return p_action.replaceAll("login.action", "xythoslogin.action");
		}
		return p_action;
	}
}
