/*
 * Hosts the notify tab in standalone email mode. getJson describes one "notify" tab whose source
 * URL depends on the mode. A native email client takes precedence, then ticket-only mail through
 * NotifyTicket, then the regular NotifySharing form. Each choice adds "standaloneEmailMode=true".
 * execute sets the web editor's language cookie only when no native email client is in use.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyStandalone extends BridelinAction {
  public String execute() throws BridelinException {
    if( !WebviewUtil.isNativeEmailClientEnabled(getContext()) ) {
      WebviewUtil.setLanguageCookieForWebeditor(this);
    }
    return "success";
  }

  public String getReturnURL() {
    // The template carries {1} and {2} placeholders for the message status and error text; without
    // a superclass URL it falls back to the file manager.
    String l_ret = super.getReturnURL("&msgStatus={1}&errormsg={2}");

    if (l_ret == null)
      l_ret = getUrlFactory().getFileManagerURL() + "&msgStatus={1}&errormsg={2}";

    return l_ret;
  }

  public String[] getFiles() {
     return m_files;
  }

  public void setFiles(String[] p_file) {
     m_files = p_file;
  }

  /**
   * Yields JSON shaped like
   * {"tabs":{"notify":{"name":"notify","label":…,"action":"execute","source":…}}}.
   */
  public String getJson() throws JSONException, BridelinException {
    JSONObject l_tabParms = new JSONObject();
    l_tabParms.put("name",   "notify");
    l_tabParms.put("label",  getText("NOTIFY"));
    l_tabParms.put("action", "execute");
    if( WebviewUtil.isNativeEmailClientEnabled(getContext()) ) {
      l_tabParms.put("source", NativeEmailClientSharing.getActionPath(getEntryName(), "nativeClientSharing", getSecurityToken()) +
           "&standaloneEmailMode=true");
    } else if (m_emailTicketOnly) {
      // The ticket ID and entry name are URL-escaped with string2HttpSafe, and the entry is also
      // passed as the files parameter.
      l_tabParms.put("source", NotifyTicket.getActionPath(getEntryName(), NotifyTicket.ACTION_PATH, getSecurityToken()) + "&standaloneEmailMode=true&ticketID=" + string2HttpSafe(m_ticketID)  + "&files=" + string2HttpSafe(getEntryName()));
    } else {
      l_tabParms.put("source", NotifySharing.getActionPath(getEntryName(), NotifySharing.ACTION_PATH, getSecurityToken()) + "&standaloneEmailMode=true");
    }

    JSONObject l_tab = new JSONObject();
    l_tab.put("notify", l_tabParms);

    JSONObject l_tabs = new JSONObject();
    l_tabs.put("tabs", l_tab);

    return l_tabs.toString();
  }


  public void setEmailTicketOnly(boolean p_emailTicketOnly) {
    m_emailTicketOnly = p_emailTicketOnly;
  }
  public void setTicketID(String p_ticketID) {
    m_ticketID = p_ticketID;
  }

  /**
   * Defaults to an empty array so getFiles returns non-null until setFiles is given null.
   */
  private String[] m_files = new String[0];
  /**
   * Set from the request; selects the ticket-only source in getJson.
   */
  private boolean  m_emailTicketOnly;
  private String   m_ticketID;

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/NotifyStandalone.java#1 $");
  }
}
