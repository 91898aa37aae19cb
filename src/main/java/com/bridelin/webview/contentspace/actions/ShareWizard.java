/*
 * Defines the share wizard as a fixed sequence of three tabs over one entry: add users, set
 * permissions, then notify. Each tab carries an id, a label, the action method that handles it,
 * and a URL built from the entry name and security token with shareWizard=true appended. The
 * notify tab is chosen by whether the native email client is enabled, the same test Share.doNext
 * uses when moving forward. The constructor switches off create-wizard mode in the inherited
 * CreateWizard.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;

import java.util.ArrayList;
import java.util.List;

/* $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/ShareWizard.java#1 $ */


/**
 *  ShareWizard controller
 */
@SuppressWarnings("serial")
public class ShareWizard extends CreateWizard {

    ///
    /// Class Constants
    ///
    public static final String WIZARD_TYPE_SHARE = "shareWizard"; //$NON-NLS-1$

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/ShareWizard.java#1 $");
    }

    ///
    /// Static Methods
    ///
    public static String getShareWizardURL(String p_entryName, String p_stk) {
        // Builds the path that launches this wizard, using WIZARD_TYPE_SHARE as the action name.
        return getActionPath(p_entryName, WIZARD_TYPE_SHARE, p_stk);
    }

    ///
    /// Constructor
    ///
    public ShareWizard() {
        // Turns off the inherited create-wizard mode, since this wizard only shares an existing
        // entry.
        setCreateWizardMode(false);
    }

    ///
    /// Public Methods
    ///

    @Override
    public List<CreateWizardTab> getTabs() throws BridelinException {

        // Define the tabs for the wizard
        m_tabs = new ArrayList<CreateWizardTab>(3);

        // Define the Add Users tab and pass in the url for the add users page
        m_tabs.add(new CreateWizardTab("addusers", getText("XM_LABEL_ADDUSERS"), "doAddUsers", getActionPath(getEntryName(),
                                                                                                             "addUsers",
                                                                                                             getSecurityToken()) +
                                                                                               "&" +
                                                                                               "shareWizard" +
                                                                                               "=true"));

        // The share tab's URL comes from Share.getPrintChangePermissionsPath, so it targets the
        // shareFolder action. Its id "share" matches Share.getActiveTab, and doShare is the method
        // this tab dispatches to.
        m_tabs.add(new CreateWizardTab("share", getText("SHARE"), "doShare", Share.getPrintChangePermissionsPath(getEntryName(),
                                                                                                                 getSecurityToken()) +
                                                                             "&" +
                                                                             "shareWizard" +
                                                                             "=true"));

        // Email Share or Native Email Client Share
        if (WebviewUtil.isNativeEmailClientEnabled(getContext())) {
            // Notification through the native email client
            m_tabs.add(new CreateWizardTab("nativeClient", getText("NOTIFY"), "doNativeClient",
                                           NativeEmailClientSharing.getActionPath(getEntryName(), "nativeClientSharing",
                                                                                  getSecurityToken()) + "&" +
                                                                                                         "shareWizard" +
                                                                                                         "=true"));
        }
        else {
            // Notification by email
            m_tabs.add(new CreateWizardTab("notify", getText("NOTIFY"), "doNotify",
                                           NotifySharing.getActionPath(getEntryName(), "notifySharing", getSecurityToken()) +
                                                   "&" +
                                                   "shareWizard" +
                                                   "=true"));
        }// ends else

        // m_tabs is rebuilt on every call with exactly three tabs, so the notify tab always
        // reflects the current native email client setting.
        return m_tabs;
    }

    @Override
    public String getWizardType() {
        // The same string serves as the action name in getShareWizardURL.
        return WIZARD_TYPE_SHARE;
    }

    @Override
    public String getPageTitle() {
        // The branding text fills the placeholder in the localized title.
        return getText("XM_PAGE_TITLE_SHARING_WIZARD", new String[] { getBrandingText() });
    }

    @Override
    public String getPageHeader() {
        return getText("XM_ALT_SHARING_WIZARD");
    }

    @Override
    public String getHelpUrl() {
        return "share_wiz.htm";
    }

    @Override
    public String getFirstTab() {
        // Matches the id of the first tab added in getTabs, so the wizard opens on add users.
        return "addusers";
    }

}
