package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webview.BridelinAction;

/**
 * The CriteriaDefinition object representing user or group lookup criteria.
 */
public class PrincipalCriteriaDefinition extends StringCriteriaDefinition
{
static
{
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/PrincipalCriteriaDefinition.java#1 $");
}

/**
 * Constructs a PrincipalCriteriaDefinition with the corresponding search type,
 * property name and namespace, and PropertyDefinition. The operators for a
 * PrincipalCriteriaDefinition are EQUALS, DEFINED and UNDEFINED.
 *
 * @param p_type the criteria type
 * @param p_propertyName the corresponding bridelin property name
 * @param p_propertyNamespace the corresponding bridelin namespace
 * @param p_defProperty the corresponding bridelin property definition
 */
public PrincipalCriteriaDefinition(String p_type, String p_propertyName, String p_propertyNamespace, PropertyDefinition p_defProperty)
{
	super(p_type, p_propertyName, p_propertyNamespace, p_defProperty);
	// The allowed operators are equals, defined and undefined.
	m_iOperators = new int[] {OPERATOR_EQUALS, OPERATOR_DEFINED, OPERATOR_UNDEFINED};
	// The default operator is the second allowed one, defined.
	m_iDefaultOp = 1;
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
	// Each instance is a PrincipalRecordCriteria bound to this definition.
	return new PrincipalRecordCriteria(p_id, this, p_action);
}

}
