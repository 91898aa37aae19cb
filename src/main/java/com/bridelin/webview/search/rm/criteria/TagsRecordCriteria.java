package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webview.BridelinAction;

import java.util.StringTokenizer;

/**
 * Define an actively configured advanced search criteria for searching on the
 * Tags property.
 */
public class TagsRecordCriteria extends StringRecordCriteria {

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/TagsRecordCriteria.java#1 $");
	}

	public TagsRecordCriteria(String p_id, TagsCriteriaDefinition p_defCriteria,
			BridelinAction p_action) {
		super(p_id, p_defCriteria, p_action);
	}

	/**
	 *	Translate this criteria to a DASL query.
	 *	
	 *	@param nsMap A map of namespaces used to look up the prefix of the
	 *		Tags property namespace.
	 *	@return The string of the DASL query.
	 */
	public String toDASL(NamespaceMap nsMap) {
		// An empty string is returned for any operator other than 2 and for a null or empty value,
		// so the query gets no tag clause.
		if (m_iOperator != CriteriaDefinition.OPERATOR_CONTAINS || m_strValue == null || "".equals(m_strValue)) {
			return "";
		}

		StringBuilder l_builder = new StringBuilder();
		String l_wfsNamespace = nsMap.getNamespaceID("http://www.bridelin.com/namespaces/StorageServer");
		// StringTokenizer splits on whitespace, so a single tag can never hold a space; "a b"
		// becomes two tests joined by AND.
		StringTokenizer l_tokenizer = new StringTokenizer(getValue().toString());
		int l_numToks = l_tokenizer.countTokens();
		
		// An all-whitespace value yields no tokens, and then no empty D:and wrapper is written.
		if (l_numToks > 0) {
			l_builder.append("<D:and>\n");
		}

		while (l_tokenizer.hasMoreElements()) {
			String l_tag = (String) l_tokenizer.nextElement();
			//Keep a "]]>" inside the tag from closing the CDATA section
			l_tag = l_tag.replace("]]>", "]]]]><![CDATA[>");
			l_builder.append(" <").append(l_wfsNamespace).append(':')
				.append(TagsCriteriaDefinition.TAG_OPERATOR)
				.append("  casesensitive=\"0\">")
				.append("<D:prop><").append(l_wfsNamespace).append(':')
					.append("Tags/>")
				.append("</D:prop>")
				.append("<D:literal><![CDATA[").append(l_tag)
					.append("]]></D:literal>")
				.append("</").append(l_wfsNamespace).append(':')
					.append(TagsCriteriaDefinition.TAG_OPERATOR).append(">\n");
		}

		if (l_numToks > 0) {
			l_builder.append("</D:and>\n");
		}

		return l_builder.toString();
	}

	/**
	 * The value is stored unchecked whatever the operator, so validation is left to toDASL.
	 */
	protected void parseValue(int p_iOperator, String p_strValue) throws BridelinException {
		//No matter the operator specified, or validity of the value, they'll
		//accept anything as a match on tags.
		m_strValue = p_strValue;
	}
}
