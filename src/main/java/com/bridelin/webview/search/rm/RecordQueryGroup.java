/*
 * Holds one group of record search criteria joined by a single logical operator and converts it
 * between DASL XML and display forms. The parsing constructor reads a DOM element: a DAV not
 * element wrapping one child means none, an or element means any, and anything else means all.
 * Each child element becomes a criterion through the RecordCriteriaFactory. toNaturalForm joins
 * the criteria's plain-language text with localized templates from the owning action, toDASL wraps
 * each criterion's DASL in the matching and, or or not-or element, and toJSON bundles both with
 * each criterion's PropertyTypes.
 */
package com.bridelin.webview.search.rm;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.SearchInputException;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.JsonableBase;
import com.bridelin.webview.search.rm.criteria.RecordCriteria;
import com.bridelin.webview.search.rm.criteria.RecordCriteriaFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A logical group of search criteria using the same operator for
 * all of the criteria.
 *
 * <p>Every record query group consists of a collection of criteria
 * and a logical operator to be used in applying all of the criteria
 * to the search.
 */
public class RecordQueryGroup extends JsonableBase
{
    // #Types

    /**
     * Lists the visible requirement types in the group.
     */
    public static class PropertyTypes extends JsonableBase
    {
        /** Creates the type listing */
        public PropertyTypes(boolean p_record, boolean p_category, boolean p_folder)
        {
            m_record = p_record;
            m_category = p_category;
            m_folder = p_folder;
        }

        /**
         * @see com.bridelin.webview.json.JsonableBase#toJSON()
         */
        @Override public JSONObject toJSON()
        throws
            Exception
        {
            // Delegates serialization to JsonUtil.getBeanJSON.
            return JsonUtil.getBeanJSON(this);
        }

        public boolean isRecord() { return m_record; }
        public void setRecord(boolean p_record) { m_record = p_record; }

        public boolean isCategory() { return m_category; }
        public void setCategory(boolean p_category) { m_category = p_category; }

        public boolean isFolder() { return m_folder; }
        public void setFolder(boolean p_folder) { m_folder = p_folder; }

        // #Private data
        private boolean m_record = false;
        private boolean m_category = false;
        private boolean m_folder = false;
    }

    // #Constructor

    public RecordQueryGroup(Element p_elemParse,
        RecordCriteriaFactory p_factoryCriteria,
        BridelinAction p_action)
    throws
        BridelinException
    {
        // The action and factory are stored before parsing because parseDASLQuery uses the factory
        // to build criteria and the action to record parse errors.
        m_action = p_action;
        m_factoryCriteria = p_factoryCriteria;
        parseDASLQuery(p_elemParse);
    }

    public RecordQueryGroup(BridelinAction p_action,
        RecordCriteriaFactory p_factoryCriteria)
    {
        // Leaves the group empty with the default all operator; criteria are then added through
        // addCriteria.
        m_action = p_action;
        m_factoryCriteria = p_factoryCriteria;
    }

    // #Properties

    public String getOperator()
    {
        return m_strOperator;
    }

    public void setOperator(String p_strOperator)
    {
        m_strOperator = p_strOperator;
    }

    public int getCriteriaCount()
    {
        return m_vecCriteria.size();
    }

    public List<RecordCriteria> getCriteria()
    {
        // Returns the live list, so callers that modify it change this group directly.
        return m_vecCriteria;
    }

    public void setCriteria(List<RecordCriteria> p_value)
    {
        // Replaces the list outright; later addCriteria and removeCriteria calls act on the list
        // given here.
        m_vecCriteria = p_value;
    }

    public BridelinAction getAction()
    {
        return m_action;
    }

    public void addCriteria(RecordCriteria p_criteriaAdd)
    {
        m_vecCriteria.add(p_criteriaAdd);
    }

    public void removeCriteria(int p_iKey)
    {
        // Removes by position, since List.remove(int) is chosen for a primitive argument; an
        // out-of-range index throws IndexOutOfBoundsException.
        m_vecCriteria.remove(p_iKey);
    }

    // #Rendering

