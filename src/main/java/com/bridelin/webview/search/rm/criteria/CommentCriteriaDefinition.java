/*
 * Describes a contains-only criterion for comment text. It passes the NameProperty.NAME property
 * to its superclass but recognizes its own "comment-contains" element in the StorageServer
 * namespace instead of a DASL boolean operation. The element's text is converted and parsed into a
 * CommentRecordCriteria.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webdav.properties.NameProperty;
import com.bridelin.webview.BridelinAction;

import org.w3c.dom.Element;

/**
 * Specialized String definition for comments
 */
public class CommentCriteriaDefinition
    extends StringCriteriaDefinition
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/CommentCriteriaDefinition.java#1 $");
    }

    /**
     * Default constructor.  Fills in values for the StringCriteriaDefinition
     */
    public CommentCriteriaDefinition()
    {
        // The property arguments only satisfy the superclass constructor. The element matching
        // below compares the namespace and element name, not these property fields.
        super("COMMENT_CONTAINS", NameProperty.NAME.getPropertyName(),
                NameProperty.NAME.getPropertyNamespaceName(), NameProperty.NAME);
        // Set after the superclass constructor, so this single-operator list replaces whatever
        // list that constructor produced.
        m_iOperators = new int[]{OPERATOR_CONTAINS};
        // Index 0 of the list, so the default operator is OPERATOR_CONTAINS.
        m_iDefaultOp = 0;
    }

    /**
     * @see com.bridelin.webview.search.rm.criteria.CriteriaDefinition#createSearchCriteriaInstance(String, BridelinAction)
     */
    public RecordCriteria createSearchCriteriaInstance(String strId, BridelinAction action)
    {
        return new CommentRecordCriteria(strId, this, action);
    }

    /**
     * Handle custom namespace
     * @see com.bridelin.webview.search.rm.criteria.StringCriteriaDefinition#createSearchCriteriaInstance(java.lang.String, org.w3c.dom.Element, com.bridelin.webview.BridelinAction)
     */
    public RecordCriteria
        createSearchCriteriaInstance(String p_strId, Element p_elemParse, BridelinAction p_action)
        throws BridelinException
        {
            // The namespace URI and the local name must both match; otherwise null is returned and
            // no criterion is built.
            if (!"http://www.bridelin.com/namespaces/StorageServer".equals(p_elemParse.getNamespaceURI()))
                return null;
            if (!"comment-contains".equals(p_elemParse.getLocalName()))
                return null;
            int l_iOperator = CriteriaDefinition.OPERATOR_CONTAINS;
            // The element is expected to have a child node holding the search text.
            String l_strValue = p_elemParse.getFirstChild().getNodeValue();
            RecordCriteria l_criteriaInst =
              createSearchCriteriaInstance(p_strId, p_action);
            // The text goes through the instance's DASL conversion before being parsed with the
            // contains operator.
            l_strValue = l_criteriaInst.convertDASLValue(l_strValue);
            l_criteriaInst.parse(l_iOperator, l_strValue);
            return l_criteriaInst;
        }
}
