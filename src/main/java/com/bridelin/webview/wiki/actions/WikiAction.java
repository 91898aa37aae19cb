package com.bridelin.webview.wiki.actions;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.validator.annotations.VisitorFieldValidator;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveLockException;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.util.api.FileSystemEntryComparator;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.NotifyModel;
import com.bridelin.webview.PermissionState;
import com.bridelin.webview.PermissionsModel;
import com.bridelin.webview.TicketModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.contentspace.actions.FindNotifyUsersModal;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.wiki.EmbeddablePanel;
import com.bridelin.webview.wiki.FilesPanel;
import com.bridelin.webview.wiki.Panel;
import com.bridelin.webview.wiki.RTFPanel;
import com.bridelin.webview.wiki.SearchPanel;
import com.bridelin.webview.wiki.StackedPanelTemplate;
import com.bridelin.webview.wiki.Template;
import com.bridelin.webview.wiki.WikiPublisher;
import com.bridelin.webview.wiki.WikiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common superclass for wiki actions. This class contains jsp support code that
 * is used on more than one method.
 *
 */

public class WikiAction
	extends BridelinAction
{
	public static final String CONFIRM = "confirm";
	public static final String NATIVE_EMAIL_CLIENT = "nativeEmailClient";
	public static final String CONSTRUCTEDHEADER = "/_xy-";
	public static final int PANEL_TYPE_RTF = 1;
	public static final int PANEL_TYPE_FILES = 2;
	public static final int PANEL_TYPE_SEARCH = 3;
	public static final String WEBEDITOR_BUTTONS = "fontselect,fontsizeselect,forecolor,bold,italic,underline,undo,redo,charmap,removeformat,|,wfssearchpanel,wfsfilespanel,insertimage,wfsfile,|,indent,outdent,justifyleft,justifycenter,justifyright,justifyfull,numlist,bullist";
	public static final String WEBEDITOR_NOTIFY_BUTTONS = "fontselect,fontsizeselect,forecolor,bold,italic,underline,undo,redo,charmap,removeformat,|,insertimage,wfsfile,|,indent,outdent,justifyleft,justifycenter,justifyright,justifyfull,numlist,bullist";
	public static final String WEBEDITOR_TABLE_BUTTONS = "tablecontrols";

	// the template holding the panels of this wiki
	protected Template m_template;
	
	public String getServletPath() { return(Parameters.getServletOutPrefix()); }
	
	/**
	 * Get the URL to open the discussion forum
	 *
	 * @return the url
	 */
	public String getDiscussionUrl()
	{ return(getActionPath(null, "wikiDiscussion", null)); }
	
	public String getHistoryUrl()
	{ return(getActionPath(null, "wikiHistory", null)); }
	
	public String getAddCommentUrl()
	{ return(getActionPath(null, "wikiSaveDiscussionComment", null)); }
	
	public String getDeleteCommentUrl()
	{ return(getActionPath(null, "wikiDeleteDiscussionComment", null)); }
	
	public String getAjaxInfoUrl()
	{ return(getActionPath(null, "wikiAjaxInfo", null)); }
	
	public String getValidateNameUrl()
	{ return(getActionPath(null, "validate_name_tab", getSecurityToken())); }
	
	public String getWikiScriptAggregatorUrl()
	{
		StringBuffer l_url = new StringBuffer(getActionPath(null, "wiki_script", null));
		if(getEditMode())
			l_url.append("?editMode=true");
		return(l_url.toString());
	}
	
	public String getFindUsersURL()
	{
		return(FindNotifyUsersModal.getFindUsersModalURL(
				getText("FIND_USER_GROUP_LABEL"), /* title */
				null,                             /* maxResults */
				null,                             /* ignoreBeforeDate */
				DisplayNames.ReturnType.PRINCIPAL_ID,
				null,                             /* ignorePrincipalIDs */
				"Bridelin.Wiki.Edit.findUsersModalSubmitClickHandler();this.hide();",
				null,
				null,
				null,
				null,
				null,
				null));
	}

	public String getDisplayNamesUrl()
	{ return(getActionPath(null, "displayNames", null)); }

	public String getChoosePanelUrl()
	{ return (getActionPath(null,"panelDialog",getSecurityToken())); }

	public String getAddFilesUrl()
	{ return (getActionPath(null, "addFilesDialog", getSecurityToken())); }

	public String getBasicUploadUrl()
	{ return (getActionPath(null, "simpleUpload", getSecurityToken())); }

	public String getDeleteWikiUrl()
	{ return (getActionPath(null, "confirmDelete", getSecurityToken())); }

	public String getEmbeddedPanelUrl()
	{ return (getActionPath(null,"embeddedPanel", getSecurityToken())); }

	public static String getNewWikiUrl(String p_entryName)
	{ return(getActionPath(p_entryName, "newWikiModal", BridelinAction.getCurrentAction().getSecurityToken())); }

	/**
	 * Get the URL to open the lock wiki panel.
	 *
	 * @return
	 */
	public String getLockWikiUrl()
	{
		return(getActionPath(null, "lockwiki", getSecurityToken()));
	}

	/**
	 * Get the URL to open the Edit Wiki Parameters panel.
	 *
	 * @return
	 */
	public String getEditWikiParamsUrl()
	{
		return(getActionPath(null, "editwikiparams", getSecurityToken()));
	}


	/**
	 * Get the messages used in wiki Javascript which are translated based on selected language.
	 * @return the JSONObject with the translated strings.
	 */
	public JSONObject getConfigTranslatedMessages()
	{
		//translate the constants needed in client-side javascript
		JSONObject l_json = new JSONObject();
		try {
			putJsonEntry(l_json, "connection_failed", getText("CONNECTION_FAILURE"));
			putJsonEntry(l_json, "please_wait_retrieving_data", getText("PLEASE_WAIT_RETRIEVING_DATA"));
			putJsonEntry(l_json, "find", getText("FIND_BUTTON_LABEL"));
			putJsonEntry(l_json, "enter_comment", getText("ENTER_NEW_COMMENT"));
			putJsonEntry(l_json, "authenticated_display_name", getText("AUTHENTICATED_DISPLAY_NAME"));
			putJsonEntry(l_json, "public_display_name", getText("PUBLIC_DISPLAY_NAME"));
			putJsonEntry(l_json, "error_must_select_principal", getText("XM_ERROR_REMOVE_SELECT_PRINCIPAL"));
			putJsonEntry(l_json, "embedded_files_panel", getText("XM_LABEL_EMBEDDED_FILES_PANEL"));
			putJsonEntry(l_json, "embedded_search_panel", getText("XM_LABEL_EMBEDDED_SEARCH_PANEL"));
			putJsonEntry(l_json, "wiki_cannot_be_edited", getText("XM_MESSAGE_WIKI_CANNOT_EDIT"));
		} catch(Exception l_e) {
			WebviewUtil.log("WikiAction:getConfigTranslatedMessages()", "failed to load JSON config data", l_e);
		}
		return l_json;
	}

	public void setStatusMessage(String p_message)
	{ m_message = p_message; }

	public String getStatusMessage()
	{ return(m_message); }


	/**
	 * Is there a stylesheet for this wiki?
	 *
	 * @return the wiki's stylesheet if one was found, otherwise null
	 */
	public String getWikiCss()
	{
		// find the wiki.css file if it exists ...
		if(getEditMode()) {
			try {
				String l_wikiDir = FileSystemUtil.getParentFullName(getWikiPath());
				FileSystemEntry l_cssFile = FileSystem.getEntry(getVServer(), l_wikiDir + "/" + "wiki.css", false,
																getContext());
				// file not found if null, otherwise check its name ...
				if(l_cssFile==null)
					return(null);

				// name exists, return it (safely)
				return(ServletUtil.string2HttpSafe(l_cssFile.getName()));
			}
			catch(BridelinException l_xe) {WebuiLog.logError("WikiAction:172", "Got exception checking to see if wiki.css exists", l_xe);}
			return(null);
		}
		else {
			String l_wikiDir = FileSystemUtil.getParentFullName(getWikiPath());
			return(l_wikiDir + "/" + "wiki.css");
		}
	}

	public boolean getEditMode()
	{
		return(false);
	}

	/**
	 * Get the URL to the edit version of the current wiki
	 *
	 * @return the URL to the wiki
	 */
	public String getWikiUrl()
	{
		return(getWikiUrlNoToken() + "?stk=" + getSecurityToken() + "&uniq=" + WebviewUtil.getUniquifier());
	}

	public String getWikiUrlNoToken()
	{
		StringBuffer l_wikiURL = new StringBuffer(getServerURL());
		l_wikiURL.append(WikiUtil.getWebdavServletOutPrefix());
		l_wikiURL.append(ServletUtil.string2HttpSafe(getWikiPath()));
		return(l_wikiURL.toString());
	}

	public String getWikiPath()
	{
		StringBuffer l_wikiPath = new StringBuffer();
		// Location plus name wins over entryName; a blank name falls back to entryName.
		if(getPageLocation() != null && !isWikiNameBlank()) {
			l_wikiPath.append(getPageLocation());
			l_wikiPath.append("/");
			l_wikiPath.append(getWikiName());
		}
		else if(getEntryName() != null) {
			// this handles the case where pageLocation is not available than fall back to entryName
			l_wikiPath.append(getEntryName());
		}

		// This appends index.wiki when missing, so the directory "/a/w.xapp" becomes
		// "/a/w.xapp/index.wiki". It returns "" when neither a location with a name nor an entry
		// name is set.
		if(l_wikiPath.length() > 0 && !l_wikiPath.toString().endsWith(WIKI_FILE_NAME)) {
			if(!l_wikiPath.toString().endsWith("/")) {
				l_wikiPath.append("/");
			}

			l_wikiPath.append(WIKI_FILE_NAME);
		}
		return(l_wikiPath.toString());
	}

	/**
	 * @return the HTTPSafe URL path for this wiki
	 */
	public String getSafeWikiPath()
	{
		return(string2HttpSafe(getWikiPath()));
	}

	public String getOriginalWikiPath()
	{ return(m_originalWikiPath); }

	public void setOriginalWikiPath(String p_path)
	{ m_originalWikiPath=p_path; }

	public String getVersioningPathPrefix()
	{
		return(CONSTRUCTEDHEADER);
	}

	/**
	 * get the page location for this wiki as set by the user,
	 * which will be the name of the directory of the wiki.
	 *
	 * @return m_pageLocation
	 */
	public String getPageLocation()
	{ return(m_pageLocation); }

	/**
	 * setter for page location
	 *
	 * @param p_location
	 */
	public void setPageLocation(String p_location)
	{
		// Trimmed, so null input throws. When a wiki name is set, entryName is rebuilt with
		// exactly one separating slash.
		m_pageLocation = p_location.trim();
		if(m_wikiName != null) {
			if(m_pageLocation.endsWith("/")) {
				setEntryName(m_pageLocation + m_wikiName);
			}
			else {
				setEntryName(m_pageLocation + "/" + m_wikiName);
			}
		}
	}

	/**
	 * Whether the location text input is needed, which is only when the
	 * wiki does not exist yet and the entered location is not a wiki
	 *
	 * @return true if the input should be shown
	 */
	public boolean getIsPageLocationInputVisible()
	{
		if(getWikiExists()) {
			return(false);
		}
		else if(m_pageLocation == null || m_pageLocation.length() == 0) {
			return(true);
		}
		else try {
			// see if the location entered by user is a wiki, and show the
			// input only when it is not
			FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getPageLocation(), false, getContext());
			return(!WikiUtil.isWikiDirectory(l_entry, getContext()));
		}
		catch(BridelinException l_xe) {
			WebuiLog.logError("WikiAction:197", "Exception looking up page location entry", l_xe);
			return(true);
		}
	}

	public boolean getIsRootWiki()
	{
		//if the wiki doesn't exist at all, then neither does the root wiki
		if(!getWikiExists()) {
			return(false);
		}
		else {
			FileSystemEntry l_entry=null;
			boolean l_isRoot=false;
			try {
				//if this wikiDir's parent dir is a wiki then this is not the root wiki
				String l_parentDir = FileSystemUtil.getParentFullName(FileSystemUtil.getParentFullName(getWikiPath()));
				l_entry = FileSystem.findEntry(getVServer(), l_parentDir, false, getContext());
				l_isRoot= !WikiUtil.isWikiDirectory(l_entry,getContext());
			}
			catch (BridelinException l_xe) {WebuiLog.logError("WikiAction:240", "Exception looking up parent of this wiki dir",l_xe);}

			return(l_isRoot);
		}
	}

	/**
	 * Get the name as seen in Bridelin File Manager (includes .xapp
	 * extension)
	 *
	 * @return
	 */
	public String getWikiName()
	{ return(m_wikiName); }

	/**
	 * Get the name to be displayed in the name input control,
	 * which does not include the .xapp extension.
	 * @return
	 */
	public String getWikiDisplayName()
	{ return(stripXAPPExt(m_wikiName)); }

	/**
	 * setter for the name of the wiki
	 *
	 * @param p_name name of wiki
	 */
	public void setWikiName(String p_name)
	{
		// The .xapp extension is always appended when absent, so "notes" is stored as
		// "notes.xapp".
		m_wikiName = p_name.trim();
		if(!m_wikiName.endsWith(XAPP_EXT)) {
			m_wikiName = m_wikiName + XAPP_EXT;
		}

		if(m_pageLocation != null) {
			if(m_pageLocation.endsWith("/")) {
				setEntryName(m_pageLocation + m_wikiName);
			}
			else {
				setEntryName(m_pageLocation + "/" + m_wikiName);
			}
		}
	}

	/**
	 * setter for the original name of the wiki
	 *
	 * @param p_name name of wiki
	 */
	public void setOriginalWikiName(String p_name)
	{
		m_originalWikiName = p_name.trim();
	}

	public String getOriginalWikiName()
	{
		return(m_originalWikiName);
	}
	
	@Override
	public void setEntryName(String p_name)
	{
		// strip the configurable webdav path prefix from the entry name
		String l_path = p_name.trim();
		String l_webdavPrefix = WikiUtil.getWebdavServletInPrefix();
		// A leading WebDAV prefix is removed so that entryName stays a file system path. The
		// prefix is ignored when it is null or empty.
		if(l_webdavPrefix!=null && !l_webdavPrefix.equals("") && l_path.startsWith(l_webdavPrefix))
			l_path = l_path.substring(l_webdavPrefix.length());
		
		m_entryName = l_path;
	}

	public int getNumPanels()
	{
		return(m_numPanels);
	}

	public void setNumPanels(int p_num)
	{
		m_numPanels = p_num;
	}

	public boolean getAddPanel()
	{
		// A wiki with no panels always reports that a panel must be added, whatever was set.
		if(m_numPanels==0)
			m_addPanel = true;
		
		return(m_addPanel);
	}

	public void setAddPanel(boolean p_flag)
	{
		m_addPanel = p_flag;
	}

	public void setNewEmbedded(int p_embedded)
	{
		m_embedded = p_embedded;
	}

	/**
	 * Getter: get the panel to delete from the wiki
	 * @return panel
	 */
	public int getPanelToDelete()
	{
		return(m_panelToDelete);
	}

	/**
	 * Setter: set the panel to be deleted from the wiki
	 * @param p_panelID
	 */
	public void setPanelToDelete(int p_panelID)
	{
		m_panelToDelete = p_panelID;
	}
	
	public String getPublishScript()
	{ return(m_template.getPublishScript()); }

	public String getEditHtml()
	{
		if(m_panelToEdit != -1) {
			return(m_template.getEditHtml(m_panelToEdit));
		}
		else {
			return(m_template.getEditHtml());
		}
	}

	public String getEditScript()
	{
		if(m_panelToEdit != -1) {
			return(m_template.getEditScript(m_panelToEdit));
		}
		else {
			return(m_template.getEditScript());
		}
	}

	/**
	 * Get the value of the active tab.
	 *
	 * @return
	 */
	public String getActiveTab()
	{ return (m_activeTab); }

	/**
	 * Set the value of the active tab.
	 *
	 * @param p_tab
	 */
	public void setActiveTab(String p_tab)
	{ m_activeTab = p_tab; }

	/**
	 * Determine whether the wiki exists or not
	 *
	 * @return true if it exists
	 */
	public boolean getWikiExists()
	{ return(m_wikiExists); }

	/**
	 * Set whether the wiki exists or not
	 *
	 * @param p_exists
	 */
	public void setWikiExists(boolean p_exists)
	{ m_wikiExists = p_exists; }

	/**
	 * Get the value used to specify the type of panel which will be added.
	 *
	 * @return the panel type
	 */
	public int getNewPanelType()
	{ return (m_newPanelType); }

	/**
	 * Set the value of the panel to add.
	 *
	 * @param p_newPanelType
	 */
	public void setNewPanelType(int p_newPanelType)
	{ m_newPanelType = p_newPanelType; }

	/**
	 * Get array of panel types (for newWikiModal.jsp)
	 *
	 * @return
	 */
	public String getPanelTypes()
	{
		StringBuffer l_types = new StringBuffer();
		if(m_panelTypes==null)
			m_panelTypes = new int[0];

		// The reverse of setPanelTypes: the types are concatenated with no separator, and an empty
		// array gives "".
		for(int i=0; i<m_panelTypes.length; i++) {
			l_types.append(String.valueOf(m_panelTypes[i]));
		}

		return(l_types.toString());
	}

	/**
	 * Take string array of panel types and convert into an int array.
	 *
	 * @param p_panelTypes
	 */
	public void setPanelTypes(String p_panelTypes)
	{
		String l_types = p_panelTypes;
		// Each character is one panel type, so "132" becomes {1,3,2}. Types are limited to single
		// digits, and any non-digit throws NumberFormatException.
		m_panelTypes = new int[l_types.length()];
		for(int i=0; i<l_types.length(); i++) {
			m_panelTypes[i] = Integer.parseInt(l_types.substring(i,i+1));
		}
	}

	/**
	 * Get ordering of folders under this wiki from the filesystem entry's property.
	 *
	 * @return ordered array of entry IDs
	 */
	public String[] getSubwikiOrderFromEntry()
		throws BridelinException
	{
		// The result is cached for the life of the action. A stored property wins; otherwise the
		// default is the creation-date order of subwiki directories.
		if(m_subwikiOrderFromEntry == null) {
			FileSystemEntry l_entry = getEntry();
			if(l_entry != null) {
				// get order property if it exists ...
				ShortStringArrayProperty l_prop =
					(ShortStringArrayProperty)l_entry.getProperty(WikiUtil.getSubwikiOrderPropDef(getContext()), false, getContext());

				if(l_prop != null) {
					m_subwikiOrderFromEntry = l_prop.getStringValues();
				}
				else {
					// get wikiDir if we're dealing with a wiki file and then
					// look for subwiki dirs whose order we can set
					if(l_entry instanceof FileSystemFile) {
						l_entry = FileSystem.findEntry(l_entry.getVirtualServer(),
													   FileSystemUtil.getParentFullName(l_entry.getName()), false,
													   getContext());
					}

					if(WikiUtil.isWikiDirectory(l_entry, getContext())) {
						FileSystemEntry[] l_children = ((FileSystemDirectory)l_entry).getDirectoryContents(false, false);

						// place default order as creation date of wikis
						Arrays.sort(l_children, new FileSystemEntryComparator(FileSystemEntryComparator.SORT_BY.CREATED,
																			  FileSystemEntryComparator.SORT_ORDER.ASCENDING, getContext()));

						// grab only sub-wiki dirs in one list
						ArrayList<String> l_list = new ArrayList<String>();
						for(int i=0; i<l_children.length; i++) {
							if(WikiUtil.isWikiDirectory(l_children[i], getContext())) {
								l_list.add(l_children[i].getEntryID());
							}
						}

						m_subwikiOrderFromEntry = l_list.toArray(new String[l_list.size()]);
					}
				}
			}
		}

		return(m_subwikiOrderFromEntry);
	}

	public String getSubwikiPageOrder()
		throws BridelinException
	{
		// A user-submitted order takes precedence. If both the submitted order and the
		// entry-derived order are null, an empty string is returned.
		String l_order[] = (m_subwikiPageOrder==null ? getSubwikiOrderFromEntry() : m_subwikiPageOrder);
		if(l_order == null) {
			return("");
		}
		StringBuffer l_orderSb = new StringBuffer();
		for(String l_sub : l_order) {
			if(l_orderSb.length() > 0) {
				l_orderSb.append(",");
			}
			l_orderSb.append(l_sub);
		}

		return(l_orderSb.toString());
	}

	public void setSubwikiPageOrder(String p_orderString)
	{
		// Null or empty input leaves any earlier order in place instead of clearing it.
		if(p_orderString != null && !p_orderString.equals("")) {
			StringTokenizer l_tknzr = new StringTokenizer(p_orderString, ",");
			ArrayList<String> l_list = new ArrayList<String>();
			while(l_tknzr.hasMoreTokens()) {
				l_list.add(l_tknzr.nextToken());
			}

			m_subwikiPageOrder = l_list.toArray(new String[l_list.size()]);
		}
	}

	/**
	 * Get wiki properties that need to be sent to html (editWikiModal or confirmSharing)
	 * and back into this action.
	 *
	 * @return
	 */
	public Map<String, Object> getPassThruParams()
	{
		Map<String, Object> l_params = getPanelParameters();
		l_params.put("cancelTarget", getCancelTarget());
		l_params.put("numPanels", getNumPanels());
		l_params.put("panelTypes", getPanelTypes());
		l_params.put("pageLocation", getPageLocation());
		l_params.put("originalWikiName", getOriginalWikiName());
		l_params.put("originalWikiPath", getOriginalWikiPath());
		l_params.put("wikiName", getWikiName());

		return(l_params);
	}


	/**
	 * Upon user submission, proceed to save the wiki after first determining
	 * if permissions need to be set for recipients of the notify.
	 *
	 * In the event permission needs to be set for recipients, this is
	 * usually the simplest flow (the user may reject the permissions being
	 * set on the next page and then use the sharing tab) but when the native
	 * email client is enabled for the user, we have to delay setting
	 * permissions until later, so we skip the confirm page.
	 *
	 * @return the next action
	 */
	public String confirm()
	{
		try {
			// If no recipient needs new access, the wiki is saved directly without a confirm page.
			if(isConfirmRequired()) {
				// check for sharing permission either by ability or by user setting ..
				if(!isWikiPermissionableViaEmail()) {
					panelSetup(); // setup panels first before processing form data

					setActiveTab(TAB_NOTIFICATIONS);
					StringBuffer l_err = new StringBuffer(getText("XM_ERROR_CANT_SET_PERMISSIONS_FOR_RECIPIENTS"));
					l_err.append("<ul>\n");
					for(String l_user : getUsersToBeGivenReadPermission()) {
						l_err.append("<li>" + makeHtmlSafe(l_user) + "</li>\n");
					}
					for(String l_email : getEmailsToReceiveTicket()) {
						l_err.append("<li>" + makeHtmlSafe(l_email) + "</li>\n");
					}
					l_err.append("</ul>\n");

					setErrorMessageInternal(l_err.toString());
					return("invalidinput");
				}
				// catch invalid ticket configurations ...
				else if(!WebviewUtil.ticketsEnabled() &&
						(getEmailsToReceiveTicket() != null) && (getEmailsToReceiveTicket().length > 0))
				{
					panelSetup(); // setup panels first before processing form data

					// set the permissions model to be used when user returns for view the sharing (notification) tab
					getPermission().setEntryName(getWikiDirName());
					if(getPermission().getPermissionState() == null) {
						getPermission().seedFromEntry();
					}

					setActiveTab(TAB_NOTIFICATIONS);
					setErrorMessageInternal(getText("XM_ERROR_TICKETS_ARE_DISABLED"));
					return("invalidinput");
				}
				else {
					// ok to show the confirm page (allElse is good)
					return(CONFIRM);
				}
			}
			else {
				return(save());
			}
		}
		catch(BridelinException l_xe) {
			WebuiLog.logError("WikiAction:415", "Got exception in confirm.", l_xe);
			return(ERROR);
		}
	}

	/**
	 * Process input from newWikiModal and editWikiParams.
	 * @return
	 */
	public String processEditParams()
	{
		try {
			if(!areParamsValid()) {
				return("invalidinput");
			}

			// Panels are built before permissions are touched, because a panel failure throws out
			// of here with the name restored.
			panelSetup(); // setup panels first before processing form data

			// set the permissions model for the entry
			getPermission().setEntryName(getWikiDirName());
			if(getPermission().getPermissionState()==null) {
				getPermission().seedFromEntry();
			}

			if(isRemoveUsersRequested()) {
				getPermission().removePermission(true);
			}

			// save subwiki ordering
			saveSubwikiOrder();
		}
		catch(EntryLockedException l_ele) {
			setErrorMessageInternal(getText("error.WIKI_LOCKED"));
			m_inputsValid = false;
		}
		catch(RecursiveLockException l_rle) {
			setErrorMessageInternal(getText("error.WIKI_LOCKED"));
			m_inputsValid = false;
		}
		catch(EntryPermissionDeniedException l_epde) {
			setErrorMessageInternal(getText("error.WIKI_WRITE_PERMISSION_DENIED"));
			m_inputsValid = false;
		}
		catch(DuplicateEntryException l_dee) {
			setErrorMessageInternal(getText("error.FILE_ALREADY_EXISTS"));
			m_inputsValid = false;
		}
		catch(QuotaExceededException l_qee) {
			setErrorMessageInternal(getText("error.QUOTA_EXCEEDED"));
			m_inputsValid = false;
		}
		catch(NoSuchParentDirectoryException l_nspde) {
			setErrorMessageInternal(getText("error.DIRECTORY_X_DOES_NOT_EXIST", new String[]{getPageLocation()}));
			m_inputsValid = false;
		}
		catch(InvalidEntryNameException l_iene) {
			setErrorMessageInternal(getText("INVALID_NAME"));
			m_inputsValid = false;
		}
		catch(BridelinException l_xe) {WebuiLog.logError("WikiAction:200", "Got exception setting up panels", l_xe);
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
			m_inputsValid = false;
			return(ERROR);
		}

		if(m_inputsValid) {
			return(SUCCESS);
		} else {
			return("invalidinput");
		}
	}


	/**
	 * This is the core "logic" method for saving the wiki and the sharings.
	 * There is a lot of linear conditional logic in this method because of the
	 * way the exception handling needs to be managed.
	 *
	 * @return the next action
	 */
	public String save()
	{
		// check that the user can create wikis; this is necessary because there are classes
		// of users who can edit wikis (guests) but not create them
		try {
			// Guests may edit wikis but not create them, so save refuses without the wiki ability.
			if(!getUiAbilities().isWikiEnabled()) {
				WebuiLog.logTrace("WikiAction:182", "User lacks Create Wiki Ability but somehow got to saveWiki() method");
				return(ERROR);
			}
		}
		catch(BridelinException l_xe) {WebuiLog.logError("WikiAction:225", "Got exception looking up wiki ability", l_xe);
			return(ERROR);
		}

		String l_result = processEditParams();
		if(ERROR.equals(l_result)) {
			return(ERROR);
		}

		if(m_inputsValid) {
			// On failure, areSharingParamsValid sets the message and tab, and m_inputsValid is
			// cleared so the save below does not run.
			m_inputsValid = areSharingParamsValid();
		}

		if(m_inputsValid)
		{
			try
			{
				// A lone lock on the wiki file is removed before writing, so publishing is not
				// blocked by a stale lock.
				unlockEntry();
				// create the wiki, errors are returned only when there is no way to recover
				FileSystemDirectory l_wikiDir = getOrCreateWikiDirs(true);

				// The publisher is created once per action instance and reused by later saves.
				if(m_publisher == null) {
					// this is the first time so no need to try and restore the state from the session;
					// instead provide the user's id so that we do not need to reacquire it each time
					m_publisher = new WikiPublisher(getUserBase().getPrincipalID(), l_wikiDir.getName(),
													getVServer(), getSecurityToken());
				}

				// this call will write the wiki with the current publish status, so that it may be
				// reopened on an edit screen
				m_publisher.publishWiki(m_template, getContext());

				if(isWikiPermissionable()) {
					// whether or not the user is sharing or removing shared users, save their version on the wiki ...
					getPermission().setPermissionsForAdmin(true, true);
				}

				// handle case when native email client is enabled for the user
				if(WebviewUtil.isNativeEmailClientEnabled(getContext())) {
					// user types 3 and -1 skip the native email client handling
					if(m_nativeEmailClientModel.getUserType() != NativeEmailClientModel.DO_NOT_SEND_EMAIL
						&& m_nativeEmailClientModel.getUserType() != NativeEmailClientModel.UNDEFINED_USER_TYPE){
						// Call setEntryName and setPrincipalIds on the email client to prepare for sending a message
						m_nativeEmailClientModel.setEntryNames(new String[] {getEntryName()});
						//Set the list of user IDs for whom the email client will grant read acls:
						
						if(m_nativeEmailClientModel.getUserType()==NativeEmailClientModel.USERS
							|| m_nativeEmailClientModel.getUserType()==NativeEmailClientModel.BOTH){
								if(getPermission().getPermissionState()!=null){
									List<String> l_principals = new ArrayList<String> ();
									for(PermissionState l_permissionState: getPermission().getPermissionState()){
										l_principals.add(l_permissionState.getPrincipalID());
									}
									m_nativeEmailClientModel.setPrincipalIds(l_principals);
								}
						}
						
						m_nativeEmailClientModel.setResourceType(NativeEmailClientModel.ResourceType.WIKI);
						
						// grant read permission on the wiki ...
						String l_ret = grantReadPermissionForNativeEmailClientTab();
						// Reference comparison works only because the grant methods return the
						// SUCCESS constant itself.
						if(l_ret != SUCCESS) {
							return(l_ret);
						}
						return(SUCCESS);
					}
				}
				else if(getEmailEnabled()!=null && getEmailEnabled().equalsIgnoreCase("true")) {
					// confirm the ability for the user to grant read permission on the wiki. If false, show
					// a notice that says permissions could not be set ...
					if(isConfirmRequired()) {
						// grant read permission on the wiki
						String l_ret = grantReadPermissionForEmailTab();
						if(l_ret != SUCCESS) {
							return(l_ret);
						}
					}

					// send the notification
					getNotify().sendNotifyMessage(new String[] { getEntryName() }, m_ticket);
				}

				// check to see if notify messages (if any) were sent successfully ...
				String l_failures = getNotify().getFailures();
				if(!"".equals(l_failures)) {
					// The context is committed before the error return, so the wiki and permission
					// changes are kept even though the email failed.
					getContext().commitContext(); // commit prior to going into error
					setErrorMessageInternal(getText("XM_ERROR_SENDING_EMAIL", new String[] { makeHtmlSafe(l_failures) }));
					return(ERROR);
				}
			}
			catch(EntryLockedException l_ele) {
				setErrorMessageInternal(getText("error.WIKI_LOCKED"));
				m_inputsValid = false;
			}
			catch(RecursiveLockException l_rle) {
				setErrorMessageInternal(getText("error.WIKI_LOCKED"));
				m_inputsValid = false;
			}
			catch(EntryPermissionDeniedException l_epde) {
				setErrorMessageInternal(getText("error.WIKI_WRITE_PERMISSION_DENIED"));
				m_inputsValid = false;
			}
			catch(DuplicateEntryException l_dee) {
				setErrorMessageInternal(getText("error.FILE_ALREADY_EXISTS"));
				m_inputsValid = false;
			}
			catch(QuotaExceededException l_qee) {
				setErrorMessageInternal(getText("error.QUOTA_EXCEEDED"));
				m_inputsValid = false;
			}
			catch(NoSuchParentDirectoryException l_nspde) {
				setErrorMessageInternal(getText("error.DIRECTORY_X_DOES_NOT_EXIST", new String[]{getPageLocation()}));
				m_inputsValid = false;
			}
			catch(InvalidEntryNameException l_iene) {
				setErrorMessageInternal(getText("INVALID_NAME"));
				m_inputsValid = false;
			}
			catch(IOException l_ioe) {
				WebuiLog.logError("WikiAction:271", "Got IOException saving wiki", l_ioe);
				m_inputsValid = false;
				return(ERROR);
			}
			catch(BridelinException l_xe) {
				WebuiLog.logError("WikiAction:275", "Got unexpected exception saving wiki", l_xe);
				setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
				return(ERROR);
			}
		}

		if(m_inputsValid) {
			return(SUCCESS);
		} else {
			return("invalidinput");
		}
	}

	public String[] getFoundUsersList()
	{
		return(m_foundUsersList);
	}

	/**
	 * Return the String to find users/groups for name/address to add to
	 * the to:cc:bcc list.
	 * @return String findUserCriteria
	 */
	public String getFindUserCriteria()
	{
		return(m_findUserCriteria);
	}

	/**
	 * setter: set the find user criteria
	 * @param p_criteria
	 */
	public void setFindUserCriteria(String p_criteria)
	{
		m_findUserCriteria = p_criteria;
	}

	public String getEmailEnabled()
	{
		return(m_emailEnabled);
	}

	public void setEmailEnabled(String p_emailEnabled)
	{
		m_emailEnabled=p_emailEnabled;
	}

	public String[] getUsersToBeGivenReadPermission()
	{
		return(m_usersToBeGivenReadPermission);
	}

	public void setUsersToBeGivenReadPermission(String [] p_users)
	{
		m_usersToBeGivenReadPermission=p_users;
	}

	public String [] getUserIDSToBeGivenReadPermission()
	{
		return(m_userIDSToBeGivenReadPermission);
	}

	public void setUserIDSToBeGivenReadPermission(String [] p_userIDs)
	{
		m_userIDSToBeGivenReadPermission=p_userIDs;
	}

	public String [] getEmailsToReceiveTicket()
	{
		return(m_emailsToReceiveTicket);
	}

	public void setEmailsToReceiveTicket(String [] p_emails)
	{
		m_emailsToReceiveTicket=p_emails;
	}

	public boolean getSinglePanelEdit()
	{
		// Indexes start at 0, so -1 means the whole wiki is being edited.
		return(m_panelToEdit > -1);
	}

	public void setPanelNumber(String p_panelNumber)
	{
		if((p_panelNumber!=null) && !p_panelNumber.equals("")) {
			// Non-numeric text throws NumberFormatException. Null or empty keeps the previous
			// panel.
			m_panelToEdit = Integer.parseInt(p_panelNumber);
		}
	}

	public String getCancelTarget()
	{
		return(m_cancelTarget);
	}

	public void setCancelTarget(String p_target)
	{
		m_cancelTarget = p_target;
	}

	public boolean getIsWebeditorPresent()
	{
		for(Panel l_panel : m_template.getPanels()) {
			if(l_panel instanceof RTFPanel) {
				return(true);
			}
		}

		return(false);
	}

	public String getWikiDirName()
	{ return(FileSystemUtil.getParentFullName(getWikiPath())); }

	// accessors for the sharing (permissions) and notification (email) components

	/**
	 * Get the permissions model for sharing on the wiki.
	 *
	 * @return
	 */
	public PermissionsModel getPermission()
	{ return(m_permissionsModel); }

	/**
	 * Get the notify model for sending email notifications for sharing.
	 *
	 * @return
	 */
	public NotifyModel getNotify()
	{ return(m_notifyModel); }

	/**
	 * Getter: get ticketModel for this wiki
	 * @return ticket model
	 */
	@VisitorFieldValidator(key = "XM_VAlIDATE_TICKET_MODEL")
	public TicketModel getTicketModel() {
		return m_ticketModel;
	}
	
	/**
	 * Whether or not the wiki needs to be permissionable from email. This can
	 * vary based on the server param for admin permissions being required for
	 * sharing.
	 *
	 * @return
	 */
	public boolean isWikiPermissionableViaEmail()
	{
		// Without the admin-for-sharing rule, sharing through email is always allowed.
		if(Parameters.getSharingRequireAdminPermission()) {
			return(isWikiPermissionable());
		}

		return(true);
	}

	/**
	 * Whether or not the user can modify permissions on this wiki.
	 *
	 * @return
	 */
	public boolean isWikiPermissionable()
	{
		try {
			FileSystemEntry l_wikiDir = FileSystem.findEntry(getVServer(), getWikiDirName(), false, getContext());
			return(getContext().isEntryPermissionable(l_wikiDir));
		} catch(BridelinException l_exBridelin) {
			WebuiLog.logError("WikiAction:656", "Failed to check entry permissions", l_exBridelin);
			return(false);
		}
	}

	/**
	 * Check whether or not this wiki can be deleted by the user.
	 *
	 * @return
	 */
	public boolean isWikiDeleteable() 
	{
		try {
			FileSystemEntry l_wikiDir = FileSystem.findEntry(getVServer(), getWikiDirName(), false, getContext());
			return(getContext().isEntryDeleteable(l_wikiDir));
		} catch(BridelinException l_exBridelin) {
			WebuiLog.logError("WikiAction:745", "Failed to check entry permissions", l_exBridelin);
			return(false);
		}
	}

	/**
	 * Getter: flag set by removeUsers anon action to mark that
	 * user has performed the remove operation.
	 *
	 * @return
	 */
	public boolean isRemoveUsersRequested()
	{ return(m_removeUsersRequested); }

	/**
	 * Setter: the remove event has occurred.
	 * @param p_remove
	 */
	public void setRemoveUsersRequested(boolean p_remove)
	{ m_removeUsersRequested = p_remove; }

	/**
	 * Check whether or not the native email client should be displayed
	 * as the UI for wiki edit and share.
	 *
	 * @return true if enabled
	 * @throws BridelinException
	 */
	public boolean isNativeEmailClientEnabled()
		throws BridelinException
	{
		return(WebviewUtil.isNativeEmailClientEnabled(getContext()));

	}

	/**
	 * Get client-side JSON configuration for the native email client used
	 * by a wiki.
	 * @return JSONObject with the configuration
	 */
	public JSONObject getNativeEmailClientConfig()
	{
		JSONObject l_config = new JSONObject();
		try {
			// for now, the wiki email client can be used only as inline platform content
			l_config.put("isStandalone", false);

			// for now permissions are managed outside the email client
			l_config.put("enableShowPermissions", false);

			// should we throw the choose platform modal on this page?
			l_config.put("showChooseEmailClientModal", (NativeEmailClientModel.getEmailClient(getHttpServletRequest()) == null));

			putJsonEntry(l_config, "chooseEmailClientModalURL", getUrlFactory().getChooseEmailClient());
		}
		catch(JSONException l_je) {
			WebviewUtil.log("WikiAction:getNativeEmailClientConfig():898",
							"Error getting Native Email Client JSON config data", l_je);
		}

		return(l_config);
	}

	/**
	 * Whether the tickets option should be visible in the confirm sharing
	 * dialog, such that the user may opt for tickets vs. permissions
	 * @return
	 */
	public boolean getShowTicketOptions()
	{
		return(true);
	}

	/**
	 * Get the ID of the email client that the user prefers.
	 * @See NativeEmailClientModel
	 * @return NativeEmailClientModel string ID of the platform
	 */
	public String getEmailClient()
	{
		// this anon call will insure that the web object is populated from the
		// http parameter set by the new email client dialog
		getNativeEmailClientModel();

		// result will be set or null
		return(NativeEmailClientModel.getEmailClient(getHttpServletRequest()));
	}
	
	/**
	 * Getter: get the state of the native email client model
	 * for this wiki action
	 */
	public NativeEmailClientModel getNativeEmailClientModel()
	{
		return( m_nativeEmailClientModel);
	}
	
	/**
	 * Getter: display the mailto link when the native email client is enabled
	 * and the user type is neither 3 nor -1
	 */
	public boolean getDoMailto()throws BridelinException{
		if(WebviewUtil.isNativeEmailClientEnabled(getContext())  
			&&  m_nativeEmailClientModel.getUserType() != NativeEmailClientModel.DO_NOT_SEND_EMAIL &&
			m_nativeEmailClientModel.getUserType() != NativeEmailClientModel.UNDEFINED_USER_TYPE)
				return true;
			else 
				return false;
	}
	
	/**
	 * @return the webui principal autocomplete len String
	 */
	public String getPrincipalAutocompleteLen()
	{
		return String.valueOf(WebviewUtil.getPrincipalAutocompleteLen());
	}
	
	/**
	 * @return the max principal search results String
	 */
	public String getMaxPrincipalSearchResults()
	{
		return String.valueOf(WebviewUtil.getMaxPrincipalSearchResults());
	}
	
	/**
	 * @return the auto complete select item time delay String
	 */
	public String getAutoCompleteSelectItemDelay()
	{
		return String.valueOf(WebviewUtil.getAutoCompleteSelectItemDelay());
	}
	
	/**
	 * @return JSONArray of read access user principalIDs and display names in a JSONArray (param for email client)
	 */
	public JSONArray getUsersWithReadAccess() throws BridelinException, JSONException
	{
		List<JSONObject> l_newUsers = new ArrayList<JSONObject>();
		List<PermissionState> l_permissionStates = getPermission().getPermissionState();
		if(l_permissionStates != null)
		{
			for( PermissionState l_permissionState: l_permissionStates)
			{
				// Public and unauthenticated principals, principals that cannot be found, and
				// tickets are left out. Entries without an ID contribute each valid email address,
				// which serves as both ID and display name.
				if(l_permissionState.getPrincipalID() != null && l_permissionState.isRead() &&
					!"ALL_PRINCIPALS@PUBLIC".equals(l_permissionState.getPrincipalID()) &&
					!PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(l_permissionState.getPrincipalID()) )
				{
						Principal l_principal = PrincipalManager.findPrincipal(l_permissionState.getPrincipalID());
						if(l_principal != null && !(l_principal instanceof Ticket)) {
							JSONObject l_json = new JSONObject();
							l_json.put("principalID", l_principal.getPrincipalID());
							l_json.put("displayName", UsersUtil.getPrincipalDisplayName(l_principal));
							l_newUsers.add(l_json);
						}
				} else if(l_permissionState.getPrincipalID() == null && l_permissionState.getEmailAddress() != null ){
					String[] l_emailList = l_permissionState.getEmailAddress();
					for(String l_email: l_emailList)
					{
						if(UserBase.isValidEmailAddress(l_email))
						{
							JSONObject l_json = new JSONObject();
							l_json.put("principalID", l_email);
							l_json.put("displayName", l_email);
							l_newUsers.add(l_json);
						}
					}
				}
			} 
		}
		return new JSONArray(l_newUsers); 
	}

	// getters for TinyMCE, jsp file to define events in wiki.js
	/** 
	 * @return JSONObject with configuration properties for the web editor on the Wiki page
	 */
	public JSONObject getEditorConfig()
	{
		JSONObject l_cfg = new JSONObject();
		try {
			l_cfg.put("defaultHtmlContent", getDefaultHtmlContent());
			l_cfg.put("defaultTextContent", getDefaultTextContent());
			l_cfg.put("prefixTextContent", "<!--_xyText-->");
			l_cfg.put("textEditorClass", "wiki_textEditor");
			l_cfg.put("language", WebviewUtil.getLanguageCodeForTinyMCE(this));
		}
		catch(Exception l_e) {
			WebuiLog.logError("WikiAction:1010", "Got exception when getting editor content config", l_e);
		}
		
		return(l_cfg);
	}
	
	
	
	//================================================================
	// internal methods
	//================================================================

	
	private void panelSetup()
		throws BridelinException
	{
		// flags for this method to track success vs. failure
		boolean l_saveChanges = false;
		// Works on local copies of the panel count and types so that a failure part-way leaves
		// m_numPanels, m_template and m_panelTypes untouched; the finally block publishes them
		// only when l_saveChanges was reached.
		int l_numPanels = m_numPanels;
		int[] l_panelTypes = m_panelTypes;
		Template l_template = null;

		// add panel ?
		boolean l_panelAdded = m_newPanelType > -1;

		// delete panel?
		boolean l_panelDeleted = m_panelToDelete > -1;
		if(l_panelAdded) {
			l_numPanels++;
		}

		// Sized after the add, so with 2 existing panels and a new one the array holds 3 slots; a
		// deleted slot keeps -1 because l_panelType is reset at the top of each pass.
		int[] l_newTypes = new int[l_numPanels];
		try {
			// stacked panel template for the wiki
			l_template = new StackedPanelTemplate();
			l_template.setContext(getContext());
			Panel l_panel = null;

			// get the original path of the wiki if it existed beforehand ...
			String l_originalWikiDir = getWikiPublishedPath();
			//if no previous publication dir then its new
			if(l_originalWikiDir!=null)
				l_originalWikiDir = FileSystemUtil.getParentFullName(l_originalWikiDir);

			int l_panelType;
			for(int i=0; i < l_numPanels; i++) {
				l_panelType = -1;
				if(l_panelDeleted && (m_panelToDelete == i)) {
					// don't copy over this one, just leave it ...
				}
				else {
					// The added panel always takes the last index, for example index 2 when two
					// panels existed before.
					if(l_panelAdded && (i == l_numPanels-1)) {
						l_panelType = m_newPanelType;
					}
					else {
						// Precondition: m_panelTypes must hold at least m_numPanels entries,
						// otherwise this indexes past its end; a null m_panelTypes with a non-zero
						// count fails here.
						l_panelType = l_panelTypes[i];
					}

					// create the panels (e.g. 'newWikiModal.jsp' versus 'saveWiki.jsp')
					if(l_panelType == PANEL_TYPE_RTF) {
						l_panel = new RTFPanel(l_template);
					}
					else if(l_panelType == PANEL_TYPE_SEARCH) {
						l_panel = new SearchPanel();
					}
					else if(l_panelType == PANEL_TYPE_FILES) {
						l_panel = new FilesPanel();
					}

					// Only types 1, 2 and 3 assign l_panel. Any other type reuses the panel from
					// the previous pass, or dereferences null on the first pass.
					l_panel.setPanelNumber(i);
					l_panel.setContext(getContext());
					l_panel.setWikiDirectory(getCurrentWikiDirectory());

					// m_embedded is compared against the pre-delete index, so it refers to
					// positions in the incoming layout rather than in the renumbered one.
					if(m_embedded == i) {
						//set the panel to be embedded if necessary
						if(l_panel instanceof EmbeddablePanel) {
							((EmbeddablePanel)l_panel).setEmbedded(true);
						}
					}

					// add the panel
					l_template.addPanel(l_panel);
				}
				l_newTypes[i] = l_panelType;
			}

			l_panelTypes = l_newTypes;
			// Taken from the template rather than the loop counter because a deleted panel was
			// skipped, so 3 incoming panels with one deleted gives 2.
			l_numPanels = l_template.getNumPanels();

			// define the wiki name so that when layout occurs, it may be done
			// according to wiki path for any attachments for that wiki
			l_template.setServletRequest(getHttpServletRequest());

			// pass the parameters to the template which will process them in the layoutCallback
			Map<String, Object> l_panelParams = getPanelParameters();
			// additional params for initial save vs. update
			if((l_originalWikiDir != null) && (!l_originalWikiDir.equals(getPageLocation()+"/"+getWikiName()))) {
				// This is set only when a previous publication exists at a different directory,
				// which tells the template where the old wiki lived after a rename or move.
				l_panelParams.put("rtf_original", l_originalWikiDir);
			}

			l_template.editCallback(l_panelParams, getWikiPath());

			// get top-level panels again and re-label panels for consistency (after possible delete)
			if(m_panelToDelete >= 0) {
				Panel[] l_panels = l_template.getPanels();
				l_panelTypes = new int[l_panels.length];

				// only the order of the panels changes, not the number, so
				// we do not keep track of number here
				for(int i=0; i<l_panels.length; i++) {
					l_panels[i].setPanelNumber(i);

					// this routine is only called for the top-level Template
					// so we don't need to worry about nested Templates
					l_panelTypes[i] = WikiUtil.getPanelTypeForPanel(l_panels[i]);
				}
			}

			// we are here so far so good
			l_saveChanges = true;
		}
		catch(BridelinException l_xe) {
			// Rethrown unchanged; the finally below still runs, and on failure it restores the
			// wiki name from the original name.
			throw(l_xe);
		}
		finally {
			// otherwise, keep the current set ...
			if(l_saveChanges) {
				m_numPanels = l_numPanels;
				m_template = l_template;
				m_panelTypes = l_panelTypes;
			}
			else {
				// restore wiki name
				setWikiName(getOriginalWikiName());
			}
		}
	}

	private Map<String, Object> getPanelParameters()
	{
		Map<String, Object> l_panelParams = new HashMap<String, Object>();
		Map<String, Object> l_allParams = getParameters();
			Iterator<String> l_iter = l_allParams.keySet().iterator();
			while(l_iter.hasNext()) {
				String l_thisParam = l_iter.next();
				// Only request parameters prefixed "panel_" reach the template; all other form
				// fields are filtered out.
				if(l_thisParam.startsWith("panel_")) {
					l_panelParams.put(l_thisParam, l_allParams.get(l_thisParam));
				}
			}

		return(l_panelParams);
	}

	/**
	 * Check to see if we need to throw the Add Viewer modal on this page.
	 * If the user is sharing with any new viewers, then we will need to throw it.
	 *
	 * @return
	 */
	private boolean isConfirmRequired() throws BridelinException
	{
		//don't manage permissions for email client enabled
		if(WebviewUtil.isNativeEmailClientEnabled(getContext()))
		{
			return false;
		}

		// entry must exist to be able to grant read permission
		if(getEntry() == null) {
			return(false);
		}

		// figure out if any of the recipients needs permission ..
		HashMap<String, Principal> l_usersGettingReadAccess = new HashMap<String, Principal>();
		HashSet<String> l_emailsGettingTicket = new HashSet<String>();
		List<String> l_toList = getNotify().getToList();
		if(l_toList != null) {
			for(String l_user : l_toList) {
				// A recipient that resolves to a principal gets read access only if it cannot
				// already read the entry. Anything that does not resolve is treated as an email
				// address that gets a ticket.
				Principal l_principal = PrincipalManager.findPrincipal(l_user);
				if(l_principal != null) {
					// determine if recipient needs read access (and then compile list)
					if(!getContext().isEntryReadable(getEntry(), l_principal)) {
						l_usersGettingReadAccess.put(l_user, l_principal);
					}
				}
				else {
					l_emailsGettingTicket.add(l_user);
				}
			}
		}

		WebuiLog.logTrace("WikiAction:974","Will give read access to these users: " +l_usersGettingReadAccess.toString());
		WebuiLog.logTrace("WikiAction:975","Will send ticket to these emails: " +l_emailsGettingTicket.toString());

		// Both arrays are filled in the same keySet pass, so index i of the display names matches
		// index i of the IDs.
		String [] l_userNames = new String[l_usersGettingReadAccess.size()];
		String [] l_userIDs = new String[l_usersGettingReadAccess.size()];
		int i=0;
		for(String l_userID : l_usersGettingReadAccess.keySet()) {
			l_userIDs[i]=l_userID;
			Principal l_prin = l_usersGettingReadAccess.get(l_userID);
			// groups need to have "all the members of" prepended to the name
			if(l_prin instanceof Group) {
				l_userNames[i] = getText("XM_LABEL_ALL_THE_MEMBERS_OF_X",
										 new String[]{UsersUtil.getPrincipalDisplayName(l_prin)});
			}
			else {
				l_userNames[i] = UsersUtil.getPrincipalDisplayName(l_prin);
			}

			i++;
		}

		//add users and emails to the request parameter so we can show them on confirm modal
		ActionContext l_context = ActionContext.getContext();
		// Written both into the request parameters and into the fields, so the confirm modal sees
		// the lists and later steps in this action can read them through the getters.
		Map<String, Object> l_params = l_context.getParameters();
		l_params.put("usersToBeGivenReadPermission", l_userNames);
		setUsersToBeGivenReadPermission(l_userNames);
		l_params.put("userIDSToBeGivenReadPermission", l_userIDs);
		setUserIDSToBeGivenReadPermission(l_userIDs);
		l_params.put("emailsToReceiveTicket", l_emailsGettingTicket.toArray(new String [l_emailsGettingTicket.size()]));
		setEmailsToReceiveTicket(l_emailsGettingTicket.toArray(new String [l_emailsGettingTicket.size()]));
		l_context.setParameters(l_params);

		// permission needs to be changed for one or more of the recipients
		return(!l_usersGettingReadAccess.isEmpty() || !l_emailsGettingTicket.isEmpty());
	}

	private String grantReadPermissionForEmailTab()
	{
		// check that the user actually has the ability to complete the operation
		String [] l_usersNeedingRead = getUserIDSToBeGivenReadPermission();
		String [] l_emails = getEmailsToReceiveTicket();
		// Nothing needs granting when both lists are null or empty, so the method returns SUCCESS
		// without creating a ticket.
		if( (l_usersNeedingRead!=null && l_usersNeedingRead.length > 0) ||
			(l_emails!=null && l_emails.length > 0) )
		{
			if(!isWikiPermissionableViaEmail()) {
				WebuiLog.logError("WikiAction:1070", "Should NOT be able to get to the point where we are trying to set permissions if the user doesnt have that ability.");
				return(ERROR);
			}

			try {
				ArrayList<PermissionState> l_states = new ArrayList<PermissionState>();

				// compile ticket access state, group all emails together if for the same ticket
				if(l_emails != null && l_emails.length > 0) {
					// Ticket option errors or field validation errors stop the grant before any
					// ticket is created.
					if(isTicketModelInvalid()) {
						return("ticketOptionError");
					}

					// create ticket - the entry is needed since tickets can be entry-bound or css-domain bound
					m_ticket = getTicketModel().getTicket(getEntry(), getContext());

					// All emailed addresses share one ticket principal in a single state, rather
					// than one ticket per address.
					PermissionState l_ticketState = new PermissionState(PermissionState.PermissionType.VIEWER);
					l_ticketState.setEmailAddress(l_emails);
					l_ticketState.setPrincipalID(m_ticket.getPrincipalID());
					l_states.add(l_ticketState);
				}

				// compile read access state for users
				if(l_usersNeedingRead != null && l_usersNeedingRead.length > 0) {
					for(String l_userID : l_usersNeedingRead) {
						PermissionState l_thisState = new PermissionState(PermissionState.PermissionType.VIEWER);
						l_thisState.setPrincipalID(l_userID);
						l_states.add(l_thisState);
					}
				}

				// The model is built from only the new viewer states and applied directly; it is
				// separate from the sharing model returned by getPermission().
				PermissionsModel l_model = new PermissionsModel(getEntryName(), l_states);
				l_model.setPermissionsForSharing(true);

				return(SUCCESS);
			}
			catch(BridelinException l_xe) {
				WebuiLog.logError("WikiAction:1083", "Got exception granting read permission to email recipients", l_xe);
				return(ERROR);
			}
		}
		else {
			// no recipients need read permission, so go ahead without adding permissions
			return(SUCCESS);
		}
	}

	/**
	 * Special method for the native email client tab which adds read permission
	 * for a ticket when the user type is 1 or 2.
	 * @return
	 */
	private String grantReadPermissionForNativeEmailClientTab()
	{
		// Only user types 1 and 2 receive a ticket here; every other type returns SUCCESS without
		// changes.
		if(m_nativeEmailClientModel.getUserType()==NativeEmailClientModel.VISITORS||
		   m_nativeEmailClientModel.getUserType()==NativeEmailClientModel.BOTH){
			try {
				// check that the user actually has the ability to complete the operation
				if(!isTicketModelInvalid()) {
					m_ticket = getTicketModel().getTicket(getEntry(), getContext());

					PermissionState l_ticketState = new PermissionState(PermissionState.PermissionType.VIEWER);
					l_ticketState.setPrincipalID(m_ticket.getPrincipalID());

					ArrayList<PermissionState> l_states = new ArrayList<PermissionState>();
					l_states.add(l_ticketState);

					PermissionsModel l_model = new PermissionsModel(getEntryName(), l_states);
					l_model.setPermissionsForSharing(true);
					m_nativeEmailClientModel.setTicket(m_ticket);
				}
				else {
					setActiveTab(TAB_NOTIFICATIONS); // revert to notify/email tab if there is an option error
					return("invalidinput");
				}
			}
			catch(BridelinException l_e) {
				WebviewUtil.log("WikiAction:grandReadPermissionForNativeEmailTab():1335", "Exception creating ticket and setting permissions", l_e); 
				return(ERROR);
			}
		}

		return(SUCCESS);
	}

	private void saveSubwikiOrder()
		throws BridelinException
	{
		if(m_subwikiPageOrder != null) {
			String[] l_oldOrder = getSubwikiOrderFromEntry();
			ArrayList<String> l_newOrder = new ArrayList<String>();
			for(String l_item : m_subwikiPageOrder) {
				l_newOrder.add(l_item);
			}

			// take care of the case where there could be order for a wiki that doesnt exist
			// in the UI
			if(l_oldOrder != null && l_oldOrder.length > 0 && (l_newOrder.size() != l_oldOrder.length)) {
				for(int i=0; i<l_oldOrder.length; i++) {
					if(!l_newOrder.contains(l_oldOrder[i])) {
						l_newOrder.add(i, l_oldOrder[i]);
					}
				}
			}

			String[] l_userOrder = l_newOrder.toArray(new String[l_newOrder.size()]);
			FileSystemDirectory l_wikiDir = (FileSystemDirectory)FileSystem.findEntry(getVServer(), getWikiDirName(), false, getContext());
			FileSystemEntry[] l_children = l_wikiDir.getDirectoryContents(false, false);
			ArrayList<String> l_childIDs = new ArrayList<String>();
			for(FileSystemEntry l_child : l_children) {
				if(WikiUtil.isWikiDirectory(l_child, getContext())) {
					l_childIDs.add(l_child.getEntryID());
				}
			}

			// add any entries sent by the user that pass the filter test
			ArrayList<String> l_orderList = new ArrayList<String>();
			// Submitted IDs that are not current subwiki children of the wiki directory are
			// dropped, so stale or foreign IDs never reach the property.
			for(String l_order : l_userOrder) {
				if(l_childIDs.contains(l_order)) {
					l_orderList.add(l_order);
				}
			}

			// append any remaining children at the end
			for(String l_childID : l_childIDs) {
				if(!l_orderList.contains(l_childID)) {
					l_orderList.add(l_childID);
				}
			}

			// save to entry
			String[] l_finalOrder = l_orderList.toArray(new String[l_orderList.size()]);
			// The order is stored on the index.wiki file, not on the directory. Nothing is saved
			// when that file does not exist yet.
			FileSystemFile l_wikiFile = (FileSystemFile)FileSystem.findEntry(getVServer(), getWikiPath(), false, getContext());
			if(l_wikiFile != null) {
				// put the items in the actual order ...
				ShortStringArrayProperty l_prop =
					(ShortStringArrayProperty)l_wikiFile.getProperty(WikiUtil.getSubwikiOrderPropDef(getContext()), false, getContext());

				if(l_prop != null) {
					l_prop.setStringValues(l_finalOrder, false, getContext());
				}
				else {
					l_wikiFile.addShortStringArrayProperty(WikiUtil.getSubwikiOrderPropDef(getContext()), l_finalOrder, false, getContext());
				}
			}
		}
	}

	private String getWikiPublishedPath()
		throws BridelinException
	{
		FileSystemFile l_wikiFile = (FileSystemFile)FileSystem.findEntry(getVServer(), getWikiPath(), false, getContext());

		// retrieve the original path
		if(l_wikiFile != null) {
			PropertyDefinition l_publicationPathPropDef = WikiUtil.getWikiLastPublicationPath(getContext());
			if(l_publicationPathPropDef != null) {
				Property l_publicationPathProp = l_wikiFile.getProperty(l_publicationPathPropDef, false, getContext());
				if(l_publicationPathProp != null) {
					return(l_publicationPathProp.getValue());
				}
			}
		}
		
		return(null);
	}

	private FileSystemDirectory getCurrentWikiDirectory()
		throws BridelinException
	{
		// retrieve the original directory if getOriginalWikiPath() isn't empty,
		// otherwise fail
		if(StringUtils.isNotEmpty(getOriginalWikiPath())) {
			FileSystemEntry l_origWikiEntry = null;
			String l_origWikiDirName = FileSystemUtil.getParentFullName(getOriginalWikiPath());
			if(StringUtils.isNotEmpty(getOriginalWikiPath()) && (l_origWikiDirName != null)) {
				l_origWikiEntry = FileSystem.findEntry(getVServer(), l_origWikiDirName, false, getContext());
			}
			
			return((FileSystemDirectory)l_origWikiEntry);
		}
		else {
			throw new StorageServerException("WikiAction:1608 Wiki directory not found.", getContext());
		}
	}

	private boolean isTicketModelInvalid()
	{
		return(!getTicketModel().getCanCreateTicket() || hasFieldErrors());
	}

	protected FileSystemDirectory getOrCreateWikiDirs(boolean p_allowOverwrite)
		throws BridelinException
	{
		FileSystemEntry l_wikiDir = FileSystem.findEntry(getVServer(),
														 getPageLocation()+"/"+getWikiName(), false, getContext());

		// error if page already is a wiki and we're not allowing overwrites
		if((l_wikiDir != null) && !p_allowOverwrite) {
			throw new DuplicateEntryException("WikiAction:295 - Wiki directory already exists", getContext());
		}

		// error if location for wiki is not a directory
		if((l_wikiDir != null) && !(l_wikiDir instanceof FileSystemDirectory))
		{
			throw new DuplicateEntryException("WikiAction:645 - Wiki location exists but is not a directory", getContext());
		}

		// move original directory to the place indicated by page location
		if(getOriginalWikiPath() != null && getOriginalWikiPath().trim().length() > 0)
		{
			FileSystemEntry l_origWikiEntry = null;
			String l_origWikiDirName = FileSystemUtil.getParentFullName(getOriginalWikiPath());
			// A move happens only when the original directory differs from pageLocation/wikiName.
			// The moved directory becomes the wiki directory, so no new one is created below.
			if(!l_origWikiDirName.equals(getPageLocation()+"/"+getWikiName()))
			{
				l_origWikiEntry = FileSystem.findEntry(getVServer(), l_origWikiDirName, false, getContext());
				// The original directory must still exist; if the lookup returns null, this call
				// fails.
				l_origWikiEntry.move(getPageLocation(), getWikiName(), p_allowOverwrite);
				l_wikiDir = l_origWikiEntry;
			}
		}

		// create the wiki
		if(l_wikiDir == null) {
			CreateDirectoryData l_dirData = new CreateDirectoryData(getVServer(), getPageLocation(),
																	getWikiName(), getUserBase().getPrincipalID());
			l_wikiDir = FileSystem.createDirectory(l_dirData, getContext());
			l_wikiDir.setFileContentType("xythosxapp/wiki");

			// mark as wiki
			WikiUtil.markAsWiki((FileSystemDirectory)l_wikiDir, getContext());
			setWikiExists(true);
		}

		// reset the original path so that future saves follow the move
		m_originalWikiPath = getWikiPath();
		m_originalWikiName = getWikiDisplayName();

		// create a files directory for the wiki if it does not yet exist
		FileSystemDirectory l_wikiFilesDir =
			(FileSystemDirectory)FileSystem.findEntry(getVServer(), l_wikiDir.getName()+"/"+"files", false, getContext());
		// Every wiki is ensured a "files" subdirectory, whether it was just created, moved or
		// already existed.
		if(l_wikiFilesDir == null) {
			CreateDirectoryData l_dirData = new CreateDirectoryData(getVServer(), l_wikiDir.getName(),
																	"files", getUserBase().getPrincipalID());
			l_wikiFilesDir = FileSystem.createDirectory(l_dirData, getContext());
		}

		return((FileSystemDirectory)l_wikiDir);
	}

	/**
	 * Unlock the wiki file if it holds a single lock
	 * @throws BridelinException
	 */
	protected void unlockEntry()
		throws BridelinException
	{
		FileSystemEntry l_entry=FileSystem.findEntry(getVServer(), getWikiPath(), false, getContext());
		LockEntry l_lock = getLock(l_entry);

		//if nothing is locked then return
		if(l_lock==null) {
			return;
		}

		//unlock
		l_entry.deleteLock(l_lock);

		//audit trail
		WebuiLog.logTrace("WikiAction:366","User '"+getUserBase().getID()+"' unlocked wiki "+getWikiPath());
	}

	protected LockEntry getLock(FileSystemEntry p_entry)
		throws BridelinException
	{
		//only files are checked for locks
		if(p_entry==null || !(p_entry instanceof FileSystemFile)) {
			return(null);
		}

		//get all locks
		LockEntry[] l_locks = p_entry.getLocks();

		//only a single lock is returned
		if(l_locks == null || l_locks.length != 1) {
			return(null);
		}
		else {
			return(l_locks[0]);
		}
	}

	/**
	 * Set the wiki properties for storing the sharing and notification parameters
	 * needed by the permissions and notify models.
	 */
	protected void passParamsToShare()
	{
		try {
			// pass the wiki directory name
			getPermission().setEntryName(getWikiDirName());
			if(getPermission().getPermissionState()==null) {
				getPermission().seedFromEntry();
			}
		}
		catch(Exception l_e) {
			WebuiLog.logError("WikiAction:640", "Error setting share params", l_e);
		}
	}

	protected boolean areSharingParamsValid()
	{
		passParamsToShare();
		boolean l_valid=false;

		// validate user (principal) input
		l_valid = getPermission().isValid();

		if(!l_valid) {
			setErrorMessageInternal(getText(getPermission().getErrorMessage()));
			setActiveTab(TAB_SHARING); // revert to sharing tab if there is an option error
			return(false);
		}

		return(true);
	}

	/**
	 * Validate the name and location
	 * CAUTION: resetting the name also sets the entryName
	 * @return true if all ok
	 */
	protected boolean areParamsValid()
		throws BridelinException
	{
		//validate name
		if(isWikiNameBlank()) {
			setErrorMessageInternal(getText("WIKI_NAME_REQUIRED"));
			m_inputsValid = false;

			// reset the name from the original one if possible
			String l_preMoveName = stripIndexDotWiki(getOriginalWikiPath());
			// The blank name is replaced from the last path segment of the original directory, for
			// example "/a/b/w.xapp/index.wiki" becomes "w.xapp". This needs the original name to
			// be non-null, because setWikiName trims it and the finally in panelSetup may rely on
			// it.
			if(l_preMoveName != null) {
				l_preMoveName = l_preMoveName.substring(l_preMoveName.lastIndexOf('/')+1);
				setWikiName(l_preMoveName);
			}

			setActiveTab(TAB_NAME);
		}

		//validate location
		if(getPageLocation()==null || getPageLocation().trim().length()==0) {
			setErrorMessageInternal(getText("WIKI_LOCATION_REQUIRED"));
			m_inputsValid=false;
		}

		return(m_inputsValid);
	}

	/**
	 * Check to see if the Name field is blank
	 * @return true if the name is blank
	 */
	protected boolean isWikiNameBlank()
	{
		// A name that is only ".xapp", possibly with surrounding spaces, counts as blank.
		return(getWikiName() == null || stripXAPPExt(getWikiName().trim()).length() == 0);
	}

	/**
	 * Remove the index.wiki filename.
	 *
	 * @param p_name
	 * @return
	 */
	protected static String stripIndexDotWiki(String p_name)
	{
		if(p_name != null) {
			// Cuts at the first "/index.wiki" match, so "/a/w.xapp/index.wiki" becomes
			// "/a/w.xapp". Text after the match is dropped too.
			int l_ext = p_name.indexOf("/" + WIKI_FILE_NAME);
			if(l_ext != -1) {
				return(p_name.substring(0,l_ext));
			}
		}

		return(p_name);
	}

	/**
	 * Remove the xapp extension.
	 *
	 * @param p_name
	 * @return
	 */
	protected static String stripXAPPExt(String p_name)
	{
		if(p_name != null) {
			// Cuts at the first ".xapp" occurrence anywhere, so "x.xapp.y" becomes "x".
			int l_ext = p_name.indexOf(XAPP_EXT);
			if(l_ext != -1) {
				return(p_name.substring(0,l_ext));
			}
		}

		return(p_name);
	}

	// content provider for notifications; email content is different for webeditor case
	protected String getDefaultHtmlContent()
		throws BridelinException
	{
		// a marker is inserted here instead of file system url so that it may be
		// replaced with the url for this wiki later on
		return(getText("WIKI_NOTIFY_MESSAGE",
					   new String[] {
							   makeHtmlSafe(getUserBase().getDisplayName()),
							   getText("WIKI_FILE_FOLDER_URL_MARKER")
					   }

		));
	}

	protected String getDefaultTextContent()
		throws BridelinException
	{
		// see the getDefaultHtmlContent declaration (in this class) for an explanation of the url marker
		return(getText("XM_MESSAGE_WIKI_NOTIFY_PLAINTEXT_MESSAGE",
					   new String[] {
							   makeHtmlSafe(getUserBase().getDisplayName()),
							   getText("WIKI_FILE_FOLDER_URL_MARKER", new String[] { getImagesRoot() })
					   }

		));
	}

	protected String m_pageLocation=null;
	protected String m_wikiName=null;
	protected String m_originalWikiName=null;
	protected String m_originalWikiPath=null;

	// number of panels, needed by the getPanelTypes method
	protected int m_numPanels = 0;
	protected int[] m_panelTypes;

	protected boolean m_addPanel=false;
	protected int m_panelToDelete = -1;
	protected int m_newPanelType = -1;
	protected int m_embedded = -1;

	/**
	 * When the wiki has yet to be created, this tab controller field is used to track which tab is
	 * currently active.
	 */
	protected String m_activeTab = TAB_CONTENT;

	/**
	 * true if the wiki exists.
	 */
	protected boolean m_wikiExists = true;

	/**
	 * This field is only used to hold the wiki panel to be edited on editWikiModal.jsp
	 */
	protected int m_panelToEdit = -1;

	/**
	 * When a wiki exists, the cancel button should return the user to wherever
	 * they were on the site before they started the edit.
	 */
	protected String m_cancelTarget = null;

	/**
	 * Message to user on how to use the find field
	 */
	protected String m_message;

	protected boolean m_inputsValid = true;
	protected String [] m_foundUsersList = new String[0];
	protected String m_findUserCriteria = null;

	protected String[] m_subwikiOrderFromEntry = null;
	protected String[] m_subwikiPageOrder = null;

	// the sharing model for this wiki
	protected PermissionsModel m_permissionsModel = new PermissionsModel();
	protected boolean m_removeUsersRequested = false;

	// the model that handles all aspects of email notification for this wiki
	protected NotifyModel m_notifyModel = new NotifyModel() {
		@Override
		protected List<String> tokenizeMessage(String p_message) {
			// The wiki URL marker splits the message, so the marker can later be replaced by this
			// wiki's URL.
			return(NotifyModel.tokenizeMessage(p_message, getText("WIKI_FILE_FOLDER_URL_MARKER")));
		}

		@Override
		public String getBody() {
			// if body is not set, set the default body text as the wiki one ...
			if(super.getBody() == null) {
				try {
					super.setBody(WikiAction.this.getDefaultHtmlContent());
				}
				catch(BridelinException l_xe) {
					WebuiLog.logError("WikiAction:892", "Error setting default mail body", l_xe);
				}
			}

			return(super.getBody());
		}
	};

	/** 
	 * The model for the native email client tab
	 */
	protected NativeEmailClientModel m_nativeEmailClientModel = new NativeEmailClientModel();
	
	/**
	 * Manages interactions with the ticket json popup and ticket server side.
	 */
	protected TicketModel m_ticketModel = new TicketModel();	
	
	// the ticket for this wiki
	protected Ticket m_ticket;

	// for email options that the user has selected
	protected String m_emailEnabled=null;
	protected String [] m_usersToBeGivenReadPermission;
	protected String [] m_userIDSToBeGivenReadPermission;
	protected String [] m_emailsToReceiveTicket;


	// constants
	protected static final String WIKI_FILE_NAME="index.wiki";
	protected static final String XAPP_EXT=".xapp";

	// constants for the tab IDs
	protected static final String TAB_NAME = "name";
	protected static final String TAB_CONTENT = "content";
	protected static final String TAB_SHARING = "sharing";
	protected static final String TAB_NOTIFICATIONS = "notifications";
	protected static final String CLOSE_WINDOW = "closewindow";

	//instance of the object responsible for converting wiki jsp to documents
	private WikiPublisher m_publisher;

	static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/WikiAction.java#1 $"); }
}
