package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A small sharing sub-action that asks the user if they really wish to add users and
 * email addresses without any form of notification to those users/emails.
 */
public class ConfirmTicketNoEmail extends SharingConfirmAction {

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/ConfirmTicketNoEmail.java#1 $"); //$NON-NLS-1$
  }
  
  public String getConfirmMessage() {
    return getText("XM_MESSAGE_CONFIRM_TICKET_NO_EMAIL");
  }
  
  @Override
  public String getTitle() {
    // The entry name is passed HTML-safe because it is inserted into the title.
    return getText("XM_TITLE_CONFIRM_TICKET_NO_EMAIL", new String[] { this.getHtmlSafeEntryName() });
  }

}
