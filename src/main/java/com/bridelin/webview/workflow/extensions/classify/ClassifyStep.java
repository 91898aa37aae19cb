/*
 * Step definition for the classify step. It needs no design-time input, is not a task, and is
 * complete at runtime once classification data is present. Its collapsed text names the chosen
 * document class when data exists and otherwise shows the plain classify label. It has no input
 * node runtime data class, and asking for one throws.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

public class ClassifyStep extends ClassificationStepBase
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
        return isClassificationDataComplete();
    }

    public String getCollapsedStepText()
    {
        if(isClassificationDataComplete()) {
            // Reached only when classification data is non-null; with document class "Invoice",
            // the "with" label is filled with "Invoice".
            return DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY_WITH", new Object[] {getClassificationData().getDocumentClassName()}, getContext());
        } else {
            return DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY", getContext());
        }
    }

    public String getStepUserLabel()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_CLASSIFY", getContext());
    }

    public String getDefaultRuntimeParameterInstructions()
    {
        // This and the default task instruction return message keys, not translated text.
        return "XM_LABEL_WF_CLASSIFY_RT_PAR_INSTRS";
    }

    public String getInputNodeRuntimeDataClassName()
        throws WorkflowException 
    {
        throw new WorkflowException("ClassifyStep does not support this method.");
    }

    public String getDefaultTaskInstruction()
    {
        return "XM_MESSAGE_WF_CLASSIFY_DEF_INSTR";
    }

    public boolean isClassificationDataComplete()
    {
        return getClassificationData() != null;
    }

    public boolean isTask()
    {
        return false;
    }

    public boolean isSetProperty()
    {
        return false;
    }
     static{com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassifyStep.java#1 $");}


}
