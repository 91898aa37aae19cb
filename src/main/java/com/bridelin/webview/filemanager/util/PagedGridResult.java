/*
 * Immutable result of one page of grid entries, holding the entries plus flags telling whether
 * more pages follow and whether gathering was stopped.
 */
package com.bridelin.webview.filemanager.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.List;

public class PagedGridResult
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/util/PagedGridResult.java#1 $");
    }

    private final List<FileSystemEntry> m_entries;
    private final boolean m_wasStopped;
    private final boolean m_hasMore;

    /**
     * The more-pages flag comes before the stopped flag in the arguments, and the list is kept as
     * given without a copy.
     */
    public PagedGridResult(List<FileSystemEntry> p_entries, boolean p_hasMorePages, boolean p_wasStopped)
    {
        m_entries = p_entries;
        m_hasMore = p_hasMorePages;
        m_wasStopped = p_wasStopped;
    }

    public List<FileSystemEntry> getEntries()
    {
        return m_entries;
    }

    public int getNumEntries()
    {
        // Throws NullPointerException if the object was built with a null list.
        return m_entries.size();
    }

    public boolean getHasMorePages()
    {
        return m_hasMore;
    }

    public boolean getWasStopped()
    {
        return m_wasStopped;
    }
}
