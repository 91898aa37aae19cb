/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** A property value given as a string cannot be parsed into the datatype of its definition. */
public class PropertyValueFormatException extends StorageServerException
{
    public PropertyValueFormatException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }
}
