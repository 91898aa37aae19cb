/*
 * Provides the values shown on the summary tab of the workflow details page. execute confirms the
 * instance exists and, on the first request, picks a help page based on whether the workflow is
 * still running. Each getter the page calls looks the instance up again through
 * getWorkflowInstance. It then reads one field, such as dates, initiator, owner, template data,
 * the progress-notification addressee or the abort reason. When the instance is missing or a
 * lookup throws, the error is logged and the getter returns an empty string or an unknown label
 * instead of failing the page.
 */
package com.bridelin.webview.workflow.actions.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;

/**
 * This class will display the Summary of a Workflow in the wf_detailSummary.jsp page.
 */
public class WorkflowDetailSummaryAction extends WorkflowDetailsBase {
	public static final String ACTION_PATH = "wfDetailSummary";

	/**
	 * A missing instance gives the error result with a not-found message; the help page is set
	 * only on a non-postback request.
	 */
	public String execute() throws BridelinException { 
		String helpFile = "";
		
		ExtensibleFlowInstance instance = getWorkflowInstance();
		if(instance != null)
		{
			/* Set the help file based on if the instance is running or not... then fall through
			 * to finish loading the information for display on the page.
			 */
			if (instance.isRunning()) {
				helpFile = ACTIVE_WORKFLOW_HELP_FILE;
			} else {
				helpFile = WORKFLOW_HISTORY_HELP_FILE;
			}
			if(!isPostback())
			{
				setHelpFile(helpFile);
			}
			
		}
		else
		{
	        WebviewUtil.log("Not able to display workflow summary detail page. Workflow with id: " + getSelectedEntry() + " was not found");
	        setErrorMessage(getText("XM_LABEL_WF_WORKFLOW_NOT_FOUND"));
			return "error";
		}
		return "success";
	}
	
    /**
     * Formats the start timestamp with the inherited date format; a null result or a thrown error
     * both give an empty string.
     */
    public String getWorkflowStartDate()
    {
    	ExtensibleFlowInstance instance = getWorkflowInstance();
    	String startDate = "";
    	if(instance != null) {
    		try
    		{
    			startDate = getDateFormat().format(instance.getStartTimestamp());
    			if(startDate == null)
    			{
    				startDate = "";
    			}
    		}
    		catch (BridelinException l_ex)
    		{
    			WebviewUtil.log("Error wile getting Start Date for Workflow (" + getSelectedEntry() + ")", l_ex);
    		}
    	}
    	return startDate;
    }
    
    /**
     * Same pattern as the start date, using the end timestamp.
     */
    public String getWorkflowEndDate()
    {
    	ExtensibleFlowInstance instance = getWorkflowInstance();
    	String endDate = "";
    	if(instance != null)
    	{
    		try
    		{
    			endDate = getDateFormat().format(instance.getEndTimestamp());
    			// if end date is null return empty string
    			if(endDate == null)
    			{
    				endDate = "";
    			}
    		}
    		catch(BridelinException l_ex)
    		{
    			WebviewUtil.log("Error wile getting End Date for Workflow (" + getSelectedEntry() + ")", l_ex);
    		}
    	}
    	return endDate;
    }

    /**
     * The initiator id is resolved through findPrincipalSafe, and its display name is read with
     * the current context; failures fall back to the unknown-user label.
     */
    public String getWorkflowInitiator()
    {
    	ExtensibleFlowInstance workflow = getWorkflowInstance();
    	if(workflow != null)
    	{
    		// get the initiator user id
    		try
    		{
    			
    			SafePrincipal initiator = WorkflowWebuiCommon.findPrincipalSafe(workflow.getInitiatorID());
    			return initiator.getDisplayName(getContext());
    		}
    		catch(WorkflowException l_ex)
    		{
    			WebviewUtil.log("Error while getting Initiator or workflow with id: " + getSelectedEntry(), l_ex);
    		}
    	}
    	return getText("XM_LABEL_WF_UNKNOWN_USER");
    }
    
    public String getWorkflowOwner()
    {
    	ExtensibleFlowInstance workflow = getWorkflowInstance();
    	try{
    		if(workflow != null)
    		{
    			String wfOwnerId = workflow.getWorkflowOwnerID();
    			// A workflow without an owner id shows the unknown-user label.
    			if(wfOwnerId != null)
    			{
    				SafePrincipal owner = WorkflowWebuiCommon.findPrincipalSafe(wfOwnerId);
    				return owner.getDisplayName(getContext());
    			}
    		}
    	}
    	catch(WorkflowException l_ex)
    	{
    		WebviewUtil.log("Error while getting Owner of workflow with id: " + getSelectedEntry(), l_ex);
    	}
		return getText("XM_LABEL_WF_UNKNOWN_USER");
    }
    
