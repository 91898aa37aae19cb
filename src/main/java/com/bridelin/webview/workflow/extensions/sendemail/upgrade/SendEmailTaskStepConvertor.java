/*
 * Lets the principal-ID conversion framework read and rewrite user and group IDs held by a
 * send-email task step, both in its definition and in two step variables. The private
 * getStepDataPrincipalIds(EmailTaskData) flattens the IDs into one ordered array: USER_OR_GROUP
 * recipients, then a USER sender, then a USER_OR_GROUP task owner. updateEmailTaskData consumes a
 * matching old/new pair of arrays in exactly that order. The email_data variable holds the same
 * data as XML, so it is parsed into an EmailTaskData, passed through the same two helpers and
 * written back as XML. The sender_principal_id variable holds one ID as a plain string.
 */
package com.bridelin.webview.workflow.extensions.sendemail.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.sendemail.EmailTaskData;
import com.bridelin.webview.workflow.extensions.sendemail.Recipient;
import com.bridelin.webview.workflow.extensions.sendemail.SendEmailTaskStep;
import com.bridelin.webview.workflow.extensions.sendemail.Sender;
import com.bridelin.webview.workflow.extensions.sendemail.TaskOwner;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

//$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/upgrade/SendEmailTaskStepConvertor.java#1 $
public class SendEmailTaskStepConvertor extends PrincipalIdConverter
{
	static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/upgrade/SendEmailTaskStepConvertor.java#1 $");}

	/**
	 * These names are reported by getStepVariableNamesContainingPIDs. getPIDsForVariable and
	 * convertVariableValue dispatch on them, and any other name makes those two methods throw.
	 */
	private final static String VAR_NAME_EMAIL_DATA = "email_data";
	private final static String VAR_NAME_SENDER_PRINCIPAL_ID = "sender_principal_id";

	/**
	 * Throws for any step that is not a SendEmailTaskStep. Otherwise the email data is cast to
	 * EmailTaskData and flattened by the private helper, so the slot order matches what
	 * updateEmailTaskData expects.
	 */
	public String[] getStepDataPrincipalIds(CustomStepBase p_step) throws WorkflowException {
		if (!(p_step instanceof SendEmailTaskStep)) {
			throw new WorkflowException("SendEmailTaskStepConvertor:29, Step should be instance of SendEmailTaskStep");
		}
		
		SendEmailTaskStep l_sendEmailStep = (SendEmailTaskStep)p_step;
		EmailTaskData l_emailTaskData = (EmailTaskData)l_sendEmailStep.getEmailData();
		return getStepDataPrincipalIds(l_emailTaskData);
	}

