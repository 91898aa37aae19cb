package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a base class for the <code>ds_def</code> structure,
 * implementing shared data of steps (or step lists),
 * as well as IDs of the ds_def structure, and some other things.
 */
public abstract class StepBase
{
	public StepBase( Context p_context )
	{
		m_context = p_context;
	}


	public void readFromXml( XmlParsingTree p_tree, boolean p_fromPersist ) throws WorkflowException
	{
		// Any value other than "true", including a missing attribute, leaves the step collapsed.
		if ( "true".equals( p_tree.getAttribute( "expanded" ) ) )
				m_expanded = true;
			else
				m_expanded = false;

		String l_strId = p_tree.getAttribute( "id" );

		// A missing id gives -1; obtainNewId later replaces any ID of 0 or below.
		if ( l_strId != null )
			m_id = new Integer( l_strId );
		else
			m_id = -1; // invalid value, temporairly
	}


	public String saveToXml( boolean p_forPersist )
	{
		String l_ret = "";

		// Expansion state is written only when not persisting; the id is always written.
		if ( ! p_forPersist )
		{
			l_ret = "expanded" + "=" + ( m_expanded? "'true'" : "'false'" );
		}

		// The leading space lets the result be appended after other attributes in the step tag.
		l_ret += " " + "id" +"=" + "'" + m_id + "'";

		return l_ret;
	}

	/**
	 * Tells whether this step (or all its children, if it is a step list)
	 * is expanded in the designer.
	 */
	public boolean isExpanded()
	{
		return m_expanded;
	}


	/**
	 * Tells whether this step is expanded and all its children are too (if it is a step list)
	 */
	public boolean isCompletelyExpanded()
	{
		return m_expanded;
	}


	/**
	 * Returns the participants who need to be able to read the file.<p>
	 *
	 * It is empty by default. See also <code>Step.getParticipantsWhoNeedFileReadable</code>,
	 * which overrides this method.
	 */
	public Set<String> getParticipantsWhoNeedFileReadable()
	{
		return new HashSet<>();
	}


	/**
	 * Sets the expansion setting of this step (or all its children, if it is a step list)
	 */
	public void setExpanded( boolean p_toExpanded )
	{
		m_expanded = p_toExpanded;
	}


	/**
	 * Looks for a step with the given ID.
	 *
	 * @param p_id the ID of the step to search.
	 *
	 * @return <code>this</code> if <code>getID()</code> == p_id, or <code>null</code>
	 */
	public StepBase findStep( int p_id )
	{
		if ( m_id == p_id ) return this;

		return null;
	}


	/**
	 * @return the ID of this step; all steps in a single workflow have unique IDs.
	 */
	public int getID()
	{
		return m_id;
	}


	/**
	 * @return the parent of this object (or null if this is a root)
	 */
	public StepGroup getParent()
	{
		return m_parent;
	}

	/**
	 * Expands or collapses this step.
	 */
	public void expandCollapseAll( boolean p_expand )
	{
		setExpanded( p_expand );
	}


	/**
	 * @return the index of this object inside its parent, or 0 if it has no parent.
	 */
	public int getIndexInsideParent()
	{
		if ( getParent() == null )
			return 0;
		else
			return getParent().getIndexOf( this );
	}

	/**
	 * @return the number of substeps of the parent, or 1 if there is no parent.
	 */
	public int getNumberOfSiblings()
	{
		if ( getParent() == null )
			return 1;
		else
			return getParent().getNumberOfSubsteps();
	}


	public int getDepth()
	{
		int l_depth = 0;

		// Counts ancestors, so a root step has depth 0 and its direct children depth 1.
		for( StepGroup l_par = getParent(); l_par != null; l_par = l_par.getParent() )
			l_depth++;

		return l_depth;
	}


	/**
	 * Returns the steps whose parameters can be collected.
	 *
	 * @see StepGroup#getParametrizableSteps
	 */
	public abstract List<Step> getParametrizableSteps();

	/**
	 * Returns the steps whose parameters are collected.
	 *
	 * @see StepGroup#getParametrizedSteps
	 */
	public abstract List<Step> getParametrizedSteps();


	/**
	 * Tells whether the data entered by the user at design time is valid.<p>
	 *
	 * If it is not, information about the outstanding problems
	 * is available via <code>getDesignTimeDataError()</code>.
	 */
	public abstract boolean isDesignTimeDataComplete();

	/**
	 * Tells whether the data associated with runtime of this step is valid.
	 */
	public abstract boolean isRuntimeDataComplete();


	public static class ValidationInfo
	{
		public int m_stepId;
		public String m_message;
	}

	/**
	 * When a data for this step is incomplete, describes what is invalid.
	 *
	 * @return <code>null</code> if there was no error,
	 * or the message and the ID of the step which has caused the error.
	 */
	public abstract StepBase.ValidationInfo getDesignTimeDataError();


	/**
	 * Adds the ID of this step to the set of used IDs.
	 *
	 * @param p_usedIDs the IDs used so far.
	 *
	 * @return <code>false</code> if the ID was already used.
	 */
	public boolean checkIDsUnique( Set<Integer> p_usedIDs )
	{
		// Set.add returns false for an ID already present, so a duplicate is reported without
		// changing the set.
		return p_usedIDs.add( getID() );
	}


	/**
	 * When the start time data for this step is incomplete, describes what is invalid.
	 *
	 * @return <code>null</code> if there was no error.
	 */
	public abstract StepBase.ValidationInfo getStartTimeDataError();


	/**
	 * @return the ID of the step to which the designer redirects the user
	 * for entering the data of the custom JSP.
	 */
	public abstract int getCustomJspRedirectStep();


	/**
	 * Applies the HTTP request parameters to this step.
	 *
	 * @return the JSP returned for this step
	 *
	 * @param p_dedicatedToSteps the steps for which the HTTP parameters need to be applied.
	 *
	 */
	public abstract String applyParametersFromHTTP( RequestData p_rd, Set<Integer> p_dedicatedToSteps ) throws WorkflowException;


	protected Context getContext() { return m_context; }

	protected int getRealLastId()
	{
		return m_id;
	}

	void obtainNewId()
	{
		// Only unassigned IDs (0 or -1) are replaced; a step without a parent throws
		// NullPointerException here.
		if ( m_id <= 0 )
			m_id = m_parent.getNextFreeId();
	}



	void setParent( StepGroup p_parent ) { m_parent = p_parent; }

	private boolean m_expanded = true;
	/**
	 * 0 marks a step whose ID has not yet been assigned.
	 */
	private int m_id = 0;
	private StepGroup m_parent = null;
	private Context m_context = null;


	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/StepBase.java#1 $");
	}
}
