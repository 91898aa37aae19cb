/*
 * Backs the dialog for removing allowable classes: execute defers to the parent action's execute
 * and collapses any non-success outcome into "error", and on a first (non-postback) request the
 * action supplies the removeAllowableClass JSP and an OK/Cancel button pair wired to client-side
 * handlers.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.widgets.XModuleButton;

public class RemoveAllowableClassesAction extends AllowableClassificationDetailsAction
{
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/RemoveAllowableClassesAction.java#1 $");
	}

	public static final String ACTION_PATH = "detailsRemoveAllowableClasses";

	private String m_jspPath = "/WEB-INF/webview/xmodule/removeAllowableClass.jsp"; 

	@Override
	public String execute()
	{
		// Any result from the parent other than "success", whatever its value, is reported as
		// "error", so the caller only ever sees these two outcomes.
		String ret = super.execute();
		if(!"success".equals(ret))
			return "error";

	    return "success";
	}

	@Override
	public String getTitle() 
	{
		return getText("XM_ALLOWABLE_CLASSES_REMOVE");
	}
	
	@Override
	public String getJspPath()
    {
        if (!isPostback())
            return m_jspPath;
        else
            return null;
    }
	
	@Override
	public XModuleButton[] getButtons()
	{
        // Buttons are built only for the initial request; a postback gets null, matching
        // getJspPath, which also returns null then.
        if (!isPostback())
		{
            String l_okHandler     = "xy.AllowableClassification.doRemove(this);";
            String l_cancelHandler = "xy.AllowableClassification.doCancel(this);";

		    return new XModuleButton[] { new XModuleButton      (getText("OK"),
                                                                true,
                                                                XModuleButton.Section.RIGHT,
                                                                l_okHandler ),
                                         new XModuleButton      (getText("CANCEL"),
                                                                false,
                                                                XModuleButton.Section.LEFT,
                                                                l_cancelHandler )            };
		}
		else
			return null;
	}
	
}
