package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the "Add Users" panel
 */
public class AddShareUsers extends SharingAction {

  /** path to the JSP */
  public static final String ADDUSERS_JSP = "/WEB-INF/webview/xmodule/addshareusers.jsp";    

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/AddShareUsers.java#1 $"); //$NON-NLS-1$
  }
  
  public AddShareUsers() {

    setJspPath(ADDUSERS_JSP);
    setCallback("xy.app.toggleActiveTab()");
  }

  /**
   * Overrides super.execute() to also do an initialization of the autocomplete list.
   */
  @Override
  public String execute() {

    // if this is the limited share wizard we need to set additional parameters for the autocomplete
    if (isLimitedShareWizard()) {
      // Must be set before super.execute() so the autocomplete is initialised in users mode.
      setAutoCompleteMode("users");
    }

    String l_ret = super.execute();
    
    // Set again after super.execute(), which may have replaced the callback.
    setCallback("xy.app.toggleActiveTab()");

    return l_ret;
  }

  /**
   * Verifies that the users and emails in the 'add' list can be found.
   * 
   * @return "success" if all entries are valid, "error" otherwise
   */
  @Override
  public String validatePage() {

    ArrayList<String> l_erroredUserIDs = new ArrayList<String>();
    boolean l_createTicketError = false;
    
    try {

      // an empty or missing share list has nothing to validate
      if (getShareList() == null || getShareList().isEmpty()) {
        // Nothing to check, so the step passes without lookups.
        return "success";
      }

      for (String l_user : getShareList()) {
        // Only IDs that resolve to no principal are checked further; known principals always pass.
        if (PrincipalManager.findPrincipal(l_user) == null) {
          if (isExternalEmailsAllowed()) {
            if (UserBase.isValidEmailAddress(l_user)) {
              // we already know it is an email address, so now we have to check
              // if we can create the ticket
              if (!getTicketModel().getCanCreateTicket()) {
                l_createTicketError = true;
              }
            } else {
              l_erroredUserIDs.add(l_user);
            }
          } else {
            l_erroredUserIDs.add(l_user);
          }
        }
      }
    } catch (BridelinException l_xe) {
      // A lookup failure stops validation of the whole list and reports a general error instead of
      // per-user errors.
      WebuiLog.logError("AddShareUsers:68", "Got exception validating share list", l_xe);
      setErrorMessageInternal(getText("XM_ERROR_GENERAL_EXCEPTION"));
      return "error";
    }

    if (l_erroredUserIDs.isEmpty() && !l_createTicketError) {
      return "success";
    } else {
      StringBuffer l_err = new StringBuffer();
      if (!l_erroredUserIDs.isEmpty()) {
        l_err.append("<ul>\n");
        for (String l_user : l_erroredUserIDs) {
          l_err.append("<li>");
          // User input is HTML-escaped because the message is built as an HTML list.
          l_err.append(getText("USER_NOT_FOUND", new String[] { escapeHtml(l_user) }));
          l_err.append("</li>\n");
        }
        l_err.append("</ul>\n");
      }
      if (l_createTicketError) {
        // The ticket error follows the user list, so both can appear in one message.
        l_err.append(this.getTicketModel().getValidationError());
      }
      setErrorMessageInternal(l_err.toString());
      return "error";
    }
  }

  /**
   * Continues to the sharing step.
   * 
   * @return the result code of {@link #doShare()}
   * 
   * @see #doShare()
   */
  public String doNext() {
    return doShare();
  }

  /**
   * Goes back to where the workflow started.
   * 
   * @return the result code of {@link #doCreate()}
   */
  public String goBack() {
    return doCreate();
  }

  public String getFromPage() {
    return "addUsers"; //$NON-NLS-1$
  }

  /** Always returns "addusers". */
  @Override
  public String getActiveTab() {

    return "addusers";
  }

  /** Always returns an empty string. Title is set in the jsp. */
  @Override
  public String getTitle() {

    return "";
  }

  /** @return the title buttons, or null on a postback. */
  @Override
  public XModuleButton[] getButtons() {
    
    if (!isPostback()) {

      Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();
      
      // Cancel button every time
      l_buttons.add(new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"));
      
      if (isWizardMode()) {
        if (isShareWizard()) {
          l_buttons.add(new XModuleButton(getText("NEXT"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel('doNext');"));
        }
        else { // not sharing wizard, so that doesn't stop with Add Users panel:
          l_buttons.add(new XModuleButton(getText("BACK"), false, XModuleButton.Section.RIGHT, "xy.app.submitPanel('goBack', -1);"));
          l_buttons.add(new XModuleButton(getText("NEXT"), false, XModuleButton.Section.RIGHT, "xy.app.submitPanel('doNext');"));
          l_buttons.add(new XModuleButton(getText("FINISH"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel();"));
        }
      }
      else { // Post-wizard mode
        l_buttons.add(new XModuleButton(getText("NEXT"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel('doNext');"));
      }
      
      return l_buttons.toArray(new XModuleButton[0]);
    }

    return null;
  }

  /** Returns a different bit of instructional text based on which flow we're on */
  @Override
  public String getInstructions() throws BridelinException {
    if (isLimitedShareWizard()) {
      return getText("XM_INSTRUCT_ADDUSERS_FOR_DETAILS");
    }
    else if (isShareWizard()) {
        return getText("XM_INSTRUCT_SHARE_WIZARD_ADDUSERS");
    }
    else {
      return getText("XM_INSTRUCT_CREATE_WIZARD_ADDUSERS");
    }
  }
  
  /**
   * Returns the body instructions, adapted to the {@link Parameters#getPrincipalAutocompleteFields() principal search parameters},
   * so they match whatever option the server is configured to use.
   */
  public String getBodyInstructions() {
    // Maps the configured search-field code to a message key; an unlisted code leaves the key
    // empty.
    final int l_userFields = Parameters.getPrincipalAutocompleteFields();
    String l_i18nKey = "";
    switch (l_userFields) {
      case 4:
        l_i18nKey = "XM_INSTRUCT_ADDSHAREUSERS_ID";
        break;
      case 1:
        l_i18nKey = "XM_INSTRUCT_ADDSHAREUSERS_NAME";
        break;
      case 3:
        l_i18nKey = "XM_INSTRUCT_ADDSHAREUSERS_NAME_EMAIL";
        break;
      case 5:
        l_i18nKey = "XM_INSTRUCT_ADDSHAREUSERS_NAME_ID";
        break;
      case 6:
        l_i18nKey = "XM_INSTRUCT_ADDSHAREUSERS_ID_EMAIL";
        break;
    }
    // For example, code 3 with external emails allowed gives
    // XM_INSTRUCT_ADDSHAREUSERS_NAME_EMAIL_EXTERNAL; with an unlisted code the key becomes just
    // "_EXTERNAL".
    if (this.isExternalEmailsAllowed()) l_i18nKey += "_EXTERNAL";
    return this.getText(l_i18nKey);
  }

  /** @return the localized title of the panel. This changes depending on the type of wizard we're currently in. */
  @Override
  public String getStepHelp() {

    if (isLimitedShareWizard()) {
      return getText("XM_PAGE_TITLE_ADDUSERS_FOR_DETAILS");
    }
    else {
      return getText("XM_LABEL_ADDUSERS");
    }
  }

  /**
   * @return false unless {@link Parameters#getTicketsEnabledFlag() tickets are enabled} and we're
   *         doing an email user search
   */
  public boolean isExternalEmailsAllowed() {
    // Both conditions are needed: tickets enabled globally and the autocomplete in email-user
    // mode.
    return Parameters.getTicketsEnabledFlag() && "emailUsers".equals(this.getAutoCompleteMode());
  }

  /** Builds the page config JSON object for the added share users page */
  public JSONObject getConfig() {

    JSONObject l_config = new JSONObject();
    try {

      l_config.put("autocompleteURL", getActionPath(null, "displayNames", null));
      l_config.put("principalAutocompleteLength", Parameters.getPrincipalAutocompleteLen());
      l_config.put("maxPrincipalSearchResults", Parameters.getMaxPrincipalSearchResults());
      l_config.put("findShareUsersURL", getFindShareUsersURL());
      l_config.put("autoCompleteSelectItemDelay", WebviewUtil.getAutoCompleteSelectItemDelay());
      
      // include previously added users so the list can be restored
      if (getShareList() != null && !getShareList().isEmpty()) {
        l_config.put("shareList", getPreviouslyAddedUsersJSON());
      }

    } catch (Exception e) {

      // Errors are only logged; the partly filled config is still returned.
      WebviewUtil.log("error getting config for AddShareUsers", e);
    }

    return l_config;
  }
  
  /**
   * Returns the URL to the find user page, opened as a modal dialog.
   * 
   * @return a String version of the findUser modal.
   */
  private String getFindShareUsersURL() {

    // this returns the principalId of the selected user
    return FindUsersModal.getFindUsersModalURL(getText("FIND_USER"), null, null, DisplayNames.ReturnType.PRINCIPAL_ID, null, "xy.AddShareUsers.get().getAutocompleteList().createEntriesFromFindUsersWidget(xy.findUsers.getSelectedObjects());this.hide();", true, null, null, null, null, null);
  }
  
  /**
   * Encodes the HTML special characters of a plain text value.
   * 
   * @param p_text the text to encode, may be null
   * @return the encoded text, or an empty string for null
   */
  private static String escapeHtml(String p_text) {
    // Null yields an empty string so callers can append without a check.
    if (p_text == null) return "";
    StringBuilder l_out = new StringBuilder(p_text.length());
    for (int i = 0; i < p_text.length(); i++) {
      char l_c = p_text.charAt(i);
      switch (l_c) {
        case '&': l_out.append("&amp;"); break;
        case '<': l_out.append("&lt;"); break;
        case '>': l_out.append("&gt;"); break;
        case '"': l_out.append("&quot;"); break;
        // Single quotes are encoded too, so the result also fits in single-quoted attributes.
        case '\'': l_out.append("&#39;"); break;
        default: l_out.append(l_c);
      }
    }
    return l_out.toString();
  }

  private JSONArray getPreviouslyAddedUsersJSON() throws BridelinException, JSONException {
    
    // A previously selected principal may no longer be found; in that case the principalID is used as display name.
    JSONArray l_ret = new JSONArray();
    if (this.getShareList() == null) return l_ret;
    
    for (String l_id : this.getShareList()) {
      JSONObject l_entry = new JSONObject();
      l_entry.put("principalID", l_id);
      String l_displayName = l_id;
      // The principal is looked up again for each ID; one that is no longer found keeps its ID as
      // display name.
      Principal l_principal = PrincipalManager.findPrincipal(l_id);
      if (l_principal != null) {
        // The display format follows the same server setting as the autocomplete, so restored
        // entries look like freshly selected ones.
        UsersUtil.SearchField l_field = UsersUtil.SearchField.convertFromServerParameter(Parameters.getPrincipalAutocompleteFields());
        l_displayName = l_field.format(l_principal); 
      }
      l_entry.put("displayName", l_displayName);
      l_ret.put(l_entry);
    }
    
    return l_ret;
  }

}
