package com.bridelin.webview.search;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.DocumentStore;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webui.SearchInputException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.filemanager.columns.TableColumn;
import com.bridelin.webview.json.JsonableBase;
import com.bridelin.webview.main.UiAbilities;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class represents search query's data model, builds and parses its DASL
 * XML, and provides JSON serialization
 */
public class SearchQuery extends JsonableBase
{

  // Use to specify DASL search type
  public static final String SEARCH_TYPE = "advancedsearch";
  // GetLastModified
  public static final String ORDERYBY_LASTMODIFIED = "getlastmodified";
  // Score
  public static final String ORDERYBY_SCORE = "score";

  /**
   * representation of a sort prop in the search query as used by the utility
   * functions
   */
  public static class SortProp
  {
    /**
     * All fields are final, so a SortProp cannot change after construction.
     */
    private final PropertyDefinition m_propDef;
    private final TableColumn.Sort m_largeSort;
    private final boolean m_descending;

    /**
    * the main constructor.
    * 
    * @param p_propDef Identifies the property to sort on.
    * @param p_largeSort The large sort type. This defines how to perform the
    *          requested sort when the large is managing search result sorting
    * @param p_descending Indicates the direction of the sort
    */
    public SortProp(PropertyDefinition p_propDef, TableColumn.Sort p_largeSort, boolean p_descending)
    {
      m_propDef = p_propDef;
      m_largeSort = p_largeSort;
      m_descending = p_descending;
    }

    public PropertyDefinition getPropDef()
    {
      return m_propDef;
    }

    public TableColumn.Sort getLargeSort()
    {
      return m_largeSort;
    }

    public boolean isDescending()
    {
      return m_descending;
    }

  }

  /**
   * Util function that forms ORDERBY clause with namespace mapping
   * ex: In search query: <D:orderby><D:order><D:prop><C:CustomProperty1/></D:prop><D:descending/></D:order></D:orderby>
   * 
   * @param p_sort - Sort info object.
   * @param p_vServer
   * @return String that forms ORDERBY clause.
   */
  public static String getOrderByClause(List<SortProp> p_sort, VirtualServer p_vServer)
  {
    // A null or empty sort list gives an empty string, so no ORDERBY is added.
    if (p_sort == null || p_sort.size() == 0)
      return "";

    StringBuilder l_ret = new StringBuilder();

    for (SortProp l_prop : p_sort)
    {
      // if the caller says large should perform the sort, and the caller supplied a property to sort by
      if (l_prop.getLargeSort().equals(TableColumn.Sort.SERVER_SORT) && l_prop.getPropDef() != null)
      {
        PropertyDefinition l_propDef = l_prop.getPropDef();
        l_ret.append("<D:order><D:prop><" + getNamespaceId(l_propDef.getPropertyNamespaceName(), p_vServer) + ":" + Xml.escapeStringForXmlElementName(l_propDef.getPropertyName()) + "/></D:prop>" + (l_prop.isDescending() ? "<D:descending/>" : "") + "</D:order>");
      }
    }

    // If no entry qualified, nothing is returned, so the query never carries an empty orderby
    // element.
    if (l_ret.length() > 0)
      return "<D:orderby>" + l_ret.toString() + "</D:orderby>";
    else
      return "";
  }

  /**
   * constructs the range limit clause for the given query; if the query cannot
   * be limited, we return the empty string
   */
  public static String getRangeLimitClause(int p_start, int p_count, String p_queryRoot, Context p_context) throws BridelinException
  {
    // A negative start, a non-positive count or a root that cannot be limited all yield an empty
    // clause, so the query runs without a range limit.
    if (p_start < 0 || p_count <= 0 || !canLimitQuery(p_queryRoot, p_context))
      return "";

    // The range is inclusive on both ends, so the upper bound is start + count - 1. For example,
    // start 20 and count 10 yields from 20 to 29.
    return "<D:limit>" + "<X:range>" + "<X:from>" + p_start + "</X:from>" + "<X:to>" + (p_start + p_count - 1) + "</X:to>" + "</X:range>" + "</D:limit>\n";
  }

  public static boolean canLimitQuery(String p_queryRoot, Context p_context) throws BridelinException
  {
    //if there is only one document store then we can limit it because the root is also
    //the from
    return p_queryRoot != null && p_queryRoot.length() > 1 || DocumentStore.getAllDocumentStoreNames(p_context).length == 1;
  }

