/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

/** The bandwidth limit of the user is used up. */
public class BandwidthExceededException extends StorageServerException
{
    public BandwidthExceededException(String p_message, com.bridelin.security.api.Context p_context)
    {
        super(p_message, p_context);
    }
}
