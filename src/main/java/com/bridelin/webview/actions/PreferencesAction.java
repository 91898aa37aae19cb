/*
 * Builds the user preferences page as a module with a tabbed details widget. The user-info section
 * is always present, while the password, email and toolbar sections depend on permission and
 * user-type checks. The widget is built lazily once per action and then reused. getConfigJSON
 * packages the initial tab, the widget's JSON, an optional exit button and the localized apply
 * label for the client.
 */
package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.setup.PasswordAction;
import com.bridelin.webview.setup.RMEmailSettingsAction;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.GenericDetailsSection;
import com.bridelin.webview.widgets.GenericDetailsWidget;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreferencesAction extends ModuleResult {
    public static final String USERINFO = "userInfo";
    public static final String PASSWORD = "password";
    public static final String EMAIL_PREFS = "emailPrefs";
    public static final String TOOLBAR_PREFS = "toolbarPrefs";

    public String getInitialModule() {
        return USERINFO;
    }

    public GenericDetailsWidget getDetailsWidget() throws BridelinException {
        
        // The widget is cached after the first successful build. A failed build is logged and
        // rethrown with the field still null, so the next call tries again.
        if (m_detailsWidget == null) {
            try {
                m_detailsWidget = initDetailsWidget();
            } catch (BridelinException l_xe) {
                WebuiLog.logError("PreferencesAction:66",
                    "Got exception trying to initialize generic details widget", l_xe);
                throw l_xe;
            }
        }
        return m_detailsWidget;
    }

    public JSONObject getConfigJSON() {
        JSONObject l_json = new JSONObject();
        // Any exception, including a widget build failure from getDetailsWidget, is logged here
        // and the partly filled JSON is returned.
        try {
            //set up the JSON config
            l_json.put("initialModule", getInitialModule());
            l_json.put("detailsWidgetConfig", getDetailsWidget().toJSON());
            // The base implementation returns null, so no exitButton key appears unless a subclass
            // overrides getExitButton.
            if (getExitButton() != null) {
                l_json.put("exitButton", getExitButton().toJSON());
            }

            // Set up the strings
            JSONObject l_strings = new JSONObject();
            l_strings.put("APPLY", getText("APPLY"));
            l_json.put("strings", l_strings);
            
        } catch (Exception l_e) {
            WebuiLog.logError("PreferencesAction:82",
                "Got exception creating JSON for prefs", l_e);
        }
        return l_json;
    }

    public static String getPreferencesPath(String p_securityToken) {
        return BridelinAction.getActionPath(null, "preferences", p_securityToken);
    }

    public String execute() {
        return SUCCESS;
    }

    @Override
    public String getTitle() {
        try {
            // The display name is HTML-escaped before substitution. If the user lookup fails, the
            // title is an empty string rather than an error.
            return getText("PREFERENCES_FOR", new String[] {
                ServletUtil.makeHtmlSafe(getUserBase().getDisplayName())
            });
        } catch (BridelinException l_xe) {
            WebuiLog.logError("PreferencesAction:140", "Exception getting title", l_xe);
            return "";
        }
    }

    public String getPageTitle() {
        return getText("XM_PREFERENCES_MANAGE");
    }

    public Button getExitButton () {
        //override in subclasses to provide an exit button
        return null;
    }

    protected GenericDetailsWidget initDetailsWidget() throws BridelinException {
        // Up to four sections can be added even though the initial capacity is three. The list is
        // filled after it is passed to the widget constructor.
        ArrayList<GenericDetailsSection> l_sections = new ArrayList<GenericDetailsSection>(3);
        GenericDetailsWidget l_detailsWidget = new GenericDetailsWidget("right_page_content",
            "tabList", "preferencesForm", "sectionListCell", l_sections);

        // The user-info tab is always added first, and its id USERINFO is the one getInitialModule
        // returns.
        l_sections.add(new GenericDetailsSection(USERINFO, getText("XM_PREFERENCES_USERINFO"),
            getActionPath(null, "userInfoPrefs", getSecurityToken()), false));

        if (PasswordAction.canChangePassword()) {
            l_sections.add(new GenericDetailsSection(PASSWORD, getText("XM_PREFERENCES_PASSWORD"),
                getActionPath(null, "passwordPrefs", getSecurityToken()), false));
        }

        // The email tab appears if any one of the three independent checks allows a change.
        if (RMEmailSettingsAction.canChangeRecordsEmailSettings(this)
                || RMEmailSettingsAction.canChangeEmailAddress(getContext())
                || RMEmailSettingsAction.canChangeEmailMethod()) {
            l_sections.add(new GenericDetailsSection(EMAIL_PREFS, getText("XM_PREFERENCES_EMAILSETTINGS"),
                getActionPath(null, "rmEmailSettings", getSecurityToken()), false));
        }

        // Ticket users and unauthenticated users get no toolbar preferences tab.
        if (!isTicketUser() && !isUnauthenticatedUser()) {
            l_sections.add(new GenericDetailsSection(TOOLBAR_PREFS, getText("XM_MENU_TAB_TOOLBAR"),
                getActionPath(null, "toolbarButtonPrefs", getSecurityToken()), false));
        }

        return l_detailsWidget;
    }

    private GenericDetailsWidget m_detailsWidget = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/PreferencesAction.java#1 $");
    }
}
