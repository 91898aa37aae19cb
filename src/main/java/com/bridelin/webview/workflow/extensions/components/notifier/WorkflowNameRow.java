/*
 * Builds a notifier message row showing the name of the workflow instance the task belongs to,
 * under the workflow name label key.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class WorkflowNameRow extends MessageRow
{

    public WorkflowNameRow(UserBase p_user, ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        // The instance name goes to the base constructor unchanged, together with the label key.
        super(p_user, "XM_LABEL_WF_NOTIFIER_WFNAME",
                p_task.getWorkflowInstance().getName());
    }
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/WorkflowNameRow.java#1 $");}

}
