/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** An entry of that name already exists. */
public class DuplicateEntryException extends FileSystemEntryException
{
    public DuplicateEntryException(com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName, com.bridelin.security.api.Context p_context)
    {
        super(p_virtualServer, p_entryName, p_context);
    }

    public DuplicateEntryException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }

    /** Internal: a message plus the entry concerned. */
    public DuplicateEntryException(String p_message, com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName,
              com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_virtualServer, p_entryName, p_context);
    }

    /** Marks the exception as already written to the log, so it is not logged again. */
    public void setLogged(boolean p_logged)
    {
        m_logged = p_logged;
    }

    /** @return true when setLogged(true) was called */
    public boolean isLogged()
    {
        return m_logged;
    }

    private boolean m_logged = false;
}
