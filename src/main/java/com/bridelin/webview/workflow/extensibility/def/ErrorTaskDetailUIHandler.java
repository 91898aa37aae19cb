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

/**
 * Simple task detail UI handler for the error task. Provides three possible
 * scenarios (retry the step, abort the whole workflow, or just leave the
 * task in the tasklist for later processing).
 */
public class ErrorTaskDetailUIHandler extends TaskDetailUIHandler
{
    /**
     * These are the accepted values of the PARAM_CUSTOM_ACTION request parameter sent by the
     * detail JSP.
     */
    public static final String CUSTOM_ACTION_RETRY = "retry";
    
    public static final String CUSTOM_ACTION_STOP = "stop";

    public static final String CUSTOM_ACTION_CANCEL = "cancel";
    
    /**
     * The JSP forwards this parameter to ...tasklist by default.
     */
    public static final String PARAM_CUSTOM_ACTION = "custom_action";
    
    public String getTaskDetailJSPName() throws WorkflowException
    {
        return "com_bridelin_error_detail.jsp";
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
        
        // Retry only completes this error task. No workflow data is changed here.
        if(l_action.equals(CUSTOM_ACTION_RETRY))
        {
            l_taskInstance.setCompleted();
        }
        else if(l_action.equals(CUSTOM_ACTION_STOP))
        {
            // Stop aborts the whole flow instance. The abort text is formatted with the bundle
            // chosen for the flow's progress notification addressee and the current user, and it
            // names the current user.
            Context l_context = p_dataFromJsp.getContext();
            ExtensibleFlowInstance l_inst = l_taskInstance.getFlowInstance();
            MessageBundle l_bundle = WorkflowWebuiCommon.getMessageBundleForProgressNotifications(l_inst.
                    getProgressNotificationAddressee(), l_context.getContextUser()); 
            l_inst.abort(l_bundle.getFormattedString("XM_LABEL_WF_USER_ABORTED_WF", 
                new PrincipalActor(l_context.getContextUser().getPrincipalID()).getDisplayName(l_bundle)));
        }
        else if(l_action.equals(CUSTOM_ACTION_CANCEL))
        {
            // allow the user to return to the tasklist to decide later
            return "...tasklist";
        }

        // Every branch, including an unrecognized action, returns to the tasklist. An unknown
        // value changes nothing.
        return "...tasklist";
    }
    
    // class version

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ErrorTaskDetailUIHandler.java#1 $");
    }
}
