/*
 * Message row that shows a task comment under the translated comment label, filled in only when
 * the task has at least one comment.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class TaskCommentRow extends MessageRow {
	static {
		com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/TaskCommentRow.java#1 $");
	}
	
	public TaskCommentRow(UserBase p_user, final ExtensibleTaskInstance p_task) throws WorkflowException {
		super(p_user);
		String l_comment = null;
		// Only element 0 of the comments array is used; with no comments, set is never called and
		// the row has no value.
		if(p_task.getComments().getComments().length > 0) {
			l_comment = p_task.getComments().getComments()[0].getCommentContent();
			set(translate("XM_LABEL_WF_NOTIFIER_COMMENT"), l_comment);
		}
	}
	
	/**
	 * Returns false for MessageRow's empty-value display check.
	 */
	@Override
	protected boolean displayMessageRowWhenValueIsEmpty() {
		return false;
	}
}
