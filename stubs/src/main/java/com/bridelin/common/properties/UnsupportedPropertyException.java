/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.common.properties;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** The property (or its datatype) is not supported by the operation. */
public class UnsupportedPropertyException extends StorageServerException
{
    public UnsupportedPropertyException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }
}
