/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** An exception about one entry of the store; carries the entry's full name. */
public class FileSystemEntryException extends StorageServerException
{
    private final transient VirtualServer m_virtualServer;
    private final String m_entryName;

    public FileSystemEntryException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
    {
        super(describe(null, p_entryName), p_context);
        m_virtualServer = p_virtualServer;
        m_entryName = p_entryName;
    }

    public FileSystemEntryException(String p_message, Context p_context)
    {
        super(p_message, p_context);
        m_virtualServer = null;
        m_entryName = null;
    }

    /** Internal: message plus entry name, for exceptions raised by the store itself. */
    public FileSystemEntryException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
    {
        super(describe(p_message, p_entryName), p_context);
        m_virtualServer = p_virtualServer;
        m_entryName = p_entryName;
    }

    /** @return the full name of the entry concerned (null when not known) */
    public String getEntryName()
    {
        return m_entryName;
    }

    /** @return the virtual server of the entry concerned (null when not known) */
    public VirtualServer getVirtualServer()
    {
        return m_virtualServer;
    }

    private static String describe(String p_message, String p_entryName)
    {
        return (p_message == null ? "" : p_message + ": ") + p_entryName;
    }
}
