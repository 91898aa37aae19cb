/*
 * Backs the details page for a single file or folder. execute decides whether the requested entry
 * can be shown and picks the result name. The JSON getters then give the page its configuration,
 * URL templates, dialog links and strings. The details widget with its list of tab sections, the
 * button factory and the two toolbars are each built on first request and reused after that. Which
 * sections and buttons appear depends on whether the entry is a file or a directory, whether it is
 * the root "/", whether it sits in a records management space, and on the context's read, write,
 * owner and permission checks. getInitialModule builds the details widget, so a requested module
 * is kept only if a section with that key was added; otherwise the page opens on the summary.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.CommentImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.Upload;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.GenericDetailsSection;
import com.bridelin.webview.widgets.GenericDetailsWidget;
import com.bridelin.webview.widgets.Toolbar;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * DetailsAction is the base action class for the details page.
 */
@SuppressWarnings( "serial" )
public class DetailsAction extends BridelinAction {

    /**
     * Path segment naming this action.
     */
    public static final String ACTION_PATH = "details";

    /**
     * Null until getDetailsWidget first runs initDetailsWidget.
     */
    private GenericDetailsWidget m_detailsWidget = null;
    /**
     * Created on first use by getButtonFactory, with this action passed in, and shared by both
     * toolbars.
     */
    private ButtonFactory m_factory = null;
    /**
     * Each toolbar is filled once by its getter; after that the cached toolbar is returned as it
     * is.
     */
    private Toolbar m_leftToolbar = null;
    private Toolbar m_rightToolbar = null;

    /**
     * Defaults to true and is only read and written through getHeader and setHeader.
     */
    private boolean m_header = true;

    /**
     * Requested starting section key. Null means none was asked for, and getInitialModule then
     * falls back to SUMMARY.
     */
    private String m_initialModule = null;

    /**
     * Section keys passed to GenericDetailsSection in initDetailsWidget and checked by
     * isSectionAvailable when the initial module is chosen. DEFAULT_VERSIONING's value is
     * "VERSIONING", not its own name.
     */
    public final static String SUMMARY = "SUMMARY";
    public final static String LOGGING = "LOGGING";
    public final static String ADV_PERMISSIONS = "ADV_PERMISSIONS";
    public final static String VERSIONS = "VERSIONS";
    public final static String DEFAULT_VERSIONING = "VERSIONING";
    public final static String LOCK = "LOCK";
    public final static String TICKETS = "TICKETS";
    public final static String COMMENTS = "COMMENTS";
    public final static String SUBSCRIPTIONS = "SUBSCRIPTIONS";
    public final static String CONTENT_TYPE = "CONTENT_TYPE";
    public final static String CUSTOM_PROP = "CUSTOM_PROP";
    public final static String ALLOWABLE_CLASSIFICATION = "ALLOWABLE_CLASSIFICATION";
    public final static String CLASSIFICATION = "CLASSIFICATION";
    public final static String RECORDS_MANAGEMENT = "RECORDS_MANAGEMENT";
    public final static String TAGS = "TAGS";
    public final static String WORKFLOW_TEMPLATE = "WORKFLOW_TEMPLATE";
    public final static String RUNNING_WORKFLOWS = "RUNNING_WORKFLOWS";
    public final static String WORKFLOW_HISTORY = "WORKFLOW_HISTORY";
    public final static String QUOTA = "QUOTA";
    public final static String RETENTION = "RETENTION"; 

