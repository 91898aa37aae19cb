package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;
import com.bridelin.webview.wiki.WikiUtil;

/**
 * Handles files upload dialog
 */
public class UploadFilesAction extends ModuleResult
  {

  // upload modes
  public static final String ADVANCED_UPLOAD_MODE = "advanced";
  public static final String BASIC_UPLOAD_MODE = "basic";

  /**
   * xwork-required action handler
   */
  public String execute() throws Exception 
    {
    setHelpFile("upload_wiki.htm");
    return SUCCESS;
    } // execute
  
  /**
   * @see com.bridelin.webview.widgets.xmodule.ModuleResult#getJspPath()
   */
  @Override
  public String getJspPath()
    {
    return "/WEB-INF/webview/xmodule/wikiupload.jsp";
    } // getJspPath
  
  /** 
   * @return form action name
   */
  public String getFormAction()
    {
    return "addFilesDialog";
    } // getFormAction

  /**
   * @see com.bridelin.webview.widgets.xmodule.ModuleResult#getTitle()
   */    
  @Override
  public String getTitle()
    {
    return getText("WIKI_UPLOAD"); 
    } // getTitle

  /**
   * @see com.bridelin.webview.widgets.xmodule.ModuleResult#getButtons()
   */
  @Override
  public XModuleButton[] getButtons() 
    {
    String l_doneHandler = "";
    if (m_embedded)
      {
      // In embedded mode closing returns to the panel; otherwise the edit form is sent before the
      // modal is hidden.
      l_doneHandler ="xy.embeddedpanel.open();";
      }
    else
      {
      l_doneHandler = "Bridelin.Wiki.Edit.sendEditForm();"
        + "Bridelin.Wiki.Edit.Modal.hide();";
      }
    return new XModuleButton[]
      {
       new XModuleButton(getText("XM_EXIT"), l_doneHandler)
      };
    } // getButtons
  
  public String getWikiUploadHelp()
    {
    if (Parameters.isWebdavEnabled())
      {
      String l_messageKey = null;
      // Builds a javascript: URL calling changeMode(directory, nextMode, embedded), with the
      // directory HTTP-safed so it cannot end the quoted argument.
      String l_messageArg = "javascript:Bridelin.Wiki.Edit.FilesPanel.changeMode('" 
        + getSafedBaseDirectory() + "', '";
      // upload mode key in link text
      if (m_uploadMode.equals(ADVANCED_UPLOAD_MODE)) 
        {
        l_messageKey = "ADVANCED_UPLOAD_INFO";
        l_messageArg += BASIC_UPLOAD_MODE;
        }
      else // basic upload is next mode 
        {
        l_messageKey = "BASIC_UPLOAD_INFO";
        l_messageArg += ADVANCED_UPLOAD_MODE;
        }
      l_messageArg += "', ";
      l_messageArg += String.valueOf(m_embedded);
      l_messageArg += ");";

      return getText(l_messageKey, new String[] { l_messageArg });
      }
    else
      {
      return ""; // no link
      } 
    } // getWikiUploadHelp
  
  /**
   * @return flag to determine if upload applet should be displayed
   */
  public boolean getShowApplet()
    {
    // The applet needs WebDAV, so advanced mode falls back to no applet when WebDAV is disabled.
    return m_uploadMode.equals(ADVANCED_UPLOAD_MODE) && Parameters.isWebdavEnabled();
    } // getShowApplet
  
  /**
   * @return upload type (basic, advanced) current xaction
   */
  public String getUploadMode()
    {
    return m_uploadMode;
    } // getUploadMode
  
  /**
   * @param p_uploadMode type of upload to do
   */
  public void setUploadMode(String p_uploadMode)
    {
    m_uploadMode = p_uploadMode;
    } // setUploadMode
  
  /**
   * @return code context of the app
   */
  public String getCodeContext()
    {
    init();
    return m_codeContext;
    } // getCodeContext
  
  /**
   * @return session ID for current user
   */
  @Override
  public String getSessionID()
    {
    init();
    return m_sessionID;
    } // getSessionID
  
  /**
   * @return session ID cookie name
   */
  public String getSessionIDCookieName()
    {
    return WebviewUtil.getCookieName(getHttpServletRequest());
    } // getSessionIDCookieName
  
  /**
   * @return WebDAV server URL
   */
  public String getWebdavBaseServerUrl()
    {
    init();
    return m_baseServerUrl;
    } // getWebdavBaseServerUrl
  
  /**
   * @return base directory (FDN) for files upload (wiki dir)
   */
  public String getBaseDirectory()
    {
    return m_baseDirectory;
    } // getBaseDirectory

  /**
   * @return base directory HTTP-safed
   */
  public String getSafedBaseDirectory()
    {
    return ServletUtil.string2HttpSafe(m_baseDirectory);
    } // getSafedBaseDirectory
  
  /**
   * @return debug level
   */
  public String getDebugLevel()
    {
    return "trace";
    } // getDebugLevel
  
  /**
   * @return alternate message for no applet
   */
  public String getAltMessage()
    {
    return getText("NO_JAVA_PLUGIN_MESSAGE");
    } // getAltMessage 
  
  /**
   * @param p_baseDirectory directory file should be uploaded into
   */
  public void setBaseDirectory(String p_baseDirectory)
    {
    // Stored decoded; getSafedBaseDirectory encodes it again for output.
    m_baseDirectory = ServletUtil.httpURISafe2String(p_baseDirectory);
    } // setBaseDirectory

  /**
   * @return true if the basic upload mode should be a non-modal iframe in the message area 
   */
  public boolean isEmbedded()
    {
    return m_embedded;
    } // isEmbedded

  /**
   * @param p_embedded if the basic upload mode should be a non-modal iframe in the message area 
   */
  public void setEmbedded(boolean p_embedded)
    {
    m_embedded = p_embedded;
    } // setEmbedded

  /**
   * Set up relevant fields for session info and server URLs
   */
  private void init()
    {
    // Work runs once per action instance; the code-context, session and server-URL getters all
    // call this first.
    if (!m_initialized)
      {
      UserBase l_user = getContext().getContextUser();
      // "-1" stays as the session ID when the lookup throws.
      m_sessionID = "-1";
      try
        {
        m_sessionID = SessionManager.findValidSession(l_user, 
          getContext().getContextConfigData());
        }
      catch (BridelinException l_xe)
        {
        WebuiLog.logError("FilesPanel:283", "Error getting session for user", l_xe);
        } 

      // scheme, host and non-default port of the request
      StringBuffer l_url = new StringBuffer();
      String l_scheme = getHttpServletRequest().getScheme();
      int l_port = getHttpServletRequest().getServerPort();
      l_url.append(l_scheme);
      l_url.append("://");
      l_url.append(getHttpServletRequest().getServerName());
      if ((l_scheme.equals("http") && l_port != 80) 
          || (l_scheme.equals("https") && l_port != 443))
        {
        l_url.append(':');
        l_url.append(getHttpServletRequest().getServerPort());
        }
      // The code context is taken before the WebDAV prefix is appended, so it holds scheme, host,
      // port and context path only, while the WebDAV URL uses the same buffer without the context
      // path.
      m_codeContext = l_url.toString() + 
        getHttpServletRequest().getContextPath();

      // append the WebDAV servlet prefix
      String l_webdavPrefix = WikiUtil.getWebdavServletInPrefix(); 
        
      if (l_webdavPrefix != null && !"".equals(l_webdavPrefix))
        {
        // Ensures exactly one leading slash between host and prefix, e.g. "webdav" and "/webdav"
        // both give "/webdav".
        if (!l_webdavPrefix.startsWith("/"))
          {
          l_url.append("/");
          l_url.append(l_webdavPrefix);
          }
        else
          {
          l_url.append(l_webdavPrefix);
          } // add one slash
        } // prefix set

      m_baseServerUrl = l_url.toString();
      m_initialized = true;
      }
    } // init

  private boolean m_initialized = false;

  private String m_codeContext;  
  private String m_baseDirectory;
  private String m_baseServerUrl;
  private String m_sessionID;

  private String m_uploadMode = ADVANCED_UPLOAD_MODE;
  private boolean m_embedded = false;

  static 
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/UploadFilesAction.java#1 $");
    } 

  }
