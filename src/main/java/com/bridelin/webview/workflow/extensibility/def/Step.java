package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a custom extensibility step in the ds_def object graph.
 * This class helps to serialize the m_stepData data between the
 * graph model (this tree) and the object graph (m_stepData).
 * <p>
 * This class also records whether the parameters of this step are collected.
 */
public class Step extends StepBase
{
	/**
	 * The step creation requires the plug class name
	 * ("custom step class name") to locate the
	 * implementation to which a new <code>CustomStepBase</code>-derived
	 * class will be assigned.
	 *
	 * @param p_stepClass custom step class name to create
	 * @param p_context security context needed for the <code>CustomStepBase</code>-derived
	 * object to get hold of the necessary objects in the database
	 * @throws WorkflowException <code>p_stepClass</code> doesn't refer to a valid plug
	 */
	public Step( String p_stepClass, Context p_context ) throws WorkflowException
	{
		super( p_context );

		m_stepClass = p_stepClass;

		// The step data is created before the instructions are read from it, and is then given a
		// back reference to this step.
		m_stepData = CustomStepBase.createEmptyStep( p_stepClass, p_context );
		setParameterInstructions( m_stepData.getDefaultRuntimeParameterInstructions() );
		m_stepData.setStep( this );
	}


	/**
	 * Creates the step and loads it from the given XML.
	 */
	public Step( String p_stepClass, String p_xml, boolean p_fromPersist, Context p_context ) throws WorkflowException
	{
		// Runs the plain constructor first, so default instructions are set and then overwritten
		// by the XML attribute.
		this( p_stepClass, p_context );

		XmlParsingTree l_tree = DefinitionFactory.getParsingTree( p_xml );
		this.readFromXml( l_tree, p_fromPersist );
	}


	/**
	 * Used by the parsing tree to let the object load its graph model data.
	 * The parsing tree element which corresponds to this class is positioned on
	 * the <step> tag.
	 */
	@Override
	public void readFromXml( XmlParsingTree p_tree, boolean p_fromPersist ) throws WorkflowException
	{
		// The tree must be positioned on a step element both on entry and, checked below, on
		// return.
		if ( !p_tree.getElementName().equals( TAG_STEP ) ) throw new WorkflowException( "<step> expected" );
		super.readFromXml( p_tree, p_fromPersist );

		if ( "true".equals( p_tree.getAttribute( ATTRIB_PARAMS_ENABLED ) ) )
		{
			m_paramsEnabled = true;
		}
		else
		{
			m_paramsEnabled = false;
		}

		// A missing attribute replaces the default instructions with the unescaped result of null.
		m_paramInstructions = WorkflowUtils.unescapeXml( p_tree.getAttribute( ATTRIB_PARAM_INSTRUCTIONS ) );

		// Only the first child is handed to the step data; it must return the parser to this step
		// element.
		if ( p_tree.moveToFirstChild() )
		{
			m_stepData.readFromXml( p_tree );
			p_tree.moveToParent(); // return where we came from so the caller can continue from this node
		}

		final String l_msg = "The method " + m_stepClass + ".readFromXml does not return " +
							 "the parser current element to the element where it was called from." +
							 "Use XmlParsingTree.moveToParent appropriately.";

		//
		// Sanity check: the step data must leave the parser
		// on this <step> element.
		//
		if ( !p_tree.getElementName().equals( TAG_STEP ) ) throw new WorkflowException( l_msg );
		// Comparing the id attribute with this step's ID catches step data that left the parser on
		// a different step element.
		if ( !new Integer( getID() ).toString().equals( p_tree.getAttribute( "id" ) ) ) throw new WorkflowException( l_msg );


		//
		// Let the step data know which step it belongs to.
		//

		m_stepData.setStepId( getID() );
	}


	/**
	 * @return whether this step's parameters are collected
	 */
	public boolean isParametersSet()
	{
		return m_paramsEnabled;
	}

	/**
	 * @return <code>m_stepData.getParticipantsWhoNeedFileReadable()</code>.
	 */
	public Set<String> getParticipantsWhoNeedFileReadable()
	{
		return m_stepData.getParticipantsWhoNeedFileReadable();
	}

