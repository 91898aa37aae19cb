package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.BridelinAction;

/**
 * The generic error action provides an explicit generic error page for
 * errors or fall backs that have not been explicitly handled.
 */
public class GenericErrorAction extends BridelinAction
{
	public static final String ACTION_PATH = "genericError";

	/**
	 * Adds the exit button before returning so the error page has a way back.
	 */
	public String execute()
	{
		setupErrorPageExitButton();
		return ERROR;
	}

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/GenericErrorAction.java#1 $");
	}
}
