package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Runtime data of the SetProperty step. This class overrides
 * <tt>ExtensibleTaskRuntimeData</tt> to provide the localized name of the step.
 * All methods are inherited except the overridden
 * <tt>isInteractive</tt> and <tt>getTaskTypeName</tt>.
 * @see com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData
 */
public class SetPropertyRuntimeData extends ExtensibleTaskRuntimeData
    {
    /**
     * Is in interactive step.
     *
     * @return Always <tt>false</tt>.
     * @throws WorkflowException never throws.
     * @see ExtensibleTaskRuntimeData#isInteractive
     */
    public final boolean isInteractive() throws WorkflowException
        {
        // A set-property step runs with no user interaction, so the result is fixed at false and
        // final, and subclasses cannot turn it back on.
        return (false);
        }

    
    /**
     * Task name UI string.
     *
     * @return Task name UI string.
     * @throws WorkflowException When the translation fails.
     * @see ExtensibleTaskRuntimeData#getTaskTypeName
     */
    public String getTaskTypeName() throws WorkflowException
        {
        // The label is translated for the current user of the running task, not a design-time
        // context.
        return DocflowDispatcher.trans
            ("XM_LABEL_WF_SET_ONE_PROPERTY",getCurrentUser());
        }


    static
        {
            ClassVersionCache.addClass
                ( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/SetPropertyRuntimeData.java#1 $" );
        }

    }
