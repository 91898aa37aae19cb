/* Stand-in for the document server platform: the failure of the prepare phase of a change,
   holding every exception (vetoes and the like) that the listeners raised. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

import java.util.ArrayList;
import java.util.List;

public class PrepareException extends BridelinException
{
    private final List<Throwable> m_exceptions = new ArrayList<Throwable>();

    public PrepareException(String p_message)
    {
        super(p_message);
    }

    /** Internal: a prepare failure made of the given exceptions (the first one is the cause). */
    public PrepareException(String p_message, Throwable[] p_exceptions)
    {
        super(p_message, (p_exceptions != null && p_exceptions.length > 0) ? p_exceptions[0] : null);
        if (p_exceptions != null)
        {
            for (Throwable l_t : p_exceptions)
            {
                if (l_t != null)
                    m_exceptions.add(l_t);
            }
        }
    }

    /** Internal: adds one more exception raised during the prepare phase. */
    public void addException(Throwable p_exception)
    {
        if (p_exception != null)
            m_exceptions.add(p_exception);
    }

    /** Internal: the exceptions raised during the prepare phase. */
    public Throwable[] getExceptions()
    {
        return m_exceptions.toArray(new Throwable[m_exceptions.size()]);
    }

    /**
     * @return true when one of the held exceptions (or one of their causes) is an instance of the
     *         given class
     */
    public boolean contains(Class<?> p_class)
    {
        for (Throwable l_t : m_exceptions)
        {
            for (Throwable l_c = l_t; l_c != null; l_c = (l_c.getCause() == l_c ? null : l_c.getCause()))
            {
                if (p_class.isInstance(l_c))
                    return true;
            }
        }
        return false;
    }
}
