/*
 * Confirm dialog that deletes roles by name, posting to deleteRole!confirm with the entry name and
 * selected role names passed through. Unlike the contact and group dialogs, confirm() resolves
 * each name with RolesManager.getRole using getVServer() and getContext(), and deletes it through
 * RolesManager.deleteRole. Its error messages are resolved with getText before being stored.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.security.api.roles.Role;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.modalDialog.ConfirmAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Entry action for delete role modal.
 *
 */
public class DeleteRoleAction extends ConfirmAction
{
   public String execute()
   {
      return SUCCESS;
   }


   public static String getDeleteRoleURL()
   {
      BridelinAction l_action = BridelinAction.getCurrentAction();
      return getActionPath(l_action.getEntryName(), "deleteRole", l_action.getSecurityToken());
   }

   @Override
    public String getTitle()
    {
        return null;
    }

   @Override
   public String getHeader()
   {
       // Only the first render gets a header, quoted and escaped as a JSON string literal;
       // postbacks get null.
       return (!isPostback() ? JSONObject.quote(getText("XM_PAGE_TITLE_CONFIRM_ROLE_DELETE")) : null);
   }

   @Override
    public String getConfirmMessage()
    {
        return getText("XM_CONFIRM_ROLE_DELETE");
    }

   @Override
    public String getFormAction()
    {
        return "deleteRole!confirm";
    }

   @Override
   public String confirm()
   {
       // A null or empty selection fails before RolesManager is called.
       if (getRoleNamesToBeProcessed() == null || getRoleNamesToBeProcessed().length == 0)
       {
           setErrorMessageInternal(getText("MUST_SPECIFY_ROLE_NAME"));
           return ERROR;
       }

       try
       {
           for(String l_roleName : getRoleNamesToBeProcessed())
           {
               // A BridelinException from getRole or deleteRole stops the loop at that name and
               // returns ERROR; names after it are not processed.
               Role l_role = RolesManager.getRole(l_roleName, getVServer(), getContext());

               // CHECKME: Should we allow Roles with child Roles to be deleted?  Are there
               // membership-related issues preventing role deletion?
               RolesManager.deleteRole(l_role, 1, getContext());
           }
       }
       catch(BridelinException l_e)
       {
           setErrorMessageInternal(getText("ERROR_DELETING_ROLE"));
           return ERROR;
       }

       // Set only after all roles were deleted: closes the dialog and reloads the current section
       // when xy.MenuApp is present.
       setCallback("function() { this.hide(); if (xy.MenuApp) {xy.MenuApp.get().reloadCurrentSection();} }");

       return SUCCESS;
   }

   public void setRoleNamesToBeProcessed(String[] p_names)
   {
       m_roleNames = p_names;
   }

   public String[] getRoleNamesToBeProcessed()
   {
       return m_roleNames;
   }

   /**
    * Returns parameters that will be passed through to new URL.
    */
   @Override
   public Map<String, Object> getPassThruParams()
   {
       Map<String,Object> l_params = new HashMap<String,Object>();
       l_params.put("entryName", getEntryName());

       // Carries the selection into the confirm request; without it confirm() returns ERROR.
       l_params.put("roleNamesToBeProcessed", getRoleNamesToBeProcessed());
       return l_params;
   }

   private String[] m_roleNames = null;

   private static final String SOURCE_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/DeleteRoleAction.java#1 $";
   static
   {
      ClassVersionCache.addClass(SOURCE_ID);
   }

}
