/* Stand-in for the document server platform: an entry the user interface looked for is gone. */
package com.bridelin.webui;

import com.bridelin.common.ContextException;
import com.bridelin.security.api.Context;

/**
 * Raised when an entry named in a request does not exist (any more).
 */
public class EntryNotFoundException extends ContextException
{
    private static final long serialVersionUID = 1L;

    private final String m_entryName;

    /**
     * @param p_location  the caller's location tag
     * @param p_entryName the full name of the missing entry
     */
    public EntryNotFoundException(String p_location, String p_entryName, Context p_context)
    {
        super(p_location + ": entry not found: " + p_entryName, p_context);
        m_entryName = p_entryName;
    }

    /** @return the full name of the missing entry */
    public String getEntryName()
    {
        return m_entryName;
    }
}
