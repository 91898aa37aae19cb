package com.bridelin.webview.search.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.SearchInputException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.filemanager.actions.DaslFileDataSource;
import com.bridelin.webview.filemanager.columns.TableColumn;
import com.bridelin.webview.filemanager.columns.WellKnownColumns;
import com.bridelin.webview.filemanager.util.PagedGridResult;
import com.bridelin.webview.search.CriteriaBean;
import com.bridelin.webview.search.SearchPropertyFactory;
import com.bridelin.webview.search.SearchQuery;

import java.util.ArrayList;
import java.util.List;

/** 
 * Performs an Advanced Search generating a DASL for the user, to retrieve File records from a file group. <br>
 * This is based off of DaslFileDataSource, which has a lot of methods for "using DASL to retrieve files from file groups".
 */

public class AdvancedSearchAction extends DaslFileDataSource { 
 
	/**
	 * Execution always returns SUCCESS. Failures are reported through the message fields instead
	 * of the result code.
	 */
	public String execute(){
		return executeSearch();
	}

	public String executeSearch(){
		try {
			buildSearchQuery();//builds the search query the DASL is generated from
			if (getDASL() == null) {
				//no entries to query on - alert user
				setMsgStatus(getText("SEARCH_NO_ENTRIES"));
				setMessageType(SEARCHERROR);
			}
		}
		catch (SearchInputException se){
			setErrorMessage(se.getMessage(getMessageBundle()));
			setMessageType(SEARCHERROR);
		}
		catch(Exception l_ex){
			// Any other exception is only logged. No user message is set, so the page shows the
			// normal result messaging.
			WebviewUtil.log("AdvancedSearchAction:61", l_ex);
		}
        return SUCCESS;
	}

	public void setCriterias(List<CriteriaBean> criterias){
		m_criteriaBeans = criterias;
	}
	
	public List<CriteriaBean> getCriterias(){
		return m_criteriaBeans;
	}
	
	public void setIsAllAnd(boolean isAllAnd) {
		m_isAllAnd = isAllAnd;
	}
 
	public boolean getIsAllAnd(){
		return m_isAllAnd;
	}
	
	public String getOrderBy(){
		return m_orderBy;
	}
	
	public void setOrderBy(String orderBy){
		m_orderBy = orderBy;
	}
	
	/**
	 * @see DaslFileDataSource#getDASL()
	 */
	protected String getDASL() throws BridelinException {
		if (m_searchQuery != null) {
			return m_searchQuery.getDaslXML();
		} else {
			return null;
		}
	}
	
	/**
	 * Uses the DASL max results limit when the query itself cannot be limited
	 */
	protected boolean useDaslMaxResults() throws BridelinException {
		return !SearchQuery.canLimitQuery(this.getEntryName(), this.getContext());
	}

	/**
	 * Returns true to honor restricted properties in dasl search
	 */
	protected boolean isHonorRestrictedSearch() {
	    return true;
	}
	
	@SuppressWarnings("unchecked")
	protected List<TableColumn> getTableColumns() {
		// The list is copied so that adding the entry-name column does not change the base class's
		// column list.
		List<TableColumn> l_colList = new ArrayList<TableColumn>(this.getFileManagerTableColumns());
		l_colList.add(WellKnownColumns.COLUMN_FULL_ENTRYNAME.getTableCol(this.getContext(), this.getMessageBundle()));
		return l_colList;
	}
	
	/**
	 * Sets n-results message if no error occurs
	 * @param p_result the search results wrapper object
	 */
	protected void setSearchResultMessages(PagedGridResult p_result) {
		//if no error message is set, add the result messaging
		//an error message will be set if an error occurs during dasl generation
		if (!SEARCHERROR.equals(this.getMessageType())) {
			super.setSearchResultMessages(p_result);
		}
	}

	private void buildSearchQuery() throws BridelinException {
		// Iterating backwards means each removal only shifts indices that have already been
		// visited.
		for (int i = m_criteriaBeans.size() - 1; i >= 0; i--) {
			CriteriaBean l_criteriaBean = m_criteriaBeans.get(i);
			String l_value = l_criteriaBean.getValue();
			String l_op = l_criteriaBean.getOp();
			//check for null/empty value for operators requiring value data
			if ( (l_value == null || l_value.equals(""))
			  && SearchPropertyFactory.doesOperatorNeedValue(l_op) ) {
			  	// A criterion whose operator needs a value but has a null or "" value is dropped,
			  	// not reported.
			  	m_criteriaBeans.remove(i);			
			}
		}
		// If every criterion was dropped, m_searchQuery stays null. getDASL() then returns null
		// and the caller shows SEARCH_NO_ENTRIES.
		if (m_criteriaBeans.size() > 0) {
			// The start position passed on is getPosStart() + 1, so a start of 0 is passed as 1.
			m_searchQuery = new SearchQuery(this.getEntryName(), m_criteriaBeans, this.getIsAllAnd(), this.getSortProp(), this.getPosStart() + 1, this.getCount(), this.getMessageBundle(), this.getHttpServletRequest(), this.getDateFormat(), this.getUiAbilities(), this.getVServer(), this.getContext());
		}
	}
	
	private SearchQuery m_searchQuery = null;
	private boolean m_isAllAnd = true;
	private String m_orderBy;
	private List<CriteriaBean> m_criteriaBeans = new ArrayList<CriteriaBean>();
	
	private static final String SEARCHERROR = "searcherror";
	static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/actions/AdvancedSearchAction.java#1 $");
    }
}
