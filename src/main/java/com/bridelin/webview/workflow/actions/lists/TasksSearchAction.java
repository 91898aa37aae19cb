/*
 * Drives the task search page. Before the normal list setup it loads the searchable task outcomes
 * and task types from DocflowExtensibilityManager. The view then reads lookup maps built from
 * those arrays and from fixed status and filter lists, each keyed by numeric strings sorted by
 * IntStringComparator, with 0 as the all-values choice. getConfigJSON gives the client calendar
 * settings, user-finder URLs for the taskedTo and initiator fields, a detail URL with a "T" return
 * value, and any earlier search parameters as a JSON array. The page has no toolbars and reads its
 * grid from the task-list data action with taskSearch=yes added.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.util.IntStringComparator;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.workflow.actions.GetUserDisplayNamesAction;
import com.bridelin.webview.workflow.actions.details.WorkflowDetailAction;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tasks list action
 *
 */
public class TasksSearchAction extends WorkflowListAction
{
    public static final String ACTION_PATH = "searchTasks";

    /**
     * Outcomes and types must load before super.execute, because getOutcomes and getTaskTypes
     * iterate them. On a WorkflowException "error" is returned and the unique list id is never
     * set.
     */
    @Override
    public String execute()
    {
        // load the searchable task outcomes and task types
        try {
            this.m_outcomes = DocflowExtensibilityManager.getInstance().getSearchableSpecificTaskStatuses(getContext());
            this.m_types    = DocflowExtensibilityManager.getInstance().getSearchableTaskTypes(getContext());
        }
        catch (WorkflowException e) {
            WebuiLog.logError("TasksSearchAction:57", "Could not read task outcomes or task types.", e);
            return "error";
        }

        return super.execute();

    }


    public static String getActionURL() {
        BridelinAction l_action = BridelinAction.getCurrentAction();

        String l_fromSearch = "";
        // Only a fromSearch value starting with T is carried over: the T is dropped and the rest
        // is made HTTP safe. Example: "Tabc" adds &fromSearch=abc, while null or any other first
        // letter adds nothing.
        if (l_action.getFromSearch()!=null && l_action.getFromSearch().startsWith("T")) {
            l_fromSearch = "&fromSearch="+ ServletUtil.string2HttpSafe(l_action.getFromSearch().substring(1));
        }

        return getActionPath(l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken()) + l_fromSearch;
    }

    @Override
    public String getGridDataURLRoot() {
        // Same data action as My Tasks, with taskSearch=yes appended as an extra query parameter.
        return GetTasksListDataAction.getActionURL() + "&taskSearch=yes";
    }

    @Override
    public String getReturnUrlFromWebUI()
    {
        // The Web UI config receives an empty return URL for this page.
        return "";
    }

    @Override
    public JSONObject getMessageBundleStrings() {
        JSONObject l_cfg = new JSONObject();
        try {

            l_cfg.put("XM_BUTTON_WF_FIND_USER", getText("XM_BUTTON_WF_FIND_USER"));
            l_cfg.put("XM_BUTTON_WF_SEARCH", getText("XM_BUTTON_WF_SEARCH"));

        }
        catch (Exception l_ex) {
            WebviewUtil.log("TasksSearchAtion:109", l_ex);
        }
        return l_cfg;
    }

    @Override
    public String getJSPToInclude() {
        // Overrides the base null, so this page names the tool panel JSP to include.
        return "wf_toolPanel.jsp";
    }

    public String getSearchJSP() {
        return "wf_taskSearching.jsp";
    }

    public String getHelpURL() {
        return getHelpRoot() + "/all_tasks.htm";
    }

    public String getTitle() {
        return getText("XM_LABEL_WF_SEARCH_TEMPLATE");
    }


    public Map<String, String> getHours() {
        if (this.m_hours == null) {
            // Built on first use and kept for the life of this action.
            this.m_hours = WebviewUtil.getHours();
        }

        return this.m_hours;
    }

    public Map<String, String> getStates() {
        // IntStringComparator orders the keys as numbers; keys 0 to 5 are fixed codes, with 0
        // meaning all states.
        TreeMap<String, String> l_taskStates = new TreeMap<String, String>(new IntStringComparator());
        l_taskStates.put("0", getText("XM_LABEL_WF_SEARCHING_ALL"));
        l_taskStates.put("1",           getText("XM_OBJECT_WF_TASK_STATUS_PENDING"));
        l_taskStates.put("2",           getText("XM_OBJECT_WF_TASK_STATUS_COMPLETED"));
        l_taskStates.put("3",           getText("XM_OBJECT_WF_TASK_STATUS_NOT_COMPLETED"));
        l_taskStates.put("4",           getText("XM_OBJECT_WF_TASK_STATUS_LATE"));
        l_taskStates.put("5",           getText("XM_OBJECT_WF_TASK_STATUS_ERROR"));
        return l_taskStates;
    }

