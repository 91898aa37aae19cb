package com.bridelin.webview.workflow.extensions.timer;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Runtime data of the timer task.
 */
public class TimerTaskRuntimeData extends ExtensibleTaskRuntimeData
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/timer/TimerTaskRuntimeData.java#1 $");
    }

    /**
     * Returns false - the task does not wait for user to execute it.
     */
    @Override
    public boolean isInteractive() throws WorkflowException
    {
        // Non-interactive, so the task completes only through the timer or prepare, not by a user.
        return false;
    }


    /**
     * Returns the task type name shown to user in my tasks list.
     */
    @Override
    public String getTaskTypeName() throws WorkflowException
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_PAUSE_TASK_NAME", this.getCurrentUser());
    }
}
