/* Stand-in for the document server platform: the folder listing order of the user interface. */
package com.bridelin.webui;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.api.FileSystemEntryComparator;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts entries the way folder listings show them: folders before files, each by name (the last
 * part of the path, case-insensitive) from A to Z.
 */
public class DirectorySort
{
    public DirectorySort()
    {
    }

    /** Sorts the array in place. */
    public void sort(FileSystemEntry[] p_entries, Context p_context)
    {
        if (p_entries == null)
        {
            return;
        }
        final FileSystemEntryComparator l_byName = new FileSystemEntryComparator(FileSystemEntryComparator.SORT_BY.BASE_NAME,
            FileSystemEntryComparator.SORT_ORDER.ASCENDING, p_context);
        Arrays.sort(p_entries, new Comparator<FileSystemEntry>()
        {
            public int compare(FileSystemEntry p_first, FileSystemEntry p_second)
            {
                int l_firstKind = (p_first instanceof FileSystemDirectory) ? 0 : 1;
                int l_secondKind = (p_second instanceof FileSystemDirectory) ? 0 : 1;
                return (l_firstKind != l_secondKind) ? l_firstKind - l_secondKind : l_byName.compare(p_first, p_second);
            }
        });
    }
}
