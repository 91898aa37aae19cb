package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action to render the dropbox email modal framework.  Actual content for this modal is delivered by its xmodules.
 */
public class EmailDropBoxWizard extends BridelinAction {

    public static final String ACTION_PATH = "emailDropBoxWizard";

    // help file for this page
    private static final String m_helpURL = "manage_dropbox.htm";

    /**
     * Relies on a current action for the security token, in the same way as the edit URL.
     */
    public static String getEmailDropBoxWizardURL(String p_entryName) {
        return getActionPath(p_entryName, ACTION_PATH, BridelinAction.getCurrentAction().getSecurityToken());
    }

    @Override
    public String getHelpUrl() {
        return m_helpURL;
    }

    /** configures the header for the modal */
    @Override
    public String getPageHeader() {
        return getText("XM_ALT_EMAIL_WIZARD");
    }

    /** gets the config for the wizard framework, as opposed to the panels (xmodules) */
    public JSONObject getConfig() throws JSONException, BridelinException {
        JSONObject l_config = new JSONObject();
        l_config.put("panels", getPanels());
        l_config.put("returnURL", getUrlFactory().getViewDropBoxURL(getEntryName()));

        // only show choose email client modal if native email client is enabled and the email client has not been chosen already in the browser session
        l_config.put("showChooseEmailClientModal", WebviewUtil.isNativeEmailClientEnabled(getContext()) && NativeEmailClientModel.getEmailClient(getHttpServletRequest()) == null);
        l_config.put("chooseEmailClientModalURL", getUrlFactory().getChooseEmailClient());
        l_config.put("displayEmailModalURL", getUrlFactory().getDisplayEmail());
        l_config.put("languageCode", getLanguageCode());
        return l_config;
    }

    /** gets a json object containing the panels(framework) and config for each xmodule that the wizard needs to know about. */
    public JSONObject getPanels() throws JSONException {
        JSONObject l_mainPanel = new JSONObject();
        l_mainPanel.put("name", "EMAIL_DROPBOX");
        l_mainPanel.put("label", getText("XM_PAGE_TITLE_DROPBOX_EMAIL", new String[] { getBrandingText() }));
        l_mainPanel.put("action", "execute");
        l_mainPanel.put("source", getUrlFactory().getEmailDropBoxSelectUsersURL(getEntryName()));

        JSONObject l_panels = new JSONObject();
        l_panels.put("EMAIL_DROPBOX", l_mainPanel);

        return l_panels;
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/EmailDropBoxWizard.java#1 $");
    }
}