    /**
     * Returns "success" when the context can read the entry, "login" when an unauthenticated user
     * cannot, and "error" otherwise. Every denial path stores a message first. Any exception is
     * passed to handleExecuteException, and its result is returned.
     */
    public String execute() {
        try {
            FileSystemEntry entry;
            // A missing entry is caught before any permission test, so the context checks below
            // never receive null.
            if ((entry = getEntry()) == null) {
                // The formatted message, with the HTML-safe entry name as its argument, goes
                // through makeHtmlSafe before it is stored.
                setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_ENTRY_NOT_FOUND", new String[] { getHtmlSafeEntryName() })));
                setupErrorPageExitButton();
                return "error";
            }

            Context auth = getContext();

            if (auth.isEntryReadable(entry)) {
                return "success";
            } else if (isUnauthenticatedUser()) {
                setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_CANNOT_READ_ENTRY",
                        new String[] { getHtmlSafeEntryName() })));
                return "login";
            } else if (getUserBase().getHomeDirectory(getContext()).getName().equals(entry.getName())) {
                setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_CANNOT_READ_HOME_DIR",
                        new String[] { getHtmlSafeEntryName() })));
            } else {
                setErrorMessageInternal(ServletUtil.makeHtmlSafe(getText("XM_ERROR_CANNOT_READ_ENTRY",
                        new String[] { getHtmlSafeEntryName() })));
            }
            // Reached from both of the denial messages above; the not-found and login branches
            // have already returned.
            setupErrorPageExitButton();
            return "error";
        } catch (Exception l_ex) {
            return handleExecuteException(l_ex);
        }
    }
    
    @Override
    public JSONObject getConfig() {
        JSONObject l_config = new JSONObject();
        
        try{
            putJsonEntry(l_config, "initialModule", getInitialModule());
            putJsonEntry(l_config, "entryName", getEntryName());
            putJsonEntry(l_config, "fullEntryPath", getFullFilePath());
            putJsonEntry(l_config, "rootText", getText("ROOT"));            
            putJsonEntry(l_config, "currentConfig", getJson());
            // Boolean objects are put so that the value is a JSON boolean rather than a string.
            putJsonEntry(l_config, "isRMSpace", isRMSpace() ? Boolean.TRUE : Boolean.FALSE);
            putJsonEntry(l_config, "detailsWidgetConfig", getDetailsWidget().toJSON());
            // The first call builds the toolbars and later calls reuse them, so the JSON always
            // matches the cached toolbars.
            putJsonEntry(l_config, "leftToolbar", getLeftToolbar().toJSON());
            putJsonEntry(l_config, "rightToolbar", getRightToolbar().toJSON());
        } catch (Exception l_ex){
            WebviewUtil.log("DetailsAction:50", "Error getting page config JSON", l_ex);
        }       
        
        return l_config;
    }
    
    @Override
    public JSONObject getConfigStrings() {
        JSONObject l_json = new JSONObject();
        
        try{
            putJsonEntry(l_json, "viewDirectoryURL", 
                            BridelinAction.getActionPath("{0}", "fileManager", getSecurityToken()));
            putJsonEntry(l_json, "imagesRoot", getImagesRoot());
            putJsonEntry(l_json, "dummyImage", getDummyImage());
            // Shares its template shape with entryMovedURL. When no return URL is set, it falls
            // back to the parent folder's file manager view.
            putJsonEntry(l_json, "returnURL", getReturnURL());
            putJsonEntry(l_json, "entryMovedURL", 
                    BridelinAction.getActionPath("{0}", "fileManager", getSecurityToken())
                    +"&msgStatus={1}&errormsg={2}");
        } catch (Exception l_ex){
            WebviewUtil.log("DetailsAction:56", l_ex);
        }
        
        return l_json;        
    }
    
    @Override
    public JSONObject getWebuiConfig() {
        JSONObject l_json = new JSONObject();
        
        try{
            putJsonEntry(l_json, "goWebuiURL", BridelinAction.getActionPath(null, "goWebui", getSecurityToken()));
            putJsonEntry(l_json, "returnURL", BridelinAction.getActionPath("{0}", "details", getSecurityToken()));
        } catch (Exception l_ex){
            WebviewUtil.log("DetailsAction:57", l_ex);
        }
        
        return l_json;        
    }
    
    @Override
    public JSONObject getModalStrings() {
        JSONObject l_json = new JSONObject();
        
        try{
            putJsonEntry(l_json, "MOVE_URL", BridelinAction.getActionPath("{0}","moveDialog", getSecurityToken()));
            putJsonEntry(l_json, "RENAME_URL", BridelinAction.getActionPath("{0}","renameDialog", getSecurityToken()));
            putJsonEntry(l_json, "COPY_URL", BridelinAction.getActionPath("{0}","copyDialog", getSecurityToken()));
            putJsonEntry(l_json, "DELETE_URL", BridelinAction.getActionPath("{0}","deleteDialog", getSecurityToken()));
            putJsonEntry(l_json, "EMPTY_TRASH_URL", BridelinAction.getActionPath("{0}","emptyTrash", getSecurityToken()));
            putJsonEntry(l_json, "NOTIFY_URL", getUrlFactory().getNotifyStandaloneURL("{0}"));
            // RETURN_ACTION is the details return target for entry "{0}", rendered by
            // generateRequestParam with argument 0.
            putJsonEntry(l_json, "RETURN_ACTION",getUrlFactory().getDetailsReturnTarget("{0}").generateRequestParam(0));
            putJsonEntry(l_json, "createBookmarkURL", getUrlFactory().getCreateBookmarkURL());
        } catch (Exception l_ex){
            WebviewUtil.log("DetailsAction:59", l_ex);
        }
        
        return l_json;        
    }
    
    @Override
    public JSONObject getMessageBundleStrings(){
        JSONObject l_json = new JSONObject();
        
        try{
            putJsonEntry(l_json, "detailsPageTitle",
                    getText((getEntry() instanceof FileSystemFile) ? "XM_ALT_FILE_DETAILS" : "XM_ALT_FOLDER_DETAILS"));
        } catch(Exception l_ex){
            WebviewUtil.log("DetailsAction:335", l_ex);
        }
        
        return l_json;
    }
    
    public boolean getHeader() {
        return m_header;
    }
    
    public void setHeader(boolean p_header){
        m_header = p_header;
    }
    
    /**
     * The initial module is the module that should be loaded if possible
     * but will be overridden if the user isn't allowed to see it.
     * 
     * @return the initial module
     * @throws BridelinException
     */
    public String getInitialModule() throws BridelinException{
        // Calling getDetailsWidget here builds the sections if needed. For example, if
        // m_initialModule is "QUOTA" on a directory the user does not own, no QUOTA section was
        // added, isSectionAvailable fails, and SUMMARY is returned. initDetailsWidget adds SUMMARY
        // unconditionally, so the fallback names a section that exists.
        if( m_initialModule != null && getDetailsWidget().isSectionAvailable(m_initialModule) ){
            return m_initialModule;
        }
        
        return SUMMARY;
    }
    
    public void setInitialModule(String p_initialModule){
        m_initialModule = p_initialModule;
    }
    
    /**
     * Returns the URL to return to, falling back to the file manager view
     * of the parent folder.
     * 
     * @return the return URL
     */
    public String getReturnURL(){
        // The overload is given the suffix to append. When it yields null, the file manager view
        // of the entry's parent is used with the same msgStatus and errormsg tokens, so callers
        // get a template in both cases.
        String l_ret = getReturnURL("&msgStatus={1}&errormsg={2}");
        if( l_ret == null ){
            l_ret = getUrlFactory().getFileManagerURL(FileSystemUtil.getParentFullName(getEntryName())) 
                        + "&msgStatus={1}&errormsg={2}";
        }
        
        return l_ret;
    }
    
    /**
     * Returns the full file path for the current entry
     * 
     * @return the full file path for the current entry
     */
    public String getFullFilePath() {
        return WebuiUtil.getFullFilePath(getEntryName());
    }
        
    @Override
    public JSONObject getJson() throws Exception{
        JSONObject l_objRet = new JSONObject();

        putJsonEntry(l_objRet, "exitButton", getExitButton().toJSON());

        return l_objRet;
    }
    
    /**
     * 
     * @return left toolbar object
     * @throws Exception
     */
    public Toolbar getLeftToolbar() throws Exception {
        if (m_leftToolbar == null) {
            m_leftToolbar = new Toolbar("leftToolbar"); //$NON-NLS-1$
            List<Button> l_group = new ArrayList<Button>();
            ToolbarButton l_button = null;

            // Add buttons specific to files to the first group
            if (getEntry() instanceof FileSystemFile) {

                // Download button
                l_button = getButtonFactory().getSaveFileAs();
                if (l_button != null)
                    l_group.add(l_button);

                // View File button
                l_button = getButtonFactory().getViewFile();
                if (l_button != null)
                    l_group.add(l_button);

                    m_leftToolbar.addGroup(l_group.toArray(new Button[] {}));
            }// end if FileSystemFile

            // Add buttons for folders and files to the next group
            l_group = new ArrayList<Button>();

            // Add Copy button
            l_button = getButtonFactory().getCopyCurrent();
            if (l_button != null)
                l_group.add(l_button);

            // Add Move button
            l_button = getButtonFactory().getMoveCurrent();
            if (l_button != null)
                l_group.add(l_button);

            // Add Delete button
            l_button = getButtonFactory().getDeleteCurrent();
            if (l_button != null)
                l_group.add(l_button);

            // Add Rename button
            l_button = getButtonFactory().getRenameCurrent();
            if (l_button != null)
                l_group.add(l_button);

            // Add Download as Zip button
            l_button = getButtonFactory().getDownloadAsZip();
            if (l_button != null)
                l_group.add(l_button);

            // This group and the next two are added whatever their size, unlike the supersede and
            // version group below, which is added only when it is non-empty.
            m_leftToolbar.addGroup(l_group.toArray(new Button[] {}));

            l_group = new ArrayList<Button>();
            // Add email button
            l_button = getButtonFactory().getEmail();
            if (l_button != null)
                l_group.add(l_button);

            // Add start workflow button
            l_button = getButtonFactory().getStartWorkflow();
            if (l_button != null)
                l_group.add(l_button);

            m_leftToolbar.addGroup(l_group.toArray(new Button[] {}));

            l_group = new ArrayList<Button>();
            // Add create bookmark button
            l_button = getButtonFactory().getCreateBookmarkToolbar();
            if (l_button != null) {
                // The click script is set to create a bookmark for the entry name held by xy.app.
                l_button.setOnclickHandlerString("xy.app.createBookmark(xy.app.getEntryName());");
                l_group.add(l_button);
            }

            // Add RSS button
            l_button = getButtonFactory().getRSSCurrentEntry();
            if (l_button != null)
                l_group.add(l_button);

            m_leftToolbar.addGroup(l_group.toArray(new Button[] {}));

            // Record actions need both a records management space and an entry that is a record.
            // Each button is also gated by a UI ability check before the factory is asked.
            if (isRMSpace() && WebviewRMUtil.isRecord(getEntry())) {
                l_group = new ArrayList<Button>();
                if (this.getUiAbilities().canSupersedeRecord(getEntry())) {
                    l_button = getButtonFactory().getSupersedeRecord(getEntry());
                    if (l_button != null)
                        l_group.add(l_button);
                }
                if (this.getUiAbilities().canCreateRecordVersion(getEntry())) {
                    l_button = getButtonFactory().getCreateRecordVersion(getEntry());
                    if (l_button != null)
                        l_group.add(l_button);
                }
                // Added only when at least one of the supersede and version buttons was allowed.
                if (l_group.size() > 0) {
                    m_leftToolbar.addGroup(l_group.toArray(new Button[l_group.size()]));
                }
                // Email records get reply, forward and put-back buttons. This group is added even
                // when all three come back null.
                if (WebviewRMUtil.isEmailRecord(getEntry())) {
                    l_group = new ArrayList<Button>();
                    l_button = getButtonFactory().getReplyEmailRecord(getEntry());
                    if (l_button != null) {
                        l_group.add(l_button);
                    }
                    l_button = getButtonFactory().getForwardEmailRecord(getEntry());
                    if (l_button != null) {
                        l_group.add(l_button);
                    }
                    l_button = getButtonFactory().getPutBackEmailRecord(getEntry());
                    if (l_button != null) {
                        l_group.add(l_button);
                    }
                    m_leftToolbar.addGroup(l_group.toArray(new Button[l_group.size()]));
                }
            }
        }// end if m_leftToolbar
        return m_leftToolbar;
    }// end getLeftToolbar

    /**
     * 
     * @return right toolbar object
     * @throws Exception
     */
    public Toolbar getRightToolbar() throws Exception {
        // A file outside a records management space can get Make Record and Upload New Version. A
        // directory whose content type is "trash" gets Empty Trash. A directory of any other type
        // gets no groups.
        if (m_rightToolbar == null) {
            m_rightToolbar = new Toolbar("rightToolbar");
            List<Button> l_group = new ArrayList<Button>();
            ToolbarButton l_button = null;
            
            // Add buttons specific to files
            if (getEntry() instanceof FileSystemFile) {

                // Make Record needs records management enabled and the create-records ability.
                // Upload New Version needs the entry to be writeable.
                if (!isRMSpace()) {
                    // Add Make Record button
                    if (this.isRMEnabled()
                            && (this.getUiAbilities().hasAbility("XY_ABILITY_TO_CREATE_RECORDS"))) {
                        l_button = getButtonFactory().getMakeRecord(getEntry());
                        if (l_button != null)
                            l_group.add(l_button);
                    }

                    if (getContext().isEntryWriteable(getEntry())) {
                        // Upload New Version button
                        String printUploadPath = Upload.getPrintUploadPath(getContext().getContextUser(),
                            getEntryName(), "info-", getSecurityToken(), getContext());
                        l_button = getButtonFactory().getUpload(true, printUploadPath);
                        if (l_button != null)
                            l_group.add(l_button);
                    }
                }// end if not in Records Management space

            m_rightToolbar.addGroup(l_group.toArray(new Button[] {}));
        }// end if FileSystemFile

        // for empty trash
        else if (getEntry() instanceof FileSystemDirectory && "trash".equals(getEntry().getFileContentType())) {
            l_button = getButtonFactory().getEmptyTrash();
            if (l_button != null)
                l_group.add(l_button);

            m_rightToolbar.addGroup(l_group.toArray(new Button[] {}));
        }
        }
        return m_rightToolbar;
    }
    
        
    @Override
    public String getPageTitle() throws BridelinException{
        // Uses the same file and folder split as getMessageBundleStrings, with the branding text
        // as the message argument.
        if( getEntry() instanceof FileSystemFile ){
            return getText("XM_PAGE_TITLE_FILE_DETAILS", new String[]{ getBrandingText() });
        } else {
            return getText("XM_PAGE_TITLE_FOLDER_DETAILS", new String[]{ getBrandingText() });
        }        
    }
    
    /**
     * Returns the generic details section widget.
     * 
     * @return the details widget, initialized on first use
     */
    public GenericDetailsWidget getDetailsWidget() throws BridelinException {
        // A failed initialisation is logged and rethrown to the caller. A successful one is kept,
        // so the sections are worked out once for the life of this action.
        if( m_detailsWidget == null ){            
            try {
                initDetailsWidget();
            } catch (BridelinException l_xe) {
                WebuiLog.logError("DetailsAction:274", "Got exception trying to initialize generic details widget", l_xe);
                throw l_xe;
            }
        } 
        
        return m_detailsWidget;
    }

    /**
     * @return true if we can read the parent directory, false otherwise.
     * @throws BridelinException
     */
    public boolean isParentReadable() throws BridelinException {
        FileSystemEntry l_entry = getEntry();
        Context l_context = getContext();

        try {
            // l_entry is reused and now holds the parent, found by name through the current
            // context with the flag false. The final readability check therefore applies to the
            // parent, and a lookup exception counts as unreadable instead of propagating.
            l_entry = FileSystem.findEntry(getVServer(), FileSystemUtil.getParentFullName(l_entry.getName()), false, l_context);
        } catch (BridelinException l_xe) {
            // if the parent can't be looked up, log it and treat it as unreadable
            WebuiLog.logError("DetailsAction:374", "Got exception checking parent folder read access", l_xe);
            return false;
        }

        return l_context.isEntryReadable(l_entry);
    }
    
    /**
     * get entry URL for implementation
     * @param p_entryName
     *            the ID of the object on which we are acting
     * @return String the correct URL for the object on which we are acting
     */
    public static String getEntryUrlForDetailPage(String p_entryName) throws BridelinException {

        // The method is static, so the WebDAV URL comes from the current action rather than from
        // this instance.
        String l_url = BridelinAction.getCurrentAction().getFullWebdavURL(p_entryName);

        // add uniq if it's not an execute file
        if (!WebuiUtil.isExecuteableFile(p_entryName)) {
            // The separator depends on whether the URL already has a query. A URL without '?' gets
            // "?uniq=" plus the uniquifier; one that already has a query gets "&uniq=". Executable
            // files keep the bare URL.
            l_url += (l_url.indexOf('?') > -1 ? "&" : "?") + "uniq=" + WebviewUtil.getUniquifier();
        }

        return l_url;
    }
       
    /**
     * Returns the ButtonFactory object
     */
    protected ButtonFactory getButtonFactory() {
        // Created lazily and kept, so both toolbars get their buttons from the same factory bound
        // to this action.
        if (m_factory == null) {
            m_factory = new ButtonFactory(this);
        }
        return m_factory;
    }
        
    /*-----------------------------------------------------------------*\
     *---------------------------  utils stuff ------------------------*
    \*-----------------------------------------------------------------*/
    
    /**
     * Get exit button
     * returns Button exit button
     */
    protected Button getExitButton(){
        // A new button is made on each call. Its label comes from the XM_EXIT message, and its
        // script cancels xy.app's current content module.
        Button l_button = new Button("exitButton", getMessageBundle().getString("XM_EXIT"),
                                                 "xy.app.getCurrentContentModule().cancel();");
        return  l_button;
    }
    
    /**
     * Initializes the details widget with the sections available for the
     * current entry.
     */
    private void initDetailsWidget() throws BridelinException{
        // The widget is created around this list before any check runs, and each check that passes
        // appends one section, so sections end up in the order of the checks below. Every section
        // gets the entry name, a details sub-action path and the security token, with false as the
        // last argument. The root directory gets only SUMMARY plus whichever of the three workflow
        // sections WorkflowUISecurityManager allows, because every other check requires a non-root
        // entry. Lock needs only a non-root entry; comments also need CommentImpl.isSharing to
        // hold for the entry and context.
        ArrayList<GenericDetailsSection> l_sections = new ArrayList<GenericDetailsSection>(10);
        m_detailsWidget = new GenericDetailsWidget("right_page_content", "tabList", "filesForm", l_sections);
        FileSystemEntry l_entry = getEntry();
        // Root is recognised only by the exact name "/".
        boolean l_isRootDir = "/".equals(l_entry.getName());      
        
        // Add section always available
        l_sections.add(new GenericDetailsSection(SUMMARY,
                                                getText("XM_MANAGE_SUMMARY"),
                                                getActionPath(getEntryName(),
                                                              "detailsSummary",
                                                              getSecurityToken()), false));
                
        // Add permissions if it's not the root directory
        if (!l_isRootDir &&
                (!Parameters.getSharingRequireAdminPermission() || getContext().isEntryPermissionable(l_entry))) {
            
            // Shown for any non-root entry unless sharing requires admin permission. In that case
            // the context must allow setting permissions on the entry.
            l_sections.add(new GenericDetailsSection(ADV_PERMISSIONS,
                                                    getText("XM_MANAGE_ADVANCED_PERMISSIONS"),
                                                    getActionPath(getEntryName(),
                                                                  "detailsPermissions",
                                                                  getSecurityToken()), false));
        }
        
        // Add tickets if enabled and the user may share the entry
        if (WebviewUtil.ticketsEnabled() && !l_isRootDir && !isTicketUser() && !isUnauthenticatedUser() &&
                (!Parameters.getSharingRequireAdminPermission() || getContext().isEntryPermissionable(l_entry))){ 
            // Tickets also need tickets enabled and a user who is neither a ticket user nor
            // unauthenticated; the sharing rule is the same as for permissions.
            l_sections.add(new GenericDetailsSection(TICKETS,
                                                        getText("XM_MANAGE_TICKETS"),
                                                        getActionPath(getEntryName(),
                                                                      "detailsTickets",
                                                                      getSecurityToken()), false));
        }
    
        // Log file information for files or for folders give new button, default logging
        if (!l_isRootDir && l_entry instanceof FileSystemFile && getContext().isEntryPermissionable(l_entry) && !isRMSpace()) {
          // Files get per-file logging and directories get default logging under the same LOGGING
          // key. Each needs an entry the context can set permissions on, outside a records
          // management space.
          l_sections.add(new GenericDetailsSection(LOGGING,
                                                  getText("XM_MANAGE_FILE_LOGGING"),
                                                  getActionPath(getEntryName(),
                                                                "detailsLogging",
                                                                getSecurityToken()), false));
        } else if (!l_isRootDir && l_entry instanceof FileSystemDirectory && getContext().isEntryPermissionable(l_entry) && !isRMSpace()) {
          l_sections.add(new GenericDetailsSection(LOGGING,
                                                  getText("XM_MANAGE_DIR_DEFAULT_LOGGING"),
                                                  getActionPath(getEntryName(),
                                                                "detailsDefaultLogging",
                                                                getSecurityToken()), false));
        }
     
        // Add Versions
        if (!l_isRootDir && !isRMSpace() && l_entry instanceof FileSystemFile) {
            // Files get VERSIONS without any permission check. Directories get DEFAULT_VERSIONING
            // only when the context can set permissions on them.
            l_sections.add(new GenericDetailsSection(VERSIONS, 
                                                     getText("XM_MANAGE_FILE_VERSIONS"), 
                                                     getActionPath(getEntryName(), 
                                                                   "detailsVersions", 
                                                                   getSecurityToken()), false));
        } else if (!l_isRootDir && !isRMSpace() && l_entry instanceof FileSystemDirectory && getContext().isEntryPermissionable(l_entry)) {
            l_sections.add(new GenericDetailsSection(DEFAULT_VERSIONING, 
                                                     getText("XM_MANAGE_DIR_DEFAULT_VERSIONING"), 
                                                     getActionPath(getEntryName(), 
                                                                   "detailsDefaultVersioning", 
                                                                   getSecurityToken()), false));
        }
     
        // Add Allowed Classification for Folders
        if (!l_isRootDir && !isRMSpace() && l_entry instanceof FileSystemDirectory && getUiAbilities().canSetAllowedDocClasses() 
             && getContext().isEntryPermissionable(l_entry)) {
            // Folders only. The user needs the ability to set allowed document classes and
            // permission rights on the folder.
            l_sections.add(new GenericDetailsSection(ALLOWABLE_CLASSIFICATION, 
                                                     getText("XM_ALLOWABLE_CLASSES"), 
                                                     getActionPath(getEntryName(), 
                                                         "detailsAllowableClassification", 
                                                         getSecurityToken()), false));
        }
    	
        // Add Classification Properties for files and folders
        if (!l_isRootDir && !isRMSpace() && 
            ((l_entry instanceof FileSystemFile && getUiAbilities().canClassifyFiles())  || 
             (l_entry instanceof FileSystemDirectory && getUiAbilities().canClassifyFolders()))) {
            // Files and folders are gated by separate abilities, so a user may see classification
            // on one kind of entry but not the other.
            l_sections.add(new GenericDetailsSection(CLASSIFICATION, 
                                                     getText("XM_CLASS_PROPERTIES"), 
                                                     getActionPath(getEntryName(), 
                                                                   "detailsClassification", 
                                                                   getSecurityToken()), false));  
        }
        // for retention schedules
        if (!l_isRootDir && !isRMSpace() && l_entry instanceof FileSystemFile && getUiAbilities().canViewRetentionSchedules()) {
            // Retention schedules are shown only for files, and only to users who may view them.
            l_sections.add(new GenericDetailsSection(RETENTION, 
                                                     getText("XM_LABEL_RETENTION"), 
                                                     getActionPath(getEntryName(), 
                                                                   "detailsRetention", 
                                                                   getSecurityToken()), false));
        }      

        // Inside a records management space, the records section is shown for every entry except
        // the space's root directory (matched by exact name) and series.
        if (!l_isRootDir && isRMSpace() && !getEntryName().equals(RecordsManager5015.getRMRootDirectory(getVServer()))
                && !WebviewRMUtil.isSeries(l_entry)) {
            l_sections.add(new GenericDetailsSection(RECORDS_MANAGEMENT, 
                                                     getText("RECORDS_MANAGEMENT"), 
                                                     getActionPath(getEntryName(), 
                                                                   "detailsRM", 
                                                                   getSecurityToken()), false));
        }
        
        if (!l_isRootDir) { 
            // Tags are offered for every non-root entry, both inside and outside a records
            // management space.
            l_sections.add(new GenericDetailsSection(TAGS, getText("XM_COLUMN_TAGS"), getActionPath(getEntryName(),
                                                                                                   "tagsDetails", 
                                                                                                   getSecurityToken()), false));
        }

        // Add Current Workflows if user has access permission
        if (WorkflowUISecurityManager.canViewActiveWorkflowsPageForEntry(this, l_entry)) {
            // The three workflow checks take this action and the entry. Unlike the other checks,
            // they are not combined with a root-directory test, so they can add sections for "/".
            l_sections.add(new GenericDetailsSection(RUNNING_WORKFLOWS,
                                                    getText("XM_MANAGE_RUNNING_WORKFLOWS"),
                                                    getActionPath(getEntryName(),
                                                                  "detailsRunningWorkflows",
                                                                  getSecurityToken()), false));
        }

        // Add Workflow History if user has access permission
        if (WorkflowUISecurityManager.canViewWorkflowHistoryPageForEntry(this, l_entry)) {
            l_sections.add(new GenericDetailsSection(WORKFLOW_HISTORY,
                                                    getText("XM_MANAGE_WORKFLOW_HISTORY"),
                                                    getActionPath(getEntryName(),
                                                                  "detailsWorkflowHistory",
                                                                  getSecurityToken()), false));
        }
        
        // Add Workflow Template info if user has access permission
        if (WorkflowUISecurityManager.canViewManageTemplatePageForEntry(this, l_entry)) {
            l_sections.add(new GenericDetailsSection(WORKFLOW_TEMPLATE,
                                                    getText("XM_MANAGE_WORKFLOW_TEMPLATE"),
                                                    getActionPath(getEntryName(),
                                                                  "detailsAssignTemplate",
                                                                  getSecurityToken()), false));
        }    
        
        // Add SUBSCRIPTIONS button
        if (getUiAbilities().isSubscriptionsEnabled() && !l_isRootDir && 
                                                (!isTicketUser() && !isUnauthenticatedUser())) {    
            // Subscriptions need the feature enabled, a non-root entry, and a user who is neither
            // a ticket user nor unauthenticated.
            l_sections.add(new GenericDetailsSection(SUBSCRIPTIONS,
                                                            getText("SUBSCRIPTIONS"),
                                                            getActionPath(getEntryName(),
                                                                        "detailsSubscriptions",
                                                                        getSecurityToken()), false));
        }   
             
        // must not be root dir      
        if (!l_isRootDir) {
            // add LOCK details button 
            l_sections.add(new GenericDetailsSection(LOCK,
                                                            getText("XM_MANAGE_LOCK_DETAILS"),
                                                            getActionPath(getEntryName(),
                                                                          "detailsLock",
                                                                          getSecurityToken()), false));
        }
        

        // must not be root dir and comment sharing must apply to the entry
        if (!l_isRootDir && CommentImpl.isSharing(getEntry(), getContext())) {
            // add COMMENTS button
            l_sections.add(new GenericDetailsSection(COMMENTS,
                                                            getText("COMMENTS"),
                                                            getActionPath(getEntryName(),
                                                                        "detailsComments",
                                                                        getSecurityToken()), false));
        }    
     
        // only display for writeable files when editing the content type is allowed
        if (!l_isRootDir && l_entry instanceof FileSystemFile && Parameters.getAllowEditContentType() && 
                                        getContext().isEntryWriteable(getEntry())) {
            // Content type editing needs a non-root file, the parameter allowing it, and write
            // access for the context.
            l_sections.add(new GenericDetailsSection(CONTENT_TYPE,
                                                            getText("XM_MANAGE_CONTENT_TYPE"),
                                                            getActionPath(getEntryName(),
                                                                          "detailsContentType",
                                                                          getSecurityToken()), false));
        }  
     
        // Include the folder quota tab for directories the user owns
        if (!l_isRootDir && getEntry() instanceof FileSystemDirectory){
            // Only the directory's owner gets the quota section; files never get it.
            boolean doQuota = getContext().isEntryOwner(getEntry());
            if (doQuota)
            {
                l_sections.add(new GenericDetailsSection(QUOTA,
                                                            getText("XM_LABEL_QUOTA"),
                                                            getActionPath(getEntryName(),
                                                                          "detailsQuota",
                                                                          getSecurityToken()), false));
            }
         }       
       
    }// end initDetailsWidget
    
    static {
        // Registers this class's identifier string with ClassVersionCache once, when the class is
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/DetailsAction.java#1 $");
    }
}
