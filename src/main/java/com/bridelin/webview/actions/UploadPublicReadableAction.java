/*
 * Runs the ordinary upload and, only when it returns "success", looks up the new file by its full
 * path and marks its ALL_PRINCIPALS@PUBLIC access entry readable.
 */
package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.webui.WebuiLog;

public class UploadPublicReadableAction extends SimpleUploadAction {
	
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/UploadPublicReadableAction.java#1 $");
	}
	
	@Override
	public String execute() {
	    String l_ans = super.execute();
	    
	    if (!l_ans.equals("success")) {
		return l_ans; //Don't do anything extra if it wasn't a success.
	    } 
	    
	    try {
		FileSystemEntry l_fse = FileSystem.getEntry(getVServer(), getFullPathName(), false, getContext()); 	    
		AccessControlEntry l_ace = l_fse.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC");
		l_ace.setReadable(true);
		return "success";
	    } catch (BridelinException l_xe) {
		WebuiLog.logError("UploadPublicReadableAction:49", "Couldn't change permissions for entry", l_xe);
		return "error";
	    }
	}
	
}
