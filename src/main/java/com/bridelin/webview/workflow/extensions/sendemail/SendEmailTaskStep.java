/*
 * Defines a custom workflow step whose design data is an EmailTaskData object, persisted through
 * readFromXml and saveToXml. When the workflow is built, addWorkflowLogic chains two task nodes
 * after the step's start: one to update the email data, then one to send it. Both nodes use the
 * same runtime data and action classes and differ only by their task action argument and task type
 * node variable. It also writes the email data XML and two empty sender variables as step
 * variables; Sender and SendEmailUtil read the sender variables for a TASK_OWNER sender.
 * Start-time checks, design-time completeness and runtime completeness all build on
 * getDesignTimeDataError.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.sendemail.upgrade.SendEmailTaskStepConvertor;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.TaskNode;
import com.bridelin.workflow.api.graph.def.Transition;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/** 
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailTaskStep.java#1 $ 
 */

public class SendEmailTaskStep extends CustomStepBase implements SendEmailStepBase
{
    /**
     * Names of step-specific variables; WorkflowLogicDefinition.createStepSpecificVariableName
     * combines them with the step ID, so each Send Email step in a workflow keeps its own values.
     */
    public static final String EMAIL_DATA_VARIABLE = "email_data";
    /**
     * Read back by Sender.getEmailAddress when the sender type is TASK_OWNER.
     */
    public static final String SENDER_ADDRESS_VARIABLE = "sender_address";
    /**
     * Read back by SendEmailUtil.getSenderPrincipalID when the sender type is TASK_OWNER.
     */
    public static final String SENDER_PRINCIPAL_ID_VARIABLE = "sender_principal_id";
    /**
     * Set as a node variable, not a step variable, so the two task nodes of one step carry
     * different values.
     */
    public static final String TASK_TYPE_VARIABLE = "task_type_visible";

    /**
     * How the step should be identified in the UI
     */
    @Override
    public String getCollapsedStepText()
    {
        // Returns the message key untranslated, whereas getStepUserLabel translates the same key.
        return "XM_LABEL_WF_SEND_EMAIL_TASK";
    }

    /**
     * Searchable task types
     */
    @Override
    public String[] getSearchableTaskTypes()
    {
        // Translated for the context user, so the searchable type text follows that user's
        // language.
        UserBase l_user = getContext().getContextUser();
        return new String[] { DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_UPDATE_DATA", l_user) };
    }

    /**
     * Adds the necessary logic for the Send Email Step
     * @param p_builder a WorkflowBuilder instance
     */
    @Override
    public void addWorkflowLogic(WorkflowBuilder p_builder) throws WorkflowException
    {
        // The returned name is the predecessor of the first task node; finishAddingCustomStepLogic
        // at the end closes this bracket.
        String l_nodeName = p_builder.startAddingCustomStepLogic(this);

        // add task to update email data and then send email
        Node l_updateEmailDataNode = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, l_nodeName, "DF_TRANS",
                SendEmailTaskRuntimeData.class.getName(), SendEmailTaskAction.class.getName(), null, m_emailData.getTaskLength(), 
                m_emailData.getTaskDueTime().getHours(), m_emailData.getTaskDueTime().getMinutes(), false);

        ((TaskNode) l_updateEmailDataNode).setTaskActionArgument(SendEmailTaskAction.SendEmailActionType.UPDATE_DATA.toString());
        // Tags the first node as the UPDATE_DATA task so runtime code can tell it from the send
        // task.
        p_builder.addNodeVariable(l_updateEmailDataNode.getName(), TASK_TYPE_VARIABLE, VariableValue.STRING_VALUE_TYPE,
                ValueFactory.createStringValue(SendEmailTaskRuntimeData.getEmailTaskTypeValue(SendEmailTaskRuntimeData.EmailTaskType.UPDATE_DATA)));

        // Chained after the update node by its name; it passes -1 and true where the update node
        // passes the configured task length, due hours and minutes, and false.
        Node l_sendEmailNode = p_builder.addNode(WorkflowBuilder.NT_TASK_NODE, l_updateEmailDataNode.getName(), "DF_TRANS",
                SendEmailTaskRuntimeData.class.getName(), SendEmailTaskAction.class.getName(), null, -1, true);

        ((TaskNode) l_sendEmailNode).setTaskActionArgument(SendEmailTaskAction.SendEmailActionType.SEND_EMAIL.toString());

        p_builder.addNodeVariable(l_sendEmailNode.getName(), TASK_TYPE_VARIABLE, VariableValue.STRING_VALUE_TYPE,
                ValueFactory.createStringValue(SendEmailTaskRuntimeData.getEmailTaskTypeValue(SendEmailTaskRuntimeData.EmailTaskType.SEND_EMAIL)));

        // if the send task leads to an error node that returns to it,
        // redirect that return transition to the update data task
        Transition[] l_transitions = l_sendEmailNode.getLeavingTransitions();

        // Only a single leaving transition counts as the route to an error node; with none or
        // several, the graph stays as built.
        if(l_transitions.length == 1)
        {
            Node l_errorNode = l_transitions[0].getTo();
            // Null when the error node has no transition back to the send node, so nothing is
            // changed.
            Transition l_redirectingTransition = l_errorNode.getLeavingTransitionToNode(l_sendEmailNode);

            if(l_redirectingTransition != null)
            {
                // The name is read before removal so the new transition to the update node keeps
                // the same name.
                String l_redirectingTransitionName = l_redirectingTransition.getName();
                l_errorNode.removeTransition(l_redirectingTransition);
                l_errorNode.makeTransitionToNode(l_updateEmailDataNode, l_redirectingTransitionName);
            }
        }

        // Holds the same XML that saveToXml returns.
        p_builder.addStepVariable(getStepID(), EMAIL_DATA_VARIABLE, VariableValue.LONG_STRING_VALUE_TYPE,
                ValueFactory.createLongStringValue(m_emailData.saveToXml()));

        // Both sender variables start empty; if nothing sets them, a TASK_OWNER sender resolves to
        // an empty address and principal ID.
        p_builder.addStepVariable(getStepID(), SENDER_ADDRESS_VARIABLE, VariableValue.STRING_VALUE_TYPE,
                ValueFactory.createStringValue(""));

        p_builder.addStepVariable(getStepID(), SENDER_PRINCIPAL_ID_VARIABLE, VariableValue.STRING_VALUE_TYPE,
                ValueFactory.createStringValue(""));

        // The step ends at the send node, so whatever follows this step is attached after sending.
        p_builder.finishAddingCustomStepLogic(l_sendEmailNode.getName());
    }

