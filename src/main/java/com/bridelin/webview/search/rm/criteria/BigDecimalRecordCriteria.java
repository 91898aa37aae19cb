/*
 * Holds one decimal value for a search row, kept in m_lValue and shared by its methods. setValue
 * accepts either a BigDecimal or a string parsed in the action's locale. parseValue handles
 * request input per operator: it clears the value for defined and undefined, and otherwise rejects
 * missing, unparseable or invalid text with InvalidCriteriaValue. getNaturalLangValue formats the
 * stored value back in the same locale.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewBigdecimalUtil;
import com.bridelin.webview.BridelinAction;

import java.math.BigDecimal;
import java.text.ParseException;

public class BigDecimalRecordCriteria
    extends RecordCriteria
{
    /**
     * Current value. It is null after a defined or undefined operator, or after setValue gets
     * input it cannot use.
     */
    private BigDecimal m_lValue;
      
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/BigDecimalRecordCriteria.java#1 $");
    }

    /**
     * Default constructor
     * @param strId - ID of the criteria
     * @param definition - definition of the criteria
     * @param action - action associated with the criteria
     */
    public BigDecimalRecordCriteria(String strId, CriteriaDefinition definition, 
                              BridelinAction action)
    {
        super(strId, definition, action);
    }

    /** 
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#getValue()
     */
    public Object getValue()
    {
        return m_lValue;
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#setValue(java.lang.Object)
     */
    protected void setValue(Object objValue)
    {
        // Unlike parseValue, this never throws. A string that cannot be parsed and any other
        // object type, including null, both leave the value null.
        if (objValue instanceof BigDecimal)
            m_lValue = (BigDecimal)objValue;
        else if (objValue instanceof String)
            {
                try
                    {
                        m_lValue = WebviewBigdecimalUtil.fromLocalizedString((String)objValue, getAction().getLocale());
                    }
                catch (ParseException l_pe)
                    {
                        m_lValue = null; 
                    }
            }
        else
            m_lValue = null;
    }               

    /**
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#parseValue(int, java.lang.String)
     * @param p_iOperator - the operator sent from the request
     * @param p_strValue - the value sent from the request
     */
    protected void parseValue(int p_iOperator, String p_strValue)
        throws BridelinException
    {
        try
        {
            // Defined and undefined carry no operand, so any submitted text is ignored and the
            // value is cleared.
            if (p_iOperator==CriteriaDefinition.OPERATOR_DEFINED ||
                p_iOperator ==CriteriaDefinition.OPERATOR_UNDEFINED)
            {
                m_lValue = null;
                return; 
            }
            // "".equals(null) is false, so a null value still reaches the null test. Both cases
            // raise the error with an empty message key.
            if ("".equals(p_strValue) || p_strValue == null)
            {
                throw new InvalidCriteriaValue(getType(), p_strValue, "");
            }
            BigDecimal l_lValue = null;
            try
              {
                  // Parsing uses the action's locale, so the accepted separators depend on the
                  // user's locale.
                  l_lValue = WebviewBigdecimalUtil.fromLocalizedString(p_strValue, getAction().getLocale());
              }
            catch (ParseException l_pe)
              {
                  throw new InvalidCriteriaValue(getType(),
                                                 p_strValue, "RECORD_EXPECT_BIG_DECIMAL");
              }
            // validateValue is inherited. A parsed number it rejects gets the same message key as
            // text that cannot be parsed.
            if (!validateValue(l_lValue))
            {
                throw new InvalidCriteriaValue(getType(), p_strValue, "RECORD_EXPECT_BIG_DECIMAL");
            }
            // The field is assigned only after every check passes, so a rejected input leaves the
            // previous value in place.
            m_lValue = l_lValue;
        }
        catch(NumberFormatException l_exFormat)
        {
            throw new InvalidCriteriaValue(getType(), p_strValue, 
                                           "RECORD_EXPECT_BIG_DECIMAL");
        }
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#getNaturalLangValue()
     */
    protected String getNaturalLangValue()
        throws BridelinException
    {
        // The value is null for defined and undefined criteria, so null is returned instead of
        // formatted text.
        BigDecimal l_objValue = (BigDecimal)getValue();
        if (l_objValue != null)
            return WebviewBigdecimalUtil.localize(l_objValue, getAction().getLocale()); 
        return null;
    }
}
