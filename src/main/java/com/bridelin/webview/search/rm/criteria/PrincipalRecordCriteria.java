package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.util.UsersUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspWriter;

/**
 * Search criteria operating on a principal's name.
 * 
 */
public class PrincipalRecordCriteria extends StringRecordCriteria
{
	// Public instance methods
	
	/**
	 * Create a new criteria object
	 * @param p_id	A unique string used to identify the criteria object
	 * @param p_defCriteria	The definition of this criteria object
	 * @param p_action	An action object used to obtain the current effective principal, etc.
	 */
	public PrincipalRecordCriteria(	String p_id,
									PrincipalCriteriaDefinition p_defCriteria,
									BridelinAction p_action)
	{
		super(p_id, p_defCriteria, p_action);
	}
	
	/**
	 * Write the UI used to set the criteria value.
	 * @param p_writeOut	A JspWriter to the HTTP response
	 * @throws IOException	If a low level IO error occurs while writing to the HTTP response
	 * @throws BridelinException	If an error occurs
	 */
	public void printEditor(JspWriter p_writeOut) throws IOException, BridelinException
	{
		p_writeOut.print("<td id=\"");
		p_writeOut.print(PARAM_LABEL);
		p_writeOut.print(getId());
		p_writeOut.print("\">");
		p_writeOut.print(getCriteriaDefinition().getSelectorDisplay(getAction()));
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
		p_writeOut.print("\">"); // div
		
		// Unlike the base editor, the div stays open here so the copy button can sit inside the
		// same cell; the div is not closed explicitly before the cell ends.
		p_writeOut.print("<input type=\"text\" name=\"");
		p_writeOut.print(PARAM_VALUE);
		p_writeOut.print(getId());
		p_writeOut.print("\" id=\"");
		p_writeOut.print(PARAM_VALUE);
		p_writeOut.print(getId());
		p_writeOut.print("\" value= \"");
		if (getValue() != null)
			p_writeOut.print(getValue().toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"));
		p_writeOut.print("\">"); //input
		
		// The button id embeds the criteria id so each row's copy button is distinct on the page.
		p_writeOut.print("<input type=\"button\" class=\"principal_copy\" id=\"principal_copy_");
		p_writeOut.print(getId());
		p_writeOut.print("\" value=\"&gt;&gt;\"/>");
				
		printLabelScript(p_writeOut);
		
		p_writeOut.println("</td>");
	}

	// Protected instance functions

	@Override
	protected void parseValue(int p_iOperator, String p_strValue)
		throws BridelinException
	{		
		// Operators 5 and 6 test only whether the property exists, so any submitted text is
		// dropped and the value is cleared rather than validated.
		if (p_iOperator == CriteriaDefinition.OPERATOR_DEFINED
			|| p_iOperator == CriteriaDefinition.OPERATOR_UNDEFINED)
		{
			m_strValue = null;
		}
		else if ("".equals(p_strValue) || p_strValue == null)
			throw new InvalidCriteriaValue(getType(), p_strValue, "");
		else
		{
			// The principal lookup takes a list, so the single name is wrapped; a result of
			// anything but exactly one id means the name is unknown or ambiguous and is rejected.
			List<String> l_list = new ArrayList<String>(1);
			l_list.add(p_strValue);
			
			List<String> l_principals = UsersUtil.getPrincipalIds(l_list);
			if (l_principals.size() != 1 || l_principals.get(0) == null)
				throw new InvalidCriteriaValue(getType(), p_strValue, "");
			// The raw name is stored, not the resolved id; getDASLValue resolves it again when the
			// query is built.
			m_strValue = p_strValue;
		}
	}

	protected String convertDASLValue(String p_strValue)
		throws BridelinException
	{
		// Runs the reverse direction: a stored principal id becomes the display name shown to the
		// user.
		return UsersUtil.getPrincipalDisplayName(p_strValue, Parameters.getPrincipalAutocompleteFields());
	}
	
	/**
	 * Returns the principal id for the stored name, or null when no value is set, when the name no
	 * longer resolves to exactly one principal, or when the lookup throws. Errors are logged, not
	 * propagated.
	 */
	protected String getDASLValue()
	{
		try
		{
			Object l_objValue = getValue();
			if (l_objValue == null)
				return null;
			else
			{
				List<String> l_list = new ArrayList<String>(1);
				l_list.add(l_objValue.toString());
				
				List<String> l_principals = UsersUtil.getPrincipalIds(l_list);
				if (l_principals.size() != 1)
					return null;
				return l_principals.get(0);
			}
		}
		catch(BridelinException l_exBridelin)
		{
			WebuiLog.logError("PrincipalRecordCriteria:141", "Failed to convert DASL value", l_exBridelin);
			return null;
		}
	}
	
	
	// Static block

	/**
	 * Set version
	 */
	static
	{ ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/PrincipalRecordCriteria.java#1 $"); }
}
