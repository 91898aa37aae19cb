package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;

/**
 * Special type of group with preferences (not configurable(yet) though), containing the enter
 * complex of workflow steps.
 */
public class RootStep extends StepGroup {

    public RootStep(Context p_context) {
        super(p_context);
    }

    @Override
    protected boolean canInsertSteps() {
        // The root always accepts inserted steps, so a template can grow from an empty root.
        return true;
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/RootStep.java#1 $"); //$NON-NLS-1$
    }

}
