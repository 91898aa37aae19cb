/*
 * Describes a decimal-valued search criterion: it restricts the operators to less-than, equals,
 * greater-than, defined and undefined, and builds BigDecimalRecordCriteria instances that hold and
 * validate the entered number.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webview.BridelinAction;

public class BigDecimalCriteriaDefinition
    extends CriteriaDefinition
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/BigDecimalCriteriaDefinition.java#1 $");
    }

    /**
     * Constructor for the definition
     * @param strType
     * @param strPropertyName
     * @param strPropertyNamespace
     * @param propDef
     */
    public BigDecimalCriteriaDefinition(String strType, String strPropertyName, 
                                  String strPropertyNamespace, PropertyDefinition propDef)
    {
        super(strType, strPropertyName, strPropertyNamespace, propDef);
        
        // This list is assigned after the superclass constructor, so it replaces whatever operator
        // list that constructor chose, including its reduced list for properties without like
        // search.
        m_iOperators = new int[]{OPERATOR_LESSTHAN, OPERATOR_EQUALS,
            OPERATOR_GREATERTHAN, OPERATOR_DEFINED, OPERATOR_UNDEFINED};
        // m_iDefaultOp is an index into m_iOperators, not an operator code, so getDefaultOperator
        // returns m_iOperators[3], which is OPERATOR_DEFINED.
        m_iDefaultOp = 3;
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.CriteriaDefinition#createSearchCriteriaInstance(String, BridelinAction)
     */
    public RecordCriteria createSearchCriteriaInstance(String strId, BridelinAction action)
    {
        return new BigDecimalRecordCriteria(strId, this, action);
    }
}
