package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

/**
 * Entry action for the group wizard.
 *
 */
public class AddGroupAction extends ModuleResult
{
   /**
    * (entry module) Entry action for the add group wizard
    */
   public String execute()
   {
        // Only the help file is set here; the page itself comes from getJspPath, which the module
        // framework renders after SUCCESS.
        setHelpFile("addGroup.htm");
        return SUCCESS;
   }


   /**
    * Get url for add group wizard.
    *
    * @return url
    */
   public static String getAddGroupURL()
   {
      BridelinAction l_action = BridelinAction.getCurrentAction();
      // Builds the link from the current request's entry name and security token, so it must be
      // called while an action is active on this thread.
      return getActionPath(l_action.getEntryName(), "addGroup", l_action.getSecurityToken());
   }

   @Override
    public String getTitle()
    {
        return getText("XM_TEXT_NEW_GROUP");
    }

   private static final String SOURCE_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/AddGroupAction.java#1 $";
   static
   {
      ClassVersionCache.addClass(SOURCE_ID);
   }

   @Override
    public String getJspPath()
    {
        return "/WEB-INF/webview/xmodule/addGroup.jsp";
    }
}
