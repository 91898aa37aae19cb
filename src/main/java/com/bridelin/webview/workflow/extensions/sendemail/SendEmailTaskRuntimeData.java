package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/**
 * Runtime data for a send-email task. The email data is held as XML in a step-specific variable
 * named "email_data".
 */
public class SendEmailTaskRuntimeData extends ExtensibleTaskRuntimeData {

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailTaskRuntimeData.java#1 $");
    }

	public enum EmailTaskType{
		SEND_EMAIL,
		UPDATE_DATA
	};
	
	/*
	 * This method loads the value of the task type variable containing
	 * string name of the action this task should perform. When we get it, we return
	 * proper EmailTaskType
	 */
	public EmailTaskType getEmailTaskType() throws WorkflowException {
		// The variable holds the message key of the type, not the enum name. The key is matched
		// against getEmailTaskTypeValue for each type.
		final String l_value = ((StringValue) getValue("task_type_visible")).getStringVal();
		
		if(getEmailTaskTypeValue(EmailTaskType.SEND_EMAIL).equals(l_value)){
			return EmailTaskType.SEND_EMAIL;			
		}
		else if(getEmailTaskTypeValue(EmailTaskType.UPDATE_DATA).equals(l_value)){
			return EmailTaskType.UPDATE_DATA;
		}
		else{
			throw new WorkflowException("SendEmailTaskRuntimeData(64): "+"SendEmailTaskStep.TASK_TYPE_VARIABLE"+" contains invalid value : "+l_value);
		}
	}

    /**
     * Maps each type to the message key stored in "task_type_visible". getTaskTypeName also passes
     * this key to trans.
     */
    public static String getEmailTaskTypeValue(EmailTaskType p_type)
		throws WorkflowException {
            switch (p_type) {
            case SEND_EMAIL:
                return "XM_LABEL_WF_SEND_EMAIL_TASK_TYPE";
            case UPDATE_DATA:
                return "XM_LABEL_WF_SEND_EMAIL_UPDATE_DATA";
            default:
                throw new WorkflowException(
                "SendEmailTaskRuntimeData(74): "+"Unknown type of EmailTaskType: "+p_type);
            }
		}
	
	public TaskDetailUIHandler getUIHandler() throws WorkflowException {
		return new SendEmailTaskDetailUIHandler();
	}

	//The task is interactive, when the task type is set to data update
	public final  boolean isInteractive() throws WorkflowException {
		//not connected to a task
		if (this.getTask()==null) {
			// With no task attached there is no type to check, so the data counts as interactive.
			return true;
		}
		return EmailTaskType.UPDATE_DATA.equals(getEmailTaskType());
	}
	
	public boolean isVisibleTask() throws WorkflowException{
		return true;
	}
	
	/**
     * Returns the translated name of this task's email task type.
	 * @throws WorkflowException
     */
    public String getTaskTypeName() throws WorkflowException {
        final String l_key = getEmailTaskTypeValue(getEmailTaskType());
        return DocflowDispatcher.trans(l_key, getCurrentUser());
    }

	/*
	 * Setter used when we perform the step logic.
	 */
	public void setEmailData(EmailTaskData l_data) throws WorkflowException{
		// Every set is written through to the step variable right away.
		m_emailData = l_data;
		saveRuntimeData();
	}

	public void reassign(ActorValue p_actor) throws WorkflowException{
		this.getExtensibleTask().reassign(p_actor);
	}
	
	/*
	 * Getter which loads the data lazily from the flow's global variables
	 */
	public EmailTaskData getEmailData() throws WorkflowException{
		// The data is loaded at most once. After that the cached object is returned, including any
		// edits made to it.
		if (m_emailData==null){
			m_emailData=loadEmailData();
		}
		return m_emailData;
	}

	//notifies the old actor of the reassignment and the new actor of the task
	public void notifyOfReassignment(ActorValue p_oldActor, ActorValue p_newActor, final Context p_context) throws WorkflowException {
		// No one is notified when there was no previous actor. Otherwise the old actor is told of
		// the reassignment and the new actor is told of the task.
		if (p_oldActor != null) {
			//Getting the task
            final ExtensibleTaskInstance l_task = getExtensibleTask();
			final Notifier l_notifier = new SendEmailNotifier(l_task);
			l_notifier.notifyOfReassignment(p_oldActor, p_newActor, p_context.getContextUser().getPrincipalID() , p_context);
			l_notifier.notifyParticipant(p_newActor, p_context, false);
		}
	}

	//Saving data of the runtime data. Make sure to set data first via setEmailData()
	private void saveRuntimeData() throws WorkflowException{
		final int l_stepID = this.getExtensibleTask().getStepData().getStepID();
		
		LongStringValue l_variableValue = ValueFactory.createLongStringValue(getEmailData().saveToXml());
		
		// This writes to the task's variable context, while loadEmailData reads the flow's global
		// variable context. Both use the same step-specific name.
		getTask().getVariableContext().setVariable(WorkflowLogicDefinition.createStepSpecificVariableName(l_stepID,"email_data"), l_variableValue);
	}
	
	//Loads data in this runtime data
	private  EmailTaskData loadEmailData() throws WorkflowException{
		int l_stepID = this.getExtensibleTask().getStepData().getStepID();
		// If the variable has not been set yet, l_var is null and the getStringVal call below
		// fails.
		final LongStringValue l_var = (LongStringValue) getExtensibleTask().getFlowInstance().getGlobalVariableContext().getVariable(WorkflowLogicDefinition.createStepSpecificVariableName(l_stepID,"email_data"));
		final EmailTaskData l_emailData = new EmailTaskData(); 
		final XmlParsingTree l_tree = DefinitionFactory.getParsingTree(l_var.getStringVal());
		l_emailData.readFromXml(l_tree);
		return l_emailData;
	}
	
	private EmailTaskData m_emailData=null;
	
}
