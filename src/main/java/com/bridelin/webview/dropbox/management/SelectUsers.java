/*
 * First panel of the dropbox email wizard, where the user picks recipients among the dropbox's
 * admins and submitters. The admin and submitter lists it exposes leave out AUTHENTICATED@PUBLIC.
 * getDisplayName gives the two public pseudo-principals localized labels and looks up all others.
 * When the native email client is enabled, the primary button is Send and submits the panel
 * plainly. Otherwise it is Next and submits to doNext, which hands over to the notify panel.
 * finish fills the native client model from the chosen principal IDs and this entry, then either
 * shows the display email modal or opens a mailto link.
 */
package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Vector;

/**
 * User selection for the dropbox email notification modal.  Allows user to select who to send the message to.
 */
public class SelectUsers extends EmailDropBoxAction {

    /**
     * The same name forms the Next button's submit key, action:emailDropBoxSelectUsers!doNext.
     */
    public static final String ACTION_PATH = "emailDropBoxSelectUsers";
    public static final String SELECT_USERS_JSP = "/WEB-INF/webview/xmodule/emailDropBoxSelectUsers.jsp";

    // new action
    public SelectUsers() {
        setJspPath(SELECT_USERS_JSP);
    }

    public static String getSelectUsersURL(String p_entryName) {
        return getActionPath(p_entryName, ACTION_PATH, BridelinAction.getCurrentAction().getSecurityToken());
    }

    public ArrayList<String> getAdmins() throws BridelinException {
        ArrayList<String> l_admins = new ArrayList<String>();
        // Only AUTHENTICATED@PUBLIC is filtered out; every other entry, ALL_PRINCIPALS@PUBLIC and
        // repeats included, is kept in config order. getSubmitters below applies the same rule.
        for (String l_admin : getDropBox().getConfig().getAdminPrincipals()) {
            if (!"AUTHENTICATED@PUBLIC".equals(l_admin)) {
                l_admins.add(l_admin);
            }
        }
        return l_admins;
    }

    public ArrayList<String> getSubmitters() throws BridelinException {
        ArrayList<String> l_submitters = new ArrayList<String>();
        for (String l_submitter : getDropBox().getConfig().getSubmitterPrincipals()) {
            if (!"AUTHENTICATED@PUBLIC".equals(l_submitter)) {
                l_submitters.add(l_submitter);
            }
        }
        return l_submitters;
    }

    public String getDisplayName(String p_principalID) throws BridelinException {
        // The two public pseudo-principals get localized labels instead of a principal lookup.
        if ("AUTHENTICATED@PUBLIC".equals(p_principalID)) {
            return getText("AUTHENTICATED");
        } else if ("ALL_PRINCIPALS@PUBLIC".equals(p_principalID)) {
            return getText("PUBLIC");
        }
        return PrincipalManager.findPrincipal(p_principalID).getDisplayName();
    }

    @Override
    public XModuleButton[] getButtons() {
        if (!isPostback()) {
            Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();
            l_buttons.add(new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"));

            // The native client setting decides the primary button. Send submits with no action
            // key, while Next submits with the doNext key.
            if (isNativeEmailClientEnabled()) {
                l_buttons.add(new XModuleButton(getText("SEND"), true, XModuleButton.Section.RIGHT, "this.submit();"));
            } else {
                l_buttons.add(new XModuleButton(getText("NEXT"), true, XModuleButton.Section.RIGHT, "this.submit({\"action:emailDropBoxSelectUsers!doNext\":true});"));
            }
            return l_buttons.toArray(new XModuleButton[0]);
        }
        return null;
    }

    public String finish() throws BridelinException {
        // Postback is set first, so getButtons and getJspPath return null for this response.
        setPostback(true);

        // initialize the model and call display email
        getNativeEmailClientModel().setPrincipalIds(getPrincipalIDs());
        // The model is set up for a single entry, the dropbox resource type and the users
        // recipient type.
        getNativeEmailClientModel().setEntryNames(new String[] { getEntryName() });
        getNativeEmailClientModel().setResourceType(NativeEmailClientModel.ResourceType.DROPBOX);
        getNativeEmailClientModel().setUserType(NativeEmailClientModel.USERS);

        // When the display email page is needed, the callback is a direct call with the mailto
        // body, recipients and subject. Otherwise it is a function that opens the mailto link and
        // then hides the current panel via a zero-delay timeout. Every value passes through
        // javascriptString.
        if (getNativeEmailClientModel().displayEmailPage()) {

            // show the email modal, not within a callback function
            setCallback("xy.app.showDisplayEmailModal(" + javascriptString(getNativeEmailClientModel().getMailtoBody()) + "," + javascriptString(getNativeEmailClientModel().getToList()) + "," + javascriptString(getNativeEmailClientModel().getMailtoSubject()) + ")");
        } else {

            // set the location of the window to be the specified URL, which will open a new email client window
            setCallback("function(){xy.app.sendNativeClientEmail(" + javascriptString(getNativeEmailClientModel().getMailtoLink()) + ");" + "setTimeout(function(){xy.app.swapPanel.getCurrent().hide();}, 0);}");
        }

        return "success";
    }

    public String doNext() {
        // NOTIFY_DROPBOX is the same value NotifyDropBox returns as its active tab.
        return NOTIFY_DROPBOX;
    }

    @Override
    public String getActiveTab() {
        return EmailDropBoxAction.SELECT_USERS;
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/SelectUsers.java#1 $");
    }
}
