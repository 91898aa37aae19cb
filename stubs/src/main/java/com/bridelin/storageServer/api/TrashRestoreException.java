/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** The entry could not be restored from the trash can. */
public class TrashRestoreException extends StorageServerException
{
    public TrashRestoreException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }
}
