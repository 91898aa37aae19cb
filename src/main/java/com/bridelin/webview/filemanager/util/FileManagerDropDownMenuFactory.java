/*
 * Produces JSON arrays and objects describing drop-down menu entries for the file manager:
 * bookmark actions, saved bookmarks, the last search and saved searches. Each entry has
 * HTML-escaped "text" and an "onclick" built by JsonUtil.getUnescapedJS around a JavaScript
 * function literal, which calls a client-side handler and then hides the parent menu. The
 * overridden per-item methods supply item shapes to the inherited DropDownMenuFactory.
 */
package com.bridelin.webview.filemanager.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.util.DropDownMenuFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** FileManagerDropDownMenuFactory is extension to DropDownMenuFactory used by the FileManager */
public class FileManagerDropDownMenuFactory extends DropDownMenuFactory
{
  /**
   * Records this class's version id string with ClassVersionCache at class load.
   */
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/util/FileManagerDropDownMenuFactory.java#1 $");
  }

  public FileManagerDropDownMenuFactory(BridelinAction p_action)
  {
    super(p_action);
  }

  @Override
  public JSONArray getBookmarksMenuJSON() throws JSONException, BridelinException
  {
    // The two fixed entries are added before any bookmark, so they always head the menu; only the
    // second gets a classname for styling.
    JSONArray l_ret = new JSONArray();
    JSONObject l_itemJSON = new JSONObject();
    l_itemJSON.put("text", ServletUtil.makeHtmlSafe(m_action.getText("XM_LABEL_BOOKMARK_THIS_FOLDER")));
    l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.app.addBookmark(xy.app.getEntryName());this.parent.hide();}}"));
    l_ret.put(l_itemJSON);
    l_itemJSON = new JSONObject();
    l_itemJSON.put("text", ServletUtil.makeHtmlSafe(m_action.getText("MANAGE_BOOKMARKS")));
    l_itemJSON.put("classname", "dropdownMenuManageText");
    l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.app.manageBookmarks();this.parent.hide();}}"));
    l_ret.put(l_itemJSON);
    JSONArray l_bookmarks = getBookmarksJSON();
    // Elements are copied one by one so the bookmarks follow the fixed entries in the same array
    // rather than being nested as a sub-array.
    for (int i = 0; i < l_bookmarks.length(); i++)
      l_ret.put(l_bookmarks.get(i));
    return l_ret;
  }

  /** returns the JSONObject for the given bookmark */
  @Override
  protected JSONObject getBookmarkedDirectoryJSON(String p_entryName, String p_title) throws JSONException
  {
    JSONObject l_itemJSON = new JSONObject();
    // A null title falls back to the entry name for the label, while the click handler always uses
    // the entry name. JSONObject.quote makes the name a quoted, escaped JavaScript string literal.
    l_itemJSON.put("text", m_action.makeHtmlSafe(p_title != null ? p_title : p_entryName));
    l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.app.loadBookmark(" + JSONObject.quote(p_entryName) + ");this.parent.hide();}}"));
    return l_itemJSON;
  }

  /** returns the JSONObject for this user's Last Search. */
  @Override
  protected JSONObject getLastSearchJSON() throws JSONException
  {
    JSONObject l_lastSearchItemJSON = new JSONObject();
    l_lastSearchItemJSON.put("text", ServletUtil.makeHtmlSafe(m_action.getText("LAST_SEARCH")));
    l_lastSearchItemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.FileMgr.get().openLastSearch();this.parent.hide();}}"));
    return l_lastSearchItemJSON;
  }

  /** returns the JSONObject for this user's given saved search. */
  @Override
  protected JSONObject getSavedSearchJSON(String p_searchName) throws JSONException
  {
    JSONObject l_itemJSON = new JSONObject();
    l_itemJSON.put("text", ServletUtil.makeHtmlSafe(p_searchName));
    // The label shows the search name HTML-escaped, but the handler receives it run through
    // string2HttpSafe and then quoted, so the client gets the encoded form, not the raw name.
    l_itemJSON.put("onclick", JsonUtil.getUnescapedJS("{fn: function(){xy.FileMgr.get().openSavedSearch(" + JSONObject.quote(ServletUtil.string2HttpSafe(p_searchName)) + ");this.parent.hide();}}"));
    return l_itemJSON;
  }
}
