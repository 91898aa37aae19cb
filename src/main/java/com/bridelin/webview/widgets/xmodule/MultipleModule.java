package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

import org.json.JSONObject;

public abstract class MultipleModule extends ModuleResult {

	/**
	 * Build the JavaScript callback run when the module completes
	 */
	@Override
	public String getCallback() {
		String l_destHandler = null;
		if (getEntryDestination() != null) {
			// Both values go through JSONObject.quote so path characters cannot break out of the
			// script string.
			l_destHandler = "this.entryMoved(" + JSONObject.quote(getEntryName()) + "," + JSONObject.quote(getEntryDestination()) + ");";
		}
		// Falls back to the parent callback only when there is no message, no relocation and no
		// extra actions; otherwise all present parts are joined, message first.
		if (m_messageDisplay == null && l_destHandler == null && m_extraCallbackActions == null) {
			return super.getCallback();
		}
		return
		"function(){" + (m_messageDisplay!=null?m_messageDisplay:"") + (l_destHandler!=null?l_destHandler:"") + (m_extraCallbackActions!=null?m_extraCallbackActions:"")+ "}";
	}

	@Override
	public XModuleButton[] getButtons() {
		if (!isPostback()) {
			return new XModuleButton[] {
					new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"),
					new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit();")
			};
		} else {
			return null;
		}
	}

	public String[] getActionFiles() {
		if (m_actionFiles == null)
			m_actionFiles = actionFilesFromQuery();

		return m_actionFiles;
	}

	/**
	 * This escapes a copy of the cached array, so getActionFiles still returns the
	 * unescaped names.
	 */
	public String[] getEscapedActionFiles() {
		if (m_actionFiles == null)
			m_actionFiles = actionFilesFromQuery();

		String[] l_ret = m_actionFiles.clone();
		for (int i = 0; i < l_ret.length; i++)
			l_ret[i] = ServletUtil.makeHtmlSafe(l_ret[i]);

		return l_ret;
	}

	/**
	 * Set the names of the action files
	 * 
	 * @param p_actionFiles
	 */
	public void setActionFiles(String[] p_actionFiles) {
		m_actionFiles = p_actionFiles;
	}

	/**
	 * Set the names of the action files, given escaped values
	 * 
	 * @param p_actionFiles
	 */
	public void setEscapedActionFiles(String[] p_actionFiles) {
		// The given array is unescaped in place and kept as the action files.
		m_actionFiles = p_actionFiles;
		if (m_actionFiles != null)
			for (int i = 0; i < m_actionFiles.length; i++)
				m_actionFiles[i] = ServletUtil.unescapeHTMLSafe(m_actionFiles[i]);

	}

	/**
	 * Set the number of files specified by the action
	 * 
	 * @param p_numFiles
	 */
	public void setNumFiles(int p_numFiles) {
		m_numFiles = p_numFiles;
	}

	/**
	 * Get the total number of files to act on
	 * 
	 * @return total number of files specified in the query
	 */
	public int getNumFiles() {
		return m_numFiles;
	}

	/**
	 * @return true if this request has a directory specified as its target
	 * @throws BridelinException
	 */
	public boolean isTargetDirectory() throws BridelinException {
		FileSystemEntry l_target = FileSystem.findEntry(getVServer(), getTargetPath(), false, getContext());
		return l_target != null && l_target instanceof FileSystemDirectory;
	}

	/**
	 * The target path as set. If none was set, it's the single action file, or the current entry name when
	 * there are several action files.
	 * 
	 * @return value of targetPath
	 */
	public String getTargetPath() {
		// Worked out once and cached: one action file gives its own path, otherwise the current
		// entry name. With no action files the entry name is used.
		if (m_targetPath == null) {
			String[] l_actionFiles = getActionFiles();
			if (l_actionFiles.length == 1) {
				m_targetPath = l_actionFiles[0];
			} else {
				m_targetPath = getEntryName();
			}
		}

		return m_targetPath;
	}

	public void setTargetPath(String p_targetPath) {
		m_targetPath = p_targetPath;
	}

	public boolean isOverwrite() {
		return m_overwrite;
	}

	public void setOverwrite(boolean p_overwrite) {
		m_overwrite = p_overwrite;
	}

	/**
	 * @return true if a module error has been set
	 */
	public boolean hasModuleError() {
		return m_hasError;
	}

	public String getAppendEntry() {
		String[] l_actionFiles = getActionFiles();
		if (l_actionFiles.length == 1) {
			return FileSystemUtil.getBaseName(l_actionFiles[0]);
		} else {
			return null;
		}
	}

	public String getDestinationCaption() {
		return getText("DESTINATION");
	}

