/*
 * Shows a confirmation dialog for a permissions change, reusing the parent permissions action's
 * execute and entry state. The remove and overwrite flags pick the dialog width, the help page and
 * the OK button's client handler. On a postback, no jsp path and no buttons are returned.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.widgets.XModuleButton;

public class ConfirmPermissionsAction extends PermissionsDetailsAction
{
   public static final String ACTION_PATH = "detailsConfirmPerm";
   
   public ConfirmPermissionsAction()
   {
   }
   
   public String execute()
   {
      // Any parent result other than success is reported as error, so the dialog is not set up
      // when the permissions state failed to load.
      if ( !"success".equals(super.execute()) )
      {
         return "error";
      }
      
      // Only non-remove dialogs are widened to 950px; a remove confirmation keeps the inherited
      // width.
      if ( !isRemove() )
      {
         setWidth("950px");
      }
      if (isOverwrite())
      {
         setHelpFile("overwrite.htm");
      }
      return "success";
   }
   
   public String getTitle()
   {
      return getText("CONFIRM_PERMISSIONS_FOR");
   }
   
   public String getJspPath()
   {
      if(!isPostback())
      {
         return "/WEB-INF/webview/xmodule/confirmPermission.jsp";
      }
      return null;
   }
   
   public XModuleButton[] getButtons()
   {
      if ( !isPostback() )
      {
         //get any additional handlers for the buttons here
         String l_okHandler = "xy.Permissions.doApply(this);";
         // Remove is checked before overwrite, so if both flags are set the OK button calls the
         // remove handler.
         if ( isRemove() )
            l_okHandler = "xy.Permissions.doRemove(this);";
         else if ( isOverwrite() )
            l_okHandler = "xy.Permissions.doOverwrite(this);";
         
         // set up the buttons.
         return new XModuleButton[] {
            new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, l_okHandler),
            new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();")
         };
      }
      else
      {
         return null;
      }
   }

   /**
    * False exactly when the overwrite flag is set; remove alone still counts as a confirmation.
    */
   public boolean isConfirm()
   {
      return !isOverwrite();
   }

   public boolean isRemove()
   {
      return m_remove;
   }
   
   public void setRemove( boolean p_remove )
   {
      m_remove = p_remove;
   }
   
   public boolean isOverwrite()
   {
      return m_overwrite;
   }
   
   public void setOverwrite( boolean p_overwrite )
   {
      m_overwrite = p_overwrite;
   }

   private boolean m_remove = false;
   private boolean m_overwrite = false;

  static 
  {
     ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/ConfirmPermissionsAction.java#1 $");
  }
}
