/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** A directory cannot be moved or copied into itself or one of its subdirectories. */
public class MoveCopyToSubdirectoryException extends FileSystemEntryException
{
    public MoveCopyToSubdirectoryException(com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName, com.bridelin.security.api.Context p_context)
    {
        super(p_virtualServer, p_entryName, p_context);
    }

    public MoveCopyToSubdirectoryException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }

    /** Internal: a message plus the entry concerned. */
    public MoveCopyToSubdirectoryException(String p_message, com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName,
              com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_virtualServer, p_entryName, p_context);
    }
}
