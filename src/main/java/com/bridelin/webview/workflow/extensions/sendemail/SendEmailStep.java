package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomSimpleBasicStep;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSpec;
import com.bridelin.webview.workflow.extensions.sendemail.upgrade.SendEmailStepConvertor;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/**
 * Basic (resp. automatic) Send Email step.
 * The step itself is one-off; the work is done by <code>SendEmailAction</code>.
 *
 * @(#) $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailStep.java#1 $
 */
public class SendEmailStep extends CustomSimpleBasicStep implements SendEmailStepBase {

    /**
     * 
     * @return name of the SendEmailAction class
     */
    public String getActionClassName() {
        // The step only describes the email. The sending itself is done at run time by this action
        // class.
        return SendEmailAction.class.getName();
    }
    /**
     * 
     * @return translated XM_LABEL_WF_SEND_EMAIL
     */
    public String getTaskTypeName() {
        return DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL", getContext());
    }

    /**
     * 
     * @return XM_LABEL_WF_SEND_EMAIL
     */
    public String getCollapsedStepText() {
        return "XM_LABEL_WF_SEND_EMAIL";
    }

    /**
     * 
     * @return XM_LABEL_WF_SEND_EMAIL_DEFAULT_RT_PAR_INSTRS
     */
    public String getDefaultRuntimeParameterInstructions() {
        return "XM_LABEL_WF_SEND_EMAIL_DEFAULT_RT_PAR_INSTRS";
    }


    /**
     * 
     * @return translated XM_LABEL_WF_SEND_EMAIL
     */
    public String getStepUserLabel() {
        return DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL", getContext());
    }

    /**
     * Returns the start-time data error; the same as the design time data error.
     */
    public String getStartTimeDataError() {
        // Start time applies exactly the same check as design time: only the recipient addresses
        // are validated.
        return getDesignTimeDataError();
    }

    /**
     * Returns an error key if any recipient email address is invalid,
     * otherwise <code>null</code>.
     */
    public String getDesignTimeDataError() {
        // Only address syntax is checked here, so a step with no recipients still has no
        // design-time error.
        if (!m_emailData.areAddressRecipientAddressesValid()) {
            return "XM_ERROR_WF_INVALID_MAILADDRESS";
        }

        return null;
    }

    /**
     * Returns true if the design time data for this task is complete.  
     */
    public boolean isDesignTimeDataComplete() {
        // Complete means there is no design-time error, so missing recipients do not make it
        // incomplete.
        return (getDesignTimeDataError() == null);
    }


    /**
     * Returns true if the runtime data for this task is complete.
     * It uses the isDesignTimeData complete and then requires at least one recipient.
     */
    public boolean isRuntimeDataComplete() {
        if (!isDesignTimeDataComplete()) {
            return false;
        }

        // At run time at least one recipient of any kind is required, whether an address, a user
        // or one of the role flags.
        if (!m_emailData.hasAnyRecipient()) {
            return false;
        }

        return true;
    }


    /**
     * Reads the email data from XML.
     */
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException {
        m_emailData.readFromXml(p_tree);
    }


    /**
     * Saves the email data to XML.
     */
    public String saveToXml(boolean p_forPersist) {
        // p_forPersist is ignored: the XML is identical for persisting and for other uses.
        return m_emailData.saveToXml();
    }



    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
        // A new handler is created on each call. Its update flag is nevertheless static and
        // shared.
        return new SendEmailDesignerUIHandler();
    }

    /**
     * You can collect step-specific data from the user by
     * HTTP parameters when this method returns true.
     */
    public boolean allowsParameterCollection() {
        return true;
    }


    /**
     * Returns the data of this e-mail step.
     * @return the data of this e-mail step.
     */
    public EmailData getEmailData() {
        return m_emailData;
    }

    /**
     * Returns <code>false</code> because this task is not interactive (one-off task).
     * @return <code>false</code>
     */
    @Override
    public boolean isInteractive() {
        // Non-interactive: the step runs once, without user input.
        return false;
    }


    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
        return new SendEmailStepConvertor();
    }

    /**
     * @return due time specification.
     */
    public DueTimeSpec getDueTime() {
        return m_dueTimeSpec;
    }

    /**
     * Sets due time specification
     * @param p_dueTimeSpec due time settings
     */
    public void setDueTime(DueTimeSpec p_dueTimeSpec) {
        m_dueTimeSpec = p_dueTimeSpec;
    }


    private EmailData m_emailData = new EmailData();

    /**
     * Null until setDueTime is called. Callers of getDueTime must handle null.
     */
    private DueTimeSpec m_dueTimeSpec = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailStep.java#1 $");
    }
}
