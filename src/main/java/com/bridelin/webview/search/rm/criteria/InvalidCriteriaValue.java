package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.BridelinAction;

/**
 * For a provided criteria value, indicates that the value provided does not
 * match the data type expected for the criteria.
 */
public class InvalidCriteriaValue extends BridelinException
{

private String m_strType;
private String m_strValue;
private String m_strExpecting;

static
{
ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/InvalidCriteriaValue.java#1 $");
}

/**
 * p_strType and p_strExpecting are text keys that are resolved in getUserMessage; p_strValue is
 * shown as given.
 */
public InvalidCriteriaValue(String p_strType, String p_strValue, String p_strExpecting)
{
	m_strType = p_strType;
	m_strValue = p_strValue;
	m_strExpecting = p_strExpecting;
}

/**
 * Returns an error message indicating that the value provided does not match
 * the data type expected for the criteria.
 *
 * @param p_action the BridelinAction used to get the error message.
 */
public String getUserMessage(BridelinAction p_action)
{
	String l_strType = p_action.getText(m_strType);
	// An empty expecting key is passed by callers that have no data-type hint, such as for a blank
	// value or an unknown property.
	String l_strExpecting = p_action.getText(m_strExpecting);

	return p_action.getText("RECORD_INVALID_CRITERIA", new String[] { m_strValue, l_strType, l_strExpecting });
}

}
