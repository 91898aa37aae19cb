/*
 * Saves the most recent search under a name the user chooses. The first request renders the form
 * page, and the postback calls doSaveSearch(). That method reads the last search's DASL from the
 * context and stores it through SearchManager. It then refreshes the client's saved-searches menu
 * and reports success, or shows an error.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.search.DuplicateSearchNameException;
import com.bridelin.webview.search.SearchManager;

public class SaveSearchModule extends MultipleModule {
    public String execute() {
        return "success";
    }

    @Override
    public String getTitle() {
        return getText("XM_TITLE_SAVE_SEARCH");
    }

    @Override
    public String getJspPath() {
        if( !isPostback()) {
            // Only the first render returns the form page; a postback returns null.
            return m_jspPath;
        }
        
        return null;
    }

    public String getFormAction() {
        return "saveSearchDialog!doSaveSearch";
    }
    
    public void setSavedSearchName(String p_savedSearchName) {
        m_savedSearchName = p_savedSearchName;
    }

    public String getSavedSearchNameCaption() {
        return getText("XM_LABEL_NEW_SEARCH_NAME");
    }
    
    public String doSaveSearch() throws Exception {     
        try {
            // Null and empty names are rejected; the name is not trimmed, so one made of spaces
            // passes.
            if( "".equals(m_savedSearchName) || m_savedSearchName == null ) {
                setErrorString(getText("NO_VALUE"));
                return "success";
            }
            
            // A null DASL skips the add; the steps after it run either way.
            String l_dasl = SearchManager.getLastSearchDasl(getContext());
            
            if(l_dasl != null) {
                SearchManager.addBookmarkedSearch(m_savedSearchName, l_dasl, getContext());
            } 
            
            // update the saved searches menu
            setExtraCallbackActions("xy.getMainMenu().updateSavedSearchesMenu("+getDropDownMenuFactory().getSearchesMenuJSON().toString()+");");
            // The name is HTML-escaped before it is formatted into the success text.
            setSuccessAndHide(getMessageBundle().getFormattedString("XM_MESSAGE_MANAGE_SEARCH_SAVE_SUCESS", ServletUtil.makeHtmlSafe(m_savedSearchName)));
            
        } catch(DuplicateSearchNameException l_dsne) {
            if(WebuiLog.m_bTraceOn) {
                WebuiLog.logTrace("SaveSearchModule:96", l_dsne.getMessage());
            }
            
            // A duplicate name shows the exception's own message as the error.
            setErrorString(makeHtmlSafe(l_dsne.getMessage()));
            
        } catch (BridelinException l_ex) {
            WebuiLog.logError("SaveSearchModule:52", "Unidentified error in obtaining search names from database", l_ex);
            // Only BridelinException is handled here; any other exception propagates, as the
            // throws Exception clause allows.
            setErrorAndHide(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
        }
        
        // Each handled path returns "success"; the outcome travels through the error or success
        // state set above.
        return "success";
    }
    
    /**
     * Form page that getJspPath() returns on the first render.
     */
    private String m_jspPath = "/WEB-INF/webview/xmodule/saveSearchModule.jsp";
    /**
     * Null until setSavedSearchName is called.
     */
    private String m_savedSearchName;
    
    /**
     * Matches the action prefix used in getFormAction().
     */
    public static final String ACTION_PATH = "saveSearchDialog";
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/SaveSearchModule.java#1 $");
    }
}
