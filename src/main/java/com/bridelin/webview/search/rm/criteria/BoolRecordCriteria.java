/*
 * Holds a nullable Boolean for a search row whose operator alone decides the value. parseValue
 * maps true and false operators to true and false and everything else to null. printEditor renders
 * a label cell and an operator selector with hidden fields, and sends an empty value field because
 * no separate value input exists.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Record criteria holding a boolean value
 */
public class BoolRecordCriteria
    extends RecordCriteria
{
    /**
     * True, false, or null when the operator is defined or undefined.
     */
    private Boolean m_bValue;
      
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/BoolRecordCriteria.java#1 $");
    }

    /**
     * Default constructor
     * @param strId - ID of the criteria
     * @param definition - definition of the criteria
     * @param action - action associated with the criteria
     */
    public BoolRecordCriteria(String strId, CriteriaDefinition definition, 
                              BridelinAction action)
    {
        super(strId, definition, action);
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#getValue()
     */
    public Object getValue()
    {
        return m_bValue;
    }

  /**
   * Writes two table cells. The label's for attribute targets "criteriaReqOp" plus the ID, and the
   * hidden fields use the same ID suffix so a submitted form can be matched back to this row.
   */
  public void printEditor(JspWriter p_writeOut)
    throws IOException, BridelinException
  {
      p_writeOut.print("<td");
      // m_bIsValid comes from the superclass. When it is false, the label cell gets the error
      // style.
      if (!m_bIsValid)
          p_writeOut.print(" class=\"errormsg\"");
      p_writeOut.print("><label for=\"");
      p_writeOut.print("criteriaReqOp");
      p_writeOut.print(this.getId());
      p_writeOut.print("\">");
      p_writeOut.print(getCriteriaDefinition().getSelectorDisplay(getAction()));
      p_writeOut.print("</label></td>");
      p_writeOut.print("<td colspan=\"2\">");
      printOperatorSelector(p_writeOut);
      RecordUtil.printHiddenField("criteriaID", getId(), p_writeOut);
      RecordUtil.printHiddenField("criteriaReqType"+getId(), getType(), p_writeOut);
      // The value field is always empty because the chosen operator carries true or false.
      RecordUtil.printHiddenField("criteriaReqValue"+getId(), "", p_writeOut);
      p_writeOut.println("</td>");
  }

    
    /**
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#setValue(java.lang.Object)
     */
    protected void setValue(Object objValue)
    {
        // Boolean.valueOf yields true only for "true" in any case. Any other string, including
        // "1", gives false.
        if (objValue instanceof Boolean)
            m_bValue = (Boolean)objValue;
        else if (objValue instanceof String)
            m_bValue=Boolean.valueOf((String)objValue);
        else 
            m_bValue = null;
    }               

    /**
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#parseValue(int, java.lang.String)
     * @param p_iOperator - the operator sent from the request
     * @param p_strValue - the value sent from the request
     */
    protected void parseValue(int p_iOperator, String p_strValue)
        throws BridelinException
    {
        // p_strValue is ignored, and both the stored operator and the value come from the operator
        // code alone.
        if (p_iOperator == CriteriaDefinition.OPERATOR_TRUE)
        {
          m_iOperator = CriteriaDefinition.OPERATOR_TRUE;
          m_bValue = true;
        }
        else if (p_iOperator == CriteriaDefinition.OPERATOR_FALSE)
        {
          m_iOperator = CriteriaDefinition.OPERATOR_FALSE;
          m_bValue = false;
        }
        else if (p_iOperator == CriteriaDefinition.OPERATOR_DEFINED)
        {
          m_iOperator = CriteriaDefinition.OPERATOR_DEFINED;
          m_bValue = null;
        }
        else
        {
          // Any unlisted code, including OPERATOR_EQUALS, falls through to undefined.
          m_iOperator = CriteriaDefinition.OPERATOR_UNDEFINED;
          m_bValue = null;
        }
    }
}
