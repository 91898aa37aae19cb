/*
 * Backs the pick-list editing dialog: execute always reports success without calling the parent,
 * and on a first request the action supplies the selectMultiValues JSP and OK/Cancel buttons,
 * while a postback gets neither.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.widgets.XModuleButton;

public class SelectMultiValuesAction extends ClassificationDetailsAction
{
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/SelectMultiValuesAction.java#1 $");
	}

	public static final String ACTION_PATH = "detailsSelectMultiValues";

	public static final int MAX_FIELD_LENGTH = 50;

	private String m_jspPath = "/WEB-INF/webview/xmodule/selectMultiValues.jsp"; 

	
	@Override
	public String execute()
	{

	// The parent's execute is not invoked here, so the result is "success" whatever the request
	// holds.
	return "success";
	}

	@Override
	public String getTitle()
	{

	 return getText("XM_EDIT_PICK_LIST");
	}

	@Override
	public String getJspPath()
	{
	    // A postback returns null here, as getButtons also does.
	    if (!isPostback())
	        return m_jspPath;
	    else
	        return null;
	}
	
	@Override
	public XModuleButton[] getButtons()
	{
	    if (!isPostback())
	    {
	        // OK runs a client-side handler, while Cancel calls this.cancel() directly in the
	        // page.
	        String l_okHandler     = "xy.ClassProperties.doSetMultiValues(this);";

	        return new XModuleButton[] { new XModuleButton      (getText("OK"),
	                                                            true,
	                                                            XModuleButton.Section.RIGHT,
	                                                            l_okHandler ),
	                                     new XModuleButton      (getText("CANCEL"),
	                                                            false,
	                                                            XModuleButton.Section.LEFT,
	                                                            "this.cancel();" )            };
	    }
	    else
	        return null;
	}
    
}
