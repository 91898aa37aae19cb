/*
 * Backs the page where a drop box's submitter list is edited, keeping the list in the submitter
 * property inherited from DropBoxAction. refreshMembers rebuilds that list from the ticked
 * removals and a comma-separated string of IDs to add. getPrincipals turns the IDs into sorted
 * display rows. validateInputs expands groups and rejects the list if any submitter is already an
 * admin. The page, buttons and title depend on launch, wizard or edit mode, checked in that order,
 * and the remaining getters give the page its field names, action strings and find-users URLs.
 */
package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Action for managing dropbox submitters
 */
public class SubmittersAction extends DropBoxAction
{
    
    /**
     * Keeps current submitters in their order unless they are ticked for removal, then appends
     * each trimmed ID from the add string that is not already present. For example, submitters
     * [a,b,c], removals [b] and add string " c, d" give [a,c,d].
     */
    public String refreshMembers()
    {
        ArrayList<String> l_principalList = new ArrayList<String>();
        // The list from Arrays.asList is fixed-size, but here it is only searched with contains,
        // never changed.
        List<String> l_deletedPrincipals =  getSubmitterIDsToRemove() == null ? 
            new ArrayList<String>() : Arrays.asList(getSubmitterIDsToRemove());
        // combine the two
        if(getDropBoxSubmitters() != null)
        {
            for(String l_principalID : getDropBoxSubmitters())
            {
                if(!l_deletedPrincipals.contains(l_principalID))
                {
                    l_principalList.add(l_principalID);
                }
            }
        }
        // A blank or whitespace-only add field adds nothing, so a plain refresh only applies
        // removals.
        if(getDropBoxMemberIDsToAdd() != null && getDropBoxMemberIDsToAdd().trim().length() > 0)
        {
            String[] l_newPrincipals = getDropBoxMemberIDsToAdd().split(",");
            for (String l_principalID : l_newPrincipals)
            {
                // Trimming before the check makes "a, b" add "b" rather than " b", and stops a
                // padded copy of an existing ID from becoming a duplicate.
                if(!l_principalList.contains(l_principalID.trim()))
                {
                    l_principalList.add(l_principalID.trim());
                }
            }            
        }
        // The merged list replaces the submitters. The removal and add properties are left as they
        // were.
        setDropBoxSubmitters(l_principalList.toArray(new String[l_principalList.size()]));
        
        return SUCCESS;
    }
    
    /**
     * JavaScript expression for the removal checkboxes. The same text is written inline in
     * getFindUsersUrl, so the two must change together.
     */
    public static final String USER_CHECKBOXES_NAME = "document.addMemberForm.submitterIDsToRemove";
    
    /**
     * Get an array of PrincipalData objects corresponding to the submitters' principal IDs.
     *
     * @return   an array of PrincipalData objects of the dropbox members
     */
    public PrincipalData[] getPrincipals()
    {
        // Returns an empty array rather than null, so the page can always iterate the result.
        if (getDropBoxSubmitters() == null || getDropBoxSubmitters().length == 0)
        {
            return new PrincipalData[0];
        }

        try
        {
            ArrayList<PrincipalData> l_principalData = new ArrayList<PrincipalData>();
            for (String l_id : getDropBoxSubmitters())
            {
                // The all-authenticated-users pseudo-principal is not looked up in
                // PrincipalManager. Its ID and display name are both the localized label.
                if ("AUTHENTICATED@PUBLIC".equals(l_id))
                {
                    l_principalData.add(new PrincipalData("AUTHENTICATED@PUBLIC", 
                            getText("AUTHENTICATED_DISPLAY_NAME"), 
                            getText("AUTHENTICATED_DISPLAY_NAME"))); 
                }
                else
                {
                    Principal l_principal = PrincipalManager.findPrincipal(l_id);
                    if(l_principal != null) // it could be null if we removed a group, but it hasn't yet been saved
                    {
                        l_principalData.add(new PrincipalData(l_principal.getPrincipalID(), l_principal.getID(),
                                                              l_principal.getDisplayName()));
                    }
                }
            }
            // Rows are ordered by PrincipalData's own comparison, not by the order of the
            // submitter IDs.
            Collections.sort(l_principalData);

            return l_principalData.toArray(new PrincipalData[l_principalData.size()]);
        }
        catch (BridelinException l_xe)
        {
            // One failed lookup discards every row already built, and the page shows an empty
            // list.
            WebuiLog.logError("SubmittersAction:100", "Exception getting principals from array of principal IDs", l_xe);
            return new PrincipalData[0];
        }
    }
    