  /** The constructor 
   * 
   * @param p_startPos - 0 based offset to which we limit search results.
   * @param p_count - represents amount of entries to pull down from ss.
   */
  public SearchQuery(String p_from, List<CriteriaBean> p_criteriaBeans, boolean p_isAllAnd, List<SortProp> p_orderBy, int p_startPos, int p_count, MessageBundle p_msgBun, HttpServletRequest p_req,
      DateFormat p_dateFormat, UiAbilities p_uiAbilities, VirtualServer p_vserver, Context p_context) throws BridelinException
  {
    m_req = p_req;
    m_from = p_from;
    m_isAllAnd = p_isAllAnd;
    m_orderBy = p_orderBy;
    m_dateFormat = p_dateFormat;
    m_vserver = p_vserver;
    m_context = p_context;
    m_uiAbilities = p_uiAbilities;
    m_msgBun = p_msgBun;
    m_criterias = new ArrayList<SearchQueryCriteria>();

    for (CriteriaBean l_criteriaBean : p_criteriaBeans)
      m_criterias.add(new SearchQueryCriteria(l_criteriaBean, p_msgBun, p_dateFormat, p_uiAbilities, p_vserver, p_context));

    //now build the dasl for this query
    buildQuery(p_startPos, p_count);
  }

  /** The constructor -- create a query object from dasl xml "elements"
   *  NOTE: assumes input is valid.
   * @param p_docElem
   * @throws MalformedURLException
   */
  public SearchQuery(String p_dasl, Element p_docElem, MessageBundle p_msgBun, HttpServletRequest p_req, DateFormat p_dateFormat, UiAbilities p_uiAbilities, VirtualServer pVirtualServer, Context p_context) throws BridelinException, MalformedURLException
  {
    m_dasl = p_dasl;
    m_req = p_req;
    m_context = p_context;
    m_dateFormat = p_dateFormat;
    m_msgBun = p_msgBun;
    m_uiAbilities = p_uiAbilities;
    // This constructor keeps the given DASL text as is and never sets the virtual server or sort
    // list, so getVServer() and getOrderBy() return null on objects built this way.
    parse(p_docElem, p_req, p_dateFormat, pVirtualServer, p_context);
  }

  public List<SearchQueryCriteria> getSearchCriterias()
  {
    return m_criterias;
  }

  public void addSearchCriteria(SearchQueryCriteria p_criteria)
  {
    m_criterias.add(p_criteria);
  }

  public void deleteSearchCriteria(SearchQueryCriteria p_criteria)
  {
    for (int i = 0; i < m_criterias.size(); i++)
    {
      // Only the first matching criterion is removed. Duplicates after it stay in the list.
      if (m_criterias.get(i).equals(p_criteria))
      {
        m_criterias.remove(i);
        break;
      }
    }
  }

  public boolean getIsAllAnd()
  {
    return m_isAllAnd;
  }

  public void setIsAllAnd(boolean p_isAllAnd)
  {
    m_isAllAnd = p_isAllAnd;
  }

  public List<SortProp> getOrderBy()
  {
    return m_orderBy;
  }

  public void setOrderBy(List<SortProp> p_orderBy)
  {
    m_orderBy = p_orderBy;
  }

  public String getFrom()
  {
    return m_from;
  }

  public void setFrom(String p_from)
  {
    m_from = p_from;
  }

  public VirtualServer getVServer()
  {
    return m_vserver;
  }

  public HttpServletRequest getHttpServletRequest()
  {
    return m_req;
  }

  public String getDaslXML()
  {
    return m_dasl;
  }

  public String getErrorMessage()
  {
    return m_errorMsg;
  }

  public void setErrorMessage(String p_errorMsg)
  {
    m_errorMsg = p_errorMsg;
  }

  @Override
  public JSONObject toJSON() throws Exception
  {
    JSONObject l_retJSON = new JSONObject();

    // The errorMsg key appears only when an error was recorded while parsing.
    if (this.getErrorMessage() != null)
      l_retJSON.put("errorMsg", this.getErrorMessage());

    l_retJSON.put("from", this.getFrom());
    l_retJSON.put("isAllAnd", this.getIsAllAnd());
    l_retJSON.put("orderBy", this.getOrderBy());

    JSONArray l_array = new JSONArray();
    for (SearchQueryCriteria l_criteria : m_criterias)
    {
      JSONObject l_obj = l_criteria.toJSON();
      l_array.put(l_obj);
    }

    l_retJSON.put("criterias", l_array);

    return l_retJSON;
  }

  public Context getContext()
  {
    return m_context;
  }

  public DateFormat getDateFormat()
  {
    return m_dateFormat;
  }

