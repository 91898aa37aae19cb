/*
 * Drives the permissions step of sharing an entry, both as a tab inside the share wizard and as a
 * standalone dialog. execute builds a JavaScript callback that the client runs to show the
 * instructions and start the sharing module, then seeds the form. validatePage and doShare reuse
 * that callback, so the module is started again after a failed check and before sharing.
 * isWizardMode decides several things: the button set, whether the success message is shown, and
 * whether the active tab is toggled. doNext routes to whichever tab ShareWizard placed after this
 * one.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

/* $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/Share.java#1 $ */


/**
 *  Share Permissions page
 */
@SuppressWarnings("serial")
public class Share extends SharingAction {

    ///
    /// Class Constants
    ///
    public static final String SHARE_JSP = "/WEB-INF/webview/xmodule/share.jsp";
    /**
     * Action name handed to getActionPath; ShareWizard builds its share tab URL through
     * getPrintChangePermissionsPath, so that tab targets this name.
     */
    public static final String SHARE_ACTION_NAME = "shareFolder";

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/Share.java#1 $");
    }

    ///
    /// Constructor
    ///
    public Share() {
        setJspPath(SHARE_JSP);
    }

    ///
    /// BridelinAction
    ///

    @Override
    public String execute() {

        StringBuilder l_callback = new StringBuilder();
        String l_instructions = "";

        // Update application
        if (isWizardMode()) {
            // The callback is a plain string built in order, so in wizard mode the tab toggle runs
            // before the message and module calls.
            l_callback.append("xy.app.toggleActiveTab();");
        }

        // Display an instruction tray
        l_instructions = getInstructions();
        // javascriptString turns the localized text into a script literal, and the instructions
        // variable then feeds both displayMessage and xy.Share.init.
        l_callback.append("var instructions = ").append(javascriptString(l_instructions));
        l_callback.append(";xy.app.displayMessage(instructions);");

        // Initialize the module
        l_callback.append("xy.Share.init(this, instructions)");
        setCallback(l_callback.toString());

        // Seeding runs after the callback is set; in this class it delegates to seedShare.
        seedParameters();

        return "success";
    }

    @Override
    public String finish() {
        String l_ret = super.finish();
        // Wizard mode sets no success message, and a non-success result from super.finish is
        // returned unchanged without one.
        if ("success".equals(l_ret) && !isWizardMode()) {
            setMessage(getText("XM_MESSAGE_SHARING_SUCCESS", new String[] { getHtmlSafeEntryName() }));
        }
        return l_ret;
    }

    public static String getPrintChangePermissionsPath(String p_entryName, String p_secToken) {
        return BridelinAction.getActionPath(p_entryName, SHARE_ACTION_NAME, p_secToken);
    }

    ///
    /// Model validation
    ///
    @Override
    public String validatePage() {

        // Initialize
        String l_ret = "success";

        // Check permission
        if (!getPermission().isValid()) {
            // A permission failure stops here, so the superclass model check is not run at all.
            setErrorMessageInternal(getPermission().getErrorMessage());
            l_ret = "error";
        }

        // Check model
        else {
            l_ret = super.validatePage();
        }

        // Handle validation failures
        if (!"success".equals(l_ret)) {
            // Either kind of failure, permission or model, installs a fresh callback so the client
            // restarts the module with the same instructions.
            setCallback("xy.Share.init(this, " + javascriptString(getInstructions()) + ")");
        }

        return l_ret;
    }

    ///
    /// SharingAction
    ///

    @Override
    public String doShare() {
        // Confirm permissions
        String l_ret = execute();
        // A non-success result from execute is passed back without sharing; on success execute has
        // already set the callback and seeded the parameters.
        if (!"success".equals(l_ret)) {
            return l_ret;
        }

        // Do share
        return super.doShare();
    }

    ///
    /// Dispatch target of the Back button
    ///
    public String goBack() {
        // Back from permissions returns to the add-users step, the tab ShareWizard puts before
        // this one.
        return doAddUsers();
    }

    ///
    /// Dispatch to the next tab
    ///
    public String doNext() throws BridelinException {
        if (isShareWizard()) {
            // Uses the same native-email-client test that ShareWizard.getTabs uses to choose its
            // third tab, so Next lands on the notify tab that actually exists.
            if (WebviewUtil.isNativeEmailClientEnabled(getContext())) {
                return doNativeClient();
            }
            else {
                return doNotify();
            }
        }
        else {
            // Outside the share wizard, Next goes to the configure step instead.
            return doConfigure();
        }
    }

    public String getFromPage() {
        return "sharing";
    }

    @Override
    public String getActiveTab() {
        return "share";
    }

    @Override
    public String getTitle() {
        return getText("XM_LABEL_SHARING_FOR", new String[] { getHtmlSafeEntryName() });
    }

    /**
     * Dialog mode gets Cancel, Apply and a Finish that submits finishAndHide; wizard mode gets
     * Cancel, Back, Next and Finish.
     */
    @Override
    public XModuleButton[] getButtons() {

        // Only show buttons on initial load
        if (!isPostback()) {

            // Initialize
            Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();

            // Cancel
            l_buttons.add(new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"));

            // Wizard mode
            if (isWizardMode()) {
                // Back
                l_buttons.add(new XModuleButton(getText("BACK"), false, XModuleButton.Section.RIGHT,
                                                "xy.app.submitPanel('goBack', -1);"));

                // Next
                if (isShareWizard()) {
                    // In the limited share wizard Next is left out, so wizard mode then shows only
                    // Cancel, Back and Finish.
                    boolean l_isLimited = isLimitedShareWizard();

                    if (!l_isLimited) {
                        l_buttons.add(new XModuleButton(getText("NEXT"), false, XModuleButton.Section.RIGHT,
                                                        "xy.app.submitPanel('doNext');"));
                    }
                }
                else {
                    l_buttons.add(new XModuleButton(getText("NEXT"), false, XModuleButton.Section.RIGHT,
                                                    "xy.app.submitPanel('doNext');"));
                }

                // Finish
                l_buttons.add(new XModuleButton(getText("FINISH"), true, XModuleButton.Section.RIGHT,
                                                "xy.app.submitPanel();"));
            }

            // Dialog mode
            else {
                // Apply
                l_buttons.add(new XModuleButton(getText("APPLY"), true, XModuleButton.Section.RIGHT,
                                                "xy.app.submitPanel();"));
                // Finish
                l_buttons.add(new XModuleButton(getText("FINISH"), true, XModuleButton.Section.RIGHT,
                                                "xy.app.submitPanel('finishAndHide');"));
            }

            return l_buttons.toArray(new XModuleButton[0]);
        }

        // On a postback no button set is built and null is returned.
        return null;
    }

    @Override
    public String getInstructions() {
        // The limited wizard uses the details wording; getStepHelp makes the same split for its
        // label.
        return isLimitedShareWizard() ? getText("XM_INSTRUCT_SHARING_FOR_DETAILS") : getText("XM_INSTRUCT_SHARE");
    }

    @Override
    public String getStepHelp() {
        return isLimitedShareWizard() ? getText("XM_PAGE_TITLE_SHARING_FOR_DETAILS") : getText("SHARE");
    }

    @Override
    protected void seedParameters() {
        seedShare();
    }

}
