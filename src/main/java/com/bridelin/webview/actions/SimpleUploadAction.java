/*
 * Handles a multipart file upload: execute reads the first uploaded stream, resolves the target
 * folder from the requested entry, checks write access (and bandwidth in modes 2 and 3), then
 * creates the file through FileSystem.createFile. On success the created file's name is kept in
 * m_fullPathName, which getIsUploadComplete and getJson later read to choose between the success
 * and error message. Any failure is caught and mapped by exception type to a localized error
 * message. The upload getters read m_handler, so they must only be called after execute has
 * created it.
 */
package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryConditionsException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleUploadAction extends BridelinAction {
	
	/**
	 * Returns "success" only when createFile returns normally; an empty request and every caught
	 * exception set the error path and return "error".
	 */
	public String execute() {
		try {
			m_handler = new MultipartContentHandler(getHttpServletRequest());
			
			// Only the first stream of the multipart body is used; null means the request carried
			// no file part.
			InputStream l_in = m_handler.getNextInputStream();
			if (l_in == null) {
				setErrorMessageInternal(getText("NO_FILE_SELECTED"));
				return "error";
			}
			WebuiLog.logTrace("SimpleUploadAction:41",
										"Attempting simple upload of file: " + getEntryName() + "/" + getUploadFileName());
			
			FileSystemDirectory l_targetDir = getTargetDirectory();
			String l_targetDirName = null;
			// A null directory means the entry was missing or was neither a folder nor a file;
			// throwing here routes it to the PARENT_FOLDER_DOES_NOT_EXIST message in the catch
			// block.
			if (l_targetDir == null) {
				throw new NoSuchParentDirectoryException(getContext());
			}
			
			if (l_targetDir != null) {
				l_targetDirName = l_targetDir.getName();
			}
			
			// The write check runs before the bandwidth check, so a read-only folder reports a
			// permission error even when bandwidth would also be exceeded.
			if (!getContext().isEntryWriteable(l_targetDir)) {
				throw new EntryWriteException(getVServer(), l_targetDirName, getContext());
			}
			
			// Bandwidth limit modes 2 and 3 apply to uploads
			if ( 
			     ((Parameters.getBandwidthLimitsEnabled() == 2) ||
			      (Parameters.getBandwidthLimitsEnabled() == 3)) &&
			     (!getContext().verifyBandwidth(getVServer(), l_targetDirName, getContext()))
				 ) 
			{
				throw new BandwidthExceededException("BANDWIDTH_EXCEEDED", getContext());
			}
				 
			// The handler's stream is passed on unread, so createFile consumes the uploaded bytes
			// directly.
			CreateFileData l_createData = new CreateFileData(
															 getVServer(),
															 l_targetDirName,
															 getUploadFileName(),
															 getUploadContentType(),
															 getUserBase().getPrincipalID(),
															 l_in
															 ); 
			
			l_createData.setOverwriteFlag(true);
			l_createData.setBandwidthUsedFlag(true);
			FileSystemFile l_file = FileSystem.createFile(l_createData, getContext());

			// m_fullPathName is assigned only here, after a successful create, so
			// getIsUploadComplete stays false on every error path.
			m_fullPathName = l_file.getName();
		} catch (Exception l_e) {
			WebuiLog.logTrace("SimpleUploadAction:81",
										"Got an exception of type " + l_e.getClass() + " while uploading a file. Message: "
										+ l_e.getMessage());
			// Each listed exception type maps to a message key; any other type, including runtime
			// exceptions, is only logged and leaves no error message set.
			if (l_e instanceof EntryDeleteException) {
				setErrorMessageInternal(getText("UPLOAD_DELETE"));
			} else if (l_e instanceof RecursiveDeleteException) {
				setErrorMessageInternal(getText("UPLOAD_DELETE"));
			} else if (l_e instanceof EntryLockedException) {
				setErrorMessageInternal(getText("UPLOAD_LOCKED"));
			} else if (l_e instanceof InvalidEntryNameException) {
				setErrorMessageInternal(getText("INVALID_NAME"));
			} else if (l_e instanceof QuotaExceededException) {
				setErrorMessageInternal(getText("NO_ROOM"));
			} else if (l_e instanceof EntryConditionsException) {
				setErrorMessageInternal(getText("UPLOAD_PERMISSIONS"));
			} else if (l_e instanceof NoSuchParentDirectoryException) {
				setErrorMessageInternal(getText("PARENT_FOLDER_DOES_NOT_EXIST"));
			} else if (l_e instanceof EntryWriteException) {
				setErrorMessageInternal(getText("UPLOAD_PERMISSIONS"));
			} else if (l_e instanceof EntryPermissionDeniedException) {
				setErrorMessageInternal(getText("UPLOAD_PERMISSIONS"));
			} else if (l_e instanceof DuplicateEntryException) {
				setErrorMessageInternal(getText("UPLOAD_DIREXISTS"));
			} else if (l_e instanceof BandwidthExceededException) {
				setErrorMessageInternal(getText("BANDWIDTH_EXCEEDED"));
			} else if (l_e instanceof VetoEventException) {
				if (WebuiLog.m_bTraceOn) {
					WebuiLog.logTrace("SimpleUploadAction:109", "Privilege denied: " + l_e.getMessage());
				}
				setErrorMessageInternal(getText("EVENT_VETOED"));
			} else if (l_e instanceof FileNotFoundException) {
				// A missing file stream is reported with the same text as a request with no file
				// part.
				setErrorMessageInternal(getText("NO_FILE_SELECTED"));
			} else {
				WebuiLog.logError("SimpleUploadAction:56", "Unhandled exception while uploading file", l_e);
			}
			return "error";
		}
		return "success";
	}
	
	/**
	* Builds the JSON response describing the result of the upload.
	*/
	public JSONObject getJson() {
	    try {
		JSONObject l_ret = new JSONObject();
		
		// On success the JSON carries fileName and message; otherwise it carries only message. If
		// building it throws JSONException, null is returned.
		if (getIsUploadComplete()) {
		    l_ret.put("fileName", string2HttpSafe(getFullPathName()));
		    l_ret.put("message", getSuccessMessage());
		} else {
		    l_ret.put("message", getErrorMessage());
		}	    
		
		getHttpServletResponse().setContentType("text/html");
		
		return l_ret;
	    } catch (JSONException l_ex) {
		WebuiLog.logError("SimpleUploadAction:177", "Exception generating json object.", l_ex);
		return null;
	    }
	}

	/**
	 * Stays null until execute runs, and the upload getters dereference it without a check.
	 */
	private MultipartContentHandler m_handler = null;
	private String m_fullPathName = null;
	
	public String getUploadContentType() {
		return m_handler.getContentType();
	}
	
	public String getUploadFileName(){
		return m_handler.getSuggestedFileName();
	}	
		
	public boolean getIsUploadComplete() {
		return m_fullPathName != null;
	}
	
	public String getFullPathName() {
		return m_fullPathName;
	}

	public String getSuccessMessage() {
		// The handler's suggested file name goes through makeHtmlSafe before it is placed into the
		// UPLOAD_COMPLETE text.
		return getText(
								"UPLOAD_COMPLETE", 
								new String[]{makeHtmlSafe(m_handler.getSuggestedFileName())});
	}
	
	/**
	* Uses getEntry() in order to find the directory associated with the uploaded file.
	* This directory will be the entry name itself if the entry points to a folder, otherwise
	* it will be the parent directory of the entry name.
	*/
	private FileSystemDirectory getTargetDirectory() throws BridelinException {
		
		// For example, a file entry "/a/b.txt" resolves to the folder found at its parent "/a",
		// while a folder entry "/a" is returned itself; a null entry or any other entry type gives
		// null.
		FileSystemEntry l_entry = getEntry();
		
		FileSystemDirectory l_dir = null;
		if (l_entry != null) {
			if (l_entry instanceof FileSystemDirectory) {
				l_dir = (FileSystemDirectory)l_entry;
			} else if (l_entry instanceof FileSystemFile) {
				String l_parentFullName = FileSystemUtil.getParentFullName(l_entry.getName());
				// The cast assumes the entry found at the parent path is a folder.
				l_dir = (FileSystemDirectory)FileSystem.findEntry(getVServer(), l_parentFullName, false, getContext());
			}
		}
		return l_dir;
	}	

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/SimpleUploadAction.java#1 $");
	}
}
