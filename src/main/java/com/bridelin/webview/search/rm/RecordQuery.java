/*
 * Builds and parses records-management search requests in DASL XML, and serialises them to JSON.
 * The state is a name criterion, a contents criterion, a search scope, a search-for value that
 * picks which document classes match, and two parallel vectors of criteria groups and their
 * operators. toDASL turns that state into a searchrequest document: it rebuilds an operator tree
 * from the flat vectors and walks it into nested D:and, D:or and D:not elements. The element
 * constructor works the other way. It reads the scope from the from href, and it reads the where
 * clause into a SearchTree that parseGroup builds recursively and flattenTree turns back into the
 * vectors. Criteria objects come from a factory that is created lazily from the action, so the
 * action must be set before any DASL is generated or parsed.
 */
package com.bridelin.webview.search.rm;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemTopLevelDirectory;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.properties.DocumentClassProperty;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.recordManagement.DASLBooleanOp;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webui.recordManagement.SearchTree;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.JsonableBase;
import com.bridelin.webview.search.CriteriaBean;
import com.bridelin.webview.search.SearchQuery;
import com.bridelin.webview.search.rm.criteria.CriteriaDefinition;
import com.bridelin.webview.search.rm.criteria.RecordCriteria;
import com.bridelin.webview.search.rm.criteria.RecordCriteriaFactory;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class RecordQuery extends JsonableBase {

    /**
     * Written into the server-namespace searchtype element that toDASL appends after basicsearch.
     */
    public static final String SEARCH_TYPE = "rm";
    /**
     * These operator strings are stored in m_vecOperators and used as SearchTree node values;
     * walkDASLTree maps GROUP_OR to D:or and both other values to D:and.
     */
    public static final String OPERATOR_AND = "GROUP_AND";
    public static final String OPERATOR_OR = "GROUP_OR";
    public static final String OPERATOR_ANDNOT = "GROUP_ANDNOT";
    /**
     * Allowed values of m_strSearchFor; each one decides which document-class literals
     * generateDocClassCriteria emits and which ones parseSearchFor recognises.
     */
    public static final String VALUE_FOR_RECORDS = "forRecords";
    public static final String VALUE_FOR_FOLDERS = "forFolders";
    public static final String VALUE_FOR_CATEGORY = "forCategory";
    public static final String VALUE_FOR_EVERYTHING = "forEverything";

    /**
     * The D prefix registered for DAV: must match the D: prefix written literally throughout the
     * generated XML, so this mapping cannot be changed on its own.
     */
    public RecordQuery(BridelinAction p_action) {
        this.m_mapNamespace.setNamespaceID("DAV:", "D");
        this.m_mapNamespace.setNamespaceID("http://www.bridelin.com/namespaces/StorageServer", "X");
        this.m_action = p_action;
    }

    /**
     * Fills the query from a parsed searchrequest element, the same shape toDASL produces, so a
     * query can be rebuilt from its own DASL.
     */
    public RecordQuery(Element p_elemSearchRequest, BridelinAction p_action) throws MalformedURLException, BridelinException {
        this(p_action);
        parseSearchRequest(p_elemSearchRequest);
    }

    public BridelinAction getAction() {
        return this.m_action;
    }

    public void setAction(BridelinAction p_action) {
        this.m_action = p_action;
    }

    /**
     * On the first call the factory is built from the current action. If construction fails, the
     * error is logged and null is returned; the field stays null, so each later call tries again.
     */
    public RecordCriteriaFactory getCriteriaFactory() {
        if (this.m_criteriaFactory == null) {
            try {
                this.m_criteriaFactory = new RecordCriteriaFactory(getAction());
            } catch (BridelinException l_exBridelin) {
                WebuiLog.logError("RecordQuery:94", "Failed to load criteria factory", l_exBridelin);
            }
        }
        return this.m_criteriaFactory;
    }

    public void setCriteriaFactory(RecordCriteriaFactory p_criteriaFactory) {
        this.m_criteriaFactory = p_criteriaFactory;
    }

    public int getGroupCount() {
        return this.m_vecGroups.size();
    }

    public NamespaceMap getNamespaceMap() {
        return this.m_mapNamespace;
    }

    public String getSearchFor() {
        return this.m_strSearchFor;
    }

    public String getSearchIn() {
        return this.m_strSearchIn;
    }

    /**
     * Only the four known values are accepted, and any other input, null included, leaves the
     * current value unchanged.
     */
    public void setSearchFor(String p_strSearchFor) {
        if (VALUE_FOR_RECORDS.equals(p_strSearchFor)) {
            this.m_strSearchFor = VALUE_FOR_RECORDS;
        } else if (VALUE_FOR_CATEGORY.equals(p_strSearchFor)) {
            this.m_strSearchFor = VALUE_FOR_CATEGORY;
        } else if (VALUE_FOR_FOLDERS.equals(p_strSearchFor)) {
            this.m_strSearchFor = VALUE_FOR_FOLDERS;
        } else if (VALUE_FOR_EVERYTHING.equals(p_strSearchFor)) {
            this.m_strSearchFor = VALUE_FOR_EVERYTHING;
        }
    }

    /**
     * The VirtualServer argument is not read. Backslashes become slashes, and the leading run of
     * slashes is replaced by a single one, so "\\RM\\Files" becomes "/RM/Files", "//a" becomes
     * "/a", and null or "" becomes "/".
     */
    public void setSearchIn(String p_strSearchIn, VirtualServer p_vsServer) {
        if (p_strSearchIn == null) p_strSearchIn = "";

        this.m_strSearchIn = p_strSearchIn.replaceAll("\\\\", "/").replaceAll("^/*", "/");
    }

    public String getOrderBy() {
        return this.m_orderBy;
    }
    
    public void setOrderBy(String p_orderBy) {
        this.m_orderBy = p_orderBy;
    }
    
    public CriteriaBean getNameCriteria() {
        return this.m_nameCriteria;
    }
    
    public void setNameCriteria(CriteriaBean p_nameCriteria) {
        this.m_nameCriteria = p_nameCriteria;
    }
    
    public CriteriaBean getContainsCriteria() {
        return this.m_containsCriteria;
    }
    
    public void setContainsCriteria(CriteriaBean p_containsCriteria) {
        this.m_containsCriteria = p_containsCriteria;
    }

    /**
     * With org.json, putting a null orderBy leaves that key out. The name and contents criteria
     * are added only when set.
     */
    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject l_retJSON = new JSONObject();
        l_retJSON.put("isRMSearch", true);
        l_retJSON.put("from", getSearchIn());
        l_retJSON.put("searchFor", getSearchFor());
        l_retJSON.put("orderBy", getOrderBy());
        if (getNameCriteria() != null) {
            l_retJSON.put("nameCriteria", JsonUtil.getBeanJSON(getNameCriteria()));
        }
        if (getContainsCriteria() != null) {
            l_retJSON.put("containsCriteria", JsonUtil.getBeanJSON(getContainsCriteria()));
        }
        // The operators array is index-aligned with the groups array: operator i belongs to group
        // i.
        l_retJSON.put("operators", new JSONArray(m_vecOperators));
        l_retJSON.put("groups", JsonUtil.getListJSON(m_vecGroups));
        return l_retJSON;
    }

    /**
     * Keeps the two vectors the same length; generateSearchCriteriaDASL pairs each group with the
     * operator at the same index.
     */
    public void addGroup(RecordQueryGroup p_groupAdd, String p_strOperator) {
        this.m_vecGroups.add(p_groupAdd);
        this.m_vecOperators.add(p_strOperator);
    }

    /**
     * p_start and p_count are passed unchanged to SearchQuery.getRangeLimitClause. Each call
     * requires the action's virtual server and the top-level records directory to be resolvable.
     */
    public String toDASL(int p_start, int p_count) throws BridelinException {
        VirtualServer l_vsServer = getAction().getVServer();
        Context l_context = BridelinAction.getContext();
        FileSystemTopLevelDirectory l_tldRMSpace =
            FileSystem.findTopLevelDirectoryEntry(l_vsServer, RecordsManager5015.getRMRootDirectory(l_vsServer), l_context);

        String l_strSearchIn = this.m_strSearchIn;
        // Only an empty or never-set scope falls back to the name of the records top-level
        // directory; setSearchIn itself never stores "".
        if (l_strSearchIn == null || "".equals(l_strSearchIn)) l_strSearchIn = l_tldRMSpace.getName();
        String l_strPath = getAction().getWebdavURLNoTicket(l_strSearchIn);

        StringBuffer l_strQuery = new StringBuffer();
        // The where clause is built before the buffer is filled, so criteria errors surface before
        // any XML is assembled.
        String l_strWhereCond = generateWhereClause();
        String l_strServerNamespace =
            getNamespaceMap().getNamespaceID("http://www.bridelin.com/namespaces/StorageServer");

        l_strQuery.append("<?xml version=\"1.0\"?>\n");
        l_strQuery.append("<D:searchrequest").append(getNamespaceMap().getMapping()).append(">\n");
        l_strQuery.append("<D:basicsearch>\n");
        l_strQuery.append("  <D:select>\n");
        l_strQuery.append("    <D:prop><D:getcontentlength/></D:prop>\n");
        l_strQuery.append("  </D:select>\n");
        l_strQuery.append("  <D:from>\n");
        l_strQuery.append("    <D:scope>\n");
        l_strQuery.append("      <D:href>").append(l_strPath).append("</D:href>\n");
        l_strQuery.append("      <D:depth>infinity</D:depth>\n");
        l_strQuery.append("    </D:scope>\n");
        l_strQuery.append("  </D:from>\n");
        l_strQuery.append("  <D:where>\n");
        // Every part of the where clause sits inside this single D:and; parseWhereClause accepts
        // only a where with exactly one DAV:and child, so the output can be parsed back.
        l_strQuery.append("    <D:and>\n");
        l_strQuery.append(l_strWhereCond);
        l_strQuery.append("    </D:and>\n");
        l_strQuery.append("  </D:where>\n");
        l_strQuery.append(generateOrderByClause());
        l_strQuery.append(SearchQuery.getRangeLimitClause(p_start, p_count, l_strSearchIn, l_context));
        l_strQuery.append("</D:basicsearch>\n");

        // The vserver, localpath and searchtype elements sit outside basicsearch and use the ID
        // mapped to the server namespace URI in the constructor.
        l_strQuery.append("<").append(l_strServerNamespace).append(":vserver>");
        // The virtual server name is HTML-escaped and the local path is HTTP-encoded before they
        // are placed in element content.
        l_strQuery.append(ServletUtil.makeHtmlSafe(l_vsServer.getName()));
        l_strQuery.append("</").append(l_strServerNamespace).append(":vserver>\n");
        l_strQuery.append("<").append(l_strServerNamespace).append(":localpath>");
        l_strQuery.append(ServletUtil.string2HttpSafe(l_strSearchIn));
        l_strQuery.append("</").append(l_strServerNamespace).append(":localpath>\n");
        l_strQuery.append("<").append(l_strServerNamespace).append(":searchtype>");
        l_strQuery.append(RecordQuery.SEARCH_TYPE);
        l_strQuery.append("</").append(l_strServerNamespace).append(":searchtype>\n");
        l_strQuery.append("</D:searchrequest>\n");

        return l_strQuery.toString();
    }

    /**
     * Turns an operator tree back into the flat vectors. Each group leaf is appended together with
     * the operator string of the node it hangs under, and operator nodes pass their own string
     * down to each child in order. Nodes of any other kind are not visited.
     */
    protected void flattenTree(SearchTree p_treeQuery, String p_strOperator) {
        Object l_objNode = p_treeQuery.getNode();
        if (l_objNode instanceof RecordQueryGroup) {
            this.m_vecGroups.add((RecordQueryGroup)l_objNode);
            this.m_vecOperators.add(p_strOperator);
        }
        else if (l_objNode instanceof String) {
            // the operator of this node applies to all of its children; default to AND
            String l_strOperator = RecordQuery.OPERATOR_AND;
            // getNode() is a String in this branch, so the node's own operator replaces the AND
            // default.
            if (p_treeQuery.getNode() != null) l_strOperator = p_treeQuery.getNode().toString();

            SearchTree[] l_listChildren = p_treeQuery.getChildren();

            for (int l_iCurChild = 0; l_iCurChild < l_listChildren.length; l_iCurChild++) {
                flattenTree(l_listChildren[l_iCurChild], l_strOperator);
            }
        }
    }

    /**
     * The order is name and contents criteria, then the group tree, then the document-class
     * filter; all three become siblings inside the D:and that toDASL writes.
     */
    protected String generateWhereClause() throws BridelinException {
        return this.generateNameContentsDASL() + this.generateSearchCriteriaDASL() + this.generateDocClassCriteria(this.m_strSearchFor);
    }

    /**
     * For forEverything, null or "", the output is an outer D:or with three children: an inner
     * D:or over the three record classes, the category test and the folder test. That exact shape
     * is what parseSearchFor turns back into forEverything.
     */
    protected String generateDocClassCriteria(String l_strSearchFor) {
        StringBuffer l_buildRet = new StringBuffer();

        boolean l_bEverything = (l_strSearchFor == null || VALUE_FOR_EVERYTHING.equals(l_strSearchFor) || "".equals(l_strSearchFor));

        if(l_bEverything){
        	l_buildRet.append("<D:or>");
        }
        
        // forRecords produces only the inner three-way D:or, which parseSearchFor maps back to
        // forRecords.
        if (VALUE_FOR_RECORDS.equals(l_strSearchFor) || l_bEverything) {
            // physical and email records are record types
            l_buildRet.append("<D:or>\n");
            l_buildRet.append("  <D:eq>\n");
            l_buildRet.append("    <D:prop>\n");
            // The element name is the namespace ID mapped for the document-class property, then a
            // colon and the property name, so the prefix follows whatever the NamespaceMap holds.
            l_buildRet.append("      <").append(getNamespaceMap().getNamespaceID(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getNamespaceName())).append(":");
            l_buildRet.append(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getPropertyName()).append("/>\n");
            l_buildRet.append("    </D:prop>\n");
            l_buildRet.append("    <D:literal><![CDATA["); l_buildRet.append("XY_RECORD"); l_buildRet.append("]]></D:literal>\n");
            l_buildRet.append("  </D:eq>\n");
            l_buildRet.append("  <D:eq>\n");
            l_buildRet.append("    <D:prop>\n");
            l_buildRet.append("      <").append(getNamespaceMap().getNamespaceID(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getNamespaceName())).append(":");
            l_buildRet.append(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getPropertyName()).append("/>\n");
            l_buildRet.append("    </D:prop>\n");
            l_buildRet.append("    <D:literal><![CDATA["); l_buildRet.append("XY_EMAIL_RECORD"); l_buildRet.append("]]></D:literal>\n");
            l_buildRet.append("  </D:eq>\n");
            l_buildRet.append("  <D:eq>\n");
            l_buildRet.append("    <D:prop>\n");
            l_buildRet.append("      <").append(getNamespaceMap().getNamespaceID(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getNamespaceName())).append(":");
            l_buildRet.append(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getPropertyName()).append("/>\n");
            l_buildRet.append("    </D:prop>\n");
            l_buildRet.append("    <D:literal><![CDATA["); l_buildRet.append("XY_PHYSICAL_RECORD"); l_buildRet.append("]]></D:literal>\n");
            l_buildRet.append("  </D:eq>\n");
            l_buildRet.append("</D:or>\n");
        }
        // Category and folder tests are single D:eq elements, which parseSearchFor maps back to
        // forCategory and forFolders.
        if (VALUE_FOR_CATEGORY.equals(l_strSearchFor) || l_bEverything) {
            l_buildRet.append("<D:eq>\n");
            l_buildRet.append("  <D:prop>\n");
            l_buildRet.append("    <").append(getNamespaceMap().getNamespaceID(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getNamespaceName())).append(":");
            l_buildRet.append(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getPropertyName()).append("/>\n");
            l_buildRet.append("  </D:prop>\n");
            l_buildRet.append("  <D:literal><![CDATA["); l_buildRet.append("XY_RECORD_CATEGORY"); l_buildRet.append("]]></D:literal>\n");
            l_buildRet.append("</D:eq>\n");
        }
        if (VALUE_FOR_FOLDERS.equals(l_strSearchFor) || l_bEverything) {
            l_buildRet.append("<D:eq>\n");
            l_buildRet.append("  <D:prop>\n");
            l_buildRet.append("    <").append(getNamespaceMap().getNamespaceID(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getNamespaceName())).append(":");
            l_buildRet.append(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getPropertyName()).append("/>\n");
            l_buildRet.append("  </D:prop>\n");
            l_buildRet.append("  <D:literal><![CDATA["); l_buildRet.append("XY_RECORD_FOLDER"); l_buildRet.append("]]></D:literal>\n");
            l_buildRet.append("</D:eq>\n");
        }
        
        if(l_bEverything){
        	l_buildRet.append("</D:or>");
        }

        return l_buildRet.toString();
    }

    /**
     * The name criterion comes before the contents criterion. A bean that is missing, or has a
     * null or empty value, adds nothing, and so does a bean the factory cannot turn into a
     * criterion.
     */
    protected String generateNameContentsDASL() throws BridelinException {
        StringBuilder l_builder = new StringBuilder();
        
        CriteriaBean[] l_criteriaBeans = new CriteriaBean[] { getNameCriteria(), getContainsCriteria() };
        
        for (CriteriaBean l_bean : l_criteriaBeans) {
            if (l_bean != null) {
                String l_nameValue = l_bean.getValue();
                // don't bother with null or blank values
                if (l_nameValue != null && !"".equals(l_nameValue)) {
                    // Unlike parseWhereClause, this path builds the criterion from the bean and
                    // the virtual server rather than from an XML element.
                    RecordCriteria l_criteria = getCriteriaFactory().createInstance(l_bean, getAction().getVServer());
                    if (l_criteria != null)
                        l_builder.append(l_criteria.toDASL(getNamespaceMap()));
                }
            }
        }
        
        return l_builder.toString();
    }
    
    /**
     * Rebuilds a tree from the flat vectors. The root takes the first operator and group. A later
     * group with the same operator as the current node becomes a sibling; a different operator, or
     * GROUP_ANDNOT, opens a new child node, and that node becomes current. For example, operators
     * [AND, AND, OR] with groups g0, g1, g2 give AND{g0, g1, OR{g2}}.
     */
    protected String generateSearchCriteriaDASL() throws BridelinException {
        String l_strOpCur;

        // With no groups the where clause gets no group part, even if operators exist.
        if (this.m_vecGroups.size() == 0) return "";

        //first define the tree
        SearchTree l_treeRoot = null;
        if (m_vecOperators.size() > 0) {
            l_treeRoot = new SearchTree(this.m_vecOperators.get(0), null);
            l_treeRoot.addChild(this.m_vecGroups.get(0));
            SearchTree l_treeCur = l_treeRoot;
            //start the 1 so that we have the right node to compare to
            for (int l_iOpCur = 1; l_iOpCur < this.m_vecOperators.size(); l_iOpCur++) {
                l_strOpCur = this.m_vecOperators.get(l_iOpCur);
                // GROUP_ANDNOT never merges into an existing node, so each GROUP_ANDNOT group gets
                // its own node; walkDASLTree negates every child after the first one in such a
                // node.
                if (l_strOpCur.equals(l_treeCur.getNode()) && !RecordQuery.OPERATOR_ANDNOT.equals(l_strOpCur)) {
                    //if the nodes are the same, add another child element
                    l_treeCur.addChild(this.m_vecGroups.get(l_iOpCur));
                } else {
                    //add a new branch here
                    l_treeCur = l_treeCur.addChild(l_strOpCur);
                    // addChild with a String returns the new subtree, which becomes the node that
                    // later operators are compared against.
                    l_treeCur.addChild(this.m_vecGroups.get(l_iOpCur));
                }
            }
        } else {
            //without operators, the first group is the whole tree
            l_treeRoot = new SearchTree(this.m_vecGroups.get(0), null);
        }

        //convert the tree to a DASL query
        return walkDASLTree(l_treeRoot);
    }

    /**
     * Only "getlastmodified" produces a clause, sorted newest first. "score", null and any other
     * value give no orderby element.
     */
    protected String generateOrderByClause() {
        if ("score".equals(getOrderBy())) {
            return "";
        } else if ("getlastmodified".equals(getOrderBy())) {
            return "<D:orderby><D:order><D:prop><D:getlastmodified/></D:prop><D:descending/></D:order></D:orderby>\n";
        } else {
            // ERROR: unknown order
            return "";
        }
    }

    // returns the value of the first child node, or null if there are no children
    protected static String getFirstChildNodeValue(Node p_Node) {
        // Under DOM rules a text child returns its text. An element child returns null, as does a
        // node without children.
        NodeList l_childNodes = p_Node.getChildNodes();
        if (l_childNodes.getLength() <= 0) return null;

        return l_childNodes.item(0).getNodeValue();
    }

    /**
     * Children are matched only by local name, so a basicsearch in any namespace is parsed, and
     * each one found is processed in turn.
     */
    protected void parseSearchRequest(Element p_elemSearchRequest) throws MalformedURLException, BridelinException {
        NodeList l_nodesChildren = p_elemSearchRequest.getChildNodes();
        for (int l_iCurChild = 0; l_iCurChild < l_nodesChildren.getLength(); l_iCurChild++) {
            Node l_nodeCur = l_nodesChildren.item(l_iCurChild);
            if ("basicsearch".equals(l_nodeCur.getLocalName())) {
                parseBasicSearch((Element)l_nodeCur);
            }
        }
    }

    /**
     * Only DAV:from and DAV:where are read. Other basicsearch children, such as select, orderby or
     * limits, leave the query unchanged, so m_orderBy is not restored here.
     */
    protected void parseBasicSearch(Element p_elemBasicSearch) throws MalformedURLException, BridelinException {
        String l_strScopeURL = null;

        NodeList l_nodesChildren = p_elemBasicSearch.getChildNodes();
        for (int l_iCurChild = 0; l_iCurChild < l_nodesChildren.getLength(); l_iCurChild++) {
            Node l_nodeCur = l_nodesChildren.item(l_iCurChild);

            if ("DAV:".equals(l_nodeCur.getNamespaceURI())) {
                if ("from".equals(l_nodeCur.getLocalName())) {
                    // Takes the first DAV:href at any depth under from; its first child is
                    // expected to hold the scope URL text.
                    Node l_nodeHref = ((Element)l_nodeCur).getElementsByTagNameNS("DAV:", "href").item(0);
                    l_strScopeURL = getFirstChildNodeValue(l_nodeHref);

                    URL l_hrefURL = new URL(l_strScopeURL);
                    // The file part of the URL is decoded and then shortened by the length of the
                    // WebDAV servlet prefix. A path made of that prefix followed by /RM/Files
                    // therefore yields /RM/Files; the prefix characters themselves are not
                    // compared.
                    String l_searchFrom = ServletUtil.httpURISafe2String(l_hrefURL.getFile());
                    try {
                        l_searchFrom = l_searchFrom.substring(WebviewUtil.getWebdavServletOutPrefix().length());
                    } catch (StringIndexOutOfBoundsException l_e) {
                        // A path shorter than the prefix makes substring throw, and that exception
                        // is rethrown as a storage server error.
                        throw new StorageServerException("RecordQuery:510 - Invalid FROM href", l_e, BridelinAction.getContext());
                    }
                    // setSearchIn then normalises slashes and ensures a single leading slash.
                    setSearchIn(l_searchFrom, getAction().getVServer());

                } else if ("where".equals(l_nodeCur.getLocalName())) {
                    parseWhereClause((Element)l_nodeCur);
                }
            }
        }
    }

    /**
     * Returns a search-for value when the element is one of the document-class filters written by
     * generateDocClassCriteria, and null otherwise. parseWhereClause relies on that null to treat
     * the element as an ordinary criterion or group.
     */
    protected String parseSearchFor(Element p_elemOperator) throws BridelinException {
        // The document-class definition is looked up on every call, including calls that return
        // null straight away; it supplies the property name that each eq test must match.
        PropertyDefinition l_defDocClass = DocumentClassProperty.getDocumentClassPropertyDefinition(getAction().getVServer(), BridelinAction.getContext());

        if (!"DAV:".equals(p_elemOperator.getNamespaceURI())) {
            return null;
        } else if ("or".equals(p_elemOperator.getLocalName())) {
            Element[] l_elemChildren = Xml.getChildElements(p_elemOperator);

            // A D:or counts only when it has exactly three element children and each child is
            // itself recognised. Three record-class tests give forRecords; the outer everything
            // filter, made of the record D:or plus the category and folder tests, gives
            // forEverything. Any other mix of three recognised children also gives forEverything.
            if (l_elemChildren.length != 3) {
                return null;
            } else {
                boolean l_allRecordSearches = true;
                String l_childValue = null;
                for (int l_iCurChild = 0; l_iCurChild < l_elemChildren.length; l_iCurChild++) {
                    l_childValue = parseSearchFor(l_elemChildren[l_iCurChild]);
                    if (l_childValue == null) {
                        return null;
                    } else {
                        l_allRecordSearches = l_allRecordSearches && l_childValue.equals(RecordQuery.VALUE_FOR_RECORDS);
                    }
                }
                if (l_allRecordSearches) {
                    return RecordQuery.VALUE_FOR_RECORDS;
                } else {
                    return RecordQuery.VALUE_FOR_EVERYTHING;
                }
            }

        } else if ("eq".equals(p_elemOperator.getLocalName())) {
            // A null parse result means the element is not a simple comparison, so it is not a
            // class filter.
            DASLBooleanOp l_opCheck = RecordUtil.parseDaslBooleanOp(p_elemOperator);

            if (l_opCheck == null) {
                return null;
            } else if ("eq".equals(l_opCheck.m_strOp) && l_defDocClass.getPropertyName().equals(l_opCheck.m_strProp)) {
                if ("XY_RECORD".equals(l_opCheck.m_strLiteral) || "XY_EMAIL_RECORD".equals(l_opCheck.m_strLiteral) || "XY_PHYSICAL_RECORD".equals(l_opCheck.m_strLiteral)) {
                    return RecordQuery.VALUE_FOR_RECORDS;
                } else if ("XY_RECORD_CATEGORY".equals(l_opCheck.m_strLiteral)) {
                    return RecordQuery.VALUE_FOR_CATEGORY;
                } else if ("XY_RECORD_FOLDER".equals(l_opCheck.m_strLiteral)) {
                    return RecordQuery.VALUE_FOR_FOLDERS;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the where clause. It must hold exactly one DAV:and element, otherwise nothing is
     * parsed and m_strSearchFor keeps its current value. Each child of that and is treated as a
     * class filter if parseSearchFor recognises it, otherwise as a name or contents criterion,
     * otherwise as a group.
     */
    protected void parseWhereClause(Element p_elemWhere) throws BridelinException {
        SearchTree l_treeChild;
        String l_strSearchFor = null;
        String l_strForTest;

        Element[] l_listChildren = Xml.getChildElements(p_elemWhere);

        if (l_listChildren.length != 1) {
            return;
        } else if (!("DAV:".equals(l_listChildren[0].getNamespaceURI())) ||
                   !("and".equals(l_listChildren[0].getLocalName()))) {
            return;
        } else {
            // A root with a null node collects the top-level groups. Because flattenTree visits
            // only group and operator nodes, that root is replaced below when it has exactly one
            // child.
            SearchTree l_treeQuery = new SearchTree(null, null);

            Element[] l_listAndChildren = Xml.getChildElements(l_listChildren[0]);

            for (int l_iCurChild = 0; l_iCurChild < l_listAndChildren.length; l_iCurChild++) {
                l_strForTest = parseSearchFor(l_listAndChildren[l_iCurChild]);
                if (l_strForTest != null) {
                    // When several class filters appear, the last one wins.
                    l_strSearchFor = l_strForTest;
                } else {
                    // The "-1" id marks a criterion parsed only to check whether it is a name or
                    // contents test; any other criterion type is discarded and the element is
                    // parsed again as a group.
                    RecordCriteria l_criteriaRecord = getCriteriaFactory().createInstance("-1", l_listAndChildren[l_iCurChild]);
                    if (l_criteriaRecord != null && ("FILE".equals(l_criteriaRecord.getType()) || "CONTENTS".equals(l_criteriaRecord.getType()))) {
                        CriteriaBean l_bean = new CriteriaBean();
                        l_bean.setValue(l_criteriaRecord.getValue().toString());
                        if ("FILE".equals(l_criteriaRecord.getType())) {
                            l_bean.setNamespace("D");
                            l_bean.setName("displayname");
                            // An equals operator on the name criterion maps to LIKE, and every
                            // other operator maps to LIKEWD, always on D:displayname.
                            l_bean.setOp(l_criteriaRecord.getOperator() == CriteriaDefinition.OPERATOR_EQUALS?"LIKE":"LIKEWD");
                            setNameCriteria(l_bean);
                        } else {
                            l_bean.setOp("CONTAINS");
                            setContainsCriteria(l_bean);
                        }
                    } else {
                        l_treeChild = parseGroup(l_listAndChildren[l_iCurChild]);
                        if (l_treeChild != null) l_treeChild.setParent(l_treeQuery);
                    }
                }
            }

            //if we don't have a group header, just use the first
            //child as the tree
            SearchTree[] l_treeChildren = l_treeQuery.getChildren();
            if (l_treeChildren.length == 1) {
                l_treeQuery = l_treeChildren[0];
            }
            // Top-level groups are flattened with GROUP_AND as their operator, matching the D:and
            // that wraps them.
            this.flattenTree(l_treeQuery, RecordQuery.OPERATOR_AND);

            //next, set our defaults
            if (l_strSearchFor == null) l_strSearchFor = VALUE_FOR_RECORDS;
            this.m_strSearchFor = l_strSearchFor;
        }
    }

    /**
     * Builds the subtree for one DAV operator element. Direct child criteria go into a single
     * group whose ids are "0", "1" and so on, in order of addition. Nested DAV and, or and not
     * elements become child subtrees, and other unrecognised elements are skipped without an
     * error.
     */
    protected SearchTree parseGroup(Element p_elemOperator) throws BridelinException {
        Element l_elemCur;
        RecordQueryGroup l_groupCur = new RecordQueryGroup(getAction(), getCriteriaFactory());
        RecordCriteria l_criteriaRecord;
        List<Node> l_vecSubgroups = new ArrayList<Node>();

        NodeList l_nodesChildren = p_elemOperator.getChildNodes();
        for (int l_iCurChild = 0; l_iCurChild < l_nodesChildren.getLength(); l_iCurChild++) {
            Node l_nodeCur = l_nodesChildren.item(l_iCurChild);
            // Whitespace text between elements is expected and skipped; any other non-element
            // node, such as a comment, is reported as an action error.
            if (!(l_nodeCur instanceof Element)) {
                if (!(l_nodeCur instanceof Text)) {
                    getAction().addActionError("Unknown element: " + l_nodeCur.toString());
                }
            }
            else {
                try {
                    l_elemCur = (Element) l_nodeCur;
                    // The id is the current criteria count, so it is the position the criterion
                    // takes in the group.
                    l_criteriaRecord =
                        getCriteriaFactory().createInstance(String.valueOf(l_groupCur.getCriteriaCount()), l_elemCur);

                    if (l_criteriaRecord != null) {
                        l_groupCur.addCriteria(l_criteriaRecord);
                    } else if ("DAV:".equals(l_nodeCur.getNamespaceURI()) &&
                               ("and".equals(l_nodeCur.getLocalName()) ||
                                "or".equals(l_nodeCur.getLocalName()) ||
                                "not".equals(l_nodeCur.getLocalName()))) {
                        l_vecSubgroups.add(l_nodeCur);
                    }
                } catch (Exception l_ex) {
                    // A failure on one child is reported as a localised action error, and parsing
                    // continues with the next child.
                    getAction().addActionError(getAction().getText("RECORD_ERROR_CRITERIA_PARSE"));
                }
            }
        }

        // These defaults (GROUP_AND for the tree and CRITERIA_ALL for the group) also apply to a
        // DAV:not element, since only and and or are inspected below.
        String l_strQueryOperator = RecordQuery.OPERATOR_AND;
        String l_strGroupOperator = "CRITERIA_ALL";

        // Recognises the form walkDASLTree writes for GROUP_ANDNOT: an and whose second element
        // child is a DAV:not that directly contains a DAV:and.
        if ("and".equals(p_elemOperator.getLocalName())) {
            NodeList l_oplist = p_elemOperator.getChildNodes();

            int l_andChildCount = 0;
            for (int i = 0; i < l_oplist.getLength(); i++) {
	      	Node l_andChildNode = l_oplist.item(i);
                if (l_andChildNode instanceof Element) {
                    l_andChildCount += 1;

                    // a "not" wrapping an "and" as the second child element of the "and" group
                    //   marks the "ANDNOT" case, which is specially handled
                    if ("DAV:".equals(l_andChildNode.getNamespaceURI()) && "not".equals(l_andChildNode.getLocalName())
                         && l_andChildCount == 2) {
                        NodeList l_notlist = l_andChildNode.getChildNodes();               
			for (int j=0 ; j < l_notlist.getLength(); j++) {
                            Node l_notNodeChild = l_notlist.item(j);
                            if (l_notNodeChild instanceof Element && "DAV:".equals(l_notNodeChild.getNamespaceURI()) && "and".equals(l_notNodeChild.getLocalName())) {
                                l_strQueryOperator = RecordQuery.OPERATOR_ANDNOT;
                                break;
                            }
                        }
                    }
                }
            }
        }
        else if ("or".equals(p_elemOperator.getLocalName())) {
            // An or nested directly in a not means none of its criteria may match, so the group
            // becomes CRITERIA_NONE; a plain or becomes CRITERIA_ANY. Both use GROUP_OR in the
            // tree.
            Node l_nodeParent = p_elemOperator.getParentNode();
            if ("DAV:".equals(l_nodeParent.getNamespaceURI()) && "not".equals(l_nodeParent.getLocalName())) {
                l_strQueryOperator = RecordQuery.OPERATOR_OR;
                l_strGroupOperator = "CRITERIA_NONE";
            } else {
                l_strQueryOperator = RecordQuery.OPERATOR_OR;
                l_strGroupOperator = "CRITERIA_ANY";
            }
        }

        l_groupCur.setOperator(l_strGroupOperator);

        SearchTree l_treeRet = new SearchTree(l_strQueryOperator, null);

        // A group without criteria is not added, so an operator that only wraps subgroups
        // contributes only those subgroups.
        if (l_groupCur.getCriteriaCount() > 0) l_treeRet.addChild(l_groupCur);

        Iterator l_iterSubgroups = l_vecSubgroups.iterator();
        while (l_iterSubgroups.hasNext()) {
            Element elemCur = (Element) l_iterSubgroups.next();
            SearchTree l_treeChild = parseGroup(elemCur);
            // Subgroups are parsed recursively after this element's own criteria, so the criteria
            // group comes first among the children.
            if (l_treeChild != null) l_treeChild.setParent(l_treeRet);
        }

        // A node with a single child collapses to that child, which drops its operator. For
        // example, an and holding one nested or returns the or subtree. A node with no children
        // returns null, and callers skip it.
        if (l_treeRet.getChildren().length > 1) {
            return l_treeRet;
        } else if (l_treeRet.getChildren().length == 1) {
            return l_treeRet.getChildren()[0];
        } else {
            return null;
        }
    }

    /**
     * Groups render themselves through RecordQueryGroup.toDASL with the shared namespace map.
     * Operator nodes wrap their rendered children in D:or or D:and. Any other node type, null
     * included, throws IllegalArgumentException.
     */
    protected String walkDASLTree(SearchTree p_treeNode) throws BridelinException {
        Object l_objNode = p_treeNode.getNode();

        if (l_objNode instanceof RecordQueryGroup) {
            return ((RecordQueryGroup)l_objNode).toDASL(false, getNamespaceMap());
        } else if (l_objNode instanceof String) {
            StringBuffer l_strRet = new StringBuffer();
            boolean l_bNegate = false;

            if (RecordQuery.OPERATOR_OR.equals(l_objNode)) {
                l_strRet.append("<D:or>\n");
            } else if (RecordQuery.OPERATOR_ANDNOT.equals(l_objNode)) {
                l_strRet.append("<D:and>\n"); // yes, it's "and" here too, but the negation stuff below handles the "andnot" cases
                l_bNegate = true;
            } else {
                l_strRet.append("<D:and>\n");
            }

            SearchTree[] l_treeChildren = p_treeNode.getChildren();
            for (int l_iCurChild = 0; l_iCurChild < l_treeChildren.length; l_iCurChild++) {
                // In a GROUP_ANDNOT node, every child after the first is wrapped in D:not around
                // D:and, so {g1, g2, g3} becomes and(g1, not(and(g2)), not(and(g3))); parseGroup
                // reads this shape back as GROUP_ANDNOT.
                if (l_bNegate && l_iCurChild > 0) {
                    l_strRet.append("<D:not> <D:and>\n");
                }
                l_strRet.append(walkDASLTree(l_treeChildren[l_iCurChild])).append("\n");
                if (l_bNegate && l_iCurChild > 0) {
                    l_strRet.append("</D:and> </D:not>\n");
                }
            }

            if (RecordQuery.OPERATOR_OR.equals(l_objNode)) {
                l_strRet.append("</D:or>\n");
            } else if (RecordQuery.OPERATOR_ANDNOT.equals(l_objNode)) {
                l_strRet.append("</D:and>\n"); // yes, it's "and" here too
            } else {
                l_strRet.append("</D:and>\n");
            }

            return l_strRet.toString();
        } else {
            throw new IllegalArgumentException();
        }
    }

    private RecordCriteriaFactory m_criteriaFactory = null;
    private BridelinAction m_action;
    private String m_strSearchIn = "";
    /**
     * The initial forEverything makes toDASL emit the three-way class filter until another value
     * is set or parsed.
     */
    private String m_strSearchFor = VALUE_FOR_EVERYTHING;
    private String m_orderBy;
    private CriteriaBean m_nameCriteria;
    private CriteriaBean m_containsCriteria;
    /**
     * Together with m_vecOperators, this holds the flattened group tree; both vectors must stay
     * the same length, because generateSearchCriteriaDASL reads them index by index.
     */
    private Vector<RecordQueryGroup> m_vecGroups = new Vector<RecordQueryGroup>();
    // parallel to m_vecGroups: the operator for each group
    private Vector<String> m_vecOperators = new Vector<String>();
    /**
     * The mappings added in the constructor are written as namespace declarations on the
     * searchrequest root, and they supply the ID used for the server and document-class elements.
     */
    private NamespaceMap m_mapNamespace = new NamespaceMap();
    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/RecordQuery.java#1 $");};

}
