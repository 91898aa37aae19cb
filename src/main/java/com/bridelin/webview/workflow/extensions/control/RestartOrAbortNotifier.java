/*
 * Supplies the message rows for the two notices of a restart-or-abort task, built for each
 * recipient from the task given to the constructor. RestartOrAbortAction calls notifyParticipant
 * in prepare and notifyOwnerOfProgress in afterFinished. The participant rows carry the workflow
 * name, id, owner and associated entry, the task type and the step's instructions. The progress
 * rows drop the owner and instructions and add the participant, task status and comment.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.MessageRow;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskCommentRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskInstructionsRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskParticipantRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskStatusRow;
import com.bridelin.webview.workflow.extensions.components.notifier.TaskTypeRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowAssociatedEntryRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowIdRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowNameRow;
import com.bridelin.webview.workflow.extensions.components.notifier.WorkflowOwnerRow;
import com.bridelin.workflow.api.WorkflowException;

import java.util.ArrayList;
import java.util.List;

public class RestartOrAbortNotifier extends Notifier {
	public RestartOrAbortNotifier(ExtensibleTaskInstance p_task) {
		super(p_task);
	}

	@Override
	protected List<MessageRow> getMessageRowsForParticipant(UserBase p_user)
			throws WorkflowException {
		List<MessageRow> l_rows = new ArrayList<MessageRow>();
		ExtensibleTaskInstance l_task = getTask();
		l_rows.add(new WorkflowNameRow(p_user, l_task));
		l_rows.add(new WorkflowIdRow(p_user, l_task));
		l_rows.add(new WorkflowOwnerRow(p_user, l_task));
		l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
		l_rows.add(new TaskTypeRow(p_user, l_task));
		// The instructions come from the step configuration rather than the task, so this cast
		// requires the task's step data to be a RestartOrAbortStep.
		l_rows.add(new TaskInstructionsRow(p_user,
				((RestartOrAbortStep) l_task.getStepData())
						.getInstructions()));
		return l_rows;
	}

	@Override
	protected List<MessageRow> getMessageRowsForProgress(UserBase p_user)
			throws WorkflowException {
		// A new list is built on each call for the given user, and its rows are added in this
		// fixed order.
		List<MessageRow> l_rows = new ArrayList<MessageRow>();
		ExtensibleTaskInstance l_task = getTask();
		l_rows.add(new WorkflowNameRow(p_user, l_task));
		l_rows.add(new WorkflowIdRow(p_user, l_task));
		l_rows.add(new WorkflowAssociatedEntryRow(p_user, l_task));
		l_rows.add(new TaskParticipantRow(p_user, l_task));
		l_rows.add(new TaskTypeRow(p_user, l_task));
		l_rows.add(new TaskStatusRow(p_user, l_task));
		l_rows.add(new TaskCommentRow(p_user, l_task));
		return l_rows;
	}

	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/RestartOrAbortNotifier.java#1 $");
	}

}
