/*
 * Builds a notifier message row naming the entry that the task's workflow targets, read from the
 * task's flow instance.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

public class WorkflowAssociatedEntryRow extends MessageRow
{

    public WorkflowAssociatedEntryRow(UserBase p_user, ExtensibleTaskInstance p_task)
        throws WorkflowException
    {
        super(p_user);

        String l_transEntryName;
        FileSystemEntry l_fse = p_task.getFlowInstance().getWorkflowTarget();
        // When the flow instance returns no target, a translated not-found text stands in for the
        // name, so this row always gets a value.
        if (l_fse != null)
        {
            // The entry's own name is shown as is, without translation.
            l_transEntryName = l_fse.getName();
        }
        else
        {
           l_transEntryName = translate("XM_LABEL_WF_FILE_NOT_FOUND");
        }
        set(translate("XM_LABEL_WF_NOTIFIER_WFENTRY"),
                l_transEntryName);
    }

    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/WorkflowAssociatedEntryRow.java#1 $");}}
