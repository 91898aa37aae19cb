/*
 * Links a parameter collection task to the parameter collector. getDataForParameterCollector
 * rebuilds the template and its metadata from the XML strings stored in the task's
 * ParameterCollectionStep. returnFromCollector records the flow started there and completes the
 * task. The casts require the task's step data to be a ParameterCollectionStep and its runtime
 * data a ParameterCollectionRtData, or they throw ClassCastException.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.internal.DataForParameterCollectorRedirection;
import com.bridelin.workflow.api.WorkflowException;

public class ParameterCollectionTaskDetailUIHandler extends TaskDetailUIHandler {

    @Override
    public String getTaskDetailJSPName() throws WorkflowException {
        return "...callCollector";
    }
    
    @Override
    public DataForParameterCollectorRedirection getDataForParameterCollector(ExtensibleTaskInstance p_task, Context p_context) throws WorkflowException 
    {
        TemplateMetadata l_data=new TemplateMetadata(((ParameterCollectionStep)p_task.getStepData()).getTemplateMetadataXml());
        // The collector gets the stored metadata with saving turned off.
        l_data.disableSaving();
        // The template is parsed with p_fromPersistent true, so the step ids stored in the XML are
        // kept and not generated anew.
        return new DataForParameterCollectorRedirection(p_task.getFlowInstance().getWorkflowTarget(), 
                                                        new ExtensibleTemplate(((ParameterCollectionStep)p_task.getStepData()).getTemplateXml(), true, p_context), 
                                                        l_data);
    }

    @Override
    public String returnFromCollector(boolean p_wasCancelled, ExtensibleFlowInstance p_newInstance, ExtensibleTaskRuntimeData p_taskData, Context p_context) throws WorkflowException
    {
        // On cancel, or when no instance was started, the task is left open; either way the user
        // is sent back to the task list.
        if (!p_wasCancelled && p_newInstance!=null)
        {
            ((ParameterCollectionRtData)p_taskData).setStartedFlow(p_newInstance.getWorkflowInstanceID());
            p_taskData.getExtensibleTask().setCompleted();
        }
        return "...tasklist";
    }
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ParameterCollectionTaskDetailUIHandler.java#1 $"); //$NON-NLS-1$
    }

}
