/*
 * Builds and edits a search criterion on one property in the custom namespace, keeping the
 * property's local name next to the string value and operator that the superclass handles. Either
 * parse or parseFromRequest fills the property and value; both run each half even when the other
 * fails, so the editor can show what the user entered. printEditor then writes a form row with a
 * property field, operator selector and value field, and printLabelScript wires their
 * screen-reader labels. toDASL and toNaturalLanguage build the query clause and the readable
 * summary from the same stored property, operator and value.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * <pre>
 * This class is used to work with DASL queries against properties under the http://www.bridelin.com/namespaces/custom/ namespace.
 * All custom properties are defined with a prefix of CUSTOM_PROP
 * </pre>
 */
public class CustomRecordCriteria extends StringRecordCriteria
{
/**
 * Request parameter prefix for the property text field; the full name is this plus getId(), so
 * criteria with id "2" read and write "customProperty2".
 */
public static String PARAM_PROPERTY = "customProperty";

/**
 * Local name of the custom property; starts as "" and parseProperty never leaves it null, so
 * toDASL and printEditor can append it directly.
 */
protected String m_strProperty;

static
{
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/CustomRecordCriteria.java#1 $");
}

public CustomRecordCriteria(String p_id, CriteriaDefinition p_defCriteria, BridelinAction p_action)
{
	super(p_id, p_defCriteria, p_action);

	m_strProperty = "";
}

public void parse(int p_iOperator, String p_strProperty, String p_strValue) throws BridelinException
{
	// Both parses always run; if both fail, the property error is the one thrown because it is
	// assigned last.
	BridelinException l_exPropigate = null;

	try
	{
		super.parse(p_iOperator, p_strValue);
	}
	catch (BridelinException l_exBridelin)
	{
		l_exPropigate = l_exBridelin;
	}

	try
	{
		parseProperty(p_strProperty);
	}
	catch (BridelinException l_exBridelin)
	{
		l_exPropigate = l_exBridelin;
	}

	if (l_exPropigate != null)
	{
		m_bIsValid = false;
		throw l_exPropigate;
	}
}

protected void parseProperty(String p_strProperty) throws BridelinException
{
	// The name is stored before the lookup, so an unknown property is still kept and shown again
	// in the editor.
	this.m_strProperty = p_strProperty;
	if (this.m_strProperty == null)
		this.m_strProperty = ""; // Allow text field to be left blank for now

	// A null definition means no such property exists in the custom namespace for this action's
	// context, including the blank-name case.
	PropertyDefinition l_defCustom = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", m_strProperty, getAction().getContext());

	if (l_defCustom == null)
	{
		// Passes the raw argument, which may be null, and an empty expected-type key.
		throw new InvalidCriteriaValue(getType(), p_strProperty, "");
	}
}

public void parseFromRequest() throws BridelinException
{
	BridelinException l_exPropigate = null;

	BridelinAction l_action = getAction();
	// Defaults to null when the field is absent, which parseProperty turns into "".
	String l_strProperty = ServletUtil.getStringParameter(l_action.getHttpServletRequest(), PARAM_PROPERTY + getId(), null);

	try
	{
		super.parseFromRequest();
	}
	catch (BridelinException l_exBridelin)
	{
		l_exPropigate = l_exBridelin;
	}

	try
	{
		parseProperty(l_strProperty);
	}
	catch (BridelinException l_exBridelin)
	{
		l_exPropigate = l_exBridelin;
	}

	if (l_exPropigate != null)
	{
		m_bIsValid = false;
		throw l_exPropigate;
	}
}

/**
 * Implementation of RecordCriteria.printEditor.  Prints the criteria with an
 * enabled operator selector.
 */
public void printEditor(JspWriter p_writeOut) throws IOException, BridelinException
{
	// Unlike the other criteria editors, the label cell also holds the property name field, so the
	// property appears before the operator selector.
	p_writeOut.print("<td id=\"");
	p_writeOut.print("criteriaReqLabel");
	p_writeOut.print(getId());
	p_writeOut.print("\">");
	p_writeOut.print(getCriteriaDefinition().getSelectorDisplay(getAction()));
	p_writeOut.print("&nbsp;");
	p_writeOut.print("<input type=\"text\" name=\"");
	p_writeOut.print(PARAM_PROPERTY);
	p_writeOut.print(getId());
	p_writeOut.print("\" id=\"");
	p_writeOut.print("criteriaReqValue");
	p_writeOut.print(getId());
	p_writeOut.print("\" value=\"");
	if (m_strProperty != null) p_writeOut.print(encodeAttribute(m_strProperty));
	p_writeOut.println("\"/>");
	p_writeOut.print("</td><td>");
	printOperatorSelector(p_writeOut);
	RecordUtil.printHiddenField("criteriaID", getId(), p_writeOut);
	RecordUtil.printHiddenField( ("criteriaReqType" + getId()) , getType(), p_writeOut);
	p_writeOut.print("</td><td><div id=\"cell_");
	p_writeOut.print("criteriaReqValue");
	p_writeOut.print(getId());
	p_writeOut.print("\" name=\"cell_");
	p_writeOut.print("criteriaReqValue");
	p_writeOut.print(getId());

	// hide fields if defined (5) or undefined (6) is selected
	if (getOperator() == CriteriaDefinition.OPERATOR_DEFINED || getOperator() == CriteriaDefinition.OPERATOR_UNDEFINED)
		p_writeOut.print("\" style=\"display:none");

	p_writeOut.print("\">");
	p_writeOut.print("<input type=\"text\" name=\"");
	p_writeOut.print("criteriaReqValue");
	p_writeOut.print(getId());
	p_writeOut.print("\" value=\"");
	// The value is converted with String.valueOf and escaped, since it comes back from user input.
	if (getValue() != null)
		p_writeOut.print(encodeAttribute(String.valueOf(getValue())));
	p_writeOut.println("\"");
	p_writeOut.println("/></div>");
	printLabelScript(p_writeOut);
	p_writeOut.println("</td>");
}

/**
 * Escapes the five characters that can break out of a quoted HTML attribute; for example a"b
 * becomes a&quot;b.
 */
private static String encodeAttribute(String p_strText)
{
	// Sized to the input length and grown as needed; for example a<b (3 chars) becomes a&lt;b (6
	// chars).
	StringBuffer l_buf = new StringBuffer(p_strText.length());
	for (int i = 0; i < p_strText.length(); i++)
	{
		char c = p_strText.charAt(i);
		switch (c)
		{
			case '&': l_buf.append("&amp;"); break;
			case '<': l_buf.append("&lt;"); break;
			case '>': l_buf.append("&gt;"); break;
			case '"': l_buf.append("&quot;"); break;
			case '\'': l_buf.append("&#39;"); break;
			default: l_buf.append(c);
		}
	}
	return l_buf.toString();
}

/**
 * Builds the natural language description of this criteria, including the
 * custom property name.
 */
public String toNaturalLanguage()
{
	// A null or empty value picks the UNDEFINED message whatever the operator; otherwise the key
	// names the operator.
	String l_strMsgID = null;

	if (getValue() != null && !"".equals(getValue()))
	{
		l_strMsgID = "RECORD_" + m_defCriteria.getType() + "_" + getCriteriaDefinition().getOperatorName(getOperator());
		// getText returning the key unchanged means no text exists for it, so the key falls back
		// to the definition's language ID followed by the operator name, with no underscore
		// between.
		if (l_strMsgID.equals(getAction().getText(l_strMsgID)))
		{
			l_strMsgID = "RECORD_" + m_defCriteria.getLanguageID() + getCriteriaDefinition().getOperatorName(getOperator());
		}
	}
	else
	{
		l_strMsgID = "RECORD_" + m_defCriteria.getType() + "_UNDEFINED";
		if (l_strMsgID.equals(getAction().getText(l_strMsgID)))
		{
			l_strMsgID = "RECORD_" + m_defCriteria.getLanguageID() + "UNDEFINED";
		}
	}

	try
	{
		// The message receives the value as the first argument and the property name as the
		// second; a failure is logged and an empty string returned.
		return getAction().getText(l_strMsgID, new String[] {getNaturalLangValue(), m_strProperty});
	}
	catch (BridelinException l_exBridelin)
	{
		WebuiLog.logError("CustomRecordCriteria:219","Failed to generate natural language string",l_exBridelin);
	}

	return "";
}

/**
 * Several operators label the value field through the operator select; a single operator gets a
 * plain labelled-by attribute listing the label, property, operator and value ids, separated by
 * spaces.
 */
protected void printLabelScript(JspWriter p_writeOut) throws IOException
{
	p_writeOut.println("<script type=\"text/javascript\">");

	// with more than one operator, label through the operator selector
	if(m_defCriteria.getOperatorCount() > 1)
	{
		p_writeOut.print("xy.Aria.labelledBySelect(\"");
		p_writeOut.print("criteriaReqOp");
		p_writeOut.print(getId());
		p_writeOut.print("\", [\"");
		p_writeOut.print("criteriaReqOp");
		p_writeOut.print(getId());
		p_writeOut.print("\", \"");
		p_writeOut.print(PARAM_PROPERTY);
		p_writeOut.print(getId());
		p_writeOut.print("\", \"");
		p_writeOut.print("criteriaReqValue");
		p_writeOut.print(getId());
		p_writeOut.print("\"], \"");
		p_writeOut.print("criteriaReqLabel");
		p_writeOut.print(getId());
		p_writeOut.print("\", \"");
		p_writeOut.print("criteriaReqValue");
		p_writeOut.print(getId());
		p_writeOut.print("\");");
	}//if
	else
	{
		p_writeOut.print("xy.Aria.applyAriaAttribute(\"");
		p_writeOut.print("criteriaReqValue");
		p_writeOut.print(getId());
		p_writeOut.print("\", xy.Aria.Attr.LABELLED_BY");
		p_writeOut.print(", \"");
		p_writeOut.print("criteriaReqLabel");
		p_writeOut.print(getId());
		p_writeOut.print(" ");
		p_writeOut.print(PARAM_PROPERTY);
		p_writeOut.print(getId());
		p_writeOut.print(" ");
		p_writeOut.print("criteriaReqOp");
		p_writeOut.print(getId());
		p_writeOut.print(" ");
		p_writeOut.print("criteriaReqValue");
		p_writeOut.print(getId());
		p_writeOut.print("\");");
	}//else

	p_writeOut.append("</script>");
}

/**
 * Returns a DAS basicSearch where clause for this RecordCriteria
 */
public String toDASL(NamespaceMap p_mapNamespace)
{
	// The property element is the namespace prefix from the map plus the local name; prefix C and
	// property dept give <C:dept/>.
	StringBuffer l_strDASL = new StringBuffer();

	// Defined and undefined ignore the value; undefined wraps the same is-defined test in D:not.
	if (CriteriaDefinition.OPERATOR_DEFINED == getOperator() || CriteriaDefinition.OPERATOR_UNDEFINED == getOperator())
	{
		// Return an <is-defined/> or <not> <is-defined/> </not>
		if (CriteriaDefinition.OPERATOR_UNDEFINED == getOperator())
		{
			l_strDASL.append("<D:not>\n");
		}

		l_strDASL.append("<D:is-defined>\n");
		l_strDASL.append("  <D:prop>\n");
		l_strDASL.append("    <").append(p_mapNamespace.getNamespaceID("http://www.bridelin.com/namespaces/custom/")).append(":").append(m_strProperty).append("/>\n");
		l_strDASL.append("  </D:prop>\n");
		l_strDASL.append("</D:is-defined>\n");

		if (CriteriaDefinition.OPERATOR_UNDEFINED == getOperator())
		{
			l_strDASL.append("</D:not>\n");
		}

		return l_strDASL.toString();
	}
	else
	{
		// Return an <eq> or <like>
		String l_strValue = getDASLValue();

		if (CriteriaDefinition.OPERATOR_CONTAINS == getOperator())
		{
			l_strDASL.append("<D:like>\n");
			// Contains becomes a like match with wildcards on both ends, so abc searches for
			// %abc%.
			l_strValue = "%" + l_strValue + "%";

		}
		else if (CriteriaDefinition.OPERATOR_NOTEQUALS == getOperator())
		{
			l_strDASL.append("<D:not><D:eq>\n");
		}
		else
		{
			// Equals and any operator not matched above produce a plain D:eq.
			l_strDASL.append("<D:eq>\n");
		}

		l_strDASL.append("  <D:prop>\n");
		l_strDASL.append("    <").append(p_mapNamespace.getNamespaceID("http://www.bridelin.com/namespaces/custom/")).append(":").append(m_strProperty).append("/>\n");
		l_strDASL.append("  </D:prop>\n");
		// The literal is wrapped in CDATA, so characters such as < and & in the value need no
		// escaping.
		l_strDASL.append("  <D:literal><![CDATA[").append(l_strValue).append("]]></D:literal>\n");

		if (CriteriaDefinition.OPERATOR_CONTAINS == getOperator())
		{
			l_strDASL.append("</D:like>\n");
		}
		else if (CriteriaDefinition.OPERATOR_NOTEQUALS == getOperator())
		{
			l_strDASL.append("</D:eq></D:not>\n");
		}
		else
		{
			l_strDASL.append("</D:eq>\n");
		}
	}

	return l_strDASL.toString();
}

}
