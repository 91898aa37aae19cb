/*
 * Confirm dialog that deletes groups by name, posting to deleteGroup!confirm. getPassThruParams
 * carries the entry name and the selected group names into that request. There confirm() looks
 * each name up as a principal and removes it through the same removeContact call used for
 * contacts. On success a callback closes the dialog and reloads the current section.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.modalDialog.ConfirmAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Entry action for delete group modal.
 *
 */
public class DeleteGroupAction extends ConfirmAction
{
   public String execute()
   {
      return SUCCESS;
   }


   public static String getDeleteGroupURL()
   {
      BridelinAction l_action = BridelinAction.getCurrentAction();
      return getActionPath(l_action.getEntryName(), "deleteGroup", l_action.getSecurityToken());
   }

   @Override
    public String getTitle()
    {
        return null;
    }

   @Override
   public String getHeader()
   {
       // A header is built only on the first render, as a quoted JSON string literal; on postback
       // it is null.
       return (!isPostback() ? JSONObject.quote(getText("XM_PAGE_TITLE_CONFIRM_GROUP_DELETE")) : null);
   }

   @Override
    public String getConfirmMessage()
    {
        return getText("XM_CONFIRM_GROUP_DELETE");
    }

   @Override
    public String getFormAction()
    {
        return "deleteGroup!confirm";
    }

   @Override
   public String confirm()
   {
       // Null and empty arrays both fail here, passing the key MUST_SPECIFY_GROUP_NAME itself,
       // before anything is looked up.
       if (getGroupNamesToBeProcessed() == null || getGroupNamesToBeProcessed().length == 0)
       {
           setErrorMessageInternal("MUST_SPECIFY_GROUP_NAME");
           return ERROR;
       }

       try
       {
           for(String l_groupName : getGroupNamesToBeProcessed())
           {
               Principal l_group = PrincipalManager.findPrincipal(l_groupName);

               // Names that match no principal are skipped; a BridelinException aborts the rest of
               // the list and returns ERROR.
               if (l_group != null)
                   getUserBase().removeContact(l_group);
           }
       }
       catch(BridelinException l_e)
       {
           setErrorMessageInternal("ERROR_DELETING_GROUP");
           return ERROR;
       }

       setCallback("function() { this.hide(); if (xy.MenuApp) {xy.MenuApp.get().reloadCurrentSection();} }");

       return SUCCESS;
   }

   public void setGroupNamesToBeProcessed(String[] p_names)
   {
       m_groupNames = p_names;
   }

   public String[] getGroupNamesToBeProcessed()
   {
       return m_groupNames;
   }

   /**
    * Returns parameters that will be passed through to new URL.
    */
   @Override
   public Map<String, Object> getPassThruParams()
   {
       Map<String,Object> l_params = new HashMap<String,Object>();
       l_params.put("entryName", getEntryName());

       // Without this array in the pass-through map, confirm() would see no names and return
       // ERROR.
       l_params.put("groupNamesToBeProcessed", getGroupNamesToBeProcessed());
       return l_params;
   }

   private String[] m_groupNames = null;

   private static final String SOURCE_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/DeleteGroupAction.java#1 $";
   static
   {
      ClassVersionCache.addClass(SOURCE_ID);
   }

}
