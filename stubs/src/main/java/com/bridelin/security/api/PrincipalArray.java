/* Stand-in for the document server platform: the result of a principal search, with the flag
   telling whether the search stopped at its maximum. */
package com.bridelin.security.api;

import java.util.ArrayList;
import java.util.List;

public class PrincipalArray
{
    private final List<Principal> m_principals = new ArrayList<Principal>();
    private boolean m_queryStopped;

    public PrincipalArray()
    {
    }

    public PrincipalArray(Principal[] p_principals, boolean p_queryStopped)
    {
        if (p_principals != null)
        {
            for (Principal l_p : p_principals)
            {
                if (l_p != null)
                    m_principals.add(l_p);
            }
        }
        m_queryStopped = p_queryStopped;
    }

    public Principal[] getPrincipals()
    {
        return m_principals.toArray(new Principal[m_principals.size()]);
    }

    /** @return true when the search had more matches than it was allowed to return */
    public boolean wasQueryStopped()
    {
        return m_queryStopped;
    }

    /**
     * Appends the principals of another result (duplicates are kept; callers remove them); the
     * stop flags are or-ed.
     */
    public void merge(PrincipalArray p_other)
    {
        if (p_other == null)
            return;
        m_principals.addAll(p_other.m_principals);
        m_queryStopped = m_queryStopped || p_other.m_queryStopped;
    }
}
