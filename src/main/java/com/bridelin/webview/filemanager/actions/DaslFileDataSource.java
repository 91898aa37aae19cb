/*
 * Fills a paged file grid from a DASL search, with subclasses supplying the query text, the
 * max-results flag and the restricted-search flag. getEntries builds the query, runs it through
 * callSearch, sets the status message from the result and then calls the raiseSearchEvents hook.
 * callSearch uses SearchManager.doAdvancedSearch when getPosStart is 0 and runSearch for any other
 * start position.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webview.filemanager.util.PagedGridResult;
import com.bridelin.webview.search.SearchManager;
import com.bridelin.webview.search.SearchQuery;

import java.util.ArrayList;
import java.util.List;

abstract public class DaslFileDataSource extends FileDataSource
{

    abstract protected String getDASL() throws BridelinException;
    abstract protected boolean useDaslMaxResults() throws BridelinException;
    abstract protected boolean isHonorRestrictedSearch();

    protected List <SearchQuery.SortProp> getSortProp()
    {
        return getSortState().getSortProps();
    }
   
    @Override
    protected PagedGridResult getEntries() throws BridelinException
    {        
        String l_sql = getDASL();

        // A fresh list is handed to the search together with the query.
        List<FileSystemEntry> l_results = new ArrayList<FileSystemEntry>();
        PagedGridResult l_result = callSearch(l_sql, l_results);
        setSearchResultMessages(l_result);
        
        raiseSearchEvents(l_sql);
        return l_result;
    }

    protected int getResultCount() throws BridelinException
    {
        // Returns -1 unless a subclass overrides it.
        return -1;
    }

    protected boolean getSaveLastSearch()
    {
        // Example: a grid request starting at position 0 gives true and takes the doAdvancedSearch
        // branch, while one starting at 50 gives false and uses runSearch.
        return getPosStart() == 0;
    }

    protected PagedGridResult callSearch(String p_sql, List<FileSystemEntry> p_results) throws BridelinException
    {
        PagedGridResult l_res = null;
        if (getSaveLastSearch())
        {
            l_res = SearchManager.doAdvancedSearch(
                  p_sql, p_results, useDaslMaxResults(), isHonorRestrictedSearch(), getContext());
        }
        else
        {
            l_res = SearchManager.runSearch(
                    p_sql, p_results, useDaslMaxResults(), isHonorRestrictedSearch(), getContext());
        }
        return l_res;
    }
    
    protected void setSearchResultMessages(PagedGridResult p_result)
    {
        // A null result is tested first, so getWasStopped is never called on null; both a null
        // result and zero entries report NO_RESULTS.
        if (p_result == null || p_result.getNumEntries() == 0)
        {
            setMsgStatusInternal(getText("NO_RESULTS"));
        }
        else if (p_result.getWasStopped())
        {
            //The search stopped at the maximum number of results
            setMsgStatusInternal(getMessageBundle().getFormattedString("MAX_SEARCH_RESULTS_REACHED", Integer.toString(Parameters.getMaxDaslQuerySize())));
        }
        else
        {
            // Reached only when there are entries and the search was not stopped at the maximum.
            setMsgStatusInternal(getText("XM_ALT_SEARCH_CONTENTS_LOADED"));
        }
    }

    /**
     * Does nothing by default; it runs after the status message is set, and subclasses may
     * override it.
     */
    protected void raiseSearchEvents(String p_sql) throws BridelinException
    {
    }
    @Override
    protected String getLeftFooter(List<FileSystemEntry> p_dirContentEntries) throws BridelinException
    {
        // Search grids show an empty left footer, whatever the entries.
        return "";
    }  

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/DaslFileDataSource.java#1 $");
    }
    
}
