/*
 * Builds the message rows for an error-task notification. The constructor hands the task to the
 * Notifier base, and getMessageRowsForError reads it back through getTask to build a fixed set of
 * rows about the workflow, the task type and the error text.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.MessageRow;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskTypeRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowAssociatedEntryRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowIdRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowNameRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowOwnerRow;
import com.bridelin.workflow.api.WorkflowException;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides basic notification for the error tasks. The email contents is fixed.
 * If it's later needed to vary the contents it's necessary to apply additional
 * methods like formatMessage so that other implementation can supply the needed 
 * input.
 * 
 */
public class ErrorTaskNotifier extends Notifier
{
    public ErrorTaskNotifier(ExtensibleTaskInstance p_task)
    {
        super(p_task);
    }

    /**
     * @see Notifier.getMessageRowsForError
     */
    protected List<MessageRow> getMessageRowsForError(UserBase p_user, String p_notification) throws WorkflowException
    {
        // A new list is built on each call, so the caller gets its own list.
        List<MessageRow> l_rows = new ArrayList<MessageRow>();
        
        ExtensibleTaskInstance l_task = getTask();
        
        // Rows are added in a fixed order: workflow name, ID, owner and associated entry, then
        // task type, then the error description.
        l_rows.add(new WorkflowNameRow(p_user, l_task));
        l_rows.add(new WorkflowIdRow(p_user, l_task));
        l_rows.add(new WorkflowOwnerRow(p_user, l_task));
        l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        
        l_rows.add(new TaskTypeRow(p_user, l_task));
        // p_notification goes in unchanged as the value under the error-description label, and
        // p_user is passed to every row.
        l_rows.add(new MessageRow(p_user, "XM_LABEL_WF_NOTIFIER_TASK_ERROR_DESCRIPTION", p_notification));

        return l_rows;
    }
    
    // class version

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ErrorTaskNotifier.java#1 $");
    }
}
