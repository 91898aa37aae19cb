/* Stand-in for the document server platform: an internal (programming) error. */
package com.bridelin.common;

import com.bridelin.common.api.BridelinException;

/**
 * Raised when the platform or a plug-in finds itself in a state that should not happen, e.g. a
 * malformed structure it built itself.
 */
public class InternalException extends BridelinException
{
    private static final long serialVersionUID = 1L;

    public InternalException(String p_message)
    {
        super(p_message);
    }

    public InternalException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
