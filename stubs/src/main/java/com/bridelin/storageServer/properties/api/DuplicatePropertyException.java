/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** A property or property definition of that namespace and name already exists. */
public class DuplicatePropertyException extends StorageServerException
{
    public DuplicatePropertyException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }
}
