package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Bookmark;
import com.bridelin.security.api.BookmarkFolder;
import com.bridelin.security.api.BookmarkItem;
import com.bridelin.security.api.BookmarkManager;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.RootBookmarkFolder;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.FileSystemEntryComparator;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.JsonableBase;
import com.bridelin.webview.main.actions.BookmarkUtil;
import com.bridelin.webview.wiki.WikiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSystemBrowserAction extends BridelinAction {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/FileSystemBrowserAction.java#1 $");
	}
	public static final String ACTION_PATH = "fsBrowse";
	
	public static final String MODE_FILES_DIRS_AND_XAPPS = "MODE_FILES_DIRS_AND_XAPPS";
	public static final String MODE_FILES_AND_DIRS = "MODE_FILES_AND_DIRS";
	public static final String MODE_DIRS_ONLY = "MODE_DIRS_ONLY";
	public static final String MODE_RM_SPACE_ONLY = "MODE_RM_SPACE_ONLY";
	
	public static final String MODE_RM_AND_COLLAB_SPACE = "MODE_RM_AND_COLLAB_SPACE";
	public static final String MODE_RM_AND_COLLAB_SPACE_ONLY_DIRS = "MODE_RM_AND_COLLAB_SPACE_ONLY_DIRS";
	public static final String MODE_IMAGES = "MODE_IMAGES";
	public static final String MODE_WIKIS = "MODE_WIKIS";
	public static final String MODE_BOOKMARKS = "MODE_BOOKMARKS";
	
	
	public String execute() {
		return SUCCESS;
	}
	
	public JSONObject getJson(){
		try{
			JSONArray l_children = new JSONArray();
			// Nodes from getChildren carry no node or parent ID (-1), so toJSON leaves those keys
			// out and the client attaches them under the node that asked.
			NodeData[] l_nodes = getChildren();
			for(NodeData l_child : l_nodes){
				l_children.put(l_child.toJSON());
			}
			JSONObject l_ret = new JSONObject();
			l_ret.put("children", l_children);
			return l_ret;
		} catch(Exception l_ex){
			WebuiLog.logError("FileSystemBrowserAction:68", "Exception generating json object.", l_ex);
		}
		// A null result means building the JSON failed; the error has been logged.
		return null;
	}
	
	public String getEntryName() {
		String l_entry = super.getEntryName();
		try {
			// A missing or blank entry name falls back to the user's home directory, so browsing
			// always has a start point.
			if ( l_entry == null || l_entry.trim().length() == 0 ) {
				l_entry = getUserBase().getHomeDirectoryName();
			}
		} catch ( BridelinException l_xe ) {
			WebuiLog.logError( "FileSystemBrowserAction:63", "Exception getting Wiki Template Dir.", l_xe );
		}
		return l_entry;
	}
	
	public JSONObject getConfig() {
		JSONObject l_config = new JSONObject();
		try {
			putJsonEntry(l_config, "rootChildren", getContentsJson());
			// only set getChildrenUrl if this is not for personal bookmarks
			if (!getMode().equals(MODE_BOOKMARKS)) {
				putJsonEntry(l_config, "getChildrenUrl", this.getChildrenURL());
			}
			putJsonEntry(l_config, "mode", getMode());
			putJsonEntry(l_config, "includeServerPath", getIncludeServerPath());
			putJsonEntry(l_config, "instanceID", getInstanceID());
			
			// currently only dynamic load for non bookmark modes
			putJsonEntry(l_config, "dynamicLoad", !getMode().equals(MODE_BOOKMARKS));
		} catch(Exception l_e){
			WebviewUtil.log("FileSystemBrowserAction:getConfig()", "error getting JSON config data", l_e );
		}
		return l_config;
	}
	
	public String getUploadTargetDirName() {
		return m_uploadTargetDirName;
	}
	
	public void setUploadTargetDirName( String p_dir ) {
		m_uploadTargetDirName = p_dir;
	}
	
	public NodeData[] getDirectoryHierarchy() {
		List<NodeData> l_entries = getDirectoryRecursively( "/", getEntryName(), 0 );
		// Node IDs come from m_lastNodeID, so calling this twice on one action keeps numbering
		// from where the last call stopped.
		return l_entries.toArray( new NodeData[0] );
	}

	public NodeData[] getChildren(){
		List<NodeData> l_children = new ArrayList<NodeData>();
		try{
			FileSystemEntry l_entry = getEntry();
			if(l_entry instanceof FileSystemDirectory){
				FileSystemEntry[] l_entries = getEntryReadableChildren();
				// Children are sorted by base name before filtering, so the client gets them in
				// display order.
				Arrays.sort(l_entries, new FileSystemEntryComparator(FileSystemEntryComparator.SORT_BY.BASE_NAME,FileSystemEntryComparator.SORT_ORDER.ASCENDING, getContext()));
				for ( int i=0; i<l_entries.length; i++) {
					if ( isEntryVisible(l_entries[i]) ) {
						NodeData l_ed = new NodeData(l_entries[i],getLabelWithIcon(l_entries[i], null), -1, -1, false);
						l_children.add(l_ed);
					}
				}
			}
		}
		catch(BridelinException l_xe){
			WebuiLog.logError("LinkBrowserAction:95", "Got exception getting children of directory", l_xe);
		}
		return l_children.toArray(new NodeData[0]);
	}
	
	public JSONArray getBookmarks(){
		JSONArray l_bookmarkData = new JSONArray();
		try {
			RootBookmarkFolder l_root = BookmarkManager.getRootBookmarkFolder(getUserBase(), getContext());
			// add a root folder
			JSONObject l_rootJson = new JSONObject();
			// The synthetic root has ID 1 under parent 0; addBookmarkNode numbers the next folder
			// as array length + 1, which gives 2 after this root.
			l_rootJson.put("parentNodeID", 0);
			l_rootJson.put("nodeID", 1);
			l_rootJson.put("label", "<img border=\"0\" alt=\"" + getText("XM_ALT_BOOKMARKS_MENU") +  "\" src=\"" + getImagesRoot() + "/bookmarks.gif\">" + getText("XM_ALT_BOOKMARKS_MENU"));
			l_rootJson.put("isDir",true);
			l_rootJson.put("returnValue", "");
			l_rootJson.put("path","/");
			l_bookmarkData.put(l_rootJson);
			
			// iterate over the root bookmark folder adding the first level of contents.
			BookmarkItem[] l_items = l_root.getBookmarkItems();
			// Plain bookmarks at the top level are skipped; only folders are listed.
			for(BookmarkItem l_item : l_items){
				if(l_item instanceof BookmarkFolder){
					addBookmarkNode((BookmarkFolder)l_item, l_bookmarkData, 1);
				}
			}
		} catch(Exception e){
			WebviewUtil.log("FileSystemBrowserAction:getBookmarks()", "error getting bookmarks", e );
		}
		return l_bookmarkData;
	}

	
	public List<NodeData> getContents() {
		ArrayList<NodeData> l_bookmarkData = new ArrayList<NodeData>();
		try {
			if ( getFromDirectory() != null && getFromDirectory().length() > 0 ) {
				String l_from = getFromDirectory();
				// The starting directory gets its own node only when it is neither "/" nor home,
				// so those two are not listed twice.
				if( !l_from.equals("/") && !l_from.equals(this.getUserBase().getHomeDirectoryName())) {
					addRootNode( getFromDirectory(), null, l_bookmarkData, false );
				}
			}
			// addRootNode numbers nodes in the order they are added (list size + 1), so this order
			// sets the IDs: with a from directory, it is 1, "/" is 2 and home is 3.
			addRootNode( "/", null, l_bookmarkData, false );
			addRootNode( getUserBase().getHomeDirectoryName(), getText("HOME_TITLE"), l_bookmarkData, false );
			
			// records management tree
			VirtualServer	l_vServer = getVServer();
			if ( this.browseRMSpace() && RecordsManager5015.isRecordsManagementEnabled(l_vServer) ) {
				addRootNode( RecordsManager5015.getRMRootDirectory(l_vServer), getText("RECORDS_MANAGEMENT_SPACE"), l_bookmarkData, false );
			}

			// Add node for wiki template dir
			Context		l_context = getContext();
			FileSystemDirectory l_wikiTemplateDir = WikiUtil.getWikiTemplateDir( l_vServer, l_context );
			if ( l_wikiTemplateDir != null && l_context.isEntryReadable(l_wikiTemplateDir) && WikiUtil.hasWikiAbility( getUserBase(), l_vServer, l_context ) ) {
				addRootNode( l_wikiTemplateDir.getName(), getText("XM_WIKI_TEMPLATE_DIR"), l_bookmarkData, getIsWikiMode() );
			}			
			RootBookmarkFolder l_rbf = BookmarkManager.getRootBookmarkFolder( getUserBase(), l_context );
			for (BookmarkItem l_item : l_rbf.getBookmarkItems()) {
				if (l_item instanceof Bookmark) {
					Bookmark l_bookmark = (Bookmark)l_item;
					FileSystemEntry l_entry = FileSystem.findEntryFromEntryID( l_bookmark.getBookmarkedEntryID(), false, l_context );
					// Make sure this entry is in the same VServer, and is a directory
					if (l_entry != null && l_entry instanceof FileSystemDirectory && l_entry.getVirtualServer().getID() == l_vServer.getID()) {
						// Bookmark display names are user text and are escaped before going into
						// the HTML label.
						String l_displayName = makeHtmlSafe( l_bookmark.getDisplayName() );
						addRootNode(l_entry.getName(), l_displayName, l_bookmarkData, false);
					}
				}
			}
		} catch (BridelinException l_xe) {
			WebuiLog.logError("LinkBrowserAction:154", "Got exception getting user's bookmarks", l_xe);
		} 
		return l_bookmarkData;
	}
	
	public int getLastNodeID( ) {
		return m_lastNodeID;
	}
	
	public void setLastNodeID(int p_id) {
		m_lastNodeID = p_id;
	}
	
	public JSONArray getContentsJson(){
		try {
			JSONArray l_ret;			
			if(getMode().equals(MODE_BOOKMARKS)){
				l_ret = getBookmarks();
			} else {
				l_ret = JsonUtil.getListJSON(getContents());
			}			
			return l_ret;
		}catch(Exception l_ex){
			WebuiLog.logError("FileSystemBrowserAction:193", "Failed to load bookmarks.", l_ex);
		}
		// On failure the client gets an empty tree, not null.
		return new JSONArray();		
	}
	

	public String getChildrenURL() {
		return getActionPath(null, ACTION_PATH+".getChildren", getSecurityToken());
	}
	
	public String getUrlField() {
		return m_urlField;
	}
	
	public void setUrlField( String p_fieldname ) {
		m_urlField = p_fieldname;
	}
	
	public String getLabelField() {
		return m_labelField;
	}
	
	public void setLabelField( String p_fieldname ) {
		m_labelField = p_fieldname;
	}
	
	public boolean browseRMSpace() {
		// All three RM modes add the records management root in getContents.
		return (getMode().equals(MODE_RM_AND_COLLAB_SPACE) || getMode().equals(MODE_RM_SPACE_ONLY) || getMode().equals(MODE_RM_AND_COLLAB_SPACE_ONLY_DIRS));
	}
	
	public boolean browseFiles() {
		return (getMode().equals(MODE_FILES_AND_DIRS) || getMode().equals(MODE_RM_AND_COLLAB_SPACE) || getMode().equals(MODE_IMAGES) || getMode().equals(MODE_FILES_DIRS_AND_XAPPS));
	}
	
	public boolean getIsImageMode(){
		return MODE_IMAGES.equals(m_mode);
	}
	
	public boolean getIsDirectoryOnlyMode() {
		return MODE_DIRS_ONLY.equals(m_mode);
	}

	public boolean getIsWikiMode(){
		return MODE_WIKIS.equals(m_mode);
	}
	
	public boolean getIsFilesAndDirsMode(){
		return MODE_FILES_AND_DIRS.equals(m_mode);
	}
	
	public String getMode(){
		return m_mode;
	}
	
	public void setMode(String p_mode){
		m_mode = p_mode;
	}
	
	public boolean getIncludeServerPath(){
		return m_includeServerPath;
	}
	
	public void setIncludeServerPath(boolean p_include) {
		m_includeServerPath = p_include;
	}
	
	// 'dir' passed in to the dataTableEntryBrowser tag
	public String getFromDirectory() {
		return m_fromDirectory;
	}
	
	public void setFromDirectory(String p_dir) {
		m_fromDirectory = p_dir;
	}
	
	
    
	public class NodeData extends JsonableBase {
		public NodeData(FileSystemEntry p_entry, String p_label, int p_nodeID, int p_parentNodeID, boolean p_expanded) {
			m_entryFullPath = p_entry.getName();
			m_label = p_label;
			m_nodeID = p_nodeID;
			m_parentNodeID = p_parentNodeID;
			m_isExpanded = p_expanded;
			m_isDir = p_entry instanceof FileSystemDirectory;
		}
		
		public String getReturnValue() {
			if ( getIncludeServerPath() ) {
				StringBuffer l_entryURL = new StringBuffer( getServerURL() );
				l_entryURL.append( WebviewUtil.getWebdavServletOutPrefix() );
				l_entryURL.append( m_entryFullPath );
				return l_entryURL.toString();
			}
			else
				return m_entryFullPath;
		}
		
		public String getEntryFullPath() {
			return m_entryFullPath;
		}
		
		public String getLabel() {
			return m_label;
		}
		
		public boolean getIsExpanded() {
			return m_isExpanded;
		}
		
		public boolean getIsDir() {
			return m_isDir;
		}
		
		public int getParentNodeID() {
			return m_parentNodeID;
		}
		
		public int getNodeID() {
			return m_nodeID;
		}
		
		public JSONObject toJSON() throws Exception {	
			JSONObject l_obj = new JSONObject();
			l_obj.put("label", getLabel());
			l_obj.put("entryFullPath", getEntryFullPath());
			l_obj.put("returnValue", getReturnValue());
			
			if(getNodeID() != -1){
				l_obj.put("nodeID", getNodeID());
			}
			if(getParentNodeID()!= -1){
				l_obj.put("parentNodeID", getParentNodeID());
			}
			if(getIsExpanded()){
				l_obj.put("isExpanded", getIsExpanded());
			}
			if(!getIsDir())
			{
				l_obj.put("isDir", getIsDir());
			}
			return l_obj;			
		}
		private String m_entryFullPath = null;
		private String m_label = null;
		private int m_parentNodeID = -1;
		private int m_nodeID = -1;
		private boolean m_isExpanded = false;
		private boolean m_isDir = false;
	}
	
	// When the current entry is a wiki directory, only its wiki directory children are returned.
	public FileSystemEntry[] getEntryReadableChildren() throws BridelinException {
		FileSystemEntry[] l_readableChildren = super.getEntryReadableChildren();
		if (WikiUtil.isWikiDirectory( getEntry(), getContext() ) ) {
			ArrayList<FileSystemEntry> l_list = new ArrayList<FileSystemEntry>();
			for (FileSystemEntry l_entry : l_readableChildren) {
				if (WikiUtil.isWikiDirectory( l_entry, getContext() ) ) {
				    l_list.add( l_entry );
				}
			}
			// Inside a wiki directory, children that are not wiki directories are dropped, so a
			// wiki shows only its subwikis.
			l_readableChildren = l_list.toArray( new FileSystemEntry[l_list.size()] );
		}
		return  l_readableChildren;
	}
	
	public void setInstanceID(int p_instanceID) {
		m_instanceID = p_instanceID;
	}
	
	public int getInstanceID() { 
		return m_instanceID;
	}
	
	protected void addRootNode( String p_entryName, String p_displayName, List<NodeData> p_bookmarkData, boolean p_expanded ) throws BridelinException {
		Context l_context = getContext();
		// Missing, unreadable or hidden entries are skipped without error. Skipped entries use no
		// ID, so the IDs stay contiguous.
		FileSystemEntry l_entry = FileSystem.findEntry( getVServer(), p_entryName, false, l_context );
		if ( l_entry == null || !l_context.isEntryReadable(l_entry) || !isEntryVisible( l_entry ) ) {
			return;
		}
		// Every root node has parent 0, the same parent as the top of the tree.
		NodeData l_nd = new NodeData( l_entry,getLabelWithIcon(l_entry, p_displayName), p_bookmarkData.size()+1, 0, p_expanded );
		p_bookmarkData.add( l_nd );
	}
	
	private List<NodeData> getDirectoryRecursively(String p_root, String p_expandPath, int p_parentNodeID) {
		List<NodeData> l_entries = new ArrayList<NodeData>();
		try {
			FileSystemEntry l_root = FileSystem.findEntry( getVServer(), p_root, false, getContext() );
			NodeData l_ed = null;
			if ( "/".equals( p_root ) ) {
				//The root directory itself should be added
				this.m_lastNodeID++;
				l_ed = new NodeData( l_root, getLabelWithIcon( l_root, null), this.m_lastNodeID, p_parentNodeID, true );
				l_entries.add( l_ed );
				p_parentNodeID = this.m_lastNodeID;
			}
						
			if ( l_root instanceof FileSystemDirectory ) {
				FileSystemEntry[] l_children =  ((FileSystemDirectory)l_root).getDirectoryContents(false, false);
				for ( int i=0; i<l_children.length; i++) {
					// If the user can read this item or if it is part of the path we are trying to display then we
					// should add it to the tree, otherwise we can completely ignore it.
					if ( isAncestorOf( l_children[i].getName(), p_expandPath ) || getContext().isEntryReadable( l_children[i] ) ) {
						// We only want to display branches in the tree for directories, images and files that the
						// user can read.
						if ( isEntryVisible(l_children[i]) ) {
							this.m_lastNodeID++;
							boolean l_expanded = false;
							if ( isAncestorOf( l_children[i].getName(), p_expandPath ) ) {
								//if this node is going to have children included in the hierarchy then
								//we should make sure that it is initially expanded.
								l_expanded = true;
							}
							l_ed = new NodeData( l_children[i], getLabelWithIcon(l_children[i], null), this.m_lastNodeID, p_parentNodeID, l_expanded );
							l_entries.add( l_ed );
						}
						
						//if this is a directory and the expandPath is a child of this path then
						//retrieve the nodes under this one as well.
						if ( l_children[i] instanceof FileSystemDirectory && isAncestorOf( l_children[i].getName(), p_expandPath ) ) {
							// The recursion passes m_lastNodeID as the parent, which is the child
							// just added only if that child passed isEntryVisible.
							l_entries.addAll( getDirectoryRecursively( l_children[i].getName(), p_expandPath, this.m_lastNodeID ) );
						}
					}
				}
				
			}
		} catch ( BridelinException l_xe ) {
			WebuiLog.logError( "LinkBrowserAction:325", "Got exception retrieving directory contents", l_xe);
		}
		return l_entries;
	}
	
	private boolean isAncestorOf(String p_strParent, String p_strTest) {
		//The root directory should be allowed as a parent of all other entries
		if ( p_strParent == null || "".equals(p_strParent)) {
			return true;
		}
		
		//If the test is for the root directory then we must check to see if the parent is the same
		if ( p_strTest == null || "".equals(p_strTest)) {
			// This check is only reached when p_strParent is not empty, so the "" test here never
			// matches.
			return "".equals(p_strParent) || "/".equals(p_strParent);
		}
		
		// A path counts as its own ancestor; otherwise the test must continue after a "/" following the parent,
		// so "/a" is an ancestor of "/a/c" but not of "/ab/c".
		String l_prefix = p_strParent.endsWith("/") ? p_strParent : p_strParent + "/";
		return p_strTest.equals(p_strParent) || p_strTest.startsWith(l_prefix);
	}
	
	private String getLabelWithIcon( FileSystemEntry p_entry, String p_displayName ) {
		// The base name is escaped; a given display name is used as it is, so callers must escape
		// it first.
		String l_dirName = p_displayName != null ? p_displayName : ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(p_entry.getName()));
		if(p_displayName == null && "/".equals(p_entry.getName()))
		{
			// The base name of the root is empty, so "/" is shown for it instead.
			l_dirName = "/";
		}
		return "<img border=\"0\" src=\"" + getImageURL( p_entry ) + "\"> " +l_dirName;
	}
	
	
	/**
	 * Returns a boolean indicating whether this entry should be displayed in the tree.
	 * Directories without a content type are always displayed; typed directories depend on the mode.
	 * Files are only displayed if this is a file browser, or if this is an image browser and this is an image.
	 * 
	 * @param p_entry the entry to determine whether to display
	 * @return boolean - whether to display
	 * @throws BridelinException
	 */
	private boolean isEntryVisible( FileSystemEntry p_entry ) throws BridelinException {
		if ( p_entry instanceof FileSystemDirectory ) {			
			String l_dirContentType = p_entry.getFileContentType();
			// Only directories that have a content type are filtered by mode; untyped directories
			// are always shown.
			if (l_dirContentType != null && !l_dirContentType.equals("")) {
				if (getIsFilesAndDirsMode()) {
					// In files-and-dirs mode ignore wiki and drop box directories
					return !WikiUtil.isWikiDirectory( p_entry, getContext() ) && !FileManagerUtil.isDropBox(p_entry);	
				}
				else if (browseFiles()) {
					// other file browsing modes show all directories
					return true;	
				}
				else if (WikiUtil.isWikiDirectory( p_entry, getContext() ) ) {
					return getIsWikiMode();
				}				
				return false;
			}
			return true;
		}
		else {
			if ( getIsImageMode() ) {
				return isImage( p_entry );
			}
			else {
				return browseFiles();
			}
		}			
	}

	/**
	 * Indicates whether the FileSystemEntry passed in is an image.
	 * 
	 * @param p_entry the entry to check
	 * @return true if the entry is a file with an image mime type
	 * @throws BridelinException
	 */
	private boolean isImage( FileSystemEntry p_entry ) throws BridelinException {
		if ( p_entry instanceof FileSystemFile ) {
			String p_type = ((FileSystemFile)p_entry).getFileMimeType();
			// Only image MIME types count as images, for example "image/png"; a file with no MIME
			// type is not one.
			return ( p_type != null && p_type.startsWith("image/") );
		}
		else
			return false;
	}
	
	/**
	 * Adds a json object to the jsonarray for the bookmark folder and then recurses through the children and adds them.
	 * @param p_folder - The BookmarkFolder to start with.
	 * @param p_json - The JSONArray to add our JSONObjects to.
	 * @param p_parentID - The ID of the parent folder. This should correspond the the nodeID of a previously added folder.
	 * @throws JSONException 
	 */
	private void addBookmarkNode(BookmarkFolder p_folder, JSONArray p_json, int p_parentID) throws JSONException {		
		JSONObject l_bookmarkJson = new JSONObject();
		// IDs follow array position: the 3rd object added gets ID 3. This depends on the root
		// object already being in the array.
		int l_nodeID = p_json.length() + 1;
		l_bookmarkJson.put("parentNodeID", p_parentID);
		l_bookmarkJson.put("nodeID", l_nodeID);
		l_bookmarkJson.put("label","<img border=\"0\" src=\"" + getImagesRoot() + "/bookmark_folder.gif\" alt =\"" + getText("XM_ALT_BOOKMARK_FOLDER") + "\"> " + ServletUtil.makeHtmlSafe(p_folder.getDisplayName()));
		l_bookmarkJson.put("returnValue",p_folder.getID());
		l_bookmarkJson.put("path",BookmarkUtil.getFullPath(p_folder));
		// Bookmark folders are sent with isDir false even though they are folders.
		l_bookmarkJson.put("isDir",false);
		p_json.put(l_bookmarkJson);
		BookmarkItem[] l_items = p_folder.getBookmarkItems();
		for(BookmarkItem l_item: l_items){
			if (l_item instanceof BookmarkFolder) {
				addBookmarkNode((BookmarkFolder)l_item, p_json,l_nodeID);
			}
		}
	}

	int m_lastNodeID = 0;		//holds the node id of the last directory entry currently defined in the tree
	private String m_urlField = "link_url";			//the input field in the opener window which should receive the url of selected entry
	private String m_labelField = "link_label";		//the input field in the opener window which should receive the selected entry name
	private String m_uploadTargetDirName = "";
	private String m_mode = null;  //mode is passed in by the creating tag.
	private boolean m_includeServerPath = false; //whether you include the server path in the URL that gets returned. Passed in from dataTableEntryBrowser tag.
	private String m_fromDirectory = null;	//directory to show as a 'top' node
	private int m_instanceID; //the instanceID of this browser
}
