/*
 * Turns the directory path given through setDirName into a JSON array of breadcrumb pairs, ordered
 * from the root to the last path segment. The path is first split into base names by walking up
 * through its parents. The cumulative paths are then rebuilt from the root down. Each pair holds
 * either the linkable path or false, followed by the segment's display name. A null path yields an
 * empty array.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class GetBreadcrumbsAction extends BridelinAction {

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/GetBreadcrumbsAction.java#1 $");
	}

	public void setDirName(String p_dirName){
		m_dirName = p_dirName;
	}

	public String getDirName(){
		return m_dirName;
	}

	public JSONArray getJson(){

		JSONArray l_array = new JSONArray();

		// Without a path there is nothing to split, so an empty array is returned.
		if(getDirName() == null)
			return l_array;

		String l_entryName = FileSystemUtil.stripTrailingSlash(getDirName());
		List<String> l_baseNames = new ArrayList<String>();
		String l_baseName;
		String l_parentName;
		String l_currentEntryName;
		try{
			// The loop ends once a base name is empty, so the last name added is always "". After
			// reversal that "" comes first and stands for the root.
			do{
				l_baseName = FileSystemUtil.getBaseName(l_entryName);
				l_parentName = FileSystemUtil.getParentFullName(l_entryName);
				l_baseNames.add(l_baseName);
				l_entryName = l_parentName;
			}while(!l_baseName.equals(""));

			// Reversal puts the names in root-first order, e.g. ["", "a", "b"].
			Collections.reverse(l_baseNames);

			l_currentEntryName = "";

			for(int i=0; i<l_baseNames.size(); i++){
				// Index 0 adds "/" to the empty root name, giving "/". Index 1 must not add
				// another slash, which gives "/a" and not "//a". Later indexes add "/" again,
				// giving "/a/b".
				if(i != 1)
					l_currentEntryName += "/";
				l_currentEntryName += l_baseNames.get(i);

				boolean l_makeLink = true;

				// Only the last segment can name a file, so only it is looked up. A non-directory
				// (or no entry at all) is shown as plain text.
				if(i == l_baseNames.size()-1){
					FileSystemEntry l_currentEntry = FileSystem.findEntry(getVServer(), l_currentEntryName, false, getContext());
					if(!(l_currentEntry instanceof FileSystemDirectory))
						l_makeLink = false;
				}

				JSONArray l_pair = new JSONArray();
				// The first element is the path only if the user can read it and it may be linked;
				// otherwise it is false.
				if(canUserRead(l_currentEntryName) && l_makeLink)
					//put the currentEntryName
					l_pair.put(l_currentEntryName);
				else
					// this is an boolean, because there will be no dilemma if there
					// is a directory with the name false:)
					l_pair.put(false);

				l_pair.put(l_baseNames.get(i));

				l_array.put(l_pair);
			}
		}
		catch (Exception l_e){
			// On failure the pairs built so far are still returned, so the trail may be partial.
			WebuiLog.logError("GetBreadcrumbsAction.java:92", "Couldn't get directories", l_e);
		}
		return l_array;
	}

	private String m_dirName;

}
