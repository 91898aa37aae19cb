/*
 * Holds the settings for a generic web UI page: title key, page URL, return URL, selected panel,
 * menu type and selected menu item, set through its setters. execute only reports success.
 * getConfig and getWebuiConfig package some of these settings as JSON, logging any failure and
 * returning whatever entries were added. getMenu builds the menu once, when a menu type is set,
 * and falls back to an empty Menu otherwise. getMenuType and getSelectedMenuItem return an empty
 * string in place of null.
 */
package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.Menu;
import com.bridelin.webview.widgets.MenuFactory;

import org.json.JSONObject;

/**
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/WebuiAction.java#1 $ 
 */
public class WebuiAction extends BridelinAction
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/WebuiAction.java#1 $");

    }
    /*
     * (non-Javadoc)
     * @see com.bridelin.webview.BridelinAction#execute()
     */
    public String execute()
    {
        return SUCCESS;
    }
    
    public JSONObject getConfig()
    {
        JSONObject l_config = new JSONObject();
        
        try
        {
            putJsonEntry(l_config, "returnUrl",getReturnUrl());
            putJsonEntry(l_config, "selectedPanel", getSelectedPanel());
            putJsonEntry(l_config, "entryName", getEntryName());
        }
        catch(Exception l_e)
        {
            WebviewUtil.log("WebuiAction:getConfig()", "failed to load JSON config data", l_e);
        }
        
        return l_config;
    }
    
    public JSONObject getWebuiConfig()
    {
        JSONObject l_config = new JSONObject();
        
        try
        {
            // The target is built with a null entry name, the fixed action name "goWebui" and the
            // current security token.
            putJsonEntry(l_config, "goWebuiURL", getActionPath(null, "goWebui", getSecurityToken()));
            putJsonEntry(l_config, "returnURL", getReturnUrl());
            // getMenuType returns "" when no type is set, so the key is never null.
            putJsonEntry(l_config, "menuType", getMenuType());
            putJsonEntry(l_config, "selectedItem", getSelectedMenuItem());
        }
        catch(Exception l_e)
        {
            WebviewUtil.log("WebuiAction:getWebuiConfig()", "failed to load JSON config data", l_e);
        }
        
        return l_config;
    }
    
    public void setTitle(String p_title)
    {
    	m_title = p_title;
    }
    
    public String getTitle()
    {
    	// m_title is a message key, not display text; it is looked up with the branding text as
    	// its only argument.
    	return getText(m_title, new String[]{getBrandingText()});
    }
    
    public String getWebuiUrl()
    {
        return m_webuiUrl;
    }
    public void setWebuiUrl(String p_webuiUrl)
    {
        m_webuiUrl = p_webuiUrl;
    }
    
    public String getReturnUrl()
    {
        return m_returnUrl;
    }
    public void setReturnUrl(String p_returnUrl)
    {
        m_returnUrl = p_returnUrl;
    }

    public String getSelectedPanel()
    {
        return m_selectedAction;
    }
    
    public void setSelectedPanel(String p_selectedAction)
    {
        m_selectedAction = p_selectedAction;
    }
    
    public boolean getHasMenu()
    {
        // Any non-null type counts, including an empty string.
        return m_menuType != null;
    }
    
    public Menu getMenu()
    {
        // The build is attempted only while nothing is cached; after a BridelinException m_menu
        // stays null, so the next call tries again.
        if (m_menu == null && m_menuType != null)
        {
            try
            {
                // The raw selected item is passed, which can be null, unlike getSelectedMenuItem,
                // which returns "".
                m_menu = new MenuFactory(this).getMenuForType(m_menuType, m_selectedMenuItem);
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("WebuiAction:88", "Error getting Menu.", l_xe);
            }
        }
        if (m_menu != null)
        {
            return m_menu;
        }
        else
        {
            // This fallback Menu is new on every call and is never stored.
            return new Menu();
        }
    }
    
    public String getMenuType()
    {
        return m_menuType == null ? "" : m_menuType;
    }

    public void setMenuType(String p_menuType)
    {
        m_menuType = p_menuType;
    }
    
    public String getSelectedMenuItem()
    {
        return m_selectedMenuItem == null ? "" : m_selectedMenuItem;
    }

    public void setSelectedMenuItem(String p_selected)
    {
        m_selectedMenuItem = p_selected;
    }
    
    /**
     * Backs the selectedPanel property, read through getSelectedPanel.
     */
    private String m_selectedAction;
    private String m_returnUrl;
    private String m_webuiUrl;
    private String m_title;
    private String m_menuType;
    private String m_selectedMenuItem;
    private Menu m_menu;
}
