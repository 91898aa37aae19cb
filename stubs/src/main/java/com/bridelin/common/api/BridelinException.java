/* Stand-in for the document server platform: the root of all checked platform exceptions. */
package com.bridelin.common.api;

/**
 * Base class of the platform's checked exceptions. It can wrap another exception (its cause);
 * {@link #isWrappedInstanceOf(Class)} then tells whether this exception or one it wraps, at any
 * depth, is of a given type.
 */
public abstract class BridelinException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BridelinException()
    {
        super();
    }

    public BridelinException(String p_message)
    {
        super(p_message);
    }

    /** Wraps a cause; the message is the cause's description. */
    public BridelinException(Throwable p_cause)
    {
        super(p_cause);
    }

    public BridelinException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }

    /**
     * @return true if this exception, or any exception in its chain of causes, is an instance of
     *         the given class
     */
    public boolean isWrappedInstanceOf(Class<?> p_class)
    {
        if (p_class == null)
        {
            return false;
        }
        Throwable l_cur = this;
        int l_depth = 0;
        // the depth bound protects against cause cycles
        while (l_cur != null && l_depth < 100)
        {
            if (p_class.isInstance(l_cur))
            {
                return true;
            }
            l_cur = (l_cur.getCause() == l_cur) ? null : l_cur.getCause();
            l_depth++;
        }
        return false;
    }

    /** @return the wrapped exception, or null when this one wraps none */
    public Throwable getWrappedException()
    {
        return getCause();
    }
}
