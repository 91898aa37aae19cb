package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Bookmark;
import com.bridelin.security.api.BookmarkFolder;
import com.bridelin.security.api.BookmarkItem;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.main.actions.BookmarkUtil;
import com.bridelin.webview.main.actions.SearchUtil;
import com.bridelin.webview.search.SearchManager;
import com.bridelin.webview.wiki.WikiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON arrays for the tab dropdown menus. Each item has an HTML-escaped "text" plus one of
 * "url", "onclick" holding a function, or "submenu". Submenu ids come from a counter on this
 * instance.
 */
public class DropDownMenuFactory
{
    protected BridelinAction m_action;
    
    public DropDownMenuFactory(BridelinAction p_action)
    {
        m_action = p_action;
    }
    
    /**
     * Gets the JSON for the "Bookmarks" tab's dropdown menu.
     * 
     * <ul>
     *   <li>For a non-ticket user, this will return:
     *     <ol>
     *       <li>A link to the Manage Bookmarks page</li>
     *       <li>A list of "Bookmarks" associated with the "Bookmarks" tab</li>
     *     </ol>
     *   </li>
     *   <li>For a ticket user, this will only return the list of "Bookmarks"</li>
     * </ul>
     * 
     * @return Some JSON other page wrappers can use to generate the Bookmarks tab's dropdown menu
     * @throws JSONException
     * @throws BridelinException
     */
    public JSONArray getBookmarksMenuJSON() throws JSONException, BridelinException
    {
        // The manage link, when added, always comes first, ahead of the bookmarks.
        JSONArray l_ret = new JSONArray();
        // Only add the "Manage Bookmarks" link if the user is not a ticket user
        if (!m_action.isTicketUser()) {
            JSONObject l_itemJSON = new JSONObject();
            l_itemJSON.put("text", ServletUtil.makeHtmlSafe(m_action.getText("XM_LABEL_MANAGE_BOOKMARKS")));
            l_itemJSON.put("classname", "dropdownMenuManageText");
            l_itemJSON.put("url", m_action.getUrlFactory().getManageBookmarksURL(m_action.getEntryName()));
            l_ret.put(l_itemJSON);
        }
        
        JSONArray l_bookmarks = getBookmarksJSON();
        
        // Bookmarks are copied one by one so they follow the manage link in one flat array instead
        // of as a nested array.
        for (int i=0; i < l_bookmarks.length(); i++) {
            l_ret.put(l_bookmarks.get(i));
        }
        
        return l_ret;
    }
    
    /**
     * Gets the JSON for the "Searches" tab's dropdown menu.
     * 
     * <ul>
     *   <li>For a non-ticket user, this will return:
     *     <ol>
     *       <li>A link to the Manage Search page</li>
     *       <li>A "Last Search" link (IF the user has done at least one search)</li>
     *       <li>"Bookmarks" associated with the "Searches" tab</li>
     *     </ol>
     *   </li>
     *   <li>For a ticket user, this will only return:
     *     <ol>
     *       <li>A "Last Search" link (IF the user has done at least one search)</li>
     *       <li>"Bookmarks" associated with the "Searches" tab</li>
     *     </ol>
     *   </li>
     * </ul>
     * 
     * @return Some JSON other page wrappers can use to generate the Searches tab's dropdown menu
     * @throws JSONException
     * @throws BridelinException
     */
    public JSONArray getSearchesMenuJSON() throws JSONException, BridelinException
    {
        JSONArray l_ret = new JSONArray();
        if (!m_action.isTicketUser()) {
            JSONObject l_itemJSON = new JSONObject();
            l_itemJSON.put("text", ServletUtil.makeHtmlSafe(m_action.getText("XM_LABEL_MANAGE_SEARCHES")));
            l_itemJSON.put("classname", "dropdownMenuManageText");
            l_itemJSON.put("url", m_action.getUrlFactory().getManageSearchesURL());
            l_ret.put(l_itemJSON);
        }
        
        String l_dasl = SearchManager.getLastSearchDasl(m_action.getContext());
        // The last-search link is added only when a stored DASL query exists for this context;
        // both null and "" leave it out.
        if (l_dasl != null && !"".equals(l_dasl)) {
            l_ret.put(getLastSearchJSON());
        }
        
        // Saved searches follow in the order the helper returns them, after the manage and
        // last-search items.
        String[] l_searches = SearchUtil.getSortedBookmarkedSearchNames();
        
        for (String l_search : l_searches) {
            l_ret.put(getSavedSearchJSON(l_search));
        }

        return l_ret;
    }
    
