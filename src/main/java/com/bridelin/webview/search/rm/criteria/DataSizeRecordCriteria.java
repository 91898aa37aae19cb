package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * The DataSizeRecordCriteria class is responsible for maintaining the state of
 * a search for records by data size.
 */
public class DataSizeRecordCriteria extends LongRecordCriteria
{
/**
 * The id of the span around the localized bytes text, suffixed with the criteria id and referenced
 * by the ARIA labelling script.
 */
public static final String PARAM_LABEL_BYTES = "criteriaReqLabelBytes";

static
{
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/DataSizeRecordCriteria.java#1 $");
}

/**
 * Constructs a DataSizeRecordCriteria with the passed CriteriaDefinition,
 * id, and Action.
 *
 * @param p_id the id (usually a numeric String) from the criteria section of the form
 * @param p_defCriteria the CriteriaDefinition
 * @param p_action the Action
 */
public DataSizeRecordCriteria(String p_id,
		CriteriaDefinition p_defCriteria, BridelinAction p_action)
{
	super(p_id, p_defCriteria, p_action);
}

/**
 * Implementation of RecordCriteria.printEditor.  Prints the criteria with an
 * enabled operator selector.
 */
public void printEditor(JspWriter p_writeOut) throws IOException, BridelinException
{
	p_writeOut.print("<td id=\"");
	p_writeOut.print("criteriaReqLabel");
	p_writeOut.print(getId());
	p_writeOut.print("\">");
	p_writeOut.print(m_defCriteria.getSelectorDisplay(getAction()));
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
	// The input markup is built first because it is passed as argument 0 to the BYTES message, so
	// the translation controls whether it sits before or after the unit word.
	StringBuffer l_bufInput = new StringBuffer();
	l_bufInput.append("<input type=\"text\" name=\"");
	l_bufInput.append("criteriaReqValue");
	l_bufInput.append(getId());
	l_bufInput.append("\" id=\"");
	l_bufInput.append("criteriaReqValue");
	l_bufInput.append(getId());
	l_bufInput.append("\" value=\"");
	if (getValue() != null)
		l_bufInput.append(getValue());
	l_bufInput.append("\"");
	l_bufInput.append("/><span id=\"");
	l_bufInput.append(PARAM_LABEL_BYTES);
	l_bufInput.append(getId());
	l_bufInput.append("\">");
	// The span opened in the buffer is closed on the next line, outside the localized text.
	p_writeOut.println(getAction().getText("BYTES", new String[] { l_bufInput.toString()}));
	p_writeOut.println("</span></div>");
	printLabelScript(p_writeOut);
	p_writeOut.println("</td>");
}

/**
 * Prints the JavaScript that labels the operator list and the value field to the OutputStream
 * to support screen readers
 *
 * @param p_writeOut OutputStream to which the JavaScript is printed
 * @throws IOException error printing the JavaScript to the OutputStream.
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
		p_writeOut.print("criteriaReqValue");
		p_writeOut.print(getId());
		p_writeOut.print("\"], \"");
		p_writeOut.print("criteriaReqLabel");
		p_writeOut.print(getId());
		p_writeOut.print("\", \"");
		p_writeOut.print("criteriaReqValue");
		p_writeOut.print(getId());
		// The bytes span is part of the value field's label, so the unit is read out with the
		// field.
		p_writeOut.print(" ");
		p_writeOut.print(PARAM_LABEL_BYTES);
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
		p_writeOut.print("criteriaReqOp");
		p_writeOut.print(getId());
		p_writeOut.print(" ");
		p_writeOut.print("criteriaReqValue");
		p_writeOut.print(getId());
		p_writeOut.print(" ");
		p_writeOut.print(PARAM_LABEL_BYTES);
		p_writeOut.print(getId());
		p_writeOut.print("\");");
	}//else

	p_writeOut.append("</script>");
}

}
