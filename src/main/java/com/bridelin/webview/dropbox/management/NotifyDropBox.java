/*
 * Second panel of the dropbox email wizard, where the user writes and sends a notification through
 * the application instead of a native mail client. execute copies the chosen principal IDs into
 * the notify model and fills a default subject and body only where none is set. finish sends
 * through the model and closes the wizard with a localized list of any failures. goBack returns
 * the select-users result. getConfig and getEditorConfig give the client the recipient list with
 * display names, autocomplete limits, strings and editor defaults. Those defaults are built from
 * the current user's escaped display name and an absolute link to the dropbox view page.
 */
package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.actions.ModalBrowserAction;
import com.bridelin.webview.dropbox.view.ViewDropBox;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows users to send an email message to the selected principals notifying them about the dropbox.
 * The email can contain text from the web page, as well as a link to the dropbox.
 */
public class NotifyDropBox extends EmailDropBoxAction {

    /**
     * The same name appears in the Back button's submit key, action:emailDropBoxNotify!goBack,
     * which targets goBack.
     */
    public static final String ACTION_PATH = "emailDropBoxNotify";

    // jsp to render the action
    public static final String NOTIFY_DROPBOX_JSP = "/WEB-INF/webview/xmodule/emailDropBoxNotify.jsp";

    // new action
    public NotifyDropBox() {
        // The jsp path set here is returned by getJspPath only while the action is not a postback.
        setJspPath(NOTIFY_DROPBOX_JSP);
    }

