/*
 * Backs the workflow search page. It supplies the page's JSP names, title, help link, localized
 * labels and the option maps for state, ownership filter and hours. It also builds the client
 * configuration JSON holding the URLs the page calls for grid data, stopping a workflow, opening
 * details and finding users. Search criteria travel as the fromSearch value: getActionURL forwards
 * it when it carries the W prefix, and getConfigJSON parses it as a JSON array so the page can
 * restore earlier criteria.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.util.IntStringComparator;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.workflow.actions.GetUserDisplayNamesAction;
import com.bridelin.webview.workflow.actions.details.StopWorkflowAction;
import com.bridelin.webview.workflow.actions.details.WorkflowDetailAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkflowsSearchAction extends WorkflowListAction {
	static {
		// Registers this class's version identifier string with ClassVersionCache when the class
		// is loaded.
		ClassVersionCache.addClass
		("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/WorkflowsSearchAction.java#1 $");
	}
	public static final String ACTION_PATH="searchWFs";
	/**
	 * Builds this action's URL from the current request's action, adding the fromSearch criteria
	 * only when they start with W. The W is stripped and the rest HTTP-encoded, so W[...] becomes
	 * &fromSearch= plus the encoded [...], while null or any other prefix adds nothing.
	 */
	public static String getActionURL() {
		BridelinAction l_action = BridelinAction.getCurrentAction();
		String l_fromSearch = "";
		if (l_action.getFromSearch()!=null && l_action.getFromSearch().startsWith("W"))  {
			l_fromSearch = "&fromSearch="+
			ServletUtil.string2HttpSafe(l_action.getFromSearch().substring(1));
		}
		return getActionPath(l_action.getEntryName(), ACTION_PATH,
				l_action.getSecurityToken()) + l_fromSearch;
	}

	@Override
	public String getGridDataURLRoot() {
		return GetWorkflowsSearchDataAction.getActionURL();
	}

	public String getReturnUrlFromWebUI() { return ""; }

	/**
	 * Labels handed to the page script; a failure while looking up text is logged, and the object
	 * is returned with whatever keys were put before it.
	 */
	public JSONObject getMessageBundleStrings() {
		JSONObject l_cfg = new JSONObject();
		try {
			l_cfg.put("XM_ALT_WF_MYLISTS_LEFT_TOOLBAR", getText("XM_ALT_WF_ANYWF_LEFT_TOOLBAR"));
			l_cfg.put("XM_BUTTON_WF_FIND_USER", getText("XM_BUTTON_WF_FIND_USER"));
			l_cfg.put("XM_BUTTON_WF_SEARCH", getText("XM_BUTTON_WF_SEARCH"));
		} catch (Exception l_ex) {
			WebviewUtil.log("WorkflowsSearchAtion:86",l_ex);
		}
		return l_cfg;
	}
	public String getJSPToInclude() {
		return "wf_toolPanel.jsp";
	}
	public String getSearchJSP() {
		return "wf_workflowSearching.jsp";
	}
	public String getHelpURL() {
		return getHelpRoot() + "/all_workflows.htm";
	}

	public String getTitle() {
		return getText("XM_LABEL_WF_SEARCH_TEMPLATE");
	}
  public Map<String,String> getHours() {
    return WebviewUtil.getHours();
  }
	public Map<String,String> getStates() {
		// Keys are numeric strings held in a TreeMap with IntStringComparator, so the drop-down
		// lists options in that comparator's order rather than insertion order.
		Map<String,String> l_states = new TreeMap<String,String>(new IntStringComparator());
		l_states.put("0", getText("XM_LABEL_WF_SEARCHING_ALL"));
		l_states.put("1", getText("XM_LABEL_WF_WORKFLOW_RUNNING"));
		l_states.put("2", getText("XM_LABEL_WF_WORKFLOW_ERROR"));
		l_states.put("3", getText("XM_LABEL_WF_WORKFLOW_LATE"));
		l_states.put("4", getText("XM_LABEL_WF_WORFKLOW_COMPLETED"));
		l_states.put("5", getText("XM_LABEL_WF_WORFKLOW_STOPPED"));
		return l_states;
	}
	public Map<String,String> getFilterWF() {
		Map<String,String> l_states = new TreeMap<String,String>(new IntStringComparator());
		l_states.put("0", getText("XM_LABEL_WF_WFSEARCH_ALL"));
		l_states.put("1", getText("XM_LABEL_WF_WFSEARCH_IOWN"));
		l_states.put("2", getText("XM_LABEL_WF_WFSEARCH_IADMINISTER"));
		l_states.put("3", getText("XM_LABEL_WF_WFSEARCH_IPARTICIPATE"));
		return l_states;
	}

	/**
	 * The element id tells the user-finder modal which page field receives the chosen user;
	 * getConfigJSON calls this for the initiator and owner fields.
	 */
	public String getFindSearchUsersURL(String p_elementId){
		return FindUsersModal.getFindUsersModalURL(getText("XM_LABEL_WF_FIND_USER"),
						null,null,null,
						p_elementId,
						null,true,false,null,null,null,true);
	}
	@Override
	protected Button[] getLeftToolbarButtons() throws Exception {
		List<ImageButton> l_leftButtons = new ArrayList<ImageButton>();
		ToolbarButton l_button = null;
		l_button = getButtonFactory().getManageWorkflow();
		l_leftButtons.add(l_button);
		l_button = getButtonFactory().getStopWorkflow();
		l_leftButtons.add(l_button);
		// The array is sized for exactly the two buttons added above, so toArray fills it in
		// place.
		return l_leftButtons.toArray(new ImageButton[2]);
	}

	@Override
	protected Button[] getRightToolbarButtons() throws Exception {
		return null;
	}
	@Override
	protected void getConfigJSON(JSONObject p_cfg) throws Exception {
		p_cfg.put("getStopWFUrl", StopWorkflowAction.getActionURL(StopWorkflowAction.SCREEN_TYPE.WORKFLOW_SEARCH));
		p_cfg.put("calendarConfig", getCalendarConfig());
			p_cfg.put("calendarWidgetDateFormat", getCalendarWidgetDateFormat());
			p_cfg.put("isWorkflowSearch", true);
			p_cfg.put("getFlowDetailURL", getWorkflowDetailsUrl());
			p_cfg.put("findUsers1URL", getFindSearchUsersURL("initiator"));
			p_cfg.put("findUsers2URL", getFindSearchUsersURL("owner"));
			p_cfg.put("getDisplayNameAccessUrl", GetUserDisplayNamesAction.getActionURL());
			p_cfg.put("helpURL", getHelpURL());
			// Criteria passed back from a previous search must be JSON array text; anything else
			// makes the JSONArray constructor throw, and the exception leaves this method.
			if (getFromSearch() != null && !"".equals(getFromSearch())) {
				p_cfg.put("searchingParameters", new JSONArray(getFromSearch()));
			}
	}
  /**
   * Detail pages opened from here get a return target naming the workflow search screen with the
   * marker W.
   */
  private static String getWorkflowDetailsUrl() {
    return WorkflowDetailAction.getActionUrl(
        new ReturnTarget(ReturnTarget.ReturnAction.WF_WORKFLOW_SEARCH, "W"));
  }
}
