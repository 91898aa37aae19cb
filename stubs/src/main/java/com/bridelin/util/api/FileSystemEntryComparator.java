/* Stand-in for the document server platform: orders files and directories. */
package com.bridelin.util.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders entries by one of their attributes ({@link SORT_BY}) in a direction ({@link SORT_ORDER}).
 * Names are compared case-insensitively with the default locale's collation; ties are broken by
 * the full name, so the order is total. Entries whose attribute cannot be read come last.
 */
public class FileSystemEntryComparator implements Comparator<FileSystemEntry>, Serializable
{
    private static final long serialVersionUID = 1L;

    /** The attribute entries are ordered by. */
    public enum SORT_BY
    {
        /** the last part of the name ("b.txt" of "/a/b.txt") */
        BASE_NAME,
        /** the full name ("/a/b.txt") */
        NAME,
        /** the size in bytes */
        SIZE,
        /** the creation time */
        CREATED,
        /** the time of the last change */
        LAST_UPDATED,
        /** the content type of files ("text/plain"); directories have none */
        CONTENT_TYPE
    }

    /** The direction of the order. */
    public enum SORT_ORDER
    {
        ASCENDING,
        DESCENDING
    }

    private final SORT_BY m_sortBy;
    private final SORT_ORDER m_sortOrder;
    private final transient Context m_context;

    public FileSystemEntryComparator(SORT_BY p_sortBy, SORT_ORDER p_sortOrder, Context p_context)
    {
        m_sortBy = (p_sortBy == null) ? SORT_BY.BASE_NAME : p_sortBy;
        m_sortOrder = (p_sortOrder == null) ? SORT_ORDER.ASCENDING : p_sortOrder;
        m_context = p_context;
    }

    public int compare(FileSystemEntry p_first, FileSystemEntry p_second)
    {
        Comparable<?> l_first = getKey(p_first);
        Comparable<?> l_second = getKey(p_second);
        if (l_first == null || l_second == null)
        {
            // missing values last, in either direction
            int l_ret = (l_first == null ? 1 : 0) - (l_second == null ? 1 : 0);
            return (l_ret != 0) ? l_ret : tieBreak(p_first, p_second);
        }
        int l_ret = compareKeys(l_first, l_second);
        if (l_ret == 0)
        {
            l_ret = tieBreak(p_first, p_second);
        }
        return (m_sortOrder == SORT_ORDER.DESCENDING) ? -l_ret : l_ret;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareKeys(Comparable p_first, Comparable p_second)
    {
        if (p_first instanceof String)
        {
            Collator l_collator = Collator.getInstance();
            l_collator.setStrength(Collator.SECONDARY);
            return l_collator.compare(p_first, p_second);
        }
        return p_first.compareTo(p_second);
    }

    private static int tieBreak(FileSystemEntry p_first, FileSystemEntry p_second)
    {
        String l_first = nameOf(p_first);
        String l_second = nameOf(p_second);
        if (l_first == null || l_second == null)
        {
            return (l_first == null ? 1 : 0) - (l_second == null ? 1 : 0);
        }
        return l_first.compareTo(l_second);
    }

    private static String nameOf(FileSystemEntry p_entry)
    {
        try
        {
            return (p_entry == null) ? null : p_entry.getName();
        }
        catch (Exception l_e)
        {
            return null;
        }
    }

    /** @return the value the entry is ordered by, or null when it cannot be read */
    private Comparable<?> getKey(FileSystemEntry p_entry)
    {
        if (p_entry == null)
        {
            return null;
        }
        try
        {
            switch (m_sortBy)
            {
                case NAME:
                    return p_entry.getName();
                case SIZE:
                    return Long.valueOf(p_entry.getEntrySize());
                case CREATED:
                    return toMillis(p_entry.getCreationTimestamp());
                case LAST_UPDATED:
                    return toMillis(p_entry.getLastUpdateTimestamp());
                case CONTENT_TYPE:
                    return p_entry.getFileContentType();
                case BASE_NAME:
                default:
                    String l_name = p_entry.getName();
                    if (l_name == null)
                    {
                        return null;
                    }
                    return "/".equals(l_name) ? l_name : l_name.substring(l_name.lastIndexOf('/') + 1);
            }
        }
        catch (Exception l_e)
        {
            return null;
        }
    }

    private static Long toMillis(Date p_date)
    {
        return (p_date == null) ? null : Long.valueOf(p_date.getTime());
    }

    /** Internal: the context the comparator was made for. */
    public Context getContext()
    {
        return m_context;
    }
}
