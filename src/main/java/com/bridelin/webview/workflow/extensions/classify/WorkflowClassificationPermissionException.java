/*
 * Workflow exception for classification permission failures: its message wraps the given action
 * text in a fixed sentence, and automatic logging is turned off.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;

public class WorkflowClassificationPermissionException extends WorkflowException 
{
    static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/WorkflowClassificationPermissionException.java#1 $");
    }
    

    /**
     * For example, p_msg "edit the step" ends the message with "attempting to edit the step."
     */
    public WorkflowClassificationPermissionException(String p_msg)
    {
        super("Classification permission exception occurrs when attempting to " + p_msg +  ".");
    }



    protected boolean shouldBeAutomaticallyLogged()
    {
        return false;
    }
}
