package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.search.rm.RecordQueryGroup;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.servlet.jsp.JspWriter;

/**
 * Searching criteria that operate on a single property.
 * 
 * This class also implements helper functions for parsing requests to and rendering criteria.
 *
 */
public abstract class RecordCriteria
{
	// Public instance functions
	
	/**
	 * Create a RecordCriteria
	 * @param p_id	The unique string used to identify this criteria
	 * @param p_defCriteria	The definition of this criteria
	 * @param p_action	An BridelinAction used to get values from the current threads request.
	 */
	public RecordCriteria(	String p_id,
							CriteriaDefinition p_defCriteria,
							BridelinAction p_action)
	{
		// The operator starts at the definition's default until parse() replaces it.
		m_id = p_id;
		m_defCriteria = p_defCriteria;
		m_iOperator = p_defCriteria.getDefaultOperator();
		m_action = p_action;
		// Every criteria needs an action for request access and text lookup, so construction fails
		// fast without one.
		if (m_action == null)
			throw new NullPointerException("RecordCriteria:56 - Action not defined.");
	}
	
	/**
	 * The property on which is criteria is defined
	 */
	public PropertyDefinition getProperty()
	{
		return m_defCriteria.getProperty();
	}
	
	/**
	 * The type of this criteria
	 */
	public String getType()
	{
		return m_defCriteria.getType();
	}
	
	/**
	 * The operator applied to the value
	 */
	public int getOperator()
	{
		return m_iOperator;
	}
	
	/**
	 * The unique ID for the criteria
	 */
	public String getId()
	{
		return m_id;
	}
	
	/**
	 * The value this criteria is compared to
	 */
	public abstract Object getValue();
	
	/**
	 * The types of FileSystemEntries to which this criteria is applicable
	 */
	public RecordQueryGroup.PropertyTypes getTypes()
	{
		return getCriteriaDefinition().getTypes();
	}
	
	/**
	 * An action used by this criteria to get text and the effective principal. Try to avoid
	 * hardcoding this in factory functions.
	 */
	public BridelinAction getAction()
	{
		return m_action;
	}
	
	/**
	 * An action used by this criteria to get text and the effective principal. Try to avoid
	 * hardcoding this in factory functions.
	 */
	public void setAction(BridelinAction p_action)
	{
		m_action = p_action;
	}
	
	/**
	 * Set the value using the default operator
	 */
	public void parse(String p_strValue)
		throws BridelinException
	{
		parse(getCriteriaDefinition().getDefaultOperator(), p_strValue);
	}
	
	/**
	 * Set the state based on request parameters.
	 * See parse(int, String) for details.
	 * @throws BridelinException
	 */
	public void parseFromRequest()
		throws BridelinException
	{
		// A missing value parameter becomes null, which parseValue rejects unless the operator is
		// 5 or 6; a missing operator falls back to the default.
		String l_strValue = ServletUtil.getStringParameter(
			getAction().getHttpServletRequest(), PARAM_VALUE + getId(), null);
		int l_iOperator = ServletUtil.getIntParameter(
			getAction().getHttpServletRequest(), PARAM_OPERATOR + getId(), getCriteriaDefinition().getDefaultOperator());
		parse(l_iOperator, l_strValue);
	}
	
	/**
	 * Set the operator and the value.
	 * @param p_iOperator	The operator to apply to the property & value. Must be in the list of
	 * getCriteriaDefinition().getOperators()
	 * @param p_strValue	The value. Must match type.
	 * @exception BridelinException	Criteria was not set due to a invalid argument.
	 */
	public void parse(int p_iOperator, String p_strValue)
		throws BridelinException
	{
		// Both steps always run, so operator and value errors are each checked; if both fail, the
		// value error is the one thrown. The operator may already be stored when the value is
		// rejected.
		BridelinException l_exPropigate = null;
		try { parseOperator(p_iOperator, p_strValue); }
		catch(BridelinException l_exBridelin) { l_exPropigate = l_exBridelin; }
		try { parseValue(p_iOperator, p_strValue); }
		catch(BridelinException l_exBridelin) { l_exPropigate = l_exBridelin; }
		if (l_exPropigate != null)
		{
			// Only the failure path clears the valid flag; a later successful parse does not set
			// it back to true.
			m_bIsValid = false;
			throw l_exPropigate;
		}
	}
	
