/*
 * Opens a drop-box upload wizard. `execute` loads the drop box, and the title and basic-upload URL
 * are then read from it. The URL points at the current user's folder in the box, which is created
 * if it does not exist yet.
 */
package com.bridelin.webview.dropbox.view;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.dropbox.DropBox;

public class DropBoxUploadWizard extends BridelinAction 
{
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/view/DropBoxUploadWizard.java#1 $");
    }

    public static final String ACTION_PATH = "dropBoxUploadWizard";
    
    
    public static String getUploadWizardURL(String p_entryName, String p_securityToken)
    {
        return getActionPath(p_entryName, ACTION_PATH, p_securityToken);
    }
    
    
    /**
     * Needs `m_box` loaded by `execute`. Building the link may create the user's folder as a side
     * effect.
     */
    public String getBasicUploadURL() throws BridelinException
    {
        
        String l_path = m_box.getOrCreateUserFolder(getUserBase().getPrincipalID(), 
                getVServer(), getContext()).getFileSystemDirectory(getContext()).getName();
        
        return getActionPath(l_path, "dropBoxBasicUpload", getSecurityToken());
    }
    
    public String execute()
    {
        // A null box means `loadDropBox` has already set the error, so only the result needs to be
        // returned.
        m_box = ViewDropBox.loadDropBox(this);
        if (m_box == null)
        {
            return "error";
        }
        return "success";
    }
    
    
    /**
     * Reads `m_box`, so it is valid only after `execute` has succeeded.
     */
    public String getTitle()
    {
        return m_box.getConfig().getTitle();
    }
    
    
    
    private DropBox m_box;

}
