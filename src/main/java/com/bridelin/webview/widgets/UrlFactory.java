/*
 * Builds the URL strings that the web view's pages, dialogs and widgets link to. Instance methods
 * read the wrapped action's security token, entry name, entry and user base, hand them to path
 * builders such as getActionPath or to static URL helpers in other UI classes, and then append
 * fixed query parameters. Several methods build on others: the search URLs extend
 * getFileManagerURL, the details and notify URLs attach a ReturnTarget through
 * ReturnTarget.generateReturnList, and the getDisplayNamesURL overloads fill in defaults down to
 * one builder. Some methods log a failure and return a fallback URL or an empty JSON object, while
 * others let the exception propagate.
 */
package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webui.Upload;
import com.bridelin.webui.WUIClassificationAdmin;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.recordManagement.DispositionPhase;
import com.bridelin.webui.recordManagement.DispositionRuleWebUI;
import com.bridelin.webui.recordManagement.RMUpload;
import com.bridelin.webui.recordManagement.WUIRecordsManagementAdmin;
import com.bridelin.webui.reports.WUIReport;
import com.bridelin.webui.tasks.TaskUi;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.actions.PreferencesAction;
import com.bridelin.webview.actions.WebuiRedirectAction;
import com.bridelin.webview.details.DetailsAction;
import com.bridelin.webview.dropbox.management.DropBoxAction;
import com.bridelin.webview.dropbox.management.EmailDropBoxWizard;
import com.bridelin.webview.dropbox.management.SelectUsers;
import com.bridelin.webview.filemanager.actions.FileManagerAction;
import com.bridelin.webview.filemanager.actions.GetBreadcrumbsAction;
import com.bridelin.webview.filemanager.columns.ConfigViewColumnsModule;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.main.actions.EditBookmarkAction;
import com.bridelin.webview.setup.GroupsListAction;
import com.bridelin.webview.setup.ListContactsAction;
import com.bridelin.webview.setup.RolesListAction;
import com.bridelin.webview.util.ServletContextConfigUtil;
import com.bridelin.webview.wiki.actions.WikiAction;
import com.bridelin.webview.workflow.actions.lists.MyTasksAction;
import com.bridelin.webview.workflow.actions.lists.MyTemplatesAction;
import com.bridelin.webview.workflow.actions.lists.TasksSearchAction;
import com.bridelin.webview.workflow.actions.lists.WorkflowsSearchAction;

import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Each instance is bound to one action for its whole life, because m_action is assigned only in
 * the constructor and never reassigned.
 */
