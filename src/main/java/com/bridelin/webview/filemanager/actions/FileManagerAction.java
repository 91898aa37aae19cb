/*
 * Serves the file-manager page for a single entry. execute picks the result the page framework
 * receives, and a set of getters then supply the page with JSON: URLs, localized strings, toolbar
 * buttons and view-menu items. The toolbar arrays and the UI-config object are built on their
 * first request and cached in fields for the life of the action instance. Search mode, quick
 * search and the entry must therefore be set before those getters first run. getConfig nests
 * getJson, which builds the buttons through a lazily created ButtonFactory. Most URLs carry the
 * security token, and many use a "{0}" placeholder in place of an entry name. Failures while
 * building JSON are logged, and whatever was filled in so far is returned.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.DocumentClassComparator;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.columns.ColumnManager;
import com.bridelin.webview.filemanager.util.FileManagerDropDownMenuFactory;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.filemanager.util.OverrideUtil;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.search.SearchPropertyFactory;
import com.bridelin.webview.util.DropDownMenuFactory;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.Menu;
import com.bridelin.webview.widgets.MenuFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerAction extends BridelinAction
{
    /**
     * Holds the same action name as the "fileManager" literal used when the page and return URLs
     * are built further down.
     */
    public static final String ACTION_PATH = "fileManager";

	/**
	 * Created on demand by getButtonFactory. getLeftToolbarButtons reads this field directly, so
	 * the factory must already exist when that method runs.
	 */
	private ButtonFactory              m_factory                = null;
	/**
	 * Each button array stays null until its getter first builds it. After that the same array is
	 * returned, even if the search flags change later.
	 */
	private Button [ ]				   m_leftToolbarButtons     = null;
    private Button []                  m_rightToolbarButtons    = null;
    /**
     * Record-space right toolbar, cached apart from the ordinary right toolbar.
     * getRightToolbarButtons fills only the one that matches isRMSpace.
     */
    private Button []                  m_rm_rightToolbarButtons = null;
    private ImageButton []             m_currentLocationButtons = null;
    private ImageButton []             m_mainNavButtons         = null;
    private ImageButton []             m_searchButtons          = null;
    
    /**
     * Read by every button getter and by the view menu. It has to be set before the first of those
     * calls, because their results are cached.
     */
    private boolean m_isSeachMode = false;
    
    /**
     * Built once by getJson and then reused, so later changes to search mode or the entry do not
     * show up in it.
     */
    private JSONObject m_uiConfigJson = null;
    
	/**
	 * The flags and search values below are set through the public setters and copied straight
	 * into the page config.
	 */
	private boolean m_refreshLeft = false;
    private boolean m_quickSearch = false;
    private String m_query = null;
    /**
     * Starts empty rather than null, so getSearchName always has a string to encode.
     */
    private String m_searchName = "";
    private boolean m_lastSearch = false;

    public FileManagerAction ()
    {
    }
    
    /**
     * Returns "error", "success" or "login", or whatever handleExecuteException returns if a step
     * throws. A missing entry is checked first, then read access. When access is refused, the
     * user's authentication decides between a login prompt and an error page.
     */
    public String execute()
    {
    	try
    	{
    		// A null entry stops here, before any permission call that would need the entry.
    		if(getEntry() == null)
    		{
    			setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_ENTRY_NOT_FOUND",new String[]{getHtmlSafeEntryName()})));
        		setupErrorPageExitButton();
        		return "error";
    		}
    		
    		// The only path to "success". Every later branch sets an error message.
    		if (getContext().isEntryReadable(getEntry()))
    			return "success";

    		// Anonymous users get the "cannot read" text and the "login" result, with no exit
    		// button, rather than an error page.
    		if (isUnauthenticatedUser())
    		{
    			setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_CANNOT_READ_ENTRY",new String[]{getHtmlSafeEntryName()})));
    			return "login";
    		}
    		else
    		{
    			// For a signed-in user, the home directory is compared by name only. If the
    			// requested entry has the home directory's name, the more specific home-directory
    			// message is chosen.
    			FileSystemDirectory l_homeDir = getUserBase().getHomeDirectory(getContext());
    			if (l_homeDir != null && l_homeDir.getName().equals(getEntry().getName()))
    				setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_CANNOT_READ_HOME_DIR",new String[]{getHtmlSafeEntryName()})));
    			else
    				setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_CANNOT_READ_ENTRY",new String[]{getHtmlSafeEntryName()})));

    			// The exit button is set up for both message variants before the shared "error"
    			// result is returned.
    			setupErrorPageExitButton();
    			return "error";
    		}
    	}
    	catch(Exception l_ex)
    	{
    		// Any exception from the checks above, including from getEntry or the permission
    		// calls, is turned into a result by the inherited handler.
    		return handleExecuteException(l_ex);
    	}
    }
    
    /**
     * Fills the inherited m_entryName on first use when no entry was given. It tries the user's
     * home directory name first and falls back to "/". For example, a null home directory or one
     * named "" both give "/".
     */
    public String getEntryName()
    {
        if(m_entryName == null)
        {
            // A failure to read the home directory is only logged. The "/" fallback below still
            // applies, so the page always gets some entry name.
            try
            {
                FileSystemDirectory l_homeDir = getUserHomeDirectory();
                if(l_homeDir != null)
                {
                    m_entryName = l_homeDir.getName();
                }
            }
            catch(BridelinException l_ex)
            {
                WebuiLog.logError("FileManagerAction:77", "Unable to get home dir", l_ex);
            }
            // The fallback also covers a home directory whose name is the empty string, not just a
            // missing one.
            if(m_entryName == null || m_entryName.equals(""))
            {
                m_entryName = "/";
            }
        }
        // The superclass getter reports the result, so this override only changes the value when
        // the field was still null.
        return super.getEntryName();
    }
    
    public JSONObject getJson()
    {
    	// Built once per action instance. If a step throws, the entries added so far stay in the
    	// cached object, and later calls return that partial object.
    	if(m_uiConfigJson == null)
    	{
    		m_uiConfigJson = new JSONObject();
    		
        	try
        	{
        		// The main navigation buttons come first. Their getter goes through
        		// getButtonFactory and creates m_factory before getLeftToolbarButtons, which reads
        		// the field directly.
        		putJsonEntry(m_uiConfigJson, "mainNav", JsonUtil.getArrayJSON(getMainNavButtons()));
        		putJsonEntry(m_uiConfigJson, "breadcrumbToolbar", JsonUtil.getArrayJSON(getCurrentLocationButtons()));
        		putJsonEntry(m_uiConfigJson, "searchToolbar", JsonUtil.getArrayJSON(getSearchButtons()));
        		putJsonEntry(m_uiConfigJson, "leftTool", JsonUtil.getArrayJSON(getLeftToolbarButtons()));
        		putJsonEntry(m_uiConfigJson, "rightTool", JsonUtil.getArrayJSON(getRightToolbarButtons()));
        		// getViewMenu may throw for a missing entry. That throw is caught below and skips
        		// the remaining keys.
        		putJsonEntry(m_uiConfigJson, "view", getViewMenu());
        		putJsonEntry(m_uiConfigJson, "isRMSpace", isRMSpace());
        		putJsonEntry(m_uiConfigJson, "fullEntryPath", getFullFilePath());
        		// Tells the client whether the current entry is the user's own trashcan. The right
        		// toolbar uses the same test to add an "empty trash" button.
        		putJsonEntry(m_uiConfigJson, "isTrash", WebviewUtil.isUsersTrashcan(getEntry(), getContext()));		
        	}
        	catch(Exception l_ex)
        	{
        		WebviewUtil.log("FileManagerAction.getUiConfigJson:444", l_ex);
        	}
    	
    	}
    	return m_uiConfigJson;
    }
    
    public JSONObject getConfig()
    {
    	// A fresh object on each call, unlike getJson. Only the nested uiConfig is shared between
    	// calls.
    	JSONObject l_config = new JSONObject();
    	try
    	{
    		putJsonEntry(l_config, "mainMenuId", "level2_tabs");
    		putJsonEntry(l_config, "subMenuId", JSONObject.NULL);
    		putJsonEntry(l_config, "toolbarContainerId", "level3");
    		putJsonEntry(l_config, "pageContainerId", "content_wide");
    		putJsonEntry(l_config, "getGridDataURLRoot", getGridDataURLRoot());
    		putJsonEntry(l_config, "quickSearchErrorMessage", getText("SEARCH_ERROR_NO_TEXT"));
    		// The first getEntryName call may apply the home-directory or "/" fallback. The later
    		// calls in this method then see the same value.
    		putJsonEntry(l_config, "initialEntry", getEntryName());
    		// Boolean values are boxed explicitly so the JSON holds true/false rather than a
    		// string.
    		putJsonEntry(l_config, "useBridelinDrive", getUseBridelinDrive() ? Boolean.TRUE : Boolean.FALSE);
    		putJsonEntry(l_config, "stk", getSecurityToken());
    		putJsonEntry(l_config, "ittachTimeout", 100);
    		putJsonEntry(l_config, "gridLazyLoadingPageSize", WebviewUtil.getSafeFileManagerPageSize(getContext()));
    		putJsonEntry(l_config, "gridLazyLoadingPageCount", WebviewUtil.getSafeFileManagerPageCount(getContext()));
    		// -1 is sent when session cookies are not persistent. Otherwise the configured timeout
    		// in seconds is sent. For example, persistent cookies with a 1800-second timeout give
    		// 1800.
    		putJsonEntry(l_config, "sessionTimeout", Parameters.isMakeSessionCookiesPersistent() ?  Parameters.getSessionTimeoutSeconds() : -1);
    		putJsonEntry(l_config, "refreshLeft", getRefreshLeft());
    		putJsonEntry(l_config, "entryName", getEntryName());
    		putJsonEntry(l_config, "rootText", getText("ROOT"));
    		putJsonEntry(l_config, "rightClickXMLURL", getRightClickXMLURL());
    		putJsonEntry(l_config, "columnMoveURL", getColumnMoveURL());
    		putJsonEntry(l_config, "xy_servletRoot", getServletRoot());
    		putJsonEntry(l_config, "xy_staticPath", getStaticPath());
    		putJsonEntry(l_config, "searchBoxHelpText", Boolean.TRUE);
    		putJsonEntry(l_config, "helpPage", getHelpRoot() + "/dir_list.jsp");
    		putJsonEntry(l_config, "query", getQuery());
    		putJsonEntry(l_config, "getSearchPropertiesAction", getActionPath(getEntryName(), "getsearchproperties", getSecurityToken()));
    		putJsonEntry(l_config, "getSavedSearchAction",getActionPath(getEntryName(), "getsavedsearchquery", getSecurityToken()));
    		putJsonEntry(l_config, "getLastSearchAction", getActionPath(getEntryName(), "getlastsearchquery", getSecurityToken()));
    		// Lock and checkout URLs are built with an empty entry name, so they are not tied to
    		// the current folder.
    		putJsonEntry(l_config, "doLockUrl", getActionPath("", "xyLock!doLock", getSecurityToken()));
    		putJsonEntry(l_config, "doUnlockUrl", getActionPath("", "xyLock!doUnlock", getSecurityToken()));
    		putJsonEntry(l_config, "doCheckoutUrl", getActionPath("", "xyCheckout!doCheckout", getSecurityToken()));
    		putJsonEntry(l_config, "doCheckinUrl", getActionPath("", "xyCheckout!doCheckin", getSecurityToken()));
    		putJsonEntry(l_config, "doUncheckoutUrl", getActionPath("", "xyCheckout!doUncheckout", getSecurityToken()));    		      
    		putJsonEntry(l_config, "isTicketUser", isTicketUser() ? Boolean.TRUE : Boolean.FALSE);
    		putJsonEntry(l_config, "searchName", getSearchName());
    		putJsonEntry(l_config, "lastSearch", isLastSearch() ? Boolean.TRUE : Boolean.FALSE);
    		// The record-space root directory is looked up from the virtual server, so the client
    		// can tell record locations apart from ordinary ones.
    		putJsonEntry(l_config, "rmRootDir", RecordsManager5015.getRMRootDirectory(getVServer()));
    		putJsonEntry(l_config, "isSearchIndexConfigured", isSearchIndexConfigured() ? Boolean.TRUE : Boolean.FALSE);
    		// True whenever trash pruning is configured with zero or more days. For example, 0
    		// days gives true and -1 gives false.
    		putJsonEntry(l_config, "showTrashDeletionMessage", Parameters.getTrashPruningNumDays() > -1);
    		putJsonEntry(l_config, "calendarWidgetDateFormat", getCalendarWidgetDateFormat());
    	    // The help page depends on the space. A record space links to the record search page
    	    // and any other space to the basic search page.
    	    putJsonEntry(l_config, "searchHelpUrl", getHelpRoot() + (isRMSpace() ? "/rm_search.htm" : "/basic_search.htm"));
    	    putJsonEntry(l_config, "restoreFromTrash", getActionPath(getEntryName(), "restoreFromTrash", getSecurityToken()));
    	    putJsonEntry(l_config, "doUseCurrentLayoutURL", getActionPath(getEntryName(), "updateColumns!saveCurrentAsDefault", getSecurityToken()));
    	    putJsonEntry(l_config, "doSaveLayoutURL", 		getActionPath(getEntryName(), "updateColumns!saveCurrentLayout", getSecurityToken()));
    	    putJsonEntry(l_config, "doResetLayoutURL", 		getActionPath(getEntryName(), "updateColumns!resetCurrentLayout", getSecurityToken()));
    	    putJsonEntry(l_config, "poweredByURL", OverrideUtil.getPoweredByURL());
    		putJsonEntry(l_config, "isSearch", getSearchMode());
    		putJsonEntry(l_config, "contextMenu", true);
    		
    		// Added last so the cached toolbar and menu JSON sits under one key. A failure inside
    		// getJson is logged there and does not stop this method.
    		putJsonEntry(l_config, "uiConfig", getJson());
    	}
    	catch(Exception l_ex)
    	{
    		WebviewUtil.log("FileManagerAction:50", "Error getting page config JSON", l_ex);
    	}
    	
    	return l_config;
    }
    
    public JSONObject getConfigStrings()
    {
    	// Every URL here passes "{0}" as the entry name, so each value is a template carrying a
    	// placeholder instead of a real path.
    	JSONObject l_json = new JSONObject();

    	try{
    		putJsonEntry(l_json, "fileManagerUrl", BridelinAction.getActionPath("{0}", "fileManager", getSecurityToken()));
    		putJsonEntry(l_json, "uiConfigUrl", BridelinAction.getActionPath("{0}", "fileManagerConfig", getSecurityToken()));
    		putJsonEntry(l_json, "manageBookmarksURL", getUrlFactory().getManageBookmarksURL("{0}"));
    		putJsonEntry(l_json, "addBookmarkURL", getUrlFactory().getCreateBookmarkURL());
    		putJsonEntry(l_json, "imagesRoot", getImagesRoot());
    		putJsonEntry(l_json, "dummyImage", getDummyImage());
    		putJsonEntry(l_json, "manageEntryUrl", BridelinAction.getActionPath("{0}", "details", getSecurityToken()));
    		// The advanced record-search URL carries the placeholder twice: once as the entry and
    		// once in the appended searchIn parameter.
    		putJsonEntry(l_json, "rmAdvSearchUrl",  BridelinAction.getActionPath("{0}", "rmAdvSearch", getSecurityToken())+"&searchIn={0}");
    		putJsonEntry(l_json, "rssUrl", getUrlFactory().getRSSEntryURL("{0}"));
    		putJsonEntry(l_json, "searchAction", BridelinAction.getActionPath("{0}", "search", getSecurityToken()));
    		putJsonEntry(l_json, "advancedSearchAction", BridelinAction.getActionPath("{0}", "doadvancedsearch", getSecurityToken()));
    	}
    	catch (Exception l_ex)
    	{
    		WebviewUtil.log("FileManagerAction:56",l_ex);
    	}
    	return l_json;
    }
    
    public JSONObject getWebuiConfig()
    {
		JSONObject l_json = new JSONObject();
		
    	try
    	{
    		// Built with a null entry name, unlike the return URL below, which keeps the "{0}"
    		// placeholder.
    		putJsonEntry(l_json, "goWebuiURL", BridelinAction.getActionPath(null, "goWebui", getSecurityToken()));
    		putJsonEntry(l_json, "returnURL", BridelinAction.getActionPath("{0}", "fileManager", getSecurityToken()));
    		// The menu type follows isRMSpace, the same test getMenu uses to choose its tab set.
    		if ( ! isRMSpace())
    			putJsonEntry(l_json, "menuType", "xyFileMgrMenu");
    		else
    			putJsonEntry(l_json, "menuType", "xyRecordMgrMenu");
    		
    		// getMenu never returns null. It falls back to an empty Menu, so this call only throws
    		// if getSelectedItem itself fails.
    		putJsonEntry(l_json, "selectedItem", getMenu().getSelectedItem());
    	}
    	catch(Exception l_ex)
    	{
    		WebviewUtil.log("FileManagerAction:57",l_ex);
    	}
		
		return l_json;
    }
    
    public JSONObject getModalStrings()
    {
    	// Maps the client-side dialog keys to action URLs. Each one carries the security token,
    	// and most have a "{0}" entry placeholder.
    	JSONObject l_json = new JSONObject();
    	try
    	{
    		putJsonEntry(l_json, "MOVE_URL", BridelinAction.getActionPath("{0}", "moveDialog", getSecurityToken()));
    		putJsonEntry(l_json, "RENAME_URL", BridelinAction.getActionPath("{0}", "renameDialog", getSecurityToken()));
    		putJsonEntry(l_json, "COPY_URL", BridelinAction.getActionPath("{0}", "copyDialog", getSecurityToken()));
    		putJsonEntry(l_json, "DELETE_URL", BridelinAction.getActionPath("{0}", "deleteDialog", getSecurityToken()));
    		putJsonEntry(l_json, "EMPTY_TRASH_URL", BridelinAction.getActionPath("{0}", "emptyTrash", getSecurityToken()));
    		putJsonEntry(l_json, "createBookmarkURL", getUrlFactory().getCreateBookmarkURL());
    		putJsonEntry(l_json, "OPEN_ADD_SEARCH_CRITERIA_URL", BridelinAction.getActionPath("{0}", "openAddSearchCriteriaDialog", getSecurityToken()));
    		putJsonEntry(l_json, "VALIDATE_SEARCH_CRITERIA_URL", BridelinAction.getActionPath("{0}", "openAddSearchCriteriaDialog!validateCriteria", getSecurityToken()));
    		putJsonEntry(l_json, "addRMSearchCriteriaUrl", BridelinAction.getActionPath("{0}", "addRMCriteriaModule", getSecurityToken()));
    		putJsonEntry(l_json, "manageTagsURL", BridelinAction.getActionPath("{0}", "tagsDialog", getSecurityToken()));
    		putJsonEntry(l_json, "NOTIFY_URL", getUrlFactory().getNotifyStandaloneURL("{0}"));
    		putJsonEntry(l_json, "SHARE_URL", BridelinAction.getActionPath("{0}", "shareWizard", getSecurityToken()));
    		putJsonEntry(l_json, "CLASSIFY_URL", BridelinAction.getActionPath("{0}", "classifyWizard", getSecurityToken()));
    		// The three return-target entries are request-parameter strings from the URL factory's
    		// targets, generated with index 0.
    		putJsonEntry(l_json, "RETURN_ACTION", getUrlFactory().getFileManagerReturnTarget().generateRequestParam(0));
    		putJsonEntry(l_json, "SELF_RETURN_ACTION", getUrlFactory().getFileManagerSelfReturnTarget().generateRequestParam(0));
    		putJsonEntry(l_json, "SEARCH_RETURN_ACTION", getUrlFactory().getSearchReturnTarget().generateRequestParam(0));
    		putJsonEntry(l_json, "OPEN_SAVE_SEARCH_URL", BridelinAction.getActionPath("{0}", "saveSearchDialog", getSecurityToken()));
    		// The find-users dialog URL is fixed for this page and uses the "FIND_USER" text as
    		// its title argument.
    		putJsonEntry(l_json, "SEARCH_FIND_USERS_MODAL_URL", FindUsersModal.getFindUsersModalURL(getText("FIND_USER"),null,null,DisplayNames.ReturnType.DISPLAY_NAME,
    				null,null,true,false,null,false,null,true));
    		putJsonEntry(l_json, "OPEN_SAVE_SEARCH_RESULTS_URL", BridelinAction.getActionPath("{0}", "saveSearchResultsDialog", getSecurityToken()));
    		putJsonEntry(l_json, "VIEW_PROPERTY_URL", BridelinAction.getActionPath("{0}", "viewProperty", getSecurityToken()));
    		putJsonEntry(l_json, "CREATE_SUBSCRIPTIONS_URL", getUrlFactory().getCreateSubscriptionModalUrl("{0}"));
    		putJsonEntry(l_json, "ADD_DROPBOX_URL", getUrlFactory().getAddDropBoxURL("{0}"));
    		putJsonEntry(l_json, "NEW_WIKI_URL", getUrlFactory().getNewWikiURL("{0}"));
    		putJsonEntry(l_json, "CONFIG_VIEW_COLUMNS", getUrlFactory().getConfigViewColumnsURL("{0}"));
    		putJsonEntry(l_json, "RESTORE_FROM_TRASH_URL", BridelinAction.getActionPath("{0}", "restoreFromTrash", getSecurityToken()));
    		// Uses the inherited instance getActionPath rather than the static form used above.
    		// Both are called with the same three arguments.
    		putJsonEntry(l_json, "QUICK_VIEW_URL", getActionPath("{0}", "quickView", getSecurityToken()));
    		
    	}
    	catch(Exception l_ex)
    	{
    		WebviewUtil.log("FileManagerAction:59",l_ex);
    	}
    	
    	return l_json;
    }
    
    public JSONObject getMessageBundleStrings()
    {
    	// Maps client-side keys to localized strings. Most keys match their bundle key, but a few
    	// are renamed, such as SUBMIT for XM_BUTTON_SUBMIT and DATEWITHIN for XM_DATE_WITHIN.
    	JSONObject l_json = new JSONObject();
    	
    	try
    	{
    		putJsonEntry(l_json, "XM_SEARCH_NO_CRITERIA", getText("XM_SEARCH_NO_CRITERIA"));
    		putJsonEntry(l_json, "XM_SEARCH_ADD_SEARCH_CRITERIA", getText("XM_SEARCH_ADD_SEARCH_CRITERIA"));
    		putJsonEntry(l_json, "XM_ERROR_UNEXPECTED_RESPONSE", getText("XM_ERROR_UNEXPECTED_RESPONSE"));
    		putJsonEntry(l_json, "SUBMIT", getText("XM_BUTTON_SUBMIT"));
    		putJsonEntry(l_json, "CANCEL", getText("XM_BUTTON_CANCEL"));
    		putJsonEntry(l_json, "OK", getText("OK"));		
    		putJsonEntry(l_json, "ERROR_HEADER", getText("ERROR_MESSAGE"));
    		putJsonEntry(l_json, "ERROR_CONTENT", getText("XM_LABEL_CONTENT_FAILED"));
    		putJsonEntry(l_json, "MY_BOOKMARKS", getText("MY_BOOKMARKS"));
    		putJsonEntry(l_json, "MY_SEARCHES", getText("MY_SEARCHES"));
    		putJsonEntry(l_json, "EQUALS", getText("EQUALS"));
    		putJsonEntry(l_json, "CONTAINS", getText("CONTAINS"));
    		putJsonEntry(l_json, "ON", getText("ON"));
    		putJsonEntry(l_json, "LESS_THAN", getText("LESS_THAN"));
    		putJsonEntry(l_json, "BEFORE", getText("BEFORE"));
    		putJsonEntry(l_json, "GREATER_THAN", getText("GREATER_THAN"));
    		putJsonEntry(l_json, "AFTER", getText("AFTER"));
    		putJsonEntry(l_json, "DEFINED", getText("DEFINED"));
    		putJsonEntry(l_json, "UNDEFINED", getText("UNDEFINED"));
    		
    		//RM
    		putJsonEntry(l_json, "ANY_EQUAL", getText("ANY_EQUAL"));
    		// The "any" comparison labels are sent with the ordinary ones, whether or not the
    		// entry is in a record space.
    		putJsonEntry(l_json, "ANY_CONTAIN", getText("ANY_CONTAIN"));
    		putJsonEntry(l_json, "ANY_GREATER_THAN", getText("ANY_GREATER_THAN"));
    		putJsonEntry(l_json, "ANY_LESS_THAN", getText("ANY_LESS_THAN"));
    		putJsonEntry(l_json, "ANY_BEFORE", getText("ANY_BEFORE"));
    		putJsonEntry(l_json, "ANY_AFTER", getText("ANY_AFTER"));
    		
    		putJsonEntry(l_json, "SEARCH_LABEL_FILENAME", getText("SEARCH_LABEL_FILENAME"));
    		putJsonEntry(l_json, "XM_SEARCH_CONTENT_CONTAINS_INPUT", getText("XM_SEARCH_CONTENT_CONTAINS_INPUT"));
    		putJsonEntry(l_json, "BYTES",getText("BYTES"));
    		
    	    putJsonEntry(l_json, "HELPMENU_ADVANCED_SEARCH", getText("HELPMENU_ADVANCED_SEARCH"));
    	    putJsonEntry(l_json, "HELPMENU_SEARCH", getText("HELPMENU_SEARCH"));
    	    
    	    putJsonEntry(l_json, "XM_SEARCH_RESULTS_FOR", getText("XM_SEARCH_RESULTS_FOR"));
    	    putJsonEntry(l_json, "XM_SEARCH_IN", getText("XM_SEARCH_IN"));
    	    putJsonEntry(l_json, "XM_SEARCH_BYTES",getText("XM_SEARCH_BYTES"));
    	     
    	    putJsonEntry(l_json, "CUSTOMIZE", getText("CUSTOMIZE"));
    	    putJsonEntry(l_json, "XM_LABEL_STANDARD_SEARCH", getText("XM_LABEL_STANDARD_SEARCH"));
    	    putJsonEntry(l_json, "XM_LABEL_ADVANCED_SEARCH", getText("XM_LABEL_ADVANCED_SEARCH"));
    	    putJsonEntry(l_json, "XM_ERROR_QUICKSEARCH_NO_INDEX",getText("XM_ERROR_QUICKSEARCH_NO_INDEX"));
    	    // The pruning day count is inserted into the message as text. For example, 30 days
    	    // passes "30" as the single argument.
    	    putJsonEntry(l_json, "XM_MESSAGE_IN_TRASHCAN",getText("XM_MESSAGE_IN_TRASHCAN",new String[]{Parameters.getTrashPruningNumDays()+""}));
    	    putJsonEntry(l_json, "XM_SIMPLE_SEARCH_CANT_BE_ONLY_PLUS_OR_MINUS", getText("XM_SIMPLE_SEARCH_CANT_BE_ONLY_PLUS_OR_MINUS"));
    	    putJsonEntry(l_json, "XM_PREFERENCES_MANAGE", getText("XM_PREFERENCES_MANAGE"));
    	    // The page title is picked by isRMSpace, choosing the record-manager or
    	    // document-manager alt text.
    	    putJsonEntry(l_json, "pageTitle",getText(isRMSpace() ? "XM_ALT_RECORD_MANAGER" : "XM_ALT_DOC_MANAGER"));
    	    
    	    putJsonEntry(l_json, "XM_ALT_CONTEXT_MENU", getText("XM_ALT_CONTEXT_MENU"));
    	    putJsonEntry(l_json, "XM_ALT_DIRECTORY_CONTENTS", getText("XM_ALT_DIRECTORY_CONTENTS"));
    	    putJsonEntry(l_json, "XM_DESCRIBE_DIRECTORY_CONTENTS", getText("XM_DESCRIBE_DIRECTORY_CONTENTS"));
    	    putJsonEntry(l_json, "XM_ALT_DIR_CONTENTS_LOADED",getText("XM_ALT_DIR_CONTENTS_LOADED"));
    	    putJsonEntry(l_json, "XM_ALT_SEARCH_MODE",getText("XM_ALT_SEARCH_MODE"));
    	    putJsonEntry(l_json, "XM_ALT_REMOVE_CRITERIA",getText("XM_ALT_REMOVE_CRITERIA"));
    	    putJsonEntry(l_json, "XM_ALT_OPEN_ADD_SEARCH_CRITERIA",getText("XM_ALT_OPEN_ADD_SEARCH_CRITERIA"));
    	    putJsonEntry(l_json, "XM_ALT_CLOSE_ADD_SEARCH_CRITERIA",getText("XM_ALT_CLOSE_ADD_SEARCH_CRITERIA"));
    	    putJsonEntry(l_json, "XM_ALT_SELECT",getText("XM_ALT_SELECT"));
    	    putJsonEntry(l_json, "XM_ALT_SELECTALL",getText("XM_ALT_SELECTALL"));
    	    putJsonEntry(l_json, "POWERED_BY_BRIDELIN",getText("POWERED_BY_BRIDELIN"));
    	    putJsonEntry(l_json, "FIND_USER", getText("FIND_USER"));
		    putJsonEntry(l_json, "XM_ERROR_BLANK_SEARCH_QUERY", getText("XM_ERROR_BLANK_SEARCH_QUERY"));    	
		    
		    putJsonEntry(l_json, "DAYS", getText("DAYS"));
		    putJsonEntry(l_json, "WEEKS", getText("WEEKS"));
			putJsonEntry(l_json, "MONTHS", getText("MONTHS"));
			putJsonEntry(l_json, "YEARS", getText("YEARS"));
			putJsonEntry(l_json, "DATEWITHIN", getText("XM_DATE_WITHIN"));
			putJsonEntry(l_json, "ANYDATEWITHIN", getText("XM_ANY_DATE_WITHIN"));
    		
			putJsonEntry(l_json, "XM_DISPLAYING_ENTRIES", getText("XM_DISPLAYING_ENTRIES"));
			putJsonEntry(l_json, "XM_DISPLAYING_ENTRIES_MORE", getText("XM_DISPLAYING_ENTRIES_MORE"));
			putJsonEntry(l_json, "XM_LABEL_PREV_PAGES", getText("XM_LABEL_PREV_PAGES"));
			putJsonEntry(l_json, "XM_LABEL_NEXT_PAGES", getText("XM_LABEL_NEXT_PAGES"));
	}
	catch (Exception l_ex)
	{
		// A failed lookup leaves the later keys missing. The partly filled object is still
		// returned.
		WebviewUtil.log("FileManagerAction:335",l_ex);
	}
	
	return l_json;
    	
    }

    /**
     * Holds at most one button, the "up" button for the current search mode. If the factory
     * returns null, the cached result is an empty array.
     */
    public ImageButton [ ] getMainNavButtons() throws Exception
    {
        if(m_mainNavButtons == null)
        {
            List<ImageButton> l_list = new ArrayList<ImageButton>();
            ImageButton l_button = null;

            // This is the first button getter that getJson calls, and going through
            // getButtonFactory here creates the shared factory.
            l_button = getButtonFactory().getUp(getSearchMode());
            if (l_button != null)
            {
                l_list.add(l_button);
            }
            
            m_mainNavButtons = l_list.toArray(new ImageButton[0]);
        }
        return m_mainNavButtons;
    }
    
    /**
     * @return An array of ImageButtons
     */
    public ImageButton [ ] getCurrentLocationButtons() throws Exception
    {
        // In search mode the refresh and manage-current buttons are kept but set inactive rather
        // than left out. Either may be missing if the factory returns null.
        if(m_currentLocationButtons == null)
        {
            List<ImageButton> l_list = new ArrayList<ImageButton>();
            ImageButton l_button = null;
            
            l_button = getButtonFactory().getRefresh();
            if (l_button != null)
            {
                if (getSearchMode())
                {
                    l_button.setState("STATE_INACTIVE");
                }
                l_list.add(l_button);
            }

            l_button = getButtonFactory().getManageCurrent();
            if (l_button != null)
            {
                if (getSearchMode())
                {
                    l_button.setState("STATE_INACTIVE");
                }
                
                l_list.add(l_button);
            }
            
            m_currentLocationButtons = l_list.toArray(new ImageButton[0]);
        }
        return m_currentLocationButtons;
    }
    
    /**
     * Returns the left toolbar buttons selected in the user's preferences,
     * initially inactive unless disabled
     *
     * @return the left toolbar buttons followed by the more actions button
     */
    public Button [ ] getLeftToolbarButtons() throws Exception
    {
    	// The button names come from the user's preferences for the space type. A record space
    	// uses the record-manager list, and any other space the file-manager list.
    	if (m_leftToolbarButtons == null)
        {
        	ArrayList<Button> l_list = new ArrayList<Button>();
            // The placeholder empty array is always replaced by one of the two preference lookups
            // below.
            String[] l_selectedButtons = new String[0]; // Select buttons from user preference
        
            if (isRMSpace())
            {
            	l_selectedButtons = FileManagerUtil.getRecordManagerToolbarButtonNames(getUserBase(), getContext());
            }
            else
            {
            	l_selectedButtons = FileManagerUtil.getFileManagerToolbarButtonNames(getUserBase(), getContext());
            	
            	//special case - if trash then add on the mixed in buttons
            	if (FileManagerUtil.isTrash(getEntry()))
                {
            		// Copies the preference list into an array one slot longer and puts the
            		// restore button last. For example, preferences ["A","B"] in trash become
            		// ["A","B","TRASH_RESTORE"].
            		String[] l_str = new String[l_selectedButtons.length+1];
            		
            		for (int i = 0; i < l_selectedButtons.length;i++)
            		{
            			l_str[i] = l_selectedButtons[i];
            		}
            		
            		l_str[l_selectedButtons.length] = "TRASH_RESTORE";
            		
            		l_selectedButtons = l_str;
                }
            	
            }
            
            for (String l_buttonName : l_selectedButtons)
            {
           		// Names the factory does not recognise come back null and are skipped, so unknown
           		// preference entries simply produce no button.
           		Button l_button = m_factory.lookupLeftToolbarButton(l_buttonName, getSearchMode());
                if (l_button != null)
                {
                    // Buttons that arrive disabled keep that state. Every other button starts
                    // inactive.
                    if(!l_button.getState().equals("STATE_DISABLED"))
                    {
                         l_button.setState("STATE_INACTIVE");
                    }
                    l_list.add(l_button);
                }
            }
            
            // The more-actions button is always appended last, even when no preference buttons
            // matched, so the array is never empty.
            l_list.add(m_factory.getMoreActions());
            
            m_leftToolbarButtons = l_list.toArray(new ImageButton[0]);
    	}
    	return m_leftToolbarButtons;
    }

    
    
    /**
     * returns the right hand file manager toolbar buttons
     * 
     * @return Button []
     * @throws Exception
     */
    public Button [ ] getRightToolbarButtons() throws Exception
    {
        // The list is built fresh on each call but only used when the matching cache is still
        // null.
        List<Button> l_list = new ArrayList<Button>();
        Button l_button = null;
        
        // Record spaces get their own button set and cache, and the method returns before the
        // document-space code below runs.
        if (isRMSpace())
        {
            if (m_rm_rightToolbarButtons == null)
            {
            	// Outside search, record spaces get creation and transfer buttons, in the order
            	// shown. Search mode only offers saving the search or its results and configuring
            	// the view.
            	if (!getSearchMode())
            	{
            		l_button = getButtonFactory().getCreateSeries();  // Create Series
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
            		l_button = getButtonFactory().getCreateRecordCategory();  // Create Record Category
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
                    l_button = getButtonFactory().getCreateRecordFolder();  // Create Record Folder
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
                    l_button = getButtonFactory().getCreateRecord();  // Create Electronic Record
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
                    l_button = getButtonFactory().getCreatePhysicalRecord();  // Create Physical Record
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
                    l_button = getButtonFactory().getRMTransferIn();  // Transfer in
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
                    l_button = getButtonFactory().getWebFolder();  // Add a Drag n Drop Folder
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
                    l_button = getButtonFactory().getConfigViewButton();  // Configure View
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
            	}
            	else // Search mode
            	{
            		l_button = getButtonFactory().getSaveSearch();  // Save Search
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
            		
            		l_button = getButtonFactory().getSaveSearchResults();  // Save Search Results
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                    
                    l_button = getButtonFactory().getConfigViewButton();  // Configure View
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
            	}
            	
                // The array is cached even when empty, so a later change of search mode will not
                // rebuild it.
                m_rm_rightToolbarButtons = l_list.toArray(new Button[0]);
            }
            
            return m_rm_rightToolbarButtons;
        }
        
        if(m_rightToolbarButtons == null)
        {
        	// DMS mode
        	if(getSearchMode()) // Right toolbar button in search mode for DMS
        	{
        		l_button = getButtonFactory().getSaveSearch();  // Save Search
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
        		
        		l_button = getButtonFactory().getSaveSearchResults();  // Save Search Results
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
                
                l_button = getButtonFactory().getConfigViewButton();  // Configure View
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
        	}
        	else
        	{
        		// The empty-trash button is put first, and only when the entry is the user's own
        		// trashcan. Other trash folders get the usual upload and create buttons.
        		if(WebviewUtil.isUsersTrashcan(getEntry(), getContext()))  // Empty Trash
                {
            		l_button = getButtonFactory().getEmptyTrash();
                    if (l_button != null)
                    {
                        l_list.add(l_button);
                    }
                }
        		
        		// false is passed to the upload button factory method. Its meaning is not shown
        		// here.
        		l_button = getButtonFactory().getUpload(false);  // Upload
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
                
        	    l_button = getButtonFactory().getCreateFolder();  // Create Folder
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
                
                l_button = getButtonFactory().getNewWiki();  // New Wiki
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
                
                l_button = getButtonFactory().getAddDropBox();  // Drop Box
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
                
                l_button = getButtonFactory().getWebFolder();  // Add a Drag n Drop Folder
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
                
                l_button = getButtonFactory().getConfigViewButton();  // Configure View
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
        	}
            
            // Document-space buttons keep the order added above: optional empty trash, then
            // upload, folder, wiki, drop box, web folder and configure view.
            m_rightToolbarButtons = l_list.toArray(new Button[0]);
        }
        
        return m_rightToolbarButtons;
    }
    
    /**
     * @return An array of ImageButtons
     */
    public ImageButton [ ] getSearchButtons() throws Exception
    {
        // Builds the search execute button and one toggle. Full search mode, meaning search mode
        // without quick search, makes execute inactive and shows close-search. Every other
        // combination shows open-search.
        if(m_searchButtons == null)
        {
            List<ImageButton> l_list = new ArrayList<ImageButton>();
            ImageButton l_button = null;
            
            l_button = getButtonFactory().getSearchExecute(); 	// Search Button
            if (l_button != null)
            {
            	// For example, search mode with quick search set keeps the execute button active,
            	// and the open-search button is added below.
            	if (getSearchMode() && !getQuickSearch())
                {
                	l_button.setState("STATE_INACTIVE");
                }
                l_list.add(l_button);
            }
            
            // Close Search in searchmode / non quick search mode
            if (getSearchMode() && !getQuickSearch())
            {
                l_button = getButtonFactory().getCloseSearch(); 	// Close Search
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
            }
            else
            {
                l_button = getButtonFactory().getOpenSearch(); 	// Open Search
                if (l_button != null)
                {
                    l_list.add(l_button);
                }
            }
            
            m_searchButtons = l_list.toArray(new ImageButton[0]);
        }
        return m_searchButtons;
    }
    
    
    /**
	 * Returns a Menu / tabs
	 *
	 * @return Menu
	 */
    public Menu getMenu()
    {
    	// Picks the tab menu for the space type. Any exception is logged, and an empty Menu is
    	// returned so callers never receive null.
    	try
		{
    		if(!isRMSpace())
    	 		return new MenuFactory(this).getFileManagerTabsMenu(null);
    		else
    			return new MenuFactory(this).getRecordManagerMenu();
		}
		catch(Exception l_ex)
		{
			WebuiLog.logError("FileManagerAction:99","",l_ex);
		}
    	
    	return new Menu();
    }
    
    public String getGridDataURLRoot()
    {
    	// A null entry name means the grid data URL is not tied to the current folder. The client
    	// supplies the folder with each data request.
    	return getActionPath(null, "dirlistingload", getSecurityToken());
    }
    
    public String getRightClickXMLURL()
    {
    	// Unlike the grid data URL, the right-click menu URL is bound to the current entry name.
    	return getActionPath(getEntryName(), "rightclickmenuload", getSecurityToken());
    }
    
    public String getFullFilePath()
    {
    	return WebuiUtil.getFullFilePath(getEntryName());
    }
    
    /**
     * Returns a nested array: first the list/thumbnail pair, then, when allowed, the column
     * options and the layout actions. getEntry must be set, because the view type and layout
     * checks read it.
     */
    public JSONArray getViewMenu() throws JSONException, BridelinException
    {
    	//need view type to determine list/thumb state
    	
    	ColumnManager.ViewType l_type = ColumnManager.getViewType(getUserBase(), getEntry(), getContext());
    	
    	JSONArray l_viewMenuOptions = new JSONArray();
    	
    	//LIST THUMB option
    	l_viewMenuOptions.put(getSelectViewJSON(l_type));
    	
    	// Column options are left out in search mode and for ticket or unauthenticated users.
    	// Those users get only the view-type toggle.
    	if(!getSearchMode() && !isTicketUser() && !isUnauthenticatedUser())//Add or Remove Columns option
		{
    		l_viewMenuOptions.put(getUpdateColumnsJSON(l_type));
    		
    		//Use current, folder save, clear save
    		l_viewMenuOptions.put(getColumnActionsJSON());
		}
    	
		return l_viewMenuOptions;
    }
    
    public JSONArray getSelectViewJSON(ColumnManager.ViewType p_type) throws JSONException
    {
    	// Exactly one item is checked when the view type is GRID or THUMBNAIL. Any other value
    	// leaves both unchecked.
    	JSONArray l_ret = new JSONArray();
    	
    	JSONObject l_itemJSON = new JSONObject();
		l_itemJSON.put("id", "viewListView");
		l_itemJSON.put("checked", ColumnManager.ViewType.GRID.equals(p_type));
		l_itemJSON.put("text", getText("XM_VIEW_LIST_VIEW"));
		// The click handler is emitted as unescaped script, so the client receives a function
		// rather than a string.
		l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.fileGrid.setType(xy.widget.FileView.Type.GRID); this.parent.selectedListView(); }}"));
		l_ret.put(l_itemJSON);
		
		l_itemJSON = new JSONObject();
		l_itemJSON.put("id", "viewThumbView");
		l_itemJSON.put("checked", ColumnManager.ViewType.THUMBNAIL.equals(p_type));
		l_itemJSON.put("text", getText("XM_VIEW_THUMB_VIEW"));
		l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.fileGrid.setType(xy.widget.FileView.Type.THUMBNAIL); this.parent.selectedThumbView(); }}"));
		l_ret.put(l_itemJSON);
		
		return l_ret;
    }
    
    public JSONArray getUpdateColumnsJSON(ColumnManager.ViewType p_type) throws JSONException
    {
    	JSONArray l_ret = new JSONArray();
    	
    	JSONObject l_itemJSON = new JSONObject();
		l_itemJSON.put("id", "viewAddRemoveColumns");
		// Adding or removing columns is disabled, not hidden, in thumbnail view. It stays enabled
		// for every other view type.
		l_itemJSON.put("disabled", ColumnManager.ViewType.THUMBNAIL.equals(p_type));
		l_itemJSON.put("text", getText("XM_VIEW_ADD_REMOVE_COLUMNS"));
		l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.app.configViewColumns();this.parent.hide();}}"));
		l_ret.put(l_itemJSON);
		
		return l_ret;
    }
    
    public JSONArray getColumnActionsJSON() throws JSONException, BridelinException
    {
    	// May return an empty array. Entries of content type "trash" without permission rights get
    	// no layout actions at all.
    	JSONArray l_ret = new JSONArray();
    	
    	JSONObject l_itemJSON = new JSONObject();
		// The "use current settings" item is left out only for trash content. It does not depend
		// on permissions.
		if ( ! "trash".equals(getEntry().getFileContentType()))
		{
			l_itemJSON.put("text", getText("XM_VIEW_USE_CURRENT_SETTINGS"));		
			l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.FileMgr.get().saveColumnLayout(true);this.parent.hide();}}"));
			l_ret.put(l_itemJSON);
		}
		
		// The folder layout save, and the reset below it, need the entry to be permissionable in
		// the current context.
		if ( getContext().isEntryPermissionable(getEntry()))
		{
			l_itemJSON = new JSONObject();
			l_itemJSON.put("text", getText("XM_VIEW_SAVE_FOLDER_LAYOUT"));
			l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.FileMgr.get().saveColumnLayout(false);this.parent.hide();}}"));
			l_ret.put(l_itemJSON);
			
			// Reset is offered only when the folder already has a custom view and is not trash, so
			// there is something to reset.
			if (	ColumnManager.isCustomView(isRMSpace(),
					getContext(),
					getEntry()) 
					&& ! "trash".equals(getEntry().getFileContentType()))
			{
				l_itemJSON = new JSONObject();
				l_itemJSON.put("text", getText("XM_VIEW_RESET_FOLDER_LAYOUT"));		
				l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.app.resetLayout();this.parent.hide();}}"));
				l_ret.put(l_itemJSON);
			}
		}
		
		return l_ret;
    }
    
    public String getColumnMoveURL()
    {
    	// Like the grid data URL, the column move URL carries no entry name.
    	return getActionPath(null, "columnmove", getSecurityToken());
    }
    
    public String getGridOptionsURL()
    {
    	return getActionPath(getEntryName(), "gridoptionslist", getSecurityToken());
    }
    
    public boolean getUseVBS()
    {
    	 // True only for a user agent that contains both "MSIE" and "Windows" and does not contain
    	 // "Opera". For example, "MSIE 8.0; Windows NT 6.1" gives true, and the same string with
    	 // "Opera" added gives false. A missing header gives false.
    	 String l_userAgent = getHttpServletRequest().getHeader("User-Agent");
    	 
    	 return l_userAgent!=null && l_userAgent.indexOf("MSIE")>-1 && l_userAgent.indexOf("Windows") > -1 && l_userAgent.indexOf("Opera") == -1;
    }
    
    public boolean getWebFolderCompatible()
    {
    	return ServletUtil.isWebFolderCompatible(getHttpServletRequest());
    }
    
    public boolean getRefreshLeft() 
    {
        return m_refreshLeft;
    }
    
    public void setRefreshLeft(boolean p_refreshLeft)
    {
        m_refreshLeft = p_refreshLeft;
    }
    
    public boolean getQuickSearch() 
    {
        return m_quickSearch;
    }
    
    public void setQuickSearch(boolean p_quickSearch)
    {
        m_quickSearch = p_quickSearch;
    }
    
    public String getQuery()
    {
        return m_query;
    }
    
    public void setQuery(String p_searchString)
    {
        m_query = p_searchString;
    }
    
    public boolean getSearchMode()
    {
    	return m_isSeachMode;
    }

    public void setSearchMode(boolean p_isSearchMode)
    {
        m_isSeachMode = p_isSearchMode;
    }
    
    public void setSearchName(String p_searchName)
    {
        m_searchName = p_searchName;
    }
    
    public String getSearchName()
    {
    	// The stored name is encoded on each read, so the config always gets the HTTP-safe form.
    	// The setter stores the raw value.
    	return ServletUtil.string2HttpSafe(m_searchName);
    }
    
    public boolean isLastSearch()
    {
    	return m_lastSearch;
    }
    
    public void setLastSearch(boolean p_lastSearch)
    {
    	m_lastSearch = p_lastSearch;
    }
    
    
    /**
     * Returns JSON text, not an object. The standard-properties item is always first. Document
     * classes follow in descending order when the user may view their names, and an all-properties
     * item is added last when those names are visible or custom properties exist.
     */
    public String getDocClasses() throws Exception
    {
    	JSONArray l_ret = new JSONArray();
    
    	JSONObject l_obj = new JSONObject();
    	l_obj.put("name", "XY_STANDARD_PROPERTIES");
    	l_obj.put("text", getText("XM_SEARCH_STANDARD_PROPERTIES"));
    	l_ret.put(l_obj);
    	
    	DocumentClass[] l_docClasses = new DocumentClass[0];
    	// Without the view ability, no document classes are fetched, and the array stays empty for
    	// the loop.
    	boolean l_canViewDocClassNames = getUiAbilities().hasAbility(ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME);
        if (l_canViewDocClassNames)
        {
            l_docClasses = ClassificationManager.getAllDocumentClasses(getVServer(), getContext());
            // The classes are sorted before being added, so the client's list order comes from
            // this comparator rather than from the lookup.
            Arrays.sort(l_docClasses, new DocumentClassComparator("DESCENDING"));
            for (DocumentClass l_docClass : l_docClasses)
            {
        		l_obj = new JSONObject();
                String l_docClassName = l_docClass.getName();
                l_obj.put("name",l_docClassName);
                // The shown text is the class name translated through the message bundle. The raw
                // name stays as the value sent back.
                l_obj.put("text", WebviewUtil.translateObjectName(l_docClassName, getMessageBundle()));
                l_ret.put(l_obj);
            }
        }
        
        // For example, a user without the ability in a system with no custom properties gets a
        // one-item list holding only the standard properties.
        if (l_canViewDocClassNames || SearchPropertyFactory.customPropertiesExist(getContext()))
        {
        	l_obj = new JSONObject();
        	l_obj.put("name","XY_ALL_PROPERTIES");
        	l_obj.put("text",getText("XM_SEARCH_ALL_PROPERTIES"));
        	l_ret.put(l_obj);
        }
    
        return l_ret.toString();
    }
    
    public boolean isSearchIndexConfigured() throws BridelinException
    {
        // A null or empty index location both count as not configured. Any other string counts as
        // configured, without checking it further.
        String l_param = Parameters.getGlobalParameter(Parameters.INDEX_LOCATION).getValue();
        
        return l_param != null && !l_param.equals("");
    }

   /**
    * Creates the shared factory on first use. getLeftToolbarButtons reads m_factory directly
    * instead of calling this method.
    */
   protected ButtonFactory getButtonFactory()
   {
       if (m_factory == null)
       {
           m_factory = new ButtonFactory(this);
       }
       return m_factory;
   }


	// -----------------------------------------------------------------
	// Drop Down Menus
	// -----------------------------------------------------------------

    public DropDownMenuFactory getDropDownMenuFactory()
    {
        // m_dropDownMenuFactory is inherited, and the file-manager variant is created on first
        // request, replacing any factory the superclass would otherwise build on demand.
        if(m_dropDownMenuFactory == null)
        {
            m_dropDownMenuFactory = new FileManagerDropDownMenuFactory(this);
        }
        return m_dropDownMenuFactory;
    }
    
    /**
     * Registers this class's identifier string with ClassVersionCache once, when the class loads.
     */
    static
    {
    	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/FileManagerAction.java#1 $");
    }

}
