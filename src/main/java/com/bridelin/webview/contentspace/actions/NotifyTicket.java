/*
 * Variant of the notify tab that emails an existing ticket instead of granting access. finish
 * flags the notify model as ticket-only and loads the ticket whose ID was set through setTicketID.
 * It then sends the mail and hides the panel on success. The inherited doNotify, goBack and
 * doFinishWithConfirm log and return "error" here. Send therefore goes straight to finish.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.webview.PermissionsModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.actions.DisplayNames;

import org.json.JSONArray;

public class NotifyTicket extends NotifySharing {

  /**
   * Hides NotifySharing.ACTION_PATH, so getNotifyFormAction and getActionPath are overridden to
   * use this value.
   */
  public static final String ACTION_PATH = "notifyTicket";

  public void setTicketID(String p_ticketID) {
    m_ticketID = p_ticketID;
  }

  public String getTicketID() {
    return m_ticketID;
  }

  public String doNotify() {
    WebviewUtil.log("NotifyTicket:72", "doNotify() not implemented");
    return "error";
  }

  public String goBack() {
    WebviewUtil.log("NotifyTicket:78", "goBack() not implemented");
    return "error";
  }

  public String doFinishWithConfirm() {
    WebviewUtil.log("NotifyTicket:78", "doFinishWithConfirm() not implemented");
    return "error";
  }

  public String finish() {
    // Marking the postback makes getButtons return null for the response.
    this.setPostback(true);
    try {
      getNotify().setTicketOnly(true);
      BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
      Ticket l_ticket = l_xyCoreInstance.findTicket(m_ticketID);
      // The ticket must be set before sendUsersEmail, which mails it; a failure result is returned
      // without the hide callback.
      setTicket(l_ticket);
      String l_ret = sendUsersEmail();
      if( !"success".equals(l_ret) ) {
        return l_ret;
      }
      setCallback("this.hide()");
    } catch (BridelinException l_ex) {
      // Lookup and send errors are shown as a generic message, and the panel is reactivated so the
      // user can retry.
      setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
      setActivationCallback();
      WebviewUtil.log( "NotifyTicket:62", "Failed to load email parameters", l_ex );
      return "error";
    }
    return "success";
  }

  public String getNotifyFormAction() {
     return ACTION_PATH + "!finish" + ".action";
  }

  public String getActionPath() {
     return ACTION_PATH;
  }

  public PermissionsModel getPermission() {
    return m_permissionsModel;
  }

  protected String getSendButtonAction() {
    // Send submits finish directly, skipping the inherited confirm check.
    return "finish";
  }

  protected String getFindUsersModalDialogUrl() {
    // The modal's selection becomes autocomplete entries, and "&ticketsDetailsMode=true" is
    // appended before the URL is escaped as a JavaScript string.
    return javascriptString(
        FindNotifyUsersModal.getFindUsersModalURL(null, null, null, DisplayNames.ReturnType.PRINCIPAL_ID, null,
          "xy.Notify.get().getAutocompleteList().createEntriesFromFindUsersWidget(xy.findUsers.getSelectedObjects());this.hide();",
        null, null, null, null, null, null) + "&ticketsDetailsMode=true");
  }

  protected JSONArray getUsersWithReadAccess() {
    // No existing readers are listed, since the mail carries a ticket rather than granting
    // permissions.
    return new JSONArray();
  }

  private String m_ticketID;

  /**
   * Model whose seedFromEntry does nothing, so it never loads permissions from an entry;
   * getPermission returns it.
   */
  private PermissionsModel m_permissionsModel =new PermissionsModel() {
    public void seedFromEntry(){}
  };

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/NotifyTicket.java#1 $");
  }
}
