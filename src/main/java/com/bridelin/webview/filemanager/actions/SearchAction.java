/*
 * Runs a name-or-content search below the current entry, with execute only checking that a query
 * was given. getDASL overrides the DaslFileDataSource method and builds the search XML from a
 * single NAME_CONTENT_CONTAINS criterion, paging and sort settings. Results use the file manager's
 * columns plus a full entry name column. Whether the DASL maximum result count applies depends on
 * SearchQuery.canLimitQuery for the entry.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.filemanager.columns.TableColumn;
import com.bridelin.webview.filemanager.columns.WellKnownColumns;
import com.bridelin.webview.search.CriteriaBean;
import com.bridelin.webview.search.SearchQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("serial")
public class SearchAction extends DaslFileDataSource
{
  public String execute()
  {
    // A query of only whitespace counts as blank, so "  " is rejected with "error" just like null.
    if (m_query == null || m_query.trim().equals("")) {
      WebuiLog.logError("SearchAction:56", "Null or blank search query");
      return "error";
    }
    return "success";
  }

  public void setQuery(String p_query)
  {
    m_query = p_query;
  }

  public String getQuery()
  {
    return m_query;
  }

  protected List<TableColumn> getTableColumns()
  {
    // Copied into a new list so appending the full entry name column last does not change the list
    // the superclass method returns.
    List<TableColumn> l_colList = new ArrayList<TableColumn>(getFileManagerTableColumns());
    l_colList.add(WellKnownColumns.COLUMN_FULL_ENTRYNAME.getTableCol(getContext(), getMessageBundle()));
    return l_colList;
  }

  protected String getDASL() throws BridelinException
  {
    String l_searchFrom = getEntryName();
    // Makes the search root absolute: "docs" becomes "/docs", while an empty name stays empty and
    // "/docs" is left as is.
    if (!l_searchFrom.equals("") && l_searchFrom.charAt(0) != '/') l_searchFrom = "/" + l_searchFrom;
    boolean l_English = true;
    CriteriaBean l_contains = new CriteriaBean();
    l_contains.setOp("NAME_CONTENT_CONTAINS");
    l_contains.setValue(m_query);
    List<CriteriaBean> l_criteria = Collections.singletonList(l_contains);
    // The start position is passed plus one, so a start of 0 reaches SearchQuery as 1.
    SearchQuery l_query = new SearchQuery(l_searchFrom,
                                          l_criteria,
                                          l_English,
                                          getSortProp(),
                                          getPosStart()+1,
                                          getCount(),
                                          getMessageBundle(),
                                          getHttpServletRequest(),
                                          getDateFormat(),
                                          getUiAbilities(),
                                          getVServer(),
                                          getContext());
    return l_query.getDaslXML();
  }

  protected boolean isHonorRestrictedSearch()
  {
    return true;
  }

  protected boolean useDaslMaxResults() throws BridelinException
  {
    // Inverted: the DASL maximum is used exactly when the query cannot be limited for this entry.
    return !SearchQuery.canLimitQuery(getEntryName(), getContext());
  }

  private String m_query;

  static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/SearchAction.java#1 $");}
}
