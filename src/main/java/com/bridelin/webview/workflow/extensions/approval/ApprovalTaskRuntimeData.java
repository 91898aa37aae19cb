/*
 * Gives an approval or review task its runtime view, reading the workflow variables
 * app_isMandatory, app_isReview, instructions and approvalStatus through getValue and turning them
 * into labels translated for the current user. setApprovalTaskStatus writes the status; it accepts
 * only four status strings and stores the value in the task's variable context, and the detail UI
 * handler returned by getUIHandler calls it when a user approves, abstains or rejects. On
 * reassignment the new actor first gets read permission on the workflow target, and then
 * NotifierForApproval e-mails both actors.
 */
package com.bridelin.webview.workflow.extensions.approval;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.BooleanValue;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

/**
 * Extension of ExtensibleTaskRuntimeData for approval and review tasks.
 * 
 * <p>Users can review & approve and add comment.
 */
public class ApprovalTaskRuntimeData extends ExtensibleTaskRuntimeData
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/approval/ApprovalTaskRuntimeData.java#1 $");
	}
	

	/**
	 * Chooses a label key from the two flags and translates it, e.g. app_isMandatory true and
	 * app_isReview false give XM_LABEL_WF_MANDATORY_APPROVAL.
	 */
	@Override
	public String getTaskTypeName()
		throws WorkflowException
	{		    
	    String l_key = "XM_LABEL_WF_UNKNOWN";
	    
	    if (isMandatory() && isReview())
	        l_key = "XM_LABEL_WF_MANDATORY_REVIEW";
	    else if (!isMandatory() && isReview())
	        l_key = "XM_LABEL_WF_OPTIONAL_REVIEW";
	    else if (isMandatory() && !isReview())
	        l_key = "XM_LABEL_WF_MANDATORY_APPROVAL";
	    else if (!isMandatory() && !isReview())
	        l_key = "XM_LABEL_WF_OPTIONAL_APPROVAL";
	    return DocflowDispatcher.trans(l_key, getCurrentUser());
	}

	
	@Override
	public boolean isInteractive()
	{
		return true;
	}


	/**
	 * The cast requires the app_isMandatory variable to hold a BooleanValue.
	 */
	public boolean isMandatory()
		throws WorkflowException 
	{
		BooleanValue l_mand = (BooleanValue)getValue("app_isMandatory");
		return l_mand.getBooleanVal();
	}


	public boolean isReview()
		throws WorkflowException 
	{
		BooleanValue l_revw = (BooleanValue)getValue("app_isReview");
		return l_revw.getBooleanVal();
	}

	
	/**
	 * The text comes from toString of the LongStringValue held in the instructions variable.
	 */
	public String getInstructions()
		throws WorkflowException 
	{
		LongStringValue l_i = (LongStringValue)getValue("instructions");
		return l_i.toString();
	}

	
	/**
	 * An approved status reads as reviewed on review tasks, e.g. apptask_approved with
	 * app_isReview true gives XM_LABEL_WF_REVIEWED; any status string not listed falls back to the
	 * superclass status without translation.
	 */
	@Override
	public String getSpecificStatus()
		throws WorkflowException 
	{
	    String l_key = ""; // calculated from localizable strings
		StringValue l_v = (StringValue)getValue("approvalStatus");
		if (l_v.getStringVal().equals("apptask_abstained"))
		{
		        l_key = "XM_LABEL_WF_ABSTAINED";
		}    
		else if (l_v.getStringVal().equals("apptask_approved"))
		{		
			if (isReview())
			{
			    l_key = "XM_LABEL_WF_REVIEWED";
			}
			else
			{
			    l_key = "XM_LABEL_WF_APPROVED";			
			}
		}
		else if (l_v.getStringVal().equals("apptask_not_approved"))
        {       
            l_key = "XM_LABEL_WF_NOT_APPROVED";
			
        }
		else if (l_v.getStringVal().equals("apptask_skipped"))
		{
		    l_key = "XM_LABEL_WF_SKIPPED";
		}
		else
		{
			return super.getSpecificStatus();
		}
		return DocflowDispatcher.trans(l_key, getCurrentUser());		
	}


	/**
	 * True only for apptask_not_approved, the value the reject action stores.
	 */
	public boolean wasApprovalRejected()
		throws WorkflowException 
	{
		StringValue l_v = (StringValue)getValue("approvalStatus");
		return l_v.getStringVal().equals("apptask_not_approved");
	}
	
	   public String getApprovalTaskStatus()
		throws WorkflowException 
	{
		StringValue l_v = (StringValue)getValue("approvalStatus");
		return l_v.getStringVal();
	}
	
	/**
	 * Any other string, null included, throws before anything is written, because equals is called
	 * on the literals. The variable name comes from WorkflowBuilder.getRealVariableName applied to
	 * the task's node name and approvalStatus.
	 */
	public void setApprovalTaskStatus(String p_status)
	throws WorkflowException 
	{
	    // If given status isn't one of our allowed statuses, then complain...
	    if (!("apptask_abstained".equals(p_status) || "apptask_approved".equals(p_status) 
	            || "apptask_not_approved".equals(p_status) || "apptask_skipped".equals(p_status)))
	    {
	            throw new WorkflowException("Invalid approval specific status in setApprovalTaskStatus");
	    }
		getExtensibleTask().getVariableContext().setVariable(
			WorkflowBuilder.getRealVariableName(getExtensibleTask().getNodeName(), "approvalStatus"),
			ValueFactory.createStringValue(p_status));
	
	}

	/**
	 * Each call creates a new handler instance.
	 */
	@Override
	public TaskDetailUIHandler getUIHandler()
	{			
		return new ApprovalTaskDetailUIHandlerNoFU();
	}

	/**
	 * The permission grant comes first, so if it fails the exception is thrown and no e-mail goes
	 * out. The context user is reported as the one who reassigned, and the new actor then also
	 * gets the task mail.
	 */
	public void notifyOfReassignment(ActorValue p_oldActor, ActorValue p_newActor, 
			Context p_context) throws WorkflowException
		{
		ExtensibleTaskInstance l_task = getExtensibleTask();
		ExtensibleFlowInstance l_instance = l_task.getFlowInstance();
		// Gotta add read rights to item 

		if (!ApprovalAction.addReadPermission(
				l_instance.getWorkflowTarget(), p_newActor.getPrincipalID(), p_context))
			throw new WorkflowException("Could not add read permission to the approval task");

		Notifier l_notifier = new NotifierForApproval(l_task);
		// Tell new and old actors they have been reassigned
		l_notifier.notifyOfReassignment(p_oldActor, p_newActor, 
				p_context.getContextUser().getPrincipalID(), p_context);
		// and email this task to new actor
		l_notifier.notifyParticipant(p_newActor, p_context, false);
		}
}
