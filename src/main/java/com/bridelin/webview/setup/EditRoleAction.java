/*
 * Backs the page that edits an existing role through three tabs, name and description, abilities
 * and members, each loading its own module action. getConfigJSON supplies the client wizard with
 * the starting tab, the tab widget, a return URL to the setup app's roles tab and a find-users
 * dialog URL for adding members. getBundleStrings supplies its button and title text. The role
 * being edited is carried between requests as originalRoleName.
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
 * Entry action for the edit role wizard.
 *
 */
public class EditRoleAction extends BridelinAction
{
   /**
    * (part of entry wizard) Name tab for the name wizard page.
    */
   public static final String NAME_AND_DESC = "nameDesc";

   /**
    * (part of entry wizard) Abilities tab for the abilities wizard page.
    */
   public static final String ABILITIES = "abilities";

   /**
    * (part of entry wizard) Member's tab for the members wizard page
    */
   public static final String MEMBERS = "members";

   /**
    * Performs no work; the page data comes from the getters.
    */
   public String execute()
   {
       return SUCCESS;
   }

   /**
     * Get url for edit role wizard.
     *
     * @return url
     */
    public static String getEditRoleURL()
    {
       // Uses a null entry name and the current action's security token.
       return getActionPath(null, ACTION_PATH, getCurrentAction().getSecurityToken());
    }

    /**
     * get initial module
     */
    public String getInitialModule()
    {
        // Equals the id of the first section in initDetailsWidget, so the wizard opens on the name
        // and description tab.
        return NAME_AND_DESC;
    }

   /**
    * Get localized string for page title
    */
   public String getTitle()
   {
       return getText("XM_PAGE_TITLE_ROLES", new String[]{getBrandingText()});
   }


    /**
     * Get the details widget
     *
     * @return details widget
     */
    public GenericDetailsWidget getDetailsWidget()
    {
       // Lazily built on first use and cached on this instance.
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
            // Appends selected=rolesTab so the return link targets the roles tab.
            l_json.put("returnURL", SetupAppAction.getSetupAppURL(null, getSecurityToken()) + "&selected=" + "rolesTab");
            // The script reads IDs from roleMembersModule_principalIDsToAdd, hides the dialog
            // through xy.app.getModal(), clears the boxes at
            // document.addMemberForm.principalIDsToRemove, the same expression as
            // GroupMembersModule.USER_CHECKBOXES_NAME, and submits the current content module. The
            // Boolean arguments differ from the group editor's flags and are passed positionally,
            // so their order matters.
            l_json.put("addMemberURL",
                    FindUsersModal.getFindUsersModalURL(
                            getText("ADD_NEW_MEMBERS"),
                            null,
                            null,
                            DisplayNames.ReturnType.PRINCIPAL_ID,
                            null,
                            "xy.findUsers.addUsers(document.getElementById(" + javascriptString("roleMembersModule_principalIDsToAdd") + "));" +
                                    "xy.app.getModal().hide();" +
                                    "xy.DomUtil.uncheckAllCheckboxes(" + "document.addMemberForm.principalIDsToRemove" + ");" +
                                    "xy.app.getCurrentContentModule().submit();",
                                    Boolean.valueOf(true),
                                    Boolean.valueOf(true),
                                    Boolean.valueOf(false),
                                    Boolean.valueOf(true),
                                    Boolean.valueOf(true),
                                    Boolean.valueOf(false)));
        }
        catch(Exception l_e)
        {
            // Errors are logged and swallowed; the returned object may lack addMemberURL or other
            // keys put after the failure.
            WebuiLog.logError("EditRoleAction:73", "Got exception creating JSON for role edit screen", l_e);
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

            l_strings.put("pageTitle", getText("EDIT_ROLE"));
        }
        catch(Exception l_e)
        {
            // As above, a failure leaves the strings object partly filled rather than propagating.
            WebuiLog.logError("EditRoleAction:103", "Got exception creating JSON for role edit screen", l_e);
        }
        return l_strings;
    }

   /**
    * Returns parameters that will be passed through to new URL.
    */
   public Map<String,String> getPassThruParams()
   {
      Map<String,String> l_ret = new HashMap<String,String>();
      // Keeps the role name across URLs; null until setOriginalRoleName is called.
      l_ret.put("originalRoleName", getOriginalRoleName());
      return l_ret;
   }

   public String getOriginalRoleName()
   {
      return m_originalRoleName;
   }

   public void setOriginalRoleName(String p_name)
   {
      m_originalRoleName = p_name;
   }

    private GenericDetailsWidget initDetailsWidget()
    {
      // Capacity three matches the sections added below, in name, abilities, members order.
      ArrayList<GenericDetailsSection> l_sections = new ArrayList<GenericDetailsSection>(3);
      GenericDetailsWidget l_detailsWidget = new GenericDetailsWidget("right_page_content", "tabList", "preferencesForm", "sectionListCell", l_sections);

      // Each section URL is an action path with a null entry name and the current security token.
      l_sections.add(new GenericDetailsSection(NAME_AND_DESC, getText("XM_PAGE_TITLE_ROLE_NAME"), getActionPath(null, "roleNameModule", getSecurityToken()), false));
      l_sections.add(new GenericDetailsSection(ABILITIES, getText("ABILITIES"), getActionPath(null, "roleAbilitiesModule", getSecurityToken()), false));
      l_sections.add(new GenericDetailsSection(MEMBERS, getText("MEMBERS"), getActionPath(null, "roleMembersModule", getSecurityToken()), false));

      return l_detailsWidget;
    }

   private GenericDetailsWidget m_detailsWidget = null;
   private String m_originalRoleName = null;

   public static final String ACTION_PATH = "editRole";

   private static final String SOURCE_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/EditRoleAction.java#1 $";

   static
   {
      ClassVersionCache.addClass(SOURCE_ID);
   }
}
