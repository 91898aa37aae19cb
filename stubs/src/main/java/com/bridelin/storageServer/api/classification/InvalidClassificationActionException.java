/* Stand-in for the document server platform: in-memory classification (document classes). */
package com.bridelin.storageServer.api.classification;

import com.bridelin.common.api.BridelinException;

/**
 * Thrown when a copy, move or restore would put a classified entry into a directory whose allowed
 * document classes do not include the entry's class (see
 * {@link ClassificationManager#checkClassificationOnMove}).
 */
public class InvalidClassificationActionException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    private final String m_entryName;
    private final String m_destinationName;

    public InvalidClassificationActionException(String p_message, String p_entryName, String p_destinationName)
    {
        super(p_message);
        m_entryName = p_entryName;
        m_destinationName = p_destinationName;
    }

    /** @return the full name of the entry that was refused */
    public String getEntryName()
    {
        return m_entryName;
    }

    /** @return the full name of the directory that refused it */
    public String getDestinationName()
    {
        return m_destinationName;
    }
}
