/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/** Base of the storage server's exceptions. */
public class StorageServerException extends BridelinException
{
    public StorageServerException(String p_message, Context p_context)
    {
        super(p_message);
    }

    public StorageServerException(String p_message, Throwable p_cause, Context p_context)
    {
        super(p_message, p_cause);
    }
}
