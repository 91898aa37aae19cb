package com.bridelin.webview.workflow.extensions.updatepermission;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.CustomSimpleBasicStep;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.updatepermission.upgrade.UpdatePermissionStepConvertor;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/** 
 * This class represents the design-time data for the "Update Permissions" step. 
 * Runtime data (the permissions that need to be updated) is also stored by this class.
 */
public class UpdatePermissionStep extends CustomSimpleBasicStep {
    /**
     * Created once per step and never replaced, so getPermissionData always hands back the same
     * live object that the UI handler and the convertor change in place.
     */
    private UpdatePermissionData m_updatePermissionData = new UpdatePermissionData();  

    /**
     * Creates the user interface handler class for this step.
     * @return A new instance of the <code>UpdatePermissionUIHandler</code> class
     */
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
        // A new handler is made on each call, so no page state is shared between calls.
        return new UpdatePermissionUIHandler();
    }

    /**
     * This method returns a String representation of this <code>UpdatePermissionStep</code> object.
     * This is displayed on the step's icon in the flow.
     *
     * @return A String representation of this step
     */
    public String getCollapsedStepText() {
        // This, getStepUserLabel and getTaskTypeName all translate the same key, so the icon text,
        // the label and the type name always match.
        return DocflowDispatcher.trans("XM_LABEL_MANAGE_PERMISSIONS", getContext());
    }

    /**
     * Returns the current user label for this step. This is displayed by the workflow designer 
     * under the name of this step in the flow.
     *
     * @return The user label for this step
     */
    public String getStepUserLabel() {
        return DocflowDispatcher.trans("XM_LABEL_MANAGE_PERMISSIONS", getContext());
    }

    /** 
     * Reads the design-time data for this step from an XML representation and 
     * stores it in an <code>UpdatePermissionData</code> object.
     * @param p_tree The XML representation of the design-time data for this step
     * @exception WorkflowException if the XML cannot be read
     */
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException {
    	// Fills the existing data object rather than replacing it, so references already held by
    	// others still see the loaded rows.
    	getPermissionData().readFromXml(p_tree);
    }

    /** 
     * Stores the design-time data for this step in XML format. This method calls the <code>saveToXml</code>
     * method on the <code>UpdatePermissionData</code> object to generate the XML.
     * @param p_forPersist Either <code>true</code> to store the design-time data for this step into
     *        the database or <code>false</code> to export the workflow design-time data. In this case the method ignores <code>p_forPersist</code>.
     * @return The XML representation of the design-time data for this step
     */
    public String saveToXml(boolean p_forPersist) {
    	// p_forPersist is ignored, so storing to the database and exporting give the same XML.
    	return getPermissionData().saveToXml();
    }

    /**
     * Checks if all of the runtime data required by this step is available.
     * The data is always considered complete.
     * @return <code>true</code>
     */
    public boolean isRuntimeDataComplete() {
    	// Always true, so the step never reports missing runtime data, even with no permission
    	// rows.
    	return true;
    }
    
    /**
     * Checks if all of the design-time data required by this step is available.
     * The data is always considered complete.
     * @return <code>true</code>
     */
    public boolean isDesignTimeDataComplete() {
    	// Always true, so a step with no permission rows still counts as fully designed.
    	return true;
    }

    /**
     * Returns a fully-qualified class name to execute when this step is run. This will be the
     * class file for the <code>UpdatePermissionAction</code> class.
     * @return A fully-qualified class name for the <code>UpdatePermissionAction</code> class
     * @see com.bridelin.webview.workflow.extensions.updatepermission.UpdatePermissionAction
     */
    public String getActionClassName() {
        // The class name is what gets returned; renaming or moving UpdatePermissionAction changes
        // this value.
        return UpdatePermissionAction.class.getName();    	
    }
    
    /** 
     * Returns the type name of this step.
     * @return A user label for this step
     */
    public String getTaskTypeName() {
        return DocflowDispatcher.trans("XM_LABEL_MANAGE_PERMISSIONS", getContext());
    }
    
    /**
     * Returns the {@link UpdatePermissionData} object which holds design time data required by this step.
     * @return A reference to the {@link UpdatePermissionData} object
     */
    public UpdatePermissionData getPermissionData() {
        return m_updatePermissionData;
    }
    
    /**
     * Determines whether steps of this type accept parameter collection. 
     * This method always returns <code>true</code> for the Update Permission step. 
     *
     * @return <code>true</code> (steps of this type accept parameter collection)
     */
    public boolean allowsParameterCollection() {
        return true;
    }
    
    /**
     * A new convertor is made on each call; it carries no state of its own.
     */
    public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
        return new UpdatePermissionStepConvertor();
    }

    static {
        // Registers this class with ClassVersionCache when the class is loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/updatepermission/UpdatePermissionStep.java#1 $");
    }
}
