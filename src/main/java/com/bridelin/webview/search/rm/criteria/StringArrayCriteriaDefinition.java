package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;

/**
 * Define an advanced search criteria for a string property that can be
 * multivalued. This class defines the criteria behavior and selector.
 */
public class StringArrayCriteriaDefinition extends StringCriteriaDefinition {

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/StringArrayCriteriaDefinition.java#1 $");
	}

	/**
	 * Constructor
	 * 
	 * @param p_type The criteria type ID
	 * @param p_propertyName The name portion of the WebDAV property for this search
	 * @param p_propertyNamespace The namespace portion of the WebDAV property for this search
	 * @param p_defProperty The {@link PropertyDefinition} object from the schema
	 */
	public StringArrayCriteriaDefinition(String p_type, String p_propertyName, 
			String p_propertyNamespace, PropertyDefinition p_defProperty) {
		super(p_type, p_propertyName, p_propertyNamespace, p_defProperty);
		
		// These operator codes replace any list set by the superclass; the allowLikeSearch check
		// below may swap code 2 for code 0.
		m_iOperators = new int[]{
			2,
			5,
			6};

		// If reading the validator throws, the list above stays in force, so code 2 remains
		// offered.
		try {
			if (p_defProperty != null) {
				PropertyDefinitionValidator2 l_validate = p_defProperty.getPropertyDefinitionValidator2();
				if (l_validate != null && !l_validate.allowLikeSearch()) {
					m_iOperators = new int[]{
						0,
						5,
						6};
				}
			}
		} catch (BridelinException l_exBridelin) {
			//Until something changes, we really shouldn't ever have an exception here. If 
			//we do, we'll allow a like search which is probably the correct configuration
			//by default.
		}

		// The default is set after the operator list and is not one of the codes listed above.
		m_iDefaultOp = 1;
	}
}
