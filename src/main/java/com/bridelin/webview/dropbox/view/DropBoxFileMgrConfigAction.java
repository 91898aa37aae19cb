/*
 * Runs the inherited drop-box view only when the request's entry exists and the context can read
 * it. A missing or unreadable entry, or any exception thrown by those checks or by the parent
 * `execute`, yields HTTP status 400 and the "error" result.
 */
package com.bridelin.webview.dropbox.view;

import com.bridelin.common.api.ClassVersionCache;

public class DropBoxFileMgrConfigAction extends ViewDropBox
{
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/view/DropBoxFileMgrConfigAction.java#1 $");
    }

    public String execute() 
    {
        try
        {
            if (getEntry() == null)
            {
                doReturnStatusCode(400);
                return "error";
            }
            if (!getContext().isEntryReadable(getEntry()))
            {
                doReturnStatusCode(400);
                return "error";
            }
            return super.execute();
        }
        catch(Exception l_ex)
        {
            doReturnStatusCode(400);
            return "error";
        }
    }

}
