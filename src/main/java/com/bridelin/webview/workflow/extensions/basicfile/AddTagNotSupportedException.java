package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Exception indicating that adding tags is not supported.
 *
 **/
class AddTagNotSupportedException extends WorkflowException
{
    /**
     * Registers this class's version string when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/AddTagNotSupportedException.java#1 $");
    }

    /**
     * Creates exception with generic message.
     */
    public AddTagNotSupportedException()
    {
        // The message is fixed; no tag name is included.
        super("Tag not supported");
    }
}
