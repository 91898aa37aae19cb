package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.NoopPrincipalIdConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
  * This step allows locking / unlocking of a resource.
  *
  */
public class FileLockStep extends FileActionStep {

    /**
      * Types of locking
      */
    public static enum LOCK_TYPE {
        /**
          * basic lock
          */
        SIMPLE_LOCK,
        /**
          * lock folder and content
          */
        LOCK_FOLDER_AND_CONTENT,
        /**
          * unlock target
          */
        UNLOCK
    }

    /**
      * Default to simple lock
      */
    private LOCK_TYPE m_lockType = LOCK_TYPE.SIMPLE_LOCK;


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
        return DocflowDispatcher.trans("XM_LABEL_WF_LOCK_FILE", getContext()) ;
    }

    /**
      * To be overridden by sub-classes.
      * @return String that will be used for task argument. This will determine what
      *  task (FileStepTask) method will be called at runtime.
      */
    @Override
    public String getTaskActionArgument() {
        // A single "lock" argument covers all three LOCK_TYPE values, including UNLOCK; which one
        // applies is carried by the lock_type attribute.
        return "lock" ;
    }


    /**
      * Should return the step text as it is rendered on collapsed nodes
      * @return text to display for the step
      */
    @Override
    public String getCollapsedStepText() {
        return DocflowDispatcher.trans("XM_LABEL_WF_LOCK_FILE", getContext()) ;
    }

    /**
      * Should this type of step support parameterization?
      * @return boolean true if this step should support parameterization
      */
    @Override
    public boolean allowsParameterCollection() {
        return false ;
    }


    /**
      * To be overridden by sub-classes.
      * @return String The user label.
      */
    @Override
    public String getStepUserLabel() {
        return  DocflowDispatcher.trans("XM_LABEL_WF_LOCK_FILE", getContext()) ;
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
     * Attribute name shared by readFromXml and saveToXml; changing it breaks reading of
     * definitions that were already saved.
     */
    private static final String LOCK_TYPE_ATTR = "lock_type" ;

    /**
      * Add the version info to the class version cache...
      */
    static {
        // Registers this file's revision string once, when the class is first loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/FileLockStep.java#1 $");
    }

    /**
      * Overriding here...
      * @param p_tree the tree to read
      * @throws WorkflowException if reading fails
      */
    @Override
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException {

        // The element name is unescaped before the compare, so it must match the literal tag that
        // saveToXml writes.
        if (! "com_bridelin_fileaction".equals(WorkflowUtils.unescapeXml(p_tree.getElementName()))) {
            throw new WorkflowException("com_bridelin_fileaction tag expected when parsing custom step XML") ;
        }

        try {
            // valueOf needs the exact enum constant name, matching case, as written by saveToXml.
            // A missing attribute or an unknown value throws, and is reported as a
            // WorkflowException.
            m_lockType = LOCK_TYPE.valueOf(p_tree.getAttribute(LOCK_TYPE_ATTR)) ;
        }
        catch (Exception e) {
            // The original exception is dropped, so the message does not say whether the attribute
            // was missing or had an unknown value.
            throw new WorkflowException("Can't parse lock type attribute") ;
        }

    }

    /**
      * Overriding here...
      * @param p_forPersist true if we're serializing to persist
      *  the definition to the data store (as opposed to serializing
      *  for other purposes)
      * @return xml generated
      */
    @Override
    public String saveToXml(boolean p_forPersist) {

        // Writes the action type and lock type as single-quoted attributes on an empty element.
        // For example, with UNLOCK: <com_bridelin_fileaction type='...' lock_type='UNLOCK'
        // ></com_bridelin_fileaction>. Both values are escaped, so a quote can't end an attribute
        // early.
        String l_result =
            "<" + "com_bridelin_fileaction" + " " +
            "type" +
            "='" +
            WorkflowUtils.escapeXml(FileActionStep.ActionType.ACTION_LOCK.toString()) +
            "' " +
            LOCK_TYPE_ATTR +
            "='" +
            WorkflowUtils.escapeXml(m_lockType.toString()) +
            "' " +
            "></" +
            "com_bridelin_fileaction" +
            ">";

        return l_result ;

    }

    /**
      * return the UI description of this action
      */
    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
        FileActionDesignerUIHandler l_han = new FileActionDesignerUIHandler() ;
        // The LOCK designer type lets the designer edit the lock type.
        l_han.setType(FileActionDesignerUIHandler.Type.LOCK);
        return l_han ;
    }

    /**
      * @return the lock type
      */
    public LOCK_TYPE getLockType() {
        return m_lockType;
    }

    /**
      * set the lock type
      * @param p_lockType the lock type to set
      */
    public void setLockType(LOCK_TYPE p_lockType) {
        // Null is accepted here, but saveToXml would then throw when it calls toString on it.
        m_lockType = p_lockType;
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