  private String m_dasl = null;
  private String m_from = null;
  private VirtualServer m_vserver = null;
  private HttpServletRequest m_req;
  private List<SearchQueryCriteria> m_criterias = new ArrayList<SearchQueryCriteria>();
  private boolean m_isAllAnd = true;
  private List<SortProp> m_orderBy = null;
  private DateFormat m_dateFormat = null;
  private Context m_context = null;
  private UiAbilities m_uiAbilities = null;
  private MessageBundle m_msgBun = null;
  private String m_errorMsg = null;

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/SearchQuery.java#1 $");
  }

  /**
   * assembles dasl from existing content of m_criterias
   * 
   * @param p_startPos - 0 based offset to which we limit search results.
   * @param p_count - represents amount of entries to pull down from ss.
   */
  private void buildQuery(int p_startPos, int p_count) throws BridelinException
  {

    // The prefixes declared here (D, S, X, C, P) must stay in step with those returned by
    // getNamespaceId, because ORDERBY elements are written with those prefixes.
    m_dasl = "<?xml version=\"1.0\"?>\n" + "<D:searchrequest xmlns:D=\"DAV:\" " + " xmlns:S=\"http://www.bridelin.com/namespaces/custom/\"" + " xmlns:X=\"http://www.bridelin.com/namespaces/StorageServer\"" + " xmlns:"
        + "C" + "=\"" + ClassificationManager.getDocumentClassPropertyNamespace(getVServer()) + "\"" + " xmlns:" + "P" + "=\"" + "http://www.bridelin.com/dropbox" + "\"" + ">\n" + "<D:basicsearch>\n" + "  <D:select>\n" +
        // Any field can be used to get expected search results.
        "    <D:prop><D:getcontentlength/></D:prop>\n" + "  </D:select>\n" + "  <D:from>\n" + "    <D:scope>\n" + "      <D:href>" + WebdavLogic.getEntryURL(getFrom(), getHttpServletRequest(), WebviewUtil.getWebdavServletOutPrefix())
        + "</D:href>\n" + "      <D:depth>infinity</D:depth>\n" + "    </D:scope>\n" + "  </D:from>\n" + "  <D:where>\n";

    if (getIsAllAnd())
      m_dasl = m_dasl + "  <D:and>\n";
    else
      m_dasl = m_dasl + "  <D:or>\n";

    // Criteria are emitted in list order, each inside the shared and/or element.
    for (int i = 0; i < m_criterias.size(); i++)
      m_dasl = m_dasl + m_criterias.get(i).getDaslXML();

    if (getIsAllAnd())
      m_dasl = m_dasl + "  </D:and>\n";
    else
      m_dasl = m_dasl + "  </D:or>\n";

    // The where, orderby and limit clauses are appended in that order inside basicsearch, after
    // select and from, matching the DASL basicsearch element order.
    m_dasl = m_dasl + "  </D:where>\n" + getOrderByClause(getOrderBy(), getVServer()) + getRangeLimitClause(p_startPos, p_count, getFrom(), getContext()) + "</D:basicsearch>\n" + "<X:vserver>"
        + ServletUtil.makeHtmlSafe(getVServer().getName()) + "</X:vserver>\n" + "<X:localpath>" + ServletUtil.string2HttpSafe(getFrom()) + "</X:localpath>\n"
        + "<X:searchtype>" + SEARCH_TYPE + "</X:searchtype>\n" + "</D:searchrequest>\n";
  }

  /** Converts namespace values to their matching ids.
   * @param p_namespace Namespace value that form a complete namespace relating to a property.
   * @param p_vServer Virtual server whose document class namespace is checked.
   * @return Namespace id.
   */
  private static String getNamespaceId(String p_namespace, VirtualServer p_vServer)
  {
    // The namespace is compared by exact string. Any namespace not matched below gets no prefix.
    if ("DAV:".equals(p_namespace))
      return "D";
    if ("http://www.bridelin.com/namespaces/custom/".equals(p_namespace))
      return "S";
    if ("http://www.bridelin.com/namespaces/StorageServer".equals(p_namespace))
      return "X";
    if ("http://www.bridelin.com/dropbox".equals(p_namespace))
      return "P";
    if (ClassificationManager.getDocumentClassPropertyNamespace(p_vServer).equals(p_namespace))
      return "C";

    // This is a namespace we haven't defined
    return null;
  }

  /**
   * creates searchQuery objects to be kept in the model
   * NOTE: assumes input is valid.
   */
  private void parse(Element p_docElem, HttpServletRequest p_req, DateFormat p_dateFormat, VirtualServer pVirtualServer, Context p_context) throws BridelinException, MalformedURLException
  {
    // get the from
    Node l_hrefNode = p_docElem.getElementsByTagName("D:href").item(0);
    String l_href = getFirstChildNodeValue(l_hrefNode);
    String l_searchFrom = null;
    if (l_href == null)
      throw new StorageServerException("SearchQuery:229 - Invalid FROM href", p_context);

    URL l_hrefURL = new URL(l_href);
    l_searchFrom = ServletUtil.httpURISafe2String(l_hrefURL.getFile());

    try
    {
      // The search root is taken from the X:localpath element. A missing or unknown root records
      // an error message instead of throwing, and parsing goes on so the criteria still load.
      l_searchFrom = getEntryNameFromLocalPathNode(p_docElem);

      if (l_searchFrom == null)
        setErrorMessage(m_msgBun.getString("XM_SAVED_SEARCH_FROM_EMPTY"));
      else
      {
        // The lookup uses the caller's context. When the entry is not found, from stays null.
        if (FileSystem.findEntry(pVirtualServer, l_searchFrom, false, p_context) == null)
          setErrorMessage(m_msgBun.getFormattedString("XM_SAVED_SEARCH_FROM_INVALID", l_searchFrom));
        else
        {
          setFrom(l_searchFrom);
        }
      }
    }
    catch (StringIndexOutOfBoundsException l_e)
    {
      throw new StorageServerException("SearchQuery:237 - Invalid FROM href", l_e, p_context);
    }

    // The first D:and or D:or child under D:where decides the combinator. If neither is present,
    // isAllAnd keeps its default of true and no criteria are read.
    NodeList l_opNodeList = p_docElem.getElementsByTagName("D:where").item(0).getChildNodes();
    Node l_opNode = null;

    for (int i = 0; i < l_opNodeList.getLength(); i++)
    {
      if (l_opNodeList.item(i).getNodeName().equals("D:and"))
      {
        setIsAllAnd(true);
        l_opNode = l_opNodeList.item(i);
        break;
      }
      else if (l_opNodeList.item(i).getNodeName().equals("D:or"))
      {
        setIsAllAnd(false);
        l_opNode = l_opNodeList.item(i);
        break;
      }
    }

    NodeList l_opKids;
    if (l_opNode != null)
      l_opKids = l_opNode.getChildNodes();
    else
      l_opKids = null;

    if (l_opKids != null)
    {
      int l_numOpKids = l_opKids.getLength();

      for (int i = 0; i < l_numOpKids; i++)
      {
        Node l_thisChild = l_opKids.item(i);
        // Only element children become criteria, so whitespace text nodes between them are
        // ignored.
        if (l_thisChild instanceof Element)
        {
          try
          {
            SearchQueryCriteria l_criteria = new SearchQueryCriteria(l_thisChild, m_msgBun, p_dateFormat, m_uiAbilities, pVirtualServer, p_context);
            m_criterias.add(l_criteria);
          }
          catch (SearchInputException l_e)
          {
            // A criteria that cannot be parsed is logged and skipped
            WebviewUtil.log("SearchQuery:282", "Error parsing query criteria", l_e);
          }
        }

      }

    }

  }

  /**
   * Callers of this function should check the from to ensure it's valid in this
   * vserver
   * 
   * @param p_docElem
   * @return the local path of the search root, or null if none is given
   */
  private String getEntryNameFromLocalPathNode(Element p_docElem)
  {
    String l_fromPath = null;

    NodeList l_fromPathNL = p_docElem.getElementsByTagNameNS("http://www.bridelin.com/namespaces/StorageServer", "localpath");
    if (l_fromPathNL.getLength() > 0)
    {
      NodeList l_fromPathChildNL = l_fromPathNL.item(0).getChildNodes();
      for (int i = 0; i < l_fromPathChildNL.getLength(); i++)
      {
        Node l_fromPathNode = l_fromPathChildNL.item(i);
        if (l_fromPathNode instanceof Text)
        {
          // Only the first text child is used, decoded from its HTTP-safe form.
          l_fromPath = ServletUtil.httpURISafe2String(((Text) l_fromPathNode).getNodeValue());
          break;
        }
      }
    }
    else
      return l_fromPath;

    // A localpath element with no text child gives null, the same as having no element.
    if (l_fromPath == null)
      return l_fromPath;
    //if it is not root strip slash
    if (!l_fromPath.equals("/"))
      l_fromPath = FileSystemUtil.stripTrailingSlash(l_fromPath);

    return l_fromPath;

  }

  /**
   * simple util method.  Only handles one kid node, throwing away garbage
   * like spaces and carriage returns.
   * 
   * @param p_node The node to get a value from
   * @return The nodeValue of the only/first child
   */
  private String getFirstChildNodeValue(Node p_node)
  {
    NodeList l_childNodes = p_node.getChildNodes();
    if (l_childNodes.getLength() <= 0)
      return null;
    // Only the first child is read. If that child is an element rather than text, its node value
    // is null.
    return l_childNodes.item(0).getNodeValue();
  }
}