    /**
     * Gets the JSON for the "Bookmarks" section of the "Bookmarks" tab's dropdown menu.
     * 
     * <ol>
     *   <li>Bookmarked directories (the Home folder, the RM Root Folder,
     *   the WF Root folder, and the configured wiki template directory,
     *   where available) show up first</li>
     *   <li>All of the user's bookmarks for this tab are listed</li>
     * </ol>
     * 
     * @return Some JSON for the "Bookmarks" section for the "Bookmarks" tab's dropdown menu.
     * @throws JSONException
     * @throws BridelinException
     */
    protected JSONArray getBookmarksJSON() throws JSONException, BridelinException
    {
        JSONArray l_ret = new JSONArray();
        JSONObject l_itemJSON = null;
        
        FileSystemEntry l_homeDir = m_action.getUserHomeDirectory();
        // The home item is skipped when there is no home directory or its name is empty.
        String l_homeDirName = (l_homeDir != null)? l_homeDir.getName() : null;
        if (l_homeDirName != null && !"".equals(l_homeDirName)) {
            l_itemJSON = getBookmarkedDirectoryJSON(l_homeDirName, m_action.getText("XM_LABEL_HOME_TITLE"));
            l_ret.put(l_itemJSON);
        }
        
        VirtualServer l_vServer = m_action.getVServer();
        
        String l_rmRoot = RecordsManager5015.getRMRootDirectory(l_vServer);
        // The RM item needs both RM enabled and the user's ability to view the RM space.
        if (m_action.isRMEnabled() && m_action.getUiAbilities().canViewRMSpace()) {
            l_itemJSON = getBookmarkedDirectoryJSON(l_rmRoot, m_action.getText("XM_LABEL_RECORDS_MANAGEMENT_SPACE"));
            l_ret.put(l_itemJSON);
        }
        
        // The root item appears only when the user can read "/".
        if (m_action.canUserRead("/")) {
            l_itemJSON = getBookmarkedDirectoryJSON("/", m_action.getText("XM_LABEL_WF_ROOT"));
            l_ret.put(l_itemJSON);
        }       
        
        Context l_context = m_action.getContext();
        FileSystemDirectory l_wikiTemplateDir = WikiUtil.getWikiTemplateDir( l_vServer, l_context );
        // The wiki template item needs the directory to exist, be readable in this context, and
        // the user to have wiki ability; the null check must stay first because the next test
        // calls into the directory.
        if( null != l_wikiTemplateDir && l_context.isEntryReadable(l_wikiTemplateDir) && WikiUtil.hasWikiAbility( m_action.getUserBase(), l_vServer, l_context ) )
        {
            l_itemJSON = getBookmarkedDirectoryJSON(l_wikiTemplateDir.getName(), m_action.getText("XM_WIKI_TEMPLATE_DIR"));
            l_ret.put(l_itemJSON);
        }
       
        // Bookmarks for which no JSON can be built come back null and are left out, so the menu
        // may hold fewer items than there are bookmarks.
        for (BookmarkItem l_bookmarkItem : BookmarkUtil.getSortedBookmarks()) {
            JSONObject l_item = getBookmarkItemJSON(l_bookmarkItem);
            if (l_item != null) {
                l_ret.put(l_item);
            }
        }
        return l_ret;
    }
    
    
    /**
     * Gets JSON for a bookmarked directory
     * @param p_entryName The full WebDAV path to the bookmarked directory
     * @param p_title The name of the bookmarked directory
     * @throws JSONException
     */
    protected JSONObject getBookmarkedDirectoryJSON(String p_entryName, String p_title) throws JSONException
    {
        JSONObject l_itemJSON = new JSONObject();
        // A null title falls back to the entry path as the visible text.
        l_itemJSON.put("text", ServletUtil.makeHtmlSafe((p_title != null) ? p_title : p_entryName));
        l_itemJSON.put("url", m_action.getUrlFactory().getFileManagerURL(p_entryName));
        return l_itemJSON;
    }
    
