/*
 * Step definition for the classify user task, which is a task backed by ClassifyTaskRuntimeData.
 * It is complete at runtime once it has an owner, either the initiator or an explicitly set owner.
 * Its classification data counts as complete when at least one document class name is listed, and
 * the collapsed text then reports how many names there are.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

public class ClassifyTaskStep extends ClassificationStepBase
{
    protected void initialize()
    {
    }

    public boolean isDesignTimeDataComplete()
    {
        return true;
    }

    public boolean isRuntimeDataComplete()
    {
        // Complete when the initiator owns the task or an owner has been chosen; without either,
        // the step is incomplete.
        return isTaskOwnerInitiator() || getTaskOwner() != null;
    }

    public String getCollapsedStepText()
    {
        if(isClassificationDataComplete()) {
            // The label receives the number of listed classes, so a list of three names fills it
            // with 3.
            return DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY_TASK_WITH", new Object[] {getDocumentClassNameList().size()}, getContext());
        } else {
            return DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY_TASK", getContext());
        }
    }

    public String getStepUserLabel()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY_TASK", getContext());
    }

    public String getDefaultRuntimeParameterInstructions()
    {
        return "XM_LABEL_WF_CLASSIFY_TASK_RT_PAR_INSTRS";
    }

    public String getInputNodeRuntimeDataClassName()
        throws WorkflowException 
    {
        return ClassifyTaskRuntimeData.class.getName();
    }

    public String getDefaultTaskInstruction()
    {
        return "XM_MESSAGE_WF_CLASSIFY_TASK_DEF_INSTR";
    }

    public boolean isClassificationDataComplete()
    {
        // An empty class list counts as incomplete, and the collapsed text falls back to the plain
        // label.
        return getDocumentClassNameList().size() > 0;
    }

    public boolean isTask()
    {
        return true;
    }

    public boolean isSetProperty()
    {
        return false;
    }
     static{com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassifyTaskStep.java#1 $");}


}
