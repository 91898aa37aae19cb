/*
 * Builds the file manager's right-click menu for the current selection and returns it as JSON
 * through getJson. A count of exactly one gets several groups of single-entry items plus a Manage
 * or Advanced submenu, and any other count gets one flat group of bulk items. Each item is an
 * inner Operation subclass whose constructor sets its id, label and script link, and most define
 * an isApplicable that tests the selection. Selected names come from the selectedEntryName
 * parameter, resolve lazily to file system entries, and feed one shared pass that caches
 * permissions and file and folder counts. Both menus are built once per action instance, so the
 * selection must be in place before getJson is first called.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.CommentImpl;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.docflow.TemplateOperations;
import com.bridelin.webui.recordManagement.RMUpload;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.trash.util.WebviewTrashUtil;
import com.bridelin.webview.widgets.Menu;
import com.bridelin.webview.widgets.MenuGroup;
import com.bridelin.webview.widgets.MenuItem;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to generate the right click menu.  There are two main types of items on the menu.  Those that only operate on 1 file/folder at a time
 * and those that operate on a group of files/folders.
 */ 
public class RightClickMenuLoadAction extends BridelinAction 
    {
	/**
	 * Returns a fixed result name; the menu itself is produced by getJson, not here.
	 */
	public String execute()
	{
		return "success";
	}
	
	/**
	 * Null for the name and entry arrays marks them as not yet loaded, so the getters below fetch
	 * them on first use.
	 */
	public RightClickMenuLoadAction()
	{
		m_numSelected = 0;
		m_selectedEntryNames = null;
		m_selectedEntries = null;
	}
	
	/*
	 * If anything goes wrong here, just log an error and return empty.
	 */
	public String getJson()
	{
		try
		{
			Menu l_menu = new Menu();
			// The menu shape depends only on the count set through setNumSelected, not on how many
			// names arrive: exactly 1 gets the single-entry menu and every other count, including
			// 0, gets the bulk menu.
			if(getNumSelected() == 1)
				l_menu = getSingleSelectMenu();
			else
				l_menu = getMultipleSelectMenu();
			
			return l_menu.toJSONString();
		}
		catch(Exception l_ex)
		{
			WebviewUtil.log("RightClickMenuLoadAction:80 - Failed to load JSON",l_ex);
		}
		return "";
	}
	
	/**
	 * Selection count set from outside before getJson; the item checks compare against it, mostly
	 * as == 1 or <= 0.
	 */
	public int getNumSelected() { return m_numSelected; }
	public void setNumSelected(int p_numFiles) { m_numSelected = p_numFiles; }
	
	/**
	 * Resolves each selected name with FileSystem.findEntry once and caches the result for the
	 * life of the action. Names that find nothing are dropped, so the array can be shorter than
	 * the name array and its positions need not match: with names a, b, c where b is missing, a
	 * and c sit at positions 0 and 1. If findEntry throws partway, the cache stays unset and the
	 * next call retries from the start.
	 */
	private FileSystemEntry[] getSelectedEntries() throws BridelinException
	{
		if(m_selectedEntries == null)
		{
			String l_names[] = getSelectedEntryNames();
			List<FileSystemEntry> l_selectedEntries = new ArrayList<FileSystemEntry>(l_names.length);
		
			for(int i=0; i<l_names.length; i++)
			{
				FileSystemEntry l_selectedEntry = FileSystem.findEntry(getVServer(),l_names[i],false,getContext());
				if(l_selectedEntry != null)
					l_selectedEntries.add(l_selectedEntry);
			}
			
			m_selectedEntries = l_selectedEntries.toArray(new FileSystemEntry[0]);
		}
		return m_selectedEntries;
	}
	
	/**
	 * Reads the selectedEntryName parameter array once and keeps it; SingleOperation treats
	 * position 0 as the single selected name.
	 */
	private String[] getSelectedEntryNames()
	{
		if(m_selectedEntryNames == null)
		{
			m_selectedEntryNames = getArrayParam("selectedEntryName");
		}
		
		return m_selectedEntryNames;
	}
	
	/**
	 * Get a list of operations to use as the Menu for operating on a single file.
	 */
	private Menu getSingleSelectMenu()
	{
		// Built on the first call and reused; items take their URLs and labels from the selection
		// at construction, so the menu reflects the selection seen on that first call.
		if(m_singleSelectMenu == null)
		{
			m_singleSelectMenu = new Menu();
			m_singleSelectMenu.setName("xyRightClickMenu");
			MenuGroup l_group = new MenuGroup();
 			l_group.addItem(new RestoreFromTrashOperation());
 			// Constructors that can throw sit in their own try blocks, so one failing item is
 			// logged and skipped while the rest of the menu is still built.
 			try
 			{
 				l_group.addItem(new LaunchOperation());
 			} catch (Exception l_e)
 			{
 				WebviewUtil.log("RightClickMenuLoadAction:141","Couldn't create Launch operation",l_e);
 			}
 			// For a single xapp the Open Directory item is not placed here; it goes into the
 			// Advanced submenu added at the end instead.
 			if(!isSingleSelectedEntryAnXapp())				//don't have any open directory stuff for xapps
				l_group.addItem(new OpenDirectoryOperation());
 			l_group.addItem(new EmptyTrashOperation());
    		try
    		{
    			l_group.addItem(new OpenInBridelinDriveOperation());
    		} catch (Exception l_e)
    		{
    			WebviewUtil.log("RightClickMenuLoadAction:171","Couldn't create OpenInBridelinDriveOperation",l_e);
			}
 			try
 			{
 				if(!isHandTouchDevice())
 					l_group.addItem(new SaveAsOperation());
 			} catch (Exception l_e)
 			{
 				WebviewUtil.log("RightClickMenuLoadAction:169","Couldn't create Save operation",l_e);
			}
 			try
 			{
 				l_group.addItem(new ViewFileOperation());
 			} catch (Exception l_ex)
 			{
 				WebviewUtil.log("RightClickMenuLoadAction:169","Couldn't create ViewOperation",l_ex);
 			}
 			l_group.addItem(new QuickViewOperation());

			// The Manage item is added to the group only after its whole submenu is filled, so if
			// any sub-item constructor throws, the Manage entry is dropped rather than added
			// half-built.
			if(!isSingleSelectedEntryAnXapp())
			{
				try
    	 			{
    	 				Operation l_manageItem = new ManageOperation();
    					Menu l_menu = new Menu();
    					l_menu.setName("xyRtClickMenuManage");
 							MenuGroup l_manageGroup = new MenuGroup();
 							addManageAndAdvancedCommonSubItems(l_manageGroup);
    					l_menu.addGroup(l_manageGroup);
   						l_manageItem.setSubMenu(l_menu);
   						l_group.addItem(l_manageItem);
   					} catch (Exception l_e)
   					{
   						WebviewUtil.log("RightClickMenuLoadAction:183","Couldn't create Manage operation",l_e);
 					}
			}
    			
			// Share and Email are also left off when the single selection is an xapp.
			if(!isSingleSelectedEntryAnXapp())
			{
				try
				{
					l_group.addItem(new ShareOperation());
    			} catch (Exception l_ex)
    			{
    				WebviewUtil.log("RightClickMenuLoadAction:191","Couldn't create ShareOperation",l_ex);
    			}
			}
    			
			if(!isSingleSelectedEntryAnXapp())
			{
				try
				{
					l_group.addItem(new EmailOperation());
    			} catch (Exception l_ex)
    			{
    				WebviewUtil.log("RightClickMenuLoadAction:192","Couldn't create EmailOperation",l_ex);
    			}
			}
 			m_singleSelectMenu.addGroup(l_group);

			//Submenu several - > Clipboard Operation
			l_group = new MenuGroup();
			// Copy Link Location sits alone in its own group; its constructor reads the full
			// WebDAV URL and may throw.
			try
			{
				l_group.addItem(new ClipboardOperation());
			} catch (Exception l_e)
			{
    			WebviewUtil.log("RightClickMenuLoadAction:202","Couldn't create Copy to Clipboard operation",l_e);
			}
			m_singleSelectMenu.addGroup(l_group);
			
			//second section - > Copy Move Delete Rename Lock Checkout download
			l_group = new MenuGroup();
			// LockOperation's constructor reads the file count, which runs the shared permission
			// pass while the menu is still being built.
			l_group.addItem(new CopyOperation());
 			l_group.addItem(new MoveOperation());
 			l_group.addItem(new DeleteOperation());
 			l_group.addItem(new RenameOperation());
			try {
				l_group.addItem(new LockOperation());
			} catch (BridelinException e) {
				WebviewUtil.log("RightClickMenuLoadAction:getSingleSelectMenu", "Couldn't create Lock op", e);
			}
 			l_group.addItem(new UnlockOperation());
 			l_group.addItem(new CheckoutOperation());
 			l_group.addItem(new CheckinOperation());
 			l_group.addItem(new CancelCheckoutOperation());
 			// On hand-touch devices the zip item is left out entirely; elsewhere its own check
 			// also asks about the browser.
 			if(!isHandTouchDevice())
 				l_group.addItem(new DownloadZipOperation());
 			m_singleSelectMenu.addGroup(l_group);
			
			//third section: Bookmark, Subscription, RSS, Tag, Classify
 			l_group = new MenuGroup();
 			l_group.addItem(new CreateBookmarkOperation());
 			l_group.addItem(new CreateSubscriptionOperation());
 			try
 			{
				l_group.addItem(new RssOperation());
 			} catch (Exception l_e)
 			{
 				WebviewUtil.log("RightClickMenuLoadAction:219","Couldn't create RSSOperation",l_e);
			}
    		l_group.addItem(new TagOperation());
        	l_group.addItem(new ClassifyOperation());
 			m_singleSelectMenu.addGroup(l_group);
 			
 			//Submenu Several -> Start Workflow, Make Record, New Record Version, Reply, Forward, Put Back in folder
 			l_group = new MenuGroup();
 			// Each record and workflow constructor builds its target URL from the selected name at
 			// once, so at least one name must be present here.
 			l_group.addItem( new StartWorkflowOperation());
    		l_group.addItem( new MakeRecordOperation());
    		l_group.addItem( new SupersedeRecordOperation());
    		l_group.addItem( new CreateRecordVersionOperation());
    		l_group.addItem( new ReplyEmailRecordOperation());
    		l_group.addItem( new ForwardEmailRecordOperation());
    		l_group.addItem( new PutBackEmailRecordOperation());
 			m_singleSelectMenu.addGroup(l_group);

    		// Xapps get an Advanced submenu in a trailing group of its own, holding Open Directory
    		// followed by the same manage items as the Manage submenu. l_group is reused: l_menu
    		// already holds the submenu group before l_group is pointed at the new outer group,
    		// and a throw anywhere here drops the whole Advanced group.
    		if(isSingleSelectedEntryAnXapp())
			{
				try
    	 			{
    	 				Operation l_manageItem = new AdvancedMenuOperation();
    					Menu l_menu = new Menu();
    					l_menu.setName("xyRtClickMenuAdvanced");
 						l_group = new MenuGroup();
						l_group.addItem(new OpenDirectoryOperation());
 						addManageAndAdvancedCommonSubItems(l_group);

    					l_menu.addGroup(l_group);
   						l_manageItem.setSubMenu(l_menu);
						l_group = new MenuGroup();
   						l_group.addItem(l_manageItem);
						m_singleSelectMenu.addGroup(l_group);

   					} catch (Exception l_e)
   					{			
   						WebviewUtil.log("RightClickMenuLoadAction:299","Couldn't create Advanced menu",l_e);
 					}
			}
		}
	
		return m_singleSelectMenu;
	}
	
	/**
	 * Fills the Manage and Advanced submenus from one shared list so both stay alike. It declares
	 * Exception because some item constructors do; a throw stops the list partway and the caller
	 * then discards that submenu.
	 */
	private void addManageAndAdvancedCommonSubItems(MenuGroup p_menu) throws Exception
	{
		p_menu.addItem(new ManageSummaryOperation());
		p_menu.addItem(new ManagePermissionsOperation());
		p_menu.addItem(new ManageTicketsOperation());
		p_menu.addItem(new ManageLoggingOperation());
		p_menu.addItem(new ManageDirDefaultVersioningOperation());
		p_menu.addItem(new ManageFileVersionsOperation());
		p_menu.addItem(new ManageAllowedClassificationOperation());
		p_menu.addItem(new ManageClassificationOperation());
		p_menu.addItem(new ManageRetentionOperation());
		p_menu.addItem(new ManageRMPropertiesOperation());
		p_menu.addItem(new ManageTagsOperation());
		p_menu.addItem(new ManageRunningWorkflowsOperation());
		p_menu.addItem(new ManageWorkflowHistoryOperation());
		p_menu.addItem(new ManageWorkflowTemplateOperation());
		p_menu.addItem(new ManageSubscriptionsOperation());
		p_menu.addItem(new ManageLocksOperation());
		p_menu.addItem(new ManageCommentsOperation());
		p_menu.addItem(new ManageContentTypeOperation());
		p_menu.addItem(new ManageQuotaOperation());
	}

	/**
	 * Get a list of operations to use as the Menu for operating on multiple files at a time.
	 */
	private Menu getMultipleSelectMenu()
	{
		// Built once for any count other than 1, including 0, and unlike the single menu it gets
		// no name. Its items act on every selected entry, and most of their checks return false
		// when the count is 0 or less.
		if(m_mulitpleSelectMenu == null)
		{
			m_mulitpleSelectMenu = new Menu();
			MenuGroup l_group = new MenuGroup();
			l_group.addItem(new CopyOperation());
 			l_group.addItem(new MoveOperation());
 			l_group.addItem(new DeleteOperation());
 			try {
				l_group.addItem(new LockOperation());
			} catch (BridelinException e) {
				WebviewUtil.log("RightClickMenuLoadAction:getMultipleSelectMenu", "couldn't create Lock op", e);
			}
 			l_group.addItem(new UnlockOperation());
 			l_group.addItem(new CheckoutOperation());
 			l_group.addItem(new CheckinOperation());
 			l_group.addItem(new CancelCheckoutOperation());
    			// Email takes its multi-selection branch here, which refuses any selection holding
    			// an xapp.
    			l_group.addItem(new TagOperation());
 			try
 			{
    	 			l_group.addItem(new EmailOperation());
    			} catch (Exception l_e)
    			{
    				WebviewUtil.log("RightClickMenuLoadAction:239","Couldn't create Notify operation",l_e);
    			}
 			if(!isHandTouchDevice())
 				l_group.addItem(new DownloadZipOperation());
 			m_mulitpleSelectMenu.addGroup(l_group);
		}
		return m_mulitpleSelectMenu;
	}
	
	/**
	 * Each of these getters runs setSelectedEntriesPermissions only while its own cache is still
	 * unknown; that pass fills every cache at once, so the first call of any of them answers all
	 * the rest.
	 */
	private int getNumberOfDirectoriesSelected() throws BridelinException
	{
		if(m_numDirectoriesSelected == -1)
			setSelectedEntriesPermissions();
		
		return m_numDirectoriesSelected;
	}

	private int getNumberOfFilesSelected() throws BridelinException
	{
		if(m_numFilesSelected == -1)
			setSelectedEntriesPermissions();
		
		return m_numFilesSelected;
	}

	private boolean canDeleteAllSelectedEntries() throws BridelinException
	{
		if(m_canDelete == CachedPermission.UNKNOWN)
			setSelectedEntriesPermissions();

		return m_canDelete == CachedPermission.YES;
	}

	private boolean canWriteAllSelectedEntries() throws BridelinException
	{
		if(m_canWrite == CachedPermission.UNKNOWN)
			setSelectedEntriesPermissions();

		return m_canWrite == CachedPermission.YES;
	}

	private boolean canReadAllSelectedEntries() throws BridelinException
	{
		if(m_canRead == CachedPermission.UNKNOWN)
			setSelectedEntriesPermissions();

		return m_canRead == CachedPermission.YES;
	}

	private boolean canAdministerAllSelectedEntries() throws BridelinException
	{
		if(m_canAdminister== CachedPermission.UNKNOWN)
			setSelectedEntriesPermissions();

		return m_canAdminister== CachedPermission.YES;
	}

	/**
	 * In a records-management space every entry must also pass canModifyRMObject; outside one the
	 * pass leaves this YES.
	 */
	private boolean canModifySelectedRecordEntries() throws BridelinException
	{
		if(m_canModifyRecordEntries== CachedPermission.UNKNOWN)
			setSelectedEntriesPermissions();

		return m_canModifyRecordEntries== CachedPermission.YES;
	}
	
	/**
	 * One pass over the resolved entries that ANDs each permission across them and counts folders
	 * against everything else, then stores all results. Because && stops early, once a flag turns
	 * false its context check is skipped for later entries: with three entries where the second is
	 * not writeable, isEntryWriteable runs twice. With no resolved entries every flag ends YES and
	 * both counts end 0.
	 */
	private void setSelectedEntriesPermissions() throws BridelinException
	{
		FileSystemEntry[] l_entries = getSelectedEntries();
		boolean l_canWrite = true;
		boolean l_canRead = true;
		boolean l_canDelete = true;
		boolean l_canAdminister = true;
		boolean l_canModifyRecordEntries = true;
		int l_numDirectoriesSelected = 0;
		int l_numFilesSelected = 0;
		for(int i=0; i<l_entries.length; i++)
		{
			l_canWrite = l_canWrite && getContext().isEntryWriteable(l_entries[i]);
			l_canRead = l_canRead && getContext().isEntryReadable(l_entries[i]);
			l_canDelete = l_canDelete && getContext().isEntryDeleteable(l_entries[i]);
			l_canAdminister = l_canAdminister && getContext().isEntryPermissionable(l_entries[i]);
			if(isRMSpace())
				l_canModifyRecordEntries = l_canModifyRecordEntries && getUiAbilities().canModifyRMObject(l_entries[i]);
			
			// Anything that is not a FileSystemDirectory is counted as a file.
			if(l_entries[i] instanceof FileSystemDirectory)
				l_numDirectoriesSelected++;
			else
				l_numFilesSelected++;
		}

		m_canWrite = l_canWrite ? CachedPermission.YES : CachedPermission.NO;
		m_canDelete = l_canDelete ? CachedPermission.YES : CachedPermission.NO;
		m_canRead = l_canRead ? CachedPermission.YES : CachedPermission.NO;
		m_canAdminister = l_canAdminister ? CachedPermission.YES : CachedPermission.NO;
		m_numDirectoriesSelected = l_numDirectoriesSelected;
		m_numFilesSelected = l_numFilesSelected;
		m_canModifyRecordEntries = l_canModifyRecordEntries ? CachedPermission.YES : CachedPermission.NO;
	}

	/**
	 * Looks up the parent by the name FileSystemUtil.getParentFullName derives and casts the
	 * result to a directory; the trash-restore check relies on it.
	 */
	private FileSystemDirectory getParent(FileSystemEntry p_fse) throws BridelinException
	{
		return (FileSystemDirectory)FileSystem.findEntry(getVServer(), 
										    FileSystemUtil.getParentFullName(p_fse.getName()),
														   false, 
														   getContext());
	}
	
	private int m_highestID = 0;
	/**
	 * Ids are handed out in construction order as "1", "2" and so on, unique within one action.
	 * Operation's constructor takes its id before the subclass body runs, so a constructor that
	 * throws later still uses up a number and leaves a gap.
	 */
	String getNextID()
	{
		return ++m_highestID + "";
	}
	/**
	 * Cached for the whole action and evaluated only when exactly one entry is selected. Any
	 * failure, including having no resolved entry to index, is logged and the answer falls back to
	 * false.
	 */
	private boolean isSingleSelecedEntryInRMSpace()
	{
		if(m_isSelectedSingleEntryInRMSpace == null)
		{
			if(m_numSelected == 1)
			{
				try
				{
					m_isSelectedSingleEntryInRMSpace = WebviewRMUtil.isRecordManagementSpace(getSelectedEntries()[0]);
				}catch(Exception l_ex)
				{
					WebviewUtil.log("RightClickMenuLoadAction:449", l_ex);
				}
			}
			if(m_isSelectedSingleEntryInRMSpace == null)
				m_isSelectedSingleEntryInRMSpace = false;
		}
				
		return m_isSelectedSingleEntryInRMSpace;
	}
	
	/**
	 * Same caching and false fallback as the records-space check, but only BridelinException is
	 * caught here; other exceptions from the lookup propagate to the caller.
	 */
	private boolean isSingleSelectedEntryAnXapp()
	{
		if(m_isSelectedSingleEntryAnXapp == null)
		{
			if(m_numSelected == 1)
			{
				try
				{
					FileSystemEntry l_entry = getSelectedEntries()[0];
					m_isSelectedSingleEntryAnXapp = FileManagerUtil.isXapp(l_entry);
				}catch (BridelinException l_xe)
				{
					WebviewUtil.log("RightClickMenuLoadAction:541", l_xe);
				}
			}
			if(m_isSelectedSingleEntryAnXapp == null)
				m_isSelectedSingleEntryAnXapp = false;
		}
		return m_isSelectedSingleEntryAnXapp;
	}
	
	
	//------------------ Inner Menu Item classes
	private class Operation extends MenuItem
	{
		/**
		 * Base of every item here; as an inner class it reads the action's selection, caches and
		 * texts directly.
		 */
		public Operation()
		{
			setId(getNextID());
		}

		// MenuItem has only getText(); the items' labels are the action's texts.
		String getText(String p_key)
		{
			return RightClickMenuLoadAction.this.getText(p_key);
		}
	}
	
	/**
	 * Base for items about one entry. The entry is position 0 of the resolved array and the name
	 * is position 0 of the parameter array, so the two match only when the first name resolved.
	 */
	private abstract class SingleOperation extends Operation
	{
		FileSystemEntry getSelectedEntry() throws BridelinException
		{
			return getSelectedEntries()[0];
		}
		
		String getSelectedEntryName()
		{
			return getSelectedEntryNames()[0];
		}
		
		/**
		 * Add extra required check for whether or not a file is actually an xapp.  Currently this means that it has a content type
		 * other than trash and it is a directory.
		 */
		protected boolean isApp()
		{
			// Example: a folder typed "trash" or with no type is not an app, a folder with any
			// other type is, and a file never is.
			String l_contentType = getContentType();
			return (!l_contentType.equals("") && !"trash".equals(l_contentType) && isDir());
		}

		protected boolean isWiki() throws BridelinException
		{
			return FileManagerUtil.isWiki(getSelectedEntry());
		}
		
		protected boolean isDropBox() throws BridelinException
		{
			return FileManagerUtil.isDropBox(getSelectedEntry());
		}
		
		/**
		 * Here an xapp means a wiki or a drop box, a different test from isApp's content-type
		 * rule; different items use each.
		 */
		protected boolean isXapp() throws BridelinException
		{
			return (isWiki() || isDropBox());
		}
		
		/**
		 * Returns "" instead of null when the entry is missing, has no type or the lookup fails,
		 * so callers can compare without null checks.
		 */
		protected String getContentType()
		{
			String l_contentType = null;
			try
			{
				FileSystemEntry l_fse = getSelectedEntry();
				if(l_fse != null)
					l_contentType = getSelectedEntry().getFileContentType();
			}
			catch(BridelinException l_xe)
			{
				WebviewUtil.log("SingleOperation:600", "Couldn't get the contenttype",l_xe);
			}
			if(l_contentType == null)
				l_contentType = "";
			
			return l_contentType;
		}
		
		protected boolean isDir()
		{
			try
			{
				return (getSelectedEntry() instanceof FileSystemDirectory);
			}
			catch(BridelinException l_xe)
			{
				WebviewUtil.log("SingleOperation:600", "Failure checkin if selected entry is a dir.",l_xe);
				return false;
			}
		}
		
		/**
		 * Per-item cache: each SingleOperation instance asks once, so separate items each make
		 * their own comparison.
		 */
		private Boolean isSelectedEntryRMRoot = null;
		/**
		 * Compares the selected name, not the resolved entry, with the records-management root for
		 * the action's server.
		 */
		protected boolean isSelectedEntryRMRoot()
		{
			if(isSelectedEntryRMRoot == null)
				isSelectedEntryRMRoot = getSelectedEntryName().equals(RecordsManager5015.getRMRootDirectory(getVServer()));
			
			return isSelectedEntryRMRoot.booleanValue();
		}

		private Boolean isSelectedEntryEmailRecord = null;
		protected boolean isSelectedEntryEmailRecord() throws BridelinException
		{
			if(isSelectedEntryEmailRecord == null)
				isSelectedEntryEmailRecord = WebviewRMUtil.isEmailRecord(getSelectedEntry());
			
			return isSelectedEntryEmailRecord.booleanValue();
		}
	}
	
	private class RenameOperation extends SingleOperation
	{
		RenameOperation()
		{
			setText(getText("RENAME"));
			setUrl("javascript:xy.app.renameFiles()");
		}
		/**
		 * Renaming is gated like a delete: delete rights on every entry, plus the right to modify
		 * the records when in a records space.
		 */
		public boolean isApplicable() throws BridelinException 
		{
			if(getNumSelected() <= 0)
				return false;
			
			if(isRMSpace())
				return canDeleteAllSelectedEntries() && canModifySelectedRecordEntries();
			else
				return canDeleteAllSelectedEntries();
		}
	}

	private class ManageOperation extends SingleOperation
	{
		ManageOperation() throws Exception
		{
			setText(getText("MANAGE"));
			try
			{
				setUrl("javascript:xy.app.manageSelectedEntry('SUMMARY')");
			}
			catch(Exception l_e)
			{
				throw l_e;
			}
		}
		public boolean isApplicable() throws BridelinException
		{
		     return getNumSelected() == 1;
		}
	}

	private class AdvancedMenuOperation extends SingleOperation
	{
		AdvancedMenuOperation() throws Exception
		{
			setText(getText("ADVANCED"));
			try
			{
				setUrl("javascript:xy.app.manageSelectedEntry('SUMMARY')");
			}
			catch(Exception l_e)
			{
				throw l_e;
			}
		}
		/**
		 * Applies only to a single xapp, which matches the builder adding it only in that case.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && isXapp();
		}
	};
	
	private class CopyOperation extends Operation
	{
		CopyOperation()
		{
			setText(getText("COPY"));
			setUrl("javascript:xy.app.copyFiles()");
		}
		/**
		 * Copying needs only read rights on every selected entry.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() <= 0)
				return false;
			
			return canReadAllSelectedEntries();
		}
	}
	
	private class CreateSubscriptionOperation extends Operation
	{
		CreateSubscriptionOperation()
		{
			setText(getText("XM_WATCH_SUBSCRIBE"));
			setUrl("javascript:xy.app.createSubscription(xy.app.getSelectedEntries());");
		}
		/**
		 * Needs subscriptions enabled in the server Parameters, a signed-in user who is not a
		 * ticket user, and read rights on all entries.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() <= 0)
				return false;
			
			return Parameters.isSubscriptionsEnabled() &&
			       (!isTicketUser()) &&
				   (!isUnauthenticatedUser()) &&
				   canReadAllSelectedEntries();
		}
	}
	
	private class DeleteOperation extends Operation
	{
		DeleteOperation()
		{
			setText(getText("DELETE"));
			setUrl("javascript:xy.app.deleteFiles()");
		}
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() <= 0)
				return false;
			if(isRMSpace())
				return canDeleteAllSelectedEntries() && canModifySelectedRecordEntries();
			else
				return canDeleteAllSelectedEntries();
		}
	}

	
	private class MoveOperation extends Operation
	{
		MoveOperation()
		{
			setText(getText("MOVE"));
			setUrl("javascript:xy.app.moveFiles()");
		}
		/**
		 * Same rule as rename and delete.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() <= 0)
				return false;
			if(isRMSpace())
				return canDeleteAllSelectedEntries() && canModifySelectedRecordEntries();
			else
				return canDeleteAllSelectedEntries();
		}
	}

	private class ClipboardOperation extends SingleOperation
	{
		/**
		 * The handler goes in onClick rather than the URL, passing the entry's full WebDAV URL and
		 * the tip text through jsProtoString; reading that URL here is why the builder guards this
		 * constructor.
		 */
		ClipboardOperation() throws Exception
		{
			setText(getText("COPY_LINK_LOCATION"));
			setOnClick("xy.app.copyURLToClipBoard(" + jsProtoString(getFullWebdavURL(getSelectedEntryNames()[0])) + "," + jsProtoString(getText("COPY_LINK_LOCATION_TIP")) +  ");");
		}
		public boolean isApplicable() throws BridelinException 
		{
			return getNumSelected() == 1 && canReadAllSelectedEntries();
		}
	}

	private class EmailOperation extends Operation
	{
		EmailOperation() throws Exception
		{
			setText(getText("XM_COLLABORATE_EMAIL"));
			setUrl("javascript:xy.app.doNotify()");
		}
		
		/**
		 * Ticket and unauthenticated users never get it. One entry needs only read rights; for
		 * more, every entry must be readable and the loop returns false at the first xapp, so the
		 * final expression is true only when at least one entry resolved and none is an xapp.
		 * Example: three plain files give true, two files and one xapp give false.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(!isTicketUser() && !isUnauthenticatedUser())
			{
				if(getNumSelected() <= 0)
					return false;
				
				boolean l_canReadAll = canReadAllSelectedEntries();
				
				if(getNumSelected() == 1 || !l_canReadAll)
					return l_canReadAll;
				else
				{
					boolean l_selectionContainsXapps = false;
					boolean l_selectionContainsNonXapps = false;
					
					FileSystemEntry l_selectedEntries[] = getSelectedEntries();
					for(FileSystemEntry l_entry : l_selectedEntries)
					{
						//can't email a combination of xapps and non-xapps
						if(FileManagerUtil.isXapp(l_entry))
						{
							l_selectionContainsXapps = true;
							return false;
						}
						else
							l_selectionContainsNonXapps = true;
						
						if(l_selectionContainsNonXapps && l_selectionContainsXapps)
							return false;
					}

					return (l_selectionContainsNonXapps ^ l_selectionContainsXapps);	//only xapps or only non-xapps
				}
			}
			else
				return false;
		}
	}

	private class ShareOperation extends Operation
	{
		ShareOperation() throws Exception
		{
		    	setText(getText("XM_BUTTON_SHARE"));
		    	setUrl("javascript:xy.app.doShare()");
		}
		/**
		 * When sharing requires admin permission every entry must be administrable; otherwise read
		 * rights are enough.
		 */
		public boolean isApplicable() throws BridelinException 
		{
		    	return getNumSelected() == 1 && 
		    	    (Parameters.getSharingRequireAdminPermission() ? 
		    	            canAdministerAllSelectedEntries() : 
		    	            canReadAllSelectedEntries());
		}
	}

	private class DownloadZipOperation extends Operation
	{
		DownloadZipOperation()
		{
			setText(getText("XM_BUTTON_SAVE_AS_ZIP"));
			setUrl("javascript:xy.app.downloadAsZip()");
		}
		/**
		 * Also asks WebuiUtil whether the requesting browser supports zip download before checking
		 * read rights.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() <= 0)
				return false;
			
			if(!WebuiUtil.isDownloadAsZipCompatible(getHttpServletRequest()))
				return false;
			
			return canReadAllSelectedEntries();
		}
	}
	
	private class ManageAllowedClassificationOperation extends SingleOperation
	{
		ManageAllowedClassificationOperation()
		{
			setText(getText("XM_ALLOWABLE_CLASSES"));
			setUrl("javascript:xy.app.manageSelectedEntry('ALLOWABLE_CLASSIFICATION');");
		}
		/**
		 * Folders only, outside a records space, and only where the UI abilities allow a document
		 * class to be assigned to that folder.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
				
			if(isSingleSelecedEntryInRMSpace())
				return false;
			
			if(getSelectedEntries()[0] instanceof FileSystemDirectory )
				return getUiAbilities().isDocClassAssignable(getSelectedEntries()[0]);
			else
				return false;
		}
	}

	private class ManageClassificationOperation extends SingleOperation
	{
		ManageClassificationOperation()
		{
			setText(getText("XM_CLASS_PROPERTIES"));
			setUrl("javascript:xy.app.manageSelectedEntry('CLASSIFICATION');");
		}
		
		/**
		 * Files and folders each have their own classify ability; any other entry kind gets false.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
				
			if(isSingleSelecedEntryInRMSpace())
				return false;
			
			if(getSelectedEntries()[0] instanceof FileSystemFile)
				return getUiAbilities().canClassifyFiles();
			else
			if(getSelectedEntries()[0] instanceof FileSystemDirectory)
				return getUiAbilities().canClassifyFolders();
			else
				return false;
		}
	}
	
	private class RestoreFromTrashOperation extends SingleOperation
	{
		RestoreFromTrashOperation()
		{
			setText(getText("XM_RESTORE_FROM_TRASH"));
			setUrl("javascript:xy.app.restoreFromTrash()");
		}
		
		/**
		 * Offered when the entry's parent folder is typed "trash" and WebviewTrashUtil lets the
		 * user restore the entry; it costs an extra lookup for the parent.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() <= 0)
				return false;

			FileSystemDirectory l_dir = getParent(getSelectedEntry());
			return ( ("trash".equals(l_dir.getFileContentType())) &&
					 WebviewTrashUtil.canUserRestoreFromTrash(getSelectedEntry(), BridelinAction.getContext()) );
		}
	}

	private class ManageRetentionOperation extends SingleOperation
	{
		ManageRetentionOperation()
		{
			setText(getText("XM_LABEL_RETENTION"));
			setUrl("javascript:xy.app.manageSelectedEntry('RETENTION');");
		}
		/**
		 * Files only, outside a records space, gated on viewing retention schedules.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
				
			if(isSingleSelecedEntryInRMSpace())
				return false;
			
			if(getSelectedEntries()[0] instanceof FileSystemFile)
				return getUiAbilities().canViewRetentionSchedules();
			else
				return false;
		}
	}

	private class ManageRMPropertiesOperation extends SingleOperation
	{
		ManageRMPropertiesOperation()
		{
			setText(getText("RECORDS_MANAGEMENT"));
			setUrl("javascript:xy.app.manageSelectedEntry('RECORDS_MANAGEMENT');");
		}
		/**
		 * Each test returns early; the item shows for a file or folder inside a records space,
		 * except a series and the records root itself.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;

			if(!Parameters.isRecordsManagementEnabled())
				return false;
				
			if(!isSingleSelecedEntryInRMSpace())
				return false;
			
			if(WebviewRMUtil.isSeries(getSelectedEntry()))
				return false;
			
			if(isSelectedEntryRMRoot())
				return false;
			
			return true;		//file or folder, same abilities	
		}
	}
	private class EmptyTrashOperation extends SingleOperation
	{
		EmptyTrashOperation()
		{
			setText(getText("EMPTY_TRASH"));
			setUrl("javascript:xy.app.emptyTrash(" + jsProtoString(getSelectedEntryName()) + ")");
		}
		
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
			// Unlike restore, this checks the selected entry itself for the "trash" content type.
			return "trash".equals(getSelectedEntry().getFileContentType());
		}
	}
	
	private class MakeRecordOperation extends SingleOperation
	{
		MakeRecordOperation()
		{
			setText(getText("MAKE_RECORD"));
			// The target page path is built with the action's security token and the selected
			// name.
			String l_makeRecordUrl = RMUpload.getPrintMakeRecordFromFilePath(getSelectedEntryName(),"info-", getSecurityToken());
			setUrl("javascript:xy.app.goWebui(" + jsProtoString(l_makeRecordUrl) + ", 'MAKE_RECORD')");
		}
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
			return getUiAbilities().canMakeEntryRecord(getSelectedEntry());
		}
	}
	
	private class SupersedeRecordOperation extends SingleOperation
	{
		SupersedeRecordOperation()
		{
			setText(getText("SUPERSEDE_RECORD"));
			String l_supersedeURL = getUrlFactory().getSupersedeRecordURL(getSelectedEntryName());
			setUrl("javascript:xy.app.goWebui(" + jsProtoString(l_supersedeURL) + ", 'SUPERSEDE_RECORD')");
		}
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
			return getUiAbilities().canSupersedeRecord(getSelectedEntry());
		}
	}

	private class CreateRecordVersionOperation extends SingleOperation
	{
		CreateRecordVersionOperation()
		{
			setText(getText("NEW_RECORD_VERSION"));
			String l_createRecordVersionUrl = getUrlFactory().getCreateRecordVersionURL(getSelectedEntryName());
			setUrl("javascript:xy.app.goWebui(" + jsProtoString(l_createRecordVersionUrl) + ", 'NEW_RECORD_VERSION')");
		}
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
			return getUiAbilities().canCreateRecordVersion(getSelectedEntry());
		}
	}

	private class ReplyEmailRecordOperation extends SingleOperation
	{
		ReplyEmailRecordOperation()
		{
			setText(getText("REPLY"));
			String l_replyURL = getUrlFactory().getReplyEmailRecordURL(getSelectedEntryName());
			setUrl("javascript:xy.app.goWebui(" + jsProtoString(l_replyURL) + ", 'REPLY')");
		}
		/**
		 * Reply, forward and put back all show only for an email record;
		 * isSelectedEntryEmailRecord caches that answer per item.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;

			return isSelectedEntryEmailRecord();
		}
	}

	private class ForwardEmailRecordOperation extends SingleOperation
	{
		ForwardEmailRecordOperation()
		{
			setText(getText("FORWARD"));
			String l_forwardURL = getUrlFactory().getForwardEmailRecordURL(getSelectedEntryName());
			setUrl("javascript:xy.app.goWebui(" + jsProtoString(l_forwardURL) + ", 'FORWARD')");
		}
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;

			return isSelectedEntryEmailRecord();
		}
	}

	private class PutBackEmailRecordOperation extends SingleOperation
	{
		PutBackEmailRecordOperation()
		{
			setText(getText("PUT_BACK_IN_FOLDER"));
			String l_putBackURL = getUrlFactory().getPutBackEmailRecordURL(getSelectedEntryName());
			setUrl("javascript:xy.app.goWebui(" + jsProtoString(l_putBackURL) + ", 'PUT_BACK_IN_FOLDER')");
		}
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;

			return isSelectedEntryEmailRecord();
		}
	}

	private class ManageTicketsOperation extends SingleOperation
	{
		ManageTicketsOperation()
		{
			setText(getText("XM_MANAGE_TICKETS"));
			setUrl("javascript:xy.app.manageSelectedEntry('TICKETS');");
		}
		/**
		 * Tickets must be enabled, the user signed in and not a ticket user, and every entry
		 * administrable when sharing requires admin permission.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 &&
				   WebviewUtil.ticketsEnabled() &&
				   !isTicketUser() &&
				   !isUnauthenticatedUser() &&
				   (!Parameters.getSharingRequireAdminPermission() ||
				        canAdministerAllSelectedEntries());
		}
	}

	private class ManageCommentsOperation extends SingleOperation
	{
		ManageCommentsOperation()
		{
			setText(getText("COMMENTS"));
			setUrl("javascript:xy.app.manageSelectedEntry('COMMENTS');");
		}

		/**
		 * Shown only when CommentImpl.isSharing is true for the entry in the current context.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 &&
				   CommentImpl.isSharing(getSelectedEntry(), BridelinAction.getContext());
		}
	}

	private class RssOperation extends SingleOperation
	{
		RssOperation() throws Exception
		{
			setText(getText("XM_WATCH_RSS"));
			setUrl("javascript:xy.app.rss(xy.app.getSelectedEntries());");
		}
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && canReadAllSelectedEntries();
		}
	}
	
	private class ManageLoggingOperation extends SingleOperation
	{
		ManageLoggingOperation()
		{	
			// The label names file logging for a file and default logging for anything else; if
			// the lookup fails the generic logging label is used.
			try
			{
				setText(getSelectedEntry() instanceof FileSystemFile ? 
			        getText("XM_MANAGE_FILE_LOGGING") :
			        getText("XM_MANAGE_DIR_DEFAULT_LOGGING"));
			}
			catch(BridelinException l_ex)	{ setText(getText("LOGGING")); }
			setUrl("javascript:xy.app.manageSelectedEntry('LOGGING');");
		}
		/**
		 * Needs admin rights and excludes records spaces and the records root.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 &&
				   !isRMSpace() && 
				   !isSelectedEntryRMRoot() &&
				   canAdministerAllSelectedEntries();
		}
	}
	
	private class ManageFileVersionsOperation extends SingleOperation
	{
		ManageFileVersionsOperation()
		{
			setText(getText("XM_MANAGE_FILE_VERSIONS"));
			setUrl("javascript:xy.app.manageSelectedEntry('VERSIONS');");
		}
		/**
		 * Files only, outside records spaces; no permission is checked here.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && getSelectedEntry() instanceof FileSystemFile &&
			    !isRMSpace();
		}
	}

	private class ManageDirDefaultVersioningOperation extends SingleOperation
	{
		ManageDirDefaultVersioningOperation()
		{
			setText(getText("XM_MANAGE_DIR_DEFAULT_VERSIONING"));
			setUrl("javascript:xy.app.manageSelectedEntry('VERSIONING');");
		}
		/**
		 * Folder counterpart of the versions item, also needing admin rights and excluding the
		 * records root.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && getSelectedEntry() instanceof FileSystemDirectory &&
				    !isRMSpace() && 
				    !isSelectedEntryRMRoot() &&
					canAdministerAllSelectedEntries();
		}
	}

	private class TagOperation extends Operation
	{
		TagOperation()
		{
			setText(getText("XM_TAG"));
			setUrl("javascript:xy.app.manageTags();");
		}
		/**
		 * Depends only on write rights over all entries, so the same class serves both menus
		 * without a count test.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return canWriteAllSelectedEntries();
		}
	}

	private class ClassifyOperation extends Operation
	{
		ClassifyOperation()
		{
			setText(getText("CLASSIFY"));
			setUrl("javascript:xy.app.doClassify();");
		}
		
		/**
		 * Unlike the classification management item, this also needs write rights and stays hidden
		 * once a document class is set.
		 */
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
				
			if(isSingleSelecedEntryInRMSpace())
				return false;
			
			if(getSelectedEntries()[0] instanceof FileSystemFile)
				return canWriteAllSelectedEntries() && 
				(getUiAbilities().canClassifyFiles() && getSelectedEntries()[0].getDocumentClass() == null); //If the doc class has already been assigned you cant classify it.  
			else
			if(getSelectedEntries()[0] instanceof FileSystemDirectory)
				return canWriteAllSelectedEntries() && 
				(getUiAbilities().canClassifyFolders() && getSelectedEntries()[0].getDocumentClass() == null); //If the doc class has already been assigned you cant classify it.  
			else
				return false;
		}
	}

	/**
	 * Defines no isApplicable of its own, so it keeps the one inherited from MenuItem.
	 */
	private class ManageTagsOperation extends SingleOperation
	{
		ManageTagsOperation()
		{
			setText(getText("XM_COLUMN_TAGS"));
			setUrl("javascript:xy.app.manageSelectedEntry('TAGS');");
		}
	}

	private class CreateBookmarkOperation extends SingleOperation
	{
		CreateBookmarkOperation()
		{
			setText(getText("XM_CREATE_BOOKMARK"));
			setUrl("javascript:xy.app.addBookmark(" + jsProtoString(getSelectedEntryName()) + ")");
		}
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 &&
				   !isTicketUser() &&
				   !isUnauthenticatedUser() &&
				   canReadAllSelectedEntries();
		}
	}

	private class ManageSubscriptionsOperation extends SingleOperation
	{
		ManageSubscriptionsOperation()
		{			
			setText(getText("SUBSCRIPTIONS"));
			setUrl("javascript:xy.app.manageSelectedEntry('SUBSCRIPTIONS');");
		}
		/**
		 * Uses the UI abilities' subscription flag, where the create-subscription item uses the
		 * server Parameters flag.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 &&
			       !isTicketUser() &&
				   !isUnauthenticatedUser() &&
				   getUiAbilities().isSubscriptionsEnabled();
		}
	}

	private class ManageRunningWorkflowsOperation extends SingleOperation
	{
		ManageRunningWorkflowsOperation()
		{			
			setText(getText("XM_MANAGE_RUNNING_WORKFLOWS"));
			setUrl("javascript:xy.app.manageSelectedEntry('RUNNING_WORKFLOWS');");
		}
		/**
		 * The workflow items defer to WorkflowUISecurityManager, passing the current action and
		 * the entry.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && WorkflowUISecurityManager.canViewActiveWorkflowsPageForEntry(BridelinAction.getCurrentAction(), getSelectedEntry());
		}
	}

	private class ManageWorkflowHistoryOperation extends SingleOperation
	{
		ManageWorkflowHistoryOperation()
		{			
			setText(getText("XM_MANAGE_WORKFLOW_HISTORY"));
			setUrl("javascript:xy.app.manageSelectedEntry('WORKFLOW_HISTORY');");
		}
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && WorkflowUISecurityManager.canViewWorkflowHistoryPageForEntry(BridelinAction.getCurrentAction(), getSelectedEntry());
		}
	}

	private class ManageWorkflowTemplateOperation extends SingleOperation
	{
		ManageWorkflowTemplateOperation() throws Exception
		{			
			setText(getText("XM_MANAGE_WORKFLOW_TEMPLATE"));
			setUrl("javascript:xy.app.manageSelectedEntry('WORKFLOW_TEMPLATE');");
		}
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && WorkflowUISecurityManager.canViewManageTemplatePageForEntry(BridelinAction.getCurrentAction(), getSelectedEntry());
		}
	}

	private class LaunchOperation extends SingleOperation
	{
		/**
		 * Builds the open link from the entry's full WebDAV URL. A wiki gets "index.wiki" appended
		 * after a slash, a drop box has the whole URL replaced by its view URL, and anything not a
		 * drop box gets ?stk= and the token added. Example: a wiki at /p/w becomes the full URL
		 * for /p/w/index.wiki?stk=<token>. The script opens it in a new window and moves the file
		 * manager to the parent folder.
		 */
		LaunchOperation() throws BridelinException
		{
			setText(getText("XM_LAUNCH"));
			StringBuffer l_url = new StringBuffer(getFullWebdavURL(getSelectedEntryName()));
			
			if(isWiki())
			{
				if(!l_url.toString().endsWith("/"))
					l_url.append("/");
				l_url.append("index.wiki");
			}
			if(isDropBox())
			{
				l_url = new StringBuffer(getUrlFactory().getViewDropBoxURL(getSelectedEntryName()));
			}
			else
			{
				l_url.append("?stk=");
				l_url.append(getStk());
			}
			setUrl("javascript:{window.open(" + jsProtoString(l_url.toString()) + ", \"_blank\");" + 
				"xy.FileMgr.get().viewDirectory(" + jsProtoString(FileSystemUtil.getParentFullName(getSelectedEntryName())) +
				");" + 
				"}");
			
		}
		/**
		 * Needs a readable folder that passes isApp's content-type rule; the wiki and drop box
		 * tests only shape the URL.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && getSelectedEntries()[0] instanceof FileSystemDirectory && isApp() && canReadAllSelectedEntries();
		}
	}


	private class OpenDirectoryOperation extends SingleOperation
	{
		/**
		 * An app folder is labelled with the plain open text, any other entry with the open
		 * directory text.
		 */
		OpenDirectoryOperation()
		{
			if(isApp())
				setText(getText("XM_OPEN"));
			else
				setText(getText("XM_OPEN_DIRECTORY"));
			setUrl("javascript:xy.FileMgr.get().viewDirectory(" + jsProtoString(getSelectedEntryName()) + ")");
		}
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && getSelectedEntries()[0] instanceof FileSystemDirectory && canReadAllSelectedEntries() ;
		}
	}

	private class OpenInBridelinDriveOperation extends SingleOperation
	{
		OpenInBridelinDriveOperation() throws BridelinException
		{
			setText(getText("XM_OPEN_IN_BRIDELIN_DRIVE"));
			setUrl("javascript:xy.FileMgr.get().openInBridelinDrive(" + jsProtoString(getFullWebdavURL(getSelectedEntryName())) + ")");
		}
		/**
		 * Files only, and only when getUseBridelinDrive is on.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && getSelectedEntries()[0] instanceof FileSystemFile && getUseBridelinDrive();
		}
	}

	private class SaveAsOperation extends SingleOperation
	{
		/**
		 * Its link comes from getSaveAsURL; the builder leaves it out on hand-touch devices.
		 */
		SaveAsOperation() throws Exception
		{
			setText(getText("SAVE_FILE"));
			setUrl(getSaveAsURL(getSelectedEntryName()));
		}
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && getSelectedEntry() instanceof FileSystemFile && canReadAllSelectedEntries();
		}
	}

	private class ViewFileOperation extends SingleOperation
	{
		/**
		 * Links straight to the entry's WebDAV URL with target _new rather than through a script
		 * call.
		 */
		ViewFileOperation() throws Exception
		{
			setText(getText("XM_OPEN_IN_BROWSER"));
			setUrl(getFullWebdavURL(getSelectedEntryName()));
			setTarget("_new");
		}
		public boolean isApplicable() throws BridelinException
		{
			if(getNumSelected() != 1)
				return false;
			return getSelectedEntry() instanceof FileSystemFile && canReadAllSelectedEntries();
		}

	}

	private class ManagePermissionsOperation extends SingleOperation
	{
		ManagePermissionsOperation()
		{			
			setText(getText("XM_MANAGE_ADVANCED_PERMISSIONS"));
			setUrl("javascript:xy.app.manageSelectedEntry('ADV_PERMISSIONS');");
		}
		/**
		 * Needs admin rights on the entry only when sharing requires admin permission.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 &&
				   (!Parameters.getSharingRequireAdminPermission() ||
		            canAdministerAllSelectedEntries());
		}
	}

	private class ManageSummaryOperation extends SingleOperation
	{
		ManageSummaryOperation()
		{			
			setText(getText("XM_MANAGE_SUMMARY"));
			setUrl("javascript:xy.app.manageSelectedEntry('SUMMARY')");
		}
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && canReadAllSelectedEntries();
		}
	}

	private class ManageLocksOperation extends SingleOperation
	{
		ManageLocksOperation()
		{			
			setText(getText("XM_MANAGE_LOCK_DETAILS"));
			setUrl("javascript:xy.app.manageSelectedEntry('LOCK');");
		}
		/**
		 * Any single selection qualifies; no permission is checked.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1;
		}
	}
	
	private class ManageContentTypeOperation extends SingleOperation
	{
		ManageContentTypeOperation()
		{			
			setText(getText("XM_MANAGE_CONTENT_TYPE"));
			setUrl("javascript:xy.app.manageSelectedEntry('CONTENT_TYPE');");
		}
		/**
		 * Needs the server to allow editing content types, a file, and write rights.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && Parameters.getAllowEditContentType() &&
				     getSelectedEntry() instanceof FileSystemFile && canWriteAllSelectedEntries();
		}
	}
	
	private class ManageQuotaOperation extends SingleOperation
	{
		ManageQuotaOperation()
		{
			setText(getText("XM_LABEL_QUOTA"));			
			setUrl("javascript:xy.app.manageSelectedEntry('QUOTA');");
			
		}
		/**
		 * Only folders the current user owns.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && (getSelectedEntry() instanceof FileSystemDirectory) &&
			       getContext().isEntryOwner(getSelectedEntry());
		}
	}

	private class StartWorkflowOperation extends SingleOperation
	{
		StartWorkflowOperation()
		{
			setText(getText("XM_COLLABORATE_START_WORKFLOW"));
			String l_startWFUrl = TemplateOperations.getChooseTemplatePath(getSelectedEntryName(), getSecurityToken());
			setUrl("javascript:xy.app.goWebui(" + jsProtoString(l_startWFUrl) + ", 'XM_PAGE_TITLE_START_WORKFLOW')");
		}
		/**
		 * Once the count and root tests pass, both permission flags are computed before the
		 * security manager is called.
		 */
		public boolean isApplicable() throws BridelinException
		{
		    return getNumSelected() == 1 && !isSelectedEntryRMRoot() &&
		           WorkflowUISecurityManager.displayStartWorkflowMenuItem(BridelinAction.getCurrentAction(), canWriteAllSelectedEntries(), canReadAllSelectedEntries());
		}
	}

	/**
	 * Shared gate for the lock items: write rights on every entry; a lookup failure is logged and
	 * hides the item.
	 */
	private class LockableOperation extends Operation
	{
		public boolean isApplicable()
		{
			try
			{
				return getNumSelected() >= 0 && canWriteAllSelectedEntries();
			}
			catch (BridelinException e)
			{
				WebviewUtil.log("LockableOperation:isApplicable", e);
				return false;
			}
		}
	}
	
	private class LockOperation extends LockableOperation
	{
		/**
		 * A selection of folders only gets a submenu to lock the folder alone or with its
		 * children; otherwise the item locks directly, passing true. Reading the file count here
		 * can throw, which is why the builders catch BridelinException around it.
		 */
		LockOperation() throws BridelinException
		{
			if(getNumSelected() > 0 && getNumberOfFilesSelected() == 0)
			{
				//we've selected dirs and only dirs
				Menu l_submenu = new Menu();
				l_submenu.setName("xyLockMenu");
				
				MenuGroup l_menuGroup = new MenuGroup();
				
				l_menuGroup.addItem(new LockFolderOnlyOperation());
				l_menuGroup.addItem(new LockFolderAndChildrenOperation());
				
				l_submenu.addGroup(l_menuGroup);
				
				setSubMenu(l_submenu);
			}
			else
			{
				setUrl("javascript:xy.app.lock(xy.app.getSelectedEntries(), true)");
			}
			
			setText(getText("LOCK"));
		}
		/**
		 * Example: two files and a folder is mixed and returns false; three folders pass if each
		 * is lockable; a revisionable file passes only while checked out. Any lookup error is
		 * logged and returns false.
		 */
		public boolean isApplicable()
		{
			try
			{
				if(super.isApplicable())
				{
					//the selection must be only files or only directories, and every entry must be lockable
					if((getNumberOfDirectoriesSelected() == 0) || (getNumberOfFilesSelected() == 0))
					{
						for(FileSystemEntry l_entry : getSelectedEntries())
						{
							if(! WebviewUtil.isEntryLockable(l_entry, BridelinAction.getContext()))
								return false;
							
							if(l_entry instanceof FileSystemFile && 
									((FileSystemFile)l_entry).isRevisionable() && 
									!((FileSystemFile)l_entry).isCheckedOut()) //need to be checked out here to be able to lock it
									return false;
					
						}
						//everything passed fine, safe to enable
						return true;
					}
				}
			}
			catch (BridelinException e)
			{
				WebviewUtil.log("LockOperation:isApplicable", e);
				return false;				//could happen when iterating over selected entries and one doesn't have access
			}
			
			return false;
		}
	}
	
	/**
	 * Inherits the write check; the false flag in the script call is what separates it from the
	 * folder-and-children item.
	 */
	private class LockFolderOnlyOperation extends LockableOperation
	{
		LockFolderOnlyOperation()
		{
			setText(getText("XM_LABEL_LOCK_MENU_FOLDER_ONLY"));
			setUrl("javascript:xy.app.lock(xy.app.getSelectedEntries(), false)");
		}
	}
	
	private class LockFolderAndChildrenOperation extends LockableOperation
	{
		LockFolderAndChildrenOperation()
		{
			setText(getText("XM_LABEL_LOCK_MENU_FOLDER_AND_CHILDREN"));
			setUrl("javascript:xy.app.lock(xy.app.getSelectedEntries(), true)");
		}
	}
	
	private class UnlockOperation extends LockableOperation
	{
		UnlockOperation()
		{
			setText(getText("UNLOCK"));
			setUrl("javascript:xy.app.unlock(xy.app.getSelectedEntries())");
		}
		/**
		 * Every entry must be unlockable, and at least one must be a folder or a file that is not
		 * both revisionable and checked out. Example: a single checked-out revisionable file
		 * returns false; adding a folder returns true if both are unlockable.
		 */
		public boolean isApplicable()
		{
			try
			{
				if(super.isApplicable())
				{
					boolean l_enableUnlock = false;
					for(FileSystemEntry l_entry : getSelectedEntries())
					{
						if(!WebviewUtil.isEntryUnlockable(l_entry, BridelinAction.getContext()))
							return false;
						
						if(l_entry instanceof FileSystemFile)
						{
							FileSystemFile l_file = (FileSystemFile)l_entry;
							if(!l_file.isRevisionable() || !l_file.isCheckedOut())
								l_enableUnlock = true;
						}
						else
							l_enableUnlock = true;
					}
					//everything passed fine, safe to enable
					return l_enableUnlock;
				}
			}
			catch (BridelinException e)
			{
				WebviewUtil.log("RightClickMenuLoadAction:isApplicable", e);
				return false;				//could happen when iterating over selected entries and one doesn't have access
			}
			
			return false;
		}
	}
	
	private class RevisionOperation extends Operation
	{
		/**
		 * Needs a positive count, write rights and only revisionable files. Subclasses call this
		 * first, which is what makes their casts to FileSystemFile hold.
		 */
		public boolean isApplicable()
		{
			try
			{
				if(getNumSelected() > 0 && canWriteAllSelectedEntries())
				{
					for(FileSystemEntry l_entry : getSelectedEntries())
					{
						if(!(l_entry instanceof FileSystemFile) || !((FileSystemFile)l_entry).isRevisionable())
							return false;
					}
					return true;
				}
			}
			catch (BridelinException e)
			{
				WebviewUtil.log("RevisionOperation:isApplicable", e);
				return false;				//could happen when iterating over selected entries and one doesn't have access
			}
			return false;
		}
	}
	
	private class CheckoutOperation extends RevisionOperation
	{
		CheckoutOperation()
		{
			setText(getText("XM_LABEL_CHECKOUT"));
			setUrl("javascript:xy.app.checkout(xy.app.getSelectedEntries())");
		}

		/**
		 * Then refuses if any selected file is already checked out.
		 */
		public boolean isApplicable()
		{
			if(!super.isApplicable())
				return false;
			
			try
			{
				for(FileSystemEntry l_entry : getSelectedEntries())
				{
					if(((FileSystemFile)l_entry).isCheckedOut())
						return false;
				}
			}
			catch(BridelinException e)
			{
				WebviewUtil.log("CheckoutOperation:isApplicable", e);
				return false;
			}
			return true;
		}
	}
		
	private class CheckinOperation extends RevisionOperation
	{
		CheckinOperation()
		{
			setText(getText("XM_LABEL_CHECKIN"));
			setUrl("javascript:xy.app.checkin(xy.app.getSelectedEntries())");
		}

		/**
		 * Every file must be checked out with its version creator equal to the user's principal
		 * ID; one file checked out by someone else hides the item.
		 */
		public boolean isApplicable()
		{
			if(!super.isApplicable())
				return false;
			
			try
			{
				for(FileSystemEntry l_entry : getSelectedEntries())
				{
					FileSystemFile l_file = (FileSystemFile)l_entry;
					if(! l_file.isCheckedOut() || !getUserBase().getPrincipalID().equals(l_file.getFileVersionCreatedBy()) )
						return false;
				}
			}
			catch(BridelinException e)
			{
				WebviewUtil.log("CheckinOperation:isApplicable", e);
				return false;
			}
			return true;
		}
	}
	
	private class CancelCheckoutOperation extends RevisionOperation
	{
		CancelCheckoutOperation()
		{					
			setText(getText("XM_LABEL_CANCEL_CHECKOUT"));
			setUrl("javascript:xy.app.uncheckout(xy.app.getSelectedEntries())");
		}
		
		/**
		 * Same test as check-in: each file checked out and its version creator equal to the user's
		 * principal ID.
		 */
		public boolean isApplicable()
		{
			if(!super.isApplicable())
				return false;
			
			try
			{
				for(FileSystemEntry l_entry : getSelectedEntries())
				{
					FileSystemFile l_file = (FileSystemFile) l_entry;
					if(! l_file.isCheckedOut() || !getUserBase().getPrincipalID().equals(l_file.getFileVersionCreatedBy()) )
						return false;
				}
			}
			catch(BridelinException e)
			{
				WebviewUtil.log("CancelCheckoutOperation:isApplicable", e);
				return false;
			}
			return true;
		}
	}
	
	private class QuickViewOperation extends Operation
	{
		QuickViewOperation()
		{
			setText(getText("XM_LABEL_QUICK_VIEW"));
			setUrl("javascript:xy.app.quickView()");
		}
		
		/**
		 * Needs one entry that is not a folder; reading the folder count runs the shared
		 * permission pass.
		 */
		public boolean isApplicable() throws BridelinException
		{
			return getNumSelected() == 1 && getNumberOfDirectoriesSelected() == 0;
		}
	}

	
	/**
	 * Menus built on first request and reused for the action's lifetime.
	 */
	private Menu m_singleSelectMenu = null;
	private Menu m_mulitpleSelectMenu = null;
	private int m_numSelected;
	private String[] m_selectedEntryNames;
	private FileSystemEntry[] m_selectedEntries;
	/**
	 * Null means not yet computed; each is set once to true or false.
	 */
	private Boolean m_isSelectedSingleEntryInRMSpace = null;
	private Boolean m_isSelectedSingleEntryAnXapp = null;
	
	/**
	 * Tri-state cache: UNKNOWN until the permission pass runs, then YES or NO.
	 */
	private enum CachedPermission { UNKNOWN, YES, NO };
	private CachedPermission m_canDelete = CachedPermission.UNKNOWN;
	private CachedPermission m_canWrite = CachedPermission.UNKNOWN;
	private CachedPermission m_canRead = CachedPermission.UNKNOWN;
	private CachedPermission m_canAdminister = CachedPermission.UNKNOWN;
	private CachedPermission m_canModifyRecordEntries = CachedPermission.UNKNOWN;
	/**
	 * -1 marks the counts as not yet computed; the permission pass sets both to 0 or more.
	 */
	private int m_numDirectoriesSelected = -1;
	private int m_numFilesSelected = -1;
	
	/**
	 * Records an identifier string for this class with ClassVersionCache when the class loads.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/RightClickMenuLoadAction.java#1 $");
	}
}
