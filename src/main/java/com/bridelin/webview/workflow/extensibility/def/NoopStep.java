/*
 * A custom workflow step that does nothing when the flow runs. Its workflow logic opens and at
 * once closes the builder's custom step section. It always reports complete data, writes a fixed
 * empty element and reads nothing back. It also hands out an empty designer handler and a
 * principal id converter of the no-op kind.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

public class NoopStep extends CustomStepBase {

    @Override
    public void addWorkflowLogic(WorkflowBuilder p_builder) throws WorkflowException {
        // The node name from startAddingCustomStepLogic goes straight back to
        // finishAddingCustomStepLogic, so no node is added in between.
        String l_node=p_builder.startAddingCustomStepLogic(this);
        p_builder.finishAddingCustomStepLogic(l_node);
    }

    @Override
    public String getCollapsedStepText() {
        return "XM_LABEL_WF_DO_NOTHING"; //$NON-NLS-1$
    }

    @Override
    public String getStepUserLabel() {
        return "XM_LABEL_WF_DO_NOTHING"; //$NON-NLS-1$
    }

    /**
     * There is no data to fill in, so this step is never a reason for isReadyToSave to report an
     * error.
     */
    @Override
    public boolean isDesignTimeDataComplete() {
        return true;
    }

    /**
     * Always true, so createWorkflowLogic never refuses to build because of this step.
     */
    @Override
    public boolean isRuntimeDataComplete() {
        return true;
    }

    @Override
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException {
        //nothing to parse
    }

    @Override
    public String saveToXml(boolean p_forPersist) {
        // No attributes or children are written, which is why readFromXml has nothing to parse.
        return "<com_bridelin_noopstep/>\n"; //$NON-NLS-1$
    }

    @Override
    public boolean isPredicate() {
        return false;
    }

    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
        return new EmptyDesignerHandler();
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/NoopStep.java#1 $"); //$NON-NLS-1$
    }

	@Override
	public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
		return new NoopPrincipalIdConvertor();
	}
    
}
