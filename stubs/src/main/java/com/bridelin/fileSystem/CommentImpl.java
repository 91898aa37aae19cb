/* Stand-in for the document server platform: in-memory store, a comment on an entry. */
package com.bridelin.fileSystem;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.sql.Timestamp;

/**
 * A comment on an entry. The store keeps unbound records; what callers get is bound to the entry
 * handle (and so the context) it was read through.
 */
public class CommentImpl implements Comment
{
    private final FileSystemEntry m_entry;
    private final String m_id;
    private final String m_author;
    private final String m_text;
    private final Timestamp m_created;

    /** Internal: made by the store (p_entry null for the stored record). */
    public CommentImpl(FileSystemEntry p_entry, String p_id, String p_author, String p_text, Timestamp p_created)
    {
        m_entry = p_entry;
        m_id = p_id;
        m_author = p_author;
        m_text = p_text;
        m_created = p_created;
    }

    /** Internal: the same comment bound to an entry handle. */
    public CommentImpl bind(FileSystemEntry p_entry)
    {
        return new CommentImpl(p_entry, m_id, m_author, m_text, m_created);
    }

    public String getID()
    {
        return m_id;
    }

    public String getAuthorPrincipalID()
    {
        return m_author;
    }

    public String getCommentText()
    {
        return m_text;
    }

    public Timestamp getCreationDate()
    {
        return new Timestamp(m_created.getTime());
    }

    public void delete() throws BridelinException
    {
        if (m_entry == null)
        {
            throw new IllegalStateException("The comment is not bound to an entry");
        }
        m_entry.deleteComment(m_id);
    }

    /**
     * Whether comments apply to the entry for the context: it may read the entry, and the entry's
     * comments are shared (see FileSystemEntry.getCommentSharing) or the context may change the
     * entry's permissions.
     */
    public static boolean isSharing(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        if (p_entry == null)
        {
            return false;
        }
        return (p_context == null ? p_entry : p_entry.withContext(p_context)).isCommentingAllowed();
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof CommentImpl) && ((CommentImpl)p_other).m_id.equals(m_id);
    }

    public int hashCode()
    {
        return m_id.hashCode();
    }
}
