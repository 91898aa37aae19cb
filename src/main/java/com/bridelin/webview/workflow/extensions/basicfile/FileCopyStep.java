/*
 * The copy variant of the file-action step. It inherits the selected target entry and the
 * overwrite flag from FileCopyMoveStepBase and stores them in XML with the ACTION_COPY type.
 * Execution goes to FileStepAction with the argument "copy". The designer handler is set to COPY
 * so that it includes the copy JSP and stores the posted entry and overwrite flag back into this
 * step.
 */
package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;

public class FileCopyStep extends FileCopyMoveStepBase
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/FileCopyStep.java#1 $");
    }

    /**
     * Default constructor.
     */
    public FileCopyStep()
    {
    }

    /** {@inheritDoc} */
    @Override
    public String getActionClassName()
    {
        return FileStepAction.class.getName();
    }

    /** {@inheritDoc} */
    @Override
    public String getTaskTypeName()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_COPY_FILE", getContext());
    }

    /** {@inheritDoc} */
    @Override
    public String getTaskActionArgument()
    {
        return "copy";
    }

    /** {@inheritDoc} */
    @Override
    public String getCollapsedStepText()
    {
        // getShortDirName cuts entries longer than 40 characters to their first 39 plus "...", and
        // uses the choose-directory label when the entry is empty.
        return DocflowDispatcher.trans("XM_LABEL_WF_COPY_FILE_TO", new Object[] { getShortDirName() }, getContext());
    }

    /** {@inheritDoc} */
    @Override
    public String getDefaultRuntimeParameterInstructions()
    {
        return "XM_LABEL_WF_DEFAULT_COPY_RT_PAR_INSTRS";
    }

    /** {@inheritDoc} */
    @Override
    public String getStepUserLabel()
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_COPY_FILE", getContext());
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDesignTimeDataComplete()
    {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRuntimeDataComplete()
    {
        // setSelectedEntry maps null to "", so an unset target has length 0 and the data counts as
        // incomplete.
        return getSelectedEntry().length() > 0;
    }

    /** {@inheritDoc} */
    @Override
    public String saveToXml(boolean p_forPersist)
    {
        // p_forPersist is ignored. doSaveToXml adds the overwrite_flag attribute, which the base
        // readFromXml reads back and treats as false when it is absent.
        return super.doSaveToXml(ActionType.ACTION_COPY);
    }

    /** {@inheritDoc} */
    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        FileActionDesignerUIHandler l_han = new FileActionDesignerUIHandler();
        // The COPY type makes the handler return com_bridelin_fileaction_copy.jsp.
        l_han.setType(FileActionDesignerUIHandler.Type.COPY);
        return l_han;
    }

    /** {@inheritDoc} */
    @Override
    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
        // Copy steps hold no principal IDs, so conversion does nothing.
        return new NoopPrincipalIdConvertor();
    }
}
