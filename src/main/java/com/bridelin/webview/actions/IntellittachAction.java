/*
 * Resolves an entry ticket, from an explicit property or from the request URI, and picks a result
 * name for the entry it names. intellilink finds the ticket, looks up the entry, records its name,
 * checks read access in printViewFromEmail and then classifies the entry in printIntellittach. An
 * unknown ID or a denied read ends in the error page, or in "login" when the caller is
 * unauthenticated.
 */
package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.widgets.MenuFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntellittachAction extends BridelinAction
{
	/**
	 * Result names returned by the methods below.
	 */
	public static final String FILE_MANAGER = "fileManager";
	public static final String ITACH = "intellittach";
	public static final String EDIT = "edit";
	public static final String DAV = "dav";
	public static final String WIKI = "wiki";
	public static final String DROPBOX = "dropBox";

	public String execute()
	{
		return SUCCESS;
	}

	public String edit()
	{
		return EDIT;
	}

	public String intellilink() throws BridelinException
	{
		// May be null when the URI does not fit the expected pattern; the lookup receives it
		// unchanged.
		String l_ticket = findTicketsInURL();
		FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(l_ticket, false, getContext());
		if (l_entry == null)
		{
			setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_ENTRY_ID_NOT_FOUND")));
			setupErrorPageExitButton();
			return ERROR;
		}
		// The read check and classification that follow work from this stored entry name.
		setEntryName(l_entry.getName());
		return printViewFromEmail();
	}

	public String getTicketString()
	{
		return m_ticketString;
	}

	public void setTicketString(String p_ticketString)
	{
		m_ticketString = p_ticketString;
	}

	public String getFullWebdavDownloadURL(String p_entryName) throws BridelinException
	{
		String l_urlString = getFullWebdavURL(p_entryName);
		// Only files get the download flag. For example "…/a.txt" becomes
		// "…/a.txt?bridelin-download=true", while "…/a.txt?v=1" becomes
		// "…/a.txt?v=1&bridelin-download=true".
		if (getEntry() instanceof FileSystemFile)
		{
			if (l_urlString.contains("?"))
				l_urlString += "&bridelin-download=true";
			else
				l_urlString += "?bridelin-download=true";
		}
		return l_urlString;
	}

	protected MenuFactory getMenuFactory()
	{
		return new MenuFactory(this);
	}

	protected String printViewFromEmail() throws BridelinException
	{
		if (!canUserRead(getEntryName()))
		{
			BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
			// An unauthenticated visitor is sent to sign in rather than shown a permission error.
			if (l_xyCoreInstance.getUnauthenticatedPrincipal().equals(getUserBase()))
				return "login";

			// The entry name is part of the message, so the text is made HTML-safe before display.
			setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_CANNOT_READ_ENTRY", new String[] { getEntryName() })));
			setupErrorPageExitButton();
			return ERROR;
		}
		return printIntellittach();
	}

	protected String printIntellittach() throws BridelinException
	{
		FileSystemEntry l_entry = getEntry();

		// Wiki and drop box checks run first, so an entry passing either gets that result even if
		// it is a directory.
		if (FileManagerUtil.isWiki(l_entry))
		{
			return WIKI;
		}
		else if (FileManagerUtil.isDropBox(l_entry))
		{
			return DROPBOX;
		}
		else
		{
			if (l_entry instanceof FileSystemDirectory)
			{
				return FILE_MANAGER;
			}
			else if (getContext().isEntryWriteable(l_entry))
			{
				return ITACH;
			}
			else
			{
				return DAV;
			}
		}
	}

	protected String findTicketsInURL()
	{
		// An explicitly set ticket string takes priority over parsing the URI.
		if (getTicketString() != null)
		{
			return getTicketString();
		}
		else
		{
			String l_uri = getHttpServletRequest().getRequestURI();
			String l_webappRoot = Parameters.getServletOutPrefix();
			// Everything up to and including the servlet name is dropped, but only when the URI
			// contains the webapp prefix; with a servlet name of "/wv", "/root/wv/_xy-ab12.action"
			// becomes "/_xy-ab12.action".
			if (l_uri.indexOf(l_webappRoot) > -1)
			{
				String l_servletPath = Parameters.getWebViewServletName();
				int l_index = l_uri.indexOf(l_servletPath);
				if (l_index > -1)
					l_uri = l_uri.substring(l_index + l_servletPath.length());

			}
			// matches requires the whole remaining string to fit, so any extra path segment yields
			// null; "/_xy-ab12.action" gives "ab12".
			Matcher l_match = REGEX_INTELLITTACH.matcher(l_uri);
			if (l_match.matches())
				return l_match.group(1);
			else
				return null;
		}
	}

	private String m_ticketString = null;
	/**
	 * The ticket is one or more word characters: letters, digits or underscores.
	 */
	private static final Pattern REGEX_INTELLITTACH = Pattern.compile("/_xy-(\\w+)\\.action");

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/IntellittachAction.java#1 $");
	}
}
