/* Stand-in for the document server platform: in-memory store, a comment on an entry. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;

import java.sql.Timestamp;

/** A comment written on an entry. */
public interface Comment
{
    /** @return the comment's ID, unique within its entry */
    String getID();

    String getAuthorPrincipalID();

    String getCommentText();

    Timestamp getCreationDate();

    /**
     * Removes the comment.
     *
     * @throws EntryReadException when the context may not read the entry
     * @throws EntryDeleteException when the context is neither the author, nor the entry's owner,
     *         nor allowed to delete the entry
     */
    void delete() throws BridelinException;
}
