/* Stand-in for the document server platform: a bookmark on an entry (kept by entry ID, so it
   follows the entry when it moves). */
package com.bridelin.security.api;

public class Bookmark extends BookmarkItem
{
    private String m_entryID;

    Bookmark(Integer p_id, String p_displayName, String p_entryID)
    {
        super(p_id, p_displayName);
        m_entryID = p_entryID;
    }

    /** @return the ID of the bookmarked entry */
    public String getBookmarkedEntryID()
    {
        return m_entryID;
    }

    /** @throws BookmarkException (NULL_ENTRY) when the ID is null or empty */
    public void setBookmarkedEntryID(String p_entryID) throws BookmarkException
    {
        if (p_entryID == null || p_entryID.length() == 0)
            throw new BookmarkException(BookmarkException.BookmarkExceptionCause.NULL_ENTRY, "A bookmark needs an entry");
        m_entryID = p_entryID;
    }

    BookmarkItem copy()
    {
        return new Bookmark(getID(), getDisplayName(), m_entryID);
    }
}
