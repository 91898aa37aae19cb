/*
 * Gives details modules a ModuleResult base whose title and button list are both null until a
 * subclass overrides them, and registers the class's version string with ClassVersionCache when
 * the class loads.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

public class DetailsModuleBase extends ModuleResult
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/DetailsModuleBase.java#1 $");
	}

	@Override
	public String getTitle()
	{
		return null;
	}

	@Override
	public XModuleButton[] getButtons()
	{
		return null;
	}

}
