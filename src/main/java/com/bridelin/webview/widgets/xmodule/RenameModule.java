/*
 * Drives a dialog that renames one file system entry in place. The first, non-postback request
 * fills the name field, and the form posts back to rename(), which runs doRename(). doRename()
 * keeps the entry's parent directory and cleans the typed name. It then moves the entry to that
 * name, sets its title and commits the context, turning each kind of failure into its own message.
 * A name clash that may be overwritten sets m_displayOverwrite, which both rename() and
 * getJspPath() read to switch to the overwrite page.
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

import org.json.JSONObject;

public class RenameModule extends MultipleModule {

    public String execute() {
        // Only the first render fills the field; on postback the target path keeps whatever the
        // request supplied.
        if (!isPostback()) {
            String[] l_actionFiles = getActionFiles();
            String l_target = getEntryName();

            // With at least one action file, the first one takes priority over getEntryName(), and
            // the field shows only its base name.
            if (l_actionFiles.length > 0) {
                l_target = l_actionFiles[0];
            }

            setTargetPath(FileSystemUtil.getBaseName(l_target));
            setHelpFile("copy_name.htm");
        }

        return "success";
    }
    
    public String rename() {
        try {
            doRename();
        } catch (BridelinException l_ex) {
            WebuiLog.logError("MoveDialog:72", "Unexpected exception.", l_ex);
            setErrorString(makeHtmlSafe(l_ex.toString()));
        }

        // Both the overwrite prompt and any module error return OVERWRITE; only a rename without
        // errors returns "success".
        if (m_displayOverwrite || hasModuleError()) {
            return OVERWRITE;                
        }
        
        return "success";
    }
    
    @Override
    public String getJspPath() {
        // The overwrite flag is checked before the postback test, so a postback that hit a name
        // clash renders the overwrite page rather than null.
        if (m_displayOverwrite) {
            return "/WEB-INF/webview/xmodule/overwritemultiple.jsp";
        }
        
        if (!isPostback()) {
            return "/WEB-INF/webview/xmodule/rename.jsp";
        }
        
        return null;        
    }

    @Override
    public String getTitle() {
        return getText("RENAME");
    }

    public boolean isDisplayOverwrite() {
        return m_displayOverwrite;
    }

    public void setDisplayOverwrite(boolean p_displayOverwrite) {
        m_displayOverwrite = p_displayOverwrite;
    }
    
    public String getFormAction() {
        return "renameDialog!rename";
    }
    
    public String getListCaption() {
        return "RENAME";
    }
    
    public boolean isRename() {
        return true;
    }
    
    /**
     * Do the actual rename.
     *
     * @throws BridelinException
     */
    protected void doRename() throws BridelinException {
        // Only a fallback: the try block replaces it with the parent of the first action file, and
        // the catch block uses whichever value it holds in messages and lookups.
        String l_destination = getEntryName();
        FileSystemEntry l_entry = null;
        String l_newName = getTargetPath();
        // Trimmed first so that a name made only of spaces counts as empty.
        l_newName = l_newName.trim();
        String l_oldName = null;
        String l_unfixedName = null;

        if ("".equals(l_newName)) {
            setErrorString(getText("NO_VALUE"));
            return;
        }

        try {
            String[] l_actionFiles = getActionFiles();
            String l_entryName = l_actionFiles[0];
            boolean l_bWarning = false;
            l_destination = FileSystemUtil.getParentFullName(l_entryName);
            l_destination = FileSystemUtil.stripTrailingSlash(l_destination);
            l_oldName = FileSystemUtil.getBaseName(l_entryName);
            // The name as typed is kept because it becomes the entry's title and appears in the
            // warning message.
            l_unfixedName = l_newName;
            l_newName = FileSystemUtil.removeInvalidEntryNameCharacters(l_unfixedName);
            // Trimmed again because removing characters can leave spaces at either end.
            l_newName = l_newName.trim();

            if ("".equals(l_newName)) {
                setErrorString(getText("FILE_NAME_NOT_NULL"));
                return;
            }

            // The warning is raised whenever cleaning changed the name, including when exposed
            // spaces were trimmed away.
            l_bWarning = !l_newName.equals(l_unfixedName);
            // For example, parent /docs and name b.txt give /docs/b.txt.
            String l_newPath = l_destination + "/" + l_newName;
            l_entry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());

            if (l_entry == null) {
                // Thrown inside the try block so the catch block below turns it into the
                // entry-not-found message.
                throw new EntryNotFoundException("MoveModule:1398", l_entryName, getContext());
            }

            // Set before the move and cleared in the catch block, so after this method it holds
            // the new path only when every step succeeded.
            setEntryDestination(l_newPath);
            // Moving within the same parent under the new name is what performs the rename;
            // isOverwrite() decides whether an existing entry with that name may be replaced.
            l_entry.move(l_destination, l_newName, isOverwrite());

            // The title takes the name as typed, not the cleaned one.
            RecordUtil.setTitleProperty(l_unfixedName, false, l_entry, getContext());

            // Reached only after both the move and the title update succeed; any exception before
            // this line skips the commit.
            getContext().commitContext();
            WebuiLog.logTrace("MoveModule:608", "Successfully moved file to " + l_newPath);

            if (!l_bWarning) {
                setSuccessAndHide(getText("SUCCESSFUL_RENAME_SINGLE", new String[] {makeHtmlSafe(l_oldName), makeHtmlSafe(l_newName)}));                
            } else {
                setSuccessAndHide(getText("SUCCESSFUL_RENAME_SINGLE_WITH_WARNING", new String[] {makeHtmlSafe(l_unfixedName), makeHtmlSafe(l_oldName), makeHtmlSafe(l_newName)}));
            }
        } catch (Exception l_e) {
            // Cleared so that no destination is reported for a failed rename.
            setEntryDestination(null);

            // A recursive failure is unwrapped to its first nested exception so the type checks
            // below see the underlying cause; RecursiveDeleteException is left as is for its own
            // branch.
            if (l_e instanceof RecursiveException && !(l_e instanceof RecursiveDeleteException)) {
                Enumeration<?> l_enum = ((RecursiveException) l_e).elements();

                if (l_enum.hasMoreElements()) {
                    l_e = (Exception) l_enum.nextElement();
                }
            }

            // Branches are tested in order and the first match wins, so reordering them changes
            // the message for an exception that fits several types.
            if (l_e instanceof DuplicateEntryException) {
                String l_toEntryName = l_destination + "/" + l_newName;
                // The clashing entry is looked up so that checkOverwrite() can compare it with the
                // source entry and decide whether replacing it is allowed.
                FileSystemEntry l_toEntry = FileSystem.findEntry(getVServer(), l_toEntryName, false, getContext());

                if (checkOverwrite(l_entry, l_toEntry)) {
                    setErrorString(getText("OVERWRITE_NOT_POSSIBLE"));
                } else {
                    // No error is set here, so rename() returns OVERWRITE and getJspPath() shows
                    // the overwrite page for a retry.
                    m_displayOverwrite = true;
                }
            } else if (l_e instanceof MoveCopyToSubdirectoryException) {
                setErrorString(getText("COPYMOVE_MESSAGE"));
            } else if (l_e instanceof InvalidEntryNameException) {
                setErrorString(getText("INVALID_NAME"));
            } else if (l_e instanceof NoSuchParentDirectoryException) {
                setErrorString(getText("ERROR_DEST_DNE", new String[] { makeHtmlSafe(l_destination) }));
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
            } else if (isDestRMSpace(l_destination) && (Object) l_e instanceof PrepareException) {
                //If the destination is a RM location, 
                //report an error if the move fails a policy
                setErrorString(getText("INVALID_RM_POLICY"));
            } else if (l_e instanceof BridelinException && ((BridelinException) l_e).isWrappedInstanceOf(TransactionLimitExceededException.class)) {
                if (WebuiLog.m_bTraceOn) {
                    WebuiLog.logTrace("MoveModule:275", "TransactionalLimitExceeced");
                }

                setErrorString(getText("TRANSACTION_LIMIT_EXCEEDED"));
            } else if (l_e instanceof BridelinException && ((BridelinException) l_e).isWrappedInstanceOf(EntryMissingException.class)) {
                if (WebuiLog.m_bTraceOn) {
                    WebuiLog.logTrace("MoveModule:254", "Entry missing");
                }

                setErrorString(getText("XM_ERROR_ENTRY_MISSING"));
            } else if(l_e instanceof VetoEventException) {
                if (WebuiLog.m_bTraceOn) {
                    WebuiLog.logTrace("MoveModule:283", "Privilege denied: " + l_e.getMessage());                    
                }
                setErrorString(getText("EVENT_VETOED"));
            } else if(l_e instanceof EntryNotFoundException) {
                EntryNotFoundException l_exNotFound = (EntryNotFoundException) l_e;
                // Unlike the other branches, this one reports through setErrorAndHide() with a
                // JSON-quoted message.
                setErrorAndHide(JSONObject.quote(getText("error.EntryNotFound", new String[] {makeHtmlSafe(l_exNotFound.getEntryName())})));
            } else {
                // Any exception not matched above, including unchecked ones, gets the generic
                // message and is logged with its stack trace.
                setErrorString(getText("MOVE_PROBLEM"));
                WebuiLog.logError("MOveModule:289", "Move failed", l_e);
            }
        }
    }

    /**
     * Result name that rename() returns both for the overwrite prompt and for errors.
     */
    public static final String OVERWRITE = "overwrite";
    /**
     * Set by a clash that may be overwritten or through its setter; read by rename() and
     * getJspPath().
     */
    private boolean m_displayOverwrite = false;

    static {
        // Registers this class's identifier string with ClassVersionCache when the class loads.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/RenameModule.java#1 $");
    }
}
