package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.MessageRow;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.webview.workflow.extensions.components.notifier.PrincipalRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskDueDateRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskInstructionsRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskParticipantRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskStatusRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskTypeRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowAssociatedEntryRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowIdRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowNameRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowOwnerRow;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Email notifier for classification tasks.
 *
 */
public class ClassificationNotifier extends Notifier
{
    /**
     * Registers this file's revision string with ClassVersionCache once, when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationNotifier.java#1 $");
    }

    /**
     * Stock constructor.
     */
    public ClassificationNotifier(ExtensibleTaskInstance p_task)
    {
        super(p_task);
    }

    /**
     * Adds task-specific rows to the table of key-value pairs.
     * @return List of table rows, it at least [Workflow instance, Workflow ID, Workflow owner, Associated data entry, Task type, Task instruction, Due date] rows.
     */
    protected List<MessageRow> getMessageRowsForParticipant(UserBase p_user)
        throws WorkflowException
    {
        List<MessageRow> l_rows = new ArrayList<MessageRow>();

        ExtensibleTaskInstance l_task = getTask();

        // The rows go into the message in the order they are added, so changing the order changes
        // the email layout.
        l_rows.add(new WorkflowNameRow(p_user, l_task));
        l_rows.add(new WorkflowIdRow(p_user, l_task));
        l_rows.add(new WorkflowOwnerRow(p_user, l_task));
        l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        l_rows.add(new TaskTypeRow(p_user, l_task));
        // The cast assumes the task's runtime data is a ClassificationTaskRuntimeData, so any
        // other type throws ClassCastException. The instruction is taken from the running task,
        // not from the step definition.
        l_rows.add(new TaskInstructionsRow(p_user, ((ClassificationTaskRuntimeData)l_task.getExtRuntimeData()).getInstruction()));
        l_rows.add(new TaskDueDateRow(p_user, l_task));

        return l_rows;
    }

    /**
     * Adds task-specific rows to the table of key-value pairs.
     * @param p_reassignedBy Principal who reassigned the task.
     * @param p_oldActor Original participant of the task.
     * @param p_newActor New participant of the task.
     * @return List of table rows, it at least [Workflow instance, Workflow ID, Associated data entry, Task type, "Reassigned by", "Original participant", "New participant"] rows.
     */
    protected List<MessageRow> getMessageRowsForReassign(UserBase p_user, String p_reassignedBy,
        ActorValue p_oldActor, ActorValue p_newActor) throws WorkflowException
    {
        List<MessageRow> l_rows = new ArrayList<MessageRow>();

        ExtensibleTaskInstance l_task = getTask();

        l_rows.add(new WorkflowNameRow(p_user, l_task));
        l_rows.add(new WorkflowIdRow(p_user, l_task));
        l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        l_rows.add(new TaskTypeRow(p_user, l_task));
        // Here the principal rows take a label key plus a principal id, unlike the task-derived
        // rows above.
        l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_REASSIGNEDBY", p_reassignedBy));
        // Both actors must be non-null, because getPrincipalID is called on them without a check.
        l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_OLDPARTICIP", p_oldActor.getPrincipalID()));
        l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_NEWPARTICIP", p_newActor.getPrincipalID()));

        return l_rows;
    }

    /**
     * Adds task-specific rows to the table of key-value pairs.
     * @return List of table rows, it at least [Workflow instance, Workflow ID, Associated data entry,
     * Task participant, Task status, Task type, Due date] rows.
     */
    protected List<MessageRow> getMessageRowsForProgress(UserBase p_user)
        throws WorkflowException
    {
        // Unlike the participant message, this one has no owner or instruction row but adds
        // participant and status rows.
        List<MessageRow> l_rows = new ArrayList<MessageRow>();

        ExtensibleTaskInstance l_task = getTask();

        l_rows.add(new WorkflowNameRow(p_user, l_task));
        l_rows.add(new WorkflowIdRow(p_user, l_task));
        l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        l_rows.add(new TaskParticipantRow(p_user, l_task));
        l_rows.add(new TaskStatusRow(p_user, l_task));
        l_rows.add(new TaskTypeRow(p_user, l_task));
        l_rows.add(new TaskDueDateRow(p_user, l_task));

        return l_rows;
    }

    /**
     * Adds task-specific rows to the table of key-value pairs.
     * @return List of table rows, it at least [Workflow instance, Workflow ID, Associated data entry,
     * Task participant, Task type, Due date] rows.
     */
    protected List<MessageRow> getMessageRowsForOwnerOfDelay(UserBase p_user)
        throws WorkflowException
    {
        // This is the same as the progress row set but without the status row.
        List<MessageRow> l_rows = new ArrayList<MessageRow>();

        ExtensibleTaskInstance l_task = getTask();

        l_rows.add(new WorkflowNameRow(p_user, l_task));
        l_rows.add(new WorkflowIdRow(p_user, l_task));
        l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        l_rows.add(new TaskParticipantRow(p_user, l_task));
        l_rows.add(new TaskTypeRow(p_user, l_task));
        l_rows.add(new TaskDueDateRow(p_user, l_task));

        return l_rows;
    }

}
