package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.modalDialog.ConfirmAction;
import com.bridelin.webview.wiki.WikiUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Handle confirm delete wiki
 */
public class ConfirmDeleteWikiAction extends ConfirmAction {

    /**
     * VCS ID
     */
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/ConfirmDeleteWikiAction.java#1 $");
    }

    /**
     * Get the entry name from the parameters, translating _xy path if necesssary
     *
     * @return The entry name
     */
    public String getEntryName()
    {
        // Versioning paths are converted into real entry names. The converted value replaces
        // m_entryName, so later calls skip the lookup, and on failure the name is left as it was.
        if(m_entryName.startsWith("/_xy-"))
        {
            try{
                m_entryName = WikiUtil.getEntryNameFromVersioningPath(m_entryName, getContext());
            }catch(BridelinException l_xe){
                WebuiLog.logError("ConfirmDeleteWikiAction:46",
                                  "Exception looking up entry name from versioning path" ,l_xe);
            }
        }
        return m_entryName;
    }   // end getEntryName


    /**
     * Delete the wiki, then go back to the parent wiki if the parent is a
     * writable wiki directory, otherwise to the create wiki page for the parent.
     *
     * @return Status message
     */
    public String confirm()
    {
        String  l_entryName = getEntryName();
        // Deleting a wiki page removes its whole wiki directory, not just the index.wiki file.
        if(l_entryName.endsWith("index.wiki"))
        {
            l_entryName = FileSystemUtil.getParentFullName(l_entryName);
        }

        // The parent is examined before the delete, and the result decides where the user is sent
        // afterwards.
        String  l_parentName = FileSystemUtil.getParentFullName(l_entryName);

        boolean l_goToParent = false;
        try{
            FileSystemEntry l_parent =
                FileSystem.findEntry(getVServer(), l_parentName, false, getContext());
            // Returning to the parent wiki works only when the parent exists, the user can write
            // to it, and it is a wiki directory. Otherwise the user goes to the page that creates
            // a wiki there.
            if(l_parent != null && getContext().isEntryWriteable(l_parent) &&
               WikiUtil.isWikiDirectory(l_parent, getContext()) )
            {
                l_goToParent = true;
            }

        }catch(BridelinException l_xe){
            WebuiLog.logError("ConfirmDeleteWikiAction:76",
                              "Error finding Parent to go back to." ,l_xe);
            return "error";
        }

        try{
            FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
            // A missing entry is not treated as an error; the redirect still takes place.
            if(l_entry != null)
            {
                l_entry.delete();
            }
        }catch(BridelinException l_xe){
            WebuiLog.logError("ConfirmDeleteWikiAction:62",
                              "Error deleting." ,l_xe);
            return "error";
        }

        String l_actionPath = null;
        // if entry was deleted, go back to parent if possible.
        if(l_goToParent)
        {
            l_actionPath = WikiUtil.getEditWikiPath(l_parentName + "/" + "index.wiki",
                                                    getSecurityToken());
        }
        else
        {
            l_actionPath = WikiUtil.getCreateWikiPath(l_parentName, getSecurityToken());
        }
        // The status message shows the deleted directory name after string2HttpSafe converts it.
        l_actionPath += "&statusMessage=" + getText("WIKI_DELETED",
                                                    new String[]{string2HttpSafe(l_entryName)});

        StringBuffer l_handler = new StringBuffer();
        l_handler.append("function(){");
        // The callback moves the browser to the chosen path once the dialog closes.
        l_handler.append("  window.location=\"");
        l_handler.append(l_actionPath);
        l_handler.append("\";");
        l_handler.append("}");
        setCallback(l_handler.toString());
        return "success";

    }   // end confirm

    /**
     * Get the title of this dialog
     *
     * @return The dialog title
     */
    public String getTitle()
    {
        return getText("CONFIRM_DELETE_WIKI_TITLE");
    }   // end getTitle


    /**
     * Get the message displayed to the user for confirmation
     *
     * @return The confirmation message
     */
    public String getConfirmMessage()
    {
        return getText("CONFIRM_DELETE_WIKI");
    }   // end getConfirmMessage


    /**
     * Get the action path for the submit button
     *
     * @return The action path to use as the submit action
     */
    public String getFormAction()
    {
        return "confirmDelete!confirm";
    }   // end getFormAction


    /**
     * Get the parameters to pass to the action
     *
     * @return The parameters to be passed to the sub action
     */
    public Map<String, Object> getPassThruParams()
    {
        Map<String, Object> l_params = new HashMap<String, Object>();
        l_params.put("entryName", getEntryName());
        return l_params;
    }   // end getPassThruParams
}   // end class ConfirmDeleteWikiAction
