/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** The trash can of the top-level directory is missing or is not a directory. */
public class InvalidTrashCanException extends StorageServerException
{
    public InvalidTrashCanException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }
}
