package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Task runtime data of the SetProperty step.
 *
 * @see com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData
 */
public class SetPropertyTaskRuntimeData extends ClassificationTaskRuntimeData
    {
    /**
     * Task name UI string.
     *
     * @return Task name UI string.
     * @throws WorkflowException When the translation fails.
     */
    public String getTaskTypeName() throws WorkflowException
        {
        // This uses a separate message key from SetPropertyRuntimeData, so the task form and the
        // automatic step have different names.
        return DocflowDispatcher.trans
            ("XM_LABEL_WF_SET_ONE_PROPERTY_TASK_SET_DATA",getCurrentUser());
        }


    /**
     * This method overrides the method <tt>isSetProperty</tt> in the base class.<br>
     * It is used while processing to check whether the task is for the SetPropertyStep.<br>
     * 
     * @return true, because the represented task is a task for SetPropertyStep
     */
    public boolean isSetProperty()
    	{
    	// Processing code uses this flag to route the task to SetPropertyStep handling instead of
    	// general classification.
    	return true;
    	}
    

    static
        {
        ClassVersionCache.
            addClass
                     ( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/SetPropertyTaskRuntimeData.java#1 $" );
        }

    }
