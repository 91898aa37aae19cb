package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSelector;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Designer UI for the send-email step that also reads task owner, task length and due time from
 * the JSP.
 */
public class SendEmailTaskDesignerUIHandler extends SendEmailDesignerUIHandlerBase {
    //request parameters coming back from JSP
    public static final String PARAM_TASK_LENGTH = "task_length";
    public static final String PARAM_TASK_OWNER = "taskOwner";
    public static final String PARAM_VALUE_FIND_USER_AS_TASK_OWNER = "findUserAsTaskOwnerAction";
    public static final String PARAM_VALUE_WORKFLOW_INITIATOR = "workflowInitiator";
    public static final String PARAM_VALUE_USER = "user";

    // attributes sent to JSP
    // attribute - calendar component is needed within JSP to render calendar correctly
    public static final String ATTR_CALENDAR = "calendar";
    
    // constants used as IDs in calling subflows
    private static final String FIND_USER_AS_TASK_OWNER_ID = "find_user_as_task_owner_id";
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailTaskDesignerUIHandler.java#1 $");
    }
    
    @Override
    public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp, RequestData p_dataForJsp, 
            CustomStepBase p_stepData) throws WorkflowException {
        // initialize data based on changes made in JSP. This can be changes to 
        // send to subflow options or email content etc
        updateEmailData(((SendEmailTaskStep) p_stepData).getEmailData(), p_dataFromJsp);

        // The email data is updated before the action is checked, so edits made in the form
        // survive the trip into the find-user subflow.
        String l_action = p_dataFromJsp.getParameterValue("sendEmailStepAction");
        if (PARAM_VALUE_FIND_USER_AS_TASK_OWNER.equals(l_action)) {
            // call subflow to let user select one principal as Task Owner
            return callSubflowController(new FindUserWithEmailController("" /* no initial value*/, true,
                                              FindUserController.PrincipalRestriction.ALL),
                                         FIND_USER_AS_TASK_OWNER_ID);
        } else {
            // Any other action, including none, is handled by the base class.
            return super.updateDataByHTTPParameters(p_dataFromJsp, p_dataForJsp, p_stepData);
        }
    }

    @Override
    public String returnFromSubflow(SubflowController p_subflow, String p_id, 
                                    CustomStepBase p_stepData, RequestData p_dataForJsp) throws WorkflowException {
        // p_subflow is cast to FindUserController only when the ID matches, because &&
        // short-circuits. A cancelled selection leaves the task owner unchanged.
        if (FIND_USER_AS_TASK_OWNER_ID.equals(p_id) && !((FindUserController) p_subflow).cancelled()) {
            EmailTaskData l_data = (EmailTaskData)((SendEmailTaskStep) p_stepData).getEmailData();
            String[] l_selectedIds = ((FindUserController) p_subflow).getSelectedPrincipalIds();
            // we expect just one principal id in single select mode
            if (l_selectedIds.length > 1) {
                // An empty selection is not checked here; l_selectedIds[0] would throw
                // ArrayIndexOutOfBoundsException.
                throw new WorkflowException("More than one user selected in Find User page subflow.");
            }
            l_data.setTaskOwner(TaskOwner.createUserTaskOwner(l_selectedIds[0]));
            
        }
        // let the base class handle the remaining subflows
        return super.returnFromSubflow(p_subflow, p_id, p_stepData, p_dataForJsp);
    }
    
    @Override
    protected void updateEmailData(EmailData p_emailData, WebuiParameters p_dataFromJsp) throws WorkflowException {
        super.updateEmailData(p_emailData, p_dataFromJsp);
        EmailTaskData l_emailTaskData = (EmailTaskData) p_emailData;
        String l_taskOwner = p_dataFromJsp.getParameterValue(PARAM_TASK_OWNER);
        // The initiator marker is checked first, so "workflowInitiator" is never taken as a
        // principal ID.
        if (PARAM_VALUE_WORKFLOW_INITIATOR.equals(l_taskOwner)) {
            l_emailTaskData.setTaskOwner(TaskOwner.createWfInitiatorTaskOwner());
        } else if (l_taskOwner != null && !"".equals(l_taskOwner)) {
            // any other non-empty value is the principal ID of the selected task owner
            l_emailTaskData.setTaskOwner(TaskOwner.createUserTaskOwner(l_taskOwner));
        }
        // else the field "taskOwner" is equal to "" or null, for example in the situation when after opening emailtask
        // dialog, no value has been updated yet. Then we do not need update email data with any specific data.
                
        try {
            // A missing or non-numeric length throws NumberFormatException. In that case the due
            // time below is skipped as well, and both old values stay.
            int l_taskLength = Integer.parseInt(p_dataFromJsp.getParameterValue(PARAM_TASK_LENGTH));
            // negative lengths are ignored
            if (l_taskLength >= 0) {
                l_emailTaskData.setTaskLength(l_taskLength);
            }
            // set also task due time attribute
            DueTimeSelector l_dueTimeSelector = new DueTimeSelector();
            // The due time is parsed only when the task length was a valid number, even if that
            // number was negative.
            l_dueTimeSelector.parseJspData(p_dataFromJsp);
            l_emailTaskData.setTaskDueTime(l_dueTimeSelector.getDueTimeSpec());
        } catch (NumberFormatException l_ex) {
            // length of task is not a number; we simply keep the old values
        }
    }
}
