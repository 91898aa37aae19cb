/* Stand-in for the document server platform: array helpers. */
package com.bridelin.common;

import java.lang.reflect.Array;

public class ArrayUtil
{
    private ArrayUtil()
    {
    }

    /**
     * Joins two arrays into a new one: the elements of the first, then those of the second. The
     * result has the component type of the first array (of the second when the first is null);
     * a null array counts as empty.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] combine(T[] p_first, T[] p_second)
    {
        if (p_first == null && p_second == null)
        {
            return null;
        }
        Class<?> l_type = (p_first != null ? p_first : p_second).getClass().getComponentType();
        int l_firstLength = (p_first == null) ? 0 : p_first.length;
        int l_secondLength = (p_second == null) ? 0 : p_second.length;
        T[] l_ret = (T[]) Array.newInstance(l_type, l_firstLength + l_secondLength);
        if (l_firstLength > 0)
        {
            System.arraycopy(p_first, 0, l_ret, 0, l_firstLength);
        }
        if (l_secondLength > 0)
        {
            System.arraycopy(p_second, 0, l_ret, l_firstLength, l_secondLength);
        }
        return l_ret;
    }
}