    public String toNaturalForm()
    {
        String l_strOp = null;

        // Picks the message key for the join template from the group operator.
        if (OPERATOR_ALL.equals(m_strOperator))
        {
            l_strOp = "RECORD_NATURAL_AND";
        }
        else if (OPERATOR_ANY.equals(m_strOperator))
        {
            l_strOp = "RECORD_NATURAL_OR";
        }
        else if (OPERATOR_NONE.equals(m_strOperator))
        {
            l_strOp = "RECORD_NATURAL_NONE";
        }

        String l_strMessage = "";
        if (m_vecCriteria.size() > 0)
        {
            // The first criterion seeds the message; each later one is folded in by a template
            // that takes the text so far and the next criterion's text.
            l_strMessage = getCriteria(0).toNaturalLanguage();
        }

        for (int l_iCurReq = 1; l_iCurReq < m_vecCriteria.size(); l_iCurReq++)
        {
            // For criteria a, b and c this yields getText(key, {getText(key, {a, b}), c}), so the
            // templates nest from left to right.
            l_strMessage = getAction().getText(l_strOp,
                new String[] {l_strMessage,
                    getCriteria(l_iCurReq).toNaturalLanguage()});
        }

        if (l_strMessage.length() > 0)
        {
            // Title-cases only the first character, so "name is x" becomes "Name is x"; an empty
            // message is left as it is.
            l_strMessage = Character.toTitleCase(l_strMessage.charAt(0))
                + l_strMessage.substring(1);
        }

        // Escaping for HTML comes last, so the criterion text and the template text are escaped
        // together.
        return ServletUtil.makeHtmlSafe(l_strMessage);
    }

    public String toDASL(boolean p_bIncludeNamespace,
        NamespaceMap p_mapNamespace)
    throws
        BridelinException
    {
        // An empty group would produce an operator element with no children, so it is rejected as
        // a search input error.
        if (getCriteria().size() < 1)
        {
            throw new SearchInputException("RecordQueryGroup:173 - Empty record query group.",
                "UNEXPECTED_ERROR");
        }

        StringBuffer l_buildCriteria = new StringBuffer();
        for (int l_iCurCriteria = 0;
            l_iCurCriteria < m_vecCriteria.size();
            l_iCurCriteria++)
        {
            // Each criterion is indented by two spaces and ends with a newline inside the operator
            // element.
            l_buildCriteria.append("  ");
            l_buildCriteria.append(getCriteria(l_iCurCriteria).toDASL(
                p_mapNamespace));
            l_buildCriteria.append("\n");
        }

        StringBuffer l_buildRet = new StringBuffer();
        if (OPERATOR_ALL.equals(m_strOperator))
        {
            l_buildRet.append("<D:and");
            // When requested, the map's declarations go on the outermost element so that they
            // cover every criterion inside it.
            if (p_bIncludeNamespace)
            {
                l_buildRet.append(p_mapNamespace.getMapping());
            }
            l_buildRet.append(">\n"); // <D:and> [namespaces]
            l_buildRet.append(l_buildCriteria); // criteria
            l_buildRet.append("</D:and>\n"); // </D:and>
        }
        else if (OPERATOR_ANY.equals(m_strOperator))
        {
            l_buildRet.append("<D:or");
            if (p_bIncludeNamespace)
            {
                l_buildRet.append(p_mapNamespace.getMapping());
            }
            l_buildRet.append(">\n"); // <D:or> [namespaces]
            l_buildRet.append(l_buildCriteria); // criteria
            l_buildRet.append("</D:or>\n"); // </D:or>
        }
        else if (OPERATOR_NONE.equals(m_strOperator))
        {
            // None is written as not around or, which matches items that satisfy none of the
            // criteria.
            l_buildRet.append("<D:not");
            if (p_bIncludeNamespace)
            {
                l_buildRet.append(p_mapNamespace.getMapping());
            }
            l_buildRet.append("><D:or>\n"); // <D:not><D:or> [namespaces]
            l_buildRet.append(l_buildCriteria); // criteria
            l_buildRet.append("</D:or></D:not>\n"); // </D:or></D:not>
        }

        return l_buildRet.toString();
    }

    // #JSONable

    @Override
    public JSONObject toJSON()
    throws
        Exception
    {
        JSONObject l_ret = new JSONObject();
        NamespaceMap l_map = new NamespaceMap();
        // Binds the DAV: namespace to prefix D to match the D:and, D:or and D:not elements that
        // toDASL writes, and includes the declaration so the data string parses on its own.
        l_map.setNamespaceID("DAV:", "D");

        l_ret.put("text", toNaturalForm());
        l_ret.put("data", toDASL(true, l_map));
        // One PropertyTypes entry per criterion, in criteria order.
        l_ret.put("types", JsonUtil.getListJSON(getPropertyTypes()));

        return l_ret;
    }

