package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Designer UI handler that displays no line and no errors.
 */
public class EmptyDesignerHandler extends SingleStaticLineDesignerHandler
{
    /**
     * A null line is how this handler shows nothing in the designer.
     */
    public String getLineToDisplay()
    {
        return null;
    }
    
    // Class version

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/EmptyDesignerHandler.java#1 $");
    }
}
