/*
 * Builds one notifier message row holding a task's due date, formatted with the viewing user's
 * date format code, language and time zone. A task with no due date gets no label or value.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.XSSLog;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

import java.sql.Timestamp;
import java.text.DateFormat;

public class TaskDueDateRow extends MessageRow
{

    public TaskDueDateRow(UserBase p_user, ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        super(p_user);

        Timestamp l_dueDate = p_task.getDueDate();
        try
        {
            if(l_dueDate != null)
            {
                // The formatter is built per row from this user's own settings, so two users can
                // see the same timestamp written differently.
                DateFormat l_dateFormat = new DateFormatCode(p_user.getDateFormatCode()).getDateFormat( p_user.getLanguageCode(), p_user.getTimezoneCode() );
                set(translate("XM_LABEL_WF_NOTIFIER_DUEDATE"),
                        l_dateFormat.format(l_dueDate));
            }
        }
        catch(BridelinException l_xe)
        {
            // A formatting failure is logged and swallowed, so the notification is still built,
            // just without this row's value.
            XSSLog.logException(53, "DueDateRow:50", l_xe);
        }
    }
    protected boolean displayMessageRowWhenValueIsEmpty()
    {
        return false;
    }
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/TaskDueDateRow.java#1 $");}



}
