/*
 * Base class for yes/no confirmation modals. Subclasses supply the message, the form action and
 * the confirm() handler, while this class renders the shared confirm.jsp with an "are you sure"
 * header and OK/Cancel buttons. The JSP path, the header and the buttons all return null on a
 * postback, so the submitted request renders no dialog again.
 */
package com.bridelin.webview.modalDialog;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

abstract public class ConfirmAction extends ModuleResult 
{
	public String getJspPath() 
	{
		if(!isPostback())
			return("/WEB-INF/webview/modal/confirm.jsp");
		else
			return(null);
	}

	public abstract String getFormAction();
	
	public abstract String confirm();
	
	public abstract String getConfirmMessage();

	/**
	 * By default the confirm form carries no extra parameters; subclasses override this to
	 * round-trip values such as the entry name.
	 */
	public Map<String, Object> getPassThruParams()
    {
        return Collections.emptyMap();
    }

	public String getHeader()
	{
		if(!isPostback()){
			return(JSONObject.quote(getText("ARE_YOU_SURE")));
		}
		else
			return(null);
	}

	public XModuleButton[] getButtons() 
	{
		if(!isPostback()){
			// OK submits the form and closes the modal in the same click, while Cancel calls
			// cancel() without submitting anything.
			return( new XModuleButton[] {
									new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit(); this.hide();"),
									new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();")
								  });
		}
		else
			return(null);
	}
	
	static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/modalDialog/ConfirmAction.java#1 $");
    }
}
