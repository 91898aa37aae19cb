/* Stand-in for the document server platform: in-memory store, the file implementation. */
package com.bridelin.fileSystem;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.RevisionNotFoundException;

/** The store's files (handles; see FileSystemEntry and FileSystemFile). */
public class File extends FileSystemFile implements DirectoryEntry
{
    /** Internal: made by the store. */
    public File(Binding p_binding)
    {
        super(p_binding);
    }

    /** @return the version numbers, oldest first */
    public int[] getFileVersions()
    {
        return versionNumbers();
    }

    /**
     * @return the content of a version, or null when the file has no such version
     * @throws com.bridelin.storageServer.api.EntryReadException unless the context may read the file
     */
    public Revision getRevision(int p_version) throws BridelinException
    {
        byte[] l_content = readContent(p_version);
        return (l_content == null) ? null : new Revision(l_content, getHandleContext());
    }

    /**
     * @return the version number of a version ID (they are the same in this store)
     * @throws RevisionNotFoundException when the file has no such version
     */
    public int getVersionFromVersionID(int p_versionID) throws BridelinException
    {
        for (int l_version : versionNumbers())
        {
            if (l_version == p_versionID)
            {
                return l_version;
            }
        }
        throw new RevisionNotFoundException("No version " + p_versionID + " of " + getName(), getHandleContext());
    }
}
