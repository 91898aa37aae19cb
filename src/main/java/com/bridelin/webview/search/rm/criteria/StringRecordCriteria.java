package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.BridelinAction;

/**
 * Define an active advanced search criteria for a string property. This class
 * defines the criteria behavior and selector.
 */
public class StringRecordCriteria extends RecordCriteria {

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/StringRecordCriteria.java#1 $");
	}

	/**
	 * Holds null when no value is set; subclasses read and write it directly.
	 */
	protected String m_strValue;

	/**
	 * Construct a string instance of a search criteria definition.
	 * 
	 * @param p_id The unique ID to assign to the search criteria
	 * @param p_defCriteria The search criteria definition
	 * @param p_action The action instance linking the search with the UI.
	 */
	public StringRecordCriteria(String p_id, CriteriaDefinition p_defCriteria,
			BridelinAction p_action) {
		super(p_id, p_defCriteria, p_action);
	}

	/**
	 * Get the configured value for the search. This will return a String
	 * object, or null if there is no value associated with this search.
	 * 
	 * @return The value for this search or null
	 */
	public Object getValue() {
		return m_strValue;
	}

	/**
	 * Set the value used for this search from the passed in String object.
	 * 
	 * @param p_objValue A String object
	 */
	protected void setValue(Object p_objValue) {
		if (p_objValue != null) {
			// Any object is stored through toString(), so a non-String argument is kept as its
			// text form.
			m_strValue = p_objValue.toString();
		} else {
			m_strValue = null;
		}
	}
}
