package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.ContextException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;

/**
 * Exception indicating that expected directory does not exist.
 *
 **/
class DirectoryInvalidException extends ContextException
{

    /**
     * Registers this class's version string when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/DirectoryInvalidException.java#1 $");
    }

    /**
     * Constructor.
     *
     * @param p_ctx context of exception
     */
    public DirectoryInvalidException(Context p_ctx)
    {
        // Carries only the context; no directory name is recorded.
        super(p_ctx);
    }
}
