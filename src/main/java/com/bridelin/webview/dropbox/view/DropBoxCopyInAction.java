/*
 * Copies files or folder contents the user selects into a drop box as submissions filed under that
 * user's own folder. `loadBox` loads the drop box and resolves the user's folder as the copy
 * target. `copy` reloads that state and then runs `doCopy`. `doCopy` expands any selected folders
 * into their files and copies each file into the target under a submission name. It then registers
 * the copies with the drop box, stamps each submission with the form description and commits the
 * context. Failures never propagate: they are mapped to a localized error message that `copy`
 * detects through `hasModuleError`.
 */
package com.bridelin.webview.dropbox.view;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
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
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.EntryNotFoundException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.dropbox.DropBoxEntry;
import com.bridelin.webview.dropbox.DropBoxFolder;
import com.bridelin.webview.widgets.xmodule.CopyModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import org.json.JSONObject;

public class DropBoxCopyInAction extends CopyModule
{
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/view/DropBoxCopyInAction.java#1 $");
    }

    /**
     * Shared by `getCopyInURL` and `getFormAction`, so the link that opens the module and the form
     * it submits both go to the same action path.
     */
    public static final String ACTION_PATH = "dropBoxCopyIn";
    
    
    /**
     * Builds the URL from the entry name and this path, taking the security token from whatever
     * action is current on the request.
     */
    public static String getCopyInURL(String p_entryName)
    {
        return getActionPath(p_entryName, ACTION_PATH, BridelinAction.getCurrentAction().
                getSecurityToken());
    }

    public String getJspPath()
    {
        return "/WEB-INF/webview/xmodule/dropboxCopyIn.jsp";
    }

    
    public String getTitle()
    {
        return getText("XM_COPY_FROM");
    }
    
    /**
     * The result string comes straight from `loadBox`: "success", or "error" once an error message
     * is already set.
     */
    public String execute()
    {
        setHelpFile("using_dropbox.htm");
        return loadBox();
    }
    
    /**
     * The "!copy" suffix makes the form submission run `copy()` rather than `execute()`.
     */
    public String getFormAction()
    {
        return ACTION_PATH+"!copy";
    }

    /**
     * Reads from `m_box`, so it is only usable after `loadBox` has succeeded.
     */
    public String getDropBoxTitle()
    {
        return m_box.getConfig().getTitle();
    }
    
    /**
     * After `loadBox` this is the name of the current user's folder directory inside the drop box.
     */
    public String getTargetPath()
    {
        return m_targetPath;
    }
    
    public String getDescription()
    {
        return m_description;
    }
    
    public void setDescription(String p_description)
    {
        m_description = p_description;
    }
    
    
    //METHODS USED FOR ACTUAL COPY
    
    public String copy()
    {
        // The box is loaded again on submission, so `m_box` and the target path come from the
        // current user's folder and replace any earlier value.
        String l_valid = loadBox();
        if (!"success".equals(l_valid))
        {
            return l_valid;
        }
        
        WebviewUtil.log("DropBoxCopyInAction:103", "Dropbox submission to target = " + 
                getTargetPath() + "; actionFiles = " + Arrays.toString(getActionFiles()) +
                 "; dropbox title = " + getDropBoxTitle());
        // `doCopy` reports failure only by setting an error string, never by returning or
        // throwing, which is why the module error flag is checked next.
        doCopy();
        if (hasModuleError())
        {
            //error has already been injected into error stack from doCopy.
            return "error";
        }
        return "success";
    }
    
    private void doCopy()
    {
        // Rejects a null selection or one whose first name is blank. An empty array gets past this
        // check and is caught by the no-files check below.
        if (getActionFiles() == null || 
                (getActionFiles().length > 0 && getActionFiles()[0].trim().length() == 0))
        {
            setErrorString(getText("XM_ERROR_DROPBOX_MUST_SELECT_FILES"));
            return;
        }
        
        try
        {
            // Each selected folder is replaced by its readable file entries, so the loop below
            // sees files and plain entries only.
            FileSystemEntry[] l_entries = getFileOrFlattenedDirectoryContents(getActionFiles());
            if (l_entries == null || l_entries.length == 0)
            {
                setErrorString(getText("XM_MESSAGE_DROPBOX_ERROR_NO_FILES"));
                return;
            }
            
            ArrayList<FileSystemEntry> l_newEntries = new ArrayList<FileSystemEntry>();
            
            // The cast assumes the user-folder path resolved by `loadBox` is a directory.
            FileSystemDirectory l_targetDir = (FileSystemDirectory)FileSystem.findEntry(
                    getVServer(), getTargetPath(), false, getContext());
            
            for(FileSystemEntry l_entry : l_entries)
            {
                if (l_entry != null)
                {
                    // The destination name is derived from the source's base name within the
                    // target directory, not from its full path. For example, "/a/report.txt" is
                    // submitted under a name based on "report.txt".
                    String l_destinationName = 
                            DropBox.getUniqueFileNameForSubmission(
                            getContext(), getVServer(), l_targetDir, 
                            FileSystemUtil.getBaseName(l_entry.getName()));
                    
                    // The overwrite flag and version come from the module state. Each copy is
                    // owned by the current principal.
                    FileSystemEntry l_newEntry =
                        l_entry.copyToLocal(getVersion(), getVServer(), 
                                getTargetPath(), l_destinationName, 
                                getUserBase().getPrincipalID(), 
                                isOverwrite());
                    l_newEntries.add(l_newEntry);
                }
            }
            
            // All copies are passed together in one call, and one `DropBoxEntry` comes back per
            // submission.
            DropBoxEntry[] l_submissions =
                m_box.processSubmission(getUserBase().getPrincipalID(), 
                    l_newEntries.toArray(new FileSystemEntry[l_newEntries.size()]),
                    getContext());

            
            for(DropBoxEntry l_submission : l_submissions)
            {
                // The same form description is applied to every submission and saved on its
                // file-system entry.
                l_submission.setDescription(getDescription());
                l_submission.saveProperties(l_submission.getFileSystemEntry(getContext()), getContext());
            }
            // The commit is reached only when every copy and property save has succeeded. Any
            // exception above jumps to the catch and skips it.
            getContext().commitContext();
            
            // With several files, only the first selected name and the first copy's base name
            // appear in the message. Each inserted value is HTML-escaped.
            setSuccessAndHide(getText("XM_SUCCESSFUL_DROPBOX_COPY_IN", 
                new String[] { ServletUtil.makeHtmlSafe(getActionFiles()[0]), ServletUtil.makeHtmlSafe(getDropBoxTitle()),
                ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_newEntries.get(0).getName())) }));
        }
        catch(Exception e)
        {
            Exception l_e = e;
            // A recursive failure is reduced to its first embedded exception so that the specific
            // cases below can match it. `RecursiveDeleteException` is left intact so it can reach
            // its own branch.
            if (l_e instanceof RecursiveException && 
                    !(l_e instanceof RecursiveDeleteException))
            {
                //get embedded exception
                Enumeration l_enum = ((RecursiveException)l_e).elements();
                if (l_enum.hasMoreElements())
                {
                    l_e = (Exception)l_enum.nextElement();
                }
            }
            // The branches are tested in order and the first match sets the message.
            if(l_e instanceof DuplicateEntryException)
            {
                setErrorString(getText("XM_ERROR_DROPBOX_OVERWRITE_NOT_POSSIBLE"));
            }
            else if(l_e instanceof MoveCopyToSubdirectoryException)
            {
                setErrorString(getText("COPYMOVE_MESSAGE"));
            }
            else if(l_e instanceof InvalidEntryNameException)
            {
                setErrorString(getText("INVALID_NAME"));
            }
            else if(l_e instanceof NoSuchParentDirectoryException)
            {
                setErrorString(getText("PARENT_FOLDER_DOES_NOT_EXIST"));
            }
            else if(l_e instanceof QuotaExceededException)
            {
                setErrorString(getText("NO_ROOM"));
            }
            else if(l_e instanceof EntryLockedException)
            {
                setErrorString(getText("COPY_LOCKED"));
            }
            else if(l_e instanceof RecursiveDeleteException)
            {
                // Reachable only because `RecursiveDeleteException` is excluded from the
                // unwrapping above.
                setErrorString(getText("ERROR_DELETING_EXISTING"));
            }
            else if(l_e instanceof EntryPermissionDeniedException)
            {
                setErrorString(getText("COPY_PERMISSIONS"));
            }
            else if (l_e instanceof InvalidClassificationActionException)
            {
                setErrorString(getText("INVALID_CLASSIFICATION"));
            }
            else if(l_e instanceof BridelinException && 
               ((BridelinException)l_e).isWrappedInstanceOf(
                       TransactionLimitExceededException.class))
            {
                WebviewUtil.log("DropBoxCopyInAction:215", "TransactionalLimitExceeced");
                setErrorString(getText("TRANSACTION_LIMIT_EXCEEDED"));
            }
            else if(l_e instanceof BridelinException &&
                ((BridelinException)l_e).isWrappedInstanceOf(EntryMissingException.class))
            {
                WebviewUtil.log("DropBoxCopyInAction:233", "Entry missing");
                setErrorString(getText("XM_ERROR_ENTRY_MISSING"));
            }
            else if(l_e instanceof VetoEventException)
            {
                WebviewUtil.log("DropBoxCopyInAction:220", "Privilege denied: " + l_e.getMessage());
                setErrorString(getText("EVENT_VETOED"));
            }
            else if(l_e instanceof EntryNotFoundException)
            {
                EntryNotFoundException l_exNotFound = 
                        (EntryNotFoundException)l_e;
                // Unlike the other branches, this error is set through `setErrorAndHide`, with the
                // HTML-escaped entry name inserted and the whole text JSON-quoted.
                setErrorAndHide(JSONObject.quote(getText("error.EntryNotFound", 
                        new String[]{makeHtmlSafe(l_exNotFound.getEntryName())})));
            }
            else
            {
                // The fallback is the only branch that logs the full exception.
                setErrorString(getText("XM_DROPBOX_UNKNOWN_ERROR"));
                WebviewUtil.log("DropBoxCopyInAction:229", "Copy failed", l_e);
            }
        }
    }
    
    /**
     * Resolves each selected name. A folder contributes only the `FileSystemFile` items returned
     * by its readable-contents listing, and a plain entry is kept as is. For example, {"/x.txt",
     * "/dir"} yields x.txt followed by the files listed for /dir.
     */
    private FileSystemEntry[] getFileOrFlattenedDirectoryContents(
            String[] p_filenames) throws BridelinException
    {
        ArrayList<FileSystemEntry> l_files = new ArrayList<FileSystemEntry>();
        
        // A null, empty or blank-first list gives an empty array, even if later names are set.
        if (p_filenames != null && p_filenames.length > 0 && 
                p_filenames[0].trim().length() > 0)
        {
            
            for(String l_filename : p_filenames)
            {
                FileSystemEntry l_entry =
                    FileSystem.findEntry(getVServer(), l_filename, 
                        false, getContext());
                
                
                // Names that do not resolve are skipped silently rather than failing the copy.
                if (l_entry != null)
                {
                    if (l_entry instanceof FileSystemDirectory)
                    {
                        FileSystemDirectory l_dir =
                            (FileSystemDirectory)l_entry;
                        
                        for(FileSystemEntry l_subentry : 
                                l_dir.getReadableDirectoryContents(true, true))
                        {
                            if (l_subentry instanceof FileSystemFile)
                            {
                                l_files.add(l_subentry);
                            }
                        }
                    }
                    else
                    {
                        l_files.add(l_entry);
                    }
                }
            }
        }
        return l_files.toArray(new FileSystemEntry[l_files.size()]);
    }
    
    /**
     * Fills `m_box`, `m_userFolder` and the target path, creating the user's folder if it does not
     * exist yet. It returns the action result string.
     */
    private String loadBox()
    {
        try
        {
            // A null box means `loadDropBox` has already set its own error.
            m_box = ViewDropBox.loadDropBox(this);
            if (m_box == null)
            {
                //error message will already have been generated.
                return "error";
            }
            
            m_userFolder = m_box.getOrCreateUserFolder(
                    getUserBase().getPrincipalID(), getVServer(), getContext());
           
            m_targetPath = m_userFolder.getFileSystemDirectory(getContext()).getName();
            return "success";
        }
        catch(BridelinException l_xe)
        {
            // Only `BridelinException` is caught here. It is logged and shown as a generic error.
            WebviewUtil.log("DropBoxCopyInAction:79", 
                    "Unexpected exception opening dropbox", l_xe);
            setErrorMessageInternal(getText("UNKNOWN_ERROR"));
            return "error";
        }
    }
    
    
    /**
     * Set by `loadBox`. It is null until `loadBox` succeeds, and the title and submission calls
     * depend on it.
     */
    private DropBox m_box;
    private DropBoxFolder m_userFolder;
    /**
     * Bound from the submitted form and applied to every submission created by one copy.
     */
    private String m_description;
}
