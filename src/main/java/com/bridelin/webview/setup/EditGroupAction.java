/*
 * Backs the page that edits an existing group's membership. getConfigJSON and getBundleStrings
 * supply the data for the client wizard. The config names the initial tab and a details widget
 * with one members section loading the groupMembersModule action. It also holds a return URL to
 * the setup app's contacts and groups tab and the URL of a find-users dialog for adding members.
 * The group being edited travels between requests as groupPrincipalID through getPassThruParams.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.main.actions.SetupAppAction;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.widgets.GenericDetailsSection;
import com.bridelin.webview.widgets.GenericDetailsWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Entry action for the edit group wizard.
 *
 */
public class EditGroupAction extends BridelinAction
{
   /**
    * (part of entry wizard) Member's tab for the members wizard page
    */
   public static final String MEMBERS = "members";

   /**
    * Does no work itself; the page's data comes from the getters below.
    */
   public String execute()
   {
       return SUCCESS;
   }

   /**
     * Get url for edit group wizard.
     *
     * @return url
     */
    public static String getEditGroupURL()
    {
       // The entry name is passed as null here, unlike the delete dialogs, which pass the current
       // action's entry name.
       return getActionPath(null, ACTION_PATH, getCurrentAction().getSecurityToken());
    }

    /**
     * get initial module
     */
    public String getInitialModule()
    {
        return MEMBERS;
    }

   /**
    * Get localized string for page title
    */
   public String getTitle()
   {
       return getText("XM_PAGE_TITLE_CONTACTS", new String[]{getBrandingText()});
   }


    /**
     * Get the details widget
     *
     * @return details widget
     */
    public GenericDetailsWidget getDetailsWidget()
    {
       // Built once per action instance and reused, so repeated calls return the same widget.
       if(m_detailsWidget == null)
       {
          m_detailsWidget = initDetailsWidget();
       }
       return m_detailsWidget;
    }


    /**
     * get JSON.config (to be passed to wizard JS constructor via window.config)
     *
     * @return JSON object
     */
    public JSONObject getConfigJSON()
    {
        JSONObject l_json = new JSONObject();
        try
        {
            l_json.put("initialModule", getInitialModule());
            l_json.put("detailsWidgetConfig", getDetailsWidget().toJSON());
            // The return link targets the contactsGroupsTab tab by appending a selected parameter
            // to the setup app URL.
            l_json.put("returnURL", SetupAppAction.getSetupAppURL(null, getSecurityToken()) + "&selected=" + "contactsGroupsTab");
            l_json.put("addMemberURL", getAddMemberURL());
        }
        catch(Exception l_e)
        {
            // The exception is only logged; the caller gets whatever keys were put before the
            // failure, possibly an empty object.
            WebuiLog.logError("EditGroupAction:73", "Got exception creating JSON for group edit screen", l_e);
        }
        return l_json;
    }


    /**
     * get JSON.bundleStrings to be passed to wizard JS constructor
     *
     * @return localized strings
     */
    public JSONObject getBundleStrings()
    {
        JSONObject l_strings = new JSONObject();
        try
        {
            l_strings.put("APPLY", getText("APPLY"));
            l_strings.put("EXIT", getText("XM_EXIT"));
            l_strings.put("DELETE", getText("DELETE"));

            l_strings.put("pageTitle", getText("XM_ALT_EDIT_GROUP"));
        }
        catch(Exception l_e)
        {
            WebuiLog.logError("EditGroupAction:103", "Got exception creating JSON for role edit screen", l_e);
        }
        return l_strings;
    }

   /**
    * Returns parameters that will be passed through to new URL.
    */
   public Map<String,String> getPassThruParams()
   {
      Map<String,String> l_ret = new HashMap<String,String>();
      // Keeps groupPrincipalID across URLs; it is null until setGroupPrincipalID is called.
      l_ret.put("groupPrincipalID", getGroupPrincipalID());
      return l_ret;
   }

   public String getGroupPrincipalID()
   {
      return m_groupPrincipalID;
   }

   public void setGroupPrincipalID(String p_principalID)
   {
      m_groupPrincipalID = p_principalID;
   }

   protected String getAddMemberURL()
   {
       // The script reads IDs from the element groupMembersModule_principalIDsToAdd, hides the
       // dialog, unchecks the boxes named by GroupMembersModule.USER_CHECKBOXES_NAME and submits
       // the current content module, so renaming those in GroupMembersModule changes what this
       // script touches.
       String l_javaScriptCode = "xy.findUsers.addUsers(document.getElementById(" + javascriptString("groupMembersModule_principalIDsToAdd") + "));" +
               "this.hide();" +
               "xy.DomUtil.uncheckAllCheckboxes(" + GroupMembersModule.USER_CHECKBOXES_NAME + ");" +
               "xy.app.getCurrentContentModule().submit();" ;

       // The dialog is set to return principal IDs and to run the script above; the flags are
       // positional, so their order matters.
       return FindUsersModal.getFindUsersModalURL(
                     getText("ADD_NEW_MEMBERS"),
                     null,
                     null,
                     DisplayNames.ReturnType.PRINCIPAL_ID,
                     null,
                     l_javaScriptCode,
                     true,
                     false,
                     false,
                     false,
                     null,
                     false);
   }

   protected String getMemberModuleWidgetURL()
   {
      return getActionPath(null, "groupMembersModule", getSecurityToken());
   }

   private GenericDetailsWidget initDetailsWidget()
    {
      ArrayList<GenericDetailsSection> l_sections = new ArrayList<GenericDetailsSection>(1);
      GenericDetailsWidget l_detailsWidget = new GenericDetailsWidget("right_page_content", "tabList", "preferencesForm", "sectionListCell", l_sections);

      // The section id MEMBERS equals getInitialModule(), so the wizard starts on this, the only
      // section.
      l_sections.add(new GenericDetailsSection(MEMBERS, getText("MEMBERS"), getMemberModuleWidgetURL(), false));

      return l_detailsWidget;
    }


    private GenericDetailsWidget m_detailsWidget = null;
    private String m_groupPrincipalID = null;
   public static final String ACTION_PATH = "editGroup";

   private static final String SOURCE_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/EditGroupAction.java#1 $";
   static
   {
      ClassVersionCache.addClass(SOURCE_ID);
   }
}
