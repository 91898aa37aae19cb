/* Stand-in for the document server platform: in-memory classification (document classes). */
package com.bridelin.storageServer.api.classification;

import com.bridelin.common.api.BridelinException;

/**
 * Thrown when a directory's default document class is not one of the classes the directory
 * allows (see {@link ClassificationManager#checkDefaultAllowedDocumentClass}).
 */
public class InvalidDefaultDocumentClassException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    private final DocumentClass m_documentClass;

    public InvalidDefaultDocumentClassException(String p_message, DocumentClass p_documentClass)
    {
        super(p_message);
        m_documentClass = p_documentClass;
    }

    /** @return the refused default class */
    public DocumentClass getDocumentClass()
    {
        return m_documentClass;
    }
}