	/**
	 * Applies the converted IDs to the step definition in place, using the same slot order that
	 * getStepDataPrincipalIds produced.
	 */
	public void saveConvertedStepDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs, CustomStepBase p_step) throws WorkflowException {
		if (!(p_step instanceof SendEmailTaskStep)) {
			throw new WorkflowException("SendEmailTaskStepConvertor:39, Step should be instance of SendEmailTaskStep");
		}
		
		SendEmailTaskStep l_sendEmailStep = (SendEmailTaskStep)p_step;
		EmailTaskData l_emailTaskData = (EmailTaskData)l_sendEmailStep.getEmailData();
	
		updateEmailTaskData(l_emailTaskData, p_newPIDs, p_oldPIDs);
	}

	public String[] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow,
			CustomStepBase p_step) throws WorkflowException {	
		// Step-specific runtime data do not contain any principal IDs
		return new String[0];
	}

	public void saveRuntimeDataPrincipalIds(String[] p_newPIDs, String[] p_oldPIDs, ExtensibleFlowInstance p_flow, CustomStepBase p_step) throws WorkflowException 
	{
		// Step-specific runtime data do not contain any principal IDs
	}

	public String[] getGlobalVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException {
		// SendEmailTaskStep step has no global variables with principal IDs
		return new String[0];
	}

	public String[] getTaskVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException {
		// SendEmailTaskStep step has no task variables with principal IDs
		return new String[0];
	}
	
	/**
	 * Both names are handled by the two methods below, which dispatch on the name alone and ignore
	 * the scope argument.
	 */
	public String[] getStepVariableNamesContainingPIDs(CustomStepBase p_step) throws WorkflowException {
		return new String[]{VAR_NAME_EMAIL_DATA, VAR_NAME_SENDER_PRINCIPAL_ID};
	}

	public String[] getPIDsForVariable(String p_varName, VariableScope p_scope,	VariableValue p_value) throws WorkflowException {
		
		// A null or empty name is rejected before dispatch, so the equals calls below never run on
		// null.
		if (p_varName == null || "".equals(p_varName)) {
			throw new WorkflowException("SendEmailTaskStepConvertor:78, Null or empty variable name in getPIDsForVariable()");
		}
		
		if (p_varName.equals(VAR_NAME_EMAIL_DATA)) {
			// email_data must be a LongStringValue. Its XML is parsed into a fresh EmailTaskData,
			// so its IDs come out in the same order as those of a step definition.
			if (!(p_value instanceof LongStringValue)) {
				throw new WorkflowException("SendEmailTaskStepConvertor:83, Variable value for '" + p_varName + "' is not of LongStringValue type");
			}
			EmailTaskData l_emailTaskData = new EmailTaskData();
			XmlParsingTree l_tree = DefinitionFactory.getParsingTree(((LongStringValue)p_value).getStringVal());
			l_emailTaskData.readFromXml(l_tree);
			return getStepDataPrincipalIds(l_emailTaskData);
		}
		else if  (p_varName.equals(VAR_NAME_SENDER_PRINCIPAL_ID)) {
			if (!(p_value instanceof StringValue)) {
				throw new WorkflowException("SendEmailTaskStepConvertor:92, Variable value for '" + p_varName + "' is not of StringValue type");
			}
			// The sender variable yields a one-element array, which is the shape
			// convertVariableValue requires back.
			String l_sender = ((StringValue)p_value).getStringVal();
			return new String[] {l_sender};
		}
		else {
			throw new WorkflowException("SendEmailTaskStepConvertor:126, Unrecognized vairable name");
		}
	}

	public VariableValue convertVariableValue(String p_varName,	VariableScope p_scope, String[] p_oldPIDs, String[] p_newPIDs,	VariableValue p_oldValue) throws WorkflowException 
	{
		if (p_varName == null || "".equals(p_varName)) {
			throw new WorkflowException("SendEmailTaskStepConvertor:94, Null or empty variable name in convertVariableValue()");
		}
		
		// The old value is read as a LongStringValue, parsed, updated in place and serialized
		// again. A new value object is returned even when no ID changed.
		if (p_varName.equals(VAR_NAME_EMAIL_DATA)) {
			EmailTaskData l_emailTaskData = new EmailTaskData();
			XmlParsingTree l_tree = DefinitionFactory.getParsingTree(((LongStringValue)p_oldValue).getStringVal());
			l_emailTaskData.readFromXml(l_tree);

			updateEmailTaskData(l_emailTaskData, p_newPIDs, p_oldPIDs);	
			return ValueFactory.createLongStringValue(l_emailTaskData.saveToXml());
		}
		else if  (p_varName.equals(VAR_NAME_SENDER_PRINCIPAL_ID)) {
			// Exactly one old ID and one new ID are required, matching the single-element array
			// from getPIDsForVariable.
			if (p_newPIDs.length != 1 || p_oldPIDs.length != 1) {
				throw new WorkflowException("SendEmailTaskStepConvertor:121, When creating variable value for '" + p_varName + "', array with new PIDs was expected to contain exactly one principal ID string");
			}
			if (p_oldValue instanceof StringValue) {
				// The stored string must equal the old ID, or the arrays do not describe this
				// value and a WorkflowException is thrown.
				if (!p_oldPIDs[0].equals(((StringValue)p_oldValue).getStringVal())) {
					throw new WorkflowException("SendEmailTaskStepConverter:122, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
				}
				// A null, empty or unchanged new ID returns the original value object itself.
				// Example: stored "u1", old "u1", new "" returns the old value; new "u2" returns a
				// fresh StringValue "u2".
				if (p_newPIDs[0] == null || "".equals(p_newPIDs[0]) || p_newPIDs[0].equals(p_oldPIDs[0])) {
					return p_oldValue;
				} else {
					return ValueFactory.createStringValue(p_newPIDs[0]);
				}
			} else {
				throw new WorkflowException("SendEmailTaskStepConvertor:128, Old variable value is not of StringValue type");
			}
		}
		else {
			throw new WorkflowException("SendEmailTaskStepConvertor:133, Unrecognized vairable name");
		}
	}

	/**
	 * One index, i, runs through three sections in a fixed order (recipients, sender, task owner),
	 * mirroring getStepDataPrincipalIds, so each section reads the slots the previous one left.
	 */
	private void updateEmailTaskData(EmailTaskData p_emailTaskDataToConvert, String[] p_newPIDs, String[] p_oldPIDs) throws WorkflowException {
		// Copy PIDs from p_newPIDs -> p_emailTaskDataToConvert in the exact order 
		// that will provide a match with p_oldPIDs -> p_emailTaskDataToConvert order of items
		
		// ---- Recipients -----
		Set<Recipient> l_oldRecipients = p_emailTaskDataToConvert.getRecipients();
		// A LinkedHashSet keeps the recipients' original order for re-adding below.
		Set<Recipient> l_newRecipients = new LinkedHashSet<Recipient>();
		int i=0;
		for (Recipient l_oldRecipient : l_oldRecipients) {
			// Replaces a USER_OR_GROUP recipient only when its new ID is non-null, non-empty and
			// changed, after checking that the old ID in that slot equals the recipient's current
			// ID.
			if (l_oldRecipient.getRecipientType() == Recipient.RecipientType.USER_OR_GROUP 
					&& p_newPIDs[i] != null 
					&& !"".equals(p_newPIDs[i]) 
					&& !p_newPIDs[i].equals(p_oldPIDs[i])) {
				if (!p_oldPIDs[i].equals(l_oldRecipient.getTheOnlyPrincipalID())) {
					throw new WorkflowException("SendEmailTaskStepConverter:139, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
				}
				l_newRecipients.add(Recipient.createUserOrGroupRecipient(p_newPIDs[i]));
			} 
			else {
				l_newRecipients.add(l_oldRecipient);
			}
			// every user or group recipient has its own slot in the PID arrays
			if (l_oldRecipient.getRecipientType() == Recipient.RecipientType.USER_OR_GROUP) {
				i++;
			}
		}

		// Recipients are cleared and re-added through the type-specific add methods, one per type
		// handled by the switch, preserving the rebuilt order.
		p_emailTaskDataToConvert.removeAllRecipients();
		for (Recipient l_newRecipient : l_newRecipients) {
			switch (l_newRecipient.getRecipientType()) {
			case EMAIL_ADDRESS: {
				p_emailTaskDataToConvert.addAddressRecipient(l_newRecipient.getTheOnlyEmailAddress());
				break;
			}
			case TEMPLATE_OWNER: {
				p_emailTaskDataToConvert.addTemplateOwnerRecipient();
				break;
			}
			case USER_OR_GROUP: {
				p_emailTaskDataToConvert.addUserRecipient(l_newRecipient.getTheOnlyPrincipalID());
				break;
			}
			case WORKFLOW_INITIATOR: {
				p_emailTaskDataToConvert.addWorkflowInitiatorRecipient();
				break;
			}
			}
		}

		// ----- Sender ------
		boolean l_senderIsUser = p_emailTaskDataToConvert.getSender().getSenderType() == Sender.SenderType.USER;
		// Example: recipients [A, G], user sender S and user task owner T give slots A=0, G=1,
		// S=2, T=3, so here i is 2. A USER sender advances i whether or not its ID changes, and
		// the task owner then reads slot 3.
		if (l_senderIsUser
				&& p_newPIDs[i] != null 
				&& !"".equals(p_newPIDs[i]) 
				&& !p_newPIDs[i].equals(p_oldPIDs[i])) {
			if (!p_oldPIDs[i].equals(p_emailTaskDataToConvert.getSender().getTheOnlyPrincipalID())) {
				throw new WorkflowException("SendEmailTaskStepConverter:174, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
			}
			p_emailTaskDataToConvert.setSender(Sender.createUserSender(p_newPIDs[i]));
		}
		// a user sender has its own slot in the PID arrays
		if (l_senderIsUser) {
			i++;
		}
		
		// ----- Task Owner ----
		if (p_emailTaskDataToConvert.getTaskOwner().getTaskOwnerType() == TaskOwner.TaskOwnerType.USER_OR_GROUP
				&& p_newPIDs[i] != null 
				&& !"".equals(p_newPIDs[i]) 
				&& !p_newPIDs[i].equals(p_oldPIDs[i])) {
			// The task owner is the last slot. It is replaced under the same non-null, non-empty
			// and changed rule, after the same old-ID check.
			if (!p_oldPIDs[i].equals(p_emailTaskDataToConvert.getTaskOwner().getTheOnlyPrincipalID())) {
				throw new WorkflowException("SendEmailTaskStepConverter:183, Error when saving converted principal IDs : Old principal ID and current principal ID does not match");
			}
			p_emailTaskDataToConvert.setTaskOwner(TaskOwner.createUserTaskOwner(p_newPIDs[i]));
		}
	}

	/**
	 * This order defines the slot layout that updateEmailTaskData and both save paths depend on.
	 */
	private String[] getStepDataPrincipalIds(EmailTaskData p_emailTaskData) {
		List<String> l_principalIds = new ArrayList<String>();
		for (Recipient l_recipient : p_emailTaskData.getRecipients()) {
			if (l_recipient.getRecipientType() == Recipient.RecipientType.USER_OR_GROUP) {
				l_principalIds.add(l_recipient.getTheOnlyPrincipalID());
			}
		}
		if (p_emailTaskData.getSender().getSenderType() == Sender.SenderType.USER) {
			l_principalIds.add(p_emailTaskData.getSender().getTheOnlyPrincipalID());
		}
		// A WORKFLOW_INITIATOR task owner stores a null principal ID, so only a USER_OR_GROUP
		// owner adds a slot, and it comes last.
		if (p_emailTaskData.getTaskOwner().getTaskOwnerType() == TaskOwner.TaskOwnerType.USER_OR_GROUP) {
			l_principalIds.add(p_emailTaskData.getTaskOwner().getTheOnlyPrincipalID());
		}
		return l_principalIds.toArray(new String[l_principalIds.size()]);
	}
}
