/*
 * Builds a notifier message row holding the text of the first comment on a task; a task with no
 * comments gets no label or value.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class TaskParticipantCommentRow extends MessageRow
{

    public TaskParticipantCommentRow(UserBase p_user, ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        super(p_user);
        String l_comment = null;

        // Only index 0 is read, so a task with three comments shows just the first one's content.
        if (p_task.getComments().getComments().length > 0) 
        {
            l_comment = p_task.getComments().getComments()[0].getCommentContent();

            set(translate("XM_LABEL_WF_NOTIFIER_PARITICIPCOMMENT"),
                l_comment);
        }
    }
    /**
     * Answers false to the base class's empty-value hook, matching the other optional rows.
     */
    protected boolean displayMessageRowWhenValueIsEmpty()
    {
        return false;
    }
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/TaskParticipantCommentRow.java#1 $");}

}
