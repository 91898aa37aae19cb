/*
 * Handles the first step of the folder-creation wizard: it checks that the requested folder name
 * is not blank, passes FileSystemUtil's entry-name rule and does not already exist under the
 * current entry, then either hands creation to the inherited doCreate or moves on to the add-users
 * step. Validation failures set a message through setErrorMessageInternal and return "error". The
 * panel's buttons and instructions depend on whether the user is an admin of the entry.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

public class CreateFolder extends SharingAction
{
    public CreateFolder() {
    	setJspPath(CREATE_FOLDER_JSP);
        setCallback("xy.app.toggleActiveTab()");
        setCreateWizardMode(true);
    }
    
    public static String getPrintCreateFolderPath(String p_entryName, String p_secToken)
    {
        return BridelinAction.getActionPath(p_entryName, "createFolder", p_secToken);
    }
   
    public String validatePage() {
        String l_parentName = getEntryName();
        // The name check receives the current entry as parent. On failure the folder name is
        // blanked and the message set by isValidFolderName stands, so the superclass check runs
        // only for a name that passed.
        if (!isValidFolderName(l_parentName, getFolderName())) {
            setFolderName("");
            return "error";
        } 

        return super.validatePage();
    }

    public String execute() {
        
        // A missing user base short-circuits to "login"; doCreate relies on this check before
        // anything is created.
        if (getUserBase()==null) return "login";
        
                
        return "success";
    }
    
    public String doCreate() 
    {
        // Running execute first means a request without a user base returns "login" and never
        // reaches the inherited creation step.
        String l_ret = execute();
        if (!"success".equals(l_ret)) return l_ret;

        return super.doCreate();
    }


    public String doNext()
    {
    
        // Only a "success" result moves on to doAddUsers; an "error" from a bad name, or any other
        // result, is returned unchanged.
        String l_ret = validatePage();
        if (l_ret!="success") return l_ret;
    
        return doAddUsers();
    }
    
    public boolean isValidFolderName(String p_parentEntryName, String p_name) {

        //-------------------
        // check entry name
        //-------------------
        if (p_name != null) {
            // Trimming first makes a name of only spaces, such as "   ", count as empty and fail
            // with MUST_SPECIFY_DIRECTORY_NAME.
            p_name = p_name.trim();
        }
        if (p_name==null || p_name.equals("")) {
            setErrorMessageInternal(getText("MUST_SPECIFY_DIRECTORY_NAME"));
            return false;
        }
         
        if (!FileSystemUtil.isValidEntryName(p_name)) {
            setErrorMessageInternal(getText("INVALID_NAME"));
            return false;
        }

        //-----------------------------------
        // check to make sure dir is unique
        //-----------------------------------
        try {
            // The lookup uses the path built from the current entry name and folder name, so
            // "/docs" and "reports" give "/docs/reports"; any entry found there rejects the name.
            FileSystemEntry l_fse = FileSystem.findEntry(getVServer(), getEntryName() + "/" + getFolderName(),
                                                                            false, getContext());
            if (l_fse != null) {
                setErrorMessageInternal(getText("DIRECTORY_EXISTS"));
                return false;
            }
        } catch (Exception l_e) {
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_e)));            
            return false;
        }
        
        return true;
    }
    
    /*==== xmodule support ====*/
    
    public String getActiveTab() {
        return "create";
    }
   
    public String getTitle() {
    	return "";
    }
    public XModuleButton [] getButtons() {
        XModuleButton [] p_buttonsArr;
        
        // Buttons are built only for the first render. Next is added only for entry admins, so a
        // non-admin can only cancel or finish.
        if ( !isPostback() ) {
            Vector l_b = new Vector();
            l_b.add( new XModuleButton(getText("CANCEL"), false,XModuleButton.Section.LEFT, "this.cancel();") );
            if (isEntryAdmin()) {
                l_b.add( new XModuleButton(getText("NEXT"), false, XModuleButton.Section.RIGHT,"xy.app.submitPanel('doNext');") );
            }
            l_b.add( new XModuleButton(getText("FINISH"), true,XModuleButton.Section.RIGHT,"xy.app.submitPanel();") );
            p_buttonsArr = (XModuleButton[]) l_b.toArray(new XModuleButton[0]);
        } else {
            p_buttonsArr = null; // no buttons on postback
        }
        return p_buttonsArr;
    }
    
    public String getInstructions() {
        if (isEntryAdmin()) {
            return getText("CREATE_FOLDER_INSTRUCT");
        } else {
            return getText("XM_CREATE_FOLDER_INSTRUCT_NONADMIN");
        }
    }
    
    
    public String getStepHelp() {
    	return getText("CREATE");
    }
    
    /**
     * JSP path that the constructor sets as the page for this step.
     */
    public final static String CREATE_FOLDER_JSP = "/WEB-INF/webview/xmodule/createfolder.jsp";

    static {
        // Registers this class's id string with ClassVersionCache when the class loads.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/CreateFolder.java#1 $");
    }
   
}