    /**
     * @return Map of all searchable task outcomes, keyed from 1 in the order they were loaded.
     */
    public Map<String, String> getOutcomes() {
        // Example: loaded outcomes Approved and Rejected give 0 for all, 1 for Approved and 2 for
        // Rejected. m_outcomes is null unless execute has loaded it, and then the loop throws.
        TreeMap<String, String> l_taskOutcomes = new TreeMap<String, String>(new IntStringComparator());

        l_taskOutcomes.put("0", getText("XM_LABEL_WF_SEARCHING_ALL"));
        int i = 1;
        for (String t : this.m_outcomes) {
            l_taskOutcomes.put(i + "", t);
            i++;
        }
        return l_taskOutcomes;
    }

    public Map<String, String> getTaskTypes() {
        // Numbered like getOutcomes, starting at 1 in load order; m_types must have been loaded by
        // execute.
        TreeMap<String, String> l_taskTypes = new TreeMap<String, String>(new IntStringComparator());
        l_taskTypes.put("0", getText("XM_LABEL_WF_SEARCHING_ALL"));
        int i = 1;
        for (String t : this.m_types) {
            l_taskTypes.put(i + "", t);
            i++;
        }
        return l_taskTypes;
    }

    public String getFindSearchUsersURL(String p_elementId) {
        // Only the title and the target element id vary between calls, so taskedTo and initiator
        // each get their own finder URL.
        return FindUsersModal.getFindUsersModalURL(getText("XM_LABEL_WF_FIND_USER"), null, null, null, p_elementId,
                null, true, false, null, null
                    , null, true);
    }


    public Map<String, String> getFilterWF() {
        // Fixed filter codes 0 to 3, going by their text keys: all tasks, or those the user owns,
        // administers or takes part in.
        TreeMap<String, String> l_states = new TreeMap<String, String>(new IntStringComparator());
        l_states.put("0",getText("XM_LABEL_WF_TASKSEARCH_ALL"));
        l_states.put("1",getText("XM_LABEL_WF_TASKSEARCH_IOWN"));
        l_states.put("2",getText("XM_LABEL_WF_TASKSEARCH_IADMINISTER"));
        l_states.put("3",getText("XM_LABEL_WF_TASKSEARCH_IPARTICIPATE"));
        return l_states;
    }

    @Override
    protected Button[] getLeftToolbarButtons() throws Exception {
        // Null makes the base config leave out the leftTool key.
        return null;
    }

    @Override
    protected Button[] getRightToolbarButtons() throws Exception {
        // Null makes the base config leave out the rightTool key.
        return null;
    }

    @Override
    protected void getConfigJSON(JSONObject p_cfg) throws Exception
    {
       p_cfg.put("calendarConfig",                   getCalendarConfig());
       p_cfg.put("calendarWidgetDateFormat",         getCalendarWidgetDateFormat());
       p_cfg.put("isTaskSearch",                     Boolean.TRUE);
       p_cfg.put("getFlowDetailURL",                 getWorkflowDetailsUrl());
       p_cfg.put("findUsers1URL",                    getFindSearchUsersURL("taskedTo"));
       p_cfg.put("findUsers2URL",                    getFindSearchUsersURL("initiator"));
       p_cfg.put("getDisplayNameAccessUrl",          GetUserDisplayNamesAction.getActionURL());
       p_cfg.put("helpURL",                          getHelpURL());

       // try to see if there has any search parameter passed from client side
       if ( (getFromSearch() != null) && !"".equals(getFromSearch()) ) {
           // fromSearch must hold JSON array text. Anything else makes JSONArray throw; the base
           // getConfigJSON logs it, and the config keeps every key but searchingParameters.
           p_cfg.put("searchingParameters", new JSONArray(getFromSearch()));
       }

    }

    private static String getWorkflowDetailsUrl()
    {
        // The second ReturnTarget value "T" is the same prefix that getActionURL strips from
        // fromSearch.
        return WorkflowDetailAction.getActionUrl(
            new ReturnTarget(ReturnTarget.ReturnAction.WF_TASK_SEARCH, "T"));
    }

    private Map<String, String> m_hours=null;
    /**
     * Filled by execute; null until it succeeds.
     */
    private String[] m_outcomes;
    private String[] m_types;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/TasksSearchAction.java#1 $");
    }
}
