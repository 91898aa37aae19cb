/* Stand-in for the document server platform: an exception raised under a user's context. */
package com.bridelin.common;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/**
 * A checked platform exception that keeps the context (user session) it was raised under.
 */
public class ContextException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    /** The context of the failing operation; not serialized. */
    private transient Context m_context;

    public ContextException(Context p_context)
    {
        super();
        m_context = p_context;
    }

    public ContextException(String p_message, Context p_context)
    {
        super(p_message);
        m_context = p_context;
    }

    public ContextException(String p_message, Throwable p_cause, Context p_context)
    {
        super(p_message, p_cause);
        m_context = p_context;
    }

    /** @return the context the exception was raised under (may be null) */
    public Context getContext()
    {
        return m_context;
    }
}
