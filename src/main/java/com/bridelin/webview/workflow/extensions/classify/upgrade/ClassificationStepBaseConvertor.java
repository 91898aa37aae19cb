/*
 * Converts principal IDs held by classification steps during an upgrade, through the
 * PrincipalIdConverter hooks. The only principal ID a step carries is its task owner.
 * getStepDataPrincipalIds reports it, the caller maps it, and saveConvertedStepDataPrincipalIds
 * writes the mapped ID back after checking that the owner is unchanged. Runtime data and global,
 * task and step variables report no IDs, so their hooks return empty arrays or null.
 */
package com.bridelin.webview.workflow.extensions.classify.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.classify.ClassificationStepBase;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.VariableValue;

public class ClassificationStepBaseConvertor extends PrincipalIdConverter 
{
    static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/upgrade/ClassificationStepBaseConvertor.java#1 $");
    }


    public ClassificationStepBaseConvertor()
    {
    }    
    
    /**
     * Returns a one-element array with the task owner, or an empty array when the step has no
     * owner; a step that is not a ClassificationStepBase is rejected.
     */
    public String[] getStepDataPrincipalIds(CustomStepBase p_step) 
    	throws WorkflowException 
    {
        if (! (p_step instanceof ClassificationStepBase) )
        	throw new WorkflowException(
        			"ClassificationStepBaseConvertor:15 Step should be instance of ClassificationStepBase");
        
        ClassificationStepBase l_classificationStep = (ClassificationStepBase )p_step;
        if (l_classificationStep.getTaskOwner() != null)
        	return new String[] {l_classificationStep.getTaskOwner()};
        else
        	return new String[0];
    }

    public void saveConvertedStepDataPrincipalIds(String[] p_newPIDs, 
                                                  String[] p_oldPIDs, 
                                                  CustomStepBase p_step)
        throws WorkflowException 
    {
        if (! (p_step instanceof ClassificationStepBase) )
        	throw new WorkflowException(
        			"ClassificationStepBaseConvertor:24 Step should be instance of ClassificationStepBase");

        ClassificationStepBase l_classificationStep = (ClassificationStepBase )p_step;
        
        // A classification step holds at most one owner, so a mapping that yields several IDs
        // cannot be stored.
        if (p_newPIDs.length > 1)
            throw new WorkflowException(
            		"ClassifictionStepBaseConvertor:27, Unexpected length of converted principal ID array");
        
        // The owner is replaced only when exactly one new ID is given, it is neither null nor
        // empty, and it differs from the old ID; otherwise the step is left as it is.
        if (p_newPIDs.length == 1 && p_newPIDs[0] != null 
        		&& !"".equals(p_newPIDs[0])
        		&& !p_newPIDs[0].equals(p_oldPIDs[0])) {
        	// The old ID must still be the current owner. For example, with old "u1" and new "u2",
        	// an owner of "u1" becomes "u2", while an owner of "u3" raises an exception.
        	if (p_oldPIDs[0].equals(l_classificationStep.getTaskOwner()))
        		l_classificationStep.setTaskOwner(p_newPIDs[0]);
        	else
        		throw new WorkflowException(
        				"ClassificationStepBaseConverter:36, "
        				+ "Error when saving converted principal IDs : Old principal ID and current principal ID "
        				+ "does not match");
        }
    }

    /**
     * Classification steps keep no principal IDs in flow runtime data, so there is nothing to
     * report here or to save in saveRuntimeDataPrincipalIds.
     */
    public String[] getRuntimeDataPrincipalIds(ExtensibleFlowInstance p_flow,
                                               CustomStepBase p_step)
        throws WorkflowException 
    {
        // no runtime data
        return new String[0];
    }

    public void saveRuntimeDataPrincipalIds( String[] p_newPIDs,
                                             String[] p_oldPIDs,
                                             ExtensibleFlowInstance p_flow,
                                             CustomStepBase p_step)
        throws WorkflowException 
    {
        // no runtime data
    }

    public String[] getGlobalVariableNamesContainingPIDs( CustomStepBase p_step)
        throws WorkflowException 
    {
        // no global variables
        return new String[0];
    }

    public String[] getTaskVariableNamesContainingPIDs( CustomStepBase p_step)
        throws WorkflowException 
    {
        // no task variable
        return new String[0];
    }

    public String[] getStepVariableNamesContainingPIDs( CustomStepBase p_step)
        throws WorkflowException 
    {
        // no step variable
        return new String[0];
    }

    public String[] getPIDsForVariable(
                            String p_varName, VariableScope p_scope,
                            VariableValue p_value) throws WorkflowException 
    {
        return new String[0];
    }

    public VariableValue convertVariableValue( String p_varName,
                                               VariableScope p_scope,
                                               String[] p_oldPIDs,
                                               String[] p_newPIDs,
                                               VariableValue p_oldValue)
        throws WorkflowException 
    {
        // No variables are reported as holding IDs, so there is no value to convert and null is
        // returned.
        return null;
    }

}
