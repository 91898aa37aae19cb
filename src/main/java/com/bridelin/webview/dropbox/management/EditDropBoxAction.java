/*
 * Serves the page for managing a dropbox's configuration. execute loads the dropbox through
 * ViewDropBox.loadDropBox and lets the page render only when the current user's principal is an
 * admin of it. The page then reads getConfigJSON and getBundleStrings, which give the client the
 * first section to open, the tabbed details widget, the date format, the return URL and localized
 * labels. The details widget is built once per action instance and holds three sections, each
 * pointing at its own action path with this action's security token. getTitle depends on execute
 * having stored the dropbox first and returns an empty string until then.
 */
package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.dropbox.view.ViewDropBox;
import com.bridelin.webview.widgets.GenericDetailsSection;
import com.bridelin.webview.widgets.GenericDetailsWidget;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * action class for editing dropbox configuration.  Model is handled through the ViewDropBox action.
 */
public class EditDropBoxAction extends BridelinAction {

    /**
     * These section names are the first argument of each GenericDetailsSection, and
     * getInitialModule returns SECTION_BASICINFO, so the basic info tab is the one opened first.
     */
    public static final String SECTION_BASICINFO = "basicInfo";
    public static final String SECTION_SUBMITTERS = "submitters";
    public static final String SECTION_ADMINS = "admins";

    public static final String ACTION_PATH = "editDropBox";

    public String execute() {
        // A null result from loadDropBox returns "error" without setting a message here. A loaded
        // box whose admin check fails sets the not-allowed message before returning "error".
        m_box = ViewDropBox.loadDropBox(this);
        if (m_box != null) {
            // Admin rights are checked against the principal ID of the current user base.
            if (!m_box.isAdmin(getUserBase().getPrincipalID())) {
                setErrorMessageInternal(getText("XM_ERROR_NOT_ALLOWED_TO_UPDATE_DROPBOX"));
                return "error";
            }
            return "success";
        }
        return "error";
    }

    public String getInitialModule() {
        return SECTION_BASICINFO;
    }

    public String getTitle() {
        if (m_box != null) {
            // The two placeholders are filled with the branding text and then the dropbox title.
            return getText("XM_PAGE_TITLE_MANAGE_DROPBOX", new String[] { getBrandingText(), m_box.getConfig().getTitle() });
        }
        return "";
    }

    /**
     * Builds the edit URL using the security token of the action currently running, so it only
     * works while some BridelinAction is current.
     */
    public static String getEditDropBoxUrl(String p_entryName) {
        return getActionPath(p_entryName, EditDropBoxAction.ACTION_PATH, BridelinAction.getCurrentAction().getSecurityToken());
    }


    /**
     * All puts share one try, so an exception at any key is logged and the object comes back
     * holding only the keys put before it. For example, a failure on detailsWidgetConfig leaves
     * just initialModule.
     */
    public JSONObject getConfigJSON() {
        JSONObject l_json = new JSONObject();
        try {
            l_json.put("initialModule", getInitialModule());
            l_json.put("detailsWidgetConfig", getDetailsWidget().toJSON());
            l_json.put("calendarWidgetDateFormat", getCalendarWidgetDateFormat());
            // The return URL leads back to the view page of the same entry.
            l_json.put("returnURL", getUrlFactory().getViewDropBoxURL(getEntryName()));
        } catch (Exception l_e) {
            WebviewUtil.log("EditDropBoxAction:81", "Got exception creating JSON for dropbox edit screen", l_e);
        }
        return l_json;
    }

    /**
     * Client keys do not always match resource keys: "EXIT" carries the XM_EXIT text and
     * "pageTitle" carries XM_ALT_MANAGE_DROPBOX. As in getConfigJSON, a failure part way returns
     * the strings put so far.
     */
    public JSONObject getBundleStrings() {
        JSONObject l_strings = new JSONObject();
        try {
            l_strings.put("XM_BUTTON_DROPBOX_CLOSE", getText("XM_BUTTON_DROPBOX_CLOSE"));
            l_strings.put("XM_BUTTON_DROPBOX_OPEN", getText("XM_BUTTON_DROPBOX_OPEN"));
            l_strings.put("APPLY", getText("APPLY"));
            l_strings.put("EXIT", getText("XM_EXIT"));
            l_strings.put("DELETE", getText("DELETE"));
            l_strings.put("XM_LABEL_ADD_USER_OR_GROUP", getText("XM_LABEL_ADD_USER_OR_GROUP"));
            l_strings.put("pageTitle", getText("XM_ALT_MANAGE_DROPBOX"));
        } catch (Exception l_e) {
            WebviewUtil.log("EditDropBoxAction:99", "Got exception creating JSON for role edit screen", l_e);
        }
        return l_strings;
    }

    // lazily created details widget for managing the dropbox
    public GenericDetailsWidget getDetailsWidget() {
        // The widget is built on the first call and reused, so getConfigJSON and any other caller
        // get the same instance.
        if (m_detailsWidget == null) {
            m_detailsWidget = initDetailsWidget();
        }
        return m_detailsWidget;
    }

    private GenericDetailsWidget initDetailsWidget() {
        // Sections are added in the order basic info, submitters, administrators. Each builds its
        // path from this entry name and security token, and all three pass false as the last
        // argument.
        ArrayList<GenericDetailsSection> l_sections = new ArrayList<GenericDetailsSection>(3);
        GenericDetailsWidget l_detailsWidget = new GenericDetailsWidget("right_page_content", "tabList", "preferencesForm", "sectionListCell", l_sections);

        // basic info section
        l_sections.add(new GenericDetailsSection(SECTION_BASICINFO, getText("XM_LABEL_DROPBOX_DETAILS"), getActionPath(getEntryName(), "dropBoxBasicInfo", getSecurityToken()), false));

        // submitters section
        l_sections.add(new GenericDetailsSection(SECTION_SUBMITTERS, getText("XM_LABEL_DROPBOX_SUBMITTERS"), getActionPath(getEntryName(), "dropBoxSubmitters", getSecurityToken()), false));

        // administrators section
        l_sections.add(new GenericDetailsSection(SECTION_ADMINS, getText("XM_LABEL_DROPBOX_ADMINISTRATORS"), getActionPath(getEntryName(), "dropBoxAdmins", getSecurityToken()), false));
        return l_detailsWidget;
    }


    /**
     * Widget cache for getDetailsWidget, null until the first call.
     */
    private GenericDetailsWidget m_detailsWidget = null;
    /**
     * Set only by execute. It stays null before that call or when loading fails, which getTitle
     * checks.
     */
    private DropBox m_box = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/EditDropBoxAction.java#1 $");
    }
}