    @Override
    public boolean isPredicate()
    {
        return false;
    }

    @Override
    public String getDefaultRuntimeParameterInstructions()
    {
        return "XM_LABEL_WF_SEND_EMAIL_DEFAULT_RT_PAR_INSTRS";
    }

    @Override
    public String getStepUserLabel()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_TASK", getContext());
    }

    @Override
    public String getDesignTimeDataError()
    {
        // Only the validity of recipient addresses is checked at design time.
        if(!m_emailData.areAddressRecipientAddressesValid())
        {
            return "XM_ERROR_WF_INVALID_MAILADDRESS";
        }

        return null;
    }

    @Override
    public String getStartTimeDataError()
    {
        // Start-time validation is identical to design-time validation.
        return getDesignTimeDataError();
    }

    @Override
    public boolean isDesignTimeDataComplete()
    {
        return getDesignTimeDataError() == null;
    }

    @Override
    public boolean isRuntimeDataComplete()
    {
        // Runtime data is complete only when design data is valid, at least one recipient exists
        // and a task owner is set.
        if(!isDesignTimeDataComplete())
        {
            return false;
        }

        if(m_emailData.getRecipients().size() > 0 && m_emailData.getTaskOwner() != null)
        {
            return true;
        }

        return false;
    }
    
    
    @Override
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        m_emailData.readFromXml(p_tree);
    }

    @Override
    public String saveToXml(boolean p_forPersist)
    {
        // p_forPersist is ignored; the XML is the same in both cases.
        return m_emailData.saveToXml();
    }
    
    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        return new SendEmailTaskDesignerUIHandler();
    }

    @Override
    public boolean allowsParameterCollection()
    {
        return true;
    }

    @Override
    public EmailData getEmailData()
    {
        return m_emailData;
    }

    @Override
    public boolean isInteractive()
    {
        return true;
    }

    @Override
    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException
    {
        return new SendEmailTaskStepConvertor();
    }
    
    /**
     * Each step owns one instance, and getEmailData returns this field itself.
     */
    private EmailTaskData m_emailData = new EmailTaskData();

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailTaskStep.java#1 $");
    }
}
