/*
 * Provides a confirmation panel for sharing actions, with OK and Cancel buttons on first load. On
 * a postback both the JSP path and the button array are null, so nothing is rendered again. OK
 * submits the form to the finish method of the shareFolder action that Share registers.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

/* $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/SharingConfirmAction.java#1 $ */


/**
 * Display of wizard tab confirmation content
 */
@SuppressWarnings("serial")
public abstract class SharingConfirmAction extends SharingAction {

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/SharingConfirmAction.java#1 $");
    }

    @Override
    public String getJspPath() {
        return isPostback() ? null : "/WEB-INF/webview/xmodule/confirmSharingWizard.jsp";
    }

    @Override
    public XModuleButton[] getButtons() {

        // Only show buttons on initial load
        if (!isPostback()) {
            // Initialize
            Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();

            // Ok
            l_buttons.add(new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT,
                                            "this.submit(); this.hide();"));

            // Cancel
            l_buttons.add(new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"));

            return l_buttons.toArray(new XModuleButton[0]);
        }

        return null;
    }

    @Override
    public String getActiveTab() {
        // Returns an empty string rather than a tab id such as Share's "share".
        return "";
    }

    public String getFormAction() {
        // Same action name as Share.SHARE_ACTION_NAME, followed by the finish method.
        return "shareFolder!finish";
    }

}
