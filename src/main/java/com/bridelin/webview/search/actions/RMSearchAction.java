/*
 * Builds a records-management search from postback parameters and turns it into DASL and search
 * events. The group and operator ID arrays are set first. parseRequest then reads one XML group
 * parameter and one operator parameter per ID pair, parses each group with the lazily created
 * criteria factory, and adds it to the lazily created RecordQuery. getDASL runs that parse before
 * rendering, and raiseSearchEvents fires one event per object kind chosen by the query's
 * search-for value. A flag limits the parse to a single successful run per action instance.
 */
package com.bridelin.webview.search.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.recordsManagement.records5015.events.SearchForRecordCategoriesEvent;
import com.bridelin.storageServer.api.recordsManagement.records5015.events.SearchForRecordFoldersEvent;
import com.bridelin.storageServer.api.recordsManagement.records5015.events.SearchForRecordsEvent;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.search.SearchQuery;
import com.bridelin.webview.search.rm.RecordQuery;
import com.bridelin.webview.search.rm.RecordQueryGroup;
import com.bridelin.webview.search.rm.criteria.RecordCriteriaFactory;

import java.io.IOException;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implementation of AdvancedSearchAction for
 * Records Managment searches.
 */

public class RMSearchAction extends AdvancedSearchAction
{
    // #Criteria Factory

    public RecordCriteriaFactory getCriteriaFactory()
    {
        // Created on first use with this action as its owner. If construction throws, the error is
        // logged and null is returned; the field stays null, so the next call tries again.
        if (m_criteriaFactory == null)
        {
            try
            {
                m_criteriaFactory = new RecordCriteriaFactory(this);
            }
            catch (BridelinException l_exBridelin)
            {
                WebuiLog.logError("AddRMSearchCriteriaAction:54",  "Failed to load criteria factory",
                    l_exBridelin);
            }
        }
        return m_criteriaFactory;
    }

    public void setCriteriaFactory(RecordCriteriaFactory p_criteriaFactory)
    {
        m_criteriaFactory = p_criteriaFactory;
    }

    // #Query

    public RecordQuery getQuery()
    {
        if (m_query == null)
        {
            // Lazily created so property setters such as setSearchFor work before any query has
            // been assigned.
            m_query = new RecordQuery(this);
        }
        return m_query;
    }

    public void setQuery(RecordQuery p_query)
    {
        m_query = p_query;
    }

    public String getSearchFor()
    {
        return getQuery().getSearchFor();
    }

    public void setSearchFor(String p_searchFor)
    {
        getQuery().setSearchFor(p_searchFor);
    }

    public String getSearchIn()
    {
        return getQuery().getSearchIn();
    }

    public void setSearchIn(String p_searchIn)
    {
        // The location is handed to the query together with the result of getVServer.
        getQuery().setSearchIn(p_searchIn, getVServer());
    }

    @Override
    public String getOrderBy()
    {
        return getQuery().getOrderBy();
    }

    @Override
    public void setOrderBy(String p_orderBy)
    {
        getQuery().setOrderBy(p_orderBy);
    }

    // #Postback

    public int[] getGroupID()
    {
        return m_groupID;
    }

    public void setGroupID(int[] p_groupID)
    {
        // Copies before sorting so the caller's array is left untouched. After sorting,
        // parseRequest pairs the i-th smallest group ID with the i-th smallest operator ID; for
        // example {3,1} and {7,5} give the pairs (1,5) and (3,7). A null argument throws
        // NullPointerException.
        int[] l_value = p_groupID.clone();
        Arrays.sort(l_value);
        m_groupID = l_value;
    }

    public int[] getOperatorID()
    {
        return m_operatorID;
    }

    public void setOperatorID(int[] p_operatorID)
    {
        // Sorted the same way as the group IDs, so the two arrays line up by rank.
        int[] l_value = p_operatorID.clone();
        Arrays.sort(l_value);
        m_operatorID = l_value;
    }

