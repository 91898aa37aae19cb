/*
 * Runtime data for the classify step, which reports itself as non-interactive and gives a task
 * type label translated for the current user.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.workflow.api.WorkflowException;

public class ClassifyRuntimeData extends ExtensibleTaskRuntimeData
{
    public final boolean isInteractive()
        throws WorkflowException
    {
        return false;
    }
    public String getTaskTypeName()
        throws WorkflowException
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY", getCurrentUser());
    }
     static{com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassifyRuntimeData.java#1 $");}


}
