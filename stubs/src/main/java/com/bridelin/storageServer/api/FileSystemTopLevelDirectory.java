/* Stand-in for the document server platform: in-memory store, a top-level directory. */
package com.bridelin.storageServer.api;

import com.bridelin.fileSystem.Directory;

/**
 * A directory directly below the root: a user's home directory or another space made by an
 * administrator. It holds the trash can of its tree; its quota is protected.
 */
public class FileSystemTopLevelDirectory extends Directory
{
    /** Internal: made by the store. */
    public FileSystemTopLevelDirectory(Binding p_binding)
    {
        super(p_binding);
    }
}
