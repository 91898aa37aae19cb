/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** The parent directory of the entry does not exist. */
public class NoSuchParentDirectoryException extends FileSystemEntryException
{
    public NoSuchParentDirectoryException(com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName, com.bridelin.security.api.Context p_context)
    {
        super(p_virtualServer, p_entryName, p_context);
    }

    public NoSuchParentDirectoryException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }

    /** Internal: a message plus the entry concerned. */
    public NoSuchParentDirectoryException(String p_message, com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName,
              com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_virtualServer, p_entryName, p_context);
    }

    public NoSuchParentDirectoryException(com.bridelin.security.api.Context p_context)
    {
        super("The parent directory does not exist", p_context);
    }
}
