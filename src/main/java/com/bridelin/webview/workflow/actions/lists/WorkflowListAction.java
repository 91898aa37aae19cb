/*
 * Base for the workflow list pages. Subclasses supply the grid data URL, return URL, toolbars,
 * message strings and extra config, and this class assembles them into JSON for the page. execute
 * stamps the action with a millisecond timestamp, and the panel, list, loading and grid element
 * ids are built from it, so they should be read only after execute. getConfigJSON writes the
 * shared keys first and then calls the subclass hook, which may add or overwrite keys. Any
 * exception is logged, and the partly filled object is still returned.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.workflow.actions.WorkflowAction;
import com.bridelin.webview.workflow.actions.WorkflowButtonFactory;

import java.util.Date;

import org.json.JSONObject;

/**
 * Parent action class for the workflow list pages
 *
 */

public abstract class WorkflowListAction extends WorkflowAction
{
    public static final String SELECTED_ENTRY       = "selectedEntry";

    public String execute()
    {
        // The current time in milliseconds becomes the id suffix, so a time of 123456 gives
        // wf_list123456; two executions in the same millisecond get the same ids.
        this.m_uniqueListId = String.valueOf(new Date().getTime());

        return "success";
    }

    public JSONObject getConfigJSON()
    {
        JSONObject l_cfg = new JSONObject();

        try
        {
            l_cfg.put("xy_servletRoot",         getServletRoot());
            putJsonEntry(l_cfg, "xy_staticPath",getStaticPath());
            l_cfg.put("stk",                    getSecurityToken());
            l_cfg.put("useBridelinDrive",         getUseBridelinDrive()?Boolean.TRUE:Boolean.FALSE);

            Button[] l_leftTool = getLeftToolbarButtons();
            // A null toolbar array leaves the key out entirely, as on the task search page.
            if (l_leftTool != null)
            {
                l_cfg.put("leftTool",           JsonUtil.getArrayJSON(l_leftTool));
            }

            Button[] l_rightTool = getRightToolbarButtons();
            if (l_rightTool != null)
            {
                l_cfg.put("rightTool",          JsonUtil.getArrayJSON(l_rightTool));
            }

            l_cfg.put("ittachTimeout",          100);
            l_cfg.put("getGridDataURLRoot",     getGridDataURLRoot());
            l_cfg.put("listId",                 getListId());
            l_cfg.put("toolPanelId",            getToolPanelId());
            l_cfg.put("loadingId",              getLoadingId());
            l_cfg.put("gridboxId",              getGridboxId());

            // The subclass hook runs last so its keys can overwrite shared ones; if it throws, the
            // keys already written stay in the result.
            getConfigJSON(l_cfg);
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("WorkflowListAction:76", "Got exception when getting JSON cfg", l_e);
        }

        return l_cfg;
    }

    public abstract JSONObject getMessageBundleStrings();

    public JSONObject getWebuiConfig()
    {
        JSONObject l_json = new JSONObject();

        try
        {
            // The goWebui path is built with a null entry name and the current security token.
            putJsonEntry(l_json, "goWebuiURL",      BridelinAction.getActionPath(null, "goWebui", getSecurityToken()));
            putJsonEntry(l_json, "menuType",        "");
            putJsonEntry(l_json, "selectedItem",    "");
            putJsonEntry(l_json, "returnURL",       getReturnUrlFromWebUI());
        }
        catch (Exception l_ex)
        {
            // Only logged; the caller gets the entries written before the failure.
            WebviewUtil.log("WorkflowListAction:39", l_ex);
        }

        return l_json;
    }

    public abstract String getReturnUrlFromWebUI();

    public abstract String getGridDataURLRoot();

    public String getJSPToInclude()
    {
        // Null by default; TasksSearchAction returns a JSP name.
        return null;
    }

    public String getUniqueId()
    {
        // Null before execute runs, so the derived element ids would end in the text "null".
        return this.m_uniqueListId;
    }

    public String getToolPanelId()
    {
        return "wf_panel" + getUniqueId();
    }

    public String getListId()
    {
        return "wf_list" + getUniqueId();
    }

    public String getLoadingId()
    {
        return "wf_loading" + getUniqueId();
    }

    public String getGridboxId()
    {
        return "wf_grid" + getUniqueId();
    }

    protected abstract Button[] getLeftToolbarButtons() throws Exception;

    protected abstract Button[] getRightToolbarButtons() throws Exception;

    protected WorkflowButtonFactory getButtonFactory()
    {
        // Created on first use, bound to this action, and reused for every later button.
        if (this.m_buttonFactory == null)
        {
            this.m_buttonFactory = new WorkflowButtonFactory(this);
        }
        return this.m_buttonFactory;
    }

    protected abstract void getConfigJSON(JSONObject p_cfg) throws Exception;

    private WorkflowButtonFactory m_buttonFactory = null;

    private String m_uniqueListId = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/WorkflowListAction.java#1 $");
    }
}
