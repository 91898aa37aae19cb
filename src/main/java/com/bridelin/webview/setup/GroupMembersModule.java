/*
 * Edits a group's member list, either in a wizard modal or on a standalone page; isWizardMode()
 * picks the JSP, the buttons, the title source and whether the group is identified by name or
 * principal ID. The working list is principalIDs, rebuilt by refreshMembers from the IDs marked
 * for removal and a comma-separated string of IDs to add. getPassThruParams carries that list and
 * the group identifier across requests, and saving posts to groupMembersModule!save.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.ContactList;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor for group membership
 */
public class GroupMembersModule extends GroupModel
{
   public static final String FORM_NAME = "addMemberForm";
   public static final String USER_CHECKBOXES_NAME = "document.addMemberForm.principalIDsToRemove";

   @Override
   public String execute()
   {
      // Each execute resets the postback flag; in wizard mode without action errors it also asks
      // the client to resize the iframe named pageIframe.
      setPostback(false);
      setHelpFile("groups.htm");
      if(isWizardMode() && !hasActionErrors())
      {
          setCallback("function() { xy.DomUtil.setIframeHeightToMax(\"pageIframe\", 450) }");
      }
      return SUCCESS;
   }

   public String refreshMembers()
   {
       // figure out members needed for the new group model
       // remove deleted users
       // add new users

       ArrayList<String> l_principalList = new ArrayList<String>();
       // Arrays.asList gives a fixed-size view, used here only for contains lookups.
       List<String> l_deletedPrincipals = (getPrincipalIDsToRemove() == null ? new ArrayList<String>() : Arrays.asList(getPrincipalIDsToRemove()));

       if (getPrincipalIDs() != null)
       {
           for(String l_principalID : getPrincipalIDs())
           {
               // Removals apply only to the existing IDs, so an ID that is both removed and added
               // ends up in the list again.
               if (!l_deletedPrincipals.contains(l_principalID))
                   l_principalList.add(l_principalID);
           }
       }

       if (getPrincipalIDsToAdd() != null && getPrincipalIDsToAdd().trim().length() > 0)
       {
           // Each piece is trimmed and added once: existing [a, b, c], remove [b] and add " d, a
           // ,e" give [a, c, d, e]. Duplicates already in principalIDs are kept.
           String l_newPrincipals[] = getPrincipalIDsToAdd().split(",");
           for(String l_principalID : l_newPrincipals)
           {
               if (!l_principalList.contains(l_principalID.trim()))
                   l_principalList.add(l_principalID.trim());
           }
       }

       // The rebuilt list replaces principalIDs; this method itself saves nothing.
       setPrincipalIDs(l_principalList.toArray(new String[l_principalList.size()]));

       return SUCCESS;
   }

   /**
    * Returns parameters that will be passed through to new URL.
    */
   public Map<String, Object> getPassThruParams()
   {
      // Make the principal id live across url boundaries.
      Map<String,Object> l_ret = new HashMap<String,Object>(2);
      // In wizard mode the group is identified by name, otherwise by principal ID; principalIDs is
      // passed in both cases so the edited list survives the next request.
      if(isWizardMode())
          l_ret.put("groupName", getGroupName());
      else
        l_ret.put("groupPrincipalID", getGroupPrincipalID());
      l_ret.put("principalIDs", getPrincipalIDs());
      return l_ret;
   }

   public String getAddFormAction()
   {
      return "groupMembersModule!save";
   }

   public String getAddAndRefreshAction()
   {
      // The action: prefix names an action and method inside a submitted parameter, the same form
      // getSubmitJavascriptCode uses for save.
      return "action:groupMembersModule!refreshMembers";
   }

   public String getGroupMembersFormAction()
   {
      return "groupMembersModule!save";
   }

   public String getFormName()
   {
      return FORM_NAME;
   }

   public String getUserCheckboxesName()
   {
      return USER_CHECKBOXES_NAME;
   }

   public String getAddMemberLabel()
    {
        return getText("ADD_NEW_MEMBERS");
    }

    public String getFindMemberLabel()
    {
        return getText("FIND_USERS");
    }

    public boolean isUsersOnly()
    {
        return true;
    }

    public int getPrincipalAutoCompleteFields()
    {
        return Parameters.getPrincipalAutocompleteFields();
    }

    public String getFindDialogSourceURL()
    {
        // Limits the find dialog to users and returns principal IDs; the other flags are
        // positional.
        return getUrlFactory().getDisplayNamesURL(getEntryName(), false, false, false, DisplayNames.ReturnType.PRINCIPAL_ID, true, "users", false, false, false, true);
    }

    @Override
    public String getJspPath()
    {
        if(isWizardMode())
            return "/WEB-INF/webview/xmodule/membersModal.jsp";
        else
            return "/WEB-INF/webview/xmodule/members.jsp";
    }


   /**
    * return name of action to be executed when clicking Next from current module
    *
    * @return action name
    */
    @Override
    public String doNext()
    {
        return "groupName";
    }


   /**
    * Validate module before moving to the next one.
    *
    * This implementation just sets a flag marking the members as validated.
    *
    * @return result code
    */
   @Override
   public String validateInputs()
   {
      // Always returns SUCCESS after setting m_membersValidated.
      m_membersValidated = true;
      return SUCCESS;
   }

   /**
    * Buttons for the confirm members modal
    */
   @Override
    public XModuleButton[] getButtons()
    {
        // Only the wizard modal gets Save and Cancel buttons; the standalone page gets null.
        if(isWizardMode())
        {
            return new XModuleButton[] {
                new XModuleButton(getText("SAVE"), true, XModuleButton.Section.RIGHT,
                                  getSubmitJavascriptCode()),
                new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT,
                                  "this.cancel();")
            };
        }
        else
            return null;
    }

   @Override
    public String getTitle()
    {
        String l_name = "";
        if(isWizardMode())
        {
            l_name = getGroupName();
        }
        else
        {
            try
            {
                // Outside wizard mode the name comes from the contact list with this principal ID;
                // if none is found or a BridelinException is logged, the title uses an empty name.
                BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
                ContactList l_contactList = l_xyCoreInstance.findContactList(getGroupPrincipalID());
                if(l_contactList != null)
                    l_name = l_contactList.getDisplayName();
            }
            catch(BridelinException l_xe)
            {
                WebviewUtil.log("GroupMembersModule:116", "Exception getting contact list name using principal ID", l_xe);
            }
        }
        // makeHtmlSafe is applied to the name before it goes into the localized title.
        return getText("XM_PAGE_TITLE_MEMBERS_FOR", new String[] {makeHtmlSafe(l_name)});
    }

    protected String getSubmitJavascriptCode()
    {
        return "this.submit({\"action:groupMembersModule!save\":true})";
    }

   private static final String SOURCE_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/GroupMembersModule.java#1 $";

   static
   {
      ClassVersionCache.addClass(SOURCE_ID);
   }
}
