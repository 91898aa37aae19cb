/*
 * Serves the designer form of the send-email step by turning posted actions into find-user or
 * add-reference subflows and writing their results back into the step's EmailData.
 * updateDataByHTTPParameters reads the action parameter and starts a subflow under one of the
 * private ids. returnFromSubflow switches on that same id to decide where the selection lands in
 * EmailData. A static flag shared by every instance enforces a call order:
 * updateDataByHTTPParameters throws unless updateEmailData has run since the last call, and then
 * clears the flag. Subclass overrides therefore have to call updateEmailData on every request.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;

/**
 * @(#) $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailDesignerUIHandlerBase.java#1 $
 */
public class SendEmailDesignerUIHandlerBase extends WorkflowDesignerUIHandler {
    public static final String PARAM_STEP_ACTION = "sendEmailStepAction";
    public static final String PARAM_INSTRUCTIONS = "instructions";
    public static final String PARAM_RECIPIENT_IS_TEMPLATE_OWNER = "isRecipientTemplateOwner";
    public static final String PARAM_EMAIL_BODY = "emailBody";
    public static final String PARAM_EMAIL_SUBJECT = "emailSubject";
    public static final String PARAM_USERS_LIST = "usersList";
    public static final String PARAM_RECIPIENT_IS_WF_INITIATOR = "isRecipientWfInitiator";
    public static final String PARAM_RECIPIENT_IS_WF_PARTICIPANT = "isRecipientWfParticipant";
    public static final String PARAM_EMAILS = "emailAddresses";
    public static final String PARAM_CARET_POSITION_SUBJECT = "caret_position_subject";
    public static final String PARAM_CARET_POSITION_BODY = "caret_position_body";
    public static final String PARAM_SENDER = "sender";
    public static final String PARAM_VALUE_FIND_USER_EMAIL = "findUserEmailAction";
    public static final String PARAM_VALUE_FIND_USER = "findUserAction";
    public static final String PARAM_VALUE_FIND_USER_SENDER = "findUserSenderAction";
    public static final String PARAM_VALUE_ADD_WF_REF_SUBJECT = "addWfRefSubject";
    public static final String PARAM_VALUE_ADD_WF_REF_BODY = "addWfRefBody";
    public static final String PARAM_VALUE_TRUE = "true";
    public static final String PARAM_VALUE_FALSE = "false";


    /**
     * Starts true so that the first call to updateDataByHTTPParameters passes the check. Being
     * static, it is one value for every instance of this class and its subclasses, not one per
     * step.
     */
    private static boolean m_dataUpdated = true;

    @Override
    public String getJSPToInclude() {
        return "com_bridelin_send_email.jsp";
    }