    // initialize buttons
    @Override
    public XModuleButton[] getButtons() {
        // Buttons exist only on the first render; once finish marks the postback, null is
        // returned. Of the three buttons, only Send is primary, and it calls prepareSubmit before
        // submitting.
        if (!isPostback()) {
            Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();
            l_buttons.add(new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"));
            l_buttons.add(new XModuleButton(getText("BACK"), false, XModuleButton.Section.RIGHT, "this.submit({\"action:emailDropBoxNotify!goBack\":true});"));
            l_buttons.add(new XModuleButton(getText("SEND"), true, XModuleButton.Section.RIGHT, "xy.app.prepareSubmit(); this.submit();"));
            return l_buttons.toArray(new XModuleButton[0]);
        }
        return null;
    }

    // default message when opening the modal
    public String execute() {
        try {
            // Recipients are replaced on each execute. Subject and body are filled only when null,
            // so values already in the model are kept.
            getNotifyModel().setToList(getPrincipalIDs());
            if (getNotifyModel().getSubject() == null) {
                // The sender's display name is HTML-escaped before going into the subject text.
                getNotifyModel().setSubject(getText("XM_TEXT_DROPBOX_NOTIFY_SUBJECT", new String[] { makeHtmlSafe(getUserBase().getDisplayName()) }));
            }
            if (getNotifyModel().getBody() == null) {
                getNotifyModel().setBody(getDefaultHtmlContent());
            }
            setCallback("function(){xy.app.activateNotify();}");
            return "success";
        } catch (BridelinException l_xe) {
            WebviewUtil.log("NotifyDropBox:execute()", "error loading NotifyDropBox", l_xe);
            return "error";
        }
    }

    public String finish() {
        // Postback is set before sending, so getButtons and getJspPath return null even if sending
        // throws and "error" is returned.
        setPostback(true);
        try {
            getNotifyModel().sendNotifyMessage(null, null);
            String l_failures = getNotifyModel().getFailures();
            String l_errorMessage = "";
            // A null or empty failures string leaves the message empty, so hideWizard receives "".
            // Otherwise the escaped failure text goes into the localized error message.
            if (StringUtils.isNotEmpty(l_failures)) {
                l_errorMessage = getText("XM_ERROR_SENDING_EMAIL", new String[] { makeHtmlSafe(l_failures) });
            }
            // JSONObject.quote wraps and escapes the message, so it lands in the callback as a
            // valid JavaScript string literal.
            setCallback("function(){xy.app.hideWizard(" + JSONObject.quote(l_errorMessage) + ");}");
            return "success";
        } catch (BridelinException l_xe) {
            WebviewUtil.log("NotifyDropBox:finish()", "error finishing NotifyDropBox", l_xe);
            return "error";
        }
    }

    public String goBack() {
        // Returns the result name of the select users panel, the target of the Back button.
        return SelectUsers.SELECT_USERS;
    }

    /** the notify tab is active on this page. */
    public String getActiveTab() {
        return NOTIFY_DROPBOX;
    }

    public String getBrowserAction(int p_mode) {
        // The mode is passed through unchanged together with this entry name and security token.
        return ModalBrowserAction.getBrowserAction(getEntryName(), getSecurityToken(), p_mode);
    }

    public String getDisplayNamesActionPath() {
        // This path is built with neither an entry name nor a security token.
        return getActionPath(null, "displayNames", null);
    }

    /**
     * Gets JSON object containing all information that the client side
     * needs to create the views automatically.
     * @return JSONObject   config for client side
     */
    public JSONObject getConfig() {
        JSONObject l_config = new JSONObject();
        // One try covers every put, so a failure logs and returns only the keys added before it.
        // For example, a principal lookup error inside getShareListJSON leaves just
        // displayNamesActionPath.
        try {
            l_config.put("displayNamesActionPath", getDisplayNamesActionPath());
            l_config.put("shareList", getShareListJSON());
            l_config.put("principalAutocompleteLen", Parameters.getPrincipalAutocompleteLen());
            l_config.put("maxPrincipalSearchResults", Parameters.getMaxPrincipalSearchResults());
            l_config.put("strings", getStringsJSON());
            l_config.put("autoCompleteSelectItemDelay", WebviewUtil.getAutoCompleteSelectItemDelay());
        } catch (Exception e) {
            WebviewUtil.log("error getting config for NotifyDropBox", e);
        }
        return l_config;
    }

    /**
     * Editor config showing our default message
     */
    public JSONObject getEditorConfig() {
        JSONObject l_cfg = new JSONObject();
        try {
            l_cfg.put("defaultHtmlContent", getDefaultHtmlContent());
            l_cfg.put("defaultTextContent", getDefaultTextContent());
            l_cfg.put("prefixTextContent", "<!--_xyText-->");
            l_cfg.put("textEditorClass", "textEditor");
            // The language code is converted to the form used by the TinyMCE editor.
            l_cfg.put("language", WebviewUtil.getLanguageCodeForTinyMCE(this));
        } catch (Exception l_e) {
            WebuiLog.logError("NotifyDropBox:135", "Got exception when getting editor content config", l_e);
        }
        return l_cfg;
    }

    // get the initial array of shared with users
    private JSONArray getShareListJSON() throws JSONException, BridelinException {
        JSONArray l_shareList = new JSONArray();

        // A null recipient list yields an empty array rather than an error.
        if (getNotifyModel().getToList() == null) {
            return l_shareList;
        }

        // add each principal to the list
        for (String l_id : getNotifyModel().getToList()) {
            JSONObject l_entry = new JSONObject();
            l_entry.put("principalID", l_id);

            // The display name falls back to the raw principal ID when no principal is found.
            // Otherwise it is formatted with the fields named by the server's principal
            // autocomplete parameter.
            String l_displayName = l_id;
            Principal l_principal = PrincipalManager.findPrincipal(l_id);
            if (l_principal != null) {
                l_displayName = UsersUtil.SearchField.convertFromServerParameter(Parameters.getPrincipalAutocompleteFields()).format(l_principal);
            }
            l_entry.put("displayName", l_displayName);
            l_shareList.put(l_entry);
        }

        return l_shareList;
    }

    // get js strings
    private JSONObject getStringsJSON() throws JSONException {
        JSONObject l_strings = new JSONObject();

        l_strings.put("XM_MESSAGE_DROPBOX_EMAIL_NOTIFY_PROMPT", getText("XM_MESSAGE_DROPBOX_EMAIL_NOTIFY_PROMPT"));
        l_strings.put("XM_ALT_EMAIL_PAGE", getText("XM_ALT_EMAIL_PAGE"));
        l_strings.put("TO", getText("TO"));

        return l_strings;
    }

    // gets the default HTML needs to display in text editor
    private String getDefaultHtmlContent() throws BridelinException {
        // The HTML and plain text defaults pass the same two arguments: the escaped display name
        // and the absolute view URL, built with a null second argument. They differ only in the
        // message key.
        return getText("XM_MESSAGE_DROPBOX_NOTIFY", new String[] { makeHtmlSafe(getUserBase().getDisplayName()), getAbsoluteURL(ViewDropBox.getViewDropBoxURL(getEntryName(), null)) });
    }

    // gets the text only version of the default HTML
    private String getDefaultTextContent() throws BridelinException {
        return getText("XM_MESSAGE_DROPBOX_NOTIFY_PLAINTEXT_MESSAGE", new String[] { makeHtmlSafe(getUserBase().getDisplayName()), getAbsoluteURL(ViewDropBox.getViewDropBoxURL(getEntryName(), null)) });
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/NotifyDropBox.java#1 $");
    }
}
