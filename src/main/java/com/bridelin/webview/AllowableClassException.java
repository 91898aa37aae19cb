/*
 * Signals that a requested document class could not be resolved while adding allowed classes to a
 * directory; it passes the message and security context unchanged to ContextException.
 */
package com.bridelin.webview;

import com.bridelin.common.ContextException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;

public class AllowableClassException extends ContextException
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/AllowableClassException.java#1 $");
    }

    public AllowableClassException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }
}
