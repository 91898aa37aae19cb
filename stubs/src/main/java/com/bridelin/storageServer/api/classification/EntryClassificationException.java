/* Stand-in for the document server platform: in-memory classification (document classes). */
package com.bridelin.storageServer.api.classification;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntryException;

/**
 * Thrown when an entry cannot take a document class, because the class is not among those its
 * directory allows (see {@link ClassificationManager#checkDocumentClassAllowed}).
 */
public class EntryClassificationException extends FileSystemEntryException
{
    private static final long serialVersionUID = 1L;

    private final DocumentClass m_documentClass;

    public EntryClassificationException(String p_message, VirtualServer p_virtualServer, String p_entryName,
                                        DocumentClass p_documentClass, Context p_context)
    {
        super(p_message, p_virtualServer, p_entryName, p_context);
        m_documentClass = p_documentClass;
    }

    /** @return the class that was refused */
    public DocumentClass getDocumentClass()
    {
        return m_documentClass;
    }
}
