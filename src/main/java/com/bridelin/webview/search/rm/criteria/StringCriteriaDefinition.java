package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webview.BridelinAction;

/**
 * Define an advanced search criteria for a string property. This class defines the
 * criteria behavior and selector.
 */
public class StringCriteriaDefinition extends CriteriaDefinition {

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/StringCriteriaDefinition.java#1 $");
	}

	/**
	 * Constructor
	 * 
	 * @param p_type The criteria type ID
	 * @param p_propertyName The name portion of the WebDAV property for this search
	 * @param p_propertyNamespace The namespace portion of the WebDAV property for this search
	 * @param p_defProperty The {@link PropertyDefinition} object from the schema
	 */
	public StringCriteriaDefinition(String p_type, String p_propertyName, 
			String p_propertyNamespace, PropertyDefinition p_defProperty) {
		// All state comes from the superclass; this class only changes which criteria instance
		// gets created.
		super(p_type, p_propertyName, p_propertyNamespace, p_defProperty);
	}

	/**
	 * Return a new instance of a String search criteria as configured by this
	 * definition.
	 * 
	 * @param strID The unique ID to assign to the search criteria
	 * @param act The action instance linking the search with the UI.
	 * @return The initialized String RecordCriteria instance
	 */
	public RecordCriteria createSearchCriteriaInstance(String strID, BridelinAction act) {
		// Each call returns a fresh StringRecordCriteria bound to this definition, so instances
		// never share their value.
		return new StringRecordCriteria(strID, this, act);
	}
}
