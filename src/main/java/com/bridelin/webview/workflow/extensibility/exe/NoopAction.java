package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;

/**
 * The action that does nothing and just passes control to another step without any execution
 *
 */
public class NoopAction extends ExtensibleTaskAction {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/NoopAction.java#1 $");
	}

	public String prepare(String p_argument) throws WorkflowException {
		super.prepare(p_argument);
		// Whatever transition exists is taken, with no work done beyond the base preparation.
		return ".anyTransition";
    }

}
