package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Collections;

public class AdminsAction extends DropBoxAction {

    static {
        //remember which version of this source code is running in memory
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/AdminsAction.java#1 $");
    }        
    
    public static final String USER_CHECKBOXES_NAME = "document.addMemberForm.adminIDsToRemove";

    /**
     * Getter for principal data
     * @return an array of principal data, empty if there are no Users or Groups
     */
    public PrincipalData[] getPrincipals()
    {
        if (getDropBoxAdmins() == null || getDropBoxAdmins().length == 0)
        {
            return new PrincipalData[0];
        }
        else {
            try {
                ArrayList<PrincipalData> l_principalData = new ArrayList<PrincipalData>();
                for (String l_id : getDropBoxAdmins()) {
                    // The authenticated-users pseudo principal is not looked up; it is shown with
                    // localized text as both its ID and display name.
                    if ("AUTHENTICATED@PUBLIC".equals(l_id)) {
                        l_principalData.add(new PrincipalData("AUTHENTICATED@PUBLIC", getText("AUTHENTICATED_DISPLAY_NAME"), getText("AUTHENTICATED_DISPLAY_NAME")));
                    }
                    else {
                        Principal l_principal = PrincipalManager.findPrincipal(l_id);
                        if (l_principal != null) {
                            l_principalData.add(new PrincipalData(l_principal.getPrincipalID(), l_principal.getID(), l_principal.getDisplayName()));
                        }
                    }
                }
                // Sorted by PrincipalData's natural order so the list shows in a stable order.
                Collections.sort(l_principalData);
                return l_principalData.toArray(new PrincipalData[l_principalData.size()]);
            }
            catch (BridelinException l_xe) {
                WebuiLog.logError("AdminsAction:100", "Exception getting principals from array of principal IDs", l_xe);
            }

        }
        return new PrincipalData[0];
    }

    public String getOwner()
            throws BridelinException {
        return getEntry().getEntryOwnerPrincipalID();
    }

    /**
     * No bottom button panel for this module.
     */
    @Override
    public XModuleButton[] getButtons() {
        // Returning null means no bottom button panel is drawn.
        return null;
    }

    @Override
    public String doNext() {
        return "basicInfoPage";
    }
    
    @Override
    public String validateInputs()
            throws BridelinException {
        // With no submitters there can be no clash, so the admin list is not examined at all.
        if (getDropBoxSubmitters() != null && getDropBoxSubmitters().length > 0) {
            // Get the admins and check if any of them are already submitters
            String[] l_adminsToAdd = updateAdmins();
            ArrayList<String> l_admins = new ArrayList<String>();
            for (String l_admin: l_adminsToAdd) {
                Group l_adminsGroup = PrincipalManager.findGroup(l_admin);
                if (l_adminsGroup != null) {
                    for (Principal l_adminPrincipal: l_adminsGroup.getMembers()) {
                        l_admins.add(l_adminPrincipal.getPrincipalID());
                    }
                }
                else {
                    l_admins.add(l_admin);
                }
            }
            
            for (String l_admin: l_admins) {
                // Stops at the first clash and stays on the admins page with that principal's
                // display name in the error.
                if (getDropBox().isSubmitter(l_admin)) {
                    String l_displayName = "AUTHENTICATED@PUBLIC".equals(l_admin) ? getText("AUTHENTICATED_DISPLAY_NAME")
                            : PrincipalManager.findPrincipal(l_admin).getDisplayName();
                    this.setErrorMessageInternal(getText("XM_ERROR_DROPBOX_ADMIN_IS_ALREADY_SUBMITTER", new String[]{l_displayName}));                    
                    return "adminsPage";
                }                    
            }
        }
        
        return SUCCESS;
    }

    @Override
    public String getJspPath() {
        return "/WEB-INF/webview/xmodule/members.jsp";
    }

    @Override
    public String getTitle() {
        return getText("XM_TEXT_DROPBOX_EDIT_ADMINISTRATORS", new String[]{ getDropBoxTitle() });        
    }

    /**
     * Convenience method for the JSP generating the users and groups modal URL
     * @return the users and groups modal URL
     */
    public String getFindUsersUrl() {
        StringBuilder l_successCallback = new StringBuilder();
        l_successCallback.append("xy.findUsers.addUsers(document.getElementById(");
        l_successCallback.append(javascriptString("dropBoxAdmins_principalIDsToAdd"));
        l_successCallback.append("));");
        l_successCallback.append("xy.app.getModal().hide();");
        l_successCallback.append("xy.DomUtil.uncheckAllCheckboxes(");
        // Inserted as a bare JavaScript expression, not a quoted string, so it must name the
        // checkbox collection in the page's form.
        l_successCallback.append(USER_CHECKBOXES_NAME);
        l_successCallback.append(");");
        l_successCallback.append("xy.app.getCurrentContentModule().submit();");
        return FindUsersModal.getFindUsersModalURL(getText("XM_LABEL_ADD_USER_OR_GROUP"), null, null, DisplayNames.ReturnType.PRINCIPAL_ID, null, l_successCallback.toString(), true, true, false, false, null, false);        
    }

    /**
     * Convenience method for JSP to generate the URL for adding admins
     * @return String of the URL
     */
    public String getAddFormAction() {
        return "dropBoxAdmins!save";
    }

    /**
     * Convenience method for the JSP to generate the JS needed to iterate through
     * the checkboxes for the list table
     * @return String of the JS
     */
    public String getUserCheckboxesName() {
        return USER_CHECKBOXES_NAME;
    }

    /**
     * Convenience method for the JSP to generate the link label for adding members
     * @return the label for the upper left corner add link
     */
    public String getAddMemberLabel() {
        return getText("XM_LABEL_ADD_USER_OR_GROUP");
    }

    /**
     * Convenience method for the JSP
     * @return The WebUI form field name
     */
    public String getAddPrincipalField() {
        return "dropBoxAdminIDsToAdd";
    }

    /**
     * Convenience method for the JSP
     * @return The WebUI form field check box name
     */
    public String getRemovePrincipalField() {
        return "adminIDsToRemove";
    }

    /**
     * Convenience method for the JSP to determine which layout to use
     * @return True, there is only one column in the list table
     */
    public boolean isSingleColumn() {
        return true;
    }

}
