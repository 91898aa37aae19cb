package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.BridelinAction;

/**
 * The InvalidCriteriaOperator exception is thrown when a specified operator in
 * part of a search criteria is invalid.
 */
public class InvalidCriteriaOperator extends BridelinException
{

private CriteriaDefinition m_defCriteria;
private int m_iOperator;

static
{
ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/InvalidCriteriaOperator.java#1 $");
}

/**
 * Constructor. Sets the CriteriaDefinition containing the invalid criteria as
 * well as the invalid operator itself.
 *
 * @param p_defCriteria - the invalid CriteriaDefinition
 * @param p_iOperator - the invalid operator
 */
public InvalidCriteriaOperator(CriteriaDefinition p_defCriteria, int p_iOperator)
{
	m_defCriteria = p_defCriteria;
	m_iOperator = p_iOperator;
}

/**
 * Returns an error message indicating this operator is invalid for the
 * CriteriaDefinition in which it was specified.
 *
 * @param p_action - the BridelinAction used to substitute strings
 */
public String getUserMessage(BridelinAction p_action)
{
	// Both display strings are derived from the definition, so the definition must not be null
	// when getUserMessage is called.
	String l_strType = m_defCriteria.getSelectorDisplay(p_action);

	// The raw operator code is mapped to its name here, so the message shows a name rather than a
	// number.
	String l_strOperator = m_defCriteria.getOperatorName(m_iOperator);

	return p_action.getText("RECORD_INVALID_OPERATOR", new String[] { l_strType, l_strOperator });
}

}
