/*
 * Abstract base for wiki panels that holds the state common to every panel: its number, context
 * and message bundle, wiki directory, request, last-modified values, title, description and
 * published entry path. The panel number is appended to each parameter prefix, so several panels
 * on one card get distinct keys. editCallback or getEditHtml set the content-changed flag, and a
 * later filterHtml call then escapes the title and description. setWikiDirectory must be called
 * before getPublishedEntry, and setContext before getMessageBundle returns anything but null.
 */
package com.bridelin.webview.wiki;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class PanelImpl implements Panel
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/PanelImpl.java#1 $");
		}

	// panel parameter prefixes
	public static final String PANEL_LAST_MODIFIED_PREFIX = "panel_LAST_MODIFIED_";
	/**
	 * Keys stay distinct despite the shared start: for panel 3 they are panel_LAST_MODIFIED_3 and
	 * panel_LAST_MODIFIED_BY_3.
	 */
	public static final String PANEL_LAST_MODIFIED_BY_PREFIX = "panel_LAST_MODIFIED_BY_";
	public static final String PANEL_CONTENT_CHANGED_PREFIX = "panel_CONTENT_CHANGED_";

	public int getPanelNumber()
		{
		return m_thisPanelNum;
		}

	public void setPanelNumber(int p_panelNumber)
		{
		m_thisPanelNum = p_panelNumber;
		}

	public Context getContext()
		{
		return m_context;
		}

	public void setContext(Context p_context) throws BridelinException
		{
		m_context = p_context;
		// Needs a context with a context user; the bundle is looked up again each time the context
		// is set, following that user's language code.
		m_msgBun = MessageUtil.getMessageBundle(getContext().getContextUser().getLanguageCode());
		}

	public FileSystemDirectory getWikiDirectory()
		{
		return m_wikiDir;
		}

	public void setWikiDirectory(FileSystemDirectory p_wikiDir)
		{
		m_wikiDir = p_wikiDir;
		}

	public HttpServletRequest getServletRequest()
		{
		return m_req;
		}

	public void setServletRequest(HttpServletRequest p_req)
		{
		m_req = p_req;
		}
	
	public MessageBundle getMessageBundle()
		{
		return m_msgBun;
		}

	public Timestamp getLastModified()
		{
		return m_lastmodified;
		}

	public void setLastModified(Timestamp p_lastmodified)
		{
		m_lastmodified = p_lastmodified;
		}

	public String getLastModifiedBy()
		{
		return m_lastmodifiedBy;
		}

	public void setLastModifiedBy(String p_lastModifiedBy)
		{
		m_lastmodifiedBy = p_lastModifiedBy;
		}
	
	public String getPanelTitle()
		{
		return m_title;
		}
	
	public void setPanelTitle(String p_title)
		{
		m_title = p_title;
		}
	
	public String getPanelDescription()
		{
		return m_description;
		}
	
	public void setPanelDescription(String p_description)
		{
		m_description = p_description;
		}

	public void editCallback(Map<String, Object> p_editData, String p_publishedEntryPathName) throws BridelinException
		{
		// content posted through the edit form is always treated as changed, so
		// that filterHtml() escapes it; the hidden field written by getEditHtml()
		// does not decide this
		m_contentChanged = true;
		
		m_publishedEntryPathName = p_publishedEntryPathName;
		}

	public void loadFromPublishedEntry(FileSystemEntry p_entry) throws BridelinException
		{
		m_publishedEntryPathName = p_entry.getName();
		}

	public FileSystemEntry getPublishedEntry() throws BridelinException
		{
		return FileSystem.getEntry(m_wikiDir.getVirtualServer(), m_publishedEntryPathName, false, getContext());
		}

	public String getEditHtml()
		{
		// Rendering the edit form also marks the panel changed, so filterHtml escapes afterwards
		// even without a post.
		m_contentChanged = true;
		StringBuffer l_ret = new StringBuffer("<input type=\"hidden\" name=\"");
		// Name and id are the same, e.g. panel_CONTENT_CHANGED_2 for panel 2.
		l_ret.append(PanelImpl.PANEL_CONTENT_CHANGED_PREFIX + getPanelNumber());
		l_ret.append("\" id=\"");
		l_ret.append(PanelImpl.PANEL_CONTENT_CHANGED_PREFIX + getPanelNumber());
		l_ret.append("\" value=\"true\">\n");
		return l_ret.toString();
		}

	// abstract implementations
	public abstract String getEditScript();
	public abstract String getPublishScript();
	public abstract void publishCallback(FileSystemEntry p_publishedEntry) throws BridelinException;
	public abstract String getPublishHtml() throws BridelinException;

	public void filterHtml()
		{
		// if the content was changed, escape the title and description to
		// prevent HTML/XSS exploits
		if (m_contentChanged)
			{
			// Title and description must be non-null here, since htmlEscape runs a regex matcher
			// on them; e.g. a<b becomes a&lt;b.
			m_title = HTMLValidator.htmlEscape(m_title);
			m_description = HTMLValidator.htmlEscape(m_description);
			}
		}

	public abstract Map<String, Object> getPanelParameters();
	
	/**
	 * A Map containing the following fields:
	 * <ul>
	 * <li>PANEL_LAST_MODIFIED_<panelNumber></li>
	 * <li>PANEL_LAST_MODIFIED_BY_<panelNumber></li>
	 * </ul>
	 * @return the last modified parameters
	 */
	protected Map<String, Object> getModifiedParams()
		{
		Map<String, Object> l_params = new HashMap<String, Object>();
		// m_lastmodified must be set first, by setLastModified or setModifiedValues, or toString
		// fails on null; its text form is the one Timestamp.valueOf reads back.
		l_params.put(PANEL_LAST_MODIFIED_PREFIX + getPanelNumber(), m_lastmodified.toString());
		l_params.put(PANEL_LAST_MODIFIED_BY_PREFIX + getPanelNumber(), m_lastmodifiedBy);

		return l_params;
		}

	/**
	 * Shortcut function to set the last modified values
	 */
	protected void setModifiedValues(Map<String, Object> p_editData)
		{
		// Edit data holds request-style String arrays, and only the first element is used; a value
		// not in the JDBC timestamp form makes Timestamp.valueOf throw IllegalArgumentException.
		String[] l_tmp = (String[]) p_editData.get(PANEL_LAST_MODIFIED_PREFIX + getPanelNumber());

		if ((l_tmp != null) && (l_tmp[0] != null))
			m_lastmodified = Timestamp.valueOf(l_tmp[0]);
		else
			m_lastmodified = ServletUtil.getGMT();

		// who last updated the card
		l_tmp = (String[]) p_editData.get(PANEL_LAST_MODIFIED_BY_PREFIX + getPanelNumber());

		// Without a posted editor name, the current context user's principal ID is recorded.
		if ((l_tmp != null) && (l_tmp[0] != null))
			m_lastmodifiedBy = l_tmp[0];
		else
			m_lastmodifiedBy = getContext().getContextUser().getPrincipalID();
		}

	// protected data members
	protected int m_thisPanelNum;
	protected Context m_context = null;
	protected MessageBundle m_msgBun = null;
	protected FileSystemDirectory m_wikiDir = null;
	protected HttpServletRequest m_req;
	protected Timestamp m_lastmodified;
	protected String m_lastmodifiedBy;
	protected String m_title = "";
	protected String m_description = "";
	/**
	 * Only ever set to true in this class; filterHtml reads it.
	 */
	protected boolean m_contentChanged = false;
	protected String m_publishedEntryPathName = "";
	}
