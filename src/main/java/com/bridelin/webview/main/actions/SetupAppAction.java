/*
 * Page action for the setup screen: execute only reports success. getSetupAppURL builds this
 * page's address from the "setupApp" path, and the getters supply the branded title and the setup
 * menu as JSON for the tab held in m_selectedTab.
 */
package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.MenuFactory;

/**
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/SetupAppAction.java#1 $ 
 */
public class SetupAppAction extends BridelinAction
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/SetupAppAction.java#1 $");

    }
    
    /**
     * The action path that getSetupAppURL passes to getActionPath.
     */
    public static final String ACTION_PATH = "setupApp";

    /*
     * (non-Javadoc)
     *
     * @see com.bridelin.webview.BridelinAction#execute()
     */
    public String execute() throws Exception
    {
        return SUCCESS;
    }
    
    /**
     * @param p_entryName - entry name
     * @param p_securityToken - security token
     * @return the setup app action path
     */
    public static String getSetupAppURL(String p_entryName, String p_securityToken)
    {
        return getActionPath(p_entryName, ACTION_PATH, p_securityToken);
    }
    
    public String getTitle()
    {
        // XM_PAGE_TITLE_SETUP is formatted with the branding text as its only argument.
        return getText("XM_PAGE_TITLE_SETUP", new String[]{getBrandingText()});
    }
    
    public String getSelected()
    {
        return m_selectedTab;
    }
    
    public void setSelected(String p_selectedTab)
    {
        m_selectedTab = p_selectedTab;
    }
    
    public String getMenuJson() 
    {
        try
        {
            // A fresh MenuFactory is used on each call; any failure is logged and "{}" is
            // returned, so the page always gets valid JSON.
            return getMenuFactory().getSetupMenu(m_selectedTab).toJSONString();
        }
        catch( Exception l_ex )
        {
            WebuiLog.logError("SetupAppAction:50", "Failed to load report menu.", l_ex);
        }
        
        return "{}";
    }
    
    protected MenuFactory getMenuFactory()
    {
        // Returns a new factory on every call; nothing is cached.
        return new MenuFactory(this);
    }
    
    private String m_selectedTab = null;
}
