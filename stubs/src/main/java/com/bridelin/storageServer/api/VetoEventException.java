/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** A listener of the storage server refused the operation. */
public class VetoEventException extends StorageServerException
{
    public VetoEventException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }
}