	/**
	 * Sets whether the parameters of this step are collected.
	 *
	 * @param p_enabled whether parameters of this step are collected
	 */
	public void setParameters( boolean p_enabled )
	{
		m_paramsEnabled = p_enabled;
	}


	/**
	 * Returns the instructions for filling in the runtime parameters of the step.
	 */
	public String getParameterInstructions()
	{
		return m_paramInstructions;
	}


	/**
	 * Returns an empty list of steps if the step data doesn't allow parameter collection;
	 * otherwise, returns a list containing just this step.
	 * @see StepBase#getParametrizableSteps
	 */
	@Override public List<Step> getParametrizableSteps()
	{
		List<Step> l_steps = new ArrayList<Step>();

		// Only the step data decides whether the step is offered; the collected flag is not
		// consulted.
		if ( getStepData().allowsParameterCollection() ) l_steps.add( this );

		return l_steps;
	}

	/**
	 * An empty <code>List</code> is returned if this step's parameters
	 * are not set; otherwise, the only item in the returned <code>List</code> is
	 * this object itself.
	 * @see StepBase#getParametrizedSteps
	 */
	@Override public List<Step> getParametrizedSteps()
	{
		List<Step> l_steps = new ArrayList<Step>();

		if ( getStepData().allowsParameterCollection() && isParametersSet() )
		{
			l_steps.add( this );
		}

		return l_steps;
	}


	/**
	 * This method can be used by the supplier of the plug to set new instructions
	 * so that he doesn't need to settle with the default set by the <code>CustomStepBase</code>.
	 */
	public void setParameterInstructions( String p_instructions )
	{
		m_paramInstructions = p_instructions;
	}


	/**
	 * When designing the graph, this method is used to display the
	 * appropriate JSP according to the state of the object.
	 */
	public String getPluggableJspPath() throws WorkflowException
	{
		String l_name = getUIHandler().getJSPToInclude();

		// Only a bare file name is accepted; a name containing a slash throws rather than being
		// prefixed.
		if ( l_name != null && l_name.indexOf( "/" ) != -1 ) throw new WorkflowException( "The method " + m_stepClass + ":" +
                                                                        "getJSPToInclude should return the JSP name only, not a path." );

		// A null or empty name falls back to the generic plug template; otherwise the name is
		// placed under docflowext/, e.g. "x.jsp" becomes "docflowext/x.jsp".
		if ( l_name == null || l_name.length() == 0 )
		{
			l_name = "docflowext/com_bridelin_plugtemplate.jsp";
		}
		else
			l_name = "docflowext/" + l_name;

		return l_name;
	}


	/**
	 * A typical saving of the object as part of the <code>ds_def</code> structure: m_stepData
	 * is part of it (in case there is data to put into this tree, the m_stepData will be one of its leaves).
	 */
	@Override
	public String saveToXml( boolean p_forPersist )
	{
		// Attribute values are wrapped in single quotes; only the instructions are escaped, so the
		// class name is written as is.
		return "<" + TAG_STEP + " " + super.saveToXml( p_forPersist ) + " " +
		ATTRIB_CUSTOM_STEP + "=" + "'" + m_stepClass + "'" + " " +
		ATTRIB_PARAMS_ENABLED + "=" + ( m_paramsEnabled? "'true'" : "'false'" ) + " " +
		ATTRIB_PARAM_INSTRUCTIONS + "=" + "'" + WorkflowUtils.escapeXml( m_paramInstructions ) + "'" + ">\n" +
		m_stepData.saveToXml( p_forPersist ) +
		"</" + TAG_STEP + ">\n";
	}

	/**
	 * @return the custom step data of this step.
	 */
	public CustomStepBase getStepData()
	{
		return m_stepData;
	}


