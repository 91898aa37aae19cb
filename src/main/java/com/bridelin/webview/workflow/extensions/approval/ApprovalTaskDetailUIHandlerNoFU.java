package com.bridelin.webview.workflow.extensions.approval;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;

/**
 * UI Handler for Approval tasks.
 * 
 * <p>This allows people to approve the approval, or take a different action.
 * 
 * <p>Task has single assignee - could be changed during the run.
 */
public class ApprovalTaskDetailUIHandlerNoFU extends TaskDetailUIHandler
{
	public static final String CUSTOM_ACTION_ADD_COMMENT = "add_comment";

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/approval/ApprovalTaskDetailUIHandlerNoFU.java#1 $");
	}


    public static final String CUSTOM_ACTION_APPROVE = "approve";
    public static final String CUSTOM_ACTION_REVIEW = "review";
    public static final String CUSTOM_ACTION_REJECT = "reject";

    public static final String CUSTOM_ACTION_SELECT_USERS = "selectUSers";
    public static final String CUSTOM_ACTION_SELECT_USER_FILTER = "selectUserFilter";
    public static final String CUSTOM_ACTION_CANCEL = "cancel"; 
	
	public static final String PARAM_CUSTOM_ACTION = "custom_action";
    public static final String PARAM_COMMENT_TEXT = "commentText";

    public static final String JSP_DETAIL = "com_bridelin_approval_detail.jsp";

    public static final String PARAM_NOOFUSERS = "noofusers";
    public static final String ATTR_FIND_PICK_PRINCS_TARGET = "pickPrincipalsTarget";

    public static final String ATTR_INSTRUCTION = "instrs";
    
    public static final String CUSTOM_ACTION_USER_SELECTED = "userselected";
    public static final String CUSTOM_ACTION_ABSTAIN = "abstain";

	/**
	 * Simply gets the name of the JSP
	 */
	@Override
	public String getTaskDetailJSPName()
		throws WorkflowException
	{
		return JSP_DETAIL;
	}


	/**
	 * Updates important things from the information on the JSP.
	 * @return the JSP to display next (or...special code)
	 */
	@Override
	public String updateRuntimeDataFromJsp(RequestData p_dataFromJsp, ExtensibleTaskRuntimeData p_taskData)
		throws WorkflowException
	{
		ApprovalTaskRuntimeData l_data = (ApprovalTaskRuntimeData)p_taskData;

		// The action parameter is dereferenced in every branch below, so each form post to this
		// handler must carry custom_action.
		String l_action = p_dataFromJsp.getReq().getParameter(PARAM_CUSTOM_ACTION);
		String l_principalId = p_dataFromJsp.getUser().getPrincipalID();

		String l_commentText = ServletUtil.getStringParameter(p_dataFromJsp.getReq(), PARAM_COMMENT_TEXT, "");

		// Adding a comment leaves the task open and redisplays the detail page; only approve,
		// review, abstain and reject complete the task.
		if (l_action.equals(CUSTOM_ACTION_ADD_COMMENT))
		{
		    addComment(l_principalId, l_commentText, l_data.getExtensibleTask());
			return "...detail";
		}
		else if (l_action.equals(CUSTOM_ACTION_APPROVE) || l_action.equals(CUSTOM_ACTION_REVIEW) || l_action.equals(CUSTOM_ACTION_ABSTAIN)) 
		{
            // An empty comment box on a completing action adds no comment, so blank entries never
            // reach the task's comment list.
            if (l_commentText != null && l_commentText.length() > 0)
            {
                addComment(l_principalId, l_commentText, l_data.getExtensibleTask());
            }
			// Set the approval status and tell task 
			if (l_action.equals(CUSTOM_ACTION_ABSTAIN))
			    l_data.setApprovalTaskStatus("apptask_abstained");
			else
			    l_data.setApprovalTaskStatus("apptask_approved");
			// The status must be stored before the task is completed, so anything reacting to
			// completion already sees the final approval status.
			p_taskData.getExtensibleTask().setCompleted();
			return "...tasklist";
		}
		else if (l_action.equals(CUSTOM_ACTION_REJECT))
		{
		    if (l_commentText != null && l_commentText.length() > 0)
		    {
		        addComment(l_principalId, l_commentText, l_data.getExtensibleTask());
		    }
		    // Update the approval status and task
            l_data.setApprovalTaskStatus("apptask_not_approved");
			// Reject follows the same order as approve: optional comment, then status, then
			// completion.
			l_data.getExtensibleTask().setCompleted();
			return "...tasklist";
		}
		else if (l_action.equals(CUSTOM_ACTION_SELECT_USER_FILTER))
		{		    
		    // Hands control to the find-user subflow; the chosen user comes back through
		    // returnFromSubflow, which ends in a reassignment.
		    return callSubflowController(			
		            new FindUserController(
		                "XM_LABEL_WF_SELECT_USER_TO_DELEGATE",
		                true, FindUserController.PrincipalRestriction.ALL),
		            "someid");    // needed whe resuming subflow	        
		}
		// Allow them to cancel
		else if (CUSTOM_ACTION_CANCEL.equals(l_action))
		{
		    return "...tasklist";
		}
		
		return "...tasklist";
	}


	/**
	 * Processes the return from subflow.
	 * 
	 * In this case, we overwrite the current assigned to field with user selected
	 * in the subflow.
	 */
	@Override
	public String returnFromSubflow(SubflowController p_subflow, String p_id,
		ExtensibleTaskRuntimeData p_taskData, Context p_context)
		throws WorkflowException
	{
	    try
	    {
    		// The ID is read up front because the task is reloaded by this ID before it is
    		// reassigned.
    		String l_taskId = p_taskData.getTask().getID();
			
		    // Shortcut so we don't have to keep casting everywhere
    		FindUserController l_flow = (FindUserController)p_subflow;
		    if (l_flow.cancelled())
		        return "...detail";	// go back to original task page
		    // get the users they chose
		    String l_includeUser = l_flow.getFirstSelectedPrincipalId();
		    if (l_includeUser == null)
		        return "...detail";	// go back to original task page

		    // If the chosen ID no longer resolves to a principal, the reassignment is skipped and
		    // the user still lands on the task list.
		    Principal l_prin = WorkflowWebuiCommon.findPrincipalSafe(l_includeUser).getPrincipal();
		    // replace the person
		    if (l_prin != null)
		    {			        
		        // re-load task
		        ExtensibleTaskInstance l_task = ExtensibleTaskInstance.getTaskInstanceByID(l_taskId, p_context);
		        // The task may have disappeared while the subflow ran; that surfaces as a
		        // WorkflowException instead of a NullPointerException.
		        if (l_task == null)
		            throw new WorkflowException("Task instance with given ID was not found");		                
		        // now reassign the task.
		        l_task.reassign(
		                WorkflowWebuiCommon.createActorValue(l_prin.getPrincipalID()));		            
		    }
		    return "...tasklist";
	    }
	    catch (BridelinException l_e)
	    {
	        // Platform lookup failures are wrapped, so callers only ever have to handle
	        // WorkflowException.
	        throw new WorkflowException(l_e);
	    }
	}

	
    /**
     * Comments are recorded under the ID of the user who submitted the form, not under the task
     * assignee.
     */
    private void addComment(String p_principalId, String p_commentText, ExtensibleTaskInstance p_task) 
        throws WorkflowException
    {
        // add comment to the task's comments
        p_task.getComments().addComment(p_principalId, p_commentText);
    }
}
