package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webdav.properties.NameProperty;
import com.bridelin.webdav.properties.TagsProperty;
import com.bridelin.webui.recordManagement.DASLBooleanOp;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Definition of an advanced search criteria for Tags.
 */
public class TagsCriteriaDefinition extends StringCriteriaDefinition {

	public static final String TAGS_TYPE = "TAGS";
	public static final String TAG_OPERATOR = "some-eq";

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/TagsCriteriaDefinition.java#1 $");
	}

	/**
	 * Create an advanced search criteria definition dedicated to searching
	 * Tags.
	 */
	public TagsCriteriaDefinition() {
		super(TAGS_TYPE, TagsProperty.TAGS_PROPERTY_ID.getPropertyName(), 
				TagsProperty.TAGS_PROPERTY_ID.getNamespaceName(), NameProperty.NAME);
		// Only operator code 2 is offered, and toDASL in TagsRecordCriteria writes a query only
		// for that code.
		m_iOperators = new int[] {OPERATOR_CONTAINS};
		// Zero is an index here, pointing at the only entry in the list above.
		m_iDefaultOp = 0;
	}

	/**
	 * Construct a tag search criteria instance.
	 * 
	 * @param p_id The unique ID to assign to the search criteria
	 * @param p_action The action instance linking the search with the UI.
	 * @return The initialized Tag RecordCriteria instance
	 */
	public RecordCriteria createSearchCriteriaInstance(String p_id,
			BridelinAction p_action) {
		return new TagsRecordCriteria(p_id, this, p_action);
	}

	/**
	 * Construct a tag search criteria instance.
	 * 
	 * @param p_id The unique ID to assign to the search criteria
	 * @param p_elemParse The XML element parsed from a DASL query.
	 * @param p_action The action instance linking the search with the UI.
	 * @return The initialized Tag RecordCriteria instance
	 * @throws BridelinException Errors occurring during the parsing of the XML
	 * 	element.
	 */
	public RecordCriteria createSearchCriteriaInstance(String p_id,
			Element p_elemParse, BridelinAction p_action) throws BridelinException {
		StringBuilder l_build = new StringBuilder();

		// A DAV:and element means several tags; any other element is read as a single tag test.
		if ("DAV:".equals(p_elemParse.getNamespaceURI())
				&& "and".equals(p_elemParse.getLocalName())) {
			NodeList l_nodes = p_elemParse.getChildNodes();
			Node l_curNode;
			Element l_curElem;
			// Text and whitespace nodes between the children are skipped, and only elements are
			// parsed.
			for (int l_nodeIndex = 0; l_nodeIndex < l_nodes.getLength(); l_nodeIndex++) {
				l_curNode = l_nodes.item(l_nodeIndex);
				if (l_curNode instanceof Element) {
					l_curElem = (Element) l_curNode;
					String l_tag = parseTag(l_curElem);
					// One child that is not a matching tag test rejects the whole element, and no
					// partial criteria is returned.
					if (l_tag == null) {
						return null;
					}
					// Tags are joined with a leading space, so "a" and "b" become " a b";
					// substring(1) below drops that first space.
					l_build.append(" ").append(l_tag);
				}
			}
		} else {
			String l_tag = parseTag(p_elemParse);
			if (l_tag == null) {
				return null;
			}
			l_build.append(" ").append(l_tag);
		}

		RecordCriteria l_criteriaInst = createSearchCriteriaInstance(p_id, p_action);
		// An empty DAV:and leaves the builder empty, and substring(1) then throws
		// StringIndexOutOfBoundsException.
		String l_strValue = l_criteriaInst.convertDASLValue(l_build.substring(1));
		l_criteriaInst.parse(0, l_strValue);

		return l_criteriaInst;
	}

	/**
	 * Returns the literal only when the operator is some-eq on this definition's own property name
	 * and namespace, and null otherwise.
	 */
	private String parseTag(Element p_elemParse) {
		DASLBooleanOp l_op = RecordUtil.parseDaslBooleanOp(p_elemParse);

		//If the operator isn't what we're looking for, we can't parse it.
		if (l_op != null && l_op.m_strOp.equals(TAG_OPERATOR) 
				&& l_op.m_strNamespace.equals(getPropertyNamespace()) 
				&& l_op.m_strProp.equals(getPropertyName())) {
			return l_op.m_strLiteral;
		}
		return null;
	}
}
