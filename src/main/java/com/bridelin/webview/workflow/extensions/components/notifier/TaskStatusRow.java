/*
 * Builds a notifier message row with a task's status, which TaskDetail works out from both the
 * task and its flow instance.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.TaskDetail;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class TaskStatusRow extends MessageRow
{

    public TaskStatusRow(UserBase p_user, ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        // The label key and the computed status go to the base constructor in one call.
        super(p_user, "XM_LABEL_WF_NOTIFIER_TASKSTATUS",
                TaskDetail.getSpecificTaskStatus(p_task.getFlowInstance(), p_task));
    }
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/TaskStatusRow.java#1 $");}

}
