/* Stand-in for the document server platform: in-memory store, an entry found by number. */
package com.bridelin.fileSystem;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;

/** What the store's entries (File, Directory) are: entries with a number within a document store. */
public interface DirectoryEntry
{
    /** @return the entry's ID ("&lt;number&gt;_&lt;document store&gt;") */
    String getEntryID();

    /** @return the entry's full name */
    String getName();

    /**
     * @param p_documentStore the document store's name (see DocumentStore)
     * @param p_fileID the entry's number (the part of the entry ID before "_")
     * @return the entry bound to the context, or null when there is none
     */
    static DirectoryEntry find(String p_documentStore, int p_fileID, ContextImpl p_context) throws BridelinException
    {
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_fileID + "_" + p_documentStore, false, p_context);
        return (l_entry instanceof DirectoryEntry) ? (DirectoryEntry)l_entry : null;
    }
}
