/*
 * Builds a notifier message row naming the principal a task is assigned to, under a group label
 * when that principal is a group and a user label otherwise.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class TaskParticipantRow extends MessageRow
{

    public TaskParticipantRow(UserBase p_user, ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        super(p_user);

        SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe(p_task.getAssignedTo().getPrincipalID());
        String l_transPricnipal = l_principal.getDisplayName(null);
        String l_labelKey = "XM_LABEL_WF_NOTIFIER_TASKPARTICIP_USER";
        // The label key starts as the user variant, and a group assignee switches it, so a group
        // is shown under the group label.
        if (l_principal.isGroup())
        {
            l_labelKey = "XM_LABEL_WF_NOTIFIER_TASKPARTICIP_GROUP";
        }
        // For a principal that is neither a user nor a group, the display name is used as a
        // translation key and passed through translate before it is shown.
        if (!l_principal.isUserOrGroup())
        {
            l_transPricnipal = translate(l_transPricnipal);
        }
        set(translate(l_labelKey),
                    l_transPricnipal);
    }
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/TaskParticipantRow.java#1 $");}

}
