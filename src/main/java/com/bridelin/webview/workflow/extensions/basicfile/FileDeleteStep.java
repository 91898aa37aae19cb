package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.EmptyDesignerHandler;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/**
  * This step corresponds to the "Delete document" command, and
  *  allows declaratively deleting resources.
  *
  */
public class FileDeleteStep extends FileActionStep {

    /**
      * Add the version info to the class version cache...
      */
    static {
        // Registers this file's revision string once, when the class is first loaded, so the class
        // version cache can report it.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/FileDeleteStep.java#1 $");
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
        return DocflowDispatcher.trans("XM_LABEL_WF_DELETE_FILE", getContext()) ;
    }

    /**
      * To be overridden by sub-classes.
      * @return String that will be used for task argument. This will determine what
      *  task (FileStepTask) method will be called at runtime.
      */
    @Override
    public String getTaskActionArgument() {
        // This argument selects the FileStepTask method run at runtime, so it has to stay "delete"
        // for deletion to be dispatched.
        return "delete" ;
    }

    /**
      * Should return the step text as it is rendered on collapsed nodes
      * @return text to display for the step
      */
    @Override
    public String getCollapsedStepText() {
        // Uses the delete label key with the (always empty) short directory name as its only
        // argument.
        return DocflowDispatcher.trans("XM_LABEL_WF_DELETE_FILE_NAME", new
            Object[]{getShortDirName()}, getContext()) ;
    }


    /**
      * To be overridden by sub-classes.
      * @return String The user label.
      */
    @Override
    public String getStepUserLabel() {
        return  DocflowDispatcher.trans("XM_LABEL_WF_DELETE_FILE", getContext()) ;
    }


    /**
      * returns short display name of the directory affected by this step (if the step affects a dir)
      * in this case it's not of much use.
      */
    @Override
    protected String getShortDirName() {
        // Always empty here, so the collapsed step text is formatted with an empty directory name.
        return "" ;
    }

    /**
      * Should this type of step support parameterization?
      * @return boolean true if this step should support parameterization
      */
    @Override
    public boolean allowsParameterCollection() {
        // Delete steps collect no runtime parameters, which is why both completeness checks below
        // always return true.
        return false ;
    }


    /**
      * Has all required data been supplied?
      * @return true if this step has all required data.
      */
    @Override
    public boolean isDesignTimeDataComplete() {
        return true ;
    }

    /**
      * Has all required runtime parameter data been supplied?
      * @return true if this step has all required data.
      */
    @Override
    public boolean isRuntimeDataComplete() {
        return true ;
    }


    /**
      * Reads the step using the shared file action parsing.
      * @param p_tree xml parsing tree
      * @throws WorkflowException if parsing of the tree fails
      */
    @Override
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException {
        // Parsing is delegated to the shared FileActionStep reader, since a delete step carries no
        // attributes of its own beyond the action type.
        readFromXmlLocal(p_tree);
    }

    /**
      * Serializes the step as a delete file action.
      * @param p_forPersist true if we're serializing to persist
      *  the definition to the data store (as opposed to serializing
      *  for other purposes)
      * @return xml to be serialized for this step
      */
    @Override
    public String saveToXml(boolean p_forPersist) {
        // The persist flag is ignored; the same delete-action XML is produced whether persisting
        // or not, built by the shared FileActionStep serializer.
        return saveToXml(FileActionStep.ActionType.ACTION_DELETE);
    }

    /**
      * return the UI description of this action
      * @return action description in UI format
      */
    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
        // A delete step has no designer options, so an empty handler is returned instead of a
        // FileActionDesignerUIHandler.
        return new EmptyDesignerHandler();
    }

    /**
     * return a converter which translates and normalizes the used  principals
     *
     * @return the initialized converter
     * @throws WorkflowException if no legal converter can be returned
     */
    @Override
    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
        // No principals are referenced by this step, so a no-op converter is enough for upgrades.
        return new NoopPrincipalIdConvertor();
    }

}
