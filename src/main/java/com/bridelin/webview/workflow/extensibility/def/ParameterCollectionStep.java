package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskAction;
import com.bridelin.webview.workflow.extensibility.upgrade.ParameterCollectionStepConvertor;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
 * This step makes the user be redirected to the parameter collector, carrying the template
 * and its metadata in its XML part.
 *
 */
public class ParameterCollectionStep extends CustomStepBase 
{
    /**
     * The variable name is shared with ParameterCollectionRtData, which writes the started flow id
     * into it.
     */
    public static final String VARIABLE_PARAM_FLOW_TARGET="isParamFlow";

    public void setData(String p_inputter, WorkflowTemplate p_metadata, String p_templateXml)
    {
        setData(p_inputter, new TemplateMetadata(p_metadata), p_templateXml);
    }

	public void setData(String p_inputter, TemplateMetadata p_metadata, String p_templateXml)
	{
		m_inputter=p_inputter;
		m_templateXml=p_templateXml;
		// The metadata is converted to XML once here; later changes to p_metadata are not
		// reflected.
		m_templateMetadataXml=p_metadata.saveToXml();
	}
	  
	/**
	 * Searchable task types of this step.
	 * @return the localized parameter collection task type name
	 */
	@Override
	public String[] getSearchableTaskTypes() 
	{
			return new String[]{DocflowDispatcher.trans("XM_OBJECT_WF_PARAMETER_COLLECTION",getContext().getContextUser())};         //$NON-NLS-1$
	}
	
	public String getInputter()
	{
		return m_inputter;
	}
	
	public String getTemplateXml()
	{
	    return m_templateXml;
	}
	
	public String getTemplateMetadataXml()
	{
        return m_templateMetadataXml;
	}
	
    @Override
    public void addWorkflowLogic(WorkflowBuilder p_builder) throws WorkflowException 
    {
        // The node name from start is passed to addNode, and the added node's name is handed to
        // finish so later steps link after it.
        String l_nodeName=p_builder.startAddingCustomStepLogic(this);

        //we need to add standard "suspending node" for user inputter
        Node  l_node = p_builder.addNode(
                WorkflowBuilder.NT_TASK_NODE, //node type
                l_nodeName,                 //node name
                "",                         // event (not needed)//$NON-NLS-1$
                ParameterCollectionRtData.class.getName(),    //decider name
                ExtensibleTaskAction.class.getName(),         //action
                ValueFactory.createActorValue(getInputter(), "USER"),   //actor value
                -1,       //days to perform task 
                false);   //no e-mail reminders
        
        //variable holding the id of the flow started from the collected parameters
        p_builder.getProcessDefinition().addVariableDefinition(VARIABLE_PARAM_FLOW_TARGET,
                                                                StringValue.class.getName(), 
                                                                ValueFactory.createStringValue(""));
        
        //fill in last used Node for later infrastructure use
        p_builder.finishAddingCustomStepLogic(l_node.getName());
    }
 
    @Override
    public String getCollapsedStepText() 
    {
        return "XM_LABEL_WF_RUNTIME_PARAMS_EVENT_TRIGGERED";
    }

    @Override
    public String getStepUserLabel() 
    {
        return "XM_LABEL_WF_RUNTIME_PARAMS_COLLECTION";
    }


    @Override
    public boolean isDesignTimeDataComplete() 
    {
        return true;
    }

    @Override
    public boolean isPredicate() 
    {
        return false;
    }

    @Override
    public boolean isRuntimeDataComplete() 
    {
        return true;
    }

