/* Stand-in for the document server platform: an item (bookmark or folder) of a user's bookmark
   tree. Items belong to a working copy of the tree (BookmarkManager.getRootBookmarkFolder);
   changes are kept when the root is saved. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public abstract class BookmarkItem
{
    private final Integer m_id;
    private String m_displayName;
    private BookmarkFolder m_parent;

    BookmarkItem(Integer p_id, String p_displayName)
    {
        m_id = p_id;
        m_displayName = p_displayName;
    }

    /** @return the item's ID, unique within the user's bookmarks */
    public Integer getID()
    {
        return m_id;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    /** @throws BookmarkException (NULL_DISPLAY_NAME) when the name is null or blank */
    public void setDisplayName(String p_displayName) throws BookmarkException
    {
        m_displayName = checkName(p_displayName);
    }

    /** @return the folder holding the item; null for the root and for deleted items */
    public BookmarkFolder getParent()
    {
        return m_parent;
    }

    /**
     * Moves the item into another folder of the same tree (at its end).
     *
     * @throws BookmarkException (ILLEGAL_MOVE_TARGET) when the target is missing, in another tree,
     *         the item itself or inside it
     */
    public void move(BookmarkFolder p_target) throws BookmarkException
    {
        if (m_parent == null)
            throw new BookmarkException(BookmarkException.BookmarkExceptionCause.ITEM_NOT_IN_TREE, "The item is not in a bookmark tree");
        if (p_target == null || p_target.getRoot() != getRoot() || p_target.getRoot() == null)
            throw new BookmarkException(BookmarkException.BookmarkExceptionCause.ILLEGAL_MOVE_TARGET, "Illegal move target");
        for (BookmarkItem l_f = p_target; l_f != null; l_f = l_f.getParent())
        {
            if (l_f == this)
                throw new BookmarkException(BookmarkException.BookmarkExceptionCause.ILLEGAL_MOVE_TARGET, "A folder cannot move into itself");
        }
        if (p_target == m_parent)
            return;
        m_parent.items().remove(this);
        p_target.items().add(this);
        m_parent = p_target;
    }

    /** Removes the item (and, for a folder, everything in it) from the tree. */
    public void delete() throws BridelinException
    {
        if (m_parent == null)
            throw new BookmarkException(BookmarkException.BookmarkExceptionCause.ITEM_NOT_IN_TREE, "The item is not in a bookmark tree");
        m_parent.items().remove(this);
        m_parent = null;
    }

    void setParent(BookmarkFolder p_parent)
    {
        m_parent = p_parent;
    }

    /** @return the root of the tree the item belongs to, or null when it was deleted */
    RootBookmarkFolder getRoot()
    {
        BookmarkItem l_item = this;
        while (l_item.m_parent != null)
            l_item = l_item.m_parent;
        return (l_item instanceof RootBookmarkFolder) ? (RootBookmarkFolder)l_item : null;
    }

    /** A deep copy of the item (and its contents). */
    abstract BookmarkItem copy();

    static String checkName(String p_displayName) throws BookmarkException
    {
        if (p_displayName == null || p_displayName.trim().length() == 0)
            throw new BookmarkException(BookmarkException.BookmarkExceptionCause.NULL_DISPLAY_NAME, "A bookmark needs a name");
        return p_displayName.trim();
    }
}
