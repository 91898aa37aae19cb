/* Stand-in for the document server platform: the older web interface's task lists. */
package com.bridelin.webui.tasks;

import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.WebuiUtil;

/** The records-management task lists are pages of the older web interface ("action=tasks"). */
public class TaskUi
{
    /** The older interface's action of these pages. */
    public static final String ACTION = "tasks";

    private TaskUi()
    {
    }

    /** @return the list of pending records-management tasks */
    public static String getViewRMTasksPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "viewrmtasks", p_securityToken);
    }

    /** @return the list of final-disposition tasks */
    public static String getViewFinalDispTasksPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION, "viewfinaldisptasks", p_securityToken);
    }

    /** @return the pending records-management tasks of one record */
    public static String getViewDoRMTasksPathForRecord(FileSystemEntry p_record, String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(p_record.getName(), ACTION, "viewrmtasksforrecord", null, p_securityToken);
    }
}
