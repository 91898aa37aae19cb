/*
 * Carries full-text search text and renders it as a DAV contains expression wrapped in CDATA.
 * parseValue stores the text unchanged.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webview.BridelinAction;

public class ContentsRecordCriteria
    extends StringRecordCriteria
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/ContentsRecordCriteria.java#1 $");
    }

    /**
     * Default constructor
     * @param strId - ID of the criteria
     * @param definition - definition of the criteria
     * @param action - action associated with the criteria
     */
    public ContentsRecordCriteria(String strId, ContentsCriteriaDefinition definition,
                                         BridelinAction action)
    {
        super(strId, definition, action);
    }

    /**
     * Generate DASL contains expression
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#toDASL(NamespaceMap)
     */
    public String toDASL(NamespaceMap p_mapNamespace)
    {
        // Returns an empty string unless the operator is contains and the text is non-empty.
        if (m_iOperator != CriteriaDefinition.OPERATOR_CONTAINS ||
            m_strValue == null || "".equals(m_strValue))
            return "";
        StringBuffer l_strDASL = new StringBuffer();
        String l_strValue = getDASLValue();
        // Uses a fixed "D:" prefix instead of a namespace-map lookup. A DASL value "report" gives
        // "<D:contains><![CDATA[report]]></D:contains>\n".
        l_strDASL.append("<D:");
        l_strDASL.append("contains");
        l_strDASL.append("><![CDATA[");
        l_strDASL.append(l_strValue);
        l_strDASL.append("]]></D:");
        l_strDASL.append("contains");
        l_strDASL.append(">\n");
        return l_strDASL.toString();
    }

    protected void parseValue(int p_iOperator, String p_strValue)
        throws BridelinException
    {
        // Stored as given, with no validation; the operator argument is not used.
        m_strValue = p_strValue;
    }
}