    /**
     * Gets JSON for the "Last Search" item in the "Saved Searches" section of the "Searches" tab's dropdown menu
     * @throws JSONException
     */
    protected JSONObject getLastSearchJSON() throws JSONException
    {
        JSONObject l_lastSearchItemJSON = new JSONObject();
        l_lastSearchItemJSON.put("text", ServletUtil.makeHtmlSafe(m_action.getText("XM_LABEL_LAST_SEARCH")));
        l_lastSearchItemJSON.put("url", m_action.getUrlFactory().getLastSearchURL());
        return l_lastSearchItemJSON;
    }
    
    /**
     * Gets JSON for an item in the "Saved Searches" section of the "Searches" tab's dropdown menu
     * @param p_searchName The name of the saved search
     * @throws JSONException
     */
    protected JSONObject getSavedSearchJSON(String p_searchName) throws JSONException
    {
        JSONObject l_itemJSON = new JSONObject();
        l_itemJSON.put("text", ServletUtil.makeHtmlSafe(p_searchName));
        l_itemJSON.put("url", m_action.getUrlFactory().getSavedSearchURL(p_searchName));
        return l_itemJSON;
    }
    
    /**
     * Gets the JSON for a bookmark folder.
     * 
     * @param p_bookmarkFolder The bookmark folder to get the JSON for
     * @return Some JSON representing the bookmark folder
     * @throws BridelinException
     * @throws JSONException
     */
    private JSONObject getBookmarkFolderJSON(BookmarkFolder p_bookmarkFolder) throws BridelinException, JSONException
    {
        JSONObject l_json = new JSONObject();
        l_json.put("text", ServletUtil.makeHtmlSafe(p_bookmarkFolder.getDisplayName()));
        
        //Create the submenu JSON object with a unique id
        JSONObject l_submenu = new JSONObject();
        // The counter moves on for every folder, nested ones included, so ids differ within one
        // build: a folder gets bookmarkSubmenu0 and a folder inside it bookmarkSubmenu1.
        l_submenu.put("id", "bookmarkSubmenu" + m_bookmarkSubmenuCount++);
        JSONArray l_itemdata = new JSONArray();
        
        // Recurses through getBookmarkItemJSON, so folders nest to any depth and items that yield
        // null are dropped.
        for (BookmarkItem l_bookmarkItem : p_bookmarkFolder.getBookmarkItems()) {
            JSONObject l_item = getBookmarkItemJSON(l_bookmarkItem);
            if (l_item != null) {
                l_itemdata.put(l_item);
            }
        }
        
        //Finishing getting the submenu's JSON and put it in l_json
        l_submenu.put("itemdata", l_itemdata);
        l_json.put("submenu", l_submenu);

        return l_json;
    }
    
    /**
     * Gets the JSON for a bookmarked xapp. This will either be the URL to the xapp index.html
     * or, if the xapp is a wiki or a drop box, an onclick handler rendered as Javascript.
     * 
     * @param p_bookmark The bookmark to get the xapp for
     * @param p_xapp The xapp the bookmark points to
     * @return Some JSON representing the xapp
     * @throws JSONException Just in case
     * @throws BridelinException For exceptions
     */
    private JSONObject getBookmarkedXappJSON(Bookmark p_bookmark, FileSystemEntry p_xapp) throws JSONException, BridelinException
    {
        JSONObject l_json = new JSONObject();
        l_json.put("text", ServletUtil.makeHtmlSafe(p_bookmark.getDisplayName()));
        
        // Wikis open index.wiki with the stk value as a query parameter; all other xapps open
        // index.html.
        String l_appFile = "index.html";
        if(FileManagerUtil.isWiki(p_xapp)) {
            l_appFile = "index.wiki?stk=" + m_action.getStk();
            JSONObject l_onclick = new JSONObject();
            // The result of javascriptString is inserted directly as the window.open argument, so
            // it must be a quoted JavaScript literal. The page opens in a new window.
            l_onclick.put("fn", JsonUtil.getUnescapedJS("function(){window.open(" + m_action.javascriptString(m_action.getFullWebdavURL(p_xapp.getName())
                + "/" + l_appFile) + ", \"_blank\");}"));
            l_json.put("onclick", l_onclick);
        } else if (FileManagerUtil.isDropBox(p_xapp)) {
            JSONObject l_onclick = new JSONObject();
            l_onclick.put("fn", JsonUtil.getUnescapedJS("function(){window.open(" + m_action.javascriptString(m_action.getUrlFactory().getViewDropBoxURL(p_xapp.getName()))
                    + ", \"_blank\");}"));
            l_json.put("onclick", l_onclick);
        } else {
            // Plain xapps get a url instead of an onclick, so they open like any other menu link.
            l_json.put("url", m_action.getFullWebdavURL(p_xapp.getName()) + "/" + l_appFile);
        }
        
        return l_json;
    }
    
