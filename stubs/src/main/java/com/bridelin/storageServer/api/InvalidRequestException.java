/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** The request is malformed. */
public class InvalidRequestException extends StorageServerException
{
    public InvalidRequestException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }
}
