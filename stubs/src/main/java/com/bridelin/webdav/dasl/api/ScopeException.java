/* Stand-in for the document server platform: in-memory DASL search (thrown when the search scope names an entry that does not exist or cannot be read). */
package com.bridelin.webdav.dasl.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/**
 * Thrown by DaslStatement when the search scope names an entry that does not exist or cannot be read.
 */
public class ScopeException extends StorageServerException
{
    public ScopeException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }

    public ScopeException(String p_message, Throwable p_cause, Context p_context)
    {
        super(p_message, p_cause, p_context);
    }
}
