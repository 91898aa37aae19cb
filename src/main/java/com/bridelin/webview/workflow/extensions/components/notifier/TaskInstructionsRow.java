/*
 * Builds a notifier message row showing instructions passed in as plain text, under the task
 * instructions label key.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.workflow.api.WorkflowException;

public class TaskInstructionsRow extends MessageRow
{

    public TaskInstructionsRow(UserBase p_user, String p_instructions) throws WorkflowException
    {
        super(p_user, "XM_LABEL_WF_NOTIFIER_TASKINST", p_instructions);

    }

    /**
     * Answers false to the base class's empty-value hook, as the other optional rows do, while
     * status and type rows keep the inherited answer.
     */
    protected boolean displayMessageRowWhenValueIsEmpty()
    {
        return false;
    }
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/TaskInstructionsRow.java#1 $");}

}
