package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;

/**
 * This exception is thrown if an error appeared during
 * loading external tools configuration.
 * 
 */
public class ConfigurationException extends WorkflowException
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ConfigurationException.java#1 $");
	}
	
    /**
     * Constructs the ConfigurationException
     * @param  p_message      the message
     * @param  p_e            the cause exception for this exception
     * 
     */
    public ConfigurationException(String p_message, WorkflowException p_e)
    {
        super(p_message);
        // The cause is attached by initCause rather than the constructor, so it is set after the
        // message-only super call.
        initCause(p_e);
    }
    
    /**
     * Instances are not logged automatically when created.
     */
    protected boolean shouldBeAutomaticallyLogged() 
    { 
      return false; 
    }
}
