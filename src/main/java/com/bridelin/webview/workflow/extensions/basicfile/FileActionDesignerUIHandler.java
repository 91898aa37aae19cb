package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Workflow designer UI handler class for copy/move/lock actions.
 *
 **/
public class FileActionDesignerUIHandler extends WorkflowDesignerUIHandler
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/FileActionDesignerUIHandler.java#1 $");
    }

    /** Type of supported actions. */
    public enum Type
    {
        /** Copy. */
        COPY,
        /** Move. */
        MOVE,
        /** Lock. */
        LOCK
    }

    /** HTTP parameter name used for directory selection. */
    public static final String PARAM_SELECTED_ENTRY = "selectedEntry";

    /** HTTP parameter name used for a lock flag. */
    public static final String PARAM_LOCK_FLAG = "lockFlag";

    /** HTTP parameter name used for a recursive lock flag. */
    public static final String PARAM_RECURSIVE_LOCK_FLAG = "recursiveLockFlag";

    /** HTTP parameter name used for an overwrite flag. */
    public static final String PARAM_OVERWRITE_FLAG = "overwriteFlag";

    private Type m_type = Type.COPY;

    /**
     * Sets the type of this handler.
     *
     * @param p_type type of the action
     */
    public void setType(Type p_type)
    {
        m_type = p_type;
    }

    /** {@inheritDoc} */
    @Override
    public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp, RequestData p_dataForJsp,
            CustomStepBase p_stepData) throws WorkflowException
    {
        FileActionStep l_data = (FileActionStep) p_stepData;
        if (l_data instanceof FileLockStep) {
            FileLockStep l_lockStep = (FileLockStep) l_data;
            // The recursive type stays null when its parameter is absent.
            FileLockStep.LOCK_TYPE l_lockType = null, l_recursiveLockType = null;
            try {
                // A missing or unknown lock flag makes valueOf throw, which is reported as a parse
                // failure.
                l_lockType = FileLockStep.LOCK_TYPE.valueOf(p_dataFromJsp.getParameterValue(PARAM_LOCK_FLAG));
                if (p_dataFromJsp.getParameterValue(PARAM_RECURSIVE_LOCK_FLAG) != null) {
                    l_recursiveLockType = FileLockStep.LOCK_TYPE.valueOf(p_dataFromJsp
                            .getParameterValue(PARAM_RECURSIVE_LOCK_FLAG));
                }
            } catch (Exception e) {
                throw new WorkflowException("Can't parse lock type.");
            }
            // A simple lock becomes a folder-and-content lock only when the recursive flag asks for it
            if (l_lockType == FileLockStep.LOCK_TYPE.SIMPLE_LOCK
                    && l_recursiveLockType != null
                    && l_recursiveLockType == FileLockStep.LOCK_TYPE.LOCK_FOLDER_AND_CONTENT)
                l_lockType = FileLockStep.LOCK_TYPE.LOCK_FOLDER_AND_CONTENT;
            l_lockStep.setLockType(l_lockType);
        }

        // Lock and copy/move checks are independent, so one step type may pass through both.
        if (l_data instanceof FileCopyMoveStepBase)
        {
            FileCopyMoveStepBase l_copyMoveStep = (FileCopyMoveStepBase) l_data;
            // A missing overwrite parameter parses as false.
            Boolean l_overwriteFlag = Boolean.parseBoolean(p_dataFromJsp.getParameterValue(PARAM_OVERWRITE_FLAG));
            l_copyMoveStep.setOverwriteFlag(l_overwriteFlag);
        }

        // A null entry is stored as "" by setSelectedEntry.
        String l_dest = p_dataFromJsp.getParameterValue(PARAM_SELECTED_ENTRY);
        l_data.setSelectedEntry(l_dest);
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public String getJSPToInclude()
    {
        // Any type other than COPY or MOVE falls through to the lock page.
        if (m_type == Type.COPY)
            return "com_bridelin_fileaction_copy.jsp";
        else if (m_type == Type.MOVE)
            return "com_bridelin_fileaction_move.jsp";
        else
            return "com_bridelin_fileaction_lock.jsp";
    }

}
