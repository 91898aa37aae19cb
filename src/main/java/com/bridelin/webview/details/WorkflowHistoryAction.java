/*
 * Serves the workflow-history details page for an entry. execute checks that the user may view the
 * page. getWorkflowHistory fetches completed and then aborted workflow instances for the entry and
 * joins them. The two searches share a cap of MAX_FLOW_LIST_LENGTH results, and a status message
 * reports either the number found or that the total passed the cap. trans and translateFlowStatus
 * hand text lookup to DocflowDispatcher with the request context.
 */
package com.bridelin.webview.details;

import com.bridelin.common.ArrayUtil;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.workflow.actions.details.WorkflowDetailAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.SearchResultExt;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowManager;

public class WorkflowHistoryAction extends DetailsModuleBase
{
	public static final String ACTION_PATH = "detailsWorkflowHistory";
	@Override
	public String getTitle()
	{
		return getText("XM_PAGE_TITLE_WORKFLOW_HISTORY_FOR", new String[]{ getEntryName() });
	}

	@Override
	public String getJspPath()
	{
		// A postback gets no page.
		if (!isPostback()) return(m_jspPath);
		else return null;
	}

	public String execute()
	{
		if (!isPostback())
		{
			setHelpFile("dm_workflow_history.htm");
		}
		try
		{
			// The permission failure is thrown inside the try, so it takes the same path as any
			// other error: the app is forced to reload and "error" is returned.
			if(!WorkflowUISecurityManager.canViewWorkflowHistoryPageForEntry(this, getEntry()))
			{
				throw new EntryPermissionException(getVServer(), getEntryName(), getContext());
			}
			else
			{
				return "success";
			}
		}
		catch(BridelinException l_exBridelin)
		{
			forceAppReload();
			return "error";
		}
	}

	public ExtensibleFlowInstance[] getWorkflowHistory() throws BridelinException
	{
		int l_totalCount = 0;
		try
		{
			// Completed workflows use the full cap, and aborted ones get the cap plus two minus
			// those found. With 120 completed, up to 182 aborted are fetched.
			SearchResultExt l_completedResult = getWorkflows(WorkflowInstance.FlowStatus.DF_COMPLETED, MAX_FLOW_LIST_LENGTH);
			ExtensibleFlowInstance[] l_completedWfs = l_completedResult.getFoundWorkflows();
			SearchResultExt l_abortedResult = getWorkflows(WorkflowInstance.FlowStatus.DF_ABORTED, MAX_FLOW_LIST_LENGTH + 2 - l_completedWfs.length);
			ExtensibleFlowInstance[] l_abortedWfs = l_abortedResult.getFoundWorkflows();
			// The total counts every match, not just those returned. For example, 250 completed
			// plus 100 aborted gives 350, which exceeds 300, so the max message cites 350 and 300.
			// Otherwise the message counts the returned arrays.
			l_totalCount = l_completedResult.getNumberOfAllMatchingWorkflows() +
					l_abortedResult.getNumberOfAllMatchingWorkflows();
			if(l_totalCount > MAX_FLOW_LIST_LENGTH)
			{
				setMessage(getText("XM_MESSAGE_WF_FOUND_WORKFLOW_MAX", new String[]{String.valueOf(l_totalCount), String.valueOf(MAX_FLOW_LIST_LENGTH)}));
			}
			else
			{
				setMessage(getText("XM_MESSAGE_WF_FOUND_WORKFLOW", new String[]{String.valueOf(l_completedWfs.length + l_abortedWfs.length)}));
			}
			// The combined array lists completed workflows before aborted ones.
			return (ExtensibleFlowInstance[]) ArrayUtil.combine(l_completedWfs, l_abortedWfs);
		}
		catch(WorkflowException l_ex)
		{
			// Search failures, including wrapped BridelinExceptions, are logged, no message is
			// set, and an empty array is returned.
			WebviewUtil.log("RunningWorkflowsAction:108", "Error when getting active workflows", l_ex);
			return new ExtensibleFlowInstance[0];
		}
	}

	public String getWorkflowDetailURL()
	{
		// The return target sends the user from the workflow detail page back to this history
		// view.
		return WorkflowDetailAction.getActionUrl(new ReturnTarget(ReturnTarget.ReturnAction.DETAILS, "WORKFLOW_HISTORY"));
	}

	public String trans(String p_key)
	{
		return DocflowDispatcher.trans(p_key, getContext());
	}

	public String translateFlowStatus(WorkflowInstance.FlowStatus p_status)
	{
		return DocflowDispatcher.translateFlowStatus(p_status, getContext());
	}

	/**
	 * Searches workflows for this entry by status, up to p_maxCount; other BridelinExceptions are
	 * rethrown as WorkflowException so callers handle one type.
	 */
	private SearchResultExt getWorkflows(WorkflowInstance.FlowStatus p_status, int p_maxCount) throws WorkflowException
	{
		try
		{
			// Searches by this entry's ID and the given status only; the other filters are passed
			// as null or fixed values.
			return ExtensibleFlowInstance.searchWorkflows(null, null, null, null, getEntry().getEntryID(), null, p_status,
					-1L, -1L, -1L, -1L, WorkflowManager.SpecialSearchingFilter.NO_FILTER, false, p_maxCount, getContext());
		}
		catch (BridelinException l_ex)
		{
			throw new WorkflowException(l_ex);
		}
	}

	private String m_jspPath = "/WEB-INF/webview/xmodule/workflowhistory.jsp";
	private static final int MAX_FLOW_LIST_LENGTH = 300;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/WorkflowHistoryAction.java#1 $");
	} // static

} // end of class WorkflowHistoryAction
