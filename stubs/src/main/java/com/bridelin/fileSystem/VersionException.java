/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.fileSystem;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** A versioning operation (check-out, check-in, version delete) is not possible in the file's state. */
public class VersionException extends StorageServerException
{
    public VersionException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }
}
