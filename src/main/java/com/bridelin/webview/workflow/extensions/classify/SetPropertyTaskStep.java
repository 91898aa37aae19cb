/*
 * Defines a workflow classification step that is a task for setting a single property, working on
 * the classification data inherited from ClassificationStepBase. The first entry in that data's
 * property list is treated as the selected property, and its presence makes classification data
 * complete. Runtime data is complete once there is also a task owner, or the initiator owns the
 * task. The collapsed text names that property when there is one, and the input node's runtime
 * data is handled by SetPropertyTaskRuntimeData.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

import java.util.List;

public class SetPropertyTaskStep extends ClassificationStepBase 
{
    static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/SetPropertyTaskStep.java#1 $");
    }
    

    public SetPropertyTaskStep()
    {
        super();
    }
    
    /**
     * Nothing has to be configured at design time, so completeness is checked only against
     * classification and runtime data.
     */
    public boolean isDesignTimeDataComplete()
    {
        return true;
    }    
    

    public boolean isRuntimeDataComplete()
    {
        return isClassificationDataComplete() && 
                              ( isTaskOwnerInitiator() || getTaskOwner() != null );
    }
    


    public String getCollapsedStepText()
    {
        // The completeness check guarantees a non-empty property list, so index 0 below exists.
        if ( isClassificationDataComplete() )
            return DocflowDispatcher.trans(
                "XM_LABEL_WF_SET_ONE_PROPERTY_TASK_WITH",
                new Object[] { 
                    getClassificationData().getProperties().get( 0 ).getPropertyName() },
                getContext() );
        
        return DocflowDispatcher.trans( 
                      "XM_LABEL_WF_SET_ONE_PROPERTY_TASK",
                      getContext() );
    }
    


    public String getStepUserLabel()
    {
        return DocflowDispatcher.trans( "XM_LABEL_WF_SET_ONE_PROPERTY_TASK",
                                                      getContext() );
    }


    public String getDefaultRuntimeParameterInstructions()
    {
        return "XM_LABEL_WF_SET_ONE_PROPERTY_TASK_RT_PAR_INSTRS";
    }
    


    public String getInputNodeRuntimeDataClassName()
        throws WorkflowException
    {
        return SetPropertyTaskRuntimeData.class.getName();
    }
    


    public String getDefaultTaskInstruction()
    {
        return "XM_MESSAGE_WF_SET_ONE_PROPERTY_TASK_DEF_INSTR";
    }    
    


    public boolean isClassificationDataComplete()
    {
        return ( getSelectedPropertyData() != null );
    }
    

    public boolean isTask()
    {
        return true;
    }
    

    public boolean isSetProperty()
    {
        return true;
    }
    


    protected void initialize() 
    {
        // do nothing here
    }


    /**
     * Returns the first property of the classification data, or null when there is no
     * classification data or its property list is empty; extra entries are ignored.
     */
    private PropertyData getSelectedPropertyData()
    {        
        ClassificationData l_classData = getClassificationData();
        
        if ( l_classData != null )
        {
            List<PropertyData> l_properties = l_classData.getProperties();
        
            // a weak check for a correct number of selected properties
            if ( l_properties.size() < 1 )
            {
                return null;
            }
        
            return l_properties.get( 0 );
        }
        
        return null;
    }
}
