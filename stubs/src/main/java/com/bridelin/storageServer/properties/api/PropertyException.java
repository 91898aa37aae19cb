/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** A property operation failed. */
public class PropertyException extends StorageServerException
{
    public PropertyException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }
}