	/**
	 * The DASL expression equivalent to this criteria.
	 * @param p_mapNamespace The Namespace map for this query group
	 * @return The DASL expression equivalent to this criteria
	 */
	public String toDASL(NamespaceMap p_mapNamespace)
	{
		StringBuffer l_strDASL = new StringBuffer();
		
		// Special case for "is defined" (5) and "not defined" (6)
		if (CriteriaDefinition.OPERATOR_DEFINED == getOperator()
			|| CriteriaDefinition.OPERATOR_UNDEFINED == getOperator())
		{
			if (CriteriaDefinition.OPERATOR_UNDEFINED == getOperator())
				l_strDASL.append("<D:not>\n");
			l_strDASL.append("<D:is-defined>\n");
				l_strDASL.append("  <D:prop>\n");
				
				l_strDASL.append("    <");
				l_strDASL.append(p_mapNamespace.getNamespaceID(m_defCriteria.getPropertyNamespace()));
				l_strDASL.append(":").append(Xml.escapeStringForXmlElementName(m_defCriteria.getPropertyName())).append("/>\n");
				
				l_strDASL.append("  </D:prop>\n");
			l_strDASL.append("</D:is-defined>\n");
			if (CriteriaDefinition.OPERATOR_UNDEFINED == getOperator())
				l_strDASL.append("</D:not>\n");
			return l_strDASL.toString();
		}
		else
		{
			// Any operator not listed below (including the default) is treated as equality.
			String l_strValue = getDASLValue();
			
			if (CriteriaDefinition.OPERATOR_LESSTHAN == getOperator())
				l_strDASL.append("<D:lt>\n");
			else if (CriteriaDefinition.OPERATOR_GREATERTHAN == getOperator())
				l_strDASL.append("<D:gt>\n");
			else if (CriteriaDefinition.OPERATOR_CONTAINS == getOperator())
			{
				l_strDASL.append("<D:like>\n");
				// Wraps the value for a substring match, e.g. "abc" becomes "%abc%". A null value
				// yields "%null%".
				l_strValue = "%" + l_strValue + "%";	// match anywhere in the value
			}
			else if (CriteriaDefinition.OPERATOR_NOTEQUALS == getOperator())
				l_strDASL.append("<D:not><D:eq>\n");
			else
				l_strDASL.append("<D:eq>\n"); 
		
			l_strDASL.append("  <D:prop>\n");
				l_strDASL.append("    <");
				l_strDASL.append(p_mapNamespace.getNamespaceID(m_defCriteria.getPropertyNamespace()));
				l_strDASL.append(":").append(Xml.escapeStringForXmlElementName(m_defCriteria.getPropertyName())).append("/>\n");
			l_strDASL.append("  </D:prop>\n");
			
			// Keep the value from closing the CDATA section
			if (l_strValue != null)
				l_strValue = l_strValue.replace("]]>", "]]]]><![CDATA[>");
			l_strDASL.append("  <D:literal><![CDATA[");
			// A null value is appended as the text "null".
			l_strDASL.append(l_strValue);
			l_strDASL.append("]]></D:literal>\n");
			
			if (CriteriaDefinition.OPERATOR_LESSTHAN == getOperator())
				l_strDASL.append("</D:lt>\n");
			else if (CriteriaDefinition.OPERATOR_GREATERTHAN == getOperator())
				l_strDASL.append("</D:gt>\n");
			else if (CriteriaDefinition.OPERATOR_CONTAINS == getOperator())
				l_strDASL.append("</D:like>\n");
			else if (CriteriaDefinition.OPERATOR_NOTEQUALS == getOperator())
				l_strDASL.append("</D:eq></D:not>\n");
			else
				l_strDASL.append("</D:eq>\n");
		}
		
		return l_strDASL.toString();
	}
	
	/**
	 * A (localized) string which describes this criteria in natural language
	 * @return A (localized) string which describes this criteria in natural language
	 */
	public String toNaturalLanguage()
	{
		String l_strMsgID = null;
		l_strMsgID = "RECORD_" + m_defCriteria.getType() + "_" + getCriteriaDefinition().getOperatorName(getOperator());
		// getText returns the key itself when no message exists, so a type-specific message falls
		// back to one keyed by the language id.
		if (l_strMsgID.equals(getAction().getText(l_strMsgID)))
			l_strMsgID = "RECORD_" + m_defCriteria.getLanguageID() + getCriteriaDefinition().getOperatorName((getOperator()));
		try
		{
			return getAction().getText(l_strMsgID, new String[]{getNaturalLangValue(), getAction().getText(m_defCriteria.getType())});
		}
		catch(BridelinException l_exBridelin)
		{
			// A failure yields an empty description instead of breaking the page.
			WebuiLog.logError("CustomRecordCriteria:219", "Failed to generate natural language string", l_exBridelin);
			return "";
		}
	}
	
