/* Stand-in for the document server platform: a bookmark operation that was refused, with its cause. */
package com.bridelin.security.api;

public class BookmarkException extends WFSSecurityException
{
    /** Why a bookmark operation was refused. */
    public enum BookmarkExceptionCause
    {
        /** The display name was null or blank. */
        NULL_DISPLAY_NAME,
        /** The bookmarked entry (or its ID) was missing. */
        NULL_ENTRY,
        /** The bookmarked entry has no virtual server. */
        NULL_VIRTUAL_SERVER,
        /** The move target is missing, is the item itself, lies inside the moved folder or belongs to another tree. */
        ILLEGAL_MOVE_TARGET,
        /** The item is no longer part of a bookmark tree (it was deleted). */
        ITEM_NOT_IN_TREE
    }

    private final BookmarkExceptionCause m_cause;

    public BookmarkException(BookmarkExceptionCause p_cause, String p_message)
    {
        super(p_message);
        m_cause = p_cause;
    }

    public BookmarkExceptionCause getBookmarkExceptionCause()
    {
        return m_cause;
    }
}
