/*
 * Notification variant of the find-users modal that always includes email addresses and is reached
 * through the "notifyAddUser" action path. Its URL is built by FindUsersModal. It renders its own
 * JSP on first display, and it carries a tickets-details flag for that page.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;

public class FindNotifyUsersModal extends FindUsersModal
{
	public FindNotifyUsersModal()
	{
		super();
	}
	
	public static String getFindUsersModalURL(String p_title, String p_instructions, String p_formAction, DisplayNames.ReturnType p_returnType, String p_destination, String p_submitClickHandler, Boolean p_includeCurrentUser, Boolean p_includeGroups, Boolean p_includeEmailAddresses, Boolean p_includeSystemPrincipals, Boolean p_excludePublic, Boolean p_isSingle)
	{
		// A null includeEmailAddresses becomes true; every other argument passes through as given.
		return FindUsersModal.getFindUsersModalURL(ACTION_PATH, p_title, p_instructions, p_formAction, p_returnType, p_destination, p_submitClickHandler, p_includeCurrentUser, p_includeGroups, p_includeEmailAddresses != null ? p_includeEmailAddresses.booleanValue() : true, p_includeSystemPrincipals, p_excludePublic, p_isSingle);
	}

	// email addresses are always included
	public boolean getIncludeEmailAddresses()	{ return true; }
	
	public String getJspPath()
	{
		// Only the initial display gets a JSP; a postback returns null.
		return (isPostback())
			? null
			: "/WEB-INF/webview/xmodule/findNotifyUsersModal.jsp";
	}
	
	public void setTicketsDetailsMode(boolean p_ticketsDetailsMode)
	{
		m_ticketsDetailsMode = p_ticketsDetailsMode;
	}
	
	public boolean isTicketsDetailsMode()
	{
		return m_ticketsDetailsMode;
	}

	/**
	 * Defaults to false until setTicketsDetailsMode is called.
	 */
	private boolean m_ticketsDetailsMode = false;

	public static final String ACTION_PATH = "notifyAddUser";
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/FindNotifyUsersModal.java#1 $");
	}
}
