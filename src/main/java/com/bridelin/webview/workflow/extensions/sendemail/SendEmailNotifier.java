/*
 * Builds the rows of each notification kind for the send-email task: participant, reassignment,
 * progress and owner-of-delay. Each method makes a new list for the given user from the task
 * returned by getTask, adding rows in a fixed order. The kinds share the workflow name, id and
 * associated-entry rows and differ in the rest. Only the participant message carries the workflow
 * owner, only the progress message the task status, and only the reassignment message the
 * principal rows for who reassigned and the old and new participant.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.MessageRow;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.webview.workflow.extensions.components.notifier.PrincipalRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskDueDateRow;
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
 * @(#) $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailNotifier.java#1 $
 */
public class SendEmailNotifier extends Notifier {
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailNotifier.java#1 $");
    }

    /**
     * Hands the task to the Notifier base class, which the row methods then read through getTask.
     */
    public SendEmailNotifier(ExtensibleTaskInstance p_task) {
        super(p_task);
    }

    @Override
    protected List<MessageRow> getMessageRowsForParticipant(UserBase p_user)
            throws WorkflowException {

        // A new list is built on every call, so callers can change it without affecting later
        // messages.
        List<MessageRow> l_rows = new ArrayList<>();
        ExtensibleTaskInstance l_task = getTask();

        l_rows.add(new WorkflowNameRow(p_user, l_task));
        l_rows.add(new WorkflowIdRow(p_user, l_task));
        // The participant message is the only one of the four that includes the workflow owner
        // row.
        l_rows.add(new WorkflowOwnerRow(p_user, l_task));
        l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        l_rows.add(new TaskTypeRow(p_user, l_task));
        l_rows.add(new TaskDueDateRow(p_user, l_task));

        return l_rows;
    }

    @Override
    protected List<MessageRow> getMessageRowsForReassign(UserBase p_user, String p_reassignedBy, ActorValue p_oldActor, ActorValue p_newActor)
            throws WorkflowException {

        // The reassignment message leaves out the due date and participant rows and adds three
        // principal rows after the task type instead.
        List<MessageRow> l_rows = new ArrayList<>();
        ExtensibleTaskInstance l_task = getTask();

        l_rows.add(new WorkflowNameRow(p_user, l_task));
        l_rows.add(new WorkflowIdRow(p_user, l_task));
        l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
        l_rows.add(new TaskTypeRow(p_user, l_task));
        // Each PrincipalRow pairs a label key with a principal id. getPrincipalID is called on
        // both actors, so neither may be null.
        l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_REASSIGNEDBY", p_reassignedBy));
        l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_OLDPARTICIP", p_oldActor.getPrincipalID()));
        l_rows.add(new PrincipalRow(p_user, "XM_LABEL_WF_NOTIFIER_NEWPARTICIP", p_newActor.getPrincipalID()));

        return l_rows;
    }

    @Override
    protected List<MessageRow> getMessageRowsForProgress(UserBase p_user)
            throws WorkflowException {

        // The progress message has the most rows, seven, and is the only one with the task status.
        List<MessageRow> l_rows = new ArrayList<>();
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

    @Override
    protected List<MessageRow> getMessageRowsForOwnerOfDelay(UserBase p_user)
            throws WorkflowException {

        // The same rows as the progress message, without the task status row.
        List<MessageRow> l_rows = new ArrayList<>();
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
