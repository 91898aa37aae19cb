/*
 * Confirmation dialog that empties a user's trash folder. It follows ConfirmAction's flow but
 * overrides the header and the buttons, and passes the entry name through the form so that
 * confirm() resolves the same entry. confirm acts only when the entry is a directory whose content
 * type is "trash". It then deletes each readable child, except that the overwritten-files
 * directory is kept and only its contents are removed. A BridelinException sets an error message
 * and rolls back the context.
 */
package com.bridelin.webview.modalDialog;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.trash.util.WebviewTrashUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmptyTrashDialog extends ConfirmAction 
{

	public String execute()
    {
		// The help file is set only when the dialog is first shown, not on the submitted confirm
		// request.
		if(!isPostback()){
			setHelpFile("trash.htm");
		}
        return(SUCCESS);
    }
	
	public String getTitle(){
		return(getText("CONFIRM_EMPTY_TRASH_TITLE"));
	}
	
	public String getFormAction(){
		return("emptyTrash!confirm");
	}
	
	/**
	 * Sends entryName back with the confirm form, so the postback looks up the same trash
	 * directory that was shown.
	 */
	public Map<String, Object> getPassThruParams()
    {
        Map<String, Object> l_hash = new HashMap<String, Object>();
        l_hash.put("entryName", getEntryName());
        return l_hash;
    } 

	public String getConfirmMessage(){
		return( getText("CONFIRM_EMPTY_TRASH") );
	}
	
	public String getHeader()
	{
		if(!isPostback()){
			return(JSONObject.quote(getText("EMPTY_TRASH_TITLE")));
		}
		else return(null);
	}

	public String confirm(){
		
		try {
			FileSystemEntry l_trashDir = getEntry();			
			// Check if trashDir is actually a Trashcan directory
			if( (l_trashDir instanceof FileSystemDirectory) && ("trash".equals( l_trashDir.getFileContentType())) ){				
				EmptyTrashDialog.emptyTrashcan( (FileSystemDirectory) l_trashDir);				
				setMessage(getText("XM_MESSAGE_EMPTY_TRASH_SUCCESS"));
				WebviewUtil.log("EmptyTrashDialog:75","Emptied User's Trash");
			}
		} catch (BridelinException l_xe) {
			// Rolls the context back after the failure. If the rollback itself throws, that is
			// only logged, and the error message set above still stands.
			setErrorMessage(getText("XM_MESSAGE_EMPTY_TRASH_ERROR"));
			try { 
				getContext().rollbackContext(); 
			} catch (BridelinException l_rxe) { 
				WebviewUtil.log("EmptyTrashDialog:116",l_rxe);
			}
		}
		return(SUCCESS);
	}

	public XModuleButton[] getButtons(){
		if(!isPostback()){
			// Unlike the base class, OK only submits and does not call this.hide().
			return( new XModuleButton[] {
									new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit(); "),
									new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();")
								  });
		}
		else return(null);
	}

	/**
	 * A null directory is a no-op. Only entries returned by getReadableDirectoryContents(false,
	 * true) are touched. For example, a trash holding a.txt, folder X and the overwrite directory
	 * has a.txt and X deleted, while the overwrite directory remains with its readable children
	 * deleted.
	 */
	private static void emptyTrashcan(FileSystemDirectory l_trashDir) throws BridelinException {
		if (l_trashDir != null) {
			String l_overwritedir_name = WebviewTrashUtil.getOverwrittenFilesDirectoryName(l_trashDir, getContext());
			FileSystemEntry[] l_children = l_trashDir.getReadableDirectoryContents(false, true);
			for (FileSystemEntry l_child : l_children) {
				// Matched by the child's base name, so a directory with that name is emptied but
				// kept. When getOverwrittenFilesDirectoryName returns null, every child is deleted
				// outright.
				if ((l_overwritedir_name != null) && (l_child instanceof FileSystemDirectory) && 
						(l_overwritedir_name.equals(FileSystemUtil.getBaseName(l_child.getName()))) ) {
					// delete grandchildren/contents rather than whole overwrite directory
					FileSystemEntry[] l_overwritedir_children = ((FileSystemDirectory)l_child).getReadableDirectoryContents(false, true);
					for (FileSystemEntry l_overwritedir_child : l_overwritedir_children) {
						l_overwritedir_child.delete();
					}
				}
				else {
					l_child.delete();
				}
			}
		}
	}
	
	public static final String OVERWRITE = "overwrite";	
	 
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/modalDialog/EmptyTrashDialog.java#1 $");
	}
}
