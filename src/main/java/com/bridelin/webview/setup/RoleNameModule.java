/*
 * Serves the role-name step of the role screens. In wizard mode it offers Next and Cancel buttons
 * and uses the create-role text as its title. On Next it checks that the name is non-empty and not
 * already used by another role, then moves on to the abilities result. In edit mode it shows no
 * buttons, uses the role's name as its title and only checks that a name was given. Validation
 * errors go through setErrorMessageInternal, which in wizard mode also sets a callback that shows
 * the message inside the module.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.security.api.roles.Role;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;

public class RoleNameModule extends RoleModel {
    /**
     * @return The URL that opens the add role wizard
     */
    public static String getAddRoleWizardURL() {
        // The appended isWizardMode=true parameter matches the setIsWizardMode property, so
        // requests made from this URL take the wizard branches below.
        return getActionPath(null, RoleNameModule.ACTION_PATH_NAME, BridelinAction.getCurrentAction().getSecurityToken()) + "&isWizardMode=true";
    }

    @Override
    public String getJspPath() {
        return "/WEB-INF/webview/xmodule/roleName.jsp";
    }

    @Override
    public String doNext() {
        // Both failure results from validateInputs are returned unchanged; only a valid name moves
        // on to RESULT_ABILITIES.
        String l_valid = validateInputs();

        if (!"success".equals(l_valid))
            return l_valid;

        return RESULT_ABILITIES;
    }

    @Override
    public String validateInputs() {
        if ((getName() == null) || (getName().length() == 0)) {
            setErrorMessageInternal(getText("MUST_SPECIFY_ROLE_NAME"));
            // The literal "roleName" equals RESULT_NAME, so an empty or null name sends the user
            // back to the name step.
            return "roleName";
        } else if (isWizardMode()) {
            try {
                Role l_role = RolesManager.getRole(getName(), getVServer(), getContext());

                // A null lookup means no role with this name exists yet, so the wizard may go on
                // to create it; any existing role makes the name a duplicate.
                if (l_role == null)
                    return "success";

                setErrorMessageInternal(getText("ROLE_NAME_EXISTS"));
                return RoleNameModule.RESULT_NAME;
            } catch (BridelinException l_xe) {
                WebuiLog.logError("RoleNameModule:67", "Got exception checking if role exists", l_xe);
                setErrorMessageInternal(getText("UNKNOWN_ROLES_ERROR"));
                return "error";
            }
        } else {
            return "success";
        }
    }

    @Override
    public XModuleButton[] getButtons() {
        if (isWizardMode()) {
            return new XModuleButton[]{new XModuleButton(getText("NEXT"), true, XModuleButton.Section.RIGHT, "this.submit({\"action:roleNameModule!doNext\":true})"),
                                       new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();")};
        } else {
            return null;
        }
    }

    @Override
    public String getTitle() {
        if (isWizardMode())
            return getText("CREATE_ROLE");
        else
            return getName();
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/RoleNameModule.java#1 $");
    }
}
