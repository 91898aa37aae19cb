/* Stand-in for the document server platform: in-memory DASL search (thrown when the statement is not a DASL basicsearch request). */
package com.bridelin.webdav.dasl.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/**
 * Thrown by DaslStatement when the statement is not a DASL basicsearch request.
 */
public class QuerySchemaException extends StorageServerException
{
    public QuerySchemaException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }

    public QuerySchemaException(String p_message, Throwable p_cause, Context p_context)
    {
        super(p_message, p_cause, p_context);
    }
}
