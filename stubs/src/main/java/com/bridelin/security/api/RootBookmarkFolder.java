/* Stand-in for the document server platform: the top of a user's bookmark tree. It is a working
   copy; save() makes its state the user's bookmarks. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public class RootBookmarkFolder extends BookmarkFolder
{
    private final String m_ownerID;
    private int m_lastID;

    RootBookmarkFolder(String p_ownerID, int p_lastID)
    {
        // the root has no ID: a location given as the root's path leaves the location ID null,
        // which callers take as "the root folder"
        super(null, "");
        m_ownerID = p_ownerID;
        m_lastID = p_lastID;
    }

    /** The root has no name to change. */
    public void setDisplayName(String p_displayName) throws BookmarkException
    {
        throw new BookmarkException(BookmarkException.BookmarkExceptionCause.NULL_DISPLAY_NAME, "The root folder has no name");
    }

    public void move(BookmarkFolder p_target) throws BookmarkException
    {
        throw new BookmarkException(BookmarkException.BookmarkExceptionCause.ILLEGAL_MOVE_TARGET, "The root folder cannot move");
    }

    public void delete() throws BridelinException
    {
        throw new BookmarkException(BookmarkException.BookmarkExceptionCause.ITEM_NOT_IN_TREE, "The root folder cannot be deleted");
    }

    /** Makes this tree the user's bookmarks (undone when the context rolls back). */
    public void save(Context p_context) throws BridelinException
    {
        BookmarkManager.store(this, p_context);
    }

    String getOwnerID()
    {
        return m_ownerID;
    }

    Integer allocateID()
    {
        return Integer.valueOf(++m_lastID);
    }

    RootBookmarkFolder copyRoot()
    {
        RootBookmarkFolder l_copy = new RootBookmarkFolder(m_ownerID, m_lastID);
        copyItemsInto(l_copy);
        return l_copy;
    }

    BookmarkItem copy()
    {
        return copyRoot();
    }
}
