/*
 * Moves one or more selected storage entries to a target path and reports the outcome as a
 * JavaScript message for the dialog. move() runs doMove(), which works out the destination folder
 * and new name, moves each entry, sets its title property and commits the context once at the end.
 * It then builds a success message, or maps the failure to an error text or to the overwrite
 * prompt. The m_displayOverwrite flag that doMove sets decides both the result name move() returns
 * and the page getJspPath() picks.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrepareException;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.MoveCopyToSubdirectoryException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.webui.EntryNotFoundException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.recordManagement.RecordUtil;

import java.util.Enumeration;

public class MoveModule extends MultipleModule {

	public static final String OVERWRITE = "overwrite";

	/**
	 * Show the move form, setting its help file on the first request.
	 * 
	 * @return "success"
	 */
	public String execute() {
		// The help file is set only on the first request and not on a postback.
		if (!isPostback()) {
			setHelpFile("copy_name.htm");
		}
		return "success";
	}

	/**
	 * Move a set of files to a target location. If the move succeeds, just return success. If it fails
	 * due to duplicate entry problems, display overwrite error. Otherwise, just display the received error.
	 * 
	 * @return "overwrite" or "success"
	 */
	public String move() {
		// doMove catches every Exception inside its own try, so a BridelinException reaching this
		// point comes from its catch block, such as the entry lookups made while handling the
		// first failure.
		try {
			doMove();
		} catch (BridelinException l_ex) {
			WebuiLog.logError("MoveDialog:72", "Unexpected exception.", l_ex);
			setErrorString(makeHtmlSafe(l_ex.toString()));
		}

		// Both error setters mark hasModuleError, so an error and the overwrite prompt share the
		// "overwrite" result.
		if (m_displayOverwrite || hasModuleError()) {
			return "overwrite";
		} else {
			return "success";
		}
	}

	@Override
	public String getJspPath() {
		// The overwrite prompt wins over the other pages; a postback that needs no prompt gets
		// null.
		if (m_displayOverwrite) {
			return "/WEB-INF/webview/xmodule/overwritemultiple.jsp";
		} else if (!isPostback()) {
			return "/WEB-INF/webview/xmodule/multiplemodule.jsp";
		} else {
			return null;
		}

	}

	@Override
	public String getTitle() {
		return getText("MOVE");
	}

	public boolean isDisplayOverwrite() {
		return m_displayOverwrite;
	}

	public void setDisplayOverwrite(boolean p_displayOverwrite) {
		m_displayOverwrite = p_displayOverwrite;
	}

	public String getFormAction() {
		return "moveDialog!move";
	}

	public String getListCaption() {
		return "MOVE";
	}

	/**
	 * Handle the move operation. If the move succeeds, just return success. If it fails
	 * due to duplicate entry problems, display overwrite error. Otherwise, just display the received error.
	 * 
	 * @throws BridelinException
	 */
	protected void doMove() throws BridelinException {
		// For a move of several entries, this raw target stays the destination apart from the
		// slash clean-up below.
		String l_targetPath = getTargetPath();
		String l_destination = l_targetPath;
		String l_rootEntryName = getEntryName();

		// Used in error handling
		FileSystemEntry l_entry = null;
		String l_newName = null;
		String l_oldName = null;
		String l_unfixedName = null;

		// An empty target sets an error and returns before any entry is looked up.
		if ("".equals(l_targetPath)) {
			setErrorString(getText("NO_VALUE"));
			return;
		}

		try {
			String[] l_actionFiles = getActionFiles();

			// actionFilesFromQuery drops empty fileN parameters, so this array can be empty even
			// when numFiles is positive.
			if ((l_actionFiles == null) || (l_actionFiles.length == 0)) {
				setErrorString(getText("MOVE_PROBLEM"));
				WebuiLog.logError("MoveModule:145", "Move failed, no action files");
				return;
			}

			boolean l_singleMove = isSingleMove();
			boolean l_bWarning = false;

			l_targetPath = addLeadingSlash(l_targetPath);

			// For a single move, "/a/b/new.txt" gives destination "/a/b" and name "new.txt".
			// "/a/b/" keeps the folder and takes the source's base name, e.g. "/x/old.txt" gives
			// "old.txt".
			if (l_singleMove) {
				if (!l_targetPath.endsWith("/")) {
					l_destination = FileSystemUtil.getParentFullName(l_targetPath);
					l_newName = FileSystemUtil.getBaseName(l_targetPath);
				} else {
					l_destination = l_targetPath;
					l_newName = FileSystemUtil.getBaseName(l_actionFiles[0]);
				}
			}

			// A leading slash is added and a trailing one stripped, so destination + "/" + name
			// has exactly one separator.
			l_destination = addLeadingSlash(l_destination);
			l_destination = FileSystemUtil.stripTrailingSlash(l_destination);

			// l_entry, l_oldName and l_newName keep the values of the last entry tried, which the
			// catch block and the success message then use.
			for (String l_entryName : l_actionFiles) {
				l_oldName = FileSystemUtil.getBaseName(l_entryName);
				l_entry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());

				// A missing source throws, and the catch block turns it into the
				// error.EntryNotFound message.
				if (l_entry == null) {
					throw new EntryNotFoundException("MoveModule:1398", l_entryName, getContext());
				}

				if (l_singleMove) {
					l_unfixedName = l_newName;
				} else {
					l_unfixedName = FileSystemUtil.getBaseName(l_entryName);
				}
				// Invalid characters are removed from the name. The warning flag latches true once
				// any name changes and is never reset.
				l_newName = FileSystemUtil.removeInvalidEntryNameCharacters(l_unfixedName);

				if (!l_bWarning) {
					l_bWarning = !l_newName.equals(l_unfixedName);
				}

				// The entry being viewed matches when it is this entry or lies under it at a path
				// boundary. For example, root "/a/b/c" matches entry "/a/b" because charAt(4) is
				// '/', but "/a/bc" does not. With destination "/d" and name "b", "/d/b" is
				// recorded, and only the first match is kept.
				if (getEntryDestination() == null && l_rootEntryName.startsWith(l_entryName)
						&& (l_rootEntryName.length() == l_entryName.length() || l_rootEntryName.charAt(l_entryName.length()) == '/')) {
					setEntryDestination(l_destination + "/" + l_newName);
				}

				// A name clash is handled below as a DuplicateEntryException, using the request's
				// overwrite flag.
				moveEntry(l_destination, l_entry, l_newName);

				// The title is set from the unfixed name, so it keeps any characters that were
				// removed from the entry name.
				RecordUtil.setTitleProperty(l_unfixedName, false, l_entry, getContext());
			}

			// The commit runs only after every entry has moved, so any exception in the loop skips
			// it.
			getContext().commitContext();

			if (l_singleMove) {
				WebuiLog.logTrace("MoveModule:608", "Successfully moved file to " + l_targetPath);
			} else {
				WebuiLog.logTrace("MoveModule:611", "Successfully moved " + l_actionFiles.length + " files to " + l_targetPath);
			}

			// The single-move text names the source's base name and the destination folder. The
			// warning variant also gives the requested name before it was fixed.
			if (l_singleMove) {
				if (!l_bWarning) {
					setSuccessAndHide(getText("SUCCESSFUL_MOVE_SINGLE", new String[] {
							makeHtmlSafe(l_oldName), makeHtmlSafe(l_destination)
					}));
				} else {
					setSuccessAndHide(getText("SUCCESSFUL_MOVE_SINGLE_WITH_WARNING", new String[] {
							makeHtmlSafe(l_unfixedName), makeHtmlSafe(l_oldName), makeHtmlSafe(l_destination)
					}));
				}
			} else {
				// The text for several entries gives the count of action files and the
				// destination.
				String[] l_strArgs = new String[] {
						Integer.toString(l_actionFiles.length), makeHtmlSafe(l_destination)
				};

				if (!l_bWarning) {
					setSuccessAndHide(getText("SUCCESSFUL_MOVE_MULTIPLE", l_strArgs));
				} else {
					setSuccessAndHide(getText("SUCCESSFUL_MOVE_MULTIPLE_WITH_WARNING", l_strArgs));
				}
			}
		} catch (Exception e) {
			Exception l_e = e;
			// This clears the recorded destination so the callback does not report entryMoved
			// after a failure.
			setEntryDestination(null);
			// A RecursiveException is replaced by its first element so the mapping below sees the
			// underlying cause. RecursiveDeleteException is excluded because it has its own
			// message.
			if ((l_e instanceof RecursiveException) && !(l_e instanceof RecursiveDeleteException)) {
				Enumeration<?> l_enum = ((RecursiveException) l_e).elements();

				if (l_enum.hasMoreElements()) {
					l_e = (Exception) l_enum.nextElement();
				}
			}

			// The entry already at the clash path is looked up. If one side is a file and the
			// other a directory, overwriting is refused; otherwise the flag makes move() show the
			// overwrite prompt.
			if (l_e instanceof DuplicateEntryException) {
				String l_toEntryName = l_destination + "/" + l_newName;
				FileSystemEntry l_toEntry = FileSystem.findEntry(getVServer(), l_toEntryName, false, getContext());

				if (checkOverwrite(l_entry, l_toEntry)) {
					setErrorString(getText("OVERWRITE_NOT_POSSIBLE"));
				} else {
					m_displayOverwrite = true;
				}
			} else if (l_e instanceof MoveCopyToSubdirectoryException) {
				setErrorString(getText("COPYMOVE_MESSAGE"));
			} else if (l_e instanceof InvalidEntryNameException) {
				setErrorString(getText("INVALID_NAME"));
			} else if (l_e instanceof NoSuchParentDirectoryException) {
				setErrorString(getText("ERROR_DEST_DNE", new String[] {
					makeHtmlSafe(l_destination)
				}));
			} else if (l_e instanceof EntryLockedException) {
				setErrorString(getText("MOVE_LOCK_PROBLEM"));
			} else if (l_e instanceof RecursiveDeleteException) {
				setErrorString(getText("ERROR_DELETING_EXISTING"));
			} else if (l_e instanceof EntryDeleteException) {
				setErrorString(getText("ERROR_DELETING_MOVED"));
			} else if (l_e instanceof EntryPermissionDeniedException) {
				setErrorString(getText("MOVE_PERMISSIONS"));
			} else if (l_e instanceof QuotaExceededException) {
				setErrorString(getText("NO_ROOM"));
			} else if (l_e instanceof InvalidClassificationActionException) {
				setErrorString(getText("INVALID_CLASSIFICATION"));
			} else if (isDestRMSpace(l_destination) && l_e instanceof PrepareException) {
				setErrorString(getText("INVALID_RM_POLICY"));
			} else if ((l_e instanceof BridelinException) && ((BridelinException) l_e).isWrappedInstanceOf(TransactionLimitExceededException.class)) {
				if (WebuiLog.m_bTraceOn) {
					WebuiLog.logTrace("MoveModule:275", "TransactionalLimitExceeced");
				}
				setErrorString(getText("TRANSACTION_LIMIT_EXCEEDED"));
			} else if ((l_e instanceof BridelinException) && ((BridelinException) l_e).isWrappedInstanceOf(EntryMissingException.class)) {
				if (WebuiLog.m_bTraceOn) {
					WebuiLog.logTrace("MoveModule:283", "Entry missing");
				}
				setErrorString(getText("XM_ERROR_ENTRY_MISSING"));
			} else if (l_e instanceof VetoEventException) {
				if (WebuiLog.m_bTraceOn) {
					WebuiLog.logTrace("MoveModule:283", "Privilege denied: " + l_e.getMessage());
				}
				setErrorString(getText("EVENT_VETOED"));
			} else if (l_e instanceof EntryNotFoundException) {
				// An entry that is not found uses setErrorAndHide rather than an in-module error.
				EntryNotFoundException l_exNotFound = (EntryNotFoundException) l_e;
				setErrorAndHide(getText("error.EntryNotFound", new String[] {
					makeHtmlSafe(l_exNotFound.getEntryName())
				}));
			} else {
				// Anything unmapped gets a generic message and is logged with its stack trace.
				setErrorString(getText("MOVE_PROBLEM"));
				WebuiLog.logError("MOveModule:289", "Move failed", l_e);
			}
		}
	}

	/**
	 * Perform the move operation
	 * 
	 * @param p_destination
	 * @param p_entry
	 * @param p_newName
	 * @throws BridelinException
	 */
	protected void moveEntry(String p_destination, FileSystemEntry p_entry, String p_newName) throws BridelinException {
		// This hook passes the folder, the cleaned name and the request's overwrite flag straight
		// to the entry's move.
		p_entry.move(p_destination, p_newName, isOverwrite());
	}

	/**
	 * @return true if exactly one entry is being moved
	 */
	protected boolean isSingleMove() {
		// getActionFiles loads the list from the query on first use and caches it, so repeated
		// calls read the same array.
		return getActionFiles().length == 1;
	}

	/**
	 * This is false by default and set to true by doMove only for a clash that can be overwritten,
	 * or through the setter.
	 */
	private boolean m_displayOverwrite = false;

	static {
		// This registers the class's version string with ClassVersionCache when the class loads.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/MoveModule.java#1 $");
	}
}
