/*
 * Builds a notifier message row showing the task type name, read from the task's extension runtime
 * data, under the task type label key.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class TaskTypeRow extends MessageRow
{

    public TaskTypeRow(UserBase p_user, ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        // Passed straight to the base constructor; unlike the optional rows, no empty-value
        // override is declared here.
        super(p_user, "XM_LABEL_WF_NOTIFIER_TASKTYPE",
            p_task.getExtRuntimeData().getTaskTypeName());
    }
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/TaskTypeRow.java#1 $");}

}
