/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * An operation on a directory tree failed on one or more entries below the directory; the
 * individual failures are kept in the order they happened.
 */
public class RecursiveException extends StorageServerException
{
    private final List<Exception> m_exceptions = new ArrayList<Exception>();

    public RecursiveException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }

    /** Internal: a recursive failure made of the given individual failures. */
    public RecursiveException(String p_message, List<? extends Exception> p_exceptions, Context p_context)
    {
        super(p_message, p_exceptions == null || p_exceptions.isEmpty() ? null : p_exceptions.get(0), p_context);
        if (p_exceptions != null)
        {
            m_exceptions.addAll(p_exceptions);
        }
    }

    /** Internal: adds one more individual failure. */
    public void addException(Exception p_exception)
    {
        m_exceptions.add(p_exception);
    }

    /** @return the individual failures, first one first */
    public Enumeration<Exception> elements()
    {
        return Collections.enumeration(new ArrayList<Exception>(m_exceptions));
    }

    /** Internal: the number of individual failures. */
    public int size()
    {
        return m_exceptions.size();
    }
}
