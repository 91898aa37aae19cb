/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.List;

/** Locking a directory tree failed on an entry below it (e.g. locked by another principal). */
public class RecursiveLockException extends RecursiveException
{
    public RecursiveLockException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }

    /** Internal: a recursive failure made of the given individual failures. */
    public RecursiveLockException(String p_message, List<? extends Exception> p_exceptions, Context p_context)
    {
        super(p_message, p_exceptions, p_context);
    }
}
