/*
 * Lets upgrade code build an ExtensibleFlowInstance straight from a WorkflowInstance and Context
 * by calling its constructor.
 */
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.docflow.WorkflowInstance;

/**
 * Class for upgrade utility classes that provides direct access to internals.
 *
 */
public class UpgraderUtil {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/UpgraderUtil.java#1 $");
	}

	public static ExtensibleFlowInstance getExtensibleFlowInstance(WorkflowInstance p_workflow, Context p_context) {
		return new ExtensibleFlowInstance(p_workflow, p_context);
	}
}