    protected void parseDASLQuery(Element p_elemParse)
    throws
        BridelinException
    {
        // Starts from a fresh list, so criteria from any earlier parse are discarded.
        m_vecCriteria = new java.util.ArrayList<RecordCriteria>();
        String l_strGroupOperator = OPERATOR_ALL;

        // Only not is checked against the DAV: namespace; or is matched by local name alone, and
        // any other element is treated as all.
        if ("DAV:".equals(p_elemParse.getNamespaceURI())
            && "not".equals(p_elemParse.getLocalName()))
        {
            l_strGroupOperator = OPERATOR_NONE;
            Element[] l_elemChildren = Xml.getChildElements(p_elemParse);
            // A none group must wrap exactly one element, such as the or element that toDASL
            // writes; that element's children are then parsed as the criteria.
            if (l_elemChildren.length != 1)
            {
                throw new InternalException("RecordQueryGroup:249 : Invalid group");
            }
            p_elemParse = l_elemChildren[0];
        }
        else if ("or".equals(p_elemParse.getLocalName()))
        {
            l_strGroupOperator = OPERATOR_ANY;
        }
        setOperator(l_strGroupOperator);

        NodeList l_nodesChildren = p_elemParse.getChildNodes();
        for (int l_iCurChild = 0;
            l_iCurChild < l_nodesChildren.getLength();
            l_iCurChild++)
        {
            Node l_nodeCur = l_nodesChildren.item(l_iCurChild);
            // Whitespace and other text nodes between criteria are ignored.
            if (l_nodeCur instanceof Text)
            {
                continue;
            }
            else if (l_nodeCur instanceof Element)
            {
                try
                {
                    Element l_elemCur = (Element)l_nodeCur;
                    // Each criterion's ID is the current count as a string, so accepted criteria
                    // are numbered 0, 1, 2 with no gaps even when some children are skipped.
                    RecordCriteria l_criteriaRecord =
                        m_factoryCriteria.createInstance(
                            String.valueOf(getCriteriaCount()), l_elemCur);

                    if (l_criteriaRecord != null)
                    {
                        addCriteria(l_criteriaRecord);
                    }
                }
                catch (Exception l_ex)
                {
                    // A criterion that fails to parse is reported on the action and skipped, and
                    // the remaining children are still parsed.
                    getAction().addActionError("RECORD_ERROR_CRITERIA_PARSE");
                }
            }
            else
            {
                // Any other kind of node, such as a comment, is treated as a malformed group.
                throw new InternalException("RecordQueryGroup:249 : Invalid group");
            }
        }
    }

    protected List<PropertyTypes> getPropertyTypes()
    {
        List<RecordCriteria> l_criteria = getCriteria();
        List<PropertyTypes> l_ret = new ArrayList<PropertyTypes>(l_criteria.size());

        for (RecordCriteria l_inst : l_criteria)
        {
            l_ret.add(l_inst.getTypes());
        }

        return l_ret;
    }

    protected boolean isOperator(String p_strTest)
    {
        // True only for the three operator constants; null or any other string gives false.
        return (OPERATOR_ALL.equals(p_strTest)
            || OPERATOR_ANY.equals(p_strTest)
            || OPERATOR_NONE.equals(p_strTest));
    }

    protected RecordCriteria getCriteria(int p_iKey)
    {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return m_vecCriteria.get(p_iKey);
    }

    // #Constants

    public static final String PARAM_REQ_COUNT = "groupReqCount";
    /** Param name for the new operator */
    public static final String PARAM_OPERATOR = "groupOperator";
    /** Param name for the new criteria name */
    public static final String PARAM_TYPE = "criteriaReqType";
    /** Param name for the new criteria ID */
    public static final String PARAM_ID = "criteriaID";

    /**
     * Operator values stored in m_strOperator and matched by toNaturalForm, toDASL and
     * parseDASLQuery.
     */
    public static final String OPERATOR_ANY = "CRITERIA_ANY";
    public static final String OPERATOR_ALL = "CRITERIA_ALL";
    public static final String OPERATOR_NONE = "CRITERIA_NONE";

    public static final String VALUE_GROUP_NOT_SELECTED = "noGroupSel";

    // #Private data

    /** The parent action */
    private BridelinAction m_action;

    /** The factory for creating new criteria objects */
    private RecordCriteriaFactory m_factoryCriteria;

    private List<RecordCriteria> m_vecCriteria = new ArrayList<RecordCriteria>();
    /**
     * Defaults to all, matching the parse default for an element that is neither not nor or.
     */
    private String m_strOperator = OPERATOR_ALL;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/RecordQueryGroup.java#1 $");
    }
}
