package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webview.BridelinAction;

/**
 * An advanced search definition for the record property of type timespan.
 */
public class TimespanCriteriaDefinition extends LongCriteriaDefinition {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/TimespanCriteriaDefinition.java#1 $");
	}

	/**
	 * Construct a timespan search criteria definition.
	 * 
	 * @param p_type Unique identifier for this search criteria definition.
	 * @param p_propertyName The name portion of the WebDAV property this search
	 * 	matches against.
	 * @param p_propertyNamespace The namespace portion of the WebDAV property
	 * 	this search matches against.
	 * @param p_defProperty The {@link PropertyDefinition} object from the schema
	 */
	public TimespanCriteriaDefinition(String p_type, String p_propertyName, 
			String p_propertyNamespace, PropertyDefinition p_defProperty) {
		super(p_type, p_propertyName, p_propertyNamespace, p_defProperty);
		// The operator order here is the order shown in the selector; the default is code 3.
		m_iOperators = new int[] {OPERATOR_LESSTHAN, OPERATOR_EQUALS, OPERATOR_GREATERTHAN, OPERATOR_DEFINED, OPERATOR_UNDEFINED};
		m_iDefaultOp = 3;
	}

	/**
	 * Return a new instance of a Timespan search criteria as configured by
	 * this definition.
	 * 
	 * @param strID The unique ID to assign to the search criteria
	 * @param act The action instance linking the search with the UI.
	 * @return The initialized Timespan RecordCriteria instance
	 */
	public RecordCriteria createSearchCriteriaInstance(String strID, BridelinAction act) {
		// Creates a TimespanRecordCriteria, which shows and parses the value as days, months and
		// years.
		return new TimespanRecordCriteria(strID, this, act);
	}
}
