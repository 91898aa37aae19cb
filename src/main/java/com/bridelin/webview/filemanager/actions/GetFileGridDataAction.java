/*
 * Lists the immediate children of one directory for the file grid by producing a depth-1 search
 * request on that directory, which the inherited data source runs. execute first turns a file path
 * into its parent's path, so the grid always shows a folder. The hook overrides choose the grid's
 * columns, take the result count from the directory's readable children, and build a footer with
 * size and quota. Directory listings turn off the max-results limit, restricted search, saving the
 * last search and result messages.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.filemanager.columns.ColumnManager;
import com.bridelin.webview.filemanager.columns.TableColumn;
import com.bridelin.webview.filemanager.columns.WellKnownColumns;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.filemanager.util.PagedGridResult;
import com.bridelin.webview.search.SearchQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializes data required to fill in the file listing grid
 */
public class GetFileGridDataAction extends DaslFileDataSource
{

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/GetFileGridDataAction.java#1 $");
	}

	public String execute() {
		// If the lookup fails, the error is logged and the entry name stays as given; the action
		// still returns "success".
		try {
			FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getEntryName(), false, getContext());
			// instanceof is false for a null entry too, so a missing or non-directory entry moves
			// the listing to the parent path.
			if (!(l_entry instanceof FileSystemDirectory)) {
				setEntryName(FileSystemUtil.getParentFullName(getEntryName()));
			}
		} catch (BridelinException l_ex) {
			WebviewUtil.log("GetFileGridDatAction:62", "Failed to lookup entry: " +
					getEntryName(), l_ex);
		}
		return "success";
	}

	@Override
	protected String getDASL() throws BridelinException{
		String c_hrefNameSpace="http://www.bridelin.com/namespaces/StorageServer";
		String c_hrefNameSpacePrefix="X";
		String c_classificationNamespace = ClassificationManager.getDocumentClassPropertyNamespace(getVServer());
		String c_dropboxNamespace = "http://www.bridelin.com/dropbox";
		String c_dropboxNSPrefix = "P";
		String l_dasl = "";

		l_dasl = "<?xml version=\"1.0\"?>\n" +
			"<D:searchrequest xmlns:D=\"DAV:\"" +
			//custom namespace
			"  xmlns:S=\"http://www.bridelin.com/namespaces/custom/\"" +
			" xmlns:" + c_hrefNameSpacePrefix + "=\"" + c_hrefNameSpace + "\"" +
			" xmlns:" + "C" + "=\"" + c_classificationNamespace + "\"" +
			" xmlns:" + c_dropboxNSPrefix + "=\"" + c_dropboxNamespace + "\"" +
			">\n" +
			"<D:basicsearch>\n" +
			"  <D:select>\n" +
			"    <D:prop><D:getcontentlength/></D:prop>\n" +
			"  </D:select>\n" +
			"  <D:from>\n" +
			"    <D:scope>\n" +
			"      <D:href>" + WebdavLogic.getEntryURL(getEntryName(), getHttpServletRequest(), WebviewUtil.getWebdavServletOutPrefix()) + "</D:href>\n" +
			"      <D:depth>1</D:depth>\n" +
			"    </D:scope>\n" +
			"  </D:from>\n" +
			// exclude the searched directory itself from the results
			"<D:where><D:not><D:eq><D:prop><X:fullpath/></D:prop><D:literal><![CDATA[" + getEntryName() + "]]></D:literal></D:eq></D:not></D:where>\n" +

			SearchQuery.getOrderByClause(getSortProp(), getVServer()) +
			SearchQuery.getRangeLimitClause(getPosStart() + 1, getCount(), getEntryName(), getContext()) +
			"</D:basicsearch>\n" +
			"<X:vserver>" + ServletUtil.makeHtmlSafe(getVServer().getName()) +"</X:vserver>\n" +
			"<X:localpath>" + ServletUtil.string2HttpSafe(getEntryName()) + "</X:localpath>\n" +
			"</D:searchrequest>\n";
		return l_dasl;
	}

	@Override
	protected boolean useDaslMaxResults() throws BridelinException{
		return false;
	}

	@Override
	protected boolean isHonorRestrictedSearch() {
		return false;
	}

	/**
	 * FIXME: what about restricted results?
	 */
	@Override
	protected int getResultCount() throws BridelinException{
		return getFooterDirectory().getNumberReadableImmediateChildren();
	}

	@Override
	protected List<TableColumn> getTableColumns(){
		String[] l_input = getColumns();
		// Use the requested columns if any are provided
		if(l_input != null && l_input.length > 0){
			// The checkbox column always comes first, ahead of the requested ones.
			List<TableColumn> l_colList = new ArrayList<TableColumn>();
			l_colList.add(WellKnownColumns.COLUMN_CHECKBOX.getTableCol(getContext(), getMessageBundle()));
			for (String l_id : l_input) {
				TableColumn l_column = ColumnManager.createTableColumn(l_id, getVServer(), getContext(), getMessageBundle());
				// Ids that ColumnManager cannot turn into a column come back as null and are
				// dropped.
				if (l_column != null) {
					l_colList.add(l_column);
				}
			}
			try {
				if ("trash".equals(getEntry().getFileContentType())) {
					// Append any extra columns needed for the trash can view
					List<TableColumn> l_trashCols = ColumnManager.getExtraTrashCanColumns(getVServer(), getContext(), getMessageBundle());
					for (TableColumn l_tc : l_trashCols) {
						// The trash columns are appended only if not already requested, so a
						// column never appears twice.
						if (!l_colList.contains(l_tc)) {
							l_colList.add(l_tc);
						}
					}
				}
			} catch (BridelinException l_xe) {
				// If the content type cannot be read, the requested columns are returned without
				// the trash columns.
				WebuiLog.logError("GetFileGridDataAction:77", "Error getting content type", l_xe);
			}
			return l_colList;			
		}

		if (!isRMSpace()) {
		// 	Trash can gets special set of columns
			boolean l_isTrash = false;
			try {
				l_isTrash = FileManagerUtil.isTrash(getEntry());
			} catch (BridelinException l_xe) {
				// An error while checking for trash is logged, and the folder is then treated as
				// not being trash.
				WebuiLog.logError("GetFileGridDataAction:67", "Error getting content type", l_xe);			
			}

			if(l_isTrash){
				return getTrashTableColumns();
			}

			return getFileManagerTableColumns();
		} else {
			return getRecordManagerTableColumns();
		} 

	}

	@Override
	protected boolean getSaveLastSearch() {
		return false;
	}

	@Override
	protected void setSearchResultMessages(PagedGridResult p_result){
		// Directory listings set no search result messages
	}

	private List<TableColumn> getTrashTableColumns() {
		// Include default columns, plus the extra trash can columns
		List<TableColumn> l_colList = new ArrayList<TableColumn>(getFileManagerTableColumns());
		l_colList.addAll(ColumnManager.getExtraTrashCanColumns(getVServer(), getContext(), getMessageBundle()));
		return l_colList;
	}

	private List<TableColumn> getRecordManagerTableColumns() {
		// The checkbox column leads. If loading the selected record manager columns fails, the
		// error is logged and only the checkbox column is returned.
		List<TableColumn> l_colList = new ArrayList<TableColumn>();
		l_colList.add(WellKnownColumns.COLUMN_CHECKBOX.getTableCol(getContext(), getMessageBundle()));
		try {
			l_colList.addAll(ColumnManager.getColumns(getUserBase(), getEntry(), true, getVServer(), getContext(), getMessageBundle()) );
		} catch ( BridelinException l_xe ) {	
			WebviewUtil.log("GetFileGridDataAction:400 Error retrieving selected RM columns ", l_xe);
		}
		return l_colList;
	}

	/**
	 * Returns HTML for the footer. Returns "" when there is no directory and only "&nbsp;" for
	 * "/". Quota details are shown only when the entry is writeable. A quota of -1 reads as none,
	 * and an available value of Long.MAX_VALUE reads as no limit.
	 */
	@Override
	protected String getLeftFooter(List<FileSystemEntry> p_dirContentEntries) throws BridelinException {
		// For a file path this is the parent directory, so size and quota describe the folder
		// being listed.
		FileSystemDirectory l_dirEntry = getFooterDirectory();
		if (l_dirEntry == null) {
			return "";
		}
		long l_size = l_dirEntry.getEntrySize();
		long l_quota = l_dirEntry.getDirectoryQuota();
		long l_availableQuota = l_dirEntry.getAvailableDirectoryQuota();
		StringBuffer l_buf = new StringBuffer();
		l_buf.append("&nbsp;");
		FileSystemEntry l_entry = getEntry();
		MessageBundle l_msgBun = getMessageBundle();
		// For "/", only the leading "&nbsp;" is returned. For a writeable "/docs" with quota -1
		// and unlimited space, the result reads "&nbsp;" + TOTAL_SIZE + ": <b>size</b> (" + QUOTA
		// + ": " + QUOTA_NONE + ",  " + AVAILABLE + ": " + AVAILABLE_NO_LIMIT + ")".
		if (!getEntryName().equals("/")) {
			l_buf.append(l_msgBun.getString("TOTAL_SIZE") + ": <b>");
			l_buf.append(ServletUtil.getPrintableNumberBytes(l_size, l_msgBun));
			l_buf.append("</b>");

			// The writeable check is made on the requested entry, which may be a file, while the
			// quota numbers come from its directory.
			if ((l_entry != null) &&
					(getContext().isEntryWriteable(l_entry))) {
				l_buf.append(" (" + l_msgBun.getString("QUOTA") + ": ");
				if (l_quota == -1) {
					l_buf.append(l_msgBun.getString("QUOTA_NONE"));
				} else {
					l_buf.append(ServletUtil.getPrintableNumberBytes(l_quota, l_msgBun));
				}

				l_buf.append(",  " + l_msgBun.getString("AVAILABLE") + ": ");
				if (l_availableQuota != Long.MAX_VALUE) {
					l_buf.append(ServletUtil.getPrintableNumberBytes(l_availableQuota, l_msgBun));
				} else {
					l_buf.append(l_msgBun.getString("AVAILABLE_NO_LIMIT"));
				}

				l_buf.append(")");
			}
		}

		return l_buf.toString();
	}

	private FileSystemDirectory getFooterDirectory() throws BridelinException {
		// A directory entry is used as is; otherwise its parent is fetched by full name and cast
		// to a directory.
		if (getEntry() instanceof FileSystemDirectory) {
			return (FileSystemDirectory)getEntry();
		}
		return (FileSystemDirectory) FileSystem.getEntry(getVServer(), 
			FileSystemUtil.getParentFullName(getEntryName()), true, getContext());
	}

}
