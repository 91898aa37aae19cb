/*
 * Saves the results of the user's last search as a new HTML file in a chosen folder. The first
 * request renders a dialog whose browser widget is configured by getConfig and which posts to
 * doSaveSearchResults. That method checks the name and target folder, reruns the last stored
 * search query, and builds an HTML table of the sorted results from the user's configured columns.
 * It then stores the table through FileSystem.createFile. Failures become localized messages
 * through setErrorString. A duplicate-name failure is reported as a duplicate file only when the
 * stored file already holds the same bytes.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.File;
import com.bridelin.fileSystem.Revision;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrepareException;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.MoveCopyToSubdirectoryException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.DirectorySort;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.filemanager.columns.ColumnManager;
import com.bridelin.webview.filemanager.columns.TableColumn;
import com.bridelin.webview.filemanager.columns.WellKnownColumns;
import com.bridelin.webview.search.SearchManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SaveSearchResultsModule extends MultipleModule {

	public String execute(){
		return "success";
	}

	public String getTitle(){
		return getText("SAVE_SEARCH_RESULTS");
	}

	/**
	 * The dialog JSP is returned only on the first request; a postback returns null.
	 */
	public String getJspPath() {
		if (!isPostback()) {
			return m_jspPath;
		}
		return null;
	}

	/**
	 * Gives the client-side folder browser its data URL and the element ids it binds to, including
	 * the form input that receives the chosen target path.
	 */
	public JSONObject getConfig() {
		JSONObject l_config = new JSONObject();
		try {
			putJsonEntry(l_config, "dataUrl", getUrlFactory().getFileSystemBrowserURL());
			putJsonEntry(l_config, "containerId", "fsBrowserId");
			putJsonEntry(l_config, "browseButtonId", "browseButtonId");
			putJsonEntry(l_config, "formInputId", "targetPath");

		} catch (Exception l_e) {
			WebviewUtil.log("SaveSearchResultsModule:getConfig()", "error getting JSON config data", l_e);
		}

		return l_config;
	}

	public static final String ACTION_PATH = "saveSearchResultsDialog";

	/**
	 * The form posts to the doSaveSearchResults method of the action registered under ACTION_PATH.
	 */
	public String getFormAction() {
		return ACTION_PATH + "!doSaveSearchResults";
	}

	public void setFileName(String p_fileName) {
		m_fileName = p_fileName;
	}

	public String getFileName() {
		return m_fileName;
	}

	/**
	 * Every outcome returns "success"; errors are reported only through setErrorString, and a
	 * saved file through setSuccessAndHide.
	 */
	public String doSaveSearchResults() throws Exception {

		//only simple error checking on the name; a .html extension is forced

		String l_fileName = getFileName();

		// A null or empty name stops here, before any file system lookup or search is run.
		if( (getFileName() == null) || ("".equals(getFileName()) )){
			setErrorString( getText("NO_VALUE") );
			return "success";
			}

		// Only the empty string is rejected here; when no target was posted, getTargetPath falls
		// back to the home directory name, which may itself be empty.
		String l_parentPath = getTargetPath();
		if( "".equals(l_parentPath) ){
			setErrorString( getText("MUST_SPECIFY_TARGET") );
			return "success";
		}
		// The normalised path is used for the folder lookups, the new file and the success
		// message.
		l_parentPath = addLeadingSlash( l_parentPath );
		// The extension check is case-sensitive and covers only these four spellings, so
		// "report.Html" becomes "report.Html.html" while "report.HTM" is kept.
		if( !l_fileName.endsWith( ".html") && !l_fileName.endsWith(".htm") && !l_fileName.endsWith(".HTML") && !l_fileName.endsWith(".HTM") )
			l_fileName += ".html";

		//Very simple error checking - does the destination folder exist?
		FileSystemEntry l_parentDir = FileSystem.findEntry(getVServer(), l_parentPath, false, getContext());
		// A missing parent and a parent that is not a directory produce different messages.
		if( l_parentDir == null){
			setErrorString( getText("PARENT_FOLDER_DOES_NOT_EXIST") );
			return "success";
		}
		if( !(l_parentDir instanceof FileSystemDirectory) ){
			setErrorString( getText("XM_ERROR_DESTINATION_FOLDER") );
			return "success";
		}

		//is filename unique?
		FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_parentPath + "/" + l_fileName, false, getContext());
		// This pre-check catches most name clashes before the search runs; a clash that appears
		// later surfaces as DuplicateEntryException in the catch below.
		if( l_entry != null){
			setErrorString( getText("DUPLICATE_FILE_NAME") );
			return "success";
		}

		//get the search results from the last search query
		String l_lastSearchDasl = SearchManager.getLastSearchDasl(getContext());

		// runSearch fills this list in place with the entries matched by the stored query.
		List<FileSystemEntry> l_results = new ArrayList<FileSystemEntry>();
		SearchManager.runSearch(l_lastSearchDasl, l_results, getContext());

		//transform query results to HTML
		String l_html = getSearchResultsHtml(l_results);

		//transform HTML to InputStream
		ByteArrayInputStream l_in = new ByteArrayInputStream(l_html.getBytes("UTF8"));

		//write InputStream 

		CreateFileData l_data = new CreateFileData(getVServer(), l_parentPath, l_fileName, "text/html", getUserBase().getPrincipalID(), l_in);
		try {
			FileSystem.createFile(l_data, getContext());

			// The context is committed only after createFile succeeds.
			getContext().commitContext();
			setSuccessAndHide(getText("XM_SEARCH_SAVEDRESULTS_SUCCESS", new String[]{makeHtmlSafe(l_fileName), makeHtmlSafe(l_parentPath)}));
		}catch(Exception l_e){
			// The checks run in order and the first match wins; a PrepareException counts as a
			// policy error only when the target is an RM space.
			if( l_e instanceof MoveCopyToSubdirectoryException)
				setErrorString( getText("COPYMOVE_MESSAGE"));
			else if( l_e instanceof InvalidEntryNameException )
				setErrorString( getText("INVALID_NAME"));
			else if(l_e instanceof NoSuchParentDirectoryException)
				setErrorString( getText("PARENT_FOLDER_DOES_NOT_EXIST") );
			else if(l_e instanceof QuotaExceededException)
				setErrorString( getText("NO_ROOM"));
			else if(l_e instanceof EntryLockedException)
				setErrorString( getText("COPY_LOCKED"));
			else if(l_e instanceof EntryPermissionDeniedException)
				setErrorString( getText("COPY_PERMISSIONS"));
			else if(l_e instanceof InvalidClassificationActionException)
				setErrorString( getText("INVALID_CLASSIFICATION"));
			else if(isDestRMSpace(l_parentPath) && l_e instanceof PrepareException)
				setErrorString( getText("INVALID_RM_POLICY"));
			else if(l_e instanceof DuplicateEntryException && areWeStoringTheSameFileAgain(l_data, l_html.getBytes("UTF8"))){
				((DuplicateEntryException)l_e).setLogged( true );
				// Reached only when the existing file's bytes equal the new HTML; a duplicate with
				// different content falls through to the unexpected-error branch and is logged.
				setErrorString( getText("XM_MESSAGE_ERROR_DUPLICATE_FILE_NAME"));
				}	
			else if(l_e instanceof VetoEventException){
				if( WebuiLog.m_bTraceOn )
				 	WebuiLog.logTrace("SaveSearchResults:165", "Privilege denied: " + l_e.getMessage() );
				setErrorString( getText("EVENT_VETOED"));
			}
			else{
				// Also covers a PrepareException outside RM spaces and any exception type not
				// listed above.
				setErrorString( getText(WebviewUtil.getUnexpectedErrorMsgKey(l_e)));
				WebuiLog.logError("SaveSearchResults:170", "Save search results failed", l_e);
			}
		}

		return "success";
	}

	/**
	 * A posted target path wins; otherwise the user's home directory name is used, and an empty
	 * string is returned when it is missing or lookup fails.
	 */
	public String getTargetPath(){
		if (m_targetPath != null)
			return m_targetPath;
		String l_destination = "";
		try{
			if (getUserHomeDirectory() != null && !StringUtils.isEmpty( getUserHomeDirectory().getName() ) )
				l_destination = getUserHomeDirectory().getName();
		}catch(BridelinException l_ex){
			//ignore - default to empty string
		}
		return l_destination;
	}

	/**
	 * Checks whether the entry blocking the create is a readable file whose current revision
	 * matches p_htmlData byte for byte, e.g. a 1024-byte existing file with identical bytes
	 * returns true.
	 */
	private boolean areWeStoringTheSameFileAgain(CreateFileData p_fileData, byte[] p_htmlData) throws BridelinException {
		Context l_dupeContext = null;
		try
		{
		  // Use a separate context to inspect the entry that already exists,
		  // independent of the context used for the failed creation
		  l_dupeContext = ContextFactory.create( getContext().getContextUser(), null );

		  // determine if the entry that already exists has the same content
		  FileSystemEntry l_entry = FileSystem.findEntry( p_fileData.getVirtualServer(), p_fileData.getParentEntryName() + "/" + p_fileData.getName(), false, l_dupeContext );

		  // The cheap checks on size, readability and type come first, so the content is read only
		  // when a match is still possible.
		  if( l_entry.getEntrySize() == p_htmlData.length && l_dupeContext.isEntryReadable( l_entry ) && l_entry instanceof File )
		  {
			File l_file = (File) l_entry;
			Revision l_revision = l_file.getRevision( l_file.getFileVersion() );

			// the current revision must have the same size as the new content
			if ( l_revision.getSize() != p_htmlData.length )
			{
			  // The entry size and the current revision size are checked separately, and both must
			  // equal the new length.
			  return false;
			}
			else
			{
			  // byte compare
			  ByteArrayOutputStream l_out = new ByteArrayOutputStream();
			  // Reads the whole current revision, from offset 0 through its full size, into memory
			  // for the comparison.
			  l_revision.getBytes(l_out, 0, l_revision.getSize(), false, false, false);

			  return Arrays.equals(p_htmlData, l_out.toByteArray());
			}
		  }

		  return false;
		}
		finally
		{
		  if ( l_dupeContext != null )
		  {
			// The inspection context only reads, so it is always rolled back, whether the method
			// returns or throws.
			l_dupeContext.rollbackContext();
		  }
		}
	}

	/**
	* get column data for this File System Entry and return as String
	*
	* @param p_entry FileSystemEntry
	*
	*/
	protected String getColumnData(TableColumn p_column, FileSystemEntry p_entry) throws Exception
	{
		// The name column becomes a link to the entry; every other column uses the HTML-safe
		// display value, and a null display pair yields an empty cell.
		StringBuffer l_strbuf = new StringBuffer();
		if (WellKnownColumns.COLUMN_NAME.getId().equals(p_column.getId()))
		{
			// Executable files get no "uniq" query parameter; all other files get one, and the
			// same uniquifier also names the target window.
			boolean l_isEXE = WebuiUtil.isExecuteableFile(p_entry.getName()); 
			String l_unique = WebviewUtil.getUniquifier();
			String l_fileLink = "<a href='"+getWebdavURLNoTicket(p_entry.getName()) + (l_isEXE ? "" : "?uniq=" + l_unique )+ "'target=_new_" + l_unique + " title='"+ServletUtil.makeHtmlSafe(p_entry.getName())+"'>"+ServletUtil.makeHtmlSafe(p_entry.getName()) +"</a>";
			l_strbuf.append( l_fileLink );
		}
		else 
		{
			TableColumn.GridCellValuePair l_pair = TableColumn.getDisplayPair(p_column, p_entry, this, false);
			if( l_pair != null )
			{
				l_strbuf.append(l_pair.getSafeDisplay());
			}
		}   	

		return l_strbuf.toString();
	}

	/**
	* Returns HTML 4.01 doc that represents a list of search results
	*
	* @param p_results list of FileSystemEntry search results
	*
	*/
	private String getSearchResultsHtml(List<FileSystemEntry> p_results) throws Exception {
		// Columns come from the user's column configuration, so the saved table matches the
		// columns set up in the file manager.
		List<TableColumn> l_columns = ColumnManager.getColumns(getUserBase(), getEntry(), isRMSpace(), getVServer(), this.getContext(), getMessageBundle());

		// The results are copied into an array because DirectorySort sorts an array in place.
		FileSystemEntry[] l_entries = new FileSystemEntry[p_results.size()];
		for (int i = 0; i < p_results.size(); i++) {
			l_entries[i] = p_results.get(i);
		}
		//sort using Directory Explore (global) sorting method
		DirectorySort l_ds = new DirectorySort();
		l_ds.sort( l_entries, getContext() );

		StringBuffer l_html = new StringBuffer("<!doctype html public \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n<html>\n");
		l_html.append("<head>\n");
		l_html.append("<title>" + getMessageBundle().getString("SEARCH_RESULTS") + "</title>\n");
		l_html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n");
		l_html.append("<link rel=\"stylesheet\" href=\"");
		l_html.append(Parameters.getServletOutPrefix());
		l_html.append("/static/UI_styles.css\" type=\"text/css\"></head>\n");
		l_html.append("<body>\n<br><br><br>");

		l_html.append("<center><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"90%\" class=\"whiteTable\">\n");
		l_html.append("<tr class=\"column_header\" style=\"height: 26; width: 100%\">");
		// With null columns the header row and every data row stay empty, but one row is still
		// emitted per entry.
		if (l_columns != null) {
			for (int i = 0; i < l_columns.size(); i++) {
				l_html.append("<th scope=\"col\" nowrap=\"nowrap\"><b>");
				l_html.append(l_columns.get(i).getHeader());
				l_html.append("</b></th>");
			}
		}
		l_html.append("</tr>");

		// Row classes alternate, starting with the even class on the first result.
		boolean l_even = true;
		for (int i = 0; i < l_entries.length; i++) {
			l_html.append("<tr class=\"");
			if (l_even)
				l_html.append("evenrowbgcolor");
			else
				l_html.append("oddrowbgcolor");
			l_html.append("\">\n");
			l_even = !l_even;
			if (l_columns != null) {
				for (int j = 0; j < l_columns.size(); j++) {
					l_html.append("<td align=\"left\" nowrap=\"nowrap\">\n");
					l_html.append(getColumnData(l_columns.get(j), l_entries[i]));
					l_html.append("</td>\n");
				}
			}
			l_html.append("</tr>\n");
		}

		l_html.append("</table></center> \n");
		l_html.append("</body>\n");
		l_html.append("</html>\n");
		return l_html.toString();
	}

	/**
	 * Dialog page used by getJspPath on non-postback requests.
	 */
	private String m_jspPath = "/WEB-INF/webview/xmodule/savesearchresults.jsp";

	/**
	 * Bound from the submitted form; it stays null until set, which doSaveSearchResults treats as
	 * no value.
	 */
	private String m_fileName = null;

	static{
		// Registers this class's identifier string with ClassVersionCache when the class is
		// loaded.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/SaveSearchResultsModule.java#1 $");
	}
	
}
