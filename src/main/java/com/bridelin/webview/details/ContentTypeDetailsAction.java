/*
 * Lets the user view and change the content type of the current entry. execute loads the entry,
 * its image URL, its current content type and the known MIME types into fields. formHandler then
 * dispatches the submitted action to apply or finish, and both call applySettings to store the new
 * type. Each then sets a client callback that reloads or closes the module and shows a message.
 * applySettings reports its outcome as a two-element array holding a status and either the new
 * type or a message key.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.WebuiIcon;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.json.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentTypeDetailsAction extends DetailsModuleBase
{
  public List<String> getKnownMimeTypes()
  {
    return m_mimeTypes;
  }
  
  public String getJspPath()
  {
    if(!isPostback())
    {
      return m_jspPath;
    }
    
    return null;
  }
  
  public String getTitle()
  {
    return getText("XM_PAGE_TITLE_CONTENT_TYPE_FOR",new String[] {getHtmlSafeEntryName()});
  }
  
  public String execute() 
    throws BridelinException
  {
    if(!isPostback())
    {
       setHelpFile("content_type.htm");
    }
    initialize(); 
    return "success";
  }
  
  public String formHandler()
  {
    // The requested action comes from the form; any other value, including none, is logged and
    // answered with error.
    if ("applyContentType".equals(m_requestedAction))
    {
      return doApplyContentType();
    }
    else if ("finish".equals(m_requestedAction))
    {
      return doFinish();
    }
    else 
    {
      WebuiLog.logError("ContentTypeDetailsAction:formHandler()","Invalid action or no action specified");
      return "error";
    }
  }

  public JSONObject getConfig()
  {
    JSONObject l_config = new JSONObject();
    try 
    {
      putJsonEntry(l_config, "applyButtonConfig", getApplyButtonConfig());
    }
    catch (Exception l_e)
    {
      WebviewUtil.log("ContentTypeDetailsAction:getConfig()", "Failed to load JSON config data", l_e);
    }
    return l_config;
  }
  public String getFormAction()
  {
    return "detailsContentType!formHandler";
  }
  
  public String getImageURL()
  {
    return m_imageURL;
  }
  
  public String getContentType()
  {
    return m_contentType;
  }

  public boolean isThisType(int p_index)
  {
    // Compares the current type with the known type at the given index; an index outside the list
    // throws IndexOutOfBoundsException.
    return m_contentType.equals(m_mimeTypes.get(p_index));
  }
  
  public boolean isOtherType()
  {
    // True when the current type is not among the known MIME types.
    return !m_mimeTypes.contains(m_contentType);
  }
  
  public void setRequestedAction(String p_requestedAction)
  {
    m_requestedAction = p_requestedAction;
  }
  
  public void setNewContentType(String p_newContentType)
  {
    m_newContentType = p_newContentType;
  }
  
  public void setOtherContentType(String p_otherType)
  {
    m_otherType = p_otherType;
  }

  private String m_jspPath = "/WEB-INF/webview/xmodule/contenttype.jsp";
  private FileSystemEntry m_entry;
  private String m_requestedAction;
  private String m_newContentType;
  private String m_otherType;
  private String m_imageURL;
  private String m_contentType;
  private List<String> m_mimeTypes;
  private static final String m_applyButtonOnclickHandler = "function () {xy.app.clearMessages();xy.app.getCurrentContentModule().submit();}";
  
  public static final String ACTION_PATH = "detailsContentType";

  static 
  {
     ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/ContentTypeDetailsAction.java#1 $");
  }

  private void initialize()
    throws BridelinException
  {
    // The fields set here are read later by applySettings and the callback builders. m_contentType
    // keeps the type from before the change, so the apply and finish paths can tell whether it
    // changed.
    m_entry = getEntry();
    m_imageURL = getImageURL(m_entry);
    m_contentType = m_entry.getFileContentType();
    m_mimeTypes = WebuiIcon.getKnownMimeTypes();
  }
  
  private String doApplyContentType()
  {
    String l_ret[] = applySettings();
    // A reload and success message are scheduled only when the stored type differs from the one
    // loaded at initialize; for example, loading text/plain and applying text/plain sets no
    // callback. On error, the message key from applySettings is translated and shown.
    if ("success".equals(l_ret[0]) && !m_contentType.equals(l_ret[1]))
    {
      setCallback("function(){" +
                  "xy.app.getCurrentContentModule().reload();" +
                  "xy.app.displayMessage(" + 
                  javascriptString(getText("SUCCESSFUL_CHANGE_CONTENT_TYPE",
                                           new String[] {getHtmlSafeEntryName(), makeHtmlSafe(l_ret[1])})) + ");" +
                  "}");
    }
    else if ("error".equals(l_ret[0]))
    {
      setCallback("function(){" +
                  "xy.app.displayError(" + javascriptString(getText(l_ret[1])) + ");" + 
                  "}");
    }
    
    // The result is always success, because any failure reaches the client through the callback
    // instead.
    return "success";
  }
  
  private String doFinish()
  {
    String l_ret[] = applySettings();
    if ("success".equals(l_ret[0]))
    {
      // Finish closes the module in every outcome that sets a callback; a success message is added
      // only when the type actually changed.
      if (!m_contentType.equals(l_ret[1]))
      {
        setCallback("function(){" +
                    "xy.app.getCurrentContentModule().cancel();" +
                    "xy.app.displayMessage(" + 
                    javascriptString(getText("SUCCESSFUL_CHANGE_CONTENT_TYPE",
                                             new String[] {getHtmlSafeEntryName(), makeHtmlSafe(l_ret[1])})) + ");" +
                    "}");
      }
      else
      {
        setCallback("xy.app.getCurrentContentModule().cancel()");
      }
    }
    else if ("error".equals(l_ret[0]))
    {
      setCallback("function(){" +
                    "xy.app.getCurrentContentModule().cancel();" +
                  "xy.app.displayError(" + javascriptString(getText(l_ret[1])) + ");" + 
                  "}");
    }
    
    return "success";
  }
  
  private String[] applySettings()
  {
    String l_ret[] = new String[2];
    try
    {
      // When initialize has not run for this instance, the entry and current type are loaded here
      // before the new type is stored.
      if ( m_entry == null )
        initialize();
      
      // Choosing the translated OTHER label means the typed-in type is used instead, with
      // surrounding whitespace trimmed.
      if (getText("OTHER").equals(m_newContentType))
      {
        // NullPointerException from a missing field is not caught, since only BridelinException is
        // handled below.
        m_newContentType = m_otherType.trim();
      }
      
      m_entry.setFileContentType(m_newContentType);
      l_ret[0] = "success";
      l_ret[1] = m_newContentType;
    }
    catch (BridelinException e)
    {
      l_ret[0] = "error";
      // A locked entry gets its own message key and is not logged; any other BridelinException is
      // logged and mapped to a general error key.
      if (e instanceof EntryLockedException)
      {
        l_ret[1] = "ENTRY_LOCKED"; 
      }
      else
      {
        WebuiLog.logError("ContentTypeDetailsAction:applySettings()","BridelinException while applying settings",e);
        l_ret[1] = "XM_ERROR_GENERAL_EXCEPTION";
      }
    }
    
    return l_ret;
  }

  /**
   * Builds the apply button's settings for getConfig. A JSONException here is caught and logged
   * there, leaving the config without the button entry.
   */
  private JSONObject getApplyButtonConfig() throws JSONException
  {
    JSONObject l_json = new JSONObject();
    putJsonEntry(l_json, "id", "applyContentTypeSettings");
    putJsonEntry(l_json, "text", getText("XM_BUTTON_APPLY"));
    putJsonEntry(l_json, "onclickHandler", JsonUtil.getUnescapedJS(m_applyButtonOnclickHandler));
    putJsonEntry(l_json, "submic", true);
    return l_json;
  }
}
