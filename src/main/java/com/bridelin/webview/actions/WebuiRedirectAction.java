/*
 * Builds the redirect target by appending the current request's query string to "/webui?";
 * ACTION_PATH holds the action's path name.
 */
package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.BridelinAction;

public class WebuiRedirectAction extends BridelinAction {

	public String getWebuiRedirectUrl() {
		return "/webui?"+this.getHttpServletRequest().getQueryString();
	}
	
	public static String ACTION_PATH="webuilogin";

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/WebuiRedirectAction.java#1 $");
	}
}
