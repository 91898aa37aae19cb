/*
 * Backs the tags panel for a single entry. getConfig packs the current tags, the add and delete
 * URLs and the localized messages into one JSON object for the client script. The URLs point at
 * TagDetailAction and carry the security token. The add button is active only when the current
 * context can write the entry.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.details.DetailsModuleBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsDetails extends DetailsModuleBase {

	public static final String ACTION_PATH = "tagsDetails";
	/**
	 * Caches the write-access check for this request; null means it has not been computed yet.
	 */
	private Boolean m_applyButtonEnabled;
	
	public String execute() {
		// The help file is set only on the first request, not on postbacks.
		if( !isPostback() ) {
			setHelpFile("tags.htm");
		}

		return "success";
	}

	public JSONObject getConfig() {
		JSONObject l_config = new JSONObject();

		try {
			putJsonEntry( l_config, "tags", getTagsJson() );
			putJsonEntry( l_config, "addTagsURL", getAddTagsURL() );
			putJsonEntry( l_config, "deleteTagsURL", getDeleteTagsURL() );
			putJsonEntry( l_config, "noTagsMessage", getText( "XM_NO_TAGS" ) );
			putJsonEntry( l_config, "addNoTags", getText( "XM_ADD_TAGS_NO_VALUE" ) );
			if( isApplyButtonEnabled() ) {
				putJsonEntry( l_config, "addButtonState", "STATE_ACTIVE" );
			} else {
				putJsonEntry( l_config, "addButtonState", "STATE_DISABLED" );
			}
		} catch( Exception l_e ) {
			WebviewUtil.log("TagsDetails:getConfig()", "failed to load JSON config data", l_e );
		}

		return l_config;
	}

	public String getAddTagsURL() {
		// Builds the URL from the entry name, the TagDetailAction add path and the security token,
		// so the action works on the same entry.
		return getActionPath(getEntryName(),TagDetailAction.ADD_TAG_ACTION_PATH, getSecurityToken());
	}

	public String getDeleteTagsURL() {
		return getActionPath(getEntryName(),TagDetailAction.DELETE_TAG_ACTION_PATH, getSecurityToken());
	}

	public String getTitle() {
		return getText( "XM_PAGE_TITLE_TAGS_FOR", new String[]{ getHtmlSafeEntryName() } );
	}

	public String getJspPath() {
		return "/WEB-INF/webview/xmodule/tagsDetails.jsp";
	}

	public JSONArray getTagsJson(){
		try {
			JSONArray l_json = new JSONArray();
			String[] l_tags = getEntry().getTags();
			for( int i = 0; i < l_tags.length; i++ ) {
				l_json.put( l_tags[i] );
			}
			return l_json;
		} catch( BridelinException l_xe ) {
			return new JSONArray();
		}
	}
	
	private boolean isApplyButtonEnabled()
	  {
		try 
		{
		// Only a successful check is cached; after an exception the field stays null, so a later
		// call runs the check again.
		if( m_applyButtonEnabled == null )
			{
			m_applyButtonEnabled = getContext().isEntryWriteable( getEntry() ) ;
			} 
		return m_applyButtonEnabled;
		}
		catch( BridelinException l_exBridelin )
		  {
		  WebviewUtil.log("LockDetailsAction:307","Failed to determine write access.") ;
		  }
		// When write access cannot be determined, the add button is shown disabled.
		return false;
	 }

	
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/TagsDetails.java#1 $");
	}
}
