/* Stand-in for the document server platform: in-memory DASL search results. */
package com.bridelin.webdav.dasl.api;

import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries a DaslStatement found, in result order, read with a cursor: nextEntry() moves to
 * the next entry (false after the last) and getCurrentEntry() returns it.
 */
public class DaslResultSet
{
    private final List<FileSystemEntry> m_entries;
    private final boolean m_moreRowsExist;
    private final boolean m_queryStopped;
    private int m_position = -1;

    /**
     * Internal: built by DaslStatement.
     *
     * @param p_entries the result page, in order
     * @param p_moreRowsExist true when matching entries exist beyond the page (range or nresults)
     * @param p_queryStopped true when the server's maximum result count cut the results
     */
    DaslResultSet(List<FileSystemEntry> p_entries, boolean p_moreRowsExist, boolean p_queryStopped)
    {
        m_entries = new ArrayList<FileSystemEntry>(p_entries);
        m_moreRowsExist = p_moreRowsExist;
        m_queryStopped = p_queryStopped;
    }

    /**
     * Moves the cursor to the next entry.
     *
     * @return false when there is no further entry
     */
    public boolean nextEntry()
    {
        if (m_position < m_entries.size())
        {
            m_position++;
        }
        return m_position < m_entries.size();
    }

    /**
     * @return the entry under the cursor, or null before the first nextEntry() or after the last
     */
    public FileSystemEntry getCurrentEntry()
    {
        if (m_position < 0 || m_position >= m_entries.size())
        {
            return null;
        }
        return m_entries.get(m_position);
    }

    /**
     * @return true when the query's range or nresults limit left matching entries out
     */
    public boolean doMoreRowsExist()
    {
        return m_moreRowsExist;
    }

    /**
     * @return true when the search stopped at the server's maximum number of results
     */
    public boolean wasQueryStopped()
    {
        return m_queryStopped;
    }
}