    @Override
    public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp, RequestData p_dataForJsp,
                                             CustomStepBase p_stepData) throws WorkflowException {
        // Fails when the previous call cleared the flag and no updateEmailData call has set it
        // again. For example, two posts without updateEmailData in between: the first passes and
        // clears the flag, and the second throws here.
        if (!m_dataUpdated) {
            throw new WorkflowException("Overriding method of updateDataByHTTPParameters() did not update " +
                    "the Send Email step data!");
        }

        // reset m_dataUpdated to false
        setDataUpdated(false);

        // A missing or unknown action matches none of the branches, because each comparison is
        // called on the constant and so also handles null; the method then returns an empty
        // string.
        String l_action = p_dataFromJsp.getParameterValue(PARAM_STEP_ACTION);

        if (PARAM_VALUE_FIND_USER.equals(l_action)) {
            // This branch and the next build identical controllers. Only the subflow id differs,
            // and returnFromSubflow uses that id to add the picks to the user recipients or to the
            // address recipients.
            return callSubflowController(new FindUserWithEmailController("", false, FindUserController.PrincipalRestriction.ALL),
                    FIND_USER_FROM_SEND_EMAIL_SUBFLOW_ID);
        }
        else if (PARAM_VALUE_FIND_USER_EMAIL.equals(l_action)) {
            return callSubflowController(new FindUserWithEmailController("", false, FindUserController.PrincipalRestriction.ALL),
                    FIND_USER_EMAIL_FROM_SEND_EMAIL_SUBFLOW_ID);
        }
        else if (PARAM_VALUE_FIND_USER_SENDER.equals(l_action)) {
            // The sender search passes true and limits the choice to users, unlike the two
            // recipient searches, which allow every kind of principal.
            return callSubflowController(new FindUserWithEmailController("", true, FindUserController.PrincipalRestriction.USERS_ONLY),
                    FIND_USER_SENDER_FROM_SEND_EMAIL_SUBFLOW_ID);
        }
        else if (PARAM_VALUE_ADD_WF_REF_SUBJECT.equals(l_action)) {
            // The caret position of the subject field goes into the controller. On return,
            // returnFromSubflow passes that controller to handleAddReferenceController with the
            // subject target.
            int l_caretPosition = SendEmailUtil.getIntParameterValueSafely(p_dataFromJsp,
                    null, PARAM_CARET_POSITION_SUBJECT);
            return callSubflowController(
                    new AddReferenceController(AddReferenceController.ActionType.ADD_WF_REF_SUBJECT, l_caretPosition),
                    ADD_WF_REF_SUBJECT_ID);
        }
        else if (PARAM_VALUE_ADD_WF_REF_BODY.equals(l_action)) {
            int l_caretPosition = SendEmailUtil.getIntParameterValueSafely(p_dataFromJsp,
                    null, PARAM_CARET_POSITION_BODY);
            return callSubflowController(
                    new AddReferenceController(AddReferenceController.ActionType.ADD_WF_REF_BODY, l_caretPosition),
                            ADD_WF_REF_BODY_ID);
        }

        // An empty string means no subflow was started for this post.
        return "";
    }

    @Override
    public String getParameterCollectionHelpFileName() {
        return "wt_send_email.htm";
    }

    @Override
    public String returnFromSubflow(SubflowController p_subflow, String p_id, CustomStepBase p_stepData,
                                    RequestData dataForJSP) throws WorkflowException {
        // Every subflow result is written into the step's EmailData. A step that does not
        // implement SendEmailStepBase fails here with a ClassCastException.
        EmailData l_data = ((SendEmailStepBase)p_stepData).getEmailData();

        if (FIND_USER_FROM_SEND_EMAIL_SUBFLOW_ID.equals(p_id)) {
            UIHandlerUtil.handleFindUserController(l_data, (FindUserController) p_subflow,
                    UIHandlerUtil.FindUserAction.ADD_TO_USER_RECIPIENTS);
        }
        else if (FIND_USER_EMAIL_FROM_SEND_EMAIL_SUBFLOW_ID.equals(p_id)) {
            UIHandlerUtil.handleFindUserController(l_data, (FindUserController) p_subflow,
                    UIHandlerUtil.FindUserAction.ADD_TO_ADDRESS_RECIPIENTS);
        }
        else if (FIND_USER_SENDER_FROM_SEND_EMAIL_SUBFLOW_ID.equals(p_id)) {
            // Each selected user replaces the sender, so the last user in the list wins. For
            // example, selecting user A, group G and user B gives sender B and also sets the
            // message attribute for G. An empty selection leaves the sender unchanged.
            for (String l_principalId : ((FindUserController) p_subflow).getSelectedPrincipalIds()) {
                if (WorkflowWebuiCommon.findPrincipalSafe(l_principalId).isUser()) {
                    l_data.setSender(Sender.createUserSender(l_principalId));
                }
                else {
                    // The value is a label key for the JSP to show, not message text.
                    dataForJSP.getReq().setAttribute("message",
                            "XM_LABEL_WF_SEND_EMAIL_GROUP_USER_MESSAGE");
                }
            }
        }
        else if (ADD_WF_REF_SUBJECT_ID.equals(p_id)) {
            UIHandlerUtil.handleAddReferenceController(l_data, (AddReferenceController) p_subflow,
                    UIHandlerUtil.AddRefAction.ADD_TO_SUBJECT);
        }
        else if (ADD_WF_REF_BODY_ID.equals(p_id)) {
            UIHandlerUtil.handleAddReferenceController(l_data, (AddReferenceController) p_subflow,
                    UIHandlerUtil.AddRefAction.ADD_TO_BODY);
        }

        // No follow-up page is requested after any subflow returns.
        return "";
    }

    /**
     * Update the contents of the <code>p_emailData</code>.
     * A subclass overriding <code>updateDataByHTTPParameters</code> must
     * call this method, otherwise the next call of
     * <code>updateDataByHTTPParameters</code> fails.
     *
     * @param p_emailData     email data
     * @param p_dataFromJsp   web parameters received from the JSP
     * @throws WorkflowException in case of problem
     */
    protected void updateEmailData(EmailData p_emailData, WebuiParameters p_dataFromJsp) throws WorkflowException {
        // The flag is set before any parsing, so it is already true even if an unknown sender type
        // makes this method throw further down.
        setDataUpdated(true);

        p_emailData.setSubject(p_dataFromJsp.getParameterValue(PARAM_EMAIL_SUBJECT));
        p_emailData.setBody(p_dataFromJsp.getParameterValue(PARAM_EMAIL_BODY));

        // The posted address list replaces the stored one entirely: every existing address
        // recipient is removed first, then each address that SendEmailUtil.getEmails returns is
        // added.
        String l_emailString = p_dataFromJsp.getParameterValue(PARAM_EMAILS);

        // delete all current address recipients
        p_emailData.removeAllAddressRecipients();

        // add new address recipients
        for (String l_email : SendEmailUtil.getEmails(l_emailString)) {
            p_emailData.addAddressRecipient(l_email);
        }

        // template owner
        if (PARAM_VALUE_TRUE.equals(p_dataFromJsp.getParameterValue(PARAM_RECIPIENT_IS_TEMPLATE_OWNER))) {
            p_emailData.addTemplateOwnerRecipient();
        }
        if (PARAM_VALUE_FALSE.equals(p_dataFromJsp.getParameterValue(PARAM_RECIPIENT_IS_TEMPLATE_OWNER))) {
            p_emailData.removeTemplateOwnerRecipient();
        }

        // workflow initiator
        if (PARAM_VALUE_TRUE.equals(p_dataFromJsp.getParameterValue(PARAM_RECIPIENT_IS_WF_INITIATOR))) {
            p_emailData.addWorkflowInitiatorRecipient();
        }
        if (PARAM_VALUE_FALSE.equals(p_dataFromJsp.getParameterValue(PARAM_RECIPIENT_IS_WF_INITIATOR))) {
            p_emailData.removeWorkflowInitiatorRecipient();
        }

        // workflow participant
        if (PARAM_VALUE_TRUE.equals(p_dataFromJsp.getParameterValue(PARAM_RECIPIENT_IS_WF_PARTICIPANT))) {
            p_emailData.addWorkflowParticipantRecipient();
        }
        if (PARAM_VALUE_FALSE.equals(p_dataFromJsp.getParameterValue(PARAM_RECIPIENT_IS_WF_PARTICIPANT))) {
            p_emailData.removeWorkflowParticipantRecipient();
        }

        String l_senderType = p_dataFromJsp.getParameterValue(PARAM_SENDER);
        // A missing or empty sender choice falls back to SYSTEM_DEFAULT.
        if (l_senderType == null || "".equals(l_senderType)) {
            l_senderType = Sender.SenderType.SYSTEM_DEFAULT.toString();
        }

        try {
            // valueOf needs the exact constant name, so "user" in lower case is rejected. Its
            // IllegalArgumentException is caught below and rethrown as a WorkflowException.
            Sender.SenderType l_type = Sender.SenderType.valueOf(l_senderType);

            switch (l_type) {
                case SYSTEM_DEFAULT:
                    p_emailData.setSender(Sender.createSystemDefaultSender());
                    break;
                case TASK_OWNER:
                    p_emailData.setSender(Sender.createTaskOwnerSender());
                    break;
                case TEMPLATE_OWNER:
                    p_emailData.setSender(Sender.createTemplateOwnerSender());
                    break;
                case USER:
                    // the sender is set on return from the find user sender subflow
                    break;
                case WORKFLOW_INITIATOR:
                    p_emailData.setSender(Sender.createWorkflowInitiatorSender());
                    break;
                // This branch is reached only by a SenderType constant that has no case above.
                default:
                    throw new WorkflowException("Unhandled Sender type encountered in " +
                            "SendEmailDesignerUIHandlerBase.updateEmailData()");
            }
        }
        catch (IllegalArgumentException l_ex) {
            throw new WorkflowException("Unknown Sender type was in parameter value in " +
                    "SendEmailDesignerUIHandlerBase.updateEmailData()");
        }
    }

    /**
     * This setter is the only writer of the static flag. It is called to clear the flag in
     * updateDataByHTTPParameters and to set it in updateEmailData.
     */
    private static void setDataUpdated(boolean p_dataUpdated) {
        m_dataUpdated = p_dataUpdated;
    }

    /**
     * These five ids label the subflows started in updateDataByHTTPParameters. returnFromSubflow
     * matches on them, so each value must stay distinct.
     */
    private static final String FIND_USER_EMAIL_FROM_SEND_EMAIL_SUBFLOW_ID =
            "find_user_email_from_send_email_subflow_id";

    private static final String FIND_USER_SENDER_FROM_SEND_EMAIL_SUBFLOW_ID =
            "find_user_sender_from_send_email_subflow_id";

    private static final String FIND_USER_FROM_SEND_EMAIL_SUBFLOW_ID = "find_user_from_send_email_subflow_id";

    private static final String ADD_WF_REF_SUBJECT_ID = "add_wf_ref_subject_id";

    private static final String ADD_WF_REF_BODY_ID = "add_wf_ref_body_id";

    static {
        // Registers this class's revision string with ClassVersionCache when the class is loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailDesignerUIHandlerBase.java#1 $");
    }
}
