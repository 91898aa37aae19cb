/*
 * Describes a full-text contents criterion with contains as its only operator. It turns a DASL
 * "contains" operation into a ContentsRecordCriteria. It passes the NameProperty.NAME property to
 * its superclass only to fill the constructor arguments.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webdav.properties.NameProperty;
import com.bridelin.webui.recordManagement.DASLBooleanOp;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import org.w3c.dom.Element;

/**
 * Specialized String definition for contents
 */
public class ContentsCriteriaDefinition
    extends StringCriteriaDefinition
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/ContentsCriteriaDefinition.java#1 $");
    }

    /**
     * Public type name for this criterion, also passed to the superclass as its type.
     */
    public static final String CONTAINS_TYPE = "CONTENTS";

    /**
     * Default constructor.  Fills in values for the StringCriteriaDefinition
     */
    public ContentsCriteriaDefinition()
    {
        super(CONTAINS_TYPE, NameProperty.NAME.getPropertyName(),
                NameProperty.NAME.getPropertyNamespaceName(), NameProperty.NAME);
        // Assigned after the superclass constructor, so contains stays the only operator
        // regardless of the list that constructor chose.
        m_iOperators = new int[]{OPERATOR_CONTAINS};
        // Index 0, so the default operator is OPERATOR_CONTAINS.
        m_iDefaultOp = 0;
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.CriteriaDefinition#createSearchCriteriaInstance(String, BridelinAction)
     */
    public RecordCriteria createSearchCriteriaInstance(String strId, BridelinAction action)
    {
        return new ContentsRecordCriteria(strId, this, action);
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.StringCriteriaDefinition#createSearchCriteriaInstance(java.lang.String, org.w3c.dom.Element, com.bridelin.webview.BridelinAction)
     */
    public RecordCriteria
        createSearchCriteriaInstance(String p_strId, Element p_elemParse, BridelinAction p_action)
        throws BridelinException
        {
            // Returns null when the element is not a recognized boolean operation.
            DASLBooleanOp l_opParse = RecordUtil.parseDaslBooleanOp(p_elemParse);
            if (l_opParse == null)
                return null;
            // No propertyMatches check is made. Only the operation name decides, and every
            // operation other than "contains" yields null.
            int l_iOperator = -1;
            if ("contains".equals(l_opParse.m_strOp))
            {
                l_iOperator = CriteriaDefinition.OPERATOR_CONTAINS;
                RecordCriteria l_criteriaInst =
                  createSearchCriteriaInstance(p_strId, p_action);
                // The literal is converted by the instance before being parsed.
                String l_strValue = l_criteriaInst.convertDASLValue(l_opParse.m_strLiteral);
                l_criteriaInst.parse(l_iOperator, l_strValue);
                return l_criteriaInst;
            }
            return null;
        }
}
