/*
 * Describes a boolean search criterion offering true, false, defined and undefined operators. It
 * builds BoolRecordCriteria instances either directly or from a parsed DASL element. For a DASL
 * element, the element becomes an operator first, the property name and namespace are checked
 * next, and only then is an instance created and parsed.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webui.recordManagement.DASLBooleanOp;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import org.w3c.dom.Element;

public class BoolCriteriaDefinition
    extends CriteriaDefinition
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/BoolCriteriaDefinition.java#1 $");
    }

    /**
     * Constructor for the definition
     * @param strType
     * @param strPropertyName
     * @param strPropertyNamespace
     * @param propDef
     */
    public BoolCriteriaDefinition(String strType, String strPropertyName, 
                                       String strPropertyNamespace, PropertyDefinition propDef)
    {
        super(strType, strPropertyName, strPropertyNamespace, propDef);
        
        m_iOperators = new int[]{OPERATOR_TRUE, OPERATOR_FALSE, OPERATOR_DEFINED,
                                 OPERATOR_UNDEFINED};
        // OPERATOR_EQUALS is 0 and is used here as an index, so the default operator is
        // m_iOperators[0], which is OPERATOR_TRUE.
        m_iDefaultOp = CriteriaDefinition.OPERATOR_EQUALS;
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.CriteriaDefinition#createSearchCriteriaInstance(String, BridelinAction)
     */
    public RecordCriteria createSearchCriteriaInstance(String strId, BridelinAction action)
    {
        return new BoolRecordCriteria(strId, this, action);
    }
    
    /**
     * @see com.bridelin.webview.search.rm.criteria.CriteriaDefinition#createSearchCriteriaInstance(java.lang.String, org.w3c.dom.Element, com.bridelin.webview.BridelinAction)
     */
    public RecordCriteria createSearchCriteriaInstance(String p_strId, Element p_elemParse, BridelinAction p_action)
    throws BridelinException
    {
        // Returns null when the element is not a boolean operation this utility recognizes.
        DASLBooleanOp l_opParse = RecordUtil.parseDaslBooleanOp(p_elemParse);
        if (l_opParse == null)
            return null;

        boolean l_bDefinition = false;
        
        // For any operator other than "eq" or "is-defined", this stays 0 (OPERATOR_EQUALS), which
        // is not in this definition's operator list.
        int l_iOperator = 0;
        if ("eq".equals(l_opParse.m_strOp))
          {
              // m_bNot is not consulted for "eq", so the literal alone decides. "TRUE" or "1" map
              // to OPERATOR_TRUE, and any other literal, including null, maps to OPERATOR_FALSE.
              if ("true".equalsIgnoreCase(l_opParse.m_strLiteral) ||
                  "1".equalsIgnoreCase(l_opParse.m_strLiteral))
                  l_iOperator = CriteriaDefinition.OPERATOR_TRUE;
              else
                  l_iOperator = CriteriaDefinition.OPERATOR_FALSE;
          }
        else if ("is-defined".equals(l_opParse.m_strOp))
          {
              l_bDefinition = true;
              if (l_opParse.m_bNot)
                  l_iOperator = CriteriaDefinition.OPERATOR_UNDEFINED;
              else
                  l_iOperator = CriteriaDefinition.OPERATOR_DEFINED;
          }

        // The property name and namespace must both match exactly; otherwise no criterion is
        // produced for this element.
        if (!propertyMatches(l_opParse))
            return null;

        RecordCriteria l_criteriaInst =
          createSearchCriteriaInstance(p_strId, p_action);
        // Unlike the base class, the literal is converted even for "is-defined", but that result
        // is replaced by an empty string in that case.
        String l_strValue = l_criteriaInst.convertDASLValue(l_opParse.m_strLiteral);
        l_criteriaInst.parse(l_iOperator, l_bDefinition?"":l_strValue);
        return l_criteriaInst;
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.CriteriaDefinition#getLanguageID()
     */
    public String getLanguageID()
    {
        // Language ID prefix for this definition; the base class returns an empty string.
        return "BOOL_";
    }
}
