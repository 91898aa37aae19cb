/*
 * Builds a notifier message row naming the owner of the task's workflow, looked up by the owner ID
 * that the flow instance holds.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class WorkflowOwnerRow extends MessageRow
{

    public WorkflowOwnerRow(UserBase p_user, ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        super(p_user);

        SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe(p_task.getFlowInstance().getWorkflowOwnerID());
        String l_transPrincipal = l_principal.getDisplayName(null);
        // A principal that is neither a user nor a group has its display name run through
        // translate, the same rule the participant row applies to assignees.
        if (!l_principal.isUserOrGroup())
        {
            l_transPrincipal = translate(l_transPrincipal);
        }

        set(translate("XM_LABEL_WF_NOTIFIER_WFOWNER"),
                l_transPrincipal);
    }
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/WorkflowOwnerRow.java#1 $");}

}
