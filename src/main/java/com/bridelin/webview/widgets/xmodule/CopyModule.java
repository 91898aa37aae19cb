/*
 * Copies one or more selected entries into a target folder, or, when exactly one entry is
 * selected, to a single target path that gives the copy a new name. execute prepares the first
 * display, and copy runs doCopy and turns its outcome into a result string. doCopy looks up each
 * entry, copies it with copyToLocal, and re-applies records-management classification when both
 * the source and the copy lie in records-management space. It commits the context once after the
 * loop and maps any failure to localized error text. A duplicate target sets m_displayOverwrite,
 * which both copy and getJspPath read to switch to the overwrite page.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrepareException;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.MoveCopyToSubdirectoryException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.ClassificationPolicyVetoEventException;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.EntryNotFoundException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewRMUtil;

import java.util.Enumeration;

import org.json.JSONObject;

public class CopyModule extends MultipleModule
{
	/**
	 * Only an array of length one counts as a single copy; a null array gives false.
	 */
	protected boolean isSingleCopy() {
		return (this.getActionFiles() != null && this.getActionFiles().length == 1);
	}

	public String execute()
	{
		// The help file is set only on the first request, not on postbacks.
		if(!this.isPostback()) {
		  this.setHelpFile("copy_name.htm");
		}

		return "success";
	}

	public String copy()
	{
		try {
			this.doCopy();
		}
		catch(BridelinException l_ex) {
			// Catches a BridelinException that escapes doCopy, for example from the target lookup
			// in its duplicate-entry handling; the message is HTML-escaped before it is shown.
			WebuiLog.logError("CopyDialog:74", "Unexpected exception.", l_ex);
			this.setErrorString(makeHtmlSafe(l_ex.toString()));
	
		}

		// "success" needs both no overwrite prompt and no module error, so a plain error set by
		// doCopy also yields OVERWRITE.
		if(!m_displayOverwrite && !this.hasModuleError())
			return "success";
		
		return OVERWRITE;
	}
	
	public String getJspPath()
	{
		// The overwrite page takes priority; a postback without an overwrite prompt returns null,
		// so no JSP is rendered.
		if(m_displayOverwrite)
	  	return "/WEB-INF/webview/xmodule/overwritemultiple.jsp";
		else if(!isPostback())
  		return "/WEB-INF/webview/xmodule/multiplemodule.jsp";
  	else
  		return null;
	}
	
	public String getTitle()
	{
		return this.getText("COPY");
	}

	/**
	 * The default is computed only when no target is set and exactly one file is selected, e.g.
	 * "/docs/a.txt" gives "/docs/" plus the localized COPY_OF_FILE text built from "a.txt".
	 */
	public String getTargetPath()
	{
		// Default target for a single file: "copy of" the file in the same folder
		if(m_targetPath == null) {
			String[] l_actionFiles = this.getActionFiles();
			if(l_actionFiles.length == 1) {
				String l_newFileName = this.getText("COPY_OF_FILE", new String[]{ FileSystemUtil.getBaseName(l_actionFiles[0]) });
				String l_parent = FileSystemUtil.getParentFullName(l_actionFiles[0]);
				// A root parent already ends in "/", so the name is appended without a second
				// slash.
				if(!l_parent.equals("/"))
					this.setTargetPath(l_parent + "/" + l_newFileName);
				else
					this.setTargetPath("/" + l_newFileName);
			}
		}
		// Returns the value held by the superclass, which setTargetPath above may have just filled
		// in.
		return super.getTargetPath();
	}
	
	/**
	 * Reports every outcome through setErrorString, setSuccessAndHide, setErrorAndHide or
	 * m_displayOverwrite rather than by throwing; only the lookup inside the duplicate-entry
	 * branch can still throw out of it.
	 */
	private void doCopy() throws BridelinException
	{
		String l_targetPath = this.getTargetPath();
		// Check input
		if("".equals(l_targetPath)) {
			// An empty target stops here with the NO_VALUE error before any entry is looked up.
			this.setErrorString(this.getText("NO_VALUE"));
			return;
		}
		else
			l_targetPath = addLeadingSlash(l_targetPath);

		// Local variable for the Exception section.
		FileSystemEntry l_entry = null;
		// These are declared outside the try so the catch block knows which entry and destination
		// name were in use when the failure happened.
		String l_entryName = null;
		String l_destinationName = null;
		// For several entries the target path itself is the destination folder, and each copy
		// keeps its own base name.
		String l_destination = l_targetPath;

		try {
			String l_newName = "";
			String l_oldName = "";
			String[] l_actionFiles = this.getActionFiles();
			boolean l_singleCopy = this.isSingleCopy();

			if(l_singleCopy) {
				// A single copy splits the target into folder and name, e.g. "/docs/b.txt" gives
				// destination "/docs" and new name "b.txt".
				l_destination = FileSystemUtil.getParentFullName(l_targetPath);
				l_newName = FileSystemUtil.getBaseName(l_targetPath);
				l_oldName = FileSystemUtil.getBaseName(l_actionFiles[0]);
			}

			for(int i = 0; i < l_actionFiles.length; i++) {
				l_entryName = l_actionFiles[i];
				l_entry = FileSystem.findEntry(this.getVServer(), l_entryName, false, this.getContext());
				// A null result means the entry was removed after it was selected; the thrown
				// EntryNotFoundException is reported by the catch block below.
				if(l_entry == null) {
					// The entry was deleted from underneath us.
					throw new EntryNotFoundException("Details:1113", l_entryName, this.getContext());
				}
				l_destinationName = (l_singleCopy) ? l_newName : FileSystemUtil.getBaseName(l_entryName);

				// Passes the selected version, the user's principal ID and the overwrite flag; the
				// returned entry is the copy that may then receive classification.
				FileSystemEntry l_fsDest = l_entry.copyToLocal(this.getVersion(), this.getVServer(), l_destination, l_destinationName, this.getUserBase().getPrincipalID(), this.isOverwrite());
				// Classification is copied only when source and copy are both in
				// records-management space; any other copy goes straight to the next entry.
				if(!WebviewRMUtil.isRecordManagementSpace(l_entry) || !WebviewRMUtil.isRecordManagementSpace(l_fsDest))
					// not RM-to-RM copies
					continue;
				if(l_entry instanceof FileSystemDirectory) {
					// The checks run in order and only the first match is applied, so a source
					// that is a record category is never also made a record folder or series.
					if (RecordsManager5015.isRecordCategory((FileSystemDirectory)l_entry, this.getContext()))
						RecordsManager5015.makeRecordCategory((FileSystemDirectory)l_fsDest, this.getContext());
					else if (RecordsManager5015.isRecordFolder((FileSystemDirectory)l_entry, this.getContext()))
						RecordsManager5015.makeRecordFolder((FileSystemDirectory)l_fsDest, this.getContext());
					else if (RecordsManager5015.isSeries((FileSystemDirectory)l_entry))
						RecordsManager5015.makeSeries((FileSystemDirectory)l_fsDest, this.getContext());
				}
				else if(l_entry instanceof FileSystemFile) {
					// Physical and email records are tested before plain records, so only the most
					// specific matching kind is applied to the copy.
					if (RecordsManager5015.isPhysicalRecord((FileSystemFile)l_entry, this.getContext()))
						RecordsManager5015.makePhysicalRecord((FileSystemFile)l_fsDest, this.getContext());
					else if (RecordsManager5015.isEmailRecord((FileSystemFile)l_entry, this.getContext()))
						RecordsManager5015.makeEmailRecord((FileSystemFile)l_fsDest, this.getContext());
					else if (RecordsManager5015.isRecord((FileSystemFile)l_entry, this.getContext()))
						RecordsManager5015.makeRecord((FileSystemFile)l_fsDest, this.getContext());
				}
			}

			// Try to commit
			this.getContext().commitContext();

			// Reached only if every copy and the commit succeeded; an exception in any entry skips
			// the commit and the success message.
			if(l_singleCopy) {
				this.setSuccessAndHide( this.getText("SUCCESSFUL_COPY_SINGLE", new String[]{ ServletUtil.makeHtmlSafe(l_oldName), ServletUtil.makeHtmlSafe(l_destination+"/"+l_newName) }) );
			}
			else {
				// The multiple-copy message shows the count of selected entries and only the last
				// segment of the destination folder.
				this.setSuccessAndHide( this.getText("SUCCESSFUL_COPY_MULTIPLE", new String[]{ Integer.toString(l_actionFiles.length), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_destination)) }) );
			}

		}
		catch (Exception e) {
			Exception l_e = e;

			// A RecursiveException is replaced by its first nested exception so the checks below
			// match the underlying cause; RecursiveDeleteException is kept intact because it has
			// its own message.
			if((l_e instanceof RecursiveException) && !(l_e instanceof RecursiveDeleteException)) {
				Enumeration l_enum = ((RecursiveException)l_e).elements();
				if(l_enum.hasMoreElements()) {
					l_e = (Exception)l_enum.nextElement();
				}
			}

			if(l_e instanceof DuplicateEntryException) {
				String l_toEntryName = l_destination+"/"+l_destinationName;
				// Looks up the entry that already sits at the target so checkOverwrite can compare
				// it with the source; when checkOverwrite returns false, the overwrite prompt is
				// flagged instead of an error.
				FileSystemEntry l_toEntry = FileSystem.findEntry(this.getVServer(), l_toEntryName, false, this.getContext());
				if(this.checkOverwrite(l_entry, l_toEntry)) {
					this.setErrorString(this.getText("OVERWRITE_NOT_POSSIBLE"));
				}
				else {
					m_displayOverwrite = true;
				}
			}
			else if(l_e instanceof MoveCopyToSubdirectoryException) {
				this.setErrorString(this.getText("COPYMOVE_MESSAGE"));
			}
			else if(l_e instanceof InvalidEntryNameException) {
				this.setErrorString(this.getText("INVALID_NAME"));
			}
			else if(l_e instanceof NoSuchParentDirectoryException) {
				this.setErrorString(this.getText("PARENT_FOLDER_DOES_NOT_EXIST"));
			}
			else if(l_e instanceof QuotaExceededException) {
				this.setErrorString(this.getText("NO_ROOM"));
			}
			else if (l_e instanceof EntryLockedException) {
				this.setErrorString(this.getText("COPY_LOCKED"));
			}
			else if (l_e instanceof RecursiveDeleteException) {
				this.setErrorString(this.getText("ERROR_DELETING_EXISTING"));
			}
			else if (l_e instanceof EntryPermissionDeniedException) {
				this.setErrorString(this.getText("COPY_PERMISSIONS"));
			}
			else if (l_e instanceof InvalidClassificationActionException) {
				this.setErrorString(this.getText("INVALID_CLASSIFICATION"));
			}
			else if (this.isDestRMSpace(l_destination)
					&& (Object) l_e instanceof PrepareException) {
				// A PrepareException maps to INVALID_RM_POLICY only when the destination is in
				// records-management space; otherwise it can still match the classification-veto
				// check below or fall through to COPY_PROBLEM.
				this.setErrorString(this.getText("INVALID_RM_POLICY"));
			}
			else if (l_e instanceof BridelinException
					&& ((BridelinException)l_e).isWrappedInstanceOf(TransactionLimitExceededException.class)) {
				
				if (WebuiLog.m_bTraceOn)
					WebuiLog.logTrace("Details:1207", "TransactionalLimitExceeced");
				
				this.setErrorString(this.getText("TRANSACTION_LIMIT_EXCEEDED"));

			} else if (l_e instanceof BridelinException
					&& ((BridelinException) l_e).isWrappedInstanceOf(EntryMissingException.class)) {
				if (WebuiLog.m_bTraceOn)
					WebuiLog.logTrace("Details:294","Entry missing");
				
				this.setErrorString(this.getText("XM_ERROR_ENTRY_MISSING"));
			} else if (l_e instanceof VetoEventException) {
				if (WebuiLog.m_bTraceOn)
					WebuiLog.logTrace("Details:1037",
							"Privilege denied: " + l_e.getMessage());
				
				this.setErrorString(this.getText("EVENT_VETOED"));
			} else if (l_e instanceof EntryNotFoundException) {
				EntryNotFoundException l_exNotFound = (EntryNotFoundException) l_e;
				// This error is JSON-quoted and set with setErrorAndHide, unlike the plain error
				// strings in the other branches.
				this.setErrorAndHide(JSONObject.quote(this.getText("error.EntryNotFound",
						new String[] { makeHtmlSafe(l_exNotFound.getEntryName()) })));
			} else if((Object) l_e instanceof PrepareException && ((PrepareException) (Object) l_e).contains(ClassificationPolicyVetoEventException.class)) {
				this.setErrorString(this.getText("XM_ERROR_COPY_CLASSIFICATION"));
				WebuiLog.logError("CopyModule:292", "PrepareException while copying directory", l_e);
			}
			else {
				// Any failure not matched above gets a generic message and is logged with its
				// exception.
				this.setErrorString(this.getText("COPY_PROBLEM"));
				WebuiLog.logError("Details:578", "Copy failed", l_e);
			}
		}
	}
	
	public int getVersion() { return m_version; }
	public void setVersion(int version) { m_version = version; }
	
	public boolean isDisplayOverwrite() { return m_displayOverwrite; }
	public void setDisplayOverwrite(boolean v) { m_displayOverwrite = v; }

  public String getFormAction() {
		return "copyDialog!copy";
  }
	
	public String getListCaption() {
		return "COPY";
	}

	/**
	 * Starts at -1 unless the form binds a version; the value is passed unchanged to copyToLocal.
	 */
	private int m_version = -1;
	/**
	 * Result name that copy returns for both the overwrite prompt and plain errors.
	 */
	public final static String OVERWRITE = "overwrite";
	private boolean m_displayOverwrite = false;
	
	static {
		// Registers this class's version identifier with ClassVersionCache when the class loads.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/CopyModule.java#1 $");
	}
}
