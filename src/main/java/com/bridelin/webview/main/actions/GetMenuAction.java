package com.bridelin.webview.main.actions;

import com.bridelin.common.StringUtil;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.Menu;

/**
 * All Actions that request from AJAX calls that return in JSON format menu items should
 * extend from this class and implement the 'getMenu' method.
 */
public abstract class GetMenuAction extends BridelinAction
{
    public static final String PARAM_ACTION_CLASS="actionClass";

    static //add class to version cache
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/GetMenuAction.java#1 $");
    }

    public String execute() throws Exception
    {
        if(WebviewUtil.isDebugMode())
        {
            WebviewUtil.debug("GetMenuAction REQUEST " + StringUtil.requestToString(getHttpServletRequest()));
        }

        //expose this action to the view as a request attribute
        getHttpServletRequest().setAttribute(PARAM_ACTION_CLASS, this);

        return SUCCESS;
    }

    /**
     * Sub-classes implement this by returning a fully wired menu.
     * @return a fully wired menu.
     */
    public abstract Menu getMenu() throws Exception;

    /**
     * Builds the menu fresh on each call, so a view that asks twice builds it twice.
     */
    public String getJson() throws Exception
    {
        return getMenu().toJSONString();
    }

}
