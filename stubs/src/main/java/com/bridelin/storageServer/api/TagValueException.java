/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** A tag value is not valid (empty, too long or containing a comma). */
public class TagValueException extends StorageServerException
{
    public TagValueException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }
}
