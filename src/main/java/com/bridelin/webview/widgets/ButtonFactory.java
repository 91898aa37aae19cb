package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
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
import com.bridelin.webui.docflow.TemplateOperations;
import com.bridelin.webui.recordManagement.RMUpload;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.contentspace.actions.CreateWizard;
import com.bridelin.webview.details.DetailsAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <pre>
 * This is Class that handles a button factory. A <code>ButtonFactory</code> is responsible for returning buttons for the
 * view, it also returns javascript actions.
 *
 * Please make sure to order the buttons showup in the correct order. Please look at
 * {@link FileManagerUtil#ALL_TOOLBAR_BUTTONS_ORDERED}
 * Last Grep: "ADD TOOLBAR BUTTON HERE"
 * </pre>
 */
public class ButtonFactory
{

    // buttons go here
    public static final String FAVORITES = "FAVORITES";
    public static final String UP = "UP";

    public static final String EMPTY_TRASH = "EMPTY_TRASH";
    public static final String WEB_FOLDER = "WEB_FOLDER";

    public static final String CREATE_FOLDER = "CREATE_FOLDER";
    public static final String NEW_WIKI = "NEW_WIKI";
    public static final String NEW_DROPBOX = "NEW_DROPBOX";

    public static final String QUICK_SEARCH_EXECUTE = "QUICK_SEARCH_EXECUTE";
    public static final String QUICK_SEARCH_EXECUTE_DISABLED = "QUICK_SEARCH_EXECUTE_DISABLED";
    public static final String SEARCH_FORM_OPEN = "SEARCH_FORM_OPEN";
    public static final String SEARCH_FORM_CLOSE = "SEARCH_FORM_CLOSE";
    public static final String UPLOAD = "UPLOAD";

    public static final String OVERWRITE = "OVERWRITE";
    public static final String COPY = "COPY";
    public static final String MOVE = "MOVE";
    public static final String RENAME = "RENAME";
    public static final String RENAME_CURRENT = "RENAME_CURRENT";
    public static final String RENAME_SEARCH = "RENAME_SEARCH";

    public static final String MANAGE = "MANAGE";
    public static final String DELETE = "DELETE";

    public static final String EMAIL = "EMAIL";
    public static final String RSS_CURRENT_ENTRY = "RSS_CURRENT";
    public static final String SUBSCRIBE = "SUBSCRIBE";
    public static final String MANAGE_CURRENT = "MANAGE_CURRENT";
    public static final String REFRESH_CURRENT = "REFRESH_CURRENT";
    public static final String DOWNLOAD_FILE = "DOWNLOAD_FILE";
    public static final String DOWNLOAD_ZIP = "DOWNLOAD_ZIP";
    public static final String CLIPBOARD = "CLIPBOARD";
    public static final String START_WORKFLOW = "START_WORKFLOW";
    public static final String STOP_WORKFLOW = "STOP_WORKFLOW";
    public static final String VERSION = "VERSION";
    public static final String RSS_SELECTED = "RSS_SELECTED";
    public static final String LOGGING = "LOGGING";

    public static final String CONFIG_VIEW = "CONFIG_VIEW";
    public static final String LOCK = "LOCK";
    public static final String BOOKMARK_CURRENT_LOCATION = "CREATE_BOOKMARK";
    public static final String CREATE_BOOKMARK_TOOLBAR = "CREATE_BOOKMARK_TOOLBAR";
    public static final String CREATE_BOOKMARK_FOLDER = "CREATE_BOOKMARK_FOLDER";
    public static final String MOVE_BOOKMARK = "MOVE_BOOKMARK";
    public static final String EDIT_BOOKMARK = "EDIT_BOOKMARK";
    public static final String DELETE_BOOKMARK = "DELETE_BOOKMARK";

    public static final String SUPERSEDE_RECORD = "SUPERSEDE_RECORD";
    public static final String MAKE_RECORD = "MAKE_RECORD";
    public static final String CREATE_RECORD_VERSION = "CREATE_RECORD_VERSION";
    public static final String REPLY_EMAIL_RECORD = "REPLY_EMAIL_RECORD";
    public static final String FORWARD_EMAIL_RECORD = "FORWARD_EMAIL_RECORD";
    public static final String PUT_BACK_EMAIL_RECORD = "PUT_BACK_EMAIL_RECORD";

    public static final String TAG = "TAG";
    public static final String SAVE_SEARCH = "SAVE_SEARCH";
    public static final String SAVE_SEARCH_RESULTS = "SAVE_SEARCH_RESULTS";
    public static final String SEARCH_BACK = "SEARCH_BACK";
    public static final String RM_TRANSFER_IN = "RM_TRANSFER_IN";

    //share
    public static final String COLLABORATE = "COLLABORATE";
    public static final String SHARE = "SHARE";
    public static final String VIEW = "VIEW";
    public static final String SAVE_FILE_AS = "SAVE_FILE";

    //admin
    public static final String EDIT_ROLE = "EDIT_ROLE";
    public static final String NEW_ROLE = "NEW_ROLE";
    public static final String NEW_CONTACT = "NEW_CONTACT";
    public static final String EDIT_GROUP = "EDIT_GROUP";
    public static final String NEW_GROUP = "NEW_GROUP";

    public static final String HELP = "HELP";
    public static final String BIG_REFRESH = "BIG_REFRESH";
    public static final String OPEN_CLOSE_DROPBOX = "OPEN_CLOSE_DROPBOX";

    public static final String EDIT_TICKET = "EDIT_TICKET";
    public static final String DELETE_TICKET = "DELETE_TICKET";
    public static final String TRASH_RESTORE = "TRASH_RESTORE";
    public static final String UNSUBSCRIBE_SUBSCRIPTION = "UNSUBSCRIBE_SUBSCRIPTION";

    public static final String MORE_ACTIONS = "MORE_ACTIONS";

    /**
     * Creates a <code>ButtonFactory</code> that builds its buttons for the given action.
     * @param p_action the action the buttons are built for
     */
    public ButtonFactory(BridelinAction p_action)
    {
        m_action = p_action;
    }

    /**
     * Maps a toolbar ID to its button. Returns null for a null or unknown ID, and also when the
     * matched getter returns null (zip on a hand touch device, subscribe when subscriptions are
     * off, bookmark for ticket or unauthenticated users). p_searchMode is used only by MANAGE.
     */
    public Button lookupLeftToolbarButton(String p_id, boolean p_searchMode) throws Exception
    {

        // A null ID yields null instead of an exception from equals, so callers can pass IDs
        // straight from configuration.
        if (p_id == null)
        {
            return null;
        }

        // please keep these sorted in the same order allowableLeftToolbarButtons so it is easy to pick out the
        // required entries.

        //for clipboard
        if (p_id.equals(ButtonFactory.COPY))
        {
            return getCopy();
        }
        if (p_id.equals(ButtonFactory.MOVE))
        {
            return getMoveFileManager();
        }
        if (p_id.equals(ButtonFactory.DELETE))
        {
            return getDeleteFileManager();
        }
        if (p_id.equals(ButtonFactory.RENAME))
        {
            return getRenameFileManager();
        }
        if (p_id.equals(ButtonFactory.DOWNLOAD_ZIP))
        {
            return getDownloadAsZip();
        }
        if (p_id.equals(ButtonFactory.MANAGE))
        {
            return getManageToolbar(p_searchMode);
        }
        if (p_id.equals(ButtonFactory.SHARE))
        {
            return getShare();
        }
        if (p_id.equals(ButtonFactory.EMAIL))
        {
            return getEmail();
        }
        if (p_id.equals(ButtonFactory.CREATE_BOOKMARK_TOOLBAR))
        {
            return getCreateBookmarkToolbar();
        }
        if (p_id.equals(ButtonFactory.SUBSCRIBE))
        {
            return getSubscribe();
        }
        if (p_id.equals(ButtonFactory.RSS_SELECTED))
        {
            return getRSSSelectedEntry();
        }
        // Completing list for left tool bar 
        if (p_id.equals(ButtonFactory.TAG))
        {
            return getTag();
        }
        if (p_id.equals(ButtonFactory.TRASH_RESTORE))
        {
            return getRestoreFromTrash();
        }
        if (p_id.equals(ButtonFactory.MORE_ACTIONS))
        {
            return getMoreActions();
        }

        return null;
    }

    /**
     * Gets the RSS button for the current entry the user is in.
     * <pre>Button Properties:
     *   <ul>
     *     <li>Name: {@link #RSS_CURRENT_ENTRY}
     *     <li>Image: <code>buttonimages button_rss</code>
     *     <li>Caption: RSS
     *   </ul>
     * </pre>
     * @see #getRSSSelectedEntry()
     * @return An instance of <code>ToolbarButton</code> or <code>null</code> if there is any error loading the RSS button.
     */
    public ToolbarButton getRSSCurrentEntry()
    {
        ToolbarButton l_button = null;
        try
        {
            // Any exception from URL building or construction is logged and swallowed, and the
            // caller gets null. The button opens in a new window via target _blank.
            l_button = new ToolbarButton(ButtonFactory.RSS_CURRENT_ENTRY, m_action.getUrlFactory().getRSSEntryURL(m_action.getEntryName()), "buttonimages button_rss", m_action.getText("RSS"));
            l_button.setTarget("_blank");
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("ButtonFactory:143", "Button loading error", l_e);
        }
        return l_button;
    }

    /**
     * Gets the Button to create a RSS Feed from an entry you have selected
     * <pre>Button Properties:
     *   <ul>
     *     <li>Name: {@link #RSS_SELECTED}
     *     <li>Image: <code>buttonimages button_rss</code>
     *     <li>Caption: RSS
     *   </ul>
     * </pre>
     * @see #getRSSCurrentEntry()
     * @return An instance of <code>ToolbarButton</code>.
     */
    public ToolbarButton getRSSSelectedEntry()
    {
        ToolbarButton l_button = null;
        try
        {
            l_button = new ToolbarButton(ButtonFactory.RSS_SELECTED, null, "buttonimages button_rss", m_action.getText("RSS"));
            l_button.setOnclickHandlerString("xy.app.rss(xy.app.getSelectedEntries());");
            l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("ButtonFactory:143", "Button loading error", l_e);
        }

        // This call sits outside the try, so if the constructor threw, l_button is still null and
        // this line throws NullPointerException. The logged error does not make the method return
        // null the way getRSSCurrentEntry does.
        l_button.setTipText(m_action.getText("XM_BUTTON_RSS_TOOLTIP"));
        return l_button;
    }

    /**
     * Gets the Button to subscribe to an entry
     * <pre>Button Properties:
     *   <ul>
     *     <li>Name: {@link #SUBSCRIBE}
     *     <li>Image: <code>buttonimages button_subscribe</code>
     *     <li>Caption: XM_WATCH_SUBSCRIBE
     *   </ul>
     * </pre>
     * {@link UIAbilities#isSubscriptionsEnabled()}
     * @return An instance of <code>ToolbarButton</code> or <code>null</code> if subscriptions are disabled.
     */
    public ToolbarButton getSubscribe()
    {
        ToolbarButton l_button = null;
        if (getAction().getUiAbilities().isSubscriptionsEnabled())
        {
            try
            {
                l_button = new ToolbarButton(ButtonFactory.SUBSCRIBE, null, "buttonimages button_subscribe", m_action.getText("XM_WATCH_SUBSCRIBE"));
                l_button.setOnclickHandlerString("xy.app.createSubscription(xy.app.getSelectedEntries());");
                l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
            }
            catch (Exception l_e)
            {
                WebuiLog.logError("ButtonFactory:158", "Button loading error", l_e);
            }
            // This call also sits outside the try, so a failed construction gives a
            // NullPointerException instead of a null button. Only the disabled-subscriptions path
            // returns null without any error.
            l_button.setTipText(m_action.getText("XM_BUTTON_SUBSCRIBE_TOOLTIP"));
        }
        return l_button;
    }

    /**
     * Gets the Button to open a menu for choosing a file view. switch between list view and tile view.
     * <pre>
	 * Button Properties:
	 *   <ul>
  	 *     <li>Name: {@link #CONFIG_VIEW}
  	 *     <li>Image: <code>buttonimages button_view</code>
  	 *     <li>Caption: XM_BUTTON_CONFIG_VIEW
  	 *   </ul>
     * </pre>
     * When the button is clicked it will open the view popup menu.
     * @return An instance of <code>ImageButton</code>
     */
    public ImageButton getConfigViewButton()
    {

        ImageButton l_button = new ImageButton(ButtonFactory.CONFIG_VIEW, null, "buttonimages button_view", m_action.getText("XM_BUTTON_CONFIG_VIEW"));
        l_button.setOnclickHandlerString("xy.app.viewMenu.showMenu(this);");
        l_button.setTipText(m_action.getText("XM_BUTTON_VIEW_TOOLTIP"));

        return l_button;
    }

    /**
     * Gets the {@link #MANAGE_CURRENT} button that links to the details of the current entry.
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li>Name: {@link #MANAGE_CURRENT}
     *     <li>Image: <code>iconimages icon_managecurrent</code>
     *     <li>Caption: MANAGE
     *   </ul>
     * </pre>
     */
    public ImageButton getManageCurrent()
    {

        ImageButton l_button = new ImageButton(MANAGE_CURRENT, m_action.getUrlFactory().getDetailsReturnToSelfURL(m_action.getEntryName()), "iconimages icon_managecurrent", m_action.getText("MANAGE"));

        l_button.setTipText(m_action.getText("XM_BUTTON_MANAGE_TOOLTIP"));

        return l_button;

    }

    /**
     * Gets the Button to refresh the contents of the view.
     * <pre>Button Properties:
     *   <ul>
     *     <li>Name: {@link #REFRESH_CURRENT}
     *     <li>Image: <code>iconimages icon_refreshcurrent</code>
     *     <li>Caption: SHORT_REFRESH
     *   </ul> 
     * Refreshes the contents of the view that is currently loaded.	
     * </pre>
     */
    public ImageButton getRefresh()
    {
        ImageButton l_button = null;
        l_button = new ImageButton(ButtonFactory.REFRESH_CURRENT, null, "iconimages icon_refreshcurrent", m_action.getText("SHORT_REFRESH"));
        l_button.setOnclickHandlerString(" xy.FileMgr.get().refresh();");
        return l_button;
    }

    /**
     * Button to Save the contents of a file as filename.
     * <pre>Button Properties:
     *   <ul>
     *     <li>Name: {@link #SAVE_FILE_AS}
     *     <li>Image: <code>buttonimages button_save</code>
     *     <li>Caption: {@link WebviewMessageResources#XM_BUTTON_SAVE_FILE}
     *   </ul>
     * </pre>
     * @return the button, or <code>null</code> on a hand touch device.
     * @see #getDownloadFile(boolean)
     */
    public ToolbarButton getSaveFileAs() throws BridelinException
    {
        ToolbarButton l_button = null;

        if (!m_action.isHandTouchDevice())
        {
            l_button = new ToolbarButton(ButtonFactory.SAVE_FILE_AS, m_action.getSaveAsURL(m_action.getEntryName()), "buttonimages button_save", m_action.getText("XM_BUTTON_SAVE_FILE"));
            l_button.setTipText(m_action.getText("XM_BUTTON_SAVE_TOOLTIP"));
        }
        return l_button;
    }

    /**
     * Change the directory that the user can see.
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li>Name: {@link #UP}
     *     <li>Image: <code>iconimages icon_up</code>
     *     <li>Caption: Up
     *   </ul>
     *   
     * This button is used in 2 places, 1 for the manage view and 1 for the manage search view. <br>
     * If p_search is false then it goes to the parent of the current entry. <br>
     * If p_search is true then it opens the search on the parent of the current entry. <br> 
     * The button is inactive if the user cannot read the parent or is in the root directory. <br>
     * </pre>
     * @param p_search If this call was executed when a search result was able to be seen then pass in true.
     * otherwise false.
     */
    public ImageButton getUp(boolean p_search)
    {
        ImageButton l_button = null;
        try
        {
            l_button = new ImageButton(ButtonFactory.UP, null, "iconimages icon_up", m_action.getText("UP"));
            if (p_search)
            {
                l_button.setOnclickHandlerString(FileManagerUtil.getOpenSearchJSFnCall(FileSystemUtil.getParentFullName(m_action.getEntryName())));
            }
            else
            {
                l_button.setOnclickHandlerString(FileManagerUtil.getViewDirJSFnCall(FileSystemUtil.getParentFullName(m_action.getEntryName())));
            }

            // The onclick handler is set even when the button is inactive. The state decides
            // whether it can fire. An BridelinException from the parent lookup is logged, and the
            // button is still returned with its default state.
            if (!canUserGoUp())
            {
                l_button.setState("STATE_INACTIVE");
            }
        }
        catch (BridelinException l_ex)
        {
            WebviewUtil.log("ButtonFactory:246", l_ex);
        }

        return l_button;
    }

    /**
     * Gets a button for the rendering and interaction of the favorites menu. 
     * 
     * @return the favorites menu button
     */
    public ImageButton getFavoritesMenuButton()
    {
        ImageButton l_button = new ImageButton(ButtonFactory.FAVORITES, null, "iconimages icon_bookmarks", m_action.getText("XM_LABEL_FAVORITES_MENU"));
        l_button.setOnclickHandlerString("xy.app.favoritesMenu.showMenu(this);");
        return l_button;
    }

    /**
     * Button for Create a new folder in the repository.
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li>Name: {@link #CREATE_FOLDER} Not a typo
     *     <li>Image: <code>buttonimages button_newfolder</code>
     *     <li>Caption: {@link WebviewMessageResources#NEW_FOLDER}
     *   </ul>
	 *   
	 * This button is only active outside the root and if you have write access to the current entry. <br>
	 * It goes to {@link CreateWizard}
	 * </pre>
     */
    public ToolbarButton getCreateFolder() throws BridelinException
    {

        // getEntryName must not be null. The wizard URL is built only when the button is active,
        // so an inactive button carries no href.
        boolean l_isRoot = m_action.getEntryName().equals("/");
        boolean l_canWriteContext = m_action.getContext().isEntryWriteable(m_action.getEntry());
        boolean l_isActive = (l_isRoot == false) && (l_canWriteContext == true);

        ToolbarButton l_button = new ToolbarButton(ButtonFactory.CREATE_FOLDER, l_isActive ? CreateWizard.getCreateWizardURL(m_action.getEntryName(), m_action.getSecurityToken()) : null,
                "buttonimages button_newfolder", m_action.getText("NEW_FOLDER"));

        if (!l_isActive)
        {
            l_button.setState("STATE_INACTIVE");
        }
        l_button.setTipText(m_action.getText("XM_BUTTON_NEWFOLDER_TOOLTIP"));

        return l_button;
    }

    /**
     * Button to store a file search.
     * <pre>Button Properties: 
     *   <ul>
     *     <li>Name: {@link #SAVE_SEARCH}
     *     <li>Image: <code>buttonimages button_savesearch</code>
     *     <li>Caption: {@link WebviewMessageResources#XM_BUTTON_SAVE_SEARCH}
     *   </ul>
     * </pre>
     * @return <code>null</code> if there is no userbase, if it is using a ticket or if the user is unauthenticated.
     */
    public ToolbarButton getSaveSearch()
    {
        UserBase l_user = m_action.getUserBase();
        // The null check must come first. Ticket and unauthenticated principals cannot own a saved
        // search, so the button is left out rather than disabled.
        if (l_user == null || Ticket.isUsingTicket(l_user) || l_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
        {
            return null;
        }

        ToolbarButton l_button = new ToolbarButton(ButtonFactory.SAVE_SEARCH, null, "buttonimages button_savesearch", m_action.getText("XM_BUTTON_SAVE_SEARCH"));

        l_button.setOnclickHandlerString(" xy.FileMgr.get().openSaveSearch()");

        return l_button;
    }

    /**
     * Button to save the results of a query.
     * <pre>Button Properties:
     *   <ul>
     *     <li>Name: {@link #SAVE_SEARCH_RESULTS}
     *     <li>Image: <code>buttonimages button_savesearchresults</code>
     *     <li>Caption: {@link WebviewMessageResources#SAVE_SEARCH_RESULTS}
     *   </ul>
     * </pre>
     * @return <code>null</code> if there is no userbase, if it is using a ticket or if the user is unauthenticated.
     */
    public ToolbarButton getSaveSearchResults()
    {
        UserBase l_user = m_action.getUserBase();
        // Same rule as getSaveSearch, so both buttons appear or vanish together.
        if (l_user == null || Ticket.isUsingTicket(l_user) || l_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
        {
            return null;
        }

        ToolbarButton l_button = new ToolbarButton(ButtonFactory.SAVE_SEARCH_RESULTS, null, "buttonimages button_savesearchresults", m_action.getText("SAVE_SEARCH_RESULTS"));

        l_button.setOnclickHandlerString(" xy.FileMgr.get().saveSearchResults()");

        return l_button;
    }

    /**
     * Button to go back from the search to the view of the current entry.
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li>Name: {@link #SEARCH_BACK}
     *     <li>Image: <code>iconimages icon_back</code>
     *     <li>Caption: {@link WebviewMessageResources#BACK}
     *   </ul>
     * </pre>
     */
    public ToolbarButton getSearchBack()
    {

        ToolbarButton l_button = new ToolbarButton(ButtonFactory.SEARCH_BACK, null, "iconimages icon_back", m_action.getText("BACK"));

        l_button.setOnclickHandlerString(FileManagerUtil.getViewDirJSFnCall(m_action.getEntryName()));
        return l_button;
    }

    /**
     * Button to transfer into a records management volume
     * <pre>
     * Button Properties:
     * <ul>
     *   <li>Name: {@link #RM_TRANSFER_IN}
     *   <li>Image: <code>buttonimages button_transferin</code>
     *   <li>Caption: {@link WebviewMessageResources#TRANSFER_IN}
     * </ul>
     * The button is only active if the current entry can be transferred in.
     * </pre>
     * @throws BridelinException
     */
    public ToolbarButton getRMTransferIn() throws BridelinException
    {
        String l_unTransferUrl = m_action.getUrlFactory().getRMTransferInURL();
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.RM_TRANSFER_IN, null, "buttonimages button_transferin", m_action.getText("TRANSFER_IN"));
        if (m_action.getUiAbilities().canRMTransferInCurrentEntry())
        {
            l_button.setState("STATE_ACTIVE");
            // The URL is placed into single quotes without escaping. The onclick is set only when
            // active, so an inactive button carries no action.
            String l_js = "xy.app.goWebui('" + l_unTransferUrl + "')";
            l_button.setOnclickHandlerString(l_js);
        }
        else
        {
            l_button.setState("STATE_INACTIVE");
        }
        return l_button;
    }

    /**
     * Gets the new wiki button<br/>
     *
     * <pre>Button Attributes:
     *   <ul>
     *     <li> Name: {@link #NEW_WIKI}
     *     <li> JS Name: newWiki
     *     <li> Image: <code>buttonimages button_newwiki</code>
     *     <li> Text: {@link WebviewMessageResources#NEW_WIKI_BUTTON}
     *   </ul>
     * </pre>
     * @return A new wiki button if {@link UIAbilities#isWikiEnabled()} is true, otherwise <code>null</code>.
     * @throws BridelinException
     */
    public ToolbarButton getNewWiki() throws BridelinException
    {
    	ToolbarButton l_button = null;
        if (getAction().getUiAbilities().isWikiEnabled())
        {
        	String l_js = "xy.app.newWiki();";
            l_button = new ToolbarButton(ButtonFactory.NEW_WIKI, null, "buttonimages button_newwiki", m_action.getText("NEW_WIKI_BUTTON"));            
            l_button.setOnclickHandlerString(l_js);
            l_button.setTipText(m_action.getText("XM_BUTTON_NEWWIKI_TOOLTIP"));
            // do the state workflow
            FileSystemEntry l_entry = m_action.getEntry();
            FileSystemDirectory l_directory = null;
            if (l_entry instanceof FileSystemDirectory)
            {
                l_directory = (FileSystemDirectory)l_entry;
            }
            // To be active, the entry must be a directory that is writeable, whose children
            // inherit write access, and whose classification allows the app. Because of the null
            // check on l_directory, a file entry always gives an inactive button. The check runs
            // only when wiki is enabled; otherwise the method returns null.
            if (!(l_directory != null && m_action.getContext().isEntryWriteable(m_action.getEntry()) && m_action.getContext().isEntryChildInheritWriteable(l_directory)
                    && classificationAllowsXapp()))
            {
                l_button.setState("STATE_INACTIVE");
            }
        }
        return l_button;
    }

    /**
     * Gets the add DropBox button<br/>
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li>Name: {@link #NEW_DROPBOX}
     *     <li>Image: <code>buttonimages button_newdropbox</code>
     *     <li>Caption: {@link WebviewMessageResources#XM_BUTTON_ADD_DROPBOX}
     *   </ul>
     *   
     * This button is only returned if it is allowed in the app. {@link UIAbilities#canCreateDropBox()}
     * </pre>
     * @return A new drop box button, or <code>null</code> if drop boxes cannot be created.
     * @throws BridelinException
     */
    public ToolbarButton getAddDropBox() throws BridelinException
    {
        ToolbarButton l_button = null;
        if (getAction().getUiAbilities().canCreateDropBox())
        {
            l_button = new ToolbarButton(ButtonFactory.NEW_DROPBOX, null, "buttonimages button_newdropbox", m_action.getText("XM_BUTTON_ADD_DROPBOX"));
            l_button.setTipText(m_action.getText("XM_BUTTON_ADD_DROPBOX_TOOLTIP"));
            l_button.setOnclickHandlerString("xy.app.createDropBox()");

            // do the state workflow
            FileSystemEntry l_entry = m_action.getEntry();
            FileSystemDirectory l_directory = null;
            if (l_entry instanceof FileSystemDirectory)
            {
                l_directory = (FileSystemDirectory)l_entry;
            }
            // Uses the same four conditions as getNewWiki, so the two buttons turn active and
            // inactive together. Keep them in step when changing either one.
            if (!(l_directory != null && m_action.getContext().isEntryWriteable(l_entry) && m_action.getContext().isEntryChildInheritWriteable(l_directory) && classificationAllowsXapp()))
            {
                l_button.setState("STATE_INACTIVE");
            }
        }
        return l_button;
    }

    /**
     * Gets the create Series button<br/>
     *
     * <pre>
     *
     * Button Properties:
     * <ul>
     *   <li> Name: {@link #CREATE_FOLDER}
     *   <li> Image: <code>buttonimages button_createseries</code>
     *   <li> Text: {@link WebviewMessageResources#NEW_SERIES}
     * </ul>
     *
     * The button is inactive if a series cannot be created in the current entry.
     * </pre>
     * @return A new create series button.
     * @throws BridelinException
     */
    public ToolbarButton getCreateSeries() throws BridelinException
    {

        // Series, record category, record folder, record and physical record buttons all reuse the
        // CREATE_FOLDER ID, so anything keyed on the ID treats them the same way. They differ only
        // in image, text and target page.
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.CREATE_FOLDER, null, "buttonimages button_createseries", m_action.getText("NEW_SERIES"));
        if (getAction().getUiAbilities().canCreateSeriesInCurrentEntry())
        {
            String l_createUrl = RMUpload.getPrintNewSeriesPath(getAction().getEntryName(), null, getAction().getSecurityToken());
            l_button.setOnclickHandlerString("xy.app.goWebui('" + l_createUrl + "', 'NEW_SERIES');");
        }
        else
        {
            l_button.setState("STATE_INACTIVE");
        }
        return l_button;
    }

    /**
     * Gets the create Record Category button<br/>
     *
     * <pre>
     *
     * Button Properties:
     * <ul>
     *   <li> Name: {@link #CREATE_FOLDER}
     *   <li> Image: <code>buttonimages button_createrecordcategory</code>
     *   <li> Text: {@link WebviewMessageResources#NEW_RECORD_CAT}
     * </ul>
     *
     * The button is inactive if a record category cannot be created in the current entry.
     * </pre>
     * @return A new create record category button.
     * @throws BridelinException
     */
    public ToolbarButton getCreateRecordCategory() throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.CREATE_FOLDER, null, "buttonimages button_createrecordcategory", m_action.getText("NEW_RECORD_CAT"));
        if (getAction().getUiAbilities().canCreateRecordCategoryInCurrentEntry())
        {
            String l_createUrl = RMUpload.getPrintNewRecordCategoryPath(getAction().getEntryName(), null, getAction().getSecurityToken());
            l_button.setOnclickHandlerString("xy.app.goWebui('" + l_createUrl + "', 'NEW_RECORD_CAT');");
        }
        else
        {
            l_button.setState("STATE_INACTIVE");
        }
        return l_button;
    }

    /**
     * Gets the create Record Folder button<br/>
     * <pre>
     * Button Properties:
     * <ul>
     *   <li> Name: {@link #CREATE_FOLDER}
     *   <li> Image: <code>buttonimages button_createrecordfolder</code>
     *   <li> Text: {@link WebviewMessageResources#NEW_RECORD_FOLDER}
     * </ul>
     *
     * The button is inactive if a record folder cannot be created in the current entry.
     * </pre>
     * @return A new create record folder button.
     * @throws BridelinException
     */
    public ToolbarButton getCreateRecordFolder() throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.CREATE_FOLDER, null, "buttonimages button_createrecordfolder", m_action.getText("NEW_RECORD_FOLDER"));
        if (getAction().getUiAbilities().canCreateRecordFolderInCurrentEntry())
        {
            String l_createUrl = RMUpload.getPrintNewRecordFolderPath(getAction().getEntryName(), null, getAction().getSecurityToken());
            l_button.setOnclickHandlerString("xy.app.goWebui('" + l_createUrl + "', 'NEW_RECORD_FOLDER');");
        }
        else
        {
            l_button.setState("STATE_INACTIVE");
        }
        return l_button;
    }

    /**
     * Gets the create Record button<br/>
     *
     * <pre>
     *
     * Button Properties:
     * <ul>
     *   <li> Name: {@link #CREATE_FOLDER}
     *   <li> Image: <code>buttonimages button_createrecord</code>
     *   <li> Text:  {@link WebviewMessageResources#NEW_RECORD}
     * </ul>
     *
     * The button is inactive if a record cannot be created in the current entry.
     *
     * </pre>
     * @return A new create record button.
     * @throws BridelinException
     */
    public ToolbarButton getCreateRecord() throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.CREATE_FOLDER, null, "buttonimages button_createrecord", m_action.getText("NEW_RECORD"));
        if (getAction().getUiAbilities().canCreateRecordInCurrentEntry())
        {
            String l_createUrl = RMUpload.getPrintNewRecordPath(getAction().getEntryName(), null, getAction().getSecurityToken());
            l_button.setOnclickHandlerString("xy.app.goWebui('" + l_createUrl + "', 'NEW_RECORD');");
        }
        else
        {
            l_button.setState("STATE_INACTIVE");
        }
        return l_button;
    }

    /**
     * Gets the create physical record button<br/>
     *
     * <pre>
     *
     * Button Properties:
     * <ul>
     *   <li> Name: {@link #CREATE_FOLDER}
     *   <li> Image: <code>buttonimages button_createphysicalrecord</code>
     *   <li> Text: {@link WebviewMessageResources#NEW_PHYSICAL_RECORD}
     * </ul>
     *
     * The button is inactive if a record cannot be created in the current entry.
     *
     * </pre>
     * @return A new create physical record button.
     * @throws BridelinException
     */
    public ToolbarButton getCreatePhysicalRecord() throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.CREATE_FOLDER, null, "buttonimages button_createphysicalrecord", m_action.getText("NEW_PHYSICAL_RECORD"));
        // Physical records use the same ability check as electronic records.
        if (getAction().getUiAbilities().canCreateRecordInCurrentEntry())
        {
            String l_createUrl = RMUpload.getPrintNewPhysicalRecordPath(getAction().getEntryName(), null, getAction().getSecurityToken());
            l_button.setOnclickHandlerString("xy.app.goWebui('" + l_createUrl + "', 'NEW_PHYSICAL_RECORD');");
        }
        else
        {
            l_button.setState("STATE_INACTIVE");
        }
        return l_button;
    }

    /**
     * Gets the Start workflow button<br/>
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li> Name: {@link #START_WORKFLOW}
     *     <li> Image: <code>buttonimages button_startworkflow</code>
     *     <li> Caption: {@link WebviewMessageResources#XM_COLLABORATE_START_WORKFLOW}
     *   </ul>
     *   
     * This button is available only if {@link WorkflowUISecurityManager} allows the start workflow item <br>
     * It goes to the template chooser of {@link TemplateOperations}
     * </pre>
     * @return A start workflow button. It will be <code>null</code> if the current entry is the root or starting a workflow is not allowed.
     * @throws BridelinException
     */
    public ToolbarButton getStartWorkflow() throws BridelinException
    {
        ToolbarButton l_button = null;

        // Root never gets a workflow button. Below root, WorkflowUISecurityManager decides from
        // write and read access. jsProtoString quotes the URL for JavaScript.
        if (!"/".equals(getAction().getEntryName()))
        {
            if (WorkflowUISecurityManager.displayStartWorkflowMenuItem(getAction(), getAction().getContext().isEntryWriteable(getAction().getEntry()),
                    getAction().getContext().isEntryReadable(getAction().getEntry())))
            {
                l_button = new ToolbarButton(ButtonFactory.START_WORKFLOW, null, "buttonimages button_startworkflow", m_action.getText("XM_COLLABORATE_START_WORKFLOW"));
                String l_startWFUrl = TemplateOperations.getChooseTemplatePath(getAction().getEntryName(), getAction().getSecurityToken());
                l_button.setOnclickHandlerString("javascript:xy.app.goWebui(" + getAction().jsProtoString(l_startWFUrl) + ", 'XM_PAGE_TITLE_START_WORKFLOW')");
            }
        }
        return l_button;
    }

    /**
     * Gets an instance of a button for the empty trash button<br/>
     * <pre>
     * Button Attributes:
     *   <ul>
     *     <li> Name: {@link #EMPTY_TRASH}
     *     <li> JS Name: emptyTrash
     *     <li> Image: <code>buttonimages button_emptytrash</code>
     *     <li> Text: {@link WebviewMessageResources#EMPTY_TRASH_BUTTON}
     *   </ul>
     * This is the button that can be pressed when the content type of the folder is trash.
     * </pre>
     * @return the empty trash button, or <code>null</code> if the current entry is not the trash.
     * @throws BridelinException
     */
    public ToolbarButton getEmptyTrash() throws BridelinException
    {
        ToolbarButton l_button = null;

        // Only a trash-type folder gets the button. A null entry returns null instead of throwing.
        if ((getAction().getEntry() != null) && "trash".equals(getAction().getEntry().getFileContentType()))
        {
            l_button = new ToolbarButton(ButtonFactory.EMPTY_TRASH, null, "buttonimages button_emptytrash", m_action.getText("EMPTY_TRASH_BUTTON"));
            l_button.setOnclickHandlerString("xy.app.emptyTrash();");
        }
        return l_button;
    }

    /**
     * Gets a button to copy a file to another location in the EDM repository.<br>
     * @see #getCopyCurrent()
     * @return an active copy button
     */
    public ToolbarButton getCopy()
    {
        return getCopy(true);
    }

    /**
     * Gets a button to copy the current file to another location in the EDM repository
     * <pre>
     * Button Attributes:
     *   <ul>
     *     <li> Name: {@link #COPY}
     *     <li> JS Name: copyFiles
     *     <li> Image: <code>buttonimages button_copy</code>
     *     <li> Caption: {@link WebviewMessageResources#COPY}
     *     <li> tooltip: {@link WebviewMessageResources#XM_BUTTON_COPY_TOOLTIP}
     *   </ul>
     *   
     * The button is only active if you can read the current entry and it is not the root.
     * </pre>
     * @see #getCopy()
     * @return the copy button
     * @throws BridelinException
     */
    public ToolbarButton getCopyCurrent() throws BridelinException
    {
        FileSystemEntry l_entry = getAction().getEntry();
        // getEntry must not be null, since getName is called on it. The button is inactive at root
        // or without read access.
        return getCopy(getAction().getContext().isEntryReadable(l_entry) && !"/".equals(l_entry.getName()));
    }

    /**
     * Gets the tag button <br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #TAG}
     *     <li> Image: <code>buttonimages button_tag</code>
     *     <li> Caption: {@link WebviewMessageResources#XM_TAG}
     *   </ul>
     *
     * After the button is clicked it will call xy.app.manageTags();
     *
     * </pre>
     * @return A Tag Button
     */
    public ToolbarButton getTag()
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.TAG, null, "buttonimages button_tag", m_action.getText("XM_TAG"));

        l_button.setOnclickHandlerString("xy.app.manageTags()");
        l_button.setAppliesToNumber("APPLIES_TO_MULTIPLE");
        l_button.setAppliesToType("BSFDX");
        l_button.setAppliesToLockedEntries(false);
        l_button.setTipText(m_action.getText("XM_BUTTON_TAG_TOOLTIP"));
        return l_button;
    }

    /**
     * Gets the restore from trash button<br/>
     * 
     * <pre>Button Attributes:
     *   <ul>
     *     <li> Name: {@link #TRASH_RESTORE}
     *     <li> JS Name: restoreFromTrash
     *     <li> Image: <code>buttonimages button_trashrestore</code>
     *     <li> Text: {@link WebviewMessageResources#XM_RESTORE_FROM_TRASH}
     *   </ul>
     * 
     * After the button is clicked it will call xy.app.restoreFromTrash();
     * 
     * </pre>
     * @return the restore from trash button
     */
    public ToolbarButton getRestoreFromTrash()
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.TRASH_RESTORE, null, "buttonimages button_trashrestore", m_action.getText("XM_RESTORE_FROM_TRASH"));

        l_button.setOnclickHandlerString("xy.app.restoreFromTrash()");
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("BSFDX");
        // Restore needs the extra perm flag in addition to one unlocked selection.
        l_button.setAppliesToPerm("xxxxxY");
        l_button.setAppliesToLockedEntries(false);
        l_button.setTipText(m_action.getText("XM_BUTTON_TRASH_RESTORE_TOOLTIP"));
        return l_button;
    }

    /**
     * Gets a download file button. It has no onclick handler and no href.
     * @param p_search unused
     * @return the download file button
     */
    public ImageButton getDownloadFile(boolean p_search)
    {
        ImageButton l_button = null;
        l_button = new ImageButton(ButtonFactory.DOWNLOAD_FILE, null, "buttonimages button_download", m_action.getText("DOWNLOAD_FILE"));
        return l_button;
    }

    /**
     * Gets the download button to get contents of the selected entries downloaded as a Zip
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li>Name: {@link #DOWNLOAD_ZIP}
     *     <li>Image: <code>buttonimages button_download</code>
     *     <li>Caption: {@link WebviewMessageResources#XM_BUTTON_SAVE_AS_ZIP}
     *   </ul>
     * </pre>
     * @return An instance of <code>ToolbarButton</code>, or <code>null</code> on a hand touch device.
     */
    public ToolbarButton getDownloadAsZip()
    {
        ToolbarButton l_button = null;

        if (!m_action.isHandTouchDevice())
        {
            l_button = new ToolbarButton(ButtonFactory.DOWNLOAD_ZIP, null, "buttonimages button_download", m_action.getText("XM_BUTTON_SAVE_AS_ZIP"));
            l_button.setOnclickHandlerString("xy.app.downloadAsZip();");
            l_button.setTipText(m_action.getText("XM_BUTTON_SAVE_AS_ZIP_TOOLTIP"));

        }
        return l_button;
    }

    /**
     * Gets the view button<br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #VIEW}
     *     <li> Image: <code>buttonimages button_open</code>
     *     <li> Caption: {@link WebviewMessageResources#XM_BUTTON_VIEW_FILE}
     *   </ul>
     *
     * Pressing the button loads the detail page URL of the current entry.
     *
     * </pre>
     * @return A view Button, or <code>null</code> if the current entry is not a file.
     * @throws BridelinException
     */
    public ToolbarButton getViewFile() throws BridelinException
    {
        ToolbarButton l_button = null;

        // we don't want view button while in folder view mode
        if (!isFile())
        {
            return null;
        }

        l_button = new ToolbarButton(ButtonFactory.VIEW, null, "buttonimages button_open", m_action.getText("XM_BUTTON_VIEW_FILE"));
        l_button.setOnclickHandlerString("xy.DomUtil.loadNewPage(" + getAction().jsProtoString(DetailsAction.getEntryUrlForDetailPage(m_action.getEntryName())) + ");");
        l_button.setTipText(m_action.getText("XM_BUTTON_OPEN_IN_BROWSER_TOOLTIP"));
        return l_button;
    }

    public ToolbarButton getDeleteFileManager() throws BridelinException
    {
        ToolbarButton l_button = createDelete();

        // by default this is true. there are only somethings that turn this off
        boolean l_isButtonEnabled = true;

        // right click is on a RM space
        // check the UI ability to see if it is possible to modify the series or record categories
        if (l_isButtonEnabled && getAction().isRMSpace())
        {
            l_isButtonEnabled = canModifyRMChildren();
        }

        // This path uses STATE_DISABLED, while getMoveCurrent uses STATE_INACTIVE for the same
        // kind of refusal. Check how the renderer treats the two before unifying them.
        if (l_isButtonEnabled == false)
        {
            l_button.setState("STATE_DISABLED");
        }

        return l_button;
    }

    /**
     * It is probably possible to merge this button with {@link #getDeleteFileManager()} but for the moment they will be separate.
     * @return the delete button for the current entry
     * @throws BridelinException
     */
    public ToolbarButton getDeleteCurrent() throws BridelinException
    {
        ToolbarButton l_button = createDelete();

        // check permission
        boolean l_isButtonEnabled = getAction().getContext().isEntryDeleteable(getAction().getEntry());
        // right click is on a RM space
        // check the UI ability to see if it is possible to modify the events, series or record categories
        if (l_isButtonEnabled && getAction().isRMSpace())
        {
            l_isButtonEnabled = getAction().getUiAbilities().canModifyRMObject(getAction().getEntry());
        }

        if (l_isButtonEnabled == false)
        {
            l_button.setState("STATE_DISABLED");
        }

        return l_button;
    }

    /**
     * Gets a button used in the manage search result view<br/>
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li> Name: {@link #DELETE}
     *     <li> JS Name: submitManageSearchForm
     *     <li> Image: <code>buttonimages button_delete</code>
     *     <li> Text: {@link WebviewMessageResources#DELETE}
     *   </ul>
     * </pre>
     */
    public ToolbarButton getDeleteSearchMenuButton()
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.DELETE, null, "buttonimages button_delete", m_action.getText("DELETE"));
        l_button.setOnclickHandlerString("xy.app.submitManageSearchForm()");
        l_button.setAppliesToType("S");

        return l_button;
    }

    public ToolbarButton getMoveFileManager() throws BridelinException
    {
        ToolbarButton l_button = createMove();

        // by default this is true. there are only somethings that turn this off
        boolean l_isButtonEnabled = true;

        // right click is inside the the RM space.
        // check the UI ability to see if its possible to modify the series or record categories
        if (l_isButtonEnabled && getAction().isRMSpace())
        {
            l_isButtonEnabled = canModifyRMChildren();
        }

        if (l_isButtonEnabled == false)
        {
            l_button.setState("STATE_DISABLED");
        }

        return l_button;
    }

    /**
     * Method to get the move button.
     * It is probably possible to merge this with {@link #getMoveFileManager()} but for the moment they will be separate.
     * @return the move button for the current entry
     * @throws BridelinException
     */
    public ToolbarButton getMoveCurrent() throws BridelinException
    {
        ToolbarButton l_button = createMove();

        // check permission
        boolean l_isButtonEnabled = getAction().getContext().isEntryDeleteable(getAction().getEntry());
        // right click is inside the RM space. then check the UI ability to see if its possible to modify the events, series or record categories
        if (l_isButtonEnabled && getAction().isRMSpace())
        {
            l_isButtonEnabled = getAction().getUiAbilities().canModifyRMObject(getAction().getEntry());
        }

        if (l_isButtonEnabled == false)
        {
            l_button.setState("STATE_INACTIVE");
        }

        return l_button;
    }

    /**
     * Gets the Email Button<br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #EMAIL}
     *     <li> Image: <code>buttonimages button_email</code>
     *     <li> Text: {@link WebviewMessageResources#XM_COLLABORATE_EMAIL}
     *   </ul>
     *
     *   The email button is disabled if you have a ticket or if you are unauthenticated.
     *
     * </pre>
     * @return An Email button
     */
    public ToolbarButton getEmail()
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.EMAIL, null, "buttonimages button_email", m_action.getText("XM_COLLABORATE_EMAIL"));
        // A ticket or unauthenticated user still gets the button with its handler, but it is
        // disabled and uses the inactive image.
        if ((getAction().isTicketUser()) || (getAction().isUnauthenticatedUser()))
        {
            l_button.setState("STATE_DISABLED");
            l_button.setImageCssClass("buttonimages button_email_inactive");
        }
        l_button.setOnclickHandlerString("xy.app.doNotify();");
        l_button.setAppliesToType("BSFD");
        l_button.setTipText(m_action.getText("XM_BUTTON_EMAIL_TOOLTIP"));

        return l_button;
    }

    public ToolbarButton getManageToolbar(boolean p_search)
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.MANAGE, null, "buttonimages button_manage", m_action.getText("MANAGE"));

        l_button.setOnclickHandlerString("xy.app.manageSelectedEntry();");
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("BSFD");

        Menu l_manageDropDownMenu = new MenuFactory(m_action).getManageMenu();
        l_button.setMenu(l_manageDropDownMenu);
        l_button.setTipText(m_action.getText("XM_BUTTON_MANAGE_TOOLTIP"));
        return l_button;
    }

    public ToolbarButton getMoreActions()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.MORE_ACTIONS, null, "buttonimages button_more_actions", m_action.getText("XM_BUTTON_MORE_ACTIONS"));
        l_button.setAppliesToNumber("APPLIES_TO_MULTIPLE");
        l_button.setAppliesToType("BSFDX");

        Menu l_moreActionsMenu = new MenuFactory(m_action).getMoreActionsMenu();
        l_button.setMenu(l_moreActionsMenu);
        l_button.setTipText(m_action.getText("XM_BUTTON_MORE_ACTIONS_TOOLTIP"));

        return l_button;
    }

    /**
     * Gets a button to share the selected entry. It calls xy.app.doShare();
     * @return the share button
     */
    public ToolbarButton getShare()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.SHARE, null, "buttonimages button_share", m_action.getText("XM_BUTTON_SHARE"));
        l_button.setOnclickHandlerString("xy.app.doShare();");
        // With the admin-permission setting on, the extra perm string limits sharing on the client
        // side. With it off, no permission limit is set.
        if (Parameters.getSharingRequireAdminPermission())
        {
            l_button.setAppliesToPerm("xxY");
        }
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("BSFD");
        l_button.setTipText(m_action.getText("XM_BUTTON_SHARE_TOOLTIP"));
        return l_button;
    }

    /**
     * Gets a button to delete the current contact information
     * @see #getNewContact()
     * @see #getDeleteGroup()
     * @see #getEditGroup()
     * @see #getNewGroup()
     * @return a button that is used to delete the contact information.
     */
    public ToolbarButton getDeleteContact()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.DELETE, null, "buttonimages button_delete", m_action.getText("DELETE"));
        l_button.setAppliesToType("S");
        return l_button;
    }

    /**
     * Gets a button for New Contact: <br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #NEW_CONTACT}
     *     <li> Image: <code>buttonimages button_newcontact</code>
     *     <li> Text: {@link WebviewMessageResources#XM_TEXT_NEW_CONTACT}
     *   </ul>
     *
     * Allows the admin to create a contact.
     *  
     * </pre>
     * @see #getNewGroup()
     * @return the new contact button
     */

    public ToolbarButton getNewContact()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.NEW_CONTACT, null, "buttonimages button_newcontact", m_action.getText("XM_TEXT_NEW_CONTACT"));
        l_button.setAppliesToType("BSFDX");
        l_button.setTipText(m_action.getText("XM_TEXT_NEW_CONTACT"));
        return l_button;
    }

    /**
     * Gets a button to delete the current group information
     * @see #getEditGroup()
     * @see #getNewGroup()
     * @see #getDeleteContact()
     * @return a button that is used to delete the group information.
     */
    public ToolbarButton getDeleteGroup()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.DELETE, null, "buttonimages button_delete", m_action.getText("DELETE"));
        l_button.setAppliesToType("S");
        return l_button;
    }

    /**
     * Gets the edit group button
     *  <pre>
     *    Button Properties:
     *    <ul>
     *      <li> Button Name: {@link #EDIT_GROUP}
     *      <li> Image: <code>buttonimages button_edit</code>
     *      <li> Caption: {@link WebviewMessageResources#EDIT}
     *      <li> Tip: {@link WebviewMessageResources#XM_PAGE_TITLE_EDIT_GROUP}
     *    </ul>
     * </pre>
     * @return the edit group button
     */
    public ToolbarButton getEditGroup()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.EDIT_GROUP, null, "buttonimages button_edit", m_action.getText("EDIT"));
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("BSFDX");
        l_button.setTipText(m_action.getText("XM_PAGE_TITLE_EDIT_GROUP"));
        return l_button;
    }

    /**
     * Creates a new group button to be placed into the toolbar that is used for admin pages.
     * @return a new group button.
     */
    public ToolbarButton getNewGroup()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.NEW_GROUP, null, "buttonimages button_newgroup", m_action.getText("XM_TEXT_NEW_GROUP"));
        l_button.setAppliesToType("BSFDX");
        l_button.setTipText(m_action.getText("XM_TEXT_NEW_GROUP"));
        return l_button;
    }

    /**
     * Delete a Role in the Admin View
     * <pre>
     * Image: <code>buttonimages button_delete</code>
     * Caption: {@link WebviewMessageResources#DELETE}
     * </pre>
     * @return a button to delete one of the roles, disabled if managing roles is not enabled.
     * @throws BridelinException
     */
    public ToolbarButton getDeleteRole() throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.DELETE, null, "buttonimages button_delete", m_action.getText("DELETE"));
        if (m_action.getUiAbilities().isManageRolesEnabled())
        {
            l_button.setAppliesToType("S");
        }
        else
        {
            l_button.setState("STATE_DISABLED");
        }
        return l_button;
    }

    /**
     * Edit a role in the Admin View
     * <pre>
     * Image: <code>buttonimages button_edit</code>
     * Caption: {@link WebviewMessageResources#EDIT_ROLE}
     * </pre>
     * @return a button for editing a role, disabled if managing roles is not enabled.
     * @throws BridelinException
     */
    public ToolbarButton getEditRole() throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.EDIT_ROLE, null, "buttonimages button_edit", m_action.getText("EDIT_ROLE"));
        l_button.setTipText(m_action.getText("EDIT_ROLE"));
        if (m_action.getUiAbilities().isManageRolesEnabled())
        {
            l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
            l_button.setAppliesToType("BSFDX");
        }
        else
        {
            l_button.setState("STATE_DISABLED");
        }

        return l_button;
    }

    /**
     * Gets a button to create a new role in the Admin view. This is displayed in the toolbar
     * @see #getEditRole()
     * @see #getDeleteRole()
     * @return A new Role button
     * @throws BridelinException
     */
    public ToolbarButton getNewRole() throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.NEW_ROLE, null, "buttonimages button_addrole", m_action.getText("CREATE_ROLE"));
        l_button.setTipText(m_action.getText("CREATE_ROLE"));
        if (m_action.getUiAbilities().isManageRolesEnabled())
        {
            l_button.setAppliesToType("BSFDX");
        }
        else
        {
            l_button.setState("STATE_DISABLED");
        }

        return l_button;
    }

    /**
     * Gets a button to execute Big refresh . It will call the JS function xy.FileMgr.get().refresh()
     * <pre>
     *   <ul>
     *     <li> Name: {@link #BIG_REFRESH}
     *     <li> Image: <code>buttonimages button_refresh</code>
     *     <li> Caption: {@link WebviewMessageResources#SHORT_REFRESH}
     *   </ul>
     * </pre>
     * @return A new Big Refresh button.
     */
    public ToolbarButton getBigRefresh()
    {

        ToolbarButton l_button = new ToolbarButton(ButtonFactory.BIG_REFRESH, null, "buttonimages button_refresh", m_action.getText("SHORT_REFRESH"));
        l_button.setAppliesToType("BSFDX");
        l_button.setTipText(m_action.getText("SHORT_REFRESH"));
        l_button.setOnclickHandlerString("xy.FileMgr.get().refresh();");

        return l_button;
    }

    /**
     * Gets Open or Close drop box button
     * <pre>
     * Button Properties:
     * <ul>
     *   <li> Name: {@link #OPEN_CLOSE_DROPBOX}
     *   <li> Image: <code>buttonimages button_closedropbox</code> or <code>buttonimages button_opendropbox</code>
     *   <li> Caption: {@link WebviewMessageResources#XM_BUTTON_DROPBOX_CLOSE} or {@link WebviewMessageResources#XM_BUTTON_DROPBOX_OPEN}
     * </ul>
     * 
     * If the drop box is open the button closes it with xy.FileMgr.get().closeBox(), <br>
     * otherwise it opens it with xy.FileMgr.get().openBox(). <br>
     * </pre>
     * @return A new Open/Close button for the Drop Box
     */
    public ToolbarButton getOpenOrCloseDropBox(boolean p_isOpen)
    {
        // Both branches share one ID so the client can swap them in place. p_isOpen picks the
        // close action when the box is already open.
        if (p_isOpen)
        {
            ToolbarButton l_button = new ToolbarButton(ButtonFactory.OPEN_CLOSE_DROPBOX, null, "buttonimages button_closedropbox", m_action.getText("XM_BUTTON_DROPBOX_CLOSE"));
            l_button.setAppliesToType("BSFDX");
            l_button.setTipText(m_action.getText("XM_BUTTON_DROPBOX_CLOSE"));
            l_button.setOnclickHandlerString("xy.FileMgr.get().closeBox();");
            return l_button;
        }
        else
        {
            ToolbarButton l_button = new ToolbarButton(ButtonFactory.OPEN_CLOSE_DROPBOX, null, "buttonimages button_opendropbox", m_action.getText("XM_BUTTON_DROPBOX_OPEN"));
            l_button.setAppliesToType("BSFDX");
            l_button.setTipText(m_action.getText("XM_BUTTON_DROPBOX_OPEN"));
            l_button.setOnclickHandlerString("xy.FileMgr.get().openBox();");
            return l_button;

        }
    }

    /**
     * Creates a Help Button <br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #HELP}
     *     <li> Image: <code>buttonimages button_help</code>
     *     <li> Caption: {@link WebviewMessageResources#XM_LABEL_HELP}
     *   </ul>
     *   
     * When you click it the help file below the help root is opened
     * </pre>
     * @return Help Button
     */
    public ToolbarButton getHelp(String p_helpFile)
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.HELP, null, "buttonimages button_help", m_action.getText("XM_LABEL_HELP"));
        // The help path is the help root plus "/" plus p_helpFile, joined as is inside single
        // quotes.
        l_button.setOnclickHandlerString("xy.Help.open('" + m_action.getHelpRoot() + "/" + p_helpFile + "')");
        l_button.setAppliesToType("BSFDX");
        l_button.setTipText(m_action.getText("XM_LABEL_HELP"));
        return l_button;
    }

    /**
     * Renames a search result
     * <pre>
     *   Button Properties:
     *   <ul>
     *      <li> Button Name: {@link #RENAME_SEARCH}
     *      <li> Tip: XM_BUTTON_RENAME_TOOLTIP
     *  </ul>
     * </pre>
     * @see #getRenameCurrent()
     * @see #getRenameFileManager()
     */
    public ToolbarButton getRenameSearch()
    {
        ToolbarButton l_button = new ToolbarButton(RENAME_SEARCH, null, "buttonimages button_rename", m_action.getText("RENAME"));
        l_button.setOnclickHandlerString("xy.app.renameFiles();");
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("BSFDX");
        l_button.setTipText(m_action.getText("XM_BUTTON_RENAME_TOOLTIP"));
        return l_button;
    }

    /**
     * Gets a button that renames the current entry or file<br/>
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li> Name: {@link #RENAME_CURRENT}
     *     <li> Image: <code>buttonimages button_rename</code>
     *     <li> Caption: {@link WebviewMessageResources#RENAME}
     *   </ul>
     *   
     * When you click this button you can rename the current entry. <br>
     * If you have no write access to the parent of the entry the button will be disabled and you will not able to rename the entry
     * </pre>
     * @see #getRenameFileManager()
     * @see #getRenameSearch()
     * @return The current rename button
     * @throws BridelinException
     */
    public ToolbarButton getRenameCurrent() throws BridelinException
    {

        ToolbarButton l_button = new ToolbarButton(ButtonFactory.RENAME_CURRENT, null, "buttonimages button_rename", m_action.getText("RENAME"));
        l_button.setOnclickHandlerString("xy.app.renameFiles();");
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("BSFDX");
        l_button.setAppliesToPerm("xY");
        l_button.setAppliesToLockedEntries(false);
        l_button.setTipText(m_action.getText("XM_BUTTON_RENAME_TOOLTIP"));
        FileSystemEntry l_parent;

        // Write access is checked on the parent, not the entry itself, because renaming changes
        // the parent's listing. getEntry must not be null here.
        VirtualServer l_vServer = getAction().getEntry().getVirtualServer();
        String l_parentName = FileSystemUtil.getParentFullName(getAction().getEntry().getName());

        l_parent = FileSystem.findEntry(l_vServer, l_parentName, false, getAction().getContext());

        // renaming needs write access on the parent
        boolean l_isButtonEnabled = getAction().getContext().isEntryWriteable(l_parent);

        // inside the RM space
        // check the UI ability to see if its possible to move/modify the record
        if (l_isButtonEnabled && getAction().isRMSpace())
        {
            l_isButtonEnabled = getAction().getUiAbilities().canModifyRMObject(getAction().getEntry());
        }

        if (!l_isButtonEnabled)
        {
            l_button.setState("STATE_DISABLED");
        }

        return l_button;
    }

    public ToolbarButton getRenameFileManager() throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.RENAME, null, "buttonimages button_rename", m_action.getText("RENAME"));

        l_button.setOnclickHandlerString("xy.app.renameFiles();");
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("BSFDX");
        l_button.setAppliesToPerm("xY");
        l_button.setAppliesToLockedEntries(false);
        l_button.setTipText(m_action.getText("XM_BUTTON_RENAME_TOOLTIP"));
        boolean l_isButtonEnabled;
        // skip check if there is no entry name
        if (getAction().getEntryName() == null)
        {
            l_isButtonEnabled = true;
        }
        // right click happened on an file system entry
        else
        {
            // Checks the current entry (the folder right-clicked in), not the selected children.
            // In an RM space it is then narrowed by canModifyRMChildren.
            l_isButtonEnabled = getAction().getContext().isEntryWriteable(getAction().getEntry());
        }

        // inside the RM space
        // check the UI ability to see if its possible to modify the children
        if (l_isButtonEnabled && getAction().isRMSpace())
        {
            l_isButtonEnabled = canModifyRMChildren();
        }

        if (l_isButtonEnabled == false)
        {
            l_button.setState("STATE_DISABLED");
        }

        return l_button;
    }

    /**
     * Gets a button that is used to Create to a bookmark from toolbar. <br/>
     * 
     * <pre>
     * Button Attributes:
     *   <ul>
     *     <li> Name: {@link #CREATE_BOOKMARK_TOOLBAR}
     *     <li> JS Name: createBookmark
     *     <li> Image: <code>buttonimages button_newbookmark</code>
     *     <li> Text: {@link WebviewMessageResources#XM_CREATE_BOOKMARK}
     *   </ul>
     * When you press this button it creates a bookmark for the first selected entry.
     * </pre>
     * @return the button, or <code>null</code> for ticket or unauthenticated users.
     */
    public ToolbarButton getCreateBookmarkToolbar()
    {
        ToolbarButton l_button = null;
        // Ticket and unauthenticated users get no bookmark button at all. The handler bookmarks
        // only the first selected entry, which matches APPLIES_TO_ONE_ONLY.
        if (getAction().isTicketUser() == false && getAction().isUnauthenticatedUser() == false)
        {
            l_button = new ToolbarButton(ButtonFactory.CREATE_BOOKMARK_TOOLBAR, null, "buttonimages button_newbookmark", m_action.getText("XM_CREATE_BOOKMARK"));
            l_button.setOnclickHandlerString("xy.app.createBookmark(xy.app.getSelectedEntries()[0].id);");
            l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
            l_button.setAppliesToType("BSFDX");
            l_button.setTipText(m_action.getText("XM_BUTTON_BOOKMARK_TOOLTIP"));
        }
        return l_button;
    }

    /**
     * Gets the create Bookmark Folder button<br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li>Image: <code>buttonimages button_new_bookmark_folder</code>
     *     <li> Caption: {@link WebviewMessageResources#XM_CREATE_BOOKMARK_FOLDER}
     *   </ul>
     *
     * </pre>
     * @return A new Bookmark Folder button, or <code>null</code> for ticket or unauthenticated users.
     */
    public ToolbarButton getCreateBookmarkFolder()
    {
        ToolbarButton l_button = null;
        if (getAction().isTicketUser() == false && getAction().isUnauthenticatedUser() == false)
        {
            l_button = new ToolbarButton(ButtonFactory.CREATE_BOOKMARK_FOLDER, null, "buttonimages button_new_bookmark_folder", m_action.getText("XM_CREATE_BOOKMARK_FOLDER"));
            l_button.setOnclickHandlerString("xy.app.createBookmarkFolder();");
        }
        return l_button;
    }

    /**
     * Gets the Move bookMark button<br/>
     *
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li>Image: <code>buttonimages button_move</code>
     *     <li> Caption: {@link WebviewMessageResources#MOVE}
     *   </ul>
     *   
     *   When you click this button you can move the selected bookmark into a different bookmark folder.
     * 
     * </pre>
     * @return A new move bookmark button, or <code>null</code> for ticket or unauthenticated users.
     */
    public ToolbarButton getMoveBookmarkItems()
    {
        ToolbarButton l_button = null;
        if (getAction().isTicketUser() == false && getAction().isUnauthenticatedUser() == false)
        {
            l_button = new ToolbarButton(ButtonFactory.MOVE_BOOKMARK, null, "buttonimages button_move", m_action.getText("MOVE"));
            l_button.setAppliesToNumber("APPLIES_TO_MULTIPLE");
            l_button.setOnclickHandlerString("xy.app.moveBookmarkItems();");
        }
        return l_button;
    }

    /**
     * Gets the Edit Bookmark button<br/>
     *
     * <pre>
     * Button Properties:
     *  <ul>
     *     <li>Image: <code>buttonimages button_edit</code>
     *     <li> Caption: {@link WebviewMessageResources#EDIT}
     *   </ul>
     *  After the button is clicked it will call xy.app.editBookmark();
     * 
     * </pre>
     * @return A edit bookmark button.
     */
    public ToolbarButton getEditBookmark()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.EDIT_BOOKMARK, null, "buttonimages button_edit", m_action.getText("EDIT"));
        l_button.setOnclickHandlerString("xy.app.editBookmark();");
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("BSFDX");
        return l_button;
    }

    /**
     * Gets the Delete Bookmark button<br/>
     * 
     * <pre>
     * Button Properties:
     *   <ul>
     *     <li> Image: <code>buttonimages button_delete</code>
     *     <li> Caption: {@link WebviewMessageResources#DELETE}
     *   </ul>
     * After the button is clicked it will call xy.app.deleteBookmarks();
     *
     * </pre>
     * @return A new delete button.
     */
    public ToolbarButton getDeleteBookmark()
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.DELETE_BOOKMARK, null, "buttonimages button_delete", m_action.getText("DELETE"));
        l_button.setOnclickHandlerString("xy.app.deleteBookmarks();");
        l_button.setAppliesToNumber("APPLIES_TO_MULTIPLE");
        l_button.setAppliesToType("BSFDX");
        return l_button;
    }

    /**
     * Gets the upload button <br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #UPLOAD}
     *     <li> Image: <code>buttonimages button_overwrite</code>
     *     <li> Caption: {@link WebviewMessageResources#UPLOAD_FILE_LABEL} or {@link WebviewMessageResources#VIEWDOC_OVERWRITE}
     *   </ul>
     * </pre>
     * @return The upload button. It is inactive in the root or if the current entry is not writeable.
     * @throws BridelinException
     */
    public ToolbarButton getUpload(boolean p_overwrite) throws BridelinException
    {
        return getUpload(p_overwrite, "");
    }

    /**
     * Gets the upload button <br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #UPLOAD}
     *     <li> Image: <code>buttonimages button_overwrite</code>
     *     <li> Caption: {@link WebviewMessageResources#UPLOAD_FILE_LABEL} or {@link WebviewMessageResources#VIEWDOC_OVERWRITE}
     *   </ul>
     * </pre>
     * @param p_overwrite If <code>true</code> then the overwrite caption is used
     * @param p_href Custom href to use; if empty the upload path is used
     * @return The upload button. It is inactive in the root or if the current entry is not writeable.
     * @throws BridelinException
     */
    public ToolbarButton getUpload(boolean p_overwrite, String p_href) throws BridelinException
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.UPLOAD, null, "buttonimages button_overwrite", p_overwrite ? m_action.getText("VIEWDOC_OVERWRITE") : m_action
                .getText("UPLOAD_FILE_LABEL"));

        // getEntryName must not be null here. Root or a non-writeable entry gives an inactive
        // button with no href.
        boolean l_isRoot = m_action.getEntryName().equals("/");
        boolean l_canWriteContext = m_action.getContext().isEntryWriteable(m_action.getEntry());
        if (l_isRoot == false && l_canWriteContext == true)
        {
            // A null or empty p_href falls back to the generated upload path. The one-argument
            // overload passes "" to pick that path.
            if (p_href != null && p_href.length() > 0)
            {
                l_button.setHref(p_href);
            }
            else
            {
                l_button.setHref(Upload.getPrintUploadPath(m_action.getContext().getContextUser(), m_action.getEntryName(), "", m_action.getSecurityToken(), m_action.getContext()));
            }

        }
        else
        {
            l_button.setState("STATE_INACTIVE");
        }

        // tool tip
        l_button.setTipText(m_action.getText("XM_BUTTON_UPLOAD_TOOLTIP"));

        return l_button;
    }

    /**
     * Gets the supersede button for the RM Folder View.<br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #SUPERSEDE_RECORD}
     *     <li> Image: <code>buttonimages button_supercede</code>
     *     <li> Caption: {@link WebviewMessageResources#VIEWDOC_SUPERSEDE}
     *   </ul>
     * </pre>
     * @return A supersede button.
     */
    public ToolbarButton getSupersedeRecord(FileSystemEntry p_entry)
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.SUPERSEDE_RECORD, null, "buttonimages button_supercede", m_action.getText("VIEWDOC_SUPERSEDE"));
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("F");
        // p_entry must not be null. The same holds for the other record and email-record getters
        // that take an entry.
        String l_supersedeURL = m_action.getUrlFactory().getSupersedeRecordURL(p_entry.getName());
        l_button.setOnclickHandlerString("xy.app.goWebui('" + l_supersedeURL + "', 'SUPERSEDE_RECORD')");
        return l_button;
    }

    /**
     * Gets a button to make a record from a file
     * @param p_entry The current entry that is being looked at.
     * @return A button to make the record. 
     */
    public ToolbarButton getMakeRecord(FileSystemEntry p_entry)
    {
        ToolbarButton l_button = null;
        // The "info-" argument is passed to RMUpload as is.
        String l_makeRecordUrl = RMUpload.getPrintMakeRecordFromFilePath(p_entry.getName(), "info-", getAction().getSecurityToken());
        String l_onclickHanlder = "xy.app.goWebui('" + l_makeRecordUrl + "', 'MAKE_RECORD')";

        l_button = new ToolbarButton(ButtonFactory.MAKE_RECORD, null, "buttonimages button_makerecord", m_action.getText("MAKE_RECORD"));
        l_button.setOnclickHandlerString(l_onclickHanlder);
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("F");
        return l_button;
    }

    /**
     * Gets the Create Record Version button for the RM Folder View.<br/>
     * <pre>Button Properties:
     * <ul>
     * <li> Name: CREATE_RECORD_VERSION
     * <li> Image: buttonimages button_createrecordversion
     * <li> Caption: NEW_RECORD_VERSION
     * </ul>
     * </pre>
     * @return A new create record version button.
     */
    public ToolbarButton getCreateRecordVersion(FileSystemEntry p_entry)
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.CREATE_RECORD_VERSION, null, "buttonimages button_createrecordversion", m_action.getText("NEW_RECORD_VERSION"));
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("F");
        String l_createRecordVersionUrl = m_action.getUrlFactory().getCreateRecordVersionURL(p_entry.getName());
        l_button.setOnclickHandlerString("xy.app.goWebui('" + l_createRecordVersionUrl + "', 'NEW_RECORD_VERSION')");
        return l_button;
    }

    /**
     * This button is only available for the RM email view
     * @param p_entry The current entry that is being looked at.
     * @return A button to reply to an email.
     */
    public ToolbarButton getReplyEmailRecord(FileSystemEntry p_entry)
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.REPLY_EMAIL_RECORD, null, "buttonimages button_replyemail", m_action.getText("REPLY"));
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("F");
        String l_replyURL = m_action.getUrlFactory().getReplyEmailRecordURL(p_entry.getName());
        l_button.setOnclickHandlerString("xy.app.goWebui('" + l_replyURL + "', 'REPLY')");
        return l_button;
    }

    /**
     * This button is only available for the RM email view
     * @param p_entry The current entry that is selected
     * @return A forward email button 
     */
    public ToolbarButton getForwardEmailRecord(FileSystemEntry p_entry)
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.FORWARD_EMAIL_RECORD, null, "buttonimages button_forwardemail", m_action.getText("FORWARD"));
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("F");
        String l_forwardURL = m_action.getUrlFactory().getForwardEmailRecordURL(p_entry.getName());
        l_button.setOnclickHandlerString("xy.app.goWebui('" + l_forwardURL + "', 'FORWARD')");
        return l_button;
    }

    /**
     * This button is only available for the RM email view
     * @param p_entry the current entry that is being looked at
     * @return A button to put the email back in its folder.
     */
    public ToolbarButton getPutBackEmailRecord(FileSystemEntry p_entry)
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.PUT_BACK_EMAIL_RECORD, null, "buttonimages button_putbackemail", m_action.getText("PUT_BACK_IN_FOLDER"));
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
        l_button.setAppliesToType("F");
        String l_putBackURL = m_action.getUrlFactory().getPutBackEmailRecordURL(p_entry.getName());
        l_button.setOnclickHandlerString("xy.app.goWebui('" + l_putBackURL + "', 'PUT_BACK_IN_FOLDER')");
        return l_button;
    }

    /**
     * Gets a Webfolder button for folder view
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #WEB_FOLDER}
     *     <li> Image: <code>buttonimages button_webfolder httpFolder</code>
     *   </ul>
     *   
     * Only available when the browser is web folder compatible. <br>
     * If the web folder URL is longer than 100 characters an error message is shown instead.
     * </pre>
     * @return A new webfolder button, or <code>null</code> if the browser is not web folder compatible.
     * @throws Exception
     */

    public ToolbarButton getWebFolder() throws Exception
    {

        // here we build a java script that will execute on the client side.

        ToolbarButton l_button = null;
        if (getWebFolderCompatible())
        {
            // Computed only for compatible browsers, since the button is null otherwise.
            String l_href = m_action.getFullWebFolderURL(m_action.getEntryName()); 

            l_button = new ToolbarButton(WEB_FOLDER, null, "buttonimages button_webfolder httpFolder", m_action.getText("WEBFOLDER_LAUNCH"));
            l_button.setTarget("_new");
            l_button.setTipText(m_action.getText("XM_BUTTON_WEBFOLDER_LAUNCH_TOOLTIP"));

            // URLs longer than 100 characters are refused, and the click shows WEBFOLDER_TOO_LONG
            // instead of navigating. JSONObject.quote makes the URL and the message safe
            // JavaScript string literals.
            if (l_href.length() <= 100)
            {
                l_button.setOnclickHandlerString("this.getContainerElement().navigateFrame(decodeURIComponent(" + JSONObject.quote(l_href) + "), '_new');");
            }
            else
            {
                l_button.setOnclickHandlerString("xy.app.displayErrorMessage(" + JSONObject.quote(m_action.getText("WEBFOLDER_TOO_LONG")) + ");");
            }

        }
        return l_button;

    }

    /**
     * Creates a quick search Button<br/>
     *
     * <pre>Button Properties:
     *   <ul>
     *     <li> Name: {@link #QUICK_SEARCH_EXECUTE}
     *     <li> Image: <code>iconimages icon_search</code>
     *     <li> Caption: {@link WebviewMessageResources#SEARCH_FILES}
     *   </ul>
     * </pre>
     * @return A Search Button; clicking the button executes the quick search.
     * @throws Exception
     */
    public ImageButton getSearchExecute() throws Exception
    {
        ImageButton l_button = new ImageButton(ButtonFactory.QUICK_SEARCH_EXECUTE, null, "iconimages icon_search", m_action.getText("SEARCH_FILES"));
        l_button.setOnclickHandlerString("xy.app.doQuickSearch();");

        return l_button;
    }

    /**
     * Gets a button that opens the search options for the current entry.
     * @return the open search button
     * @throws Exception
     */
    public ImageButton getOpenSearch() throws Exception
    {
        ImageButton l_button = new ImageButton(ButtonFactory.SEARCH_FORM_OPEN, null, "iconimages icon_expand", m_action.getText("XM_BUTTON_OPEN_SEARCH_OPTIONS"));
        // RM spaces open the search in MENU mode and others in STANDARD mode. The entry name is
        // passed through javascriptString before it is put into the script.
        l_button.setOnclickHandlerString("xy.app.getSearchManager().openSearch(" + getAction().javascriptString(m_action.getEntryName()) + 
                "," + (getAction().isRMSpace() ? "'MENU'" : "'STANDARD'") + ",true,this);");
        
        return l_button;
    }

    /**
     * Gets a button that closes the advanced search options.
     * @return the close search button
     * @throws Exception
     */
    public ImageButton getCloseSearch() throws Exception
    {
        ImageButton l_button = new ImageButton(ButtonFactory.SEARCH_FORM_CLOSE, null, "iconimages icon_collapse", m_action.getText("XM_BUTTON_CLOSE_SEARCH_OPTIONS"));
        l_button.setOnclickHandlerString("xy.app.closeAdvancedSearch();");
        return l_button;
    }

    /**
     * Whether or not the browser is capable of Web Folders
     * @return <code>true</code> if the current request comes from a web folder compatible browser
     */
    public boolean getWebFolderCompatible()
    {
        
        return ServletUtil.isWebFolderCompatible(BridelinAction.getHttpServletRequest()); 

    }

    /**
     * This will return all the allowed toolbar buttons for the left toolbar in the order defined in
     * {@link FileManagerUtil#ALL_TOOLBAR_BUTTONS_ORDERED} please grep on ADD TOOLBAR BUTTON HERE
     * @return the allowed left toolbar buttons
     * @throws Exception
     */
    public ToolbarButton[] getAllowableLeftToolbarButtons() throws Exception
    {
        // The result follows the order of FileManagerUtil.ALL_TOOLBAR_BUTTONS_ORDERED, not the
        // order of the checks in lookupLeftToolbarButton. To add a left toolbar button, add its ID
        // to that array and add a branch to the lookup; missing either one leaves the button out.
        List<ToolbarButton> l_buttonsArr = new ArrayList<ToolbarButton>();
        Button l_button = null;
        String[] l_allButtonNamesInOrder = FileManagerUtil.ALL_TOOLBAR_BUTTONS_ORDERED;
        for (String l_buttonID : l_allButtonNamesInOrder)
        {
            // Every ID is looked up with search mode off, so MANAGE always gets the non-search
            // variant here. An ID that the lookup does not know, or whose getter returns null, is
            // skipped rather than added.
            l_button = lookupLeftToolbarButton(l_buttonID, false);
            if (l_button != null)
            {
                // Every getter reachable from lookupLeftToolbarButton returns a ToolbarButton, so
                // this cast holds. A new branch that returns another Button type would throw
                // ClassCastException here.
                l_buttonsArr.add((ToolbarButton) l_button);
            }
        }
        // If nothing matches, the result is an empty array, never null.
        return l_buttonsArr.toArray(new ToolbarButton[0]);
    }

    /**
     * This creates a edit ticket button in the Admin view
     * @return a ticket button for the toolbar
     * @throws Exception
     */
    public ToolbarButton getEditTicket() throws Exception
    {

        ToolbarButton l_button = new ToolbarButton(ButtonFactory.EDIT_TICKET, null, "buttonimages button_edit", m_action.getText("EDIT"));
        l_button.setOnclickHandlerString("xy.app.editTicket();");
        l_button.setAppliesToNumber("APPLIES_TO_ONE_ONLY");

        return l_button;
    }

    /**
     * This creates a delete ticket button in the Admin view
     * @return a ticket button for the toolbar
     * @throws Exception
     */
    public ToolbarButton getDeleteTicket() throws Exception
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.DELETE_TICKET, null, "buttonimages button_delete", m_action.getText("DELETE"));

        l_button.setAppliesToType("BSFDX");

        l_button.setOnclickHandlerString("xy.app.deleteTickets();");

        return l_button;
    }

    /**
     * creates a button to unsubscribe a subscription.
     * @return the unsubscribe button
     * @throws Exception
     */
    public ToolbarButton getUnsubscribeSubscription() throws Exception
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.UNSUBSCRIBE_SUBSCRIPTION, null, "buttonimages button_delete", m_action.getText("SUBSCRIPTIONS_UNSUBSCRIBE"));

        l_button.setAppliesToType("BSFDX");
        l_button.setOnclickHandlerString("xy.app.unsubscribe();");
        return l_button;
    }


    /**
     * getter for the {@link BridelinAction}.
     * @return the action responsible for this factory
     */
    protected BridelinAction getAction()
    {
        return m_action;
    }

    /**
     * p_active false only marks the button inactive. The handler and the APPLIES_TO rules are
     * still set.
     */
    protected ToolbarButton getCopy(boolean p_active)
    {
        ToolbarButton l_button = new ToolbarButton(ButtonFactory.COPY, null, "buttonimages button_copy", m_action.getText("COPY"));

        l_button.setOnclickHandlerString("xy.app.copyFiles()");
        l_button.setAppliesToNumber("APPLIES_TO_MULTIPLE");
        l_button.setAppliesToType("BSFDX");
        l_button.setTipText(m_action.getText("XM_BUTTON_COPY_TOOLTIP"));
        if (!p_active)
        {
            l_button.setState("STATE_INACTIVE");
        }

        return l_button;
    }

    /**
     * Returns false for a non-directory. For a directory, returns false only when it limits the
     * allowed document classes and names no default class. Example: allowed classes of length 2
     * with a null default gives false; a null or empty list gives true.
     */
    protected boolean classificationAllowsXapp() throws BridelinException
    {
        if (m_action.getEntry() instanceof FileSystemDirectory)
        {
            FileSystemDirectory l_dir = (FileSystemDirectory)m_action.getEntry();
            // getAllowedDocumentClasses is called twice. The null check must run before the length
            // check, or a directory without restrictions would throw.
            if (l_dir.getAllowedDocumentClasses() != null && l_dir.getAllowedDocumentClasses().length > 0 && l_dir.getDefaultAllowedDocumentClass() == null)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean isFile() throws BridelinException
    {
        if (m_isFile == null)
        {
            // The result is cached on first call and reused for the life of this factory. A change
            // of entry on the action afterwards is not seen here. A null action counts as not a
            // file.
            m_isFile = (m_action != null) && (m_action.getEntry()instanceof FileSystemFile);
        }
        return m_isFile;
    }

    /**
     * Root gives false before any lookup, so getParentFullName is never called on "/". Otherwise
     * the result is read access on the parent.
     */
    private boolean canUserGoUp() throws BridelinException
    {
        // return false if we are already in the root directory
        if (isRootDir())
        {
            return false;
        }

        String l_parentName = FileSystemUtil.getParentFullName(m_action.getEntryName());
        VirtualServer l_vServer = m_action.getVServer();
        // The last argument of findEntry is false. Whether a missing parent comes back as null,
        // and how isEntryReadable treats that, depends on those calls.
        FileSystemEntry l_parentEntry = FileSystem.findEntry(l_vServer, l_parentName, false, m_action.getContext());

        return m_action.getContext().isEntryReadable(l_parentEntry);

    }

    /**
     * Move shares the per-selection rules with delete (perm xY, multiple, unlocked) but sets no
     * type filter.
     */
    private ToolbarButton createMove()
    {
        ToolbarButton l_button = null;
        l_button = new ToolbarButton(ButtonFactory.MOVE, null, "buttonimages button_move", m_action.getText("MOVE"));

        l_button.setOnclickHandlerString("xy.app.moveFiles();");
        l_button.setAppliesToNumber("APPLIES_TO_MULTIPLE");

        l_button.setAppliesToPerm("xY");
        l_button.setAppliesToLockedEntries(false);
        l_button.setTipText(m_action.getText("XM_BUTTON_MOVE_TOOLTIP"));

        return l_button;
    }

    /**
     * For the RM root, series, record categories and record folders check that the user can modify their children.
     * @return true if you can modify the children of the current RM object
     * @throws BridelinException
     */
    private boolean canModifyRMChildren() throws BridelinException
    {
        // Outside the RM root, series, record category and record folder, the result stays true.
        // Delete, move and rename are then limited only by their own checks.
        boolean l_canModifyChildren = true;
        // The RM root is found by comparing the full entry name to the virtual server's RM root
        // path. This test must come before the type tests below.
        boolean l_isRMRoot = getAction().getEntry().getName().equals(RecordsManager5015.getRMRootDirectory(getAction().getVServer()));

        if (l_isRMRoot)
        {
            // for series
            l_canModifyChildren = getAction().getUiAbilities().hasAbility("XY_ABILITY_TO_MODIFY_SERIES");
        }
        else if (WebviewRMUtil.isSeries(getAction().getEntry()))
        {
            // for record categories
            l_canModifyChildren = getAction().getUiAbilities().hasAbility("XY_ABILITY_TO_MODIFY_RECORD_CATEGORIES");
        }
        else if (WebviewRMUtil.isRecordCategory(getAction().getEntry()))
        {
            // for record folders or records
            l_canModifyChildren = getAction().getUiAbilities().hasAbility("XY_ABILITY_TO_MODIFY_RECORD_FOLDERS") || getAction().getUiAbilities().hasAbility("XY_ABILITY_TO_MODIFY_RECORDS");
        }
        else if (WebviewRMUtil.isRecordFolder(getAction().getEntry()))
        {
            // for records
            l_canModifyChildren = getAction().getUiAbilities().hasAbility("XY_ABILITY_TO_MODIFY_RECORDS");
        }
        return l_canModifyChildren;
    }

    private ToolbarButton createDelete()
    {
        ToolbarButton l_button = null;

        l_button = new ToolbarButton(ButtonFactory.DELETE, null, "buttonimages button_delete", m_action.getText("DELETE"));
        l_button.setOnclickHandlerString("xy.app.deleteFiles();");
        l_button.setAppliesToPerm("xY");
        l_button.setAppliesToNumber("APPLIES_TO_MULTIPLE");
        l_button.setAppliesToLockedEntries(false);
        l_button.setTipText(m_action.getText("XM_BUTTON_DELETE_TOOLTIP"));

        return l_button;

    }

    private boolean isRootDir()
    {

        return "/".equals(m_action.getEntryName());
    }

    // ivars
    private BridelinAction m_action = null;
    private Boolean m_isFile = null;

    static
    {
        ClassVersionCache
                .addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/ButtonFactory.java#1 $");
    }

}
