/*
 * Holds two values of independent types so a method can return both at once. The fields are public
 * and can be reassigned by callers. equals and hashCode compare both slots by value and treat null
 * as a value, so a Pair can serve as a hash key.
 */
package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;

/** This Pair class is used to return a paired value in one field */
public class Pair<FirstClass extends Object,SecondClass extends Object>
{
    public FirstClass  m_first;
    public SecondClass m_second;

    public Pair(FirstClass p_first, SecondClass p_second)
    {
        m_first=p_first; m_second=p_second;
    }

    @Override
    public int hashCode() { return((m_first==null?0:m_first.hashCode())+(m_second==null?0:m_second.hashCode())); }

    @Override
    public String toString() { return("["+(m_first==null?"null":m_first.toString())+", "+(m_second==null?"null":m_second.toString())+"]"); }

    @Override
    public boolean equals(Object obj)
    {
        // The wildcard instanceof accepts a Pair with any type arguments; the element checks below
        // decide equality.
        if (obj==null) return(false); if (!(obj instanceof Pair<?,?>)) return(false); Pair<?,?> p=(Pair<?,?>)obj;

        if (m_first==null) {
            if (p.m_first!=null) return(false);
        } else {
            if (p.m_first==null)             return(false); if (!m_first.equals(p.m_first)) return(false);
        }

        if (m_second==null) {
            if (p.m_second!=null) return(false);
        } else {
            if (p.m_second==null)                 return(false); if (!m_second.equals(p.m_second)) return(false);
        }

        return(true);
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/Pair.java#1 $");
    }
}