    /**
     * @see com.bridelin.webview.workflow.extensibility.def.StepBase#applyParametersFromHTTP
     */
	@Override
	public String applyParametersFromHTTP( RequestData p_rd, Set<Integer> p_dedicatedToSteps ) throws WorkflowException
	{
		// Steps not named in the set ignore the request and return an empty string.
		if ( !p_dedicatedToSteps.contains( getID() ) ) return "";

		Map l_pars = p_rd.getReq().getParameterMap();
		String[] l_names = (String[])l_pars.keySet().toArray( new String[l_pars.keySet().size()] );
		WebuiParameters l_stepPars = new WebuiParameters();

		// sort out the parameters which this step will receive
		for(int i=0; i < l_names.length; i++ )
		{
			// Parameters the handler claims for this step ID are renamed to their local names.
			// Other parameters are passed unchanged only when this is the only step addressed, so
			// several steps never share global parameters.
			if ( getUIHandler().belongsJspParameterToMe( l_names[i], getID() ) )
			{
				l_stepPars.addParameter(
					getUIHandler().createLocalJspParameterName( l_names[i], getID() ),
					ServletUtil.getStringParameter( p_rd.getReq(), l_names[i], "" ) );
			}
			else
			// if the parameters are dedicated to this step only, it
			// receives globally-named parameters too
			if ( p_dedicatedToSteps.size() == 1 )
				l_stepPars.addParameter( l_names[i], ServletUtil.getStringParameter( p_rd.getReq(), l_names[i], "" ) );
		}

		return getUIHandler().updateDataByHTTPParameters( l_stepPars, p_rd, m_stepData );
	}


	/**
	 * @see com.bridelin.webview.workflow.extensibility.def.StepBase#isDesignTimeDataComplete
	 */
	@Override
	public boolean isDesignTimeDataComplete()
	{
		// Complete runtime data makes the design-time data count as complete, even when parameters
		// are not collected.
		return ( ( m_stepData.isDesignTimeDataComplete() ) && isParametersSet() ) ||
			m_stepData.isRuntimeDataComplete(); // if we have runtime data, there's no sense to separate design time checking
	}


	/**
	 * @see com.bridelin.webview.workflow.extensibility.def.StepBase#isRuntimeDataComplete
	 */
	@Override
	public boolean isRuntimeDataComplete()
	{
		return m_stepData.isRuntimeDataComplete();
	}


	/**
	 * Uses the design time error if the parameters are collected,
	 * otherwise the start time error.
	 */
	@Override
	public StepBase.ValidationInfo getDesignTimeDataError()
	{
		String l_msg;

		// When parameters are not collected, only start-time checks apply, as that data is entered
		// when the workflow starts.
		if ( isParametersSet() )
		{
			l_msg = m_stepData.getDesignTimeDataError();
		}
		else
		{
			l_msg = m_stepData.getStartTimeDataError();
		}

		if ( l_msg == null ) return null;

		ValidationInfo l_info = new ValidationInfo();
		l_info.m_message = l_msg;
		// The step ID comes from the step data, which readFromXml sets to this step's ID.
		l_info.m_stepId = m_stepData.getStepID();
		return l_info;
	}


	/**
	 * @see com.bridelin.webview.workflow.extensibility.def.StepBase#getStartTimeDataError
	 */
	@Override
	public StepBase.ValidationInfo getStartTimeDataError()
	{
		String l_msg = m_stepData.getStartTimeDataError();

		if ( l_msg == null ) return null;

		ValidationInfo l_info = new ValidationInfo();
		l_info.m_message = l_msg;
		l_info.m_stepId = m_stepData.getStepID();
		return l_info;
	}


	/**
	 * @see com.bridelin.webview.workflow.extensibility.def.StepBase#getCustomJspRedirectStep
	 */
	@Override
	public int getCustomJspRedirectStep()
	{
		return this.getID();
	}


	/**
	 * Gets the <code>WorkflowDesignerUIHandler</code> of the step data.
	 */
	private WorkflowDesignerUIHandler getUIHandler() throws WorkflowException
	{
		// A null handler throws so callers never have to check for it.
		WorkflowDesignerUIHandler l_instance = m_stepData.getWorkflowDesignerUIHandler();

		if ( l_instance == null )
		{
			throw new WorkflowException( "Method getWorkflowDesignerUIHandler returns null for the step " + m_stepClass );
		}

		return l_instance;
	}


	private String m_stepClass;
	private CustomStepBase m_stepData;

	private boolean m_paramsEnabled = false;
	private String m_paramInstructions = null;

	final static String TAG_STEP = "step";
	final static String ATTRIB_CUSTOM_STEP = "customstep";
	final static String ATTRIB_PARAMS_ENABLED = "params_enabled";
	final static String ATTRIB_PARAM_INSTRUCTIONS = "params_instr";

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/Step.java#1 $");
	}

}
