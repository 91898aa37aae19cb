/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** A lock held on a descendant of the entry may not be removed by the context. */
public class RecursiveUnlockPermissionDeniedException extends UnlockPermissionDeniedException
{
    public RecursiveUnlockPermissionDeniedException(com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName, com.bridelin.security.api.Context p_context)
    {
        super(p_virtualServer, p_entryName, p_context);
    }

    public RecursiveUnlockPermissionDeniedException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }

    /** Internal: a message plus the entry concerned. */
    public RecursiveUnlockPermissionDeniedException(String p_message, com.bridelin.common.api.VirtualServer p_virtualServer, String p_entryName,
              com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_virtualServer, p_entryName, p_context);
    }
}
