/*
 * Serves the user's ticket list as a module: execute optionally deletes the tickets the request
 * names, then reloads all of the user's tickets for the page. The result of a delete becomes a
 * JavaScript callback string that calls the client's message or error display with the quoted
 * text. getConfigJSON describes the toolbars and the edit dialog URL. The left toolbar holds edit
 * and delete, and the right holds help. Its buttons come from one ButtonFactory created on first
 * use and reused for the life of the action.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Ticket;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.TicketUtil;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.util.Pair;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class MyTicketsAction extends ModuleResult
{
  public String execute() throws BridelinException
  {
    // Deleting runs before the reload below so the returned list no longer shows tickets that were
    // just removed.
    if ("delete".equals(getSubaction())) {
      deleteTickets();
    }
    // Copied into a new ArrayList so the action holds its own mutable list rather than the
    // fixed-size view that Arrays.asList returns.
    m_tickets = new ArrayList<Ticket>(Arrays.asList(getUserBase().getTickets()));
    return "success";
  }

  public void setFooTickets(String[] p_ticketsToBeProcessed) {
    m_ticketsToBeProcessed = p_ticketsToBeProcessed;
  }

  public String getSubaction()
  {
    return m_subaction;
  }

  public void setSubaction(String subaction)
  {
    m_subaction = subaction;
  }

  public List<Ticket> getTickets()
  {
    return m_tickets;
  }

  public String getTitle()
  {
    return getText("XM_MENU_TAB_MY_TICKETS");
  }

  public String getJspPath()
  {
    return "/WEB-INF/webview/xmodule/mytickets.jsp";
  }

  public JSONObject getConfigJSON()
  {
    JSONObject l_cfg = new JSONObject();
    // Any exception is logged and the object is still returned, holding whatever keys were put
    // before the failure.
    try
    {
      l_cfg.put("leftTool", getLeftToolbarButtons());
      l_cfg.put("rightTool", getRightToolbarButtons());
      putJsonEntry(l_cfg, "editTicketModalUrl", getEditTicketModalUrl());

    }
    catch (Exception l_e)
    {
      WebuiLog.logError("MyTicketsAction:63", "Got exception getting JSON cfg", l_e);
    }
    return l_cfg;
  }

  public String getCallback()
  {
    // Returns an empty string while no message has set a callback.
    if (m_callback == null)
      return "";
    else
      return m_callback;
  }

  public void setCallback(String p_callback)
  {
    m_callback = p_callback;
  }

  public void setTicketNamesForDelete(String []p_ticketNamesForDelete)
  {
    m_ticketNamesForDelete = p_ticketNamesForDelete;
  }

  public String getEditTicketModalUrl() {
    // The dialog URL always asks for the ticket dialog without its permissions part.
    return getActionPath(null, "createEditTicketModuleDialog", getSecurityToken())
      + "&showPermissions=false";
  }

  private JSONArray getLeftToolbarButtons() throws Exception
  {
    ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
    l_list.add(getButtonFactory().getEditTicket());
    l_list.add(getButtonFactory().getDeleteTicket());
    return JsonUtil.getArrayJSON(l_list.toArray(new ImageButton [] {}));
  }

  private JSONArray getRightToolbarButtons() throws Exception
  {
    ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
    ToolbarButton l_button = getButtonFactory().getHelp("report_tickets.htm");
    l_list.add(l_button);
    return JsonUtil.getArrayJSON(l_list.toArray(new ImageButton [] {}));
  }

  private ButtonFactory getButtonFactory()
  {
    if (m_buttonFactory == null)
      m_buttonFactory = new ButtonFactory(this);
    return m_buttonFactory;
  }

  private void deleteTickets() throws BridelinException {
    // The pair's first value is the success flag and its second the text to show; a false flag
    // shows the text as an error.
    Pair<Boolean, String> l_pair = TicketUtil.deleteTicketsByPrincipalIDs(this, m_ticketsToBeProcessed, m_ticketNamesForDelete);
    setMessage(l_pair.m_second, !l_pair.m_first);
  }

  private void setMessage(String p_message, boolean p_error) {
    // Null or empty text leaves the callback unset, so getCallback keeps returning an empty
    // string.
    if (p_message == null || p_message.equals("")) return;

    // quote wraps the text in double quotes and escapes it, so it becomes one string literal
    // inside the script built below.
    String l_message = JSONObject.quote(p_message);

    setCallback("xy.TicketsReport.superclass." + (p_error ? "displayErrorMessage" : "displayMessage") + ".call(xy.app, " + l_message + ");");
  }

  private ArrayList<Ticket> m_tickets = null;
  private ButtonFactory m_buttonFactory = null;
  private String m_subaction = null;
  private String[] m_ticketsToBeProcessed = null;
  private String m_callback = null;
  private String[] m_ticketNamesForDelete = null;


  static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/MyTicketsAction.java#1 $");}
}