	/**
	 * Write the editor for this criteria
	 * @param p_writeOut	The HTTP response to write the editor to
	 * @throws BridelinException	An error occurs
	 * @throws IOException  A low level IO error occurs
	 */
	public void printEditor(JspWriter p_writeOut)
		throws BridelinException, IOException
	{
		p_writeOut.print("<td id=\"");
		p_writeOut.print(PARAM_LABEL);
		p_writeOut.print(getId());
		p_writeOut.print("\">");
		p_writeOut.print(m_defCriteria.getSelectorDisplay(getAction()));
		p_writeOut.print("</td><td>");
		printOperatorSelector(p_writeOut);
		RecordUtil.printHiddenField("criteriaID", getId(), p_writeOut);
		RecordUtil.printHiddenField("criteriaReqType" + getId(), getType(), p_writeOut);
		p_writeOut.print("</td><td><div id=\"cell_");
		p_writeOut.print(PARAM_VALUE);
		p_writeOut.print(getId());
		p_writeOut.print("\" name=\"cell_");
		p_writeOut.print(PARAM_VALUE);
		p_writeOut.print(getId());
		// The value is hidden for the "is defined" / "is not defined" operators
		if (getOperator() == CriteriaDefinition.OPERATOR_DEFINED
				|| getOperator() == CriteriaDefinition.OPERATOR_UNDEFINED)
		{
			p_writeOut.print("\" style=\"display:none");
		}
		p_writeOut.print("\">"); //div
		p_writeOut.print("<input type=\"text\" name=\"");
		p_writeOut.print(PARAM_VALUE);
		p_writeOut.print(getId());
		p_writeOut.print("\" id=\"");
		p_writeOut.print(PARAM_VALUE);
		p_writeOut.print(getId());
		p_writeOut.print("\" value=\"");
		
		// Escapes &, " and < so the stored value cannot end the attribute or open a tag; & is
		// replaced first so the later entities are not escaped again.
		if (getValue() != null)
			p_writeOut.print(getValue().toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"));
		
		p_writeOut.println("\"");
		p_writeOut.println("/></div>"); //input, div
		
		printLabelScript(p_writeOut);
		
		p_writeOut.println("</td>");
	}

	/**
	 * The definition on which this criteria is based.
	 * @return The criteria definition
	 */
	protected CriteriaDefinition getCriteriaDefinition()
	{
		return m_defCriteria;
	}
		
	/**
	 * Render the script that sets the label for the editor
	 * @param p_writeOut
	 * @throws IOException
	 */
	protected void printLabelScript(JspWriter p_writeOut)
		throws IOException
	{
		p_writeOut.println("<script type=\"text/javascript\">");
		
		// With several operators the select drives the label; with one, the value field is
		// labelled by the label, the fixed operator text and itself.
		if (m_defCriteria.getOperatorCount() > 1)
		{
			//labelledBySelect: [select], [value, text, button 1, button2, ...]
			p_writeOut.print("xy.Aria.labelledBySelect(\"");
			p_writeOut.print(PARAM_OPERATOR);
			p_writeOut.print(getId());
			p_writeOut.print("\", [\"");
			p_writeOut.print(PARAM_OPERATOR);
			p_writeOut.print(getId());
			p_writeOut.print("\", \"");
			p_writeOut.print(PARAM_VALUE);
			p_writeOut.print(getId());
			p_writeOut.print("\"], \"");
			p_writeOut.print(PARAM_LABEL);
			p_writeOut.print(getId());
			p_writeOut.print("\", \"");
			p_writeOut.print(PARAM_VALUE);
			p_writeOut.print(getId());
			p_writeOut.print("\");");
		}
		else
		{
			//applyAriaAttribute: [element], labelledby, "[label] [drop] [button 1] [button 2] ..." 
			p_writeOut.print("xy.Aria.applyAriaAttribute(\"");
			p_writeOut.print(PARAM_VALUE);
			p_writeOut.print(getId());
			p_writeOut.print("\", xy.Aria.Attr.LABELLED_BY, \"");
			p_writeOut.print(PARAM_LABEL);
			p_writeOut.print(getId());
			p_writeOut.print(" ");
			p_writeOut.print(PARAM_OPERATOR);
			p_writeOut.print(getId());
			p_writeOut.print(" ");
			p_writeOut.print(PARAM_VALUE);
			p_writeOut.print(getId());
			p_writeOut.print("\");");
		}
		
		p_writeOut.append("</script>");
	}
	
	/**
	 * Write the operator selector used in this criteria's editor. Automatically rendered by printEditor()
	 * @param p_writeOut
	 * @throws IOException
	 * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#printEditor(javax.servlet.jsp.JspWriter) 
	 */
	protected void printOperatorSelector(JspWriter p_writeOut)
		throws IOException
	{
		int[] l_iOperators = m_defCriteria.getOperators();
		// Fewer than two operators shows the single operator as plain text; an empty operator list
		// would fail on index 0.
		if (l_iOperators.length < 2)
		{
			p_writeOut.print("<div id=\"");
			p_writeOut.print(PARAM_OPERATOR);
			p_writeOut.print(getId());
			p_writeOut.print("\">");
			p_writeOut.print(getAction().getText(
					"RECORD_SELECT_" + m_defCriteria.getLanguageID() +
					getCriteriaDefinition().getOperatorName(l_iOperators[0]),
					new String[]{""}));
			p_writeOut.print("</div>");
		}
		else
		{
			p_writeOut.print("<select name=\"");
			p_writeOut.print(PARAM_OPERATOR);
			p_writeOut.print(getId());
			p_writeOut.print("\" id=\"");
			p_writeOut.print(PARAM_OPERATOR);
			p_writeOut.print(getId());
			p_writeOut.print("\" onchange=\"xy.AddRMCriteria.handleOperator.call(this, 'cell_");
			p_writeOut.print(PARAM_VALUE);
			p_writeOut.print(getId());
			p_writeOut.print("')\"/>");
			for(int l_iCurOperator=0 ; l_iCurOperator < l_iOperators.length ; ++l_iCurOperator)
			{
				p_writeOut.print("<option value=\"");
				p_writeOut.print(l_iOperators[l_iCurOperator]);
				p_writeOut.print("\"");
				// Marks the current operator so a redisplayed form keeps the user's choice.
				if (l_iOperators[l_iCurOperator] == getOperator())
					p_writeOut.print(" selected=\"selected\"");
				p_writeOut.print(">");
				p_writeOut.print(getAction().getText(
						"RECORD_SELECT_" + m_defCriteria.getLanguageID() +
						getCriteriaDefinition().getOperatorName(l_iOperators[l_iCurOperator])));
				p_writeOut.print("</option>");
			}
			p_writeOut.print("</select>");
		}
	}
	
	/**
	 * Stores the operator in the criteria
	 * @param p_iOperator	The operator to apply to the property & value. Must be in the list of
	 * getCriteriaDefinition().getOperators()
	 * @param p_strValue	Value supplied
	 * @throws InvalidCriteriaOperator	The operator is not allowed.
	 */
	protected void parseOperator(int p_iOperator, String p_strValue)
		throws BridelinException
	{
		// With a single operator the submitted one is ignored, so a tampered or missing parameter
		// cannot change it.
		if (m_defCriteria.getOperatorCount() < 2)
			m_iOperator = m_defCriteria.getDefaultOperator();
		else
		{
			// Only operators present in the form data are accepted.
			if (!m_defCriteria.isSerializedOperator(p_iOperator))
				throw new InvalidCriteriaOperator(getCriteriaDefinition(), p_iOperator);
			m_iOperator = p_iOperator;
		}
	}
	
	/**
	 * Validate and set the value.
	 * @param p_iOperator	Used (if desired) to reject values for the operator
	 * @param p_strValue	The value
	 * @throws InvalidCriteriaValue	Value is illegal
	 */
	protected void parseValue(int p_iOperator, String p_strValue)
		throws BridelinException
	{
		// Operators 5 and 6 need no value; empty or null input is rejected for all others.
		if (p_iOperator == CriteriaDefinition.OPERATOR_DEFINED
			|| p_iOperator == CriteriaDefinition.OPERATOR_UNDEFINED)
		{
			setValue(null);
		}
		else if ("".equals(p_strValue) || p_strValue == null)
			throw new InvalidCriteriaValue(getType(), p_strValue, "");
		else
		{
			if (!validateValue(p_strValue))
				throw new InvalidCriteriaValue(getType(), p_strValue, "");
			setValue(p_strValue);
		}
	}
	
	/**
	 * The value as used in the DASL expression
	 * @return The value as a string, or null if not set
	 */
	protected String getDASLValue()
	{
		Object l_objValue = getValue();
		if (l_objValue != null)
			return l_objValue.toString();
		return null;
	}

	/**
	 * Return the value as a string (useful for generating natural language). This may not be the value
	 * that is associated with the getValue command.
	 * @return The value as a string or null if not appropriate
	 * @throws BridelinException
	 */
	protected String getNaturalLangValue() throws BridelinException
	{
		Object l_objValue = getValue();
		if (l_objValue != null)
			return l_objValue.toString();
		return null;
	}

	/**
	 * Strips leading and trailing wildcards from a DASL value
	 * @param p_strValue The DASL value
	 * @return The value without wildcards, or null
	 * @throws BridelinException
	 */
	protected String convertDASLValue(String p_strValue)
		throws BridelinException
	{
		if (p_strValue != null)
			return p_strValue.replaceAll("^%*", "").replaceAll("%*$", "");
		return null;
	}

	/**
	 * Validate the value passed in, return true iff it is valid
	 * @param p_value The value to be checked
	 * @return True if the value is valid
	 * @throws BridelinException An exceptional condition occurs
	 */
	protected boolean validateValue(Object p_value)
		throws BridelinException
	{
		// None of this validation thing matters unless the property is valid
		PropertyDefinition l_propDef = getProperty();
		// Without a property definition there is nothing to validate against, so any value passes.
		if (l_propDef == null)
			return true;

		// Wrap the value in an array matching the property's datatype
		Object l_objValidate = p_value;
		// Validators take arrays of the property's datatype. Each cast requires the value to
		// already have the matching type; other datatypes pass the value unwrapped.
		if (l_propDef.getDatatype() == PropertyDefinition.BIGDECIMAL_ARRAY)
			l_objValidate = new BigDecimal[]{(BigDecimal)p_value};
		else if (l_propDef.getDatatype() == PropertyDefinition.LONG_ARRAY)
			l_objValidate = new Long[]{(Long)p_value};
		else if (l_propDef.getDatatype() == PropertyDefinition.TIMESTAMP_ARRAY)
			l_objValidate = new Timestamp[]{(Timestamp)p_value};
		else if ( l_propDef.getDatatype() == PropertyDefinition.SHORT_STRING_ARRAY
				|| l_propDef.getDatatype() == PropertyDefinition.STRING_ARRAY
				)
		{
			
			l_objValidate = new String[]{(String)p_value};
		}

		// Anything specific for validation?
		PropertyDefinitionValidator2 l_validator = l_propDef.getPropertyDefinitionValidator2();
		// Validation runs against the action's current entry and context.
		if (l_validator != null)
			return l_validator.isValueValid(l_objValidate, getAction().getEntry(), BridelinAction.getContext());

		// No validator, so the value is considered valid
		return true;
	}
	
	/**
	 * Subclasses store the parsed value; null means no value, as for operators 5 and 6.
	 */
	protected abstract void setValue(Object p_value);
	
	// Instance fields
	
	/**
	 * True iff this criteria is in a valid state (i.e. no exception when setting the property)
	 */
	protected boolean m_bIsValid = true;
	
	/**
	 * The canonical ID for this criteria instance. Subclasses must respect this value.
	 */
	protected String m_id;
	
	/**
	 * The definition object that describes the condition NOT INCLUDING operator and value.
	 */
	protected CriteriaDefinition m_defCriteria;
	
	/**
	 * The operator in use for this criteria. Must be a serialized operator represented in the form's post data.
	 */
	protected int m_iOperator;
	
	private BridelinAction m_action;
	
	// Public data members
	
	/**
	 * The HTTP parameter which defines the human readable criteria label 
	 */
	public static final String PARAM_LABEL = "criteriaReqLabel";
	
	/**
	 * The HTTP parameter which defines the operator (=, <, >)
	 */
	public static final String PARAM_OPERATOR = "criteriaReqOp";
	
	/**
	 * The HTTP parameter which defines the value of the criteria.
	 */
	public static final String PARAM_VALUE = "criteriaReqValue";
	
	// Static block to set RCS version
	static
	{ ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/RecordCriteria.java#1 $"); }
}
