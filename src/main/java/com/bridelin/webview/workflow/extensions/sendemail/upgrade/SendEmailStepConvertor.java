/*
 * Lets the principal-ID conversion framework read and rewrite the user and group IDs stored in a
 * send-email step's definition. getStepDataPrincipalIds flattens them into one array: each
 * USER_OR_GROUP recipient in set iteration order, then the sender if it is a USER sender.
 * saveConvertedStepDataPrincipalIds walks the same structure in the same order, so its old and new
 * arrays must line up slot for slot with that array. Runtime data and variables report no IDs, so
 * those methods return empty arrays or null and store nothing.
 */
package com.bridelin.webview.workflow.extensions.sendemail.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.sendemail.EmailData;
import com.bridelin.webview.workflow.extensions.sendemail.Recipient;
import com.bridelin.webview.workflow.extensions.sendemail.SendEmailStep;
import com.bridelin.webview.workflow.extensions.sendemail.Sender;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.VariableValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

//$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/upgrade/SendEmailStepConvertor.java#1 $
public class SendEmailStepConvertor extends PrincipalIdConverter
{
	static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/upgrade/SendEmailStepConvertor.java#1 $");}

	/**
	 * Any step that is not a SendEmailStep throws. The order built here is the slot layout the
	 * save method relies on. Example: recipients [user A, an email-address recipient, group G] and
	 * user sender S give [A, G, S]; the address recipient takes no slot.
	 */
	public String[] getStepDataPrincipalIds(CustomStepBase p_step) throws WorkflowException {
		if (!(p_step instanceof SendEmailStep)) {
			throw new WorkflowException("SendEmailStepConvertor:23, Step should be instance of SendEmailStep");
		}
		
		SendEmailStep l_sendEmailStep = (SendEmailStep)p_step;
		Set<Recipient> l_recipients = l_sendEmailStep.getEmailData().getRecipients();
		List<String> l_principalIds = new ArrayList<String>();
		for (Recipient l_recipient : l_recipients) {
			if (l_recipient.getRecipientType() == Recipient.RecipientType.USER_OR_GROUP) {
				l_principalIds.add(l_recipient.getTheOnlyPrincipalID());
			}
		}
		if (l_sendEmailStep.getEmailData().getSender().getSenderType() == Sender.SenderType.USER) {
			l_principalIds.add(l_sendEmailStep.getEmailData().getSender().getTheOnlyPrincipalID());
		}
		return l_principalIds.toArray(new String[l_principalIds.size()]);
	}

	public void saveConvertedStepDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs, CustomStepBase p_step) throws WorkflowException {
		if (!(p_step instanceof SendEmailStep)) {
			throw new WorkflowException("SendEmailStepConvertor:44, Step should be instance of SendEmailStep");
		}
		
		SendEmailStep l_sendEmailStep = (SendEmailStep)p_step;
		EmailData l_emailData = l_sendEmailStep.getEmailData();
		Set<Recipient> l_oldRecipients = l_emailData.getRecipients();
		
		// A LinkedHashSet keeps the rebuilt recipients in the same order as the originals, so they
		// are re-added in that order.
		Set<Recipient> l_newRecipients = new LinkedHashSet<Recipient>();
		int i=0;
		for (Recipient l_oldRecipient : l_oldRecipients) {
			// A recipient is replaced only if it is USER_OR_GROUP and its new ID is non-null,
			// non-empty and differs from the old one. A null or empty new ID leaves the recipient
			// unchanged. Before replacing, the old ID in the same slot must equal the recipient's
			// current ID, or a WorkflowException is thrown because the arrays do not match the
			// data.
			if (l_oldRecipient.getRecipientType() == Recipient.RecipientType.USER_OR_GROUP 
					&& p_newPIDs[i] != null 
					&& !"".equals(p_newPIDs[i]) 
					&& !p_newPIDs[i].equals(p_oldPIDs[i])) {
				if (!p_oldPIDs[i].equals(l_oldRecipient.getTheOnlyPrincipalID())) {
					throw new WorkflowException("SendEmailStepConverter:60, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
				}
				l_newRecipients.add(Recipient.createUserOrGroupRecipient(p_newPIDs[i]));
			} 
			else {
				// Unchanged recipients, including every non-user type, are carried over as the
				// same object.
				l_newRecipients.add(l_oldRecipient);
			}
			// every user or group recipient has its own slot in the PID arrays
			if (l_oldRecipient.getRecipientType() == Recipient.RecipientType.USER_OR_GROUP) {
				i++;
			}
		}

		// Recipients are cleared and re-added through the type-specific add methods, one per type
		// handled by the switch, so the rebuilt set's order becomes the stored order.
		l_emailData.removeAllRecipients();
		for (Recipient l_newRecipient : l_newRecipients) {
			switch (l_newRecipient.getRecipientType()) {
			case EMAIL_ADDRESS: {
				l_emailData.addAddressRecipient(l_newRecipient.getTheOnlyEmailAddress());
				break;
			}
			case TEMPLATE_OWNER: {
				l_emailData.addTemplateOwnerRecipient();
				break;
			}
			case USER_OR_GROUP: {
				l_emailData.addUserRecipient(l_newRecipient.getTheOnlyPrincipalID());
				break;
			}
			case WORKFLOW_INITIATOR: {
				l_emailData.addWorkflowInitiatorRecipient();
				break;
			}
			}
		}

		// After the loop, i points just past the last recipient slot, which is where a USER
		// sender's ID was placed. With [A, G, S], i is 2. The sender is replaced under the same
		// non-null, non-empty and changed rule, after the same old-ID check.
		if (l_emailData.getSender().getSenderType() == Sender.SenderType.USER 
				&& p_newPIDs[i] != null 
				&& !"".equals(p_newPIDs[i]) 
				&& !p_newPIDs[i].equals(p_oldPIDs[i])) {
			if (!p_oldPIDs[i].equals(l_emailData.getSender().getTheOnlyPrincipalID())) {
				throw new WorkflowException("SendEmailStepConverter:83, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
			}
			l_emailData.setSender(Sender.createUserSender(p_newPIDs[i]));
		}
	}

	/**
	 * Runtime data for this step holds no principal IDs, so nothing is reported here and the
	 * matching save does nothing.
	 */
	public String[] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow,
			CustomStepBase p_step) throws WorkflowException {
		return new String[0];
	}

	public void saveRuntimeDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs, ExtensibleFlowInstance p_flow, CustomStepBase p_step) throws WorkflowException 
	{
		// Empty
	}

	public String[] getGlobalVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException {
		return new String[0];
	}

	public String[] getTaskVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException {
		return new String[0];
	}
	
	/**
	 * No step variables are reported, so getPIDsForVariable and convertVariableValue below have
	 * nothing to handle.
	 */
	public String[] getStepVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException {
		return new String[0];
	}

	public String[] getPIDsForVariable(String p_varName, VariableScope p_scope,	VariableValue p_value) throws WorkflowException 
	{
		// Empty
		return new String[0];
	}

	/**
	 * Returns null without converting anything, since none of the methods above names a variable.
	 */
	public VariableValue convertVariableValue(String p_varName,	VariableScope p_scope, String[] p_oldPIDs, String[] p_newPIDs,	VariableValue p_oldValue) throws WorkflowException 
	{
		// Empty
		return null;
	}
}
