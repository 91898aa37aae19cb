/* Stand-in for the document server platform: in-memory classification (document classes). */
package com.bridelin.storageServer.api.classification;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.VetoEventException;

/**
 * The classification policy vetoed an operation: an entry inside a directory tree being copied or
 * moved has a document class that its new directory does not allow. Made by
 * {@link ClassificationManager#getClassificationVeto}; the store collects these in its
 * PrepareException.
 */
public class ClassificationPolicyVetoEventException extends VetoEventException
{
    private static final long serialVersionUID = 1L;

    private final String m_entryName;

    public ClassificationPolicyVetoEventException(String p_message, String p_entryName, Context p_context)
    {
        super(p_message, p_context);
        m_entryName = p_entryName;
    }

    /** @return the full name of the entry whose class was refused */
    public String getEntryName()
    {
        return m_entryName;
    }
}