    /**
     * Go to the admins page.
     *
     * @return  the "adminsPage" String
     */
    @Override
    public String doNext()
    {
        // Next step of the flow after submitters are accepted.
        return "adminsPage";
    }

    /**
     * Go back to the basic info page (wizard mode only)
     *
     * @return  the "basicInfoPage" String
     */
    public String goBack()
    {
        // Target of the wizard's Back button defined in getButtons.
        return "basicInfoPage";
    }

    /**
     * Make sure none of the submitters is already an admin of the drop box.
     *
     * @return   the "success" String, or "submittersPage" if a submitter is an admin
     * @exception  BridelinException
     */
    @Override
    public String validateInputs() throws BridelinException
    {
        // With no admins there is nothing to clash with, so group expansion and lookups are
        // skipped.
        if(getDropBoxAdmins() == null || getDropBoxAdmins().length <= 0)
        {
            return SUCCESS;
        }
        
        // look through and make sure the submitters don't include any admins
        ArrayList<String> l_submitters = new ArrayList<String>();        
        
        // if they added some groups we need to find the group members and add them as submitters too
        for(String l_submitter : updateSubmitters())
        {
            // A group ID is replaced by the principal IDs of its members. Any other ID, including
            // the authenticated pseudo-principal, is checked as is.
            Group l_submittersGroup = PrincipalManager.findGroup(l_submitter);
            if(l_submittersGroup != null)
            {
                for(Principal l_submitterPrincipal : l_submittersGroup.getMembers())
                {
                    l_submitters.add(l_submitterPrincipal.getPrincipalID());
                }
            }
            else
            {
                l_submitters.add(l_submitter);
            }
        }
        
        for(String l_submitter : l_submitters)
        {
            // The check stops at the first admin found, so the error names only that one
            // submitter.
            if(getDropBox().isAdmin(l_submitter))
            {
                String l_displayName = "AUTHENTICATED@PUBLIC".equals(l_submitter) ? getText("AUTHENTICATED_DISPLAY_NAME")
                        : PrincipalManager.findPrincipal(l_submitter).getDisplayName();
                setErrorMessageInternal(getText("XM_ERROR_DROPBOX_SUBMITTER_IS_ALREADY_ADMIN", new String[] { l_displayName }  ));
                return "submittersPage";
            }
        }
        
        // but if we made it here everything is cool
        return SUCCESS;
    }
    
    @Override
    public String getJspPath()
    {
        // Launch display wins over wizard mode, which wins over plain editing. The same precedence
        // is used in getButtons and getTitle.
        if(isDisplayLaunch())
        {
            return "/WEB-INF/webview/modal/confirm.jsp";
        }
        else if(isWizardMode()) 
        {
            return "/WEB-INF/webview/xmodule/membersModal.jsp";
        }
        else
        {
            return "/WEB-INF/webview/xmodule/members.jsp";
        }
    }
    
    @Override
    public XModuleButton[] getButtons()
    {
        if(isDisplayLaunch())
        {
            return getLaunchButtons();
        }
        else if(isWizardMode())
        {
            // Back and Finish submit the goBack and save methods of this action. Cancel stays on
            // the client.
            return new XModuleButton[] { 
                    new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"),
                    new XModuleButton(getText("BACK"), true, XModuleButton.Section.RIGHT, "this.submit({\"action:dropBoxSubmitters!goBack\":true});"), 
                    new XModuleButton(getText("FINISH"), true, XModuleButton.Section.RIGHT, "this.submit({\"action:dropBoxSubmitters!save\":true})")
                };
        }
        else 
        {
            return null; // default is fine
        }
    }
    
