/*
 * Reuses the rename dialog to rename a saved search instead of a file entry. The old name is
 * carried as the single action file and the new name as the target path. doRename() hands both to
 * SearchManager.renameSavedSearch and reports the outcome as JavaScript callback strings passed to
 * setCallback, each message wrapped by JSONObject.quote.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.search.DuplicateSearchNameException;
import com.bridelin.webview.search.SearchManager;

import org.json.JSONObject;

public class RenameSearchModule extends RenameModule {
    
    @Override
    public String execute() {
        // The full old search name, not a base name, fills the field, and only while nothing has
        // set the target path yet.
        if (!isPostback() && getTargetPath() == null) {
            setTargetPath(getActionFiles()[0]);
        }
        
        return "success";
    }
    
    @Override
    public String[] getActionFiles() {
        // Narrowed to the first entry, and a null or empty list becomes a one-element array
        // holding null, so getActionFiles()[0] never fails on its index.
        String[] l_ret = super.getActionFiles();
        
        if (l_ret != null && l_ret.length > 1) {
            l_ret = new String[] { l_ret[0] };
        } else if (l_ret == null || l_ret.length == 0) {
            return new String[] {null};
        }
        
        return l_ret;
    }
    
    @Override
    public String getFormAction() {
        return "renameSearchDialog!rename";
    }
    
    /**
     * Lets the form supply the new and old names under search-specific property names, which store
     * into the same state doRename() reads.
     */
    public void setNewSearchNameForRename(String p_value) {
        setTargetPath(p_value);
    }
    
    public void setoldSearchNameForRename(String p_value) {
        setActionFiles(new String[] {p_value});
    }
    
    /**
     * Do the actual rename.
     */
    @Override
    protected void doRename() {
        try {
            String l_newName = getTargetPath();
            String l_oldName = getActionFiles()[0];
            
            // The new name is not trimmed here, so a name of spaces passes this check.
            if("".equals(l_newName) || l_newName == null) {
                setErrorStringInModalDialog(getText("NO_VALUE"));
                return;
            } 
            
            SearchManager.renameSavedSearch(l_oldName, l_newName, getContext(), getMessageBundle());
            setSuccessAndHideAndRefresh(getText("XM_MESSAGE_MANAGE_SEARCH_RENAME_SUCESS", new String[] {makeHtmlSafe(l_oldName), makeHtmlSafe(l_newName)}));

        } catch(DuplicateSearchNameException l_dsne) {
            if(WebuiLog.m_bTraceOn) {
                WebuiLog.logTrace("RenameSearchModule:96", l_dsne.getMessage());
            }
            
            // The exception's own message is what the dialog shows.
            setErrorStringInModalDialog(makeHtmlSafe(l_dsne.getMessage()));
            
        } catch (BridelinException l_ex) {
            WebuiLog.logError("RenameSearchModule:52", "Unidentified error in obtaining search names from database", l_ex);
            // Unexpected failures are logged, and the message key is chosen by WebviewUtil from
            // the exception, then shown through the override below.
            setErrorAndHide(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));

        }
    }
    
    /**
     * The callback hides the dialog and reloads the manage-search page, passing it the message.
     */
    protected void setSuccessAndHideAndRefresh(String p_success) {
        setCallback(new StringBuilder()
        .append("function(){")
        .append("this.hide();")
        .append("xy.app.reloadManageSearchPage(")
        .append(JSONObject.quote(p_success))
        .append(");")
        .append("}")
        .toString());    
    }
    
    @Override
    protected void setErrorAndHide(String p_success) {
        setHasModuleError();
        setCallback(new StringBuilder()
        .append("function(){")
        .append("this.displayError(")
        .append(JSONObject.quote(p_success))
        .append(");")
        .append("}")
        .toString());  
    }
    
    /**
     * Shows the error inside the dialog through displayErrorInModule, after flagging the module
     * error.
     */
    protected void setErrorStringInModalDialog(String p_errorString) {
        setHasModuleError();
        setCallback(new StringBuilder()
        .append("function(){")
        .append("this.displayErrorInModule(")
        .append(JSONObject.quote(p_errorString))
        .append(");")
        .append("}")
        .toString());         
    }
    
    /**
     * Matches the action prefix used in getFormAction().
     */
    public static final String ACTION_PATH = "renameSearchDialog";
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/RenameSearchModule.java#1 $");
    }
}
