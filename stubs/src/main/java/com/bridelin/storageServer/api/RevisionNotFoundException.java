/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** The requested file revision does not exist. */
public class RevisionNotFoundException extends StorageServerException
{
    public RevisionNotFoundException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }
}
