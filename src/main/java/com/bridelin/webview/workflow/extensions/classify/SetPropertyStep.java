package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

import java.util.List;

/**
 * <p>
 * The SetProperty step. This is plugable step.
 * </p>
 */
public class SetPropertyStep extends ClassificationStepBase
    {

    /**
     * Design time data of this step are always complete.
     *
     * @return Always <tt>true</tt>.
     */
    public boolean isDesignTimeDataComplete() 
        {
        return true;
        }

    
    /**
     * SetProperty step is complete during the runtime when the classification
     * data are complete.
     *
     * @return <tt>true</tt> if the step is complete
     *         and <tt>false</tt> otherwise.
     */
    public boolean isRuntimeDataComplete() 
        {
        return isClassificationDataComplete ();
        }


    /**
     *
     * @return <tt>String</tt> representation of this step. The representation
     * is in depending of the complete of the classification data. If the data
     * is complete -- the <tt>String</tt> contains the name of the selected  
     * property in the <tt>ClassificationData</tt>. Otherwise the method
     * returns the label of the step.
     */
    public String getCollapsedStepText()
        {
        if( isClassificationDataComplete() )
            {
            return DocflowDispatcher.trans
                (
                "XM_LABEL_WF_SET_ONE_PROPERTY_WITH",
                new Object[] 
                    {
                    DocflowDispatcher.trans
                        (
                        getClassificationData().getProperties().get(0)
                                        .getPropertyName(),
                        getContext()
                        )
                    },
                getContext()
                );
            }
        return DocflowDispatcher.trans
            ("XM_LABEL_WF_SET_ONE_PROPERTY",getContext());
        }

    
    /**
     * Name of the step to display.
     *
     * @return Name of the step to display.
     */
    public String getStepUserLabel()
       
        {
        return DocflowDispatcher.trans
            ("XM_LABEL_WF_SET_ONE_PROPERTY",getContext());
        }


    /**
     * Gets key to parameter instructions string.
     *
     * @return Key to parameter instructions key.
     */
    public String getDefaultRuntimeParameterInstructions()
        {
        return "XM_LABEL_WF_SET_ONE_PROPERTY_RT_PAR_INSTRS";
        }


    /**
     * Gets name of input node runtime data class name. This step do not 
     * supports this method.
     *
     * @return Name of runtime data for the classification node
     * @throws WorkflowException Always.
     */
    public String getInputNodeRuntimeDataClassName() throws WorkflowException
        {
        // Unlike other classification steps, this step has no input node, so callers must not ask
        // for its runtime data class.
        throw new WorkflowException("SetPropertyStep does not support this method.");
        }


	  /**
	   * Gets key to default task instructions.
	   * 
	   * @return Default step instructions.
	   */
	  public String getDefaultTaskInstruction() 
		  {
		  return "XM_MESSAGE_WF_SET_ONE_PROPERTY_DEF_INSTR";
		  }


    /**
     * SetProperty method is always complete when the classification data are
     * complete.
     *
     * @return <tt>true</tt> if classification data in the step are complete.
     */
    public boolean isClassificationDataComplete()
        {
        
        // Complete means at least one property data is present; its values are not checked here.
        return getSelectedPropertyData()!=null;
        }

    
    /**
     * @return Allways <tt>false</tt>. This is no task step.
     */
    public boolean isTask()
        {
        return false;
        }


    /**
     * Is set property.
     *
     * @return <tt>true</tt>.
     */
    public boolean isSetProperty()
        {
        return (true);
        }

	  /**
	   * Nothing is set up beyond what the base class does.
	   */
	  protected void initialize() {
	  }

    
    static
        {
        ClassVersionCache.addClass
            ( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/SetPropertyStep.java#1 $" );
        }

    
    /**
     * Returns selected property data.
     * @return The first property data of the classification data. <tt>null</tt>
     *         if no property data exists.
     */
    private PropertyData getSelectedPropertyData()
        {
        ClassificationData l_classData = getClassificationData();
        if( l_classData != null )
            {
            List<PropertyData> l_properties = l_classData.getProperties();
            // The step sets a single property, so only the first entry is used and any further
            // entries are ignored.
            if( l_properties.size() < 1 )
                {
                return null;
                }
            else
                {
                return l_properties.get(0);
                }
            }
        return null;
        }

    }
