/*
 * Sets up the workflow list page that shows the current user's tasks by filling in the hooks of
 * WorkflowListAction. The base getConfigJSON calls the toolbar methods and getGridDataURLRoot
 * here, then this class's protected getConfigJSON. The result is a grid fed by the task-list data
 * action, a do-task button on the left and a help button on the right. The client also gets URLs
 * for opening a flow's details and for refreshing the text of the tasks tab. getActionURL reads
 * the current BridelinAction, so it only works while a request is being handled.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.workflow.actions.GetTaskTabTextAction;
import com.bridelin.webview.workflow.actions.details.WorkflowDetailAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Underlying server-side action for 'My Tasks' page
 *
 */
public class MyTasksAction extends WorkflowListAction
    {
    public static final String ACTION_PATH = "myTasks";
    /**
     * Help page opened by the help button on the right toolbar.
     */
    public static final String HELP_FILE = "tasks.htm";

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/MyTasksAction.java#1 $");
    }

    /**
     * Builds the URL from the entry name and security token of the current action, so it must run
     * while a BridelinAction is current.
     */
    public static String getActionURL()
    {
        BridelinAction l_action = BridelinAction.getCurrentAction();
        return getActionPath(l_action.getEntryName(),
                             ACTION_PATH,l_action.getSecurityToken());
    }

    @Override
    public String getGridDataURLRoot() {
        // Rows come from the same data action that TasksSearchAction uses, without its search
        // flag.
        return GetTasksListDataAction.getActionURL();
    }

    @Override
    public String getReturnUrlFromWebUI()
    {
        // Leaving the Web UI returns to the menu app with the tasksTab tab, the same tab id that
        // getConfigJSON asks the client to refresh.
        return getUrlFactory().getMenuAppURL(getEntryName(), "tasksTab");
    }

    @Override
    public JSONObject getMessageBundleStrings() {
        JSONObject l_cfg = new JSONObject();
        try {
            // The client reads a key shared by the list pages; its value here is the text for the
            // My Tasks toolbar.
            l_cfg.put("XM_ALT_WF_MYLISTS_LEFT_TOOLBAR", getText("XM_ALT_WF_MYTASK_LEFT_TOOLBAR"));
            l_cfg.put("XM_PAGE_TITLE_DO_TASK", "XM_PAGE_TITLE_DO_TASK");
        }
        catch (Exception l_ex)
        {
            // A failure is only logged, so the caller gets whatever entries were added before it.
            WebviewUtil.log("MyTasksAtion:109", l_ex);
        }
        return l_cfg;
    }

    @Override
    protected Button[] getLeftToolbarButtons() throws Exception {

        List<ImageButton> l_leftButtons = new ArrayList<ImageButton>();
        ToolbarButton     l_button      = null;

        l_button = getButtonFactory().getDoTask();
        l_leftButtons.add(l_button);

        // With one button the passed one-slot array fits exactly, so it is filled and returned.
        return l_leftButtons.toArray(new ImageButton[1]);
    }

    @Override
    protected Button[] getRightToolbarButtons() throws Exception {
        List<ImageButton> l_rightButtons = new ArrayList<ImageButton>();
        ToolbarButton     l_button       = null;

        l_button = getButtonFactory().getHelp(HELP_FILE);
        l_rightButtons.add(l_button);

        return l_rightButtons.toArray(new ImageButton[1]);
    }

    @Override
    protected void getConfigJSON(JSONObject p_cfg) throws Exception
    {
        p_cfg.put("getFlowDetailURL",        getWorkflowDetailsUrl());
        // Tells the client to refresh the tasks tab label, fetching the new text from
        // GetTaskTabTextAction for the tab with id tasksTab.
        p_cfg.put("refreshSelectedTabText",  Boolean.TRUE);
        p_cfg.put("refreshTabUrl",           GetTaskTabTextAction.getActionURL());
        p_cfg.put("refreshTabId", "tasksTab");
    }

    private static String getWorkflowDetailsUrl()
    {
        // Detail pages opened from this list get a return target of My Tasks with a null second
        // value, where the search page passes "T".
        return WorkflowDetailAction.getActionUrl(
            new ReturnTarget(ReturnTarget.ReturnAction.WF_MYTASKS, null));
    }

}
