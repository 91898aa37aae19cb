package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.BridelinAction;

/**
 * The LongRecordCriteria class is responsible for maintaining the state of a
 * record criteria. The value for a LongRecordCriteria is Long.
 */
public class LongRecordCriteria extends RecordCriteria
{
/**
 * This is null when no value is set or when the operator is 5 or 6.
 */
private Long m_lValue;

static
{
ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/LongRecordCriteria.java#1 $");
}

/**
 * Constructs a LongRecordCriteria with the passed CriteriaDefinition, id,
 * and Action.
 *
 * @param p_id the id (usually a numeric String) from the criteria section of the form
 * @param p_defCriteria the CriteriaDefinition
 * @param p_action the Action
 */
public LongRecordCriteria(String p_id, CriteriaDefinition p_defCriteria, BridelinAction p_action)
{
	super(p_id, p_defCriteria, p_action);
}

/**
 * Returns the Long value used in this search criteria.
 *
 * @return the Long value used in this search criteria.
 */
public Object getValue()
{
	return m_lValue;
}

/**
 * Sets the value for this search criteria. A String argument is parsed to a
 * Long.
 *
 * @param p_objValue the value. If neither a Long nor a String, the value is set to null.
 */
protected void setValue(Object p_objValue)
{
	if (p_objValue instanceof Long)
	{
		m_lValue = (Long)p_objValue;
	}
	else if (p_objValue instanceof String)
	{
		// A non-numeric String throws NumberFormatException here, which is not converted to
		// InvalidCriteriaValue.
		m_lValue = new Long((String)p_objValue);
	}
	else
	{
		m_lValue = null;
	}
}

/**
 * Parses the passed value based on the criteria operator. The String value
 * is converted to a Long.
 *
 * @param p_iOperator the criteria operator.
 * @param p_strValue the value to be parsed.
 * @throws InvalidCriteriaValue if a value is expected and p_strValue is not a
 * valid Long value.
 */
protected void parseValue(int p_iOperator, String p_strValue) throws BridelinException
{
	try
	{
		// defined (5) and undefined (6) take no value
		if ( (p_iOperator == CriteriaDefinition.OPERATOR_DEFINED) || (p_iOperator == CriteriaDefinition.OPERATOR_UNDEFINED))
		{
			m_lValue = null;
			return;
		}

		if ("".equals(p_strValue) || (p_strValue == null))
		{
			throw new InvalidCriteriaValue(getType(), p_strValue, "");
		}

		// Input with surrounding spaces or values outside the long range throws
		// NumberFormatException, which the catch below reports as RECORD_EXPECT_LONG.
		Long l_lValue = Long.valueOf(p_strValue);

		// validateValue lets subclasses or definitions reject values that are numerically valid.
		if (!validateValue(l_lValue))
		{
			throw new InvalidCriteriaValue(getType(), p_strValue, "RECORD_EXPECT_LONG");
		}

		m_lValue = l_lValue;
	}
	catch (NumberFormatException l_exFormat)
	{
		throw new InvalidCriteriaValue(getType(), p_strValue, "RECORD_EXPECT_LONG");
	}
}

}
