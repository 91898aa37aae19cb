/*
 * Drives the notify tab of the sharing module, where users email recipients about the selected
 * entries. validatePage checks the notify model and its recipient list. doFinishWithConfirm then
 * uses isConfirmRequired to find recipients who lack read access. Those lists are stored in the
 * action parameters, and the flow moves on to the confirm action or finishes at once. getConfig
 * gathers the client setup, including the users who can already read every selected file. Each
 * error path resets the activation callback so the client panel stays active.
 */
package com.bridelin.webview.contentspace.actions;

import com.opensymphony.xwork2.ActionContext;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.PermissionState;
import com.bridelin.webview.PermissionsModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifySharing extends SharingAction {

  /**
   * JSP that renders this action; the constructor installs it.
   */
  public static final String NOTIFY_JSP = "/WEB-INF/webview/xmodule/notify.jsp";
  /**
   * Action name used in URLs, the form action and getFromPage; NotifyTicket hides it with its own
   * constant.
   */
  public static final String ACTION_PATH = "notifySharing";

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/NotifySharing.java#1 $");
  }

  public NotifySharing() {
    setJspPath(NOTIFY_JSP);
  }

  /**
   * The callback is set whatever the superclass returns, so the client panel is re-activated after
   * every execute.
   */
  public String execute() {
    String l_ret = super.execute();
    setActivationCallback();
    return l_ret;
  }

  /**
   * On success the callback is left as the superclass set it; on an error it is only re-activated
   * when the error is not an email error.
   */
  public String finish() {
    String l_ret = super.finish();

    if( "error".equals(l_ret) && !isEmailError() )
      setActivationCallback();

    return l_ret;
  }

  /**
   * Joins the action URL, an optional "&fromSearch=true" flag and the file parameters, in that
   * order.
   */
  public static String getPrintNotifyPath(String p_entryName, List<String> p_actionFiles, boolean p_fromSearch, String p_secToken) {
    return
      BridelinAction.getActionPath(p_entryName, NotifySharing.ACTION_PATH, p_secToken) +
      (p_fromSearch ? "&fromSearch=true" : "") +
      getActionFilesURLParam( p_actionFiles );
  }

  public String validatePage() {
    // With email disabled the To list is cleared, so the no-recipient check below cannot fire.
    if( !getEmailEnabled() ) {
      getNotify().setToList(null);
    }

    try {
      if( !getNotify().isValid() ) {
        setErrorMessageInternal(this.getText("error.NotifyPermissionDenied"));
        setActivationCallback();
        return "error";
      }
      // XM_ERROR_NOTIFICATION_NO_RECIPIENT
      List<String> l_toList = getNotify().getToList();
      // A null list and an empty list are both treated as having no recipient.
      if (getEmailEnabled() &&
          (l_toList == null || l_toList.size() == 0)) {
        setErrorMessageInternal(this.getText("XM_ERROR_NOTIFICATION_NO_RECIPIENT"));
        setActivationCallback();
        return "error";
      }

      // Only after both local checks pass does the superclass validation run.
      return super.validatePage();
    } catch (BridelinException l_xe) {
      WebuiLog.logError("NotifySharing:55", "Unexpected error validating page.", l_xe);
      // Any checked exception from validation is logged and shown as a generic unexpected-error
      // message.
      setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
      setActivationCallback();
      return "error";
    }
  }

  public String doNotify() {

    // Runs this class's execute first, so its activation callback is set; any result other than
    // "success" stops the notify.
    String nxtAction = execute();
    if(!"success".equals(nxtAction))
      return nxtAction;

    return super.doNotify();
  }

  public String goBack() {
    // Outside the share wizard, Back returns to the classify step if the entry can be classified,
    // otherwise to configure; inside the wizard it returns to the share step.
    if(!isShareWizard()) {
      if (isEntryClassifiable()) {
        return doClassify();
      }
      else {
        return doConfigure();
      }
    }
    else
      return doShare();
  }


  public String doFinishWithConfirm() throws BridelinException  {

    // isConfirmRequired is only reached when validation succeeds, and it also stores the recipient
    // lists read below.
    String nxtAction = validatePage();
    if(!"success".equals(nxtAction))
      return nxtAction;

    if( isConfirmRequired() ) {
      //Can't send email if we are certain that it won't be able to provide the appropriate permissions
      if( isLimitToPerms() ) {
        // The message is rendered as an HTML list, so each user name and email is escaped with
        // makeHtmlSafe.
        StringBuffer l_err = new StringBuffer( getText("XM_ERROR_CANT_SET_PERMISSIONS_FOR_RECIPIENTS") );
        l_err.append("<ul>\n");
        for( String l_user : getUsersToBeGivenReadPermission() ) {
          l_err.append("<li>" + makeHtmlSafe(l_user) + "</li>\n");
        }
        for( String l_email : getEmailsToReceiveTicket() ) {
          l_err.append("<li>" + makeHtmlSafe(l_email) + "</li>\n");
        }
        l_err.append("</ul>\n");
        setErrorMessageInternal(l_err.toString());
        setActivationCallback();
        return "error";
      }

      //Don't allow tickets to be emailed if tickets are disabled
      if( !WebviewUtil.ticketsEnabled()
          && null != getEmailsToReceiveTicket() && getEmailsToReceiveTicket().length > 0 ) {
        setErrorMessageInternal(getText("XM_ERROR_TICKETS_ARE_DISABLED"));
        setActivationCallback();
        return "error";
      }
      else
        return NotifySharingConfirm.NOTIFY_SHARING_CONFIRM_ACTION;
    } else {
      // With every recipient already able to read the entries, the mail is sent without a confirm
      // page.
      return finishAndHide();
    }
  }

  public String getFromPage() {
    return ACTION_PATH;
  }


  public boolean isLimitToPerms() {
    //Permissions can only be granted to recipients by entry admins when sharing requires admin permission
    return Parameters.getSharingRequireAdminPermission()
        && !isEntryAdmin();
  }

  // Accept and ignore the web editor's font parameters
  public void setWebeditor_fontname(String p_value) {}
  public void setWebeditor_fontsize(String p_value) {}

  public String getActiveTab() {
    return "notify";
  }

  public String getTitle() {
    return "";
  }

  public XModuleButton[] getButtons() {
    // Returns null on a postback. Otherwise Cancel is always shown, with Back and Finish in wizard
    // mode and a single Send button elsewhere.
    if( !isPostback() ) {
      Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();
      l_buttons.add( new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();") );
      if( isWizardMode() ) {
        l_buttons.add( new XModuleButton(getText("BACK"), false, XModuleButton.Section.RIGHT, "xy.app.submitPanel('goBack');") );
        l_buttons.add( new XModuleButton(getText("FINISH"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel();") );
      } else {
        // Send submits getSendButtonAction, which is "doFinishWithConfirm" here and "finish" in
        // NotifyTicket.
        l_buttons.add( new XModuleButton(getText("SEND"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel('" + getSendButtonAction() + "');") );
      }
      return l_buttons.toArray( new XModuleButton[0] );
    }
    return null;
  }

  public String getInstructions() throws BridelinException {
    if( !isWizardMode() ) {
      return getText("NOTIFY_INSTRUCT");
    }
    return getText("XM_INFO_NOTIFY_INSTRUCT_SHARE_WIZARD");
  }

  public String getStepHelp() {
    return getText("NOTIFY");
  }

  /**
   * @return the action name associated with the notifying form submission
   */
  public String getNotifyFormAction() {
     // Gives "notifySharing!finish.action", which invokes finish on this action.
     return ACTION_PATH + "!finish" + ".action";
  }

  public String getActionPath() {
     return ACTION_PATH;
  }


  public String getDisplayNamesActionPath() {
    // Points to the displayNames action with no entry name and no security token.
    return getActionPath(null, "displayNames", null);
  }

  /**
   * If any value fails, the exception is logged and the partly filled object is returned, so every
   * key after the failing one is missing.
   */
  public JSONObject getConfig() {
    JSONObject l_config = new JSONObject();
    try {
      l_config.put("instructions", getInstructions());
      l_config.put("wizardMode",   this.isWizardMode());
      l_config.put("displayNamesActionPath", getDisplayNamesActionPath());
      l_config.put("principalAutocompleteLen", Parameters.getPrincipalAutocompleteLen());
      l_config.put("maxPrincipalSearchResults", Parameters.getMaxPrincipalSearchResults());
      l_config.put("usersWithReadAccess", getUsersWithReadAccess());
      l_config.put("jsonToList", getNotify().getJsonToList());
      l_config.put("strings", getStringsJSON());
      l_config.put("autoCompleteSelectItemDelay", WebviewUtil.getAutoCompleteSelectItemDelay());
    } catch (Exception l_e) {
      WebviewUtil.log("error getting config for NotifySharing", l_e);
    }
    return l_config;
  }

  protected void seedParameters() {
    seedNotify();
  }

  protected String getSendButtonAction() {
    // Routes Send through the permission check before any mail is sent.
    return "doFinishWithConfirm";
  }

  protected String getFindUsersModalDialogUrl() {
    // The modal returns principal IDs and runs the given submit script; the whole URL is wrapped
    // as a JavaScript string literal.
    return javascriptString(
        FindNotifyUsersModal.getFindUsersModalURL(null, null, null, DisplayNames.ReturnType.PRINCIPAL_ID, null,
          "xy.Notify.get().findUsersModalSubmitClickHandler();this.hide();",
        null, null, null, null, null, null));
  }

  protected void setActivationCallback() {
    // In wizard mode only the panel is activated; otherwise the script also builds the "To" button
    // that opens the find-users modal.
    if( isWizardMode() ) {
      setCallback("xy.app.activateNotify()");
    } else {
      setCallback("xy.app.activateNotify();" +
        "new xy.widget.Button({id: \"addUserButton\", text: " + javascriptString(getText("TO")) + "," +
        "onclickHandler: function() {" +
          "xy.modal.open(" + getFindUsersModalDialogUrl() + ");" +
        "}" +
        "})");
    }
  }

  /**
   * Returns the users who have read access on every selected file. The result is built as an
   * intersection, e.g. file A has u1 and u2 and file B has u2 and u3, giving [u2].
   */
  protected JSONArray getUsersWithReadAccess() throws BridelinException, JSONException {
    // Equality and hashCode use principalID only, so retainAll below matches users by ID rather
    // than by object.
    class PrincipalJSONObject extends JSONObject {
      @Override
      public boolean equals(Object p_obj) {
        if( !(p_obj instanceof PrincipalJSONObject) ) {
          return false;
        }
        PrincipalJSONObject p_that = (PrincipalJSONObject)p_obj;
        try {
          return ((String)this.get("principalID")).equals( (String)p_that.get("principalID") );
        } catch( JSONException e ) {
          WebviewUtil.log("NotifySharing:316", e);
          return false;
        }
      }
      @Override
      public int hashCode() {
        try {
          return ((String)this.get("principalID")).hashCode();
        } catch( JSONException e ) {
          WebviewUtil.log("NotifySharing:333", e);
          return super.hashCode();
        }
      }
    }

    List<PrincipalJSONObject> l_users = null;
    for( String l_file : getFiles() ) {
      List<PrincipalJSONObject> l_newUsers = new ArrayList<PrincipalJSONObject>();
      PermissionsModel l_permissionsModel = new PermissionsModel();
      l_permissionsModel.setEntryName(l_file);
      l_permissionsModel.seedFromEntry();
      List<PermissionState> l_permissionStates = l_permissionsModel.getPermissionState();
      for( PermissionState l_permissionState : l_permissionStates ) {
        // The public principal, the unauthenticated principal and, after the lookup, tickets are
        // left out.
        if( l_permissionState.getPrincipalID() != null && l_permissionState.isRead() && !"ALL_PRINCIPALS@PUBLIC".equals(l_permissionState.getPrincipalID()) && !PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(l_permissionState.getPrincipalID()) ) {
          Principal l_principal = PrincipalManager.findPrincipal(l_permissionState.getPrincipalID());
          if( l_principal != null && !(l_principal instanceof Ticket) ) {
            PrincipalJSONObject l_json = new PrincipalJSONObject();
            l_json.put("principalID", l_principal.getPrincipalID() );
            l_json.put("displayName", UsersUtil.getPrincipalDisplayName(l_principal) );
            l_newUsers.add( l_json );
          }
        } else if( l_permissionState.getPrincipalID() == null && l_permissionState.getEmailAddress() != null ) {
          String[] l_emailList = l_permissionState.getEmailAddress();
          for( String l_email : l_emailList ) {
            if( UserBase.isValidEmailAddress(l_email) ) {
              PrincipalJSONObject l_json = new PrincipalJSONObject();
              l_json.put("principalID", l_email);
              l_json.put("displayName", l_email);
              l_newUsers.add( l_json );
            }
          }
        }
      }
      // The first file seeds the list and each later file narrows it; duplicates within one file
      // are kept.
      if( l_users == null ) {
        l_users = l_newUsers;
      } else {
        l_users.retainAll(l_newUsers);
      }
    }

    return new JSONArray(l_users);
  }

  //Checks whether any recipient lacks read access on the entries and so has to be given read access
  //or sent a ticket; the resulting lists are stored in the action parameters
  private boolean isConfirmRequired() throws BridelinException {

    HashMap<String,Principal> l_usersGettingReadAccess = new HashMap<String,Principal>();
    HashSet<String> l_emailsGettingTicket              = new HashSet<String>();
    List<String> l_toList                              = getNotify().getToList();
    String[] l_entries                                 = null;

    // With no selected files, the single entry the action was opened on is checked instead.
    if( getFiles().size() > 0 ) {
      l_entries = getFiles().toArray( new String[getFiles().size()] );
    } else {
      l_entries = new String[] {getEntryName()};
    }

    // A null To list is treated as empty, so nothing is collected and empty arrays are stored.
    for( String l_userID : (l_toList != null ? l_toList : new ArrayList<String>()) ) {
      boolean l_userLacksPermission = false;
      //Recipients without a principal are plain email addresses
      Principal l_principal = PrincipalManager.findPrincipal(l_userID);

      //If the person is already registered as getting a permission, do not add them again
      if( l_usersGettingReadAccess.containsKey(l_userID) || l_emailsGettingTicket.contains(l_userID) ) {
        continue;
      }
      // A recipient needs confirmation as soon as one existing entry is unreadable to them. A
      // recipient with no principal counts as lacking access once any entry exists, and missing
      // entries are ignored.
      for( String l_entryName : l_entries ) {
        FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
        // Entries that no longer exist are skipped
        if (l_entry == null) {
          continue;
        } else if (isStandaloneEmailMode() && FileManagerUtil.isXapp(l_entry)) {
          return false; // we do not offer permissions dialogs in standalone email mode
        } else if( l_principal == null ) {
          l_userLacksPermission = true;
          break;
        } else if (!getContext().isEntryReadable(l_entry, l_principal)) {
          l_userLacksPermission = true;
          break;
        }
      }
      if( l_userLacksPermission ) {
        if( l_principal != null ) {
          l_usersGettingReadAccess.put(l_userID, l_principal);
        } else {
          l_emailsGettingTicket.add(l_userID);
        }
      }
    }

    WebuiLog.logTrace("NotifySharing:237", "Will give read access to these users: " + l_usersGettingReadAccess.toString() );
    WebuiLog.logTrace("NotifySharing:237", "Will send ticket to these emails: " + l_emailsGettingTicket.toString() );
    //Collect the display names and IDs of the users getting read access
    String[] l_userNames = new String[l_usersGettingReadAccess.size()];
    String[] l_userIDs   = new String[l_usersGettingReadAccess.size()];
    int i = 0;
    for( String l_userID : l_usersGettingReadAccess.keySet() ) {
      l_userIDs[i] = l_userID;
      Principal l_prin = l_usersGettingReadAccess.get(l_userID);
      if( l_prin instanceof Group ) {
        l_userNames[i] = getText("XM_LABEL_ALL_THE_MEMBERS_OF_X", new String[] {UsersUtil.getPrincipalDisplayName(l_prin)});
      } else {
        l_userNames[i] = UsersUtil.getPrincipalDisplayName(l_prin);
      }
      i++;
    }

    //Place the lists in the action parameters so that they persist when forwarded to the next action
    ActionContext l_context     = ActionContext.getContext();
    Map<String, Object> l_params = l_context.getParameters();
    // The display names go both to the parameters and to the action's setter, while the IDs are
    // only stored as parameters.
    l_params.put("usersToBeGivenReadPermission", l_userNames);
    setUsersToBeGivenReadPermission(l_userNames);
    l_params.put("userIDSToBeGivenReadPermission", l_userIDs);
    l_params.put("emailsToReceiveTicket", l_emailsGettingTicket.toArray( new String[l_emailsGettingTicket.size()] ));
    setEmailsToReceiveTicket(l_emailsGettingTicket.toArray( new String[l_emailsGettingTicket.size()] ));
    l_context.setParameters(l_params);

    // True when at least one recipient needs read access or a ticket.
    return !l_usersGettingReadAccess.isEmpty() || !l_emailsGettingTicket.isEmpty();
  }

  /**
   * Localized labels the client script needs; a JSON failure is logged and the strings added so
   * far are returned.
   */
  private JSONObject getStringsJSON() {
    JSONObject l_strings = new JSONObject();
    try {
      l_strings.put("XM_ALT_EMAIL_PAGE", getText("XM_ALT_EMAIL_PAGE"));
      l_strings.put("TO", getText("TO"));
      l_strings.put("XM_ALT_REMOVE", getText("XM_ALT_REMOVE"));
    } catch( JSONException l_e ) {
      WebviewUtil.log("error getting strings for NotifySharing", l_e);
    }
    return l_strings;
  }
}
