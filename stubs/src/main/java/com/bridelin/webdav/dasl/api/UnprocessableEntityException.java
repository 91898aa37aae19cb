/* Stand-in for the document server platform: in-memory DASL search (thrown when the DASL statement is not well formed or uses an unknown operator). */
package com.bridelin.webdav.dasl.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/**
 * Thrown by DaslStatement when the DASL statement is not well formed or uses an unknown operator.
 */
public class UnprocessableEntityException extends StorageServerException
{
    public UnprocessableEntityException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }

    public UnprocessableEntityException(String p_message, Throwable p_cause, Context p_context)
    {
        super(p_message, p_cause, p_context);
    }
}
