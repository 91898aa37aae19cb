package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Notes:
 * 
 * This runtime data implementation holds the error information passed back from the 
 * code executed at the server. The task is visible only to the users who are
 * designated as abort/error handler. So far it appears as the regular task 
 */
public class ExecUserErrorRuntimeData extends ExtensibleTaskRuntimeData
{
    public String getTaskTypeName() throws WorkflowException
    {
        // This uses the same display key as ErrorTaskRuntimeData, so both kinds of error task show
        // the same type name.
        return DocflowDispatcher.trans("XM_OBJECT_WF_ERROR_TASK", getCurrentUser());
    }

    public boolean isErrorTask() throws WorkflowException
    {
        return true;
    }

    /**
     * Returns a UI handler that can do the task actions (we need this handler
     * to be able to either retry or terminate the execution).
     */
    public TaskDetailUIHandler getUIHandler()
    {
        // Each call returns a new handler that offers retry, stop and cancel through the "eux_"
        // parameter.
        return new ExecUserErrorTaskUIHandler();
    }

    // Class version

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ExecUserErrorRuntimeData.java#1 $");
    }
}
