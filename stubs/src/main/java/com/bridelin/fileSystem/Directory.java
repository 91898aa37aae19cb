/* Stand-in for the document server platform: in-memory store, the directory implementation. */
package com.bridelin.fileSystem;

import com.bridelin.storageServer.api.FileSystemDirectory;

/** The store's directories (handles; see FileSystemEntry). */
public class Directory extends FileSystemDirectory implements DirectoryEntry
{
    /** Internal: made by the store. */
    public Directory(Binding p_binding)
    {
        super(p_binding);
    }
}
