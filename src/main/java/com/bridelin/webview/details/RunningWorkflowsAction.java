/*
 * Lists the workflows of one entry that are in error or running, for its details page. execute
 * only checks that the user may view this page for the entry. getRunningWorkflows runs two capped
 * searches through getWorkflows, sets a count message, and returns error flows first, followed by
 * running ones. The URL helpers and the trans and translateFlowStatus wrappers give the page its
 * links and its text in the current context.
 */
package com.bridelin.webview.details;

import com.bridelin.common.ArrayUtil;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.workflow.actions.details.StopWorkflowAction;
import com.bridelin.webview.workflow.actions.details.WorkflowDetailAction;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.SearchResultExt;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowManager;

public class RunningWorkflowsAction extends DetailsModuleBase
{
    public static final String ACTION_PATH = "detailsRunningWorkflows";
    
    static{
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/RunningWorkflowsAction.java#1 $");
    }

    @Override
    public String getTitle(){
        return getText("XM_PAGE_TITLE_ACTIVE_WORKFLOWS_FOR", new String[] { getEntryName() } );
    }

    @Override
    public String getJspPath()
    {
        if (!isPostback())
            return m_jspPath;
        else
            return null;
    }
    
    public String execute()
    {
        if ( !isPostback() )
        {
            setHelpFile("running_workflow.htm");
        }
        try
        {
            // Lacking view rights is raised as an EntryPermissionException so it goes through the
            // same catch as other Bridelin errors.
            if ( !WorkflowUISecurityManager.canViewActiveWorkflowsPageForEntry(this, getEntry()) )
            throw new EntryPermissionException(getVServer(), getEntryName(), this.getContext());
            return "success";
        }
        catch(BridelinException l_exBridelin)
        {
            // Every Bridelin failure, including permission, forces the application to reload rather
            // than showing an inline error.
            forceAppReload();
            return "error";
        }
    }
    
    /**
     * Cap on how many flows the list aims to show; it is also the threshold above which the
     * maximum-reached message is used.
     */
    private static final int MAX_FLOW_LIST_LENGTH = 300;
    public ExtensibleFlowInstance[] getRunningWorkflows()
    {
        int totalNumber = 0;
        try
        {
            //the total number of workflows may exceed the limit MAX_FLOW_LIST_LENGTH.
            //Try to show just the error flows.
            SearchResultExt resultError = getWorkflows(WorkflowInstance.FlowStatus.DF_ERROR, MAX_FLOW_LIST_LENGTH);
            ExtensibleFlowInstance errorWfs[] = resultError.getFoundWorkflows();
            
            //try to fill up the space left with running flows
            SearchResultExt resultRunning = getWorkflows(WorkflowInstance.FlowStatus.DF_RUNNING, MAX_FLOW_LIST_LENGTH +2 - errorWfs.length);
            ExtensibleFlowInstance runningWfs[] = resultRunning.getFoundWorkflows(); 
            
            //get the total number in the system
            totalNumber = resultError.getNumberOfAllMatchingWorkflows() + resultRunning.getNumberOfAllMatchingWorkflows();
            
            // The message compares the sum of both searches' match counts, not the lengths
            // returned, with the cap. For example, 250 error and 100 running matches give 350 >
            // 300, so the maximum message shows 350 and 300.
            if(totalNumber > MAX_FLOW_LIST_LENGTH)
                setMessage(getText("XM_MESSAGE_WF_FOUND_WORKFLOW_MAX", new String[]{String.valueOf(totalNumber), String.valueOf(MAX_FLOW_LIST_LENGTH)} ) );
            else
                setMessage(getText("XM_MESSAGE_WF_FOUND_WORKFLOW", new String[]{String.valueOf(errorWfs.length + runningWfs.length)} ) );
            
            //return a combination of error flows and running flows
            return (ExtensibleFlowInstance[]) ArrayUtil.combine(errorWfs, runningWfs);
        }
        catch (WorkflowException ex)
        {
            // Any WorkflowException, including Bridelin errors wrapped by getWorkflows, is logged
            // and yields an empty array instead of an error.
            WebviewUtil.log("RunningWorkflowsAction:108", "Error when getting active workflows", ex);
            return new ExtensibleFlowInstance[0];
        }
    }
    
    public String getWorkflowDetailURL()
    {
        // Builds the detail link with a return target that names the details view and
        // "RUNNING_WORKFLOWS".
        return WorkflowDetailAction.getActionUrl(new ReturnTarget(ReturnTarget.ReturnAction.DETAILS, "RUNNING_WORKFLOWS"));
    }
    
    public String getStopWorkflowURL()
    {
        return StopWorkflowAction.getActionURL(StopWorkflowAction.SCREEN_TYPE.FILE_DETAIL);
    }
    
    public String trans(String p_key)
    {
        return DocflowDispatcher.trans(p_key, getContext());    
    }
    
    public String translateFlowStatus(WorkflowInstance.FlowStatus p_status)
    {
        return DocflowDispatcher.translateFlowStatus(p_status, getContext());
    }

    private SearchResultExt getWorkflows(WorkflowInstance.FlowStatus p_status, int p_maxCount) throws WorkflowException
    {
        try
        {
            // Only the entry ID, the status, the count limit and the NO_FILTER option are set;
            // every other criterion is passed as null or -1.
            return ExtensibleFlowInstance.searchWorkflows (null, null, null, null, getEntry().getEntryID(), null, p_status, -1L, -1L, -1L, -1L, WorkflowManager.SpecialSearchingFilter.NO_FILTER, false, p_maxCount, getContext());
        }
        catch(BridelinException l_ex)
        {
            // Bridelin errors are wrapped so callers need only handle WorkflowException.
            throw new WorkflowException(l_ex);
        }
    }

    private String m_jspPath = "/WEB-INF/webview/xmodule/runningworkflows.jsp";
}
