/*
 * Carries a wiki's content and publish script from the request to the view. execute does no work
 * beyond returning SUCCESS, so the page reads the data back through the getters, along with the
 * wiki version from WikiUtil and an empty application config.
 */
package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.wiki.WikiUtil;

import org.json.JSONObject;

public class PublishWikiAction extends WikiAction 
  {
  public String execute()
    {
    return SUCCESS;
    }

  /**
   * Overrides the inherited setter to assign the inherited field directly.
   */
  @Override
  public void setWikiName(String p_wikiName)
    {
    m_wikiName = p_wikiName;
    }

  public void setWikiContent(String p_wikiContent)
    {
    m_wikiContent = p_wikiContent;
    }

  public String getWikiContent()
    {
    return m_wikiContent;
    }

  public void setPublishScript(String p_publishScript)
    {
    m_publishScript = p_publishScript;
    }
  
  @Override
  public String getPublishScript()
    {
    return m_publishScript;
    }
  
  public long getWikiVersion()
    {
    return WikiUtil.getWikiVersionAsLong();
    }

  // just return an empty JSON object
  @Override
  public JSONObject getGlobalApplicationConfig() 
    { 
    // A fresh empty object on each call.
    return new JSONObject();
    }  

  private String m_wikiContent;
  private String m_publishScript;

  static 
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/PublishWikiAction.java#1 $");
    } 
  } //class
