/* Stand-in for the document server platform: a folder of bookmarks and folders. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkFolder extends BookmarkItem
{
    private final List<BookmarkItem> m_items = new ArrayList<BookmarkItem>();

    BookmarkFolder(Integer p_id, String p_displayName)
    {
        super(p_id, p_displayName);
    }

    /** @return the folder's bookmarks and folders, in their order */
    public BookmarkItem[] getBookmarkItems()
    {
        return m_items.toArray(new BookmarkItem[m_items.size()]);
    }

    /**
     * Adds a bookmark on the entry at the end of the folder.
     *
     * @throws BookmarkException NULL_DISPLAY_NAME, NULL_ENTRY or NULL_VIRTUAL_SERVER
     */
    public Bookmark createBookmark(String p_displayName, FileSystemEntry p_entry) throws BridelinException
    {
        String l_name = checkName(p_displayName);
        if (p_entry == null || p_entry.getEntryID() == null)
            throw new BookmarkException(BookmarkException.BookmarkExceptionCause.NULL_ENTRY, "A bookmark needs an entry");
        if (p_entry.getVirtualServer() == null)
            throw new BookmarkException(BookmarkException.BookmarkExceptionCause.NULL_VIRTUAL_SERVER, "The entry has no virtual server");
        Bookmark l_bookmark = new Bookmark(nextID(), l_name, p_entry.getEntryID());
        add(l_bookmark);
        return l_bookmark;
    }

    /**
     * Adds an empty folder at the end of the folder.
     *
     * @throws BookmarkException NULL_DISPLAY_NAME
     */
    public BookmarkFolder createBookmarkFolder(String p_displayName) throws BridelinException
    {
        BookmarkFolder l_folder = new BookmarkFolder(nextID(), checkName(p_displayName));
        add(l_folder);
        return l_folder;
    }

    /** Sorts the folder's own items by display name, ignoring case (its sub-folders stay as they are). */
    public void sort(final boolean p_ascending)
    {
        Collections.sort(m_items, new Comparator<BookmarkItem>()
        {
            public int compare(BookmarkItem p_a, BookmarkItem p_b)
            {
                int l_c = p_a.getDisplayName().compareToIgnoreCase(p_b.getDisplayName());
                return p_ascending ? l_c : -l_c;
            }
        });
    }

    List<BookmarkItem> items()
    {
        return m_items;
    }

    void add(BookmarkItem p_item)
    {
        m_items.add(p_item);
        p_item.setParent(this);
    }

    private Integer nextID() throws BookmarkException
    {
        RootBookmarkFolder l_root = getRoot();
        if (l_root == null)
            throw new BookmarkException(BookmarkException.BookmarkExceptionCause.ITEM_NOT_IN_TREE, "The folder is not in a bookmark tree");
        return l_root.allocateID();
    }

    BookmarkItem copy()
    {
        BookmarkFolder l_copy = new BookmarkFolder(getID(), getDisplayName());
        copyItemsInto(l_copy);
        return l_copy;
    }

    void copyItemsInto(BookmarkFolder p_target)
    {
        for (BookmarkItem l_item : m_items)
            p_target.add(l_item.copy());
    }
}
