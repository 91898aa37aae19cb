package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;

/**
  * Move step
  *
  */
public class FileMoveStep extends FileCopyMoveStepBase {

    /**
      * Add the version info to the class version cache...
      */
    static {
        // Registers this file's revision string once, when the class is first loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/FileMoveStep.java#1 $");
    }

    /**
      * override in sub-classes to return the specific specialized action impl. class name
      * @return name of the step's workflow action
      */
    @Override
    public String getActionClassName() {
        return FileStepAction.class.getName() ;
    }

    /**
      * To be overridden by sub-classes.
      * @return String The task type name.
      */
    @Override
    public String getTaskTypeName() {
        return DocflowDispatcher.trans("XM_LABEL_WF_MOVE_FILE", getContext()) ;
    }

    /**
      * To be overridden by sub-classes.
      * @return String that will be used for task argument. This will determine what
      *  task (FileStepTask) method will be called at runtime.
      */
    @Override
    public String getTaskActionArgument() {
        // Selects the FileStepTask method run at runtime for this step.
        return "move" ;
    }

    /**
      * Should return the step text as it is rendered on collapsed nodes
      * @return text to display for the step
      */
    @Override
    public String getCollapsedStepText() {
        // The target directory's short name is put into the collapsed node text, for example "Move
        // to <dir>".
        return DocflowDispatcher.trans("XM_LABEL_WF_MOVE_FILE_TO", new Object[]{getShortDirName()}, getContext()) ;
    }


    /**
      * @return the default value for the move step runtime parameter instructions
      */
    @Override
    public String getDefaultRuntimeParameterInstructions() {
        // Returns the label key itself rather than translated text; the caller resolves it.
        return "XM_LABEL_WF_DEFAULT_MOVE_RT_PAR_INSTRS" ;
    }


    /**
      * To be overridden by sub-classes.
      * @return String The user label.
      */
    @Override
    public String getStepUserLabel() {
        return  DocflowDispatcher.trans("XM_LABEL_WF_MOVE_FILE", getContext()) ;
    }


    /**
      * Has all required data been supplied?
      * @return true if this step has all required data.
      */
    @Override
    public boolean isDesignTimeDataComplete() {
        // The destination may still be supplied at runtime, so design-time data is always treated
        // as complete.
        return true ;
    }

    /**
      * Has all required runtime parameter data been supplied?
      * @return true if this step has all required data.
      */
    @Override
    public boolean isRuntimeDataComplete() {
        // Runtime data counts as complete only once a destination entry is selected; an empty
        // selection leaves the step incomplete. getSelectedEntry must not return null.
        return getSelectedEntry().length() > 0 ;
    }


    /**
      * serialize
      * @param p_forPersist true if we're serializing to persist
      *  the definition to the data store (as opposed to serializing
      *  for other purposes)
      * @return xml generated
      */
    @Override
    public String saveToXml(boolean p_forPersist)
    {
        // Shares its serialization with the copy step through the base class; only the action type
        // differs. The persist flag is ignored.
        return doSaveToXml(FileActionStep.ActionType.ACTION_MOVE);
    }

    /**
      * return the UI description of this action
      * @return action description usable by the task form generator
      */
    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
        FileActionDesignerUIHandler l_han = new FileActionDesignerUIHandler() ;
        // The MOVE designer type tells the designer to offer destination selection.
        l_han.setType(FileActionDesignerUIHandler.Type.MOVE);
        return l_han ;
    }

    /**
     * return a converter which translates and normalizes the used  principals
     *
     * @return the initialized converter
     * @throws WorkflowException if no legal converter can be returned
     */
    @Override
    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
        return new NoopPrincipalIdConvertor();
    }


}
