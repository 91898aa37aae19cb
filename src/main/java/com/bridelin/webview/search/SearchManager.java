package com.bridelin.webview.search;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.URL;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.PagedGridResult;
import com.bridelin.webview.json.Jsonable;
import com.bridelin.webview.search.rm.RecordQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains methods to be used for searching and managing searches.
 * 
 * User's saved searches are stored as a property on each user.
 */
public class SearchManager
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/SearchManager.java#1 $");
	}

	public static final String LAST_SEARCH_PROPERTY_NAME = "LastSearch";
	
	/**
	 * Executes the search and adds the matching entries to p_results. If the
	 * user performing the search is an authenticated user not working under a ticket,
	 * the search is saved as the user's last search.
	 * @param p_dasl
	 * @param p_results the list that receives the FileSystemEntrys that match the daslQuery
	 * @param p_context
	 */
	public static PagedGridResult doAdvancedSearch(String p_dasl, java.util.List<FileSystemEntry> p_results, boolean p_limit, boolean p_isHonorRestrictedSearch, Context p_context) 
		throws com.bridelin.common.api.BridelinException
	{  		
		PagedGridResult l_result = null;
		if (p_dasl != null)
		{
			// Runs the search before the last search is saved, so a query that throws is never
			// stored as the last search.
			l_result = runSearch(p_dasl, p_results, p_limit, p_isHonorRestrictedSearch, p_context);

			UserBase l_user = p_context.getContextUser();
			// Only a real, authenticated user working without a ticket gets the query stored as
			// the last search; ticket and unauthenticated users only get the results.
			if (l_user != null &&
				!Ticket.isUsingTicket(l_user) &&//if user is an actual user and not one saved under a ticket
				!l_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))//if user is authenticated, use the LAST_SEARCH_PROPERTY
			{
				saveLastSearch(p_dasl, p_context);
			}		
		}
		return l_result;
	}
	

	/**
	 * This method will execute the search and save the results to p_results
	 * The result of this call WILL NOT be saved as the user's last search.
	 * @param p_dasl
	 * @param p_results the list that receives the FileSystemEntrys that match the daslQuery
	 * @param p_context
	 */
	public static PagedGridResult runSearch(String p_dasl, java.util.List<FileSystemEntry> p_results, Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		return runSearch(p_dasl, p_results, true, true, p_context);
	}

	public static PagedGridResult runSearch(String p_dasl, java.util.List<FileSystemEntry> p_results, boolean p_limit, boolean p_isHonorRestrictedSearch, Context p_context) 
			throws com.bridelin.common.api.BridelinException
	{		
		com.bridelin.webdav.dasl.api.DaslResultSet l_daslResult;

		PagedGridResult l_result = null;
		
		// A null query adds nothing to p_results and returns null.
		if (p_dasl != null)
		{
			com.bridelin.webdav.dasl.api.DaslStatement l_daslStatement = new com.bridelin.webdav.dasl.api.DaslStatement(p_dasl, p_context);
			l_daslResult = l_daslStatement.executeDaslQuery(p_limit, p_isHonorRestrictedSearch);
			if (l_daslResult != null)
			{
				FileSystemEntry l_nextEntry;
				// Entries are appended to p_results, so anything already in the list stays and is
				// counted in the returned PagedGridResult.
				while (l_daslResult.nextEntry())
				{
					l_nextEntry = l_daslResult.getCurrentEntry();
					p_results.add(l_nextEntry);
				}
				// Carries whether more rows exist beyond the limit and whether the query was
				// stopped, so the caller can show a partial result.
				l_result = new PagedGridResult(p_results, l_daslResult.doMoreRowsExist(), l_daslResult.wasQueryStopped());
			}
		}
		return l_result;
	}

	
	/**
	 * Bookmarks a search query with the name of p_searchName.  This string should
	 * be retrieved later.
	 * @param p_searchName the name of the search
	 * @param p_searchString the query string
	 * @param p_context
	 */
	public static void addBookmarkedSearch(String p_searchName, String p_searchString, Context p_context)
		throws Exception
	{
		// Ticket users cannot store bookmarks; the call returns with no change.
		if (Ticket.isUsingTicket(p_context.getContextUser()))
			return;

		String[] l_bookmarkedSearches = getBookmarkedSearchFromDB(p_context);
		// getBookmarkedSearchFromDB returns an empty array rather than null when the user has
		// none, so new names are handled by the append branch below.
		if (l_bookmarkedSearches == null)
		{
			setBookmarkedSearch(new String[]{p_searchString +"["+ServletUtil.string2HttpSafe(p_searchName)+"]"}, p_context);
		}
		else
		{
			boolean l_haveValue = false;
			//first check to see if the value already exists in these. if so, then replace it
			for(int i=0;i<l_bookmarkedSearches.length;i++)
			{
				String l_value = l_bookmarkedSearches[i];
				if (l_value.endsWith("["+ServletUtil.string2HttpSafe(p_searchName)+"]"))
				{
					l_bookmarkedSearches[i] = p_searchString+"["+ServletUtil.string2HttpSafe(p_searchName)+"]";
					l_haveValue = true;
				}
			}
			if (l_haveValue)
			{
				setBookmarkedSearch(l_bookmarkedSearches, p_context);
			}
			else
			{
				//we haven't found a match, so lets create a new value and add it to the string array
				String[] l_newValue = new String[l_bookmarkedSearches.length + 1];
				System.arraycopy(l_bookmarkedSearches, 0, l_newValue, 0, l_bookmarkedSearches.length);
				l_newValue[l_bookmarkedSearches.length] = p_searchString + "["+ServletUtil.string2HttpSafe(p_searchName)+"]";
				setBookmarkedSearch(l_newValue, p_context);
			}
		}
	}

	/**
	 * This method will rename a search to the new name passed in.  If the new
	 * name equals the old one or is already used by another search, a
	 * DuplicateSearchNameException is thrown.
	 * @param p_oldSearchName
	 * @param p_newSearchName
	 * @param p_context
	 * @param p_msgBun
	 * @throws com.bridelin.common.api.BridelinException
	 */
	public static void renameSavedSearch(String p_oldSearchName, String p_newSearchName, Context p_context, MessageBundle p_msgBun)
		throws com.bridelin.common.api.BridelinException
	{
		String[] l_searches = getBookmarkedSearchFromDB(p_context);
		// Checked before the list is scanned, so renaming a search to its own name always throws.
		if (p_oldSearchName.equals(p_newSearchName))
		{
			String l_errorString = p_msgBun.getFormattedString("XM_ERROR_SEARCH_MANAGER_RENAME_SAME_NEW_OLD_SEARCH_NAME",
				new String[]{ServletUtil.makeHtmlSafe(p_oldSearchName)});
			throw new DuplicateSearchNameException( l_errorString );
		}
		
		java.util.List<String> l_searchList = new java.util.ArrayList<String>();

		for(int i=0;i<l_searches.length;i++)
		{
			l_searchList.add(l_searches[i]);
		}

		String l_currentSearchStatement = null;
		String l_newSearchStatement = null;
		boolean l_duplicateSearchNameExists = false;
		// The scan stops at the first entry that already has the new name, so the duplicate is
		// reported even if the old entry comes later in the list.
		for(String l_StringIter : l_searchList)
		{
			if (l_StringIter.endsWith("["+ServletUtil.string2HttpSafe(p_newSearchName)+"]"))
			{
				l_duplicateSearchNameExists = true;
				break;
			}
			if (l_StringIter.endsWith("["+ServletUtil.string2HttpSafe(p_oldSearchName)+"]"))
			{
				l_currentSearchStatement = l_StringIter;
			}
		}
		if (l_duplicateSearchNameExists)
		{
			String l_errorString = p_msgBun.getFormattedString("XM_ERROR_SEARCH_MANAGER_RENAME_DUPLICATE_SEARCH_NAME",
				new String[]{ServletUtil.makeHtmlSafe(p_newSearchName)});
			throw new DuplicateSearchNameException( l_errorString );
		}
		
		// If no entry has the old name, l_currentSearchStatement stays null and the substring call
		// below throws NullPointerException.
		l_searchList.remove(l_currentSearchStatement);
		// Keeps everything before the last "[", which is the DASL, and appends the new bracketed
		// name; the renamed entry moves to the end of the list.
		l_newSearchStatement = l_currentSearchStatement.substring(0, l_currentSearchStatement.lastIndexOf("["));
		l_newSearchStatement += "["+ServletUtil.string2HttpSafe(p_newSearchName)+"]";
		l_searchList.add(l_newSearchStatement);
		String[] l_tempNewSearches = new String[l_searchList.size()];
		
		int i = 0;
		for (String l_iter : l_searchList)
		{
			l_tempNewSearches[i++] = l_iter;
		}
		setBookmarkedSearch(l_tempNewSearches, p_context);
	}
	
	/**
	 * This method will delete all of the search names passed into it.
	 * @param p_searchNames
	 * @param p_context
	 * @throws com.bridelin.common.api.BridelinException
	 */
	public static void deleteSavedSearch(String[] p_searchNames, Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		String[] l_searches = getBookmarkedSearchFromDB(p_context);
		java.util.List<String> l_newSearchList = new java.util.ArrayList<String>();
		for(int i=0;i<l_searches.length;i++)
		{
			l_newSearchList.add(l_searches[i]);
		}
		
		// Only the first entry matching each name is removed; the break also ends the loop before
		// the list is iterated again after the change, which would throw
		// ConcurrentModificationException.
		for(int j=0;j<p_searchNames.length;j++)
		{
			for(String l_StringIter : l_newSearchList)
			{
				if (l_StringIter.endsWith("["+ServletUtil.string2HttpSafe(p_searchNames[j])+"]"))
				{
					l_newSearchList.remove(l_StringIter);
					break;
				}
			}
		}
		String[] l_tempNewSearches = new String[l_newSearchList.size()];
		int i = 0;
		for (String l_iter : l_newSearchList)
		{
			l_tempNewSearches[i++] = l_iter;
		}
		// The whole list is written back, including when nothing matched.
		setBookmarkedSearch(l_tempNewSearches, p_context);
	}

	/**
	 * method to return all the search names stored for a particular user
	 * If the user has no stored searches, an empty array will be returned.
	 * @param p_context
	 * @return String[] with the names of the saved searches, which can be passed to getSavedSearchDasl()
	 */
	public static String[] getSavedSearchNames(Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		// Never null here, so this method returns an empty array when the user has no searches.
		String[] l_searches = getBookmarkedSearchFromDB(p_context);
		if (l_searches != null)
		{
			String[] l_return = new String[l_searches.length];
			for (int i=0;i<l_searches.length;i++)
			{
				// The name is the text between the last "[" and the final "]", decoded back from
				// its HTTP-safe form; a "[" in the DASL does not matter because the name is
				// encoded.
				int l_loc = l_searches[i].lastIndexOf("[");//pull off the DASL
				l_return[i] = ServletUtil.httpURISafe2String(l_searches[i].substring(l_loc+1,l_searches[i].length()-1));
			}
			return l_return;
		}
		return null;
	}

	/**
	 * method to return the search dasl saved under the name passed in
	 * @param p_searchName the name of the saved search, as returned by getSavedSearchNames()
	 * @param p_context
	 * @return String dasl with the corresponding name passed in or null if no search has that name
	 * @throws com.bridelin.common.api.BridelinException if there is an error getting the dasl
	 */
	public static String getSavedSearchDasl(String p_searchName, Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		String[] l_searches = getBookmarkedSearchFromDB(p_context);
		String l_searchQuery = null;
		String l_findMe = "["+ServletUtil.string2HttpSafe(p_searchName)+"]";
		// If several entries end with this name, the last one wins.
		for(int i = 0; i < l_searches.length; i++)
		{
			if (l_searches[i].endsWith(l_findMe))
			{
				// Strips the bracketed name off the end, leaving only the DASL.
				l_searchQuery = l_searches[i].substring(0, l_searches[i].length()-l_findMe.length());
			}
		}
		return l_searchQuery;
	}

	/**
	 * This method will get the last search for a user.  Null will be returned if
	 * the last search property isn't found.
	 * @param p_context
	 * @return String the dasl query
	 * @throws com.bridelin.common.api.BridelinException
	 */
	public static String getLastSearchDasl(Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		PropertyDefinition l_propDef = getLastSearchPropDef(p_context);
		StringProperty l_prop = (StringProperty) p_context.getContextUser().getProperty(l_propDef, false, p_context);
		if (l_prop != null)
			return l_prop.getValue();
		return null;
	}

	/**
	 * Creates either a SearchQuery or RecordQuery bean from the saved search DASL.
	 * 
	 * @param p_dasl the query to set the values with
	 * @return the full search query with criteria loaded and ready for use in the UI and DAL.
	 */
	public static Jsonable loadSavedSearch(String p_dasl)
		throws Exception
	{
		//init our variables since we will be using them alot
		final BridelinAction l_action = BridelinAction.getCurrentAction();

		//create the document to parse up the dasl
		Document l_document = WebuiUtil.getDocument(p_dasl);
		
		Element l_docElem = l_document.getDocumentElement();

		String l_type = null;
		// An explicit searchtype element in the bridelin StorageServer namespace decides the query
		// type; otherwise the FROM href is checked.
		NodeList l_typeList = l_docElem.getElementsByTagNameNS("http://www.bridelin.com/namespaces/StorageServer", "searchtype");

		//Load the search type (normal or record search) based on the interface used to run the search
		if (l_typeList.getLength() > 0)
		{
			l_type = getFirstChildNodeValue(l_typeList.item(0));
		}
		else
		{
			// Assumes the query has a D:href element; item(0) is null when it is missing.
			Node l_hrefNode = l_docElem.getElementsByTagName("D:href").item(0);
			String l_href = getFirstChildNodeValue(l_hrefNode);
			if (l_href == null)
			{
				throw new com.bridelin.storageServer.api.StorageServerException("SearchQuery:229 - Invalid FROM href", BridelinAction.getContext());
			}
			URL l_hrefURL = new URL(l_href);
			String l_searchFrom = ServletUtil.httpURISafe2String(l_hrefURL.getFile());

			try
			{
				// Strips the WebDAV servlet prefix to get a repository path; an href shorter than
				// the prefix throws StringIndexOutOfBoundsException, which is rethrown as an
				// invalid FROM href.
				l_searchFrom = l_searchFrom.substring(WebviewUtil.getWebdavServletOutPrefix().length());
			}
			catch (java.lang.StringIndexOutOfBoundsException l_e)
			{
				throw new com.bridelin.storageServer.api.StorageServerException("SearchQuery:237 - Invalid FROM href", l_e, BridelinAction.getContext());
			}

			String l_strRMDir = RecordsManager5015.getRMRootDirectory(l_action.getVServer());

			// A search rooted at or under the records management root directory loads as a
			// RecordQuery; everything else, including servers with no RM directory, becomes a
			// SearchQuery.
			if (null != l_strRMDir && WebuiUtil.isChildOrSelf(l_searchFrom, l_strRMDir))
			{
				l_type = "rm";
			}
		}

		//Return a SearchQuery or a RecordQuery based on the interface used to run the search
		if ("rm".equals(l_type))
		{
			return new RecordQuery(l_docElem, l_action);
		}

		SearchQuery l_query = new SearchQuery(p_dasl, l_docElem, l_action.getMessageBundle(), BridelinAction.getHttpServletRequest(),
							l_action.getUserBase().getDateFormat(), l_action.getUiAbilities(),
							l_action.getVServer(), BridelinAction.getContext());
		return l_query;
	}


	/**
	 * Returns the value of the node's first child, usually its text, or null when the node has no
	 * children.
	 */
	protected static String getFirstChildNodeValue(Node p_node)
	{
		NodeList l_childNodes = p_node.getChildNodes();
		
		if (l_childNodes.getLength() <= 0)
			return null;
		
		return l_childNodes.item(0).getNodeValue();
	}

	/**
	 * This method will save the last search for the user to display the
	 * next time if selected by the user.  If the last search isn't found
	 * as a saved property then it will just be added to the user.
	 * @param p_dasl
	 * @param p_context
	 * @throws com.bridelin.common.api.BridelinException
	 */
	public static void saveLastSearch(String p_dasl, Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		UserBase l_user = p_context.getContextUser();
		PropertyDefinition l_propDef = getLastSearchPropDef(p_context);
		StringProperty l_prop = (StringProperty)l_user.getProperty(l_propDef, false, p_context);
		// The first save adds the property to the user; later saves overwrite it, so only one last
		// search is kept.
		if (l_prop == null)
		{
			l_user.addStringProperty( l_propDef, p_dasl, false, p_context );
		}
		else
		{
			l_prop.setPropertyValue(p_dasl, false, p_context);
		}
	}
	
	/**
	 * This method will get the bookmark search property for the currently
	 * logged in user which is assumed to have a Context or ticket.
	 * @param p_context
	 * @return the saved searches, or an empty array if the user has none
	 * @throws com.bridelin.common.api.BridelinException
	 */
	private static String[] getBookmarkedSearchFromDB(Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		PropertyDefinition l_propDef = getBookmarkPropDef(p_context);
		StringArrayProperty l_prop = (StringArrayProperty) p_context.getContextUser().getProperty(l_propDef, false, p_context);
		String[] l_return = null;
		if (l_prop != null)
			l_return = l_prop.getStringValues();
		else
			l_return = new String[0];
		return l_return;
	}
	
	/**
	 * This method will set the bookmark search property for the currently
	 * logged in user which is assumed to have a Context or ticket.
	 * @param p_values all the searches strings to be saved. This is a complete List of searches
	 * @param p_context
	 * @throws com.bridelin.common.api.BridelinException
	 */
	private static void setBookmarkedSearch(String[] p_values, Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		// p_values replaces the entire stored list; callers must pass every search they want to
		// keep.
		PropertyDefinition l_propDef = getBookmarkPropDef(p_context);
		
		UserBase l_user = p_context.getContextUser();
		StringArrayProperty l_prop = (StringArrayProperty)l_user.getProperty(l_propDef, false, p_context);
		if (l_prop == null)
			l_user.addStringArrayProperty( l_propDef, p_values, false, p_context);
		else
			l_prop.setStringValues(p_values, false, p_context);
	}

	/**
	 * Cached on first lookup and shared by all callers; the lookup is not synchronized, so two
	 * threads may both run it.
	 */
	private static PropertyDefinition m_BookmarkSearchPropertyDefinition = null;
	
	/**
	 * method to obtain and cache the current Property Definition for the keeping track of a users
	 * saved searches.
	 * @param p_context
	 * @return PropertyDefinition the property definition
	 * @throws com.bridelin.common.api.BridelinException
	 */
	private static PropertyDefinition getBookmarkPropDef(Context p_context)
	throws com.bridelin.common.api.BridelinException
	{
		// The definition found for the first caller's context is reused for every later context.
		if (m_BookmarkSearchPropertyDefinition == null)
		{
			m_BookmarkSearchPropertyDefinition = PropertyDefinitionManager.findPropertyDefinition(
				"http://www.bridelin.com/namespaces/custom/",
				BOOKMARKED_SEARCHES, p_context);
		}
		return m_BookmarkSearchPropertyDefinition;
	}
	
	private static PropertyDefinition m_SavedSearchPropertyDefinition = null;
	/**
	 * This method is used to obtain and cache the Property Definition associated with the last search
	 * for a particular user
	 * @param p_context
	 * @return PropertyDefinition the property definition
	 * @throws com.bridelin.common.api.BridelinException
	 */
	private static PropertyDefinition getLastSearchPropDef(Context p_context)
		throws com.bridelin.common.api.BridelinException
	{
		if (m_SavedSearchPropertyDefinition == null)
		{
			m_SavedSearchPropertyDefinition = PropertyDefinitionManager.findPropertyDefinition(
				"http://www.bridelin.com/namespaces/custom/",
				LAST_SEARCH_PROPERTY_NAME, p_context);
		}
		return m_SavedSearchPropertyDefinition;
	}
	/**
	 * Name of the custom user property holding the bookmarked searches as a string array.
	 */
	private static final String BOOKMARKED_SEARCHES = "SavedSearches";
}
