/*
 * Builds the label text for the tasks tab and returns it as JSON to an Ajax request. execute calls
 * the instance getTasksTabLabel, which passes the action's context to the static version. When the
 * displayTasksCount runtime property is on (default true), that version counts the context user's
 * running tasks and picks the translated label with the count; otherwise it picks the plain label.
 * The text is wrapped in a nested ActionResult whose toJSON adds a "text" field to the fields the
 * parent result writes.
 */
package com.bridelin.webview.workflow.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.util.RuntimeProperties;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.main.actions.AjaxActionBase;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowManager;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTaskTabTextAction extends AjaxActionBase
{
	public static final String ACTION_PATH = "getTaskTabText";
	/**
	 * Uses the entry name and security token of the action handling the current request, so it
	 * depends on a current action being available.
	 */
	public static String getActionURL() 
	{
		BridelinAction l_action = BridelinAction.getCurrentAction();
		return BridelinAction.getActionPath(l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken()); 
	} 

	public String execute()
	{
		String l_text = getTasksTabLabel();
		setActionResult(new ActionResult("STATUS_SUCCESS", "", l_text));
		return SUCCESS;
	}

	public static String getTasksTabLabel(Context p_context)
	{
		// -1 means "count unknown". It stays when counting is switched off or the search throws,
		// and that selects the label without a number below.
		int l_tasksCount = -1;
		if(DISPLAY_TASK_COUNT)
		{
			try
			{
				ActorValue l_actor = ValueFactory.createActorValue(p_context.getContextUser().getPrincipalID(),
						"USER");
				// Searches as the context user's principal for status TASK_RUNNING with NO_FILTER
				// and keeps only the total number of matches. For example, 12 running tasks yields
				// "12" as the single translation argument.
				l_tasksCount = WorkflowManager.searchTasks(l_actor, null, null, null, null,
						WorkflowTaskInstance.TaskStatus.TASK_RUNNING, null, null, true, true, null, -1L, -1L, -1L, -1L,
						WorkflowManager.SpecialSearchingFilter.NO_FILTER, true, -1, p_context).getNumberOfAllMatchingTasks();
			}
			catch(WorkflowException l_ex)
			{
				WebviewUtil.log("GetTaskTabTextAction:90 - Can't get 'my tasks' count", l_ex);
			}
		}
		if(l_tasksCount >= 0)
			return DocflowDispatcher.trans("XM_MENU_TAB_TASKS_WITH_COUNT", new String[] {String.valueOf(l_tasksCount)}, p_context);
		
		return DocflowDispatcher.trans("XM_MENU_TAB_TASKS", p_context);
	}
	private String getTasksTabLabel()
	{
		return getTasksTabLabel(getContext());
	}
	
	/**
	 * Execute stores the label here with status "STATUS_SUCCESS" and an empty message.
	 */
	protected class ActionResult extends AjaxActionBase.ActionResult
	{
		public ActionResult(String p_status, String p_message, String p_text)
		{
			super(p_status, p_message);
			m_text = p_text;
		}
		public String getText(){ return m_text; }
		@Override
		public JSONObject toJSON() throws JSONException
		{
			JSONObject l_object = super.toJSON();
			l_object.put("text", getText());
			return l_object;
		}
		private String m_text = "";
	}
	
	/**
	 * A static final field, so the property is read once when the class is initialized. Later
	 * changes to the property are not seen by this class.
	 */
	private static final boolean DISPLAY_TASK_COUNT = RuntimeProperties.getInstance().getBooleanValue("GetTaskTabTextAction.displayTasksCount", true);
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/GetTaskTabTextAction.java#1 $");
	}
}
