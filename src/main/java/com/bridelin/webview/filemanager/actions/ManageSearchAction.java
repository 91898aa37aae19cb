/*
 * Backs the page that manages the user's saved searches. execute loads the saved search names,
 * sorted. getConfig passes the client its URLs, message texts and toolbar buttons.
 * deleteSearchNames removes the names submitted through setSearchNamesToBeProcessed, then reports
 * them and reloads the list. Failures become an error message on the page rather than a different
 * result, since every entry point returns "success".
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.search.SearchManager;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.widgets.UiAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ManageSearchAction extends BridelinAction {

    /**
     * The part after "!" is the name of the deleteSearchNames method; getDeleteSearchUrl builds
     * its URL from this path.
     */
    public static String DELETE_SEARCH_ACTION_PATH = "manageSearch!deleteSearchNames";

    /**
     * Exposed through getHeader; nothing in this class changes it from true.
     */
    private boolean m_header = true;

    public String execute() {
        try {
            // If loading fails, m_searchNameList keeps its earlier value, an empty array at first,
            // so the page still renders.
            setSearchNameList();
        } catch (BridelinException l_ex) {
            WebuiLog.logError("ManageSearchAction:50", "Unidentified error in obtaining search names from database", l_ex);
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
        }
        return "success";
    }
    
    public boolean getHeader() {
        return m_header;
    }

    public JSONObject getConfig() {

        JSONObject l_config = new JSONObject();
        try {
            putJsonEntry(l_config, "finishUrl", getFinishUrl());
            putJsonEntry(l_config, "XM_ERROR_DELETE_SEARCH_NAME", getText("XM_ERROR_DELETE_SEARCH_NAME"));
            putJsonEntry(l_config, "XM_ERROR_RENAME_SEARCH_NAME", getText("XM_ERROR_RENAME_SEARCH_NAME"));
            putJsonEntry(l_config, "NO_SEARCHES", getText("NO_SEARCHES"));
            putJsonEntry(l_config, "renameModalUrl", getRenameModalUrl());
            putJsonEntry(l_config, "finishButtonText", getText("XM_EXIT"));
            putJsonEntry(l_config, "leftTool", JsonUtil.getArrayJSON(getLeftToolbarButtons()));
            putJsonEntry(l_config, "deleteSearchUrl", getDeleteSearchUrl());
            putJsonEntry(l_config, "reloadUrl", getUrlFactory().getManageSearchesURL());
         
        } catch (Exception l_e) {
            WebviewUtil.log("ManageSearchAction:getConfig()", "failed to get JSON config data", l_e);

        }
        return l_config;
    }

    /**
     * For the manage search, the available button are: rename and delete
     */
    public ToolbarButton[] getLeftToolbarButtons() {

        if (m_leftToolbarButtons == null) {

            List<ToolbarButton> l_list = new ArrayList<ToolbarButton>();
            ToolbarButton l_button = null;
            
            l_button = getButtonFactory().getRenameSearch();
            // The rename button runs a client-side handler, and APPLIES_TO_PERM_ANY marks it as
            // applying whatever the user's permission.
            l_button.setOnclickHandlerString("xy.app.doRename();");
            l_button.setAppliesToPerm(UiAction.APPLIES_TO_PERM_ANY);
            if (l_button != null) {
                l_list.add(l_button);
            }

            l_button = getButtonFactory().getDeleteSearchMenuButton();
            if (l_button != null) {
                l_list.add(l_button);
            }

            m_leftToolbarButtons = l_list.toArray(new ToolbarButton[0]);

        }
        return m_leftToolbarButtons;
    }

    public String getFinishUrl() {
        // Leads back to the file manager for the same entry, carrying the security token.
        return getActionPath(getEntryName(), "fileManager", getSecurityToken());
    }

    public String getDeleteSearchUrl() {
        return getActionPath(getEntryName(), DELETE_SEARCH_ACTION_PATH, getSecurityToken());
    }

    
    public String getSubAction() {
    
        return m_subAction;
    }

    public void setSubAction(String p_subAction) {
    
        m_subAction = p_subAction;
    }

    public String[] getSearchNameList() {
        return m_searchNameList;
    }
    public void setSearchNamesToBeProcessed(String[] p_searchNamesToBeProcessed) {
        m_searchNamesToBeProcessed = p_searchNamesToBeProcessed;        
    }
     public String[] getSearchNamesToBeProcessed() {
        return m_searchNamesToBeProcessed;
    }
    public void setNewSearchNameForRename(String p_newSearchNameForRename) {
        m_newSearchNameForRename = p_newSearchNameForRename;        
    }
    public String getNewSearchNameForRename() {
        return m_newSearchNameForRename;
    }

    public String deleteSearchNames() {
        // The success message is set only after the delete call returns. The list is reloaded so
        // the page shows only the remaining names. A failure in the reload still logs an error
        // after the message was set.
        try {
            SearchManager.deleteSavedSearch(getSearchNamesToBeProcessed(), getContext());
            setMsgStatusInternal(getText("XM_MESSAGE_MANAGE_SEARCH_DELETE_SUCESS",
                    new String[] { makeHtmlSafe(getCommaSepSearchNames()) }));
                setSearchNameList();                
        } catch (BridelinException l_ex) {
            WebuiLog.logError("ManageSearchAction:129", "Unidentified error in obtaining search names from database", l_ex);
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
        }
        return "success";
    }

    /**
     * A null result leaves the current list unchanged. The names are sorted in String natural
     * order, which is case-sensitive: ["beta","alpha","Alpha"] becomes ["Alpha","alpha","beta"].
     */
    public void setSearchNameList() throws BridelinException {
        String[] l_searchNames = SearchManager.getSavedSearchNames(getContext());
        if (l_searchNames != null ) {
        	m_searchNameList = l_searchNames;
        	if (m_searchNameList.length > 0) {
        		Arrays.sort(m_searchNameList);
        	}
        }
    }
    
    public String getRenameModalUrl() {
        return getActionPath(getEntryName(), "renameSearchDialog", getSecurityToken());
    }
    

    protected ButtonFactory getButtonFactory() {
        if (m_factory == null) {
            m_factory = new ButtonFactory(this);
        }
        return m_factory;
    }

    /**
     * Joins with "," and no spaces, e.g. ["a","b","c"] gives "a,b,c". The array must be non-null
     * and hold at least one name, because element 0 is read directly.
     */
    protected String getCommaSepSearchNames() {
        String[] l_searchNames = getSearchNamesToBeProcessed();
        String l_temp = l_searchNames[0];
        for (int i = 1; i < l_searchNames.length; i++) {
            l_temp += "," + l_searchNames[i];
        }
        return l_temp;
    }
  
    private ButtonFactory m_factory = null;
    private ToolbarButton[] m_leftToolbarButtons = null;

    /**
     * Starts as an empty array, and only non-null arrays are assigned to it, so getSearchNameList
     * never returns null.
     */
    private String[] m_searchNameList = new String[0];
    private String[] m_searchNamesToBeProcessed = null;
    private String m_newSearchNameForRename = null;
    /**
     * Only stored and returned within this class.
     */
    private String m_subAction = "";

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/ManageSearchAction.java#1 $");
    }
};
