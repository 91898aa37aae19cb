/*
 * Builds e-mail content for approval tasks on top of Notifier. notifyOwnerOfOptionalStepSkipped
 * composes and sends one message to the flow's progress addressee when an optional step is
 * skipped, building HTML and plain-text bodies side by side. The overridden row builders return
 * ordered lists of MessageRow objects for participant, reassignment, progress and owner-delay
 * messages, each list rebuilt on every call from the task given to the constructor.
 */
package com.bridelin.webview.workflow.extensions.approval;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.exe.EmailUtils;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.MessageRow;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.webview.workflow.extensions.components.notifier.PrincipalRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskDueDateRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskInstructionsRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskParticipantCommentRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskParticipantRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskStatusRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskTypeRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowAssociatedEntryRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowIdRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowNameRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowOwnerRow;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;

import java.util.ArrayList;
import java.util.List;

public class NotifierForApproval extends Notifier
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/approval/NotifierForApproval.java#1 $");
		}
	
	
	/**
	 * The row builders and the skip notice all work from this task through getTask.
	 */
	public NotifierForApproval(ExtensibleTaskInstance p_task)
		{
		super(p_task);
		}
	
	
	/**
	 * Send a notification to the flow owner, notifying that optional step has been skipped.
	 */
	public void notifyOwnerOfOptionalStepSkipped()
		{
		// A BridelinException raised while building or sending the mail is logged rather than
		// rethrown, so the caller never sees a failure from this notice.
		try
			{
		    ExtensibleTaskInstance l_task = getTask();
			// Tasks with no actor, or assigned to an ABILITY principal type, return early and send
			// no mail.
			ActorValue l_assignedTo = l_task.getAssignedTo();
			// if no assigned to or if assigned to ability, exit
			if (l_assignedTo == null || "ABILITY".equals(l_assignedTo.getPrincipalType()))
				return;
			String l_emailAddress;

			ExtensibleFlowInstance l_instance = l_task.getFlowInstance();
			ExtensibleTemplate l_template = l_instance.getExtensibleTemplate();
			
			// the addressee can be null
			UserBase l_recipient = l_instance.getProgressNotificationAddressee();
			// The bundle is set before the recipient is checked, so a null addressee reaches
			// setMessageBundle here.
			setMessageBundle(l_recipient);
			
			// avoid sending email to the owner if they actually are the participant
			if (l_template.getNotificationsFlag() && l_recipient != null && !l_assignedTo.getPrincipalID().equals(l_recipient.getPrincipalID()))
				{
				setMessageBundle(l_recipient);
				// Mail goes out only when the template's notifications flag is on, an addressee
				// exists, and that addressee is not the assignee.
				l_emailAddress = l_recipient.getEmailAddress();

				// The flow name and instance ID are HTML-escaped before being used as the
				// subject's arguments.
				String l_subject = translate("XM_MESSAGE_WF_NOTIFIER_PROGRESS_SUBJECT",
					new String[] {
							ServletUtil.makeHtmlSafe(l_instance.getName()),
							ServletUtil.makeHtmlSafe(l_instance.getWorkflowInstanceID())
							});

				// Every later step appends to both buffers; getParagraph's first argument picks
				// the HTML form when it is true and plain text when it is false.
				StringBuffer l_sbHtml = new StringBuffer();
				StringBuffer l_sbText = new StringBuffer();
				
				addDearUser(l_sbHtml, l_sbText, l_recipient.getPrincipalID());
				
				l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_PROGRESS_OPT_HEAD", null));
				l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_PROGRESS_OPT_HEAD", null));
	
				// The rows are built for the recipient, the same user whose message bundle was set
				// above.
				addMessageRows(l_sbHtml, l_sbText, getMessageRowsForOptionalStepSkipped(l_recipient));

				l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_PROGRESS_TAIL", null));
				l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_PROGRESS_TAIL", null));
				
				// add thankYou to message
				String l_thankYou = translate("XM_MESSAGE_WF_NOTIFIER_THANKYOU", null);
				// The same translated thank-you string ends both bodies.
				l_sbHtml.append(l_thankYou);
				l_sbText.append(l_thankYou);
	
				// One call sends the HTML and the plain-text body together to the recipient's
				// address.
				EmailUtils.sendEmail(l_emailAddress, l_subject, l_sbHtml.toString(), l_sbText.toString());
				
				// This trace line is written only when workflow tracing is on; it records who
				// triggered the mail and where it went.
				if (XSSLog.m_bWorkflowTrace)
						XSSLog.log(51, "ApprovalNewNotifier:111 ", 
								"Emailing owner progress information, triggered by ["+
								WorkflowWebuiCommon.findPrincipalSafe(l_assignedTo.getPrincipalID()).getDisplayName(null)+
								"/"+l_assignedTo.getPrincipalID()+"] to ["+l_emailAddress+"]");
				}
			}
		catch (BridelinException l_xe)
			{
			XSSLog.logException(53, "Error while notifying owner about optional skipped step", l_xe);
			}		
		}
	
	
	/**
	 * Gets the message rows needed for the mail message to the owner of the flow about
	 * a skipped optional step.
	 * 
	 * @return a list of MessageRow objects
	 */
	protected List<MessageRow> getMessageRowsForOptionalStepSkipped(UserBase p_user)
		throws WorkflowException
	{
		// Six rows in a fixed order: name, ID, associated entry, participant, type and due date,
		// the same set the owner-delay list uses.
		List<MessageRow> l_rows = new ArrayList<MessageRow>(); 
		ExtensibleTaskInstance l_task = getTask();

		l_rows.add(new WorkflowNameRow(p_user, l_task));
		l_rows.add(new WorkflowIdRow(p_user, l_task));	    
		l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        l_rows.add(new TaskParticipantRow(p_user, l_task));	
        l_rows.add(new TaskTypeRow(p_user, l_task));
		l_rows.add(new TaskDueDateRow(p_user, l_task));
		
		return l_rows;
		}

	
	@Override
	protected List<MessageRow> getMessageRowsForParticipant(UserBase p_user) throws WorkflowException
		{
		List<MessageRow> l_rows = new ArrayList<MessageRow>(); 
		ExtensibleTaskInstance l_task = getTask();

		l_rows.add(new WorkflowNameRow(p_user, l_task));
		l_rows.add(new WorkflowIdRow(p_user, l_task));	    
		l_rows.add(new WorkflowOwnerRow(p_user, l_task));
		l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
		l_rows.add(new TaskTypeRow(p_user, l_task));
		// The instructions come from the step data cast to ApprovalStep, not from the runtime
		// data's instructions variable, so the step data must be an ApprovalStep.
		l_rows.add(new TaskInstructionsRow(p_user, ((ApprovalStep)l_task.getStepData()).getInstructions()));
			
		l_rows.add(new TaskDueDateRow(p_user, l_task));
			
		return l_rows;
		}

	
	@Override
	protected List<MessageRow> getMessageRowsForReassign(UserBase p_user, 
					String p_reassignedBy, ActorValue p_oldActor, ActorValue p_newActor)
		throws WorkflowException
		{
		List<MessageRow> l_rows = new ArrayList<MessageRow>(); 
		ExtensibleTaskInstance l_task = getTask();

		l_rows.add(new WorkflowNameRow(p_user, l_task));
		l_rows.add(new WorkflowIdRow(p_user, l_task));	  
		l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        l_rows.add(new TaskTypeRow(p_user, l_task));
		// Three principal rows name who reassigned and the old and new actors; both actors must be
		// non-null because their IDs are read here.
		l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_REASSIGNEDBY", p_reassignedBy));
		l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_OLDPARTICIP", p_oldActor.getPrincipalID()));
		l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_NEWPARTICIP", p_newActor.getPrincipalID()));
	
		return l_rows;
		}

	
	@Override
	protected List<MessageRow> getMessageRowsForProgress(UserBase p_user)
	throws WorkflowException
	{
	List<MessageRow> l_rows = new ArrayList<MessageRow>(); 
	ExtensibleTaskInstance l_task = getTask();

	l_rows.add(new WorkflowNameRow(p_user, l_task));
	l_rows.add(new WorkflowIdRow(p_user, l_task));	    
	l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
	l_rows.add(new TaskParticipantRow(p_user, l_task));	
    // The progress list adds the task status row and, at the end, the participant comment row,
    // which the other lists leave out.
    l_rows.add(new TaskStatusRow(p_user, l_task));	
    l_rows.add(new TaskTypeRow(p_user, l_task));
	l_rows.add(new TaskDueDateRow(p_user, l_task));
	l_rows.add(new TaskParticipantCommentRow(p_user, l_task));
		
	return l_rows;
	}

	
	@Override
	protected List<MessageRow> getMessageRowsForOwnerOfDelay(UserBase p_user)
	throws WorkflowException
	{
	List<MessageRow> l_rows = new ArrayList<MessageRow>(); 
	ExtensibleTaskInstance l_task = getTask();

	// This list has the same rows in the same order as the optional-step-skipped list.
	l_rows.add(new WorkflowNameRow(p_user, l_task));
	l_rows.add(new WorkflowIdRow(p_user, l_task));	    
	l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
	l_rows.add(new TaskParticipantRow(p_user, l_task));	
    l_rows.add(new TaskTypeRow(p_user, l_task));
	l_rows.add(new TaskDueDateRow(p_user, l_task));
		
	return l_rows;
	}
	}