	/**
	 * @return the value of fromDirectory
	 * @throws BridelinException
	 */
	public String getFromDirectory() throws BridelinException {
		FileSystemEntry l_entry = getEntry();
		if (l_entry == null) {
			return null;
		} else if (l_entry instanceof FileSystemDirectory) {
			return l_entry.getName();
		} else {
			// For a file the parent directory is looked up again; null if it cannot be found.
			FileSystemDirectory l_parent = (FileSystemDirectory)FileSystem.findEntry(getVServer(), FileSystemUtil.getParentFullName(l_entry.getName()), false, getContext());
			if (l_parent != null) {
				return l_parent.getName();
			}
		}
		return null;
	}

	/**
	 * Set a success message for the action taken
	 * 
	 * @param p_success
	 */
	protected void setSuccessAndHide(String p_success) {
		setMessageDisplay("this.displaySuccess(" + JSONObject.quote(p_success) + ");");
	}

	/**
	 * Set the error string to be displayed in the module
	 * 
	 * @param p_error
	 */
	protected void setErrorString(String p_error) {
		// Every error path sets the error flag, which move() uses to choose its result.
		setHasModuleError();
		// Only one message is kept; a later call replaces an earlier one.
		setMessageDisplay("this.displayErrorInModule(" + JSONObject.quote(p_error) + ");");
	}

	protected void setErrorAndHide(String p_error) {
		setHasModuleError();
		setMessageDisplay("this.displayError(" + JSONObject.quote(p_error) + ");");
	}

	protected void setHasModuleError() {
		m_hasError = true;
	}

	/**
	 * Load the list of actionFiles from the request parameters.
	 * 
	 * Action files are specified as "file0"..."fileN".
	 * 
	 * @return list of actionFiles
	 */
	protected String[] actionFilesFromQuery() {
		// Reads parameters "file0" up to "file<numFiles-1>"; empty values are skipped, so the
		// result can be shorter than numFiles or empty when numFiles is 0.
		Vector<String> l_actionFiles = new Vector<String>(getNumFiles());

		for (int i = 0; i < getNumFiles(); i++) {
			// A missing parameter is assumed to come back as a non-null value here, since equals
			// is called on it directly.
			String l_fileName = getParam("file" + i);

			if (!l_fileName.equals("")) {
				l_actionFiles.add(l_fileName);
			}
		}

		if (WebuiLog.m_bTraceOn) {
			WebuiLog.logTrace("RequestData:388", "Found " + getNumFiles() + " action files.");
		}

		return l_actionFiles.toArray(new String[l_actionFiles.size()]);
	}

	/**
	 * @param p_addTo
	 * @return add a leading slash if necessary
	 */
	protected String addLeadingSlash(String p_addTo) {
		// Expects a non-null path; "docs" becomes "/docs".
		if (!p_addTo.startsWith("/")) {
			return "/" + p_addTo;
		} else {
			return p_addTo;
		}
	}

	/**
	 * Checks if overwriting p_to with p_from is impossible because one is a file and the other a directory.
	 * 
	 * @param p_from source file system entry
	 * @param p_to destination file system entry
	 * @return true if not possible
	 */
	protected boolean checkOverwrite(FileSystemEntry p_from, FileSystemEntry p_to) {
		// Only a file/directory mismatch counts; a null entry on either side makes this false.
		return (p_from instanceof FileSystemFile && p_to instanceof FileSystemDirectory) || (p_to instanceof FileSystemFile && p_from instanceof FileSystemDirectory);
	}

	/**
	 * Determine if our target destination is in Record management space or not
	 * 
	 * @param p_destination
	 * @return true if this is going to move to RM
	 * @throws BridelinException
	 */
	protected boolean isDestRMSpace(String p_destination) throws BridelinException {
		FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), p_destination, false, getContext());
		return WebviewRMUtil.isRecordManagementSpace(l_entry);
	}

	/**
	 * @return the entryDestination
	 */
	protected String getEntryDestination() {
		return m_entryDestination;
	}

	/**
	 * @param p_destination the entryDestination to set
	 */
	protected void setEntryDestination(String p_destination) {
		m_entryDestination = p_destination;
	}

	/**
	 * @return the messageDisplay
	 */
	protected String getMessageDisplay() {
		return m_messageDisplay;
	}

	/**
	 * @param p_display the messageDisplay to set
	 */
	protected void setMessageDisplay(String p_display) {
		m_messageDisplay = p_display;
	}

	/**
	 * @return the extraCallbackActions
	 */
	public String getExtraCallbackActions() {
		return m_extraCallbackActions;
	}

	/**
	 * @param p_extraCallbackActions the extraCallbackActions to set
	 */
	public void setExtraCallbackActions(String p_extraCallbackActions) {
		m_extraCallbackActions = p_extraCallbackActions;
	}

	private String[] m_actionFiles;
	private int m_numFiles = 0;
	protected String m_targetPath;
	private boolean m_overwrite = false;
	private boolean m_hasError = false;
	private String m_messageDisplay = null;
	private String m_entryDestination = null;
	private String m_extraCallbackActions = null;

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/MultipleModule.java#1 $");
	}

}
