/*
 * Answers "success" only when the requested entry exists and the current context can read it;
 * otherwise it sets HTTP status 400 and returns "error".
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;

public class FileManagerConfigAction extends FileManagerAction 
{
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/FileManagerConfigAction.java#1 $");
	}

	@Override
	public String execute()
    {
		try
		{
			if(getEntry() ==null ) 
			{
				doReturnStatusCode(400);
				return "error";
			} else 
			{
				if(!getContext().isEntryReadable(getEntry())) 
				{
					doReturnStatusCode(400);
					setErrorMessage(getText("XM_ERROR_CANNOT_READ_ENTRY", new String[] {getEntryName()}));
					return "error";
				}
				
			}
		}catch(Exception l_ex)
		{
			// Any exception while looking up or checking the entry is reported like a missing
			// entry, with no error message.
			doReturnStatusCode(400);
			return "error";
		}
    	return "success";
    }
	
}
