package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;
import com.bridelin.webview.wiki.WikiUtil;

import org.json.JSONObject;

/**
 * XModule handler for new wiki creation
 */
public class NewWikiModalAction extends ModuleResult
  {

  /**
   * GUI handler
   */
  public String execute() throws Exception 
    {
    setHelpFile("new_wiki.htm");
    return SUCCESS;
    } // execute

  /** 
   * Create wiki button handler
   */
  public String create() 
    {
    setHelpFile("new_wiki.htm");
    String l_error = null;
    try 
      {  
      // ensure valid name
      if (m_wikiName == null || m_wikiName.trim().equals("") || m_wikiName.equals(XAPP)) 
        {
        l_error = getText("WIKI_NAME_REQUIRED");
        }
      else
        {
        // Existence is checked against the suffixed name, so "notes" and "notes.xapp" collide as
        // the same wiki.
        if (wikiExists())
          {
          l_error = getText("error.FILE_ALREADY_EXISTS");
          }
        else
          {
          FileSystemDirectory l_toWiki = null;
          
          // create via copy 
          if (getSourceWiki() != null && !getSourceWiki().equals("") )
            {
            // The source must resolve to a directory that WikiUtil recognises as a wiki; any other
            // entry, or none, is reported as an invalid source rather than copied.
            FileSystemDirectory l_fromWiki = (FileSystemDirectory) FileSystem.findEntry(getVServer(), getSourceWiki(), false,getContext()); 
            if (l_fromWiki != null && WikiUtil.isWikiDirectory(l_fromWiki, getContext()))
              {
              l_toWiki = (FileSystemDirectory) l_fromWiki.copyToLocal(-1, getVServer(), 
                getPageLocation(), getWikiNameInternal(), getUserBase().getPrincipalID(), false);
              }
            else
              {
              l_error = getText("XM_INVALID_WIKI_TO_CREATE_FROM");
              }
            }
          // create from blank wiki
          if (l_error == null && l_toWiki == null)
            {
            AddWikiAction l_addAction = new AddWikiAction();
            l_addAction.setPageLocation(getPageLocation());
            l_addAction.setWikiName(getWikiNameInternal());
            String l_saveResult = l_addAction.save();
            // AddWikiAction reports failure through its own error message, which is passed on
            // unchanged to the module.
            if (!l_saveResult.equals(SUCCESS))
              {
              l_error = l_addAction.getErrorMessage(); 
              }
            } // create from blank
          } // wiki did not exist
        }
      // dispatch launch action if we have a wiki, display error otherwise
      }
    catch (InvalidEntryNameException l_iene)
      {
      l_error = getText("INVALID_NAME");
      }
    catch (InvalidClassificationActionException l_icae) 
      {
      l_error = getText("INVALID_CLASSIFICATION");
      }
    catch (BridelinException l_xe) 
      {
      l_error = getText("XM_ERROR_CREATING_WIKI");
      WebuiLog.logError("NewWikiModalAction.create():54", l_error, l_xe);
      }
    // The callback is JavaScript run by the client module; the error text goes through
    // JSONObject.quote so quotes or newlines in localized text cannot break the function body.
    String l_callback = null;
    if (l_error == null)
      {
      // show the directory the wiki was created in
      l_callback = "function(){"
        + "   xy.app.viewDirectory("+ javascriptString(getPageLocation()) + "); "
        + "}";
      // Switching this flag changes the JSP, title and buttons of the response from the form to
      // the launch confirmation.
      m_displayLaunch = true;
      }
    else 
      {
      l_callback = "function(){"
        + "   this.displayErrorInModule(" + JSONObject.quote(l_error) + ");"
        + "}";
      } // no wiki created, show error
    setCallback(l_callback);
    return (l_error == null)?SUCCESS:ERROR;
    } // create

  /**
   * @see com.bridelin.webview.widgets.xmodule.ModuleResult#getJspPath
   */
  @Override
  public String getJspPath()
    {
    // Chooses the confirmation page only after a successful create; otherwise the form is
    // redisplayed.
    if (isDisplayLaunch())
      {
      return "/WEB-INF/webview/modal/confirm.jsp";
      }
    else
      {
      return "/WEB-INF/webview/xmodule/newwiki.jsp";
      }
    } // getJspPath

  /**
   * @return the namespace appropriate for this xmodule
   */
  public String getFormAction()
    {
    return "newWikiModal!create";
    } // getFormAction

  /**
   * @see com.bridelin.webview.widgets.xmodule.ModuleResult#getTitle()
   */    
  @Override
  public String getTitle()
    {
    if (isDisplayLaunch())
      {
      return getText("XM_WIKI_CONFIRMATION"); 
      }
    else
      {
      return getText("NEW_WIKI");
      }
    } // getTitle

  /**
   * @return text to display on popup confirm panel
   */
  public String getConfirmMessage()
    {
    return getText("XM_WIKI_CREATED", new String[] { getWikiName() }); 
    }

  /**
   * @see com.bridelin.webview.widgets.xmodule.ModuleResult#getButtons()
   */
  @Override
  public XModuleButton[] getButtons() 
    {
    if (isDisplayLaunch())
      {
      // The launch path mirrors the location used at creation: page location, suffixed wiki name,
      // then the index page, e.g. "/a/b" + "notes.xapp" + "index.wiki" gives
      // "/a/b/notes.xapp/index.wiki".
      String l_wikiPath = getPageLocation() + "/" + getWikiNameInternal() + "/" + INDEX; 
      return new XModuleButton[] 
       {  
         new XModuleButton(getText("XM_LAUNCH"), true, 
            XModuleButton.Section.RIGHT, "  window.open('" + WikiUtil.getEditWikiPath(l_wikiPath, getSecurityToken()) + "', '_blank'); "
              + "this.hide();"), 
          new XModuleButton(getText("XM_EXIT"), false, 
            XModuleButton.Section.RIGHT, "this.hide();")
        };
      }
    else 
      {
      // On a postback the module redraws inside the open dialog, so no new buttons are returned.
      if (!isPostback())
        {
        return new XModuleButton[] 
          { 
             new XModuleButton(getText("OK"), true, 
               XModuleButton.Section.RIGHT, "this.submit();"), 
             new XModuleButton(getText("CANCEL"), false, 
               XModuleButton.Section.LEFT, "this.cancel();") 
          };
        } // don't display buttons on modal post callbacks
        return null;
      } // is not confirm dialog
    } // getButtons

  /** 
   * @return file to save new wiki into
   */
  public String getPageLocation()
    {
    return m_pageLocation;
    } // getPageLocation

  /** 
   * @param p_pageLocation file to save new wiki into
   */
  public void setPageLocation(String p_pageLocation)
    {
    m_pageLocation = p_pageLocation;
    } // setPageLocation

  /**
   * Uses the entry name as the page location
   */
  @Override 
  public void setEntryName(String p_entryName) 
    {
    // The entry name supplied by the framework doubles as the directory the wiki is created in.
    m_pageLocation = p_entryName;
    }

  /**
   * @return the new wiki name
   */
  public String getWikiName()
    {
    return m_wikiName;
    } // getWikiName

  /**
   * @param p_wikiName the new wiki name
   */
  public void setWikiName(String p_wikiName)
    {
    m_wikiName = p_wikiName;
    } // setWikiName

  /** 
   * @return pathname to wiki to create from, or blank if no wiki should be copied
   */
  public String getSourceWiki()
    {
    return m_sourceWiki;
    } // getSourceWiki

  /**
   *
   * @param p_sourceWiki FDN of wiki to create from
   */
  public void setSourceWiki(String p_sourceWiki)
    {
    m_sourceWiki = p_sourceWiki;
    } // setSourceWiki
  
  /**
   * @return true if we have created a wiki we are ready to launch
   */
  public boolean isDisplayLaunch()
    {
    return m_displayLaunch; 
    }
  

  /**
   * @return true if a wiki exists at under the pathname to create
   */
  private boolean wikiExists() throws BridelinException
    {
      // A null result from findEntry means nothing occupies the target path.
      return FileSystem.findEntry(getVServer(), 
        getPageLocation() + "/" + getWikiNameInternal(), false, getContext()) != null;
    } // wikiExists

  /**
   * 
   * @return the name of the .xapp being created
   */
   private String getWikiNameInternal() 
    {
    // Appends the suffix only once, e.g. "notes" becomes "notes.xapp" and "notes.xapp" is kept;
    // callers must have checked that the name is not null.
    if (!m_wikiName.endsWith(XAPP))
      {
      return m_wikiName + XAPP;
      }
    else
      {
      return m_wikiName;
      }
    } // getWikiNameInternal
  
  private String m_pageLocation;
  private String m_wikiName;
  private String m_sourceWiki;

  private boolean m_displayLaunch = false;
  
   private static String XAPP = ".xapp"; 
   private static String INDEX = "index.wiki";

  static 
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/NewWikiModalAction.java#1 $");
    } 
  }