    @Override
    public String getTitle()
    {
        if(isDisplayLaunch())
        {
            return getText("XM_DROPBOX_CONFIRMATION");
        }
        else if(isWizardMode())
        {
            return getText("XM_TEXT_NEW_DROPBOX_SUBMITTERS");
        }
        else
        {
            return getText("XM_TEXT_DROPBOX_EDIT_SUBMITTERS", new String[] { getDropBoxTitle()});
        }
    }
    
    
    public String getFindUsersUrl()
    {
        StringBuilder l_callback = new StringBuilder();
        // Copies the picked principals into the hidden add field, closes the modal, unticks every
        // removal box so the refresh does not also drop members, then resubmits the module. That
        // resubmission is what runs refreshMembers.
        l_callback.append("xy.findUsers.addUsers(document.getElementById(").append(javascriptString("dropBoxSubmitters_principalIDsToAdd")).append("));");
        l_callback.append("xy.app.getModal().hide();");
        l_callback.append("xy.DomUtil.uncheckAllCheckboxes(").append("document.addMemberForm.submitterIDsToRemove").append(");");
        l_callback.append("xy.app.getCurrentContentModule().submit();");
        
        // Asks for principal IDs, the form that refreshMembers splits and stores.
        return FindUsersModal.getFindUsersModalURL(getText("XM_LABEL_ADD_USER_OR_GROUP"), null, null,
                DisplayNames.ReturnType.PRINCIPAL_ID, null, l_callback.toString(),
                true, true, false, true, true, false);
    }
    
    
    public String getAddFormAction()
    {
        return "dropBoxSubmitters!save";
    }
    
    public String getAddAndRefreshAction() 
    {
        // Carries the "action:" prefix used as a submit parameter, like the button scripts, while
        // the form actions below are bare.
        return "action:dropBoxSubmitters!refreshMembers";
    }
    
    public String getGroupMembersFormAction() 
    {
        return "dropBoxSubmitters!save";
    }
    
    public String getUserCheckboxesName() 
    {
        return USER_CHECKBOXES_NAME;
    }
    
    public String getAddMemberLabel() 
    {
        return getText("XM_LABEL_ADD_USER_OR_GROUP");
    }
    
    public String getFindMemberLabel() 
    {
        return getText("FIND_USER_GROUP_LABEL");
    }
    
    /**
     * False lets groups be added alongside users. validateInputs then expands those groups when
     * checking for admins.
     */
    public boolean isUsersOnly() 
    {
        return false;
    }
    
    public String getAddPrincipalField() 
    {
        // Matches the add-string property that refreshMembers reads.
        return "dropBoxMemberIDsToAdd";
    }
    
    public String getRemovePrincipalField() 
    {
        // Matches the removal property that refreshMembers reads and the checkbox name in
        // USER_CHECKBOXES_NAME.
        return "submitterIDsToRemove";
    }
    
    public int getPrincipalAutoCompleteFields()
    {
        return Parameters.getPrincipalAutocompleteFields();
    }
    
    public boolean isSingleColumn()
    {
        return true;
    }
    
    

    public String getFindDialogSourceURL()
    {
        // Also returns principal IDs, keeping the find dialog consistent with the find-users
        // modal.
        return getUrlFactory().getDisplayNamesURL(getEntryName(), false, false, false, 
                    DisplayNames.ReturnType.PRINCIPAL_ID, false, "users",
                    true, false, false, true);
    }    

    
    // our version ID
    static 
    {
        // Registers this class's identifier string with ClassVersionCache once, when the class is
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/SubmittersAction.java#1 $"); 
    }
}
