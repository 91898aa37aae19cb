/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.List;

/** Deleting a directory tree failed on an entry below it. */
public class RecursiveDeleteException extends RecursiveException
{
    public RecursiveDeleteException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }

    /** Internal: a recursive failure made of the given individual failures. */
    public RecursiveDeleteException(String p_message, List<? extends Exception> p_exceptions, Context p_context)
    {
        super(p_message, p_exceptions, p_context);
    }
}
