/*
 * Backs the roles list page. getRoles reads every role of the virtual server and keeps only those
 * whose protected status is zero, as name and description pairs for the JSP. getConfigJSON bundles
 * the two toolbars, the delete, add and edit role URLs and a few translated strings into one JSON
 * object for the page's script. execute does no work and always returns success, so the data is
 * produced only when the page calls these getters. The button factory is created on first use and
 * reused for the rest of the action's life.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.security.api.roles.Role;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.details.DetailsModuleBase;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.widgets.UiAction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RolesListAction extends DetailsModuleBase {
    /**
     *
     * The action path name for this action
     */
    public static final String ACTION_PATH = "rolesList";

    /**
     * Both arguments are passed straight to getActionPath together with ACTION_PATH.
     */
    public static String getRolesListURL(String p_entryName, String p_securityToken) {
        return getActionPath(p_entryName, ACTION_PATH, p_securityToken);
    }

    public String execute() {
        return "success";
    }

    /**
     * This acts as a data transfer object between this class and the JSP that will actually
     * render the role data
     *
     */
    public static class RoleData {
        /**
         * Creates a RoleData object for display
         *
         * @param p_name The role name
         * @param p_description The description
         */
        public RoleData(String p_name, String p_description) {
            m_name = p_name;
            m_description = p_description;
        }

        /**
         * @return The role's name
         */
        public String getName() {
            return m_name;
        }

        /**
         * @return The role's description
         */
        public String getDescription() {
            return m_description;
        }

        private String m_name = null;
        private String m_description = null;
    }

    /**
     * Gets all of the unprotected roles and fills the result
     *
     * @return All the role information, in a display-friendly format
     */
    public RoleData[] getRoles() {
        // Get the list of all roles
        ArrayList<RoleData> l_roleData = new ArrayList<RoleData>();

        // A failure while reading roles is logged and not rethrown, so the page gets only the
        // roles added before the failure, or an empty array.
        try {
            Role[] l_roles = RolesManager.getRoles(getVServer(), getContext());

            // Add the role information to the result. Dont add protected roles.
            for (Role l_role : l_roles) {
                // Only status 0 is listed; any other value, such as 1, keeps the role off the
                // page.
                if (l_role.getProtectedStatus() == 0)
                    l_roleData.add(new RoleData(l_role.getName(), l_role.getDescription()));
            }
        } catch (BridelinException l_xe) {
            WebuiLog.logError("RolesListAction:61", "Got exception fetching list of roles", l_xe);
        }

        // The result is never null; with no unprotected roles it is an empty array.
        return l_roleData.toArray(new RoleData[0]);
    }

    public JSONObject getConfigJSON() {
        JSONObject l_cfg = new JSONObject();

        // Any exception here is logged and swallowed, so the caller may get a partial object
        // holding only the keys put before the failure.
        try {
            l_cfg.put("leftTool", getLeftToolbarButtons());
            l_cfg.put("rightTool", getRightToolbarButtons());

            l_cfg.put("deleteRoleURL", DeleteRoleAction.getDeleteRoleURL());
            // The add URL comes from RoleNameModule and already carries isWizardMode=true, unlike
            // the edit URL.
            l_cfg.put("addRoleURL", RoleNameModule.getAddRoleWizardURL());
            l_cfg.put("editRoleURL", EditRoleAction.getEditRoleURL());

            JSONObject l_strings = new JSONObject();
            l_strings.put("XM_LABEL_ADD_USER_OR_GROUP", getText("XM_LABEL_ADD_USER_OR_GROUP"));
            l_strings.put("DELETE", getText("DELETE"));
            l_cfg.put("strings", l_strings);
        }
        catch (Exception l_e) {
            WebuiLog.logError("RolesListAction:80", "Got exception getting JSON cfg", l_e);
        }

        return l_cfg;
    }

    private JSONArray getLeftToolbarButtons() throws Exception {
        ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
        ToolbarButton l_button = null;

        l_button = getButtonFactory().getDeleteRole();
        l_button.setOnclickHandlerString("xy.app.doDelete();");
        // Only the delete button gets APPLIES_TO_PERM_ANY; the edit button keeps whatever setting
        // the factory gave it.
        l_button.setAppliesToPerm(UiAction.APPLIES_TO_PERM_ANY);
        l_list.add(l_button);

        l_button = getButtonFactory().getEditRole();
        l_button.setOnclickHandlerString("xy.app.doEditRole();");
        l_list.add(l_button);

        return JsonUtil.getArrayJSON(l_list.toArray(new ImageButton[0]));
    }

    private JSONArray getRightToolbarButtons() throws Exception {
        ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
        ToolbarButton l_button = null;

        l_button = getButtonFactory().getNewRole();
        l_button.setOnclickHandlerString("xy.app.doAddRole();");
        l_list.add(l_button);

        // The help button uses the same roles help file that RoleModel sets in wizard mode.
        l_button = getButtonFactory().getHelp(RoleModel.ROLES_HELP_FILE);
        l_list.add(l_button);

        return JsonUtil.getArrayJSON(l_list.toArray(new ImageButton[0]));
    }

    private ButtonFactory getButtonFactory() {
        // Created lazily on first call and then cached, so both toolbar builders share one factory
        // per action instance.
        if (m_buttonFactory == null) {
            m_buttonFactory = new ButtonFactory(this);
        }
        return m_buttonFactory;
    }

    private ButtonFactory m_buttonFactory = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/RolesListAction.java#1 $");
    }
}
