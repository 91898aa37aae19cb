/*
 * Handles the AJAX requests that add tags to or remove tags from the current entry, reading the
 * tag names from the ACTIONTAGS array parameter. Each handler reads the entry's current tags,
 * builds a new array and writes the whole array back with setTags. Success and failure are
 * reported to the client through an ActionResult with a STATUS_SUCCESS or STATUS_FAIL status.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.actions.AjaxActionBase;

import java.util.ArrayList;
import java.util.List;

public class TagDetailAction extends AjaxActionBase {

	public static String ACTION_PATH = "xyTags";
	public static String ACTION_TAGS = "ACTIONTAGS";
	/**
	 * These action paths are the targets that TagsDetails puts in its config as the add and delete
	 * URLs.
	 */
	public static String ADD_TAG_ACTION_PATH = ACTION_PATH + "!addTag";
	public static String DELETE_TAG_ACTION_PATH = ACTION_PATH + "!deleteTag";
	
	public String doAddTag() {
		try {
			FileSystemEntry l_entry = getEntry();
			String[] l_newTags = getArrayParam( ACTION_TAGS );
			// get old tags
			String[] l_tags = l_entry.getTags();
			// The new array holds the old tags followed by the new ones in the order given;
			// duplicates are not filtered, so re-adding an existing tag stores it twice.
			String[] l_setMe = new String[l_tags.length + l_newTags.length];
			int i = 0;
			for( int j = 0; j < l_tags.length; j++ ) {
				l_setMe[i] = l_tags[j];
				i++;
			}
			for( int j = 0; j < l_newTags.length; j++ ) {
				l_setMe[i] = l_newTags[j];
				i++;
			}
			l_entry.setTags( l_setMe );		
			setActionResult( new ActionResult("STATUS_SUCCESS", null ) );
			return "success";
		} catch( BridelinException l_xe ) {
			// Write and lock failures get specific messages; any other BridelinException gets the
			// generic unexpected-error message.
			if( l_xe instanceof EntryWriteException ) {
				setActionResult( new ActionResult("STATUS_FAIL", getText("XM_MESSAGE_TAGS_ERROR_ENTRY_WRITE") ) );
			} else if( l_xe instanceof EntryLockedException ) {
				setActionResult( new ActionResult("STATUS_FAIL", getText("XM_MESSAGE_TAGS_ERROR_LOCKED") ) );
			}else {
				setActionResult( new ActionResult("STATUS_FAIL", getText(WebviewUtil.getUnexpectedErrorMsgKey( l_xe )) ) );
			}
		}
		// Reached only after a BridelinException; other exceptions propagate.
		return "error";
	}
	
	public String doDeleteTag() {
		try {
			FileSystemEntry l_entry = getEntry();
			
			String[] l_actionTags = getArrayParam( ACTION_TAGS );
			// get old tags
			String[] l_tags = l_entry.getTags();
			List<String> l_setMe = new ArrayList<String>();

			// A tag is kept only if it matches no requested name, ignoring case; for example
			// {"Draft","Final"} minus {"draft"} leaves {"Final"}.
			for( int i = 0; i < l_tags.length; i++ ) {
				if( !TagDetailAction.arrayContains(l_tags[i], l_actionTags ) )
					l_setMe.add( l_tags[i] );
			}
			
			// The remaining tags replace the entry's whole tag array, so removing every tag writes
			// an empty array.
			String[] l_final = new String[l_setMe.size()];
			l_final = l_setMe.toArray(l_final);
			l_entry.setTags( l_final );		
			setActionResult( new ActionResult("STATUS_SUCCESS", null ) );
			return "success";
		} catch( BridelinException l_xe ) {
			if( l_xe instanceof EntryWriteException ) {
				setActionResult( new ActionResult("STATUS_FAIL", getText("XM_MESSAGE_TAGS_ERROR_ENTRY_WRITE") ) );
			} else if( l_xe instanceof EntryLockedException ) {
				setActionResult( new ActionResult("STATUS_FAIL", getText("XM_MESSAGE_TAGS_ERROR_LOCKED") ) );
			}else {
				setActionResult( new ActionResult("STATUS_FAIL", getText(WebviewUtil.getUnexpectedErrorMsgKey( l_xe )) ) );
			}
		}
		return "error";
	}
	
	/**
	 * Linear, case-insensitive search; an empty array returns false.
	 */
	private static boolean arrayContains( String p_contains, String[] p_array ) {
		boolean l_return = false;
		for( int i = 0; i < p_array.length; i++ ) {
			if( p_array[i].equalsIgnoreCase( p_contains ) ) {
				l_return = true;
				break;
			}
		}
		return l_return;
	}
	
	static{
		// Registers this class's identifier string with ClassVersionCache when the class is
		// loaded.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/TagDetailAction.java#1 $");
	}
}