    /**
     * Gets the JSON for a bookmark
     * 
     * @return Some JSON representing the bookmark
     * @throws JSONException Just in case
     * @throws BridelinException Just in case
     */
    private JSONObject getBookmarkJSON(Bookmark p_bookmark) throws BridelinException, JSONException
    {
        String bookmarkedEntryID = p_bookmark.getBookmarkedEntryID();
        // The bookmark stores an entry ID, not a path; it is resolved in the user's context and
        // may no longer exist.
        FileSystemEntry l_bookmarkEntry = FileSystem.findEntryFromEntryID(bookmarkedEntryID, false, m_action.getContext());
        
        //Just in case
        if (l_bookmarkEntry == null || p_bookmark.getDisplayName() == null 
            || p_bookmark.getDisplayName().trim().equals(""))
        {
            // A missing entry or a blank display name yields null, which every caller skips.
            return null;
        }
        
        if (l_bookmarkEntry instanceof FileSystemDirectory) {
            // Xapps are tested first because they are directories too and would otherwise be
            // listed as plain folders.
            if (FileManagerUtil.isXapp(l_bookmarkEntry)) {
                return getBookmarkedXappJSON(p_bookmark, l_bookmarkEntry);
            } else {
                
                return getBookmarkedDirectoryJSON(l_bookmarkEntry.getName(), p_bookmark.getDisplayName());
            }
        } else if (l_bookmarkEntry instanceof FileSystemFile) {
            JSONObject l_itemJSON = new JSONObject();
            l_itemJSON.put("text", m_action.makeHtmlSafe(p_bookmark.getDisplayName()));
            if (m_action.getUseBridelinDrive()) {
                JSONObject l_onclick = new JSONObject();
                // JSONObject.quote turns the WebDAV URL into a JSON string literal, which is also
                // valid JavaScript, for the openInBridelinDrive call.
                l_onclick.put("fn", JsonUtil.getUnescapedJS("function(){xy.app.openInBridelinDrive(" + JSONObject.quote(m_action.getFullWebdavURL(l_bookmarkEntry.getName())) + ");}"));
                l_itemJSON.put("onclick", l_onclick);
            } else {
                boolean l_isEXE = WebuiUtil.isExecuteableFile(l_bookmarkEntry.getName());
                // Non-executable files get bridelin-download=true appended; executable files get
                // the bare WebDAV URL without a ticket.
                l_itemJSON.put("url", m_action.getWebdavURLNoTicket(l_bookmarkEntry.getName()) + ((l_isEXE) ? "" : "?bridelin-download=true"));
            }
            
            return l_itemJSON;
        }
        
        // Entries that are neither a directory nor a file yield null and are left out.
        return null;
    }
    
    /**
     * Gets the JSON representing a {@link Bookmark} or {@link BookmarkFolder}
     * 
     * @param p_bookmarkItem The Bookmark or BookmarkFolder to get the JSON for
     * @return Some JSON representing the BookmarkItem, or null if the BookmarkItem is not a Bookmark or BookmarkFolder
     * @throws BridelinException For errors
     * @throws JSONException Just in case
     */
    private JSONObject getBookmarkItemJSON(BookmarkItem p_bookmarkItem) throws BridelinException, JSONException
    {
        if (p_bookmarkItem instanceof BookmarkFolder) {
            return getBookmarkFolderJSON((BookmarkFolder) p_bookmarkItem);
        } else if (p_bookmarkItem instanceof Bookmark) {
            return getBookmarkJSON((Bookmark) p_bookmarkItem);
        }
        
        // Other BookmarkItem kinds yield null, which every caller skips.
        return null;
    }

    /**
     * Never reset, so ids keep growing if the same factory builds menus more than once.
     */
    private int m_bookmarkSubmenuCount = 0;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/DropDownMenuFactory.java#1 $");
    }
}
