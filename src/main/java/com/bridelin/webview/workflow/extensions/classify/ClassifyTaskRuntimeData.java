/*
 * Runtime data for the classify user task; isSetProperty is false, so getDocumentClassNames in the
 * base class is allowed, and the task type label is translated for the current user.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

public class ClassifyTaskRuntimeData extends ClassificationTaskRuntimeData
{
    public String getTaskTypeName()
        throws WorkflowException
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY_TASK_SET_DATA", getCurrentUser());
    }

    public boolean isSetProperty()
    {
        return false;
    }
     static{com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassifyTaskRuntimeData.java#1 $");}


}
