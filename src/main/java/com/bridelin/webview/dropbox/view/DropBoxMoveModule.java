/*
 * Moves entries into a drop box, grouping them by source folder. When the destination is an
 * existing directory, each entry is copied into a subfolder named after its current parent folder,
 * which is created if absent, and the original is then deleted. When the destination is not an
 * existing directory, the ordinary move is used instead, with the destination's last segment as
 * the new name.
 */
package com.bridelin.webview.dropbox.view;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.dropbox.DropBoxException;
import com.bridelin.webview.widgets.xmodule.MoveModule;

public class DropBoxMoveModule extends MoveModule
{
    public static final String ACTION_PATH = "dropBoxMoveFile";

    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/view/DropBoxMoveModule.java#1 $");
    }

    public String getFormAction()
    {
        return ACTION_PATH+"!move";
    }
    
    
    /**
     * Defaults lazily to the request's entry name the first time it is read while unset.
     */
    public String getTargetPath()
    {
        if (m_targetPath == null)
        {
            m_targetPath = getEntryName();
        }
        return m_targetPath;
    }
    
    public String getAppendEntry()
    {
        return null;
    }
    
    /**
     * For example, moving "/box/u1/f.txt" to an existing "/dest" puts the copy in "/dest/u1" under
     * `p_newName`.
     */
    protected void moveEntry(String p_destination, FileSystemEntry p_entry, String p_newName) throws BridelinException
    {
        FileSystemEntry l_dir = FileSystem.findEntry(getVServer(), p_destination, false, getContext());
        if (!(l_dir instanceof FileSystemDirectory))
        {
            //destination is not an existing folder: its last segment becomes the new name
            super.moveEntry(FileSystemUtil.getParentFullName(p_destination), p_entry, FileSystemUtil.getBaseName(p_destination));
            return;
        }
        FileSystemDirectory l_targetDir = getOrCreateUserFolder(p_destination, p_entry);

        WebviewUtil.log("DropBoxMoveModule:41", "Moving entry " + p_entry.getName() + " to destination " + l_targetDir.getName());
        // The move is a copy followed by `delete(true)`. If the copy throws, the delete is never
        // reached and the source stays in place.
        p_entry.copyToLocal(-1, getVServer(), l_targetDir.getName(), p_newName, 
                getUserBase().getPrincipalID(), isOverwrite());
        p_entry.delete(true);
    }
    
    protected boolean isSingleMove()
    {
        return false;
    }
    
    /**
     * Reuses an existing directory at destination/parent-name, refuses with `DropBoxException` if
     * a non-directory entry holds that name, and otherwise creates the directory owned by the
     * current principal.
     */
    private FileSystemDirectory getOrCreateUserFolder(String p_destination, FileSystemEntry p_entry) throws BridelinException
    {
        String l_userFolderBaseName = FileSystemUtil.getBaseName(
                FileSystemUtil.getParentFullName(p_entry.getName()));
        //the entry's parent folder name is used as the user folder name under the destination
        FileSystemEntry l_userFolderEntry = FileSystem.getEntry(getVServer(),
                p_destination + "/" + l_userFolderBaseName, true, getContext());
        if (l_userFolderEntry != null)
        {
            if (l_userFolderEntry instanceof FileSystemDirectory)
            {
                return (FileSystemDirectory)l_userFolderEntry;
            }
            else
            {
                throw new DropBoxException("User entry exists in dropbox but is not a directory",
                        getContext());
            }
        }
        CreateDirectoryData l_createData =
            new CreateDirectoryData(getVServer(), p_destination, l_userFolderBaseName,
                    getUserBase().getPrincipalID());
        return FileSystem.createDirectory(l_createData, getContext());
    }
}
