package com.bridelin.webview.wiki;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.sql.Timestamp;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * An interface that provides methods for publish/edit/wiki content.
 */
public interface Panel
	{
	public static final String WIKI_FILES_DIR_NAME = "files";
	
	/**
	 * @return a String of full html that need to be added to the document for this
	 *         Panel in the publish mode.
	 * @throws BridelinException
	 */
	public String getPublishHtml() throws BridelinException;
	
	/**
	 * If there is any script (including links to external scripts) that needs to be
	 * run/included for publish mode, then they should not be included in the
	 * getPublishHtml() but instead be returned here in an HTML fragment.
	 */
	public String getPublishScript();

	/**
	 * To get the full html that is needed to edit this panel.
	 * 
	 * @return a String of full html that need to be added to the document for this
	 *         Panel.
	 */
	public String getEditHtml();
	
	/**
	 * If there is script that needs to be included, but should be written outside
	 * of the edit page's main body, then it should be returned as an HTML fragment
	 * from this method.
	 */
	public String getEditScript();

	/**
	 * 
	 * @return the Panel number for the panel in the Wiki
	 */
	public int getPanelNumber();

	/**
	 * The number is appended to this panel's request parameter names, so two panels on one card
	 * with the same number would share parameters.
	 */
	public void setPanelNumber(int panelNumber);

	public Context getContext();

	/**
	 * May throw, because PanelImpl resolves a message bundle from the context user's language
	 * here.
	 */
	public void setContext(Context context) throws BridelinException;

	public FileSystemDirectory getWikiDirectory();

	public void setWikiDirectory(FileSystemDirectory wikiDirectory);

	/**
	 * 
	 * @return a ServletRequest object.  This method should only be used in extreme
	 *  cases in which getContext() isn't enough.
	 */
	public HttpServletRequest getServletRequest();

	public void setServletRequest(HttpServletRequest servletRequest);
	
	public Timestamp getLastModified();
	public void setLastModified(Timestamp lastModified);
	
	public String getLastModifiedBy();
	public void setLastModifiedBy(String lastModifiedBy);
	
	/**
	 * This switches the Panel out of edit mode.  Add all logic to turn all
	 * edit values into a published value.
	 * 
	 * @param p_publishedEntry   the FileSystemEntry that is the source of this Panel
	 * @throws BridelinException 
	 */
	public void publishCallback(FileSystemEntry p_publishedEntry) throws BridelinException;
	
	/**
	 * p_editParams maps request parameter names to String[] values, and PanelImpl reads only the
	 * first element. In PanelImpl this call marks the content as changed, which makes filterHtml()
	 * escape the title and description.
	 */
	public void editCallback(Map<String, Object> p_editParams, String p_publishedEntryPathName) throws BridelinException;
	
	/**
	 * This pulls data stored in the FileSystemEntry to determine the state of the
	 * panel after publishing.
	 * @param p_publishedEntry   the published FileSystemEntry
	 * @throws BridelinException 
	 */
	public void loadFromPublishedEntry(FileSystemEntry p_publishedEntry) throws BridelinException;
	
	/**
	 * 
	 * @return a Map of all the parameters that are expected to be set after parsing
	 *         the request; note that if this Panel has state that needs to be saved,
	 *         then its name should be prefixed with panel_
	 */
	public Map<String, Object> getPanelParameters();
	
	public String getPanelTitle();
	public void setPanelTitle(String p_title);
	
	public String getPanelDescription();
	public void setPanelDescription(String p_description);
	
	/**
	 * filter the html and apply any logic to set the panel's html.
	 */
	public void filterHtml();
	}
