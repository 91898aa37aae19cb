package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A small sharing sub-action that asks the user if they really wish to add users without setting
 * permissions.
 */
public class ConfirmPermissionsNotSet extends SharingConfirmAction {

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/ConfirmPermissionsNotSet.java#1 $"); //$NON-NLS-1$
  }
  
  public String getConfirmMessage() {
    return getText("XM_MESSAGE_CONFIRM_PERMISSIONS_NOT_SET");
  }
  
  @Override
  public String getTitle() {
    // The entry name is passed HTML-safe because it is inserted into the title.
    return getText("XM_TITLE_CONFIRM_PERMISSIONS_NOT_SET", new String[] { this.getHtmlSafeEntryName() });
  }

}
