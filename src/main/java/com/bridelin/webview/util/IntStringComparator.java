/*
 * Orders strings by their integer value, so "9" sorts before "10", unlike plain string order.
 */
package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;

import java.util.Comparator;

/**
 * Comparator for integers-as-Strings. Like the name says.
 * 
 *
 */
public class IntStringComparator implements Comparator<String>
{
    public int compare(String o1, String o2) 
    {
        try 
        {
            // Integer.valueOf rejects spaces, decimals and null, so such inputs end in the catch.
            return (Integer.valueOf(o1) - Integer.valueOf(o2));
        }
        catch (Exception l_e)
        {
            return 0; //non-numeric values compare as equal
        }
    }
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/IntStringComparator.java#1 $");
    }
}
