/*
 * Storage-server exception carrying a message and the caller's security context, both passed
 * unchanged to StorageServerException; it adds no fields or behaviour of its own.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

public class ClassPropertiesException extends StorageServerException
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/ClassPropertiesException.java#1 $");
    }

    public ClassPropertiesException(String p_message, Context p_context)
    {
        super(p_message, p_context);
    }
}
