package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.CommentImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.FileSystemEntryComparator;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webui.SearchInputException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.columns.ColumnManager;
import com.bridelin.webview.filemanager.columns.TableColumn;
import com.bridelin.webview.filemanager.columns.WellKnownColumns;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.filemanager.util.PagedGridResult;
import com.bridelin.webview.main.CollaborationUtil;
import com.bridelin.webview.search.SearchQuery;
import com.bridelin.webview.trash.util.WebviewTrashUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for grid data actions: subclasses supply the columns, the page of entries and the footer,
 * and getJson turns them into one JSON reply for the client grid.
 */
public abstract class FileDataSource extends BridelinAction
{
	private int m_posStart = 0;
	/**
	 * Defaults to the lazy-loading page size until the request sets a count.
	 */
	private int m_count = Parameters.getGridLazyLoadingPageSize();
	private int m_page = 0;
	private boolean m_sendHeaders = false;
	/**
	 * Echoed back to the client and capped in getJson, so a client that keeps sending an empty
	 * page stops stepping backwards after two tries.
	 */
	private int m_reloadAttempts = 0;
	private String[] m_columnNames = null;
	private String m_colSort = null;
	/**
	 * Sent as "messageType" beside the status message in every reply.
	 */
	private String m_messageType = "message";
	
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/FileDataSource.java#1 $");
	}
	
	/**
	 * Is populated with the definition of the current sort state.
	 */
	public static class SortState
	{
		private TableColumn m_column;
		private int m_index;
		private FileSystemEntryComparator.SORT_ORDER m_order;

		/**
		 * Creates a new instance.
		 * @param p_column The column to sort by
		 * @param p_index The column's index in the table column list
		 * @param p_order The sort order
		 */
		public SortState(TableColumn p_column, int p_index, FileSystemEntryComparator.SORT_ORDER p_order)
		{
			m_column = p_column;
			m_index = p_index;
			m_order = p_order;
		}
		/**
		 * Returns a list of sort criteria
		 * @return  List of sort criteria
		 */
		public List<SearchQuery.SortProp> getSortProps()
		{
			TableColumn l_col = getColumn();
			if (l_col != null)
			{
				List<SearchQuery.SortProp> l_ret = new ArrayList<SearchQuery.SortProp>();
				List<PropertyDefinition> l_propDefs = l_col.getSortPropertyDefinitions();
				if (l_propDefs == null || l_propDefs.size() == 0)
				{
					return null;
				}
				for (PropertyDefinition l_propDef : l_propDefs)
				{
				   // Every property of the column gets the same direction, and the large-sort flag
				   // is taken from the column rather than from the data-set size.
				   l_ret.add(new SearchQuery.SortProp(l_propDef, l_col.getLargeSort(), FileSystemEntryComparator.SORT_ORDER.DESCENDING.equals(getOrder())));
				}
				return l_ret;
			}
			return null;
		}

		public TableColumn getColumn() { return m_column; }
		public int getIndex() { return m_index; }
		public FileSystemEntryComparator.SORT_ORDER getOrder() { return m_order; }
	}

	/**
	 * Convenience method to simply write out the data as a string.
	 */
    public String getJson()
    {
		JSONObject l_obj = new JSONObject();
		try
		{
			try
			{
				List<TableColumn> l_columns = getTableColumns();
				PagedGridResult l_resultsWrapper = getEntries();
				if(l_resultsWrapper == null)
				{
					// A null result is treated as an empty, complete page so the code below never
					// needs a null check.
					l_resultsWrapper = new PagedGridResult(new ArrayList<FileSystemEntry>(), false, false);  
				}
				List<FileSystemEntry> l_entries = l_resultsWrapper.getEntries();
				// More pages means the server holds only part of the set, so sorting has to use
				// the large-sort path and no total count can be given.
				boolean l_largeDataSet = l_resultsWrapper.getHasMorePages();

				if (isSendHeaders())
				{
					l_obj.put("type",  getViewType());

					l_obj.put("thumbSize", ColumnManager.getThumbnailSize(
							getUserBase(), getEntry(), getContext()));
					// Headers (columns, footer, sort state) go out only when asked for; later page
					// requests carry rows only.
					l_obj.put("beforeInit", getBeforeInitJSON(l_columns));
					l_obj.put("columns", getColumnRowDataJson(l_columns, l_largeDataSet));
					l_obj.put("footer", getLeftFooter(l_entries));
					
					if(!l_resultsWrapper.getHasMorePages())
					{
						l_obj.put("total_count",l_resultsWrapper.getNumEntries());
					}
					l_obj.put("colSort", getSortStateJSON(l_largeDataSet));
					l_obj.put("headersSent", true);
				}
				else
				{
					l_obj.put("headersSent", false);
				}
				
				// A stopped search is also reported as full, so the client will not ask for more
				// of it.
				boolean l_fullDataset = (!l_resultsWrapper.getHasMorePages() || l_resultsWrapper.getWasStopped());
				int l_dataEnd =	getPosStart() + l_resultsWrapper.getNumEntries();
				// An empty page at a non-zero offset means the data shrank under the client (for
				// example entries deleted), so it is told to reload from an earlier place.
				boolean l_needReload = getPosStart() > 0 && l_resultsWrapper.getNumEntries() == 0;
				l_obj.put("reload", l_needReload);
				
				//tell the client which page to display, and information about the page of records
				int l_safePageSize = WebviewUtil.getSafeFileManagerPageSize(getContext());
				if (l_needReload)
				{
					int l_safePageCount = WebviewUtil.getSafeFileManagerPageCount(getContext());
					long l_startRecord = 0;
					long l_startPage = 0;
					long l_endRecord = l_safePageCount * l_safePageSize;
					if (m_reloadAttempts < 2)
					{
						//for the first two attempts, step back one block of pages from the requested position
						l_startRecord = getPosStart() - (l_safePageCount * l_safePageSize);
						l_endRecord = getPosStart();
						l_startPage = Math.max(0, l_endRecord - 1) / l_safePageSize;
						m_reloadAttempts++;
					}
					l_obj.put("page", l_startPage);
					l_obj.put("pos", l_startRecord);
					l_obj.put("end", l_endRecord);
					l_obj.put("reloadAttempts", m_reloadAttempts);
				}
				else
				{
					// Example: data end 120, page size 50: highest page (119/50)=2; an empty set
					// gives page 0.
					int l_highestAvailablePage = Math.max(0, l_dataEnd - 1) / l_safePageSize;
					if (getPage() > l_highestAvailablePage)
					{
						//we asked for a page that does not exist.
						setPage(l_highestAvailablePage);
					}
					l_obj.put("page", getPage());
					l_obj.put("pos", getPosStart());
					l_obj.put("end", l_dataEnd);
					l_obj.put("reloadAttempts", 0);
				}				
				l_obj.put("rows", getGridRowsJSON(l_entries));
				l_obj.put("fullDataset", l_fullDataset);
			}
			catch (EntryMissingException l_exDeleted)
			{
				// Rolls back so half-done work in the context is not committed; a failed rollback
				// is ignored because the error message is already being set.
				try
				{
					getContext().rollbackContext();
				}
				catch (BridelinException l_exNop)
				{
				}
				setErrorMessage(getText("XY_ERROR_DELETED_RACE_CONDITION"));			
			}
			catch (StorageServerException l_ex)
			{
				try
				{
					getContext().rollbackContext();
				}
				catch (BridelinException l_exNop)
				{
				}
				WebuiLog.logError("GetFileGridDataAction:184", "loading xml got an exception", l_ex);
				// The storage error is looked into for a wrapped cause so the user sees a specific
				// message where one exists.
				if (l_ex.isWrappedInstanceOf(TransactionLimitExceededException.class))
				{
					setErrorMessage(getText("TRANSACTION_LIMIT_EXCEEDED"));
				}			
				else if (l_ex.isWrappedInstanceOf(EntryMissingException.class))
				{
					setErrorMessage(getText("XM_ERROR_ENTRY_MISSING"));
				}
				else
				{
					setErrorMessage(getText("XY_ERROR_UNKNOWN_GRID_LOAD"));
				}
			}
			catch (SearchInputException l_e)
			{
				setErrorMessage(l_e.getMessage(getMessageBundle()));
			}
			catch (Exception l_e)
			{
				// An IllegalArgumentException with no entry name is logged along with the request
				// parameters to help trace it.
				if (l_e instanceof IllegalArgumentException && getEntryName() == null)
				{
					WebuiLog.logError("GetFileGridDataAction:getGridXML(TableColumn[]):170", "got an IllegalArgumentException and the entry name is null\n" + getParameters().toString(), l_e);
				} else
				{
					WebuiLog.logError("GetFileGridDataAction:176", "loading xml got an exception; prin ID: " + getUserBase().getPrincipalID(), l_e);
				}

				setErrorMessage(getText("XY_ERROR_UNKNOWN_GRID_LOAD"));
			}
			// Error and status fields are added on every path, including after a caught failure.
			l_obj.put("iserror", hasErrors());
			l_obj.put("errormsg", getErrorMessage());
			l_obj.put("message", getMsgStatus());
			l_obj.put("messageType", getMessageType());
		}
		catch (JSONException l_ex)
		{
		}
		return l_obj.toString();
    }

	//Begin Getters and Setters
    /**
     * Gets the array of column ids sent by the client
     * @return the array of column ids sent by the client. 
     * Note: This does not necessarily represent the columns in thiw view
     */
	public String[] getColumns()
	{
		return m_columnNames;
	}

    /**
     * Sets the array of column ids sent by the client
     * @param p_columnNames The columnIds the client sent as part of its request. 
     */
	public void setColumns(String[] p_columnNames) {
		m_columnNames = p_columnNames;
	}

    /**
     * Sets the sort string sent by the client.
     * The string is of the form <columnIndex, 1 base>_{asc|des} where these
     * are the index of the sorting column, and the direction.
     */
	public void setColSort(String p_colSort)
	{
		m_colSort = p_colSort;
	}
	/**
	 * Gets the starting index of the page being requested.
	 */
	public int getPosStart() 
	{
		return m_posStart;
	}
    /**
     * Sets the starting index of the page being requested.
     */
	public void setPosStart(int p_posStart)
	{
		m_posStart = p_posStart;
	}
	/**
	 * Gets the number of items in the page being requested.
	 */
	public int getCount() 
	{
		return m_count;
	}
    /**
     * Sets the number of items in the page being requested.
     */
	public void setCount(int p_count)
	{
		m_count = p_count;
	}
	/**
	 * Gets the page number of the requested page
	 * @return
	 */
	public int getPage() 
	{
		return m_page;
	}
    /**
     * Sets the page number of the requested page.
     */
	public void setPage(int p_page)
	{
		m_page = p_page;
	}	
	public void setReloadAttempts(int p_reloads)
	{
		m_reloadAttempts = p_reloads;
	}
	public int getReloadAttempts()
	{
		return m_reloadAttempts;
	}
	
	/**
	 * This flag tells the caller to send the headers to the caller.
	 * Usually, the headers are sent first, then paged data are sent.
	 * @return
	 */
	public boolean isSendHeaders()
	{
		return m_sendHeaders;
	}
	/**
	 * This flag tells the caller to send the headers to the caller.
	 * Usually, the headers are sent first, then paged data are sent.
	 */
	public void setSendHeaders(boolean p_flag) {
		m_sendHeaders = p_flag;
	}

	/**
	 * Type of message that is displayed for the user
	 */
	public String getMessageType(){
		return m_messageType;
	}
	
	public void setMessageType(String p_msgType){
		m_messageType = p_msgType;
	}
	//end getters and setters
    
	/**
	 * Gets the list of table columns for this data source.
	 * @return
	 */
	protected abstract List<TableColumn> getTableColumns();

	/**
	 * Gets the list of entries that will be displayed in the grid.
	 * @return
	 * @throws BridelinException
	 */
	protected abstract PagedGridResult getEntries() throws BridelinException;
	
	protected abstract String getLeftFooter(List<FileSystemEntry> p_entries) throws BridelinException;

	/**
	 * Retrieves the current sort order.
	 * @return What column to sort by, and the direction to sort in.
	 */
	protected SortState getSortState()
	{
		TableColumn l_sortByColum = null;

		String l_colSortingFromReq = m_colSort;
		Context l_context = getContext();
		String l_colSortingPreferece = ColumnManager.getColumnSorting(getUserBase(), isRMSpace(), l_context);
		
		String l_currentColSorting = l_colSortingFromReq;;
		
		if (l_colSortingFromReq == null || l_colSortingFromReq.equals("") )
		{
			if (l_colSortingPreferece == null ) 
			{
				l_colSortingPreferece = "1_asc";
			}
			l_currentColSorting = l_colSortingPreferece;
		}
		
		// The string must hold an underscore; without one indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		String l_columnNum = l_currentColSorting.substring(0, l_currentColSorting.indexOf("_"));
		String l_sortOrderStr = l_currentColSorting.substring(l_currentColSorting.indexOf("_") + 1);

		int l_sortCol = -1;
		if (l_columnNum != null && !l_columnNum.equals(""))
		{
			try
			{
				l_sortCol = Integer.valueOf(l_columnNum);
			}
			catch (NumberFormatException l_nfe)
			{
			}
		}
		List<TableColumn> l_columns = getTableColumns();
		// Index 0 is the checkbox column and is never a sort column; out-of-range or unparsable
		// values fall back to the name column, while the raw index is still returned in the
		// SortState.
		if (l_sortCol >= 1 && l_sortCol < l_columns.size())
		{
			l_sortByColum = l_columns.get(l_sortCol);
		}
		else
		{
			l_sortByColum = WellKnownColumns.COLUMN_NAME.getTableCol(l_context, getMessageBundle());
		}
		
	    // Anything other than "des" sorts ascending.
	    FileSystemEntryComparator.SORT_ORDER l_sortOrder = "des".equals(l_sortOrderStr) ? FileSystemEntryComparator.SORT_ORDER.DESCENDING : FileSystemEntryComparator.SORT_ORDER.ASCENDING;

	    // if there is no preference OR there is a change in by sort order change then store it in a preference
	    // If there is no change then just use the current in preference.
	    if( l_colSortingPreferece == null || !l_currentColSorting.equals(l_colSortingPreferece) )
	    {
	    	ColumnManager.setColumnSorting(getUserBase(), isRMSpace(), l_currentColSorting, l_context);
	    }

		return new SortState(l_sortByColum, l_sortCol, l_sortOrder);
	}

 	protected List<TableColumn> getFileManagerTableColumns()
	{
		List<TableColumn> l_colList = new ArrayList<TableColumn>();
		
		// Add checkbox column 
		l_colList.add(WellKnownColumns.COLUMN_CHECKBOX.getTableCol(getContext(), getMessageBundle()));
		
		// User columns are left out only for users who are both ticket users and unauthenticated;
		// a failure to load them is logged and the grid gets the checkbox column alone.
		if(!isTicketUser() || !isUnauthenticatedUser())
		{
			try
			{ 			
				l_colList.addAll(ColumnManager.getColumns(getUserBase(), getEntry(), false, getVServer(), getContext(), getMessageBundle()));
			}
			catch (BridelinException l_xe)
			{
				WebviewUtil.log("GetFileGridDataAction:347 Error retrieving  ", l_xe);
			}	
		} 
		
		return l_colList;
	}

 	/**
 	 * Gets the view type for the selected objects
 	 * @return
 	 * @throws BridelinException
 	 */
    protected ColumnManager.ViewType getViewType() throws BridelinException 
    {
		return ColumnManager.getViewType(getUserBase(), getEntry(), getContext());
	}

    /**
     * Get the javascript object that is passed into the grid constructor.
     * This object defines configuration for the grid and the columns in it.
     * arguments to the middle are boolean
     * @return
     * @throws JSONException
     */
	private JSONObject getBeforeInitJSON(List<TableColumn> p_tableCols) throws JSONException
	{
		JSONObject l_ret = new JSONObject();
		StringBuffer l_enableColumnMoveArgs = new StringBuffer();
		StringBuffer l_enableResizingArgs = new StringBuffer();
		StringBuffer l_enableToolTipsArgs = new StringBuffer();
		for (TableColumn l_col : p_tableCols)
		{
			if(!l_enableColumnMoveArgs.toString().equals("") )
			{
				l_enableColumnMoveArgs.append(",");
			}		
			l_enableColumnMoveArgs.append((l_col.isMoveEnabled()? "true" : "false"));
			if(!l_enableResizingArgs.toString().equals("") )
			{
				l_enableResizingArgs.append(",");
			}		
			l_enableResizingArgs.append((l_col.isResizeEnabled() ? "true" : "false"));
			if(!l_enableToolTipsArgs.toString().equals("") )
			{
				l_enableToolTipsArgs.append(",");
			}		
			l_enableToolTipsArgs.append((l_col.isToolTipEnabled() ? "true" : "false"));
		}
		JSONArray l_params = new JSONArray();
		l_params.put(true);
		l_params.put(l_enableColumnMoveArgs.toString());
		l_ret.put("enableColumnMove", l_params);
		 l_params = new JSONArray();
		l_params.put(l_enableResizingArgs.toString());
		l_ret.put("enableResizing", l_params);
		 l_params = new JSONArray();
		l_params.put(l_enableToolTipsArgs.toString());
		l_ret.put("enableToolTips", l_params);
		return l_ret;
	}

    /**
     * Gets the JSON for the columns of the grid
     */
	private JSONArray getColumnRowDataJson(List<TableColumn> p_columns, boolean p_isLargeDataSet) throws JSONException
	{
		JSONArray l_ret = new JSONArray();
		for (TableColumn l_column : p_columns)
		{
			JSONObject l_colJson = new JSONObject();
			l_colJson.put("align",  l_column.getAlign());
			l_colJson.put("type",  l_column.getType());
			// Large data sets use the column's large-sort type, since the client does not hold
			// every row to sort them itself.
			l_colJson.put("sort",  (p_isLargeDataSet ? l_column.getLargeSort() : l_column.getSort()).getSortName());
			l_colJson.put("width",  l_column.getWidth());
			l_colJson.put("id",  l_column.getId());
			l_colJson.put("name",  l_column.getHeader());
			l_ret.put(l_colJson);
		}
		return l_ret;
	}

    /**
     * Gets the JSON for the row data of the grid
     */
	private JSONArray getGridRowsJSON(List<FileSystemEntry> p_entries) throws JSONException, BridelinException
	{
		List<TableColumn> l_columns = getTableColumns();
		JSONArray l_rows = new JSONArray();
		for (FileSystemEntry l_entry : p_entries)
		{
			JSONObject l_row = new JSONObject();
			l_row.put("id", l_entry.getName());
			JSONArray l_data = new JSONArray();
			for (TableColumn l_column : l_columns)
			{
				
				// Row cells follow getTableColumns order, so it has to give the same columns in
				// the same order as the header.
				l_data.put(new JSONObject(getColumnData(l_column, l_entry)));
			}
			l_row.put("data", l_data);
			l_row.put("userdata", getRowUserData(l_entry));
			l_rows.put(l_row);
		}
		return l_rows;
	}

    /**
     * Gets the column data for an entry.
     */
	private Map<String, String> getColumnData(TableColumn p_column, FileSystemEntry p_entry) throws BridelinException
	{
		Map<String, String> l_ret = new HashMap<String, String>();
		TableColumn.GridCellValuePair l_display = TableColumn.getDisplayPair(p_column, p_entry, this, true);
		if (l_display != null)
		{
			StringBuffer l_strbuf = new StringBuffer();
			if (WellKnownColumns.COLUMN_NAME.getId().equals(p_column.getId()))
			{
				String l_class = getCssClass(p_entry);
				int l_iconheight = 20;
				int l_iconwidth = 20;
				// On touch devices the name is wrapped in a div and followed by a drop-down
				// button, because those devices have no hover menu.
				if(isHandTouchDevice())
				{
					l_strbuf.append("<div class=\"entryName\">");
				}
				l_strbuf.append("<img src=\"" + getDummyImage() + "\" class = \"");
				l_strbuf.append(l_class + "\" alt=\"\" border=0 align=bottom " + "height=" + l_iconheight + " width=" + l_iconwidth + "/>" );
			}

			l_strbuf.append(l_display.getSafeDisplay());
			
			if (WellKnownColumns.COLUMN_NAME.getId().equals(p_column.getId()) && isHandTouchDevice())
			{
				l_strbuf.append("</div>");
				l_strbuf.append("<button class=\"imageButton grayDropDown\"></button>");
			}
			l_ret.put("value", l_strbuf.toString());
			// Sortable native values are sent apart from the display HTML so the client sorts by
			// value, not by the markup.
			if (TableColumn.Sort.NUMERIC.equals(p_column.getSort()))
			{
				l_ret.put("numVal", nativeValueToString(l_display.getNativeValue()));
			} else if (TableColumn.Sort.MULTI_STRING.equals(p_column.getSort()) ||
					TableColumn.Sort.MULTI_NUMERIC.equals(p_column.getSort()))
			{
				String l_value = nativeValueToString(l_display.getNativeValue());
				if (TableColumn.Sort.MULTI_STRING.equals(p_column.getSort()))
				{
					l_ret.put("multiStr", l_value);
				} else
				{
					l_ret.put("multiNum", l_value);
				}
			}
		}
  		if (p_column.isToolTipEnabled())
		{
			l_ret.put("title", TableColumn.getTitle(p_column, p_entry, this));
		}

		return l_ret;
	}
	
	/**
	 * Gets a JSON object with the sort state that the client needs.
	 */
    private JSONObject getSortStateJSON(boolean p_largeSort) throws JSONException
	{
		JSONObject l_ret = new JSONObject();
		SortState l_sortState = getSortState();
		l_ret.put("index", l_sortState.getIndex());
		l_ret.put("order", l_sortState.getOrder().equals(FileSystemEntryComparator.SORT_ORDER.ASCENDING) ? "asc" : "des");
		// The client sorts locally only when it holds the whole data set.
		l_ret.put("clientSort", !p_largeSort);
		return l_ret;
	}

    /**
     * Get information that the client needs to display data correctly.
     */
	private Map<String, String> getRowUserData(FileSystemEntry p_entry) throws BridelinException
	{
		Context l_context = getContext();
		Map<String, String> l_ret = new HashMap<String, String>();
		l_ret.put(WellKnownColumns.COLUMN_NAME.getId(), FileSystemUtil.getBaseName(p_entry.getName()));
		l_ret.put("HTTPSAFEENTRYNAME", ServletUtil.string2HttpSafe(p_entry.getName()));
		l_ret.put("ENTRYTYPE", getEntryType(p_entry));
		l_ret.put("URL", getEntryURL(p_entry));
		l_ret.put("PERM", getEntryPermissionString(p_entry, l_context));
		l_ret.put("SHAREDCOMMENTS", (CommentImpl.isSharing(p_entry, getContext()) ? "Y" : "N"));
		// The lock string and versioning info are joined with no separator.
		l_ret.put("LOCKANDVERSIONINFO", CollaborationUtil.getLockString(p_entry, getContext()) + CollaborationUtil.getVersioningInfo(p_entry));
		if (p_entry.hasThumbnailProvider(getContext()))
		{
			l_ret.put("THUMBNAIL_URL", WebdavLogic.getEntryThumbnailURL(p_entry, null, 
						getHttpServletRequest(), Parameters.getWebdavServletOutPrefix()));
		} else
		{
			l_ret.put("THUMBNAIL_URL", WebviewUtil.getImageURL(getStaticPath(), p_entry, 
						FileSystemEntry.ThumbnailSize.LARGE, getContext()));
		}
		return l_ret;
	}

    /**
     * Gets the URL of an entry.
     */
	private String getEntryURL(FileSystemEntry p_entry)
	{
		try
		{
			String l_unique = WebviewUtil.getUniquifier();	
			if (WebviewRMUtil.isMultipartEmailRecord(p_entry))
			{
				return getUrlFactory().getViewEmailRecordURL(p_entry.getName())+"&uniq="+l_unique;
			} else if (FileManagerUtil.isWiki(p_entry))
			{
				return this.getFullWebdavURL(p_entry.getName()) + "/index.wiki?stk="+getStk();
			}else if (FileManagerUtil.isDropBox(p_entry))
			{
				return getUrlFactory().getViewDropBoxURL(p_entry.getName());
			}
			else
			{
				String l_url = this.getFullWebdavURL(p_entry.getName());
				if (!WebuiUtil.isExecuteableFile(p_entry.getName()))
				{ //executable files get no uniquifier
					// Appends with & when the URL already has a query string and ? otherwise.
					l_url += (l_url.indexOf('?') > -1) ? "&" : "?";
					l_url += "uniq=" + l_unique;
				}
				return l_url;
			}
		}
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("GetFileGridDataAction:375", "Error getting url for " + p_entry.getName(), l_xe);
		}
		// "#" is returned when the URL cannot be built, so the row still renders.
		return "#";
	}

    /**
     * Gets the entry type for displaying special icons and information
     */
	private String getEntryType(FileSystemEntry p_entry) throws BridelinException
	{
		if (p_entry instanceof FileSystemFile)
		{
			return "F";
		} else
		{
			if (FileManagerUtil.isXapp(p_entry))
			{
				return "X";
			}
		}
		// Anything that is neither a file nor an Xapp is typed as a directory.
		return "D";
	}

	/**
	 * Gets the permission string
	 * This is of the form (WRITE, DELETE, PERMISSION, VIEWERPERMISSION, OWNER, RESTORE)+
	 * where each is Y or N.  Y means the user has that permission on the entry and N 
	 * means that they do not.
	 * @param p_entry
	 * @param p_context
	 * @return
	 */
	private String getEntryPermissionString(FileSystemEntry p_entry, Context p_context)
	{
		// Every flag starts false, so a failed check shows as N; a failure part way through keeps
		// the flags already found.
		boolean l_write = false;    // False for safety 
		boolean l_delete = false;   // False for safety 
		boolean l_permiss = false;  // False for safety 
		boolean l_viewerPerm = false;  // False for safety 
		boolean l_isOwner = false;  // False for safety    
		boolean l_canRestoreFromTrash = false; // False for safety
		try
		{
			l_write = p_context.isEntryWriteable(p_entry);    
			 // True if user can delete the entry.
			l_delete = p_context.isEntryDeleteable(p_entry);   
			 // True if user has Grant Permission privilege to entry.
			l_permiss = p_context.isEntryPermissionable(p_entry); 
			// True if the user can edit the viewer list.
			l_viewerPerm = WebviewUtil.isEntryViewersPermissionable(p_entry);
			// True if the user is the owner
			l_isOwner = p_context.isEntryOwner(p_entry);		
			// True if the entry is in the trash and the user can restore it from there.
			l_canRestoreFromTrash = WebviewTrashUtil.canUserRestoreFromTrash(p_entry, getContext());
		}
		catch (BridelinException l_ex)
		{
			WebuiLog.logError("GetFileGridAction:382", "Unexpected error", l_ex);
		}
		// Always six Y/N characters in the order write, delete, permission, viewer permission,
		// owner, restore.
		return (l_write ? "Y" : "N") + (l_delete ? "Y" : "N") + (l_permiss ? "Y" : "N") + 
				(l_viewerPerm ? "Y" : "N") + (l_isOwner ? "Y" : "N") + (l_canRestoreFromTrash ? "Y" : "N");
	}

    /**
     * Determines the css class to use to display an icon 
     */
	private String getCssClass(FileSystemEntry p_entry)
	{
		String l_clazz;
		String l_image = getImageURL(p_entry);
		int l_begin = l_image.lastIndexOf('/');
		int l_end = l_image.lastIndexOf('.');

		String l_class = "";
		// The class is the image file name without path or extension, e.g. "/img/pdf.gif" gives
		// "pdf"; with no dot after the last slash it is empty.
		if (l_end > l_begin)
		{
			l_class = l_image.substring(l_begin + 1, l_end);
		}
		if(isRMSpace())
		  {
			 l_clazz="rmicon " + l_class;
		  }else{
			  l_clazz="fileicon " + l_class;
		  }
		return l_clazz;
	}
	
	/**
	 * Gets a string to use to compare to other values for sorting.
	 * This is the first value from the map, since this might be an 
	 * array.
	 * @param p_nativeValue
	 * @return
	 */
    private static String nativeValueToString(Object p_nativeValue)
	{
		if (p_nativeValue != null)
		{
			if (p_nativeValue instanceof Object[])
			{
				Object[] p_values = (Object[]) p_nativeValue;
			    if (p_values.length > 0)
				{
					// Only the first element of an array is used, so multi-valued columns sort by
					// their first value.
					return p_values[0].toString();
				}
				return "";
			}
			return p_nativeValue.toString();
		}
		return "";
	}
}
