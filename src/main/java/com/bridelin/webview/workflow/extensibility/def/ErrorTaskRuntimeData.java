package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.LongStringValue;

/**
 * Notes:
 * 
 * This runtime data implementation exemplifies the way visible tasks should be implemented. The
 * type returned by getSystemTaskType is not important (we know that it is just a simple semantic that
 * what it is is not like anything known by the default implementations). When the getSpecificStatus is not 
 * implemented, the base class method is returning returns same specific status
 * as the general status, so the implementation seems pretty the same as during
 * the normal tasks. 
 */
public class ErrorTaskRuntimeData extends ExtensibleTaskRuntimeData
{
    /**
     * This is a base name. getValue resolves it to the variable scoped to this task's node.
     */
    public static final String VARIABLE_ERROR_NOTIFICATION = "taskErrorNotification";

    public static final int MAX_NOTIFICATION_LENGTH = 50000;

    public String getTaskTypeName() throws WorkflowException
    {
        return DocflowDispatcher.trans("XM_OBJECT_WF_ERROR_TASK", getCurrentUser());
    }

    public boolean isInteractive() throws WorkflowException
    {
        return true;
    }

    public boolean isErrorTask() throws WorkflowException
    {
        return true;
    }

    /**
     * The reason is read from the task of the failed step, not from this error task.
     */
    public String getErrorReason() throws WorkflowException
    {
        String l_reason;
        
        // step 1 - get the node name
        String l_nodeName = WorkflowBuilder.getNodeNameFromErrorNode(getTask().getNodeName());

        // step 2 - get the extensible task instance for that node
        ExtensibleTaskInstance l_task = getExtensibleTask().
                getFlowInstance().getTaskForNode(l_nodeName);

        // provide the reason
        if (l_task != null)
        {
            l_reason = l_task.getErrorReason();
        }
        else
            l_reason = "";
        
        return l_reason;
    }

    /**
     * Returns a custom implementation that simulates the historical
     * error task behavior (does not update workflow datam aborts that whole
     * workflow).
     * 
     * @see ErrorTaskDetailUIHandler
     */
    public TaskDetailUIHandler getUIHandler()
    {
        // Each call returns a new handler.
        return new ErrorTaskDetailUIHandler();
    }

    /**
     * Returns the error string presented to the user (can be empty).
     * The caller must not assume anything about formatting of the returned text.
     */
    public String getErrorNotification() throws WorkflowException
    {
        // The variable is expected to be a LongStringValue. If it is absent, the notification is
        // the empty string.
        LongStringValue l_notificationVariable = (LongStringValue)getValue(VARIABLE_ERROR_NOTIFICATION);
        
        if(l_notificationVariable != null)
            return l_notificationVariable.getStringVal();
        else
            return "";
    }

    // Class version

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ErrorTaskRuntimeData.java#1 $");
    }
}
