/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** Storing the entry would exceed a directory quota. */
public class QuotaExceededException extends StorageServerException
{
    public QuotaExceededException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }
}
