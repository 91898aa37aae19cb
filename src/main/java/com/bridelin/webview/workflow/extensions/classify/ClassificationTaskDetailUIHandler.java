/*
 * Sends the classification user task's detail view into an edit subflow and applies the subflow's
 * result to the task when it returns. getInitialPage wraps the runtime data in a
 * ClassificationTaskEditController registered under a fixed id. returnFromSubflow matches that id,
 * then either reassigns the task or stores the classification data and completes the task. Every
 * path shown returns the same tasklist page name.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.workflow.api.WorkflowException;

public class ClassificationTaskDetailUIHandler
    extends TaskDetailUIHandler
{

    /**
     * The same id registers the subflow in getInitialPage and recognises it in returnFromSubflow,
     * so the two uses must stay identical.
     */
    public static final String VALUE_CLASSIFICATION_TASK_EDIT_CONTROLLER = "classificationTaskEditControler";

    private boolean m_isSetProperty;

    public ClassificationTaskDetailUIHandler(boolean p_isSetProperty)
    {
        m_isSetProperty = p_isSetProperty;
    }

    public String getTaskDetailJSPName()
        throws WorkflowException
    {
        return "";
    }

    public String getInitialPage(String p_firstJspPage, ExtensibleTaskRuntimeData p_taskData)
        throws WorkflowException
    {
        // The cast requires the runtime data to be a ClassificationTaskRuntimeData; any other type
        // fails with ClassCastException before the subflow starts.
        ClassificationTaskRuntimeData l_rtData = (ClassificationTaskRuntimeData)p_taskData;
        return callSubflowController(new ClassificationTaskEditController(l_rtData), VALUE_CLASSIFICATION_TASK_EDIT_CONTROLLER);
    }

    public String updateRuntimeDataFromJsp(RequestData p_dataFromJsp, ExtensibleTaskRuntimeData p_taskData)
        throws WorkflowException
    {
        return "...tasklist";
    }

    public boolean isSetProperty()
    {
        return m_isSetProperty;
    }

    public String returnFromSubflow(SubflowController p_subflow, String p_id, ExtensibleTaskRuntimeData p_taskData, Context p_context)
        throws WorkflowException
    {
        // A return from a subflow with any other id changes nothing and goes straight back to the
        // tasklist.
        if(VALUE_CLASSIFICATION_TASK_EDIT_CONTROLLER.equals(p_id)) {
            ClassificationTaskRuntimeData l_rtData = (ClassificationTaskRuntimeData)p_taskData;
            ClassificationTaskEditController l_controller = (ClassificationTaskEditController)p_subflow;
            // A cancelled edit leaves the task as it was, neither reassigned nor completed.
            if(!l_controller.isCancelled()) {
                if(l_controller.reassignRequest()) {
                    SafePrincipal l_safePrincipal = WorkflowWebuiCommon.findPrincipalSafe(l_controller.getReassignPrincipalId());
                    // Only user or group principals can take the task; any other principal raises
                    // an exception and the task stays with its current actor.
                    if(l_safePrincipal.isUserOrGroup()) {
                        l_rtData.getExtensibleTask().reassign(l_safePrincipal.getActorValue());
                    } else {
                        throw new WorkflowException("Task can be reasigned only to user or group.");
                    }
                } else {
                    // The data is stored before completion, and setClassificationData throws on
                    // null, so a task is never completed without stored classification data.
                    l_rtData.setClassificationData(l_controller.getClassificationData());
                    l_rtData.getExtensibleTask().setCompleted();
                }
            }
        }
        return "...tasklist";
    }
     static{com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationTaskDetailUIHandler.java#1 $");}


}