    /**
     * Name and description both come from the instance's template; a missing instance or a lookup
     * error gives the unknown label.
     */
    public String getTemplateName()
    {
        ExtensibleFlowInstance workflow = getWorkflowInstance();
        try
        {
            if(workflow != null)
            {
                return workflow.getTemplate().getLabel();
            }
        }
        catch(WorkflowException l_ex)
        {
            WebviewUtil.log("Error while getting Template Name of workflow with id: " + getSelectedEntry(), l_ex);
        }
        return getText("XM_LABEL_WF_UNKNOWN");
    }
    
    /**
     * The template owner's id is resolved the same way as the initiator's.
     */
    public String getTemplateOwner()
    {
    	ExtensibleFlowInstance workflow = getWorkflowInstance();
    	try
    	{
    		if(workflow != null)
    		{
    			SafePrincipal initiator = WorkflowWebuiCommon.findPrincipalSafe(workflow.getTemplateOwnerID());
    			return initiator.getDisplayName(getContext());
    		}
    	}
    	catch(WorkflowException l_ex)
    	{
    		WebviewUtil.log("Error while getting Template Owner of workflow with id: " + getSelectedEntry(), l_ex);
    	}
		return getText("XM_LABEL_WF_UNKNOWN_USER");
    }
    
    public String getTemplateDescription()
    {
        ExtensibleFlowInstance workflow = getWorkflowInstance();
        try
        {
            if(workflow != null)
            {
                return workflow.getTemplate().getDescription();
            }
        }
        catch(WorkflowException l_ex)
        {
            WebviewUtil.log("Error while getting Template Description of workflow with id: " + getSelectedEntry(), l_ex);
        }
        return getText("XM_LABEL_WF_UNKNOWN");
    }
    
    /**
     * With notifications off the result is the nobody label. With them on but no addressee, it
     * falls through to the unknown-user label.
     */
    public String getProgressEmailAssignee()
    {
    	ExtensibleFlowInstance workflow = getWorkflowInstance();
    	try
    	{
    		if(workflow != null)
    		{
    			boolean l_notificationsFlag = workflow.getExtensibleTemplate().getNotificationsFlag();
    			if(l_notificationsFlag == false)
    			{
    				return getText("XM_LABEL_WF_WORKFLOW_NOBODY");
    			}
    			else
    			{
    				// Fetches the instance a second time instead of reusing the one checked above.
    				UserBase l_userBase = getWorkflowInstance().getProgressNotificationAddressee();
    				if(l_userBase != null)
    				{
    			    	return l_userBase.getDisplayName();
    				}
    			}
    		}
    	}
    	catch(BridelinException l_ex)
    	{
    		WebviewUtil.log("Error while getting Progress Email Assignee for workflow with id: " + getSelectedEntry(), l_ex);
    	}
		return getText("XM_LABEL_WF_UNKNOWN_USER");
    }
    
    /**
     * @return the Abort Reason set on the workflow instance
     */
    public String getWorkflowAbortReason()
    {
    	ExtensibleFlowInstance workflow = getWorkflowInstance();
    	String l_abortReason = "";
    	try
    	{
    		if(workflow != null)
    		{
    			// The stored reason is passed through getText as a key, and a null result becomes
    			// an empty string; a missing instance also gives an empty string.
    			l_abortReason = getText(workflow.getAbortReason());
    		    if(l_abortReason == null)
    		    {
    		        l_abortReason = "";
    		    }
    		}
    	}
    	catch(WorkflowException l_ex)
    	{
    		WebviewUtil.log("Error while getting abort reason for workflow with id: " + getSelectedEntry(), l_ex);
    	}
    	return l_abortReason;
    }

    @Override
    public String getJsp() {
        // Returns the summary page path, which no setter in this class changes.
        return m_jspPath;
    }
    
    private String m_jspPath = "/WEB-INF/webview/xmodule/wf_detailSummary.jsp";
    private static final String ACTIVE_WORKFLOW_HELP_FILE = "active_workflow.htm";
    private static final String WORKFLOW_HISTORY_HELP_FILE = "workflow_history.htm";
    
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/details/WorkflowDetailSummaryAction.java#1 $");		
	}


}
