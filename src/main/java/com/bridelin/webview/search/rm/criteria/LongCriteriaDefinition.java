package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webview.BridelinAction;

/**
 * The CriteriaDefinition object representing search criteria on a Long property.
 */
public class LongCriteriaDefinition extends CriteriaDefinition
{
static
{
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/LongCriteriaDefinition.java#1 $");
}

/**
 * Constructs a LongCriteriaDefinition with the corresponding search type,
 * property name and namespace, and PropertyDefinition. The operators for a
 * LongCriteriaDefinition are 3 (the default), 0 (equals), 4, 5 (defined) and
 * 6 (undefined).
 *
 * @param p_type the criteria type
 * @param p_propertyName the corresponding bridelin property name
 * @param p_propertyNamespace the corresponding bridelin namespace
 * @param p_defProperty the corresponding bridelin property definition
 */
public LongCriteriaDefinition(String p_type, String p_propertyName, String p_propertyNamespace, PropertyDefinition p_defProperty)
{
	super(p_type, p_propertyName, p_propertyNamespace, p_defProperty);

	// Operator 3 is listed first and is the default; 5 and 6 take no value, so parseValue stores
	// null for them.
	m_iOperators = new int[] {OPERATOR_LESSTHAN, OPERATOR_EQUALS, OPERATOR_GREATERTHAN, OPERATOR_DEFINED, OPERATOR_UNDEFINED};
	m_iDefaultOp = 3;
}

/**
 * Creates an instance of a RecordCritera class based on
 * this CriteriaDefinition.
 *
 * @param p_id - a unique identifier assigned to the RecordCriteria element being constructed.
 * @param p_action - a valid Action
 */
public RecordCriteria createSearchCriteriaInstance(String p_id, BridelinAction p_action)
{
	// Subclasses override this to supply a specialised editor while keeping the Long parsing.
	return new LongRecordCriteria(p_id, this, p_action);
}

}
