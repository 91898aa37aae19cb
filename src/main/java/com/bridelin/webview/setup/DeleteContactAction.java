/*
 * Confirm dialog that deletes contacts by name. The dialog shows the header and message below and
 * posts to deleteContact!confirm; getPassThruParams carries the entry name and the selected names
 * so confirm() still has them on that request. confirm() removes each principal it finds and then
 * sets a callback that closes the dialog and reloads the current section.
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
 * Entry action for delete contact modal.
 *
 */
public class DeleteContactAction extends ConfirmAction
{
   public String execute()
   {
      return SUCCESS;
   }


   public static String getDeleteContactURL()
   {
      BridelinAction l_action = BridelinAction.getCurrentAction();
      return getActionPath(l_action.getEntryName(), "deleteContact", l_action.getSecurityToken());
   }

   @Override
    public String getTitle()
    {
        return null;
    }

   @Override
   public String getHeader()
   {
       // Only the first render gets a header; postbacks return null. JSONObject.quote returns the
       // text as a quoted, escaped JSON string literal.
       return (!isPostback() ? JSONObject.quote(getText("XM_PAGE_TITLE_CONFIRM_CONTACT_DELETE")) : null);
   }

   @Override
    public String getConfirmMessage()
    {
        return getText("XM_CONFIRM_CONTACT_DELETE");
    }

   @Override
    public String getFormAction()
    {
        return "deleteContact!confirm";
    }

   @Override
   public String confirm()
   {
       if (getContactNamesToBeProcessed() == null || getContactNamesToBeProcessed().length == 0)
       {
           setErrorMessageInternal("MUST_SPECIFY_CONTACT_NAME");
           return ERROR;
       }

       try
       {
           for(String l_contactName : getContactNamesToBeProcessed())
           {
               // Unknown names are skipped. A BridelinException stops the loop at that name and
               // returns ERROR, so names after it are not processed.
               Principal l_contact = PrincipalManager.findPrincipal(l_contactName);
               if (l_contact != null)
                   getUserBase().removeContact(l_contact);
           }
       }
       catch(BridelinException l_e)
       {
           setErrorMessageInternal("ERROR_DELETING_CONTACT");
           return ERROR;
       }

       // Reached only when every name was handled; the callback hides the dialog and reloads the
       // section only if xy.MenuApp exists.
       setCallback("function() { this.hide(); if (xy.MenuApp) {xy.MenuApp.get().reloadCurrentSection();} }");

       return SUCCESS;
   }

   public void setContactNamesToBeProcessed(String[] p_names)
   {
       m_contactNames = p_names;
   }

   public String[] getContactNamesToBeProcessed()
   {
       return m_contactNames;
   }

   /**
    * Returns parameters that will be passed through to new URL.
    */
   @Override
   public Map<String, Object> getPassThruParams()
   {
       Map<String,Object> l_params = new HashMap<String,Object>();
       l_params.put("entryName", getEntryName());

       // If this is null or empty on the confirm request, confirm() ends with
       // MUST_SPECIFY_CONTACT_NAME.
       l_params.put("contactNamesToBeProcessed", getContactNamesToBeProcessed());
       return l_params;
   }

   private String[] m_contactNames = null;

   private static final String SOURCE_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/DeleteContactAction.java#1 $";
   static
   {
      ClassVersionCache.addClass(SOURCE_ID);
   }

}