    protected void parseRequest()
    throws
        BridelinException
    {
        // Returns at once after a parse has finished.
        if (m_parsed) return;
        try
        {
            int[] l_groups = getGroupID();
            int[] l_operators = getOperatorID();

            // Every group needs its own operator, so mismatched counts are rejected before any
            // group is read.
            if (l_groups.length != l_operators.length)
            {
                throw new IllegalArgumentException(
                    "Invalid request: Group/operator count did not match. ("
                    + l_groups.length +
                    ", " + l_operators.length + ")");
            }

            // Parse the criteria into RecordQueryGroups
            for (int l_iCurGroup = 0;
                l_iCurGroup < l_groups.length;
                l_iCurGroup++)
            {
                // Each group's XML arrives in a parameter named by the prefix plus the group ID;
                // for example, ID 4 reads queryGroupValue4.
                String l_strXML =
                    getParam(PARAM_GROUP_VALUE + l_groups[l_iCurGroup]);
                // An empty value stops the whole parse, and the message reports the loop index
                // rather than the group ID.
                if ("".equals(l_strXML))
                {
                    throw new IllegalArgumentException("Invalid requirement: "
                        + l_iCurGroup);
                }

                Document l_document = WebuiUtil.getDocument(l_strXML);
                Element l_docElem = l_document.getDocumentElement();

                // The group parses its criteria from the document element while it is constructed,
                // using the shared criteria factory.
                RecordQueryGroup l_groupParse = new RecordQueryGroup(
                    l_docElem, getCriteriaFactory(), this);

                // Operator parameters are keyed by operator ID; for example, operator ID 2 reads
                // queryGroupOper2.
                String l_strOp = getParam(PARAM_GROUP_OPER + l_operators[l_iCurGroup]);
                if ("".equals(l_strOp))
                {
                    throw new IllegalArgumentException("Invalid operator: "
                        + l_iCurGroup);
                }

                // Groups are added in ascending ID order because both setters sorted their arrays.
                getQuery().addGroup(l_groupParse, l_strOp);
            }
        }
        catch (IOException l_ex)
        {
            // Parse failures are logged and then rejected, so no search runs on a partial query.
            WebuiLog.logError("RMSearchAction:153",
                "Failed to parse RM query", l_ex);
            throw new IllegalArgumentException("Failed to parse RM query", l_ex);
        }
        catch (SAXException l_ex)
        {
            WebuiLog.logError("RMSearchAction:155",
                "Failed to parse RM query", l_ex);
            throw new IllegalArgumentException("Failed to parse RM query", l_ex);
        }
        catch (ParserConfigurationException l_ex)
        {
            WebuiLog.logError("RMSearchAction:157",
                "Failed to parse RM query", l_ex);
            throw new IllegalArgumentException("Failed to parse RM query", l_ex);
        }
        // Set only after a successful parse, so the groups are not added a second time.
        m_parsed = true;
    }

    // #SearchAction

    @Override
    protected String getDASL()
    throws
        BridelinException
    {
        // Parses first, because the DASL is rendered from the groups that the parse adds to the
        // query.
        parseRequest();
        // The start position is shifted by one before rendering, so a start of 0 is passed as 1.
        return getQuery().toDASL(getPosStart() + 1, getCount());
    }

    @Override
    protected boolean useDaslMaxResults()
    throws
        BridelinException
    {
        // True exactly when SearchQuery.canLimitQuery returns false for the current search-in
        // location and context.
        return !SearchQuery
            .canLimitQuery(getSearchIn(), getContext());
    }

    @Override
    protected void raiseSearchEvents(String p_dasl)
    throws
        BridelinException
    {
        String l_searchFor = getSearchFor();
        String l_searchFrom = getSearchIn();

        // The three checks are independent. forEverything raises all three events in the order
        // records, folders, categories, and any unrecognised value raises none.
        if (l_searchFor.equals(VALUE_FOR_EVERYTHING)
            || l_searchFor.equals(VALUE_FOR_RECORDS))
        {
            new SearchForRecordsEvent(l_searchFrom,
                p_dasl, getVServer()).raiseEvent(getContext());
        }

        if (l_searchFor.equals(VALUE_FOR_EVERYTHING)
            || l_searchFor.equals(VALUE_FOR_FOLDERS))
        {
            new SearchForRecordFoldersEvent(l_searchFrom,
                p_dasl, getVServer()).raiseEvent(getContext());
        }

        if (l_searchFor.equals(VALUE_FOR_EVERYTHING)
            || l_searchFor.equals(VALUE_FOR_CATEGORY))
        {
            new SearchForRecordCategoriesEvent(l_searchFrom,
                p_dasl, getVServer()).raiseEvent(getContext());
        }
    }

    // #Constants
    public final static String PARAM_GROUP_VALUE = "queryGroupValue";
    /**
     * Both names are prefixes; parseRequest appends a group or operator ID to form the actual
     * parameter name.
     */
    public final static String PARAM_GROUP_OPER = "queryGroupOper";

    /**
     * Search-for values that raiseSearchEvents tests against.
     */
    public final static String VALUE_FOR_RECORDS = "forRecords";
    public final static String VALUE_FOR_FOLDERS = "forFolders";
    public final static String VALUE_FOR_CATEGORY = "forCategory";
    public final static String VALUE_FOR_EVERYTHING = "forEverything";

    // #Private data
    private RecordCriteriaFactory m_criteriaFactory = null;
    private RecordQuery m_query;

    // #Postback properties
    private int[] m_groupID = new int[0];
    /**
     * Both ID arrays start empty, so a request that supplies neither parses to a query with no
     * groups.
     */
    private int[] m_operatorID = new int[0];
    private boolean m_parsed = false;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/actions/RMSearchAction.java#1 $");
    }
}
