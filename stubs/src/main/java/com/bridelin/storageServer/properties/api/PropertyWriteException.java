/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** The property may not be written by the context (protected definition). */
public class PropertyWriteException extends StorageServerException
{
    public PropertyWriteException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }
}
