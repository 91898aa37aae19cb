package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.recordManagement.DASLBooleanOp;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import org.w3c.dom.Element;

/**
 * <pre>
 * This class is used to work with DASL queries against properties under the http://www.bridelin.com/namespaces/custom/ namespace.
 * All custom properties are defined with a prefix of CUSTOM_PROP
 * </pre>
 */
public class CustomCriteriaDefinition extends StringCriteriaDefinition {
static
{
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/CustomCriteriaDefinition.java#1 $");
}

/**
 * Creates the definition for the CUSTOM_PROP criteria type.
 */
public CustomCriteriaDefinition()
{
	// The empty name and namespace and null definition are placeholders, because each instance
	// carries its own property name parsed from the request.
	super("CUSTOM_PROP", "", "", null);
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
	return new CustomRecordCriteria(p_id, this, p_action);
}

/**
 * Creates an instance of a RecordCritera class from a DASL request element
 * for this specific effective CriteriaDefinition. It checks the elemParse's
 * namespace to see if it equals "http://www.bridelin.com/namespaces/custom/".
 * If so, then it creates a generic CustomRecordCriteria and returns it.
 */
public RecordCriteria createSearchCriteriaInstance(String p_id, Element p_elemParse, BridelinAction p_action) throws BridelinException
{
	// A null result means this definition does not recognise the element, so the caller can try
	// another definition.
	DASLBooleanOp l_opParse = RecordUtil.parseDaslBooleanOp(p_elemParse);

	if (l_opParse == null)
	{
		return null;
	}

	// Only operators on the custom namespace are taken; the same operator on any other namespace
	// yields null.
	if (!"http://www.bridelin.com/namespaces/custom/".equals(l_opParse.m_strNamespace))
	{
		return null;
	}

	// Operator codes used here: 0 equals, 1 not equals, 2 contains, 5 defined, 6 undefined.
	int l_iOperator = OPERATOR_EQUALS;

	if ("like".equals(l_opParse.m_strOp))
	{
		// contains
		l_iOperator = OPERATOR_CONTAINS;
	}
	else if ("eq".equals(l_opParse.m_strOp))
	{
		if (!l_opParse.m_bNot)
		{
			// equals
			l_iOperator = OPERATOR_EQUALS;
		}
		else
		{
			// not equals
			l_iOperator = OPERATOR_NOTEQUALS;
		}
	}
	else if ("is-defined".equals(l_opParse.m_strOp))
	{
		if (l_opParse.m_bNot)
		{
			// undefined
			l_iOperator = OPERATOR_UNDEFINED;
		}
		else
		{
			// defined
			l_iOperator = OPERATOR_DEFINED;
		}
	}
	else
	{
		// Any other DASL operator, such as lt or gt, is not supported for custom properties and
		// yields null.
		return null;
	}

	CustomRecordCriteria l_custInst = new CustomRecordCriteria(p_id, this, p_action);

	// The property name comes from the parsed element, so the criteria names whatever custom
	// property the request named; parse throws if that property has no definition.
	l_custInst.parse(l_iOperator, l_opParse.m_strProp, l_opParse.m_strLiteral);

	return l_custInst;
}
}