    @Override
    public void readFromXml(XmlParsingTree p_tree) throws WorkflowException 
    {
        if (!TAG_PAR_COL_STEP.equals(p_tree.getElementName())) //$NON-NLS-1$
        {
            throw new WorkflowException("Error parsing ParameterCollectionStep xml (1)"); //$NON-NLS-1$
        }
        // The inputter is unescaped on read because saveToXml escapes it into a single-quoted
        // attribute.
        m_inputter=WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_INPUTTER)); //$NON-NLS-1$
        
        
        // Metadata and template are each looked up by tag name from the step element, so their
        // order inside the step does not matter on read.
        if (!p_tree.moveToFirstChild(TAG_METADATA)) //$NON-NLS-1$
        {
            throw new WorkflowException("Error parsing ParameterCollectionStep xml (2)"); //$NON-NLS-1$
        }
        // Both nested XML documents are stored as escaped text, so they are unescaped here rather
        // than parsed as child elements.
        m_templateMetadataXml=WorkflowUtils.unescapeXml(p_tree.getElementText());
        // Moving back to the step element is needed before searching for the next child.
        p_tree.moveToParent();

        if (!p_tree.moveToFirstChild(TAG_TEMPLATE)) //$NON-NLS-1$
        {
            throw new WorkflowException("Error parsing ParameterCollectionStep xml (3)"); //$NON-NLS-1$
        }
        m_templateXml=WorkflowUtils.unescapeXml(p_tree.getElementText());
        p_tree.moveToParent();
    }
    
    @Override
    public String saveToXml(boolean p_forPersist) 
    {
        StringBuilder l_builder=new StringBuilder();
        
        l_builder.append("<"); //$NON-NLS-1$
        l_builder.append(TAG_PAR_COL_STEP);
        l_builder.append(" "); //$NON-NLS-1$
        l_builder.append(ATTR_INPUTTER);
        l_builder.append("='"); //$NON-NLS-1$
        // Escaping keeps quotes in the user id from ending the attribute.
        l_builder.append(WorkflowUtils.escapeXml(m_inputter));
        l_builder.append("'>\n"); //$NON-NLS-1$
        l_builder.append("  <"); //$NON-NLS-1$
        l_builder.append(TAG_METADATA);
        l_builder.append(">"); //$NON-NLS-1$
        // The nested XML is escaped into element text so its tags are not parsed as part of this
        // step.
        l_builder.append(WorkflowUtils.escapeXml(m_templateMetadataXml));
        l_builder.append("</"); //$NON-NLS-1$
        l_builder.append(TAG_METADATA);
        l_builder.append(">"); //$NON-NLS-1$
        
        l_builder.append("  <"); //$NON-NLS-1$
        l_builder.append(TAG_TEMPLATE);
        l_builder.append(">"); //$NON-NLS-1$
        l_builder.append(WorkflowUtils.escapeXml(m_templateXml));
        l_builder.append("</"); //$NON-NLS-1$
        l_builder.append(TAG_TEMPLATE);
        l_builder.append(">\n"); //$NON-NLS-1$
        
        l_builder.append("</"); //$NON-NLS-1$
        l_builder.append(TAG_PAR_COL_STEP);
        l_builder.append(">\n"); //$NON-NLS-1$
        return l_builder.toString();
    }
	

    @Override
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() 
    {
        return new UIHandler();
    }
    
    static class UIHandler extends SingleStaticLineDesignerHandler
    {
        @Override
        public String getLineToDisplay() 
        {
            return "XM_LABEL_WF_PARAM_COLL_STEP_DESC";
        }
    }
	
	/**
	 * User by which the task gets into user inbox state and will call metadata collector
	 * next time user manipulates it
	 */ 
	private String  m_inputter=""; //$NON-NLS-1$
		
	/**
	* Xml that must be transferred to metadata collector instead of template regeneration,
	* because in collector some values may have been already changed!
	*/
	private String  m_templateXml=""; //$NON-NLS-1$
	    
    /**
     * Xml portion of metadata that should be displayed on collector start.
     */
    private String  m_templateMetadataXml=""; //$NON-NLS-1$
	
	//XML tags
	private static final String TAG_PAR_COL_STEP="com_bridelin_param_collect"; //$NON-NLS-1$
	private static final String TAG_TEMPLATE="template"; //$NON-NLS-1$
	private static final String TAG_METADATA="metadata"; //$NON-NLS-1$
	
	private static final String ATTR_INPUTTER="inputter"; //$NON-NLS-1$
										

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ParameterCollectionStep.java#1 $"); //$NON-NLS-1$
	}

	@Override
	public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
		return new ParameterCollectionStepConvertor();
	}
}
