/*
 * Builds and emails workflow notices for one task: one to the task's participants, notices to the
 * flow's progress-notification addressee about reassignment, progress and delay, and one to the
 * assignee about an error. Each public notify method picks its recipient, calls setMessageBundle
 * for that recipient, then builds an HTML body and a plain-text body side by side. Each body gets
 * a greeting from addDearUser, a head paragraph, the rows from an overridable row hook, a tail
 * paragraph and a thank-you, and both go to EmailUtils.sendEmail. The message bundle field holds
 * state for one recipient at a time, and translate and getUrl read it, so it must be set before
 * either is called. Each notify method catches and logs exceptions of the type it handles instead
 * of passing them to the caller.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.actions.details.WorkflowDetailAction;
import com.bridelin.webview.workflow.actions.email.WorkflowLinkAction;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.exe.EmailUtils;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;

import java.util.ArrayList;
import java.util.List;

public abstract class Notifier 
{
	static {
		com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/Notifier.java#1 $");
	}
	
	/**
	 * Task whose assignee, flow instance and ID feed every notification; it is fixed at
	 * construction.
	 */
	private ExtensibleTaskInstance m_task;
	/**
	 * Bundle of the recipient currently being written to; setMessageBundle replaces it for each
	 * recipient, and translate and getUrl throw while it is null.
	 */
	private MessageBundle m_messageBundle; 
	
	public Notifier(ExtensibleTaskInstance p_task) {
         m_task = p_task;
	}
	
	/**
	 * Emails each user behind the participant. A null participant falls back to the task's current
	 * assignee, and p_secondNotification switches the subject and head paragraph to the repeat
	 * keys.
	 */
	public void notifyParticipant(ActorValue p_participant, Context p_context, boolean p_secondNotification) {
        try {
		//send notifications to participant
        if (p_participant == null) {
        	p_participant = m_task.getAssignedTo();
        }
        
        // Ability principals are not mailed; a user ID yields one recipient, and a group ID yields
        // those of its members that resolve to users.
        if(p_participant != null && !"ABILITY".equals(p_participant.getPrincipalType()))
        {
        	final UserBase[] l_recipients = getPrincipals(p_participant.getPrincipalID());
        	final ExtensibleFlowInstance l_instance = m_task.getFlowInstance();
            
            // An empty recipients array, for example from an ID that resolves to nothing, sends no
            // mail.
            for(final UserBase l_recipient : l_recipients) {

	            // A BridelinException for one recipient is logged and the loop goes on to the
	            // next, so one failing recipient does not stop the rest.
	            try {
	            	// Must run first, because translate and getUrl below read the bundle; each
	            	// recipient gets the text from the bundle chosen for that user.
	            	setMessageBundle(l_recipient);
	            	final String l_emailAddress = l_recipient.getEmailAddress();
	            	// Absolute link to the task-detail page, with the host chosen from this
	            	// recipient and the flow's target entry.
	            	final String l_url = getUrl(WorkflowLinkAction.getStaticWorkflowDetailUrl("taskDetail", m_task.getID(), null, null), l_recipient, l_instance.getWorkflowTarget());
	
	            	// The flow name and instance ID are HTML-escaped before they are put into the
	            	// subject.
	            	final String l_subject = translate(p_secondNotification ? "XM_MESSAGE_WF_NOTIFIER_PARTICIP_REPEAT_SUBJECT" : "XM_MESSAGE_WF_NOTIFIER_PARTICIP_SUBJECT", 
	            			new String[]{ServletUtil.makeHtmlSafe(l_instance.getName()), ServletUtil.makeHtmlSafe(l_instance.getWorkflowInstanceID())});
	            	final StringBuffer l_sbHtml = new StringBuffer();
	            	final StringBuffer l_sbText = new StringBuffer();
	            	
	            	addDearUser(l_sbHtml, l_sbText, l_recipient.getPrincipalID());
	
	            	l_sbHtml.append(getParagraph(true, (p_secondNotification ? "XM_MESSAGE_WF_NOTIFIER_PARTICIP_REPEAT_HEAD" : "XM_MESSAGE_WF_NOTIFIER_PARTICIP_HEAD"), null));
	            	l_sbText.append(getParagraph(false, (p_secondNotification ? "XM_MESSAGE_WF_NOTIFIER_PARTICIP_REPEAT_HEAD" : "XM_MESSAGE_WF_NOTIFIER_PARTICIP_HEAD"), null));
	
	            	// Subclass hook; the base version throws, so a subclass that sends this notice
	            	// must override it.
	            	addMessageRows(l_sbHtml, l_sbText, getMessageRowsForParticipant(l_recipient));
	            	
	            	l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_PARTICIP_TAIL_HTML", new String[]{l_url}));
	            	l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_PARTICIP_TAIL_TXT", new String[]{l_url}));
	
	            	// finale
	            	l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_THANKYOU", null));
	            	// Here the thank-you goes through getParagraph, so it gets <p> tags and
	            	// trailing blank lines, unlike the other notices.
	            	l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_THANKYOU", null));
	            	
	            	EmailUtils.sendEmail(l_emailAddress, l_subject, l_sbHtml.toString(), l_sbText.toString());
	            	
					if(XSSLog.m_bWorkflowTrace)
					{
						XSSLog.log(51, "WorkflowNotifier:159 ", "Emailing participant notification for ["+l_recipient.getDisplayName()+"/"+l_recipient.getPrincipalID()+"] to ["+l_emailAddress+"]");
					}
					
			    } catch (BridelinException l_xe) {
					XSSLog.log(53, "Notifier:165", l_xe.getMessage());
	            }
            }
        }
        } catch (WorkflowException l_wfe) {
        	// Logs a WorkflowException that the per-recipient catch did not handle, and returns
        	// normally.
        	XSSLog.logException(53, "Error while notifying participant about task", l_wfe);
        }
	}
	
	/**
	 * Tells the flow's progress-notification addressee, not the new actor, that the task was
	 * reassigned; the old actor, new actor and reassigner are used only by the subclass rows.
	 */
	public void notifyOfReassignment(ActorValue p_oldActor, ActorValue p_newActor, String p_reassignedBy, Context p_context) {
        //send notifications on reassignments
        if (p_newActor != null && !"ABILITY".equals(p_newActor.getPrincipalType())) {
        	try {
        		final ExtensibleFlowInstance l_instance = m_task.getFlowInstance();
            	final ExtensibleTemplate l_template = l_instance.getExtensibleTemplate();
                final UserBase l_recipient = l_instance.getProgressNotificationAddressee();
                // p_context and its user must be non-null, because both are dereferenced on the
                // next lines.
                final UserBase l_execUser = p_context.getContextUser();
                
                // Sends only if the template has notifications on, an addressee exists, and the
                // addressee is not the user who did the reassignment, so nobody is mailed about
                // their own action.
                if(l_template.getNotificationsFlag() && l_recipient != null && !l_execUser.getPrincipalID().equals(l_recipient.getPrincipalID())) {
                	setMessageBundle(l_recipient);
                	final String l_emailAddress = l_recipient.getEmailAddress();
                	final String l_subject = translate("XM_MESSAGE_WF_NOTIFIER_REASSIGN_SUBJECT", new String[]{ServletUtil.makeHtmlSafe(l_instance.getName()), 
                			ServletUtil.makeHtmlSafe(l_instance.getWorkflowInstanceID())});
                	final StringBuffer l_sbHtml = new StringBuffer();
                	final StringBuffer l_sbText = new StringBuffer();
                	
                	addDearUser(l_sbHtml, l_sbText, l_recipient.getPrincipalID());

                	l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_REASSIGN_HEAD", null));
                	l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_REASSIGN_HEAD", null));

                	addMessageRows(l_sbHtml, l_sbText, getMessageRowsForReassign(l_recipient, p_reassignedBy, p_oldActor, p_newActor));
                	
                	l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_REASSIGN_TAIL", null));
                	l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_REASSIGN_TAIL", null));

                	// The thank-you is appended bare, without the <p> wrapper or the trailing
                	// newlines that getParagraph would add.
                	final String l_thankYou = translate("XM_MESSAGE_WF_NOTIFIER_THANKYOU", null);
            		l_sbHtml.append(l_thankYou);
            		l_sbText.append(l_thankYou);

            		EmailUtils.sendEmail(l_emailAddress, l_subject, l_sbHtml.toString(), l_sbText.toString());
    	            if(XSSLog.m_bWorkflowTrace)
    	            {
    					XSSLog.log(51, "WorkflowNotifier:217 ", "Emailing owner reassign information, triggered by ["+l_execUser.getDisplayName()+"/"+l_execUser.getPrincipalID()+"] to ["+l_emailAddress+"]");
    	            }
                }
				

			} catch (BridelinException l_xe) {
				XSSLog.logException(53, "Error while notifying of reassignment.", l_xe);
			} 
        }
	}
	
	/**
	 * Mails the flow's progress-notification addressee about the task's current assignee, but only
	 * when the template's notifications flag is on and the addressee differs from the assignee.
	 */
	public void notifyOwnerOfProgress() {
        try {
        	final ActorValue l_assignedTo = m_task.getAssignedTo();
            if(l_assignedTo != null && !"ABILITY".equals(l_assignedTo.getPrincipalType())) {
            	final ExtensibleFlowInstance l_instance = m_task.getFlowInstance();
            	final ExtensibleTemplate l_template = l_instance.getExtensibleTemplate();
                final UserBase l_recipient = l_instance.getProgressNotificationAddressee();
            	
                if(l_template.getNotificationsFlag() && l_recipient != null && !l_assignedTo.getPrincipalID().equals(l_recipient.getPrincipalID())) {
                	setMessageBundle(l_recipient);
                	String l_emailAddress = l_recipient.getEmailAddress();
                	// Only the USER type picks the user head; any other non-ability type, such as
                	// a group, gets the group wording.
                	boolean l_assignedToIsUser = "USER".equals(l_assignedTo.getPrincipalType());
                	final String l_subject = translate("XM_MESSAGE_WF_NOTIFIER_PROGRESS_SUBJECT", 
                			new String[]{ServletUtil.makeHtmlSafe(l_instance.getName()), ServletUtil.makeHtmlSafe(l_instance.getWorkflowInstanceID())});
                	final StringBuffer l_sbHtml = new StringBuffer();
                	final StringBuffer l_sbText = new StringBuffer();
                	
                	addDearUser(l_sbHtml, l_sbText, l_recipient.getPrincipalID());
                	
                	l_sbHtml.append(getParagraph(true, (l_assignedToIsUser ? 
                			"XM_MESSAGE_WF_NOTIFIER_PROGRESS_HEAD_USER" : "XM_MESSAGE_WF_NOTIFIER_PROGRESS_HEAD_GROUP"), null));
                	l_sbText.append(getParagraph(false, (l_assignedToIsUser ? 
                			"XM_MESSAGE_WF_NOTIFIER_PROGRESS_HEAD_USER" : "XM_MESSAGE_WF_NOTIFIER_PROGRESS_HEAD_GROUP"), null));
                	
                	addMessageRows(l_sbHtml, l_sbText, getMessageRowsForProgress(l_recipient));

                	l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_PROGRESS_TAIL", null));
                	l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_PROGRESS_TAIL", null));
                	
                	
                	final String l_thankYou = translate("XM_MESSAGE_WF_NOTIFIER_THANKYOU", null);
            		l_sbHtml.append(l_thankYou);
            		l_sbText.append(l_thankYou);
            		EmailUtils.sendEmail(l_emailAddress, l_subject, l_sbHtml.toString(), l_sbText.toString());
            		
    	            if(XSSLog.m_bWorkflowTrace)
    	            {
    					XSSLog.log(51, "WorkflowNotifier:281 ", "Emailing owner progress information, triggered by ["+WorkflowWebuiCommon.findPrincipalSafe(l_assignedTo.getPrincipalID()).getDisplayName(null)+"/"+l_assignedTo.getPrincipalID()+"] to ["+l_emailAddress+"]");
    	            }
                }
            }

        } catch (BridelinException l_xe) {
        	XSSLog.logException(53, "Error while notifying owner of progress", l_xe);
        } 
	}
	
	/**
	 * Mails the progress-notification addressee that the task is late. Unlike the progress notice,
	 * it does not check the notifications flag and does not skip an addressee who is also the
	 * assignee.
	 */
	public void notifyOwnerOfDelay() {
        try {
        	final ActorValue l_assignedTo = m_task.getAssignedTo();
            if (l_assignedTo != null && !"ABILITY".equals(l_assignedTo.getPrincipalType())) {
            	final ExtensibleFlowInstance l_instance = m_task.getFlowInstance();
                final UserBase l_recipient = l_instance.getProgressNotificationAddressee();
                
                if(l_recipient != null) {
                	setMessageBundle(l_recipient);
                	final String l_emailAddress = l_recipient.getEmailAddress();
                	// Links to the workflow-detail page by instance ID, not to the task-detail
                	// page by task ID as the participant notices do.
                	final String l_url = getUrl(WorkflowLinkAction.getStaticWorkflowDetailUrl("workflowDetail", m_task.getFlowInstance().getWorkflowInstanceID(), null, null), l_recipient, l_instance.getWorkflowTarget());
                	
                	WorkflowDetailAction.getStaticWorkflowDetailUrl(m_task.getFlowInstance()); 
                		
                	// USER against any other type selects the head paragraph, as in
                	// notifyOwnerOfProgress.
                	final boolean l_participantIsUser = "USER".equals(l_assignedTo.getPrincipalType());
                	final String l_subject = translate("XM_MESSAGE_WF_NOTIFIER_DELAY_SUBJECT", new String[]{ServletUtil.makeHtmlSafe(l_instance.getName()), ServletUtil.makeHtmlSafe(l_instance.getWorkflowInstanceID())});
                	final StringBuffer l_sbHtml = new StringBuffer();
                	final StringBuffer l_sbText = new StringBuffer();
                	
                	addDearUser(l_sbHtml, l_sbText, l_recipient.getPrincipalID());
                	
                	l_sbHtml.append(getParagraph(true, (l_participantIsUser ? 
                			"XM_MESSAGE_WF_NOTIFIER_DELAY_HEAD_USER" : "XM_MESSAGE_WF_NOTIFIER_DELAY_HEAD_GROUP"), null));
                	l_sbText.append(getParagraph(false, (l_participantIsUser ? 
                			"XM_MESSAGE_WF_NOTIFIER_DELAY_HEAD_USER" : "XM_MESSAGE_WF_NOTIFIER_DELAY_HEAD_GROUP"), null));
                	
                	// This uses the rows from getMessageRowsForOwnerOfDelay.
                	addMessageRows(l_sbHtml, l_sbText, getMessageRowsForOwnerOfDelay(l_recipient));

                	l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_DELAY_TAIL_HTML", new String[]{l_url}));
                	l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_DELAY_TAIL_TXT", new String[]{l_url}));

                	final String l_thankYou = translate("XM_MESSAGE_WF_NOTIFIER_THANKYOU", null);
            		l_sbHtml.append(l_thankYou);
            		l_sbText.append(l_thankYou);
                	EmailUtils.sendEmail(l_emailAddress, l_subject, l_sbHtml.toString(), l_sbText.toString());
                	if(XSSLog.m_bWorkflowTrace)
                	{
                		XSSLog.log(51, "WorkflowNotifier:346 ", "Emailing owner notification of participant delay ["+WorkflowWebuiCommon.findPrincipalSafe(l_assignedTo.getPrincipalID()).getDisplayName(null)+"/"+l_assignedTo.getPrincipalID()+"] to ["+l_emailAddress+"]");
                	}

                }
            }
        } catch (BridelinException l_xe) {
        	XSSLog.logException(53, "Error while notifying owner about late task", l_xe);
        }
		
	}
	
	/**
	 * Mails the task's assignee about an error; p_notification goes to the error row hook, and the
	 * mail carries a link to the task detail.
	 */
	public void notifyParticipantOfError(String p_notification) {
    	try 
    	{
    		final ActorValue l_errorActor = getTask().getAssignedTo();
        	if(l_errorActor != null && !"ABILITY".equals(l_errorActor.getPrincipalType()))
        	{
        		final ExtensibleFlowInstance l_instance = getTask().getFlowInstance();
        		// The assignee is looked up as a user only, so unlike notifyParticipant a group
        		// assignee is not expanded into its members.
        		final UserBase l_recipient = WorkflowWebuiCommon.findUserCached(getTask().getAssignedTo().getPrincipalID());
            	setMessageBundle(l_recipient);
                final String l_emailAddress = l_recipient.getEmailAddress(); 
                
                final String l_url = getUrl(WorkflowLinkAction.getStaticWorkflowDetailUrl("taskDetail", m_task.getID(), null, null), l_recipient, l_instance.getWorkflowTarget());
                
                final String l_subject = translate("XM_MESSAGE_WF_NOTIFIER_TASK_ERROR_SUBJECT", 
                		new String[]{ServletUtil.makeHtmlSafe(l_instance.getName()), ServletUtil.makeHtmlSafe(l_instance.getWorkflowInstanceID())});
              
                final StringBuffer l_sbHtml = new StringBuffer();
                final StringBuffer l_sbText = new StringBuffer();
                
                addDearUser(l_sbHtml, l_sbText, l_recipient.getPrincipalID());
                
                l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_TASK_ERROR_HEAD", null));
                l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_TASK_ERROR_HEAD", null));
                
                addMessageRows(l_sbHtml, l_sbText, getMessageRowsForError(l_recipient, p_notification));
                
                l_sbHtml.append(getParagraph(true, "XM_MESSAGE_WF_NOTIFIER_TASK_ERROR_TAIL_HTML", new String[]{l_url}));
                l_sbText.append(getParagraph(false, "XM_MESSAGE_WF_NOTIFIER_TASK_ERROR_TAIL_TXT", new String[]{l_url}));

             // finale
            	final String l_thankYou = translate("XM_MESSAGE_WF_NOTIFIER_THANKYOU", null);
        		l_sbHtml.append(l_thankYou);
        		l_sbText.append(l_thankYou);
        		
        		EmailUtils.sendEmail(l_emailAddress, l_subject, l_sbHtml.toString(), l_sbText.toString());
        		
    			if(XSSLog.m_bWorkflowTrace)
    			{
    				XSSLog.log(51, "WorkflowNotifier: 415", "Emailing error notification ["+ l_recipient.getDisplayName()+"/"+l_recipient.getPrincipalID()+"] to ["+l_emailAddress+"]");
    			}
        	}
        } 
    	catch (BridelinException l_xe) 
    	{
        	XSSLog.logException(53, "Error while notifying owner about late task", l_xe);
        }
        
	}
	
	//
	//
	//Template methods, if these methods are called in subclasses then subclasses needs to override them
	//
	//
	
	protected List<MessageRow> getMessageRowsForError(final UserBase p_user, final String p_notification) throws WorkflowException {
		// Hook for the error notice's rows. The base version throws so that a missing override
		// shows up as an error, and a null list from an override adds no row block at all.
		throw new WorkflowException("If error notification is sending then this method have to be overriden.");
	}
	
	protected List<MessageRow> getMessageRowsForParticipant(final UserBase p_user) throws WorkflowException {
		throw new WorkflowException("If participant notification is sending then this method have to be overriden.");
	}
	
	protected List<MessageRow> getMessageRowsForReassign(final UserBase p_user, final String p_reassignedBy, ActorValue p_oldActor, final ActorValue p_newActor) throws WorkflowException {
		throw new WorkflowException("If notification of reassignment is sending then this method have to be overriden.");
	}
	
	protected List<MessageRow> getMessageRowsForProgress(final UserBase p_user) throws WorkflowException {
		throw new WorkflowException("If progress notification is sending then this method have to be overriden.");
	}
	
	protected List<MessageRow> getMessageRowsForOwnerOfDelay(final UserBase p_user) throws WorkflowException {
		throw new WorkflowException("If notification of delay is sending then this method have to be overriden.");
	}
	
	
	//
	//
	//Utility methods
	//
	
	protected final String translate(String p_value, String[] p_objects) throws WorkflowException {
		// Only keys present in the bundle go through customTrans with p_objects filled in. Any
		// other string comes back unchanged, so a missing key, or a display name passed as a key,
		// appears as written.
		if(m_messageBundle != null) {
			if(m_messageBundle.containsKey(p_value)) {
				 return DocflowDispatcher.customTrans(m_messageBundle, p_value, p_objects);	
			}
			else {
				return p_value;
			}
		}
		else {
            throw new WorkflowException("Message bundle can not be null.");
		}
	}

	/**
	 * Clears the field first so that a failed lookup cannot leave the previous recipient's bundle
	 * in place. A null user or a null bundle ends in a WorkflowException, and lookup failures are
	 * wrapped in one.
	 */
	protected final void setMessageBundle(final UserBase p_user) throws WorkflowException {
		m_messageBundle = null;
		
		if(p_user != null) {
			try {
				m_messageBundle = MessageUtil.getUserMessageBundle(p_user);
			} catch (BridelinException l_xe) {
				throw new WorkflowException(l_xe);
			}
		}
		
		if(m_messageBundle == null) {
			throw new WorkflowException("Message bundle can not be null.");
		}
	}

	protected final ExtensibleTaskInstance getTask() {
		return m_task;
	}
	
	/**
	 * The greeting is the translated DEARUSER message with the principal's display name as its
	 * argument. The name itself goes through translate, so a name that is a bundle key is replaced
	 * and any other name stays as it is. The HTML copy is escaped and has no paragraph wrapper;
	 * the text copy ends in a blank line.
	 */
	protected void addDearUser(StringBuffer p_html, StringBuffer p_text, final String p_principalId) throws WorkflowException {
		final String l_dearUser = translate("XM_MESSAGE_WF_NOTIFIER_DEARUSER", new String[]{translate(WorkflowWebuiCommon.findPrincipalSafe(p_principalId).getDisplayName(null), null)});
		
    	p_html.append(ServletUtil.makeHtmlSafe(l_dearUser));
    	p_text.append(l_dearUser).append("\n\n");
    }

	/**
	 * Example: a key that translates to "Task assigned" gives "<p>Task assigned</p>" for HTML and
	 * "Task assigned\n\n" for text; the translation is not escaped here.
	 */
	protected String getParagraph(final boolean p_html, final String p_messageKey, final String[] p_objects) throws WorkflowException {
		final String l_paragraphText = translate(p_messageKey, p_objects);
		if(p_html) {
			return "<p>" + l_paragraphText + "</p>";
		}
		else {
			return l_paragraphText + "\n\n";
		}
	}
	
	/**
	 * Wraps all the HTML rows in one paragraph and ends the text rows with one newline, and each
	 * row renders itself for its format. A null list adds nothing; an empty list still adds
	 * "<p></p>" and "\n".
	 */
	protected static void addMessageRows(StringBuffer p_html, StringBuffer p_text, List<MessageRow> p_messageRows) {
		if(p_messageRows != null) {
			p_html.append("<p>");
			for(final MessageRow l_row : p_messageRows) {
				p_html.append(l_row.getRowString(true));
				p_text.append(l_row.getRowString(false));
    		}
        	p_html.append("</p>");
        	p_text.append("\n");
    	}
	}
	
	/**
	 * Resolves an ID to mail recipients. A user ID gives that user; otherwise, if the ID names a
	 * group, each member whose ID resolves to a user is added, and other members are skipped
	 * without looking inside them.
	 */
	protected static UserBase[] getPrincipals(final String p_principalId) {
		final List<UserBase> l_principals = new ArrayList<UserBase>();
		
		try {
			UserBase l_user = WorkflowWebuiCommon.findUserCached(p_principalId);

			if(l_user != null) {
				l_principals.add(l_user);
			}
			else {
				final SafePrincipal l_safeGroup = WorkflowWebuiCommon.findPrincipalSafe(p_principalId);
				
				if(l_safeGroup.isGroup()) {
					final Group l_group = (Group) l_safeGroup.getPrincipal();
					final Principal[] l_members = l_group.getMembers();
					if(l_members != null) {
						for(final Principal l_principal : l_members) {
							if(l_principal != null && l_principal.getPrincipalID() != null) {
								l_user = WorkflowWebuiCommon.findUserCached(l_principal.getPrincipalID());
	    					
								if(l_user != null) {
									l_principals.add(l_user);
								}
							}
						}
					}
				}
			}
		} catch (BridelinException l_xe) {
			XSSLog.logException(53, "Notifier:", l_xe);
		}
	
		// After a logged lookup failure, whatever was collected so far is returned, possibly an
		// empty array, never null.
		return l_principals.toArray(new UserBase[l_principals.size()]);
	}
	
	/**
	 * Needs the bundle set by setMessageBundle; the virtual server is chosen from the recipient
	 * and the workflow's target entry.
	 */
	protected final String getUrl(final String p_url, final UserBase p_user, final FileSystemEntry p_entry) throws WorkflowException {
		if(m_messageBundle != null) {
			return WebuiUtil.getAbsoluteURL(m_messageBundle, p_url, WorkflowWebuiCommon.getVirtualServerForViewingFile(p_user, p_entry));
		}
		else {
			throw new WorkflowException("Message bundle can not be null");
		}
	}
}