public class UrlFactory
    {
    public UrlFactory() { System.out.println(BridelinAction.getCurrentAction()); }
    
    /**
     * Instance methods dereference the stored action, so it must not be null when any of them is
     * called; the reference itself is kept, not a copy.
     */
    public UrlFactory(BridelinAction p_action)
    { m_action=p_action; }
    
    /**
     * No entry name is passed to getActionPath, so the resulting URL carries only the action name
     * and the security token.
     */
    public String getEmptyTrashURL()
    {
        return BridelinAction.getActionPath(null, "emptyTrash", m_action.getSecurityToken());
    }
    
    public static String getShareLoginURL(FileSystemEntry p_entry, String p_ticketID)
    {
        // Assembled by hand as prefix, "/", servlet name and then the action with its query, with
        // no security token. For example, prefix "/p", servlet "wv", entry ID 42 and ID "t1" give
        // "/p/wv/sharelogin.action?sharedFileID=42&ticketID=t1".
        StringBuffer l_ret = new StringBuffer(Parameters.getServletOutPrefix());
        l_ret.append("/");
        l_ret.append(Parameters.getWebViewServletName());
        l_ret.append("/sharelogin.action?sharedFileID=");
        l_ret.append(p_entry.getEntryID());
        l_ret.append("&ticketID=");
        l_ret.append(p_ticketID);
        
        return l_ret.toString();
    }
    
    public static String getIntellittachURL(FileSystemEntry p_entry, String p_securityToken)
    {
        StringBuffer l_ret = new StringBuffer(Parameters.getServletOutPrefix());
        l_ret.append("/");
        l_ret.append(Parameters.getWebViewServletName());
        l_ret.append("/_xy-");
        l_ret.append(p_entry.getEntryID());

        // The token is optional. With entry ID 7 and a null token the result ends in "/_xy-7" with
        // no query string; with token "abc" it ends in "/_xy-7?stk=abc".
        if(p_securityToken!=null)
            {
                l_ret.append("?stk=");
                l_ret.append(p_securityToken);
            }

        return l_ret.toString();
    }

    public static String getWebuiRedirctURL(HttpServletRequest p_req)
    {
        // The servlet context config is read once per call and supplies the configured user-name
        // and password parameter names that the loop below filters out.
        ServletContextConfigData l_config = ServletContextConfigData.getServletContextConfig(p_req);
        // Built with a null entry and a null token, so the only query parameters on the result are
        // the ones copied from the request below.
        StringBuffer l_path = new StringBuffer(BridelinAction.getActionPath(null, WebuiRedirectAction.ACTION_PATH, null));
        Enumeration l_names = p_req.getParameterNames();
        boolean l_first = true;

        // pass on every request parameter except the credentials, session id and security token
        while ( l_names.hasMoreElements() )
            {
                String l_name = (String) l_names.nextElement();
                // The user-name, password and session-id names are matched case-insensitively,
                // while "stk" must match exactly. Any other parameter name is kept.
                if ( !l_name.toLowerCase().equals( ServletContextConfigUtil.getUserNameParamName( l_config ).toLowerCase() ) &&
                     !l_name.toLowerCase().equals( ServletContextConfigUtil.getPasswordParamName( l_config ).toLowerCase() ) &&
                     !l_name.toLowerCase().equals("XY_sessionid".toLowerCase()) &&
                     !l_name.equals("stk") )
                    {
                        // The first kept parameter opens the query with "?" and every later one is
                        // joined with "&". Kept parameters a and b therefore give path?a=…&b=…,
                        // and a request with no kept parameters returns the bare path.
                        if ( l_first )  { l_path.append("?"); l_first = false; }
                        else            l_path.append("&");
                        // Both the name and the value pass through string2HttpSafe before they are
                        // appended. Only the first value of a multi-valued parameter is used,
                        // because getParameter returns a single value.
                        l_path.append(ServletUtil.string2HttpSafe(l_name));
                        l_path.append("=");
                        l_path.append(ServletUtil.string2HttpSafe(p_req.getParameter(l_name)));
                    }
            }

        return l_path.toString();
    }
    /**
     * The result is meant to sit inside XML: "&amp;" is the escaped separator and "<x:path/>" is
     * left literally for the template to replace with the entry path.
     */
    public static String getWebuiXMLDetailsPath(String p_secToken,String p_section){

        // Uses a null token in getActionPath because the token is appended explicitly below, after
        // the entry-name placeholder.
        StringBuffer l_path = new StringBuffer(BridelinAction.getActionPath(null, "details", null));
        l_path.append("?entryName=<x:path/>");
        // Parameters are joined with the escaped "&amp;" rather than "&" so the string stays
        // well-formed inside the XML it is embedded in.
        l_path.append("&amp;stk=");
        l_path.append(p_secToken);
        // The initialModule parameter is added only for a non-null, non-empty section. With
        // section "perm" the result ends in "&amp;stk=<token>&amp;initialModule=perm".
        if(p_section !=null && !"".equals(p_section)){
                l_path.append("&amp;initialModule=" + p_section);
        }
        return l_path.toString();
    }

    /**
     * For a file entry, the URL opens the file manager on the file's parent directory; for any
     * other entry, including a directory or a null entry, it opens on the action's entry name
     * itself.
     */
    public String getFileManagerURL()
    {
        String l_url = null;
        try
            {
                //if the entry is a file, create a fileManager action with the
                //containing directory
                if(m_action.getEntry()!=null && m_action.getEntry() instanceof FileSystemFile)
                    l_url =  BridelinAction.getActionPath(FileSystemUtil.getParentFullName(m_action.getEntryName()), "fileManager", m_action.getSecurityToken());
                else
                    l_url =  BridelinAction.getActionPath(m_action.getEntryName(), "fileManager", m_action.getSecurityToken());
            }
        catch(Exception l_ex)
            {
                // An exception while resolving the entry or its parent is only logged, which
                // leaves l_url null so that the fallback below applies.
                WebviewUtil.log("UrlFactory:65", l_ex);
            }

        // When no URL could be built, the file manager falls back to the root directory "/" with
        // the same security token.
        if(l_url==null)
            {
                l_url = BridelinAction.getActionPath("/", "fileManager", m_action.getSecurityToken());
            }
        return l_url;
    }

    public String getFileManagerURL(String p_entryName)
    {
        return BridelinAction.getActionPath(p_entryName, "fileManager", m_action.getSecurityToken());
    }

    public String getLastSearchURL()
    {
        // Builds on getFileManagerURL, so it inherits that method's parent-directory and root
        // fallbacks. The flag is appended with "&" straight after the action path.
        return getFileManagerURL() + "&lastSearch=true";
    }

    /**
     * These ReturnTarget factories carry no tab (null second argument). They only choose where a
     * later page sends the user back to.
     */
    public ReturnTarget getFileManagerReturnTarget()
    { return new ReturnTarget(ReturnTarget.ReturnAction.FILE_MANAGER, null); }

    public ReturnTarget getFileManagerSelfReturnTarget()
    { return new ReturnTarget(ReturnTarget.ReturnAction.FILE_MANAGER_SELF, null); }

    public ReturnTarget getSearchReturnTarget()
    { return new ReturnTarget(ReturnTarget.ReturnAction.SEARCH, null); }

    /**
     * The selected tab is appended exactly as given after the action path for the entry.
     */
    public String getMenuAppURL(String p_entryName, String p_selectedTab)
    {
        return new StringBuilder()
            .append(BridelinAction.getActionPath(p_entryName, "fmgrTabs", m_action.getSecurityToken()))
            .append("&selected=")
            .append(p_selectedTab)
            .toString();
    }

    public String getHomeDirURL()
    {
        String l_path = "";

        try
            {
                // With no user base, or when reading the home directory throws, l_path stays the
                // empty string.
                if (m_action.getUserBase() != null)
                    {
                        l_path = m_action.getUserBase().getHomeDirectoryName();
                    }
            }
        catch(Exception l_ex)
            {
                WebviewUtil.log("UrlFactory:65", l_ex);
            }

        // The empty-string path from a missing user base is passed to getActionPath as is. Unlike
        // getFileManagerURL, there is no fallback to "/".
        return BridelinAction.getActionPath(l_path, "fileManager", m_action.getSecurityToken());
    }

    public String getManageBookmarksURL(String p_returnPath)
    {
        return BridelinAction.getActionPath(p_returnPath, "manageBookmarks", m_action.getSecurityToken());
    }

    /**
     * The fileManager flag is "true" only when the wrapped action is a FileManagerAction; for any
     * other action type it is "false".
     */
    public String getCreateBookmarkURL()
    { return BridelinAction.getActionPath(null, "editBookmark", m_action.getSecurityToken()) + "&subaction=" + EditBookmarkAction.Subaction.CREATE_BOOKMARK
        + "&fileManager=" + Boolean.toString(m_action instanceof FileManagerAction); }

    public String getCreateBookmarkFolderURL()
    { return BridelinAction.getActionPath(null, "editBookmark", m_action.getSecurityToken()) + "&subaction=" + EditBookmarkAction.Subaction.CREATE_BOOKMARK_FOLDER; }

    public String getEditBookmarkItemURL()
    { return BridelinAction.getActionPath(null, "editBookmark", m_action.getSecurityToken()) + "&subaction=" + EditBookmarkAction.Subaction.EDIT_BOOKMARK_ITEM; }

    public String getMoveBookmarkItemsURL()
    { return BridelinAction.getActionPath(null, "editBookmark", m_action.getSecurityToken()) + "&subaction=" + EditBookmarkAction.Subaction.MOVE_BOOKMARK_ITEMS; }

    /**
     * The delete request is routed through the "deleteBookmarks!delete" action path instead of a
     * subaction parameter on editBookmark, unlike the bookmark URLs above.
     */
    public String getDeleteBookmarkItemsURL()
    { return BridelinAction.getActionPath(null, "deleteBookmarks!delete", m_action.getSecurityToken()); }

    public String getManageSearchesURL()
    {
        return BridelinAction.getActionPath(m_action.getEntryName(), "manageSearch", m_action.getSecurityToken());
    }

    public String getBreadcrumbsGetChildrenURL()
    {
        return BridelinAction.getActionPath(m_action.getEntryName(), "breadcrumbsgetchildren", m_action.getSecurityToken());

    }

    public String getBreadcrumbsURL()
    {
        return BridelinAction.getActionPath(m_action.getEntryName(), "getbreadcrumbs", m_action.getSecurityToken());
    }

    public String getConfigFileManagerViewURL()
    {
        return BridelinAction.getActionPath(m_action.getEntryName(), "toolbarButtonPrefs", m_action.getSecurityToken());
    }

    /**
     * Unlike getHomeDirURL, this propagates the BridelinException and has no fallback, so the caller
     * must handle a missing user base.
     */
    public String getDisplayFileManagerURL() throws BridelinException
    {
        String l_entyrName=m_action.getUserBase().getHomeDirectoryName();

        return BridelinAction.getActionPath(l_entyrName, "fileManager", m_action.getSecurityToken());
    }

    public String getDisplayRmUrl() {
        // The file manager is opened on the records-management root directory of the action's
        // virtual server rather than on the current entry.
        String l_rmRoot = RecordsManager5015.getRMRootDirectory(m_action.getVServer());
        return BridelinAction.getActionPath(l_rmRoot, "fileManager", m_action.getSecurityToken());
    }

    public String getDisplayDocClassesURL()
    {
        return WUIClassificationAdmin.getManageDocumentClassPath(m_action.getSecurityToken());
    }

    public String getDisplayPropertiesURL()
    {
        return WUIClassificationAdmin.getManageDocumentClassPropertiesPath(m_action.getSecurityToken());
    }

    public String getDisplayRetentionRulesURL()
    {
        return WUIClassificationAdmin.getManageRetentionSchedulesPath(m_action.getSecurityToken());
    }

    public String getDisplayPermissionTemplatesURL()
    {
        return WUIClassificationAdmin.getManageAclTemplatesPath(m_action.getSecurityToken());
    }

    public String getDisplayTemplatesURL()
    {
        return WUIRecordsManagementAdmin.getRMTemplatesList(m_action.getSecurityToken());
    }

    public String getDisplayRMPropertiesURL()
    {
        return WUIRecordsManagementAdmin.getRMPropsList(m_action.getSecurityToken());
    }

    public String getDisplayRMExportURL()
    {
        // showBack=false is appended after the path that WebuiUtil builds for the export plan.
        return WebuiUtil.getWebuiPath("exportPlan", "startrmexport", m_action.getSecurityToken()) + "&showBack=false";
    }

    public String getDisplayDisposistionPhasesURL()
    {
        // Empty strings are passed for the first two arguments of getListURL; only the security
        // token comes from the action.
        return DispositionPhase.getListURL("", "", m_action.getSecurityToken());
    }

    public String getDisplayisposistionRulesURL()
    {
        return DispositionRuleWebUI.getListURL("", "", m_action.getSecurityToken());
    }

    public String getDisplayReportsURL()
    {
        return WUIReport.getReportListPath(m_action.getSecurityToken());
    }

    public String getDisplayRolesURL()
    {
        return RolesListAction.getRolesListURL(m_action.getEntryName(), m_action.getSecurityToken());
    }

    public String getViewEmailRecordURL(String p_entryName) {
        return BridelinAction.getActionPath(p_entryName, "viewMultipart", m_action.getSecurityToken());
    }

    public String getToolbarSetupURL() {
        return BridelinAction.getActionPath(null, "toolbarButtonPrefs", m_action.getSecurityToken());
    }

    public String getDisplayWFTasksURL()
    {
        // These workflow list URLs come from static getActionURL methods and take nothing from the
        // wrapped action.
        return MyTasksAction.getActionURL();
    }

    public String getDisplayTasksSearchURL()
    {
        return TasksSearchAction.getActionURL();
    }

    public String getDisplayWorkflowsSearchURL()
    {
        return WorkflowsSearchAction.getActionURL();
    }

    public String getDisplayMyTemplatesURL()
    {
        return MyTemplatesAction.getActionURL();
    }

    public String getDisplayRMTasksURL()
    {
        return TaskUi.getViewRMTasksPath(m_action.getSecurityToken());
    }

    public String getDisplayFinalDispositionTasksURL()
    {
        return TaskUi.getViewFinalDispTasksPath(m_action.getSecurityToken());
    }

    public String getDisplayRMReportsURL()
    { return WebuiUtil.getWebuiPath("report", "viewreport", m_action.getSecurityToken()); }

    public String getIntellittachChildURL() {
        return BridelinAction.getActionPath(m_action.getEntryName(), "intellittachChild", m_action.getSecurityToken());
    }

    public String getIntellittachEditURL() {
        // Uses the four-argument getActionPath form, which passes "edit" between the action name
        // and the token.
        return BridelinAction.getActionPath(m_action.getEntryName(), "intellittachEditFile", "edit", m_action.getSecurityToken());
    }

    public String getDisplaySettingsURL()
    {
        return PreferencesAction.getPreferencesPath(m_action.getSecurityToken());
    }

    public String getDisplayUsersURL()
    {
        return ListContactsAction.getListContactsURL(m_action.getSecurityToken());
    }

    public String getDisplayGroupsURL()
    {
        return GroupsListAction.getGroupsListURL(m_action.getSecurityToken());
    }

    public String getDisplaySubscriptionsURL() {
        return BridelinAction.getActionPath(null, "mySubscriptions", m_action.getSecurityToken());
    }

    public String getDisplayExpiredEntriesReportURL() {
        return WUIClassificationAdmin.getManageExpiredEntriesPath(getAction().getEntryName(), getAction().getSecurityToken());
    }

    public String getDisplayExportURL() { return WebuiUtil.getWebuiPath("exportPlan", "startcollabexport", m_action.getSecurityToken()); }

    public String getRSSSearchURL(String p_searchName) throws Exception
    {
        UserBase currUserBase = getAction().getUserBase();
        // The request is read through the action's static accessor rather than passed in. It is
        // handed with the user base and context to WebdavLogic, which builds the RSS URL.
        HttpServletRequest l_request = BridelinAction.getHttpServletRequest();

        return WebdavLogic.getSearchRSSURL(p_searchName, currUserBase, l_request, BridelinAction.getContext());
    }

    public String getRSSEntryURL(String p_entryName) throws BridelinException {
	 // Unlike getRSSSearchURL, this method takes no user base and uses the WebDAV servlet out
	 // prefix as the base.
	 return WebdavLogic.getEntryRSSURL(p_entryName, BridelinAction.getHttpServletRequest(),
									   WebviewUtil.getWebdavServletOutPrefix());
    }

    /**
     * The details page opened from here returns to the same file-manager view, because
     * FILE_MANAGER_SELF is used rather than FILE_MANAGER.
     */
    public String getDetailsReturnToSelfURL(String p_entryName)
   	{ return getDetailsURL(p_entryName, getFileManagerSelfReturnTarget(), null); }

    public String getDetailsURL(String p_entryName)
    {
    	return getDetailsURL(p_entryName, getFileManagerReturnTarget(),null);
    }

    /**
     * Composes the details action path, the return list encoded from p_return and the current
     * action, and an optional anchor.
     */
    public String getDetailsURL(String p_entryName, ReturnTarget p_return, String p_section)
    {
        String l_url = BridelinAction.getActionPath(p_entryName, "details", m_action.getSecurityToken()) + ReturnTarget.generateReturnList(p_return, getAction());
        // The section is added as a "#" fragment and so must come last, after the return list. A
        // fragment placed before the query parameters would swallow them. With section "perm" the
        // URL ends in "#perm".
        if(p_section != null){
        	l_url += "#" + p_section;
        }

        return l_url;
    }

    public ReturnTarget getDetailsReturnTarget(String p_tab)
    { return new ReturnTarget(ReturnTarget.ReturnAction.DETAILS, p_tab); }

    public String getNotifyStandaloneURL(String p_entryName)
    {
        // Passes a null ReturnTarget to generateReturnList, whereas the email variant below passes
        // a details target on a named tab.
        return BridelinAction.getActionPath(p_entryName, "notifyStandalone", getAction().getSecurityToken()) + ReturnTarget.generateReturnList(null, getAction());
    }

    public String getNotifyStandaloneURLForEmailTicket(String p_entryName)
    {
      // After the notification, the user is sent back to the entry's details page on its "TICKETS"
      // tab. The emailTicketOnly flag is appended after the return list.
      return BridelinAction.getActionPath(p_entryName, "notifyStandalone", getAction().getSecurityToken()) + ReturnTarget.generateReturnList(getDetailsReturnTarget("TICKETS"), getAction()) + "&emailTicketOnly=true";
    }

    /**
     * Returns to the details page on the "ADV_PERMISSIONS" tab. The advanced flag is always
     * written, as either "true" or "false".
     */
    public String getLimitedShareWizardURL(String p_entryName, boolean p_advanced)
    { return BridelinAction.getActionPath(p_entryName, "limitedShareWizard", getAction().getSecurityToken()) + ReturnTarget.generateReturnList(getDetailsReturnTarget("ADV_PERMISSIONS"), getAction()) + "&advanced=" + p_advanced; }

    public String getWikiAddUserWizardURL(String p_entryName)
    { return BridelinAction.getActionPath(p_entryName, "wikiAddUserWizard", getAction().getSecurityToken()); }

    /**
     * viewMode=true is always appended, so this URL opens the drop box for viewing.
     */
    public String getViewDropBoxURL(String p_entryName)
    { return BridelinAction.getActionPath(p_entryName, "viewDropBox", getAction().getSecurityToken()) + "&viewMode=true"; }

    /**
     * Both confirmation URLs are built with a null entry and a null security token.
     */
    public String getConfirmShareNoPermissions()
    { return BridelinAction.getActionPath(null, "sharingConfimPermissNotSet", null); }

    public String getConfirmShareTicketWithoutNotify()
    { return BridelinAction.getActionPath(null, "sharingConfirmTicketNoEmail", null); }

    public String getChooseEmailClient()
    {
        return BridelinAction.getActionPath(null, "chooseEmailClient", getAction().getSecurityToken());
    }

    public String getDisplayEmail()
    {
        return BridelinAction.getActionPath(null, "displayEmail", getAction().getSecurityToken());
    }

    public String getFileSystemBrowserURL() throws Exception
    {
        return BridelinAction.getActionPath(m_action.getEntryName(), "fsBrowse", m_action.getSecurityToken());
    }

    /**
     * Each entry name is appended as its own actionFiles parameter after passing through
     * string2HttpSafe. An empty list yields only the dialog path, and a null list throws
     * NullPointerException in the for-each loop.
     */
    public String getCopyModuleURL(List<String> p_toCopy) {
        StringBuilder l_build = new StringBuilder(BridelinAction.getActionPath(m_action.getEntryName(), "copyDialog", m_action.getSecurityToken()));

        for(String l_copyEntry : p_toCopy)
            {
                l_build.append("&actionFiles=").append(ServletUtil.string2HttpSafe( l_copyEntry ));
            }

        return l_build.toString();
    }

    public String getFileVersionURL(FileSystemFile p_entry)
        throws BridelinException
    {
        // The uniq parameter carries a value from getUniquifier, so generated URLs differ whenever
        // that method returns a new value per call.
        return WebviewUtil.getWebdavServletOutPrefix() + WebdavLogic.getVersioningPath(p_entry) +"?uniq=" + WebviewUtil.getUniquifier();
    }

    /**
     * Defaults includeCurUser to false before delegating.
     */
    public String getDisplayNamesURL(String p_entryName, boolean p_limitToPerms, boolean p_creating, boolean p_checkLength, DisplayNames.ReturnType p_returnType)
    { return getDisplayNamesURL(p_entryName, p_limitToPerms, p_creating, p_checkLength, p_returnType, false); }

    /**
     * Defaults the autocomplete mode to "emailUsers" and turns on system principals before
     * delegating.
     */
    public String getDisplayNamesURL(String p_entryName, boolean p_limitToPerms, boolean p_creating, boolean p_checkLength, DisplayNames.ReturnType p_returnType, boolean p_includeCurUser)
    { return getDisplayNamesURL(p_entryName, p_limitToPerms, p_creating, p_checkLength, p_returnType, p_includeCurUser, "emailUsers", true); }

    /**
     * Defaults includeNobody and searchTickets to false, then hands off to the ten-argument
     * builder that does the work.
     */
    public String getDisplayNamesURL(String p_entryName, boolean p_limitToPerms, boolean p_creating, boolean p_checkLength, DisplayNames.ReturnType p_returnType, boolean p_includeCurUser, String p_autoCompleteMode, boolean p_includeSysPrincipals)
        {
            return getDisplayNamesURL(p_entryName, p_limitToPerms, p_creating, p_checkLength, p_returnType, p_includeCurUser, p_autoCompleteMode, p_includeSysPrincipals, false, false);
        }

    /**
     * Each flag is appended only when it is true; a false flag leaves its parameter out entirely.
     * For example, limitToPerms true, a null return type and the defaults from the shorter
     * overloads give path&limitToPerms=true&autoCompleteMode=emailUsers&includeSysPrincipals=true.
     */
    public String getDisplayNamesURL(String p_entryName, boolean p_limitToPerms, boolean p_creating, boolean p_checkLength, DisplayNames.ReturnType p_returnType, boolean p_includeCurUser, String p_autoCompleteMode, boolean p_includeSysPrincipals, boolean p_includeNobody, boolean p_searchTickets)
    {
        StringBuilder l_build = new StringBuilder(BridelinAction.getActionPath(p_entryName, "displayNames", m_action.getSecurityToken()));

        if(p_limitToPerms)
            l_build.append("&limitToPerms=true");

        if(p_creating)
            l_build.append("&creating=true");

        if(p_checkLength)
            l_build.append("&checkLength=true");

        // A null return type adds no return parameter; otherwise the enum's string form is used.
        if(p_returnType!=null)
            l_build.append("&return=").append(p_returnType);

        if(p_includeCurUser)
            {
                l_build.append("&includeCurUser=true");
            }

        if(p_autoCompleteMode != null)
            {
                l_build.append("&autoCompleteMode=" + p_autoCompleteMode);
            }

        if(p_includeSysPrincipals)
            {
                l_build.append("&includeSysPrincipals=true");
            }

        if(p_includeNobody)
            {
                l_build.append("&includeNobody=true");
            }

        if(p_searchTickets)
            {
                l_build.append("&searchTickets=true");
            }

        return l_build.toString();
    }

    /**
     * Builds on the ten-argument result and adds excludePublic=true last, only when requested.
     */
    public String getDisplayNamesURL(String p_entryName, boolean p_limitToPerms, boolean p_creating, boolean p_checkLength, DisplayNames.ReturnType p_returnType, boolean p_includeCurUser, String p_autoCompleteMode, boolean p_includeSysPrincipals, boolean p_includeNobody, boolean p_searchTickets, boolean p_excludePublic)
        {
            StringBuilder l_build = new StringBuilder(getDisplayNamesURL(p_entryName, p_limitToPerms, p_creating, p_checkLength, p_returnType, p_includeCurUser, p_autoCompleteMode, p_includeSysPrincipals, p_includeNobody, p_searchTickets));

            if(p_excludePublic)
                {
                    l_build.append("&excludePublic=true");
                }

            return l_build.toString();
        }

    /**
     * remove=true is appended after the detailsConfirmPerm action path.
     */
    public String getRemoveUsersURL()
    { return new StringBuilder().append(BridelinAction.getActionPath(null, "detailsConfirmPerm", m_action.getSecurityToken())).append("&remove=true").toString(); }

    public String getHelpIndexURL() {
        // Always points to the English index page under the action's static path.
        return m_action.getStaticPath() + "/en/index.jsp";
    }

    public String getSupersedeRecordURL(String p_entryName) {
        return RMUpload.getPrintSupersedeRecord(p_entryName, "info-", m_action.getSecurityToken());
    }

    public String getCreateRecordVersionURL(String p_entryName) {
        return RMUpload.getPrintNewRecordVersionPath(p_entryName, "info-", m_action.getSecurityToken());
    }

    public String getReplyEmailRecordURL(String p_entryName) {
        return WebuiUtil.getWebuiPath(p_entryName, "rmemail", "printReply", null, m_action.getSecurityToken());
    }

    public String getForwardEmailRecordURL(String p_entryName) {
        return WebuiUtil.getWebuiPath(p_entryName, "rmemail", "printForward", null, m_action.getSecurityToken());
    }

    public String getPutBackEmailRecordURL(String p_entryName) {
        return WebuiUtil.getWebuiPath(p_entryName, "rmemail", "printPutbackinfolder", null, m_action.getSecurityToken());
    }

    public String getRMTransferInURL() {
        return WebuiUtil.getWebuiPath(m_action.getEntryName(), "untransfer", "transferInStartWizard", null, m_action.getSecurityToken());
    }

    /**
     * The object configures the breadcrumbs widget. Its URLs come from the action's own
     * UrlFactory, and the initial crumbs are computed here so the first render already has them.
     */
    public String getBreadcrumbConfigJson() {
        try {
            JSONObject l_object = new JSONObject();
            l_object.put("entryName", m_action.getEntryName());
            l_object.put("baseFileManagerUrl", BridelinAction.getActionPath(null, "fileManager", m_action.getSecurityToken()));
            l_object.put("url", m_action.getUrlFactory().getBreadcrumbsURL());
            l_object.put("childrenURL",m_action.getUrlFactory().getBreadcrumbsGetChildrenURL());
            l_object.put("dummyImage", m_action.getDummyImage());
            l_object.put("containerId", "breadcrumbs-td");
            // The value is false when the entry is null or is not a FileSystemDirectory.
            l_object.put("isDirectory", m_action.getEntry() instanceof FileSystemDirectory);
            l_object.put("noSubdirsMessage", m_action.getText("XM_LABEL_BREADCRUMBS_NO_SUBDIRECTORIES"));
            // hostPage is "fileManager" for a FileManagerAction, "details" for a DetailsAction and
            // "unknown" for any other action type.
            String l_hostPage= "unknown";
            if(m_action instanceof FileManagerAction) l_hostPage= "fileManager";
            else if(m_action instanceof DetailsAction) {
                l_hostPage= "details";
            }
            l_object.put("hostPage", l_hostPage);

            // A fresh GetBreadcrumbsAction is pointed at the current entry name and its JSON is
            // embedded directly as initialCrumbs.
            GetBreadcrumbsAction l_getCrumb = new GetBreadcrumbsAction();
            l_getCrumb.setDirName(m_action.getEntryName());
            l_object.put("initialCrumbs", l_getCrumb.getJson());

            return l_object.toString();
        }
        catch (Exception l_ex) {
            // Any failure while building the object is logged and swallowed.
            WebviewUtil.log("getBreadcrumbConfigJson:101", l_ex);
        }
        // Reached only after an exception, so callers always receive parseable JSON, even if it is
        // empty.
        return "{}";
    }

    public String getSetupAppURL(String p_menu) {
    	StringBuffer l_path = new StringBuffer(BridelinAction.getActionPath(null, "setupApp", m_action.getSecurityToken()));
        // The selected parameter is added only for a non-null menu; a null menu yields just the
        // setupApp path.
        if (p_menu != null) {
            l_path.append("&selected=" + p_menu);
        }
        return l_path.toString();
    }
    
    public String getCreateSubscriptionModalUrl(String p_entryName)
    { return BridelinAction.getActionPath(p_entryName, "createSubscription", m_action.getSecurityToken()); }

    public String getCreateUserURL() {
    	// Points at the webui servlet's login action with the newuser subaction and carries no
    	// security token.
    	return WebuiServlet.getServletPath() + "?action=login&subaction=newuser";
    }
    
    public String getAddDropBoxURL(String p_entryName)
    { return DropBoxAction.getAddDropBoxURL( p_entryName );  }

    public String getNewWikiURL(String p_entryName)
    { return WikiAction.getNewWikiUrl(p_entryName); }
    
    public String getTicketsReportURL() {
    	return BridelinAction.getActionPath(null, "myTickets", m_action.getSecurityToken());    	
    }

    // Config view columns module
    public String getConfigViewColumnsURL(String p_entryName) {
        return ConfigViewColumnsModule.getConfigViewColumnsURL(p_entryName);
    }

    /*** drop box methods ***/
    public String getEmailDropBoxURL(String p_entryName) {
        return EmailDropBoxWizard.getEmailDropBoxWizardURL(p_entryName);
    }

    public String getEmailDropBoxSelectUsersURL(String p_entryName) {
        return SelectUsers.getSelectUsersURL(p_entryName);
    }


    public String getSavedSearchURL(String p_searchName)
    {
        // The search name passes through string2HttpSafe before it is appended to the file-manager
        // URL, which keeps that URL's fallbacks.
        return getFileManagerURL() + "&searchName=" + ServletUtil.string2HttpSafe( p_searchName );
    }

    public String getGenericErrorURL()
    { return BridelinAction.getActionPath(null, "genericError", m_action.getSecurityToken()); }
    
    public String getUploadURL(String p_entryName) {
    	// The upload path combines the user base, the entry name, the "info-" argument, the
    	// security token and the action context.
    	return Upload.getPrintUploadPath(m_action.getUserBase(), p_entryName, "info-",
    			m_action.getSecurityToken(), BridelinAction.getContext());	
    }

    /**
     * Built with a null entry and a null token.
     */
    public String getLoginUrl()
    { return BridelinAction.getActionPath(null,"xythoslogin", null); }
    
    protected BridelinAction getAction()
    { return m_action; }
    
    /**
     * The action that supplies the token, entry name, entry and user base to every instance
     * method; it is null when the no-argument constructor is used.
     */
    private BridelinAction m_action = null; 

    static {
        // Registers this class's identifier string with ClassVersionCache once, when the class is
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/UrlFactory.java#1 $");
    }

}
