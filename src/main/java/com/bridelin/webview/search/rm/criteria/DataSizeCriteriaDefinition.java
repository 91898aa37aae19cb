package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webview.BridelinAction;

/**
 * The CriteriaDefinition corresponding to the data size search criteria.
 */
public class DataSizeCriteriaDefinition extends LongCriteriaDefinition
{
static
{
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/DataSizeCriteriaDefinition.java#1 $");
}

/**
 * Constructor Creates a DataSizeCriteriaDefinition for a search by data size
 * on the passed property.
 *
 * @param p_type the type identifying this search type
 * @param p_propertyName the name of the property being searched on
 * @param p_propertyNamespace the namespace for the property being searched on
 * @param p_defProperty the PropertyDefinition of the property being searched on
 */
public DataSizeCriteriaDefinition(String p_type, String p_propertyName,
		String p_propertyNamespace, PropertyDefinition p_defProperty)
{
	super(p_type, p_propertyName, p_propertyNamespace, p_defProperty);
	// The same operator set and default as LongCriteriaDefinition, restated here: 3 is the
	// default, then 0 equals, 4, 5 defined and 6 undefined.
	m_iOperators = new int[] {3, 0, 4, 5, 6};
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
	// This is overridden so that the editor renders a bytes label beside the value field.
	return new DataSizeRecordCriteria(p_id, this, p_action);
}
}
