/*
 * Renders the confirm page that NotifySharing.doFinishWithConfirm forwards to when recipients lack
 * read access. seedNotifyConfirm fills the page from the lists isConfirmRequired stored in the
 * action parameters. Send submits finishAndHide, and Back reruns doNotify to return to the notify
 * form.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

//Confirmation page shown before notifying recipients who lack read access on the selected entries,
//either users who will be given read access or email addresses that will receive a ticket
public class NotifySharingConfirm extends SharingConfirmAction {

  public static final String NOTIFY_SHARING_CONFIRM_JSP    = "/WEB-INF/webview/xmodule/notifyConfirm.jsp";
  /**
   * Returned by NotifySharing.doFinishWithConfirm to select this action; also used as the
   * from-page and in the URL.
   */
  public static final String NOTIFY_SHARING_CONFIRM_ACTION = "notifySharingConfirm";

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/NotifySharingConfirm.java#1 $");
  }

  public String getJspPath() {
    return NOTIFY_SHARING_CONFIRM_JSP;
  }

  public static String getNotifySharingConfirmURL(String p_entryName, String p_secToken) {
    // Builds this action's URL for an entry, with the security token added.
    return getActionPath(p_entryName, NOTIFY_SHARING_CONFIRM_ACTION, p_secToken);
  }

  public String goBack() {
    // Going back reruns the notify step inherited through the superclass.
    return doNotify();
  }

  public String getFromPage() {
    return NOTIFY_SHARING_CONFIRM_ACTION;
  }

  public String getActiveTab() {
    return "notifySharingConfirm";
  }

  public String getTitle() {
    return "";
  }

  public XModuleButton[] getButtons() {
    // Returns null on a postback; otherwise shows Cancel, and Send, which finishes and hides the
    // panel.
    if( !isPostback() ) {
      Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();
      l_buttons.add( new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();") );
      l_buttons.add( new XModuleButton(getText("SEND"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel('finishAndHide');") );
      return l_buttons.toArray( new XModuleButton[0] );
    }
    return null;
  }

  @Override
  public String getInstructions() throws BridelinException {
    return getText("NOTIFY_INSTRUCT");
  }


  protected void seedParameters() {
    seedNotifyConfirm();
  }

}
