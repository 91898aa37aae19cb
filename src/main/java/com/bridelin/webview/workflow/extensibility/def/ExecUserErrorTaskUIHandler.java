/*
 * Handles the detail page of an execution-user error task. getTaskDetailJSPName names the page.
 * updateRuntimeDataFromJsp reads the eux_custom_action request parameter and acts on it: it marks
 * the task completed to retry, aborts the whole flow with a localized message naming the current
 * user, or leaves the task untouched. Every branch returns the same tasklist target.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webui.workflow.PrincipalActor;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class ExecUserErrorTaskUIHandler extends TaskDetailUIHandler
{
    /**
     * The eux_ prefix makes these values and the parameter name differ from the retry/stop/cancel
     * values of the error task handler.
     */
    public static final String CUSTOM_ACTION_RETRY = "eux_retry";
    
    public static final String CUSTOM_ACTION_STOP = "eux_stop";

    public static final String CUSTOM_ACTION_CANCEL = "eux_cancel";
    
    /**
     * The JSP forwards this parameter to ...tasklist by default.
     */
    public static final String PARAM_CUSTOM_ACTION = "eux_custom_action";
    
    public String getTaskDetailJSPName() throws WorkflowException
    {
        return "com_bridelin_execuser_error.jsp";
    }

    /**
     * @see updateAfterJsp
     */
    public String updateRuntimeDataFromJsp(RequestData p_dataFromJsp, ExtensibleTaskRuntimeData p_taskData) 
        throws WorkflowException
    {
        ExtensibleTaskInstance l_taskInstance = p_taskData.getExtensibleTask();

        // provide the 'custom_action' processing
        String l_action = p_dataFromJsp.getReq().getParameter(PARAM_CUSTOM_ACTION);
        
        // Values are compared exactly. Any value other than the three constants falls through
        // without touching the task.
        if(l_action.equals(CUSTOM_ACTION_RETRY))
        {
            l_taskInstance.setCompleted();
        }
        else if(l_action.equals(CUSTOM_ACTION_STOP))
        {
            Context l_context = p_dataFromJsp.getContext();
            ExtensibleFlowInstance l_inst = l_taskInstance.getFlowInstance();
            // The bundle is chosen from the flow's progress-notification addressee and the acting
            // user. The abort text fills in that user's display name.
            MessageBundle l_bundle = WorkflowWebuiCommon.getMessageBundleForProgressNotifications(l_inst.
                    getProgressNotificationAddressee(), l_context.getContextUser()); 
            l_inst.abort(l_bundle.getFormattedString("XM_MESSAGE_WF_ABORTED_EXEC_USER", 
                new PrincipalActor(l_context.getContextUser().getPrincipalID()).getDisplayName(l_bundle)));
        }
        else if(l_action.equals(CUSTOM_ACTION_CANCEL))
        {
            // allow the user to return to the tasklist to decide later
            return "...tasklist";
        }

        // Retry, stop and unknown actions all return the same target as cancel.
        return "...tasklist";
    }
    
    // class version

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ExecUserErrorTaskUIHandler.java#1 $");
    }
}
