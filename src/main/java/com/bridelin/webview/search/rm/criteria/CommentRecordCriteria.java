/*
 * Carries comment search text and renders it as a "comment-contains" element in the StorageServer
 * namespace, with the prefix taken from the query's namespace map. parseValue stores the text
 * unchanged.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webview.BridelinAction;

public class CommentRecordCriteria
    extends StringRecordCriteria
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/CommentRecordCriteria.java#1 $");
    }

    /**
     * Default constructor
     * @param strId - ID of the criteria
     * @param definition - definition of the criteria
     * @param action - action associated with the criteria
     */
    public CommentRecordCriteria(String strId, CommentCriteriaDefinition definition,
                                         BridelinAction action)
    {
        super(strId, definition, action);
    }

    /**
     * Generate DASL for custom namespace
     * @see com.bridelin.webview.search.rm.criteria.RecordCriteria#toDASL(NamespaceMap)
     */
    public String toDASL(NamespaceMap p_mapNamespace)
    {
        // Returns an empty string unless the operator is contains and the text is non-empty.
        if (m_iOperator != CriteriaDefinition.OPERATOR_CONTAINS ||
            m_strValue == null || "".equals(m_strValue))
            return "";

        StringBuffer l_strDASL = new StringBuffer();
        // The prefix comes from the namespace map, so it matches the declarations used elsewhere
        // in the query.
        String l_strNamespace = p_mapNamespace.getNamespaceID("http://www.bridelin.com/namespaces/StorageServer");
        // The text is wrapped in CDATA. With prefix "ns0" and a DASL value "abc", the output is "
        // <ns0:comment-contains><![CDATA[abc]]></ns0:comment-contains>\n".
        String l_strValue = getDASLValue();
        l_strDASL.append("    <");
        l_strDASL.append(l_strNamespace);
        l_strDASL.append(":");
        l_strDASL.append("comment-contains");
        l_strDASL.append("><![CDATA[");
        l_strDASL.append(l_strValue);
        l_strDASL.append("]]></");
        l_strDASL.append(l_strNamespace);
        l_strDASL.append(":");
        l_strDASL.append("comment-contains");
        l_strDASL.append(">\n");
        return l_strDASL.toString();
    }
    
    /**
     * Stores the string as given, with no validation, and does not use the operator argument.
     */
    protected void parseValue(int p_iOperator, String p_strValue)
        throws BridelinException
    {
        m_strValue = p_strValue;
    }
}
