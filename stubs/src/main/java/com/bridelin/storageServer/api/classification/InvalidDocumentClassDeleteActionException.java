/* Stand-in for the document server platform: in-memory classification (document classes). */
package com.bridelin.storageServer.api.classification;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;

/**
 * Thrown when a document class is removed from a directory's allowed classes while an entry of
 * that directory is still classified with it (see
 * {@link ClassificationManager#checkAllowedDocumentClasses}).
 */
public class InvalidDocumentClassDeleteActionException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    private final DocumentClass m_documentClass;
    private final FileSystemEntry m_entry;

    public InvalidDocumentClassDeleteActionException(String p_message, DocumentClass p_documentClass,
                                                     FileSystemEntry p_entry)
    {
        super(p_message);
        m_documentClass = p_documentClass;
        m_entry = p_entry;
    }

    /** @return the class that is still in use */
    public DocumentClass getDocumentClass()
    {
        return m_documentClass;
    }

    /** @return the entry that still uses the class */
    public FileSystemEntry getEntry()
    {
        return m_entry;
    }
}
