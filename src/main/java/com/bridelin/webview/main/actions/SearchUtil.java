package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.BridelinAction;

import java.util.Arrays;

/**
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/SearchUtil.java#1 $
 */
public class SearchUtil
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/SearchUtil.java#1 $");

    }

    /**
     * Constant for the Last Search property.
     */
    private static final String LAST_SEARCH_PROPERTY_NAME = "LastSearch";

    /**
     * Constant for the bookmarked Search property.
     */
    private static final String BOOKMARKED_SEARCHES_PROPERTY_NAME = "SavedSearches";

    /**
     * Method getBookmarkedSearches.
     * @return String[]
     * @throws BridelinException -
     *             Throws Exception
     */
    public static String[] getBookmarkedSearchNames() throws BridelinException
    {
        // Relies on a current action being bound; the user and context come from it.
        BridelinAction l_action = BridelinAction.getCurrentAction();
        String[] l_bookmarks = getBookmarkedSearchFromDB(l_action.getUserBase(), BridelinAction.getContext());
        
        // getBookmarkedSearchFromDB returns an empty array when the property is absent, but a null
        // value list still maps to an empty result.
        if(l_bookmarks == null)
        {
            return new String[0];
        }
        
        String[] l_return = new String[l_bookmarks.length];

        for(int i = 0; i < l_bookmarks.length; i++)
        {
            // Each stored value ends with a bracketed, URI-encoded name: the text after the last
            // '[' minus the final character is decoded. With no '[' the index is -1, so the whole
            // value except its last character is decoded.
            int l_loc = l_bookmarks[i].lastIndexOf("[");
            l_return[i] = ServletUtil.httpURISafe2String(l_bookmarks[i].substring(l_loc + 1, l_bookmarks[i].length() - 1));
        }

        return l_return;
    }
    
    /**
     * Method getSortedBookmarkedSearch
     * @return sorted String[] of names
     * @throws BridelinException -
     *             thrown on error
     */
    public static String[] getSortedBookmarkedSearchNames() throws BridelinException
    {
        // Sorts the freshly built array in place; no shared state is reordered.
        String[] l_searches = getBookmarkedSearchNames();
        Arrays.sort(l_searches);
        
        return l_searches;
    }

    /**
     * Accesses the database to retrieve the last search value. If not
     * found return an empty string.
     * 
     * @return String The Last Search value
     * @throws BridelinException -
     *             Throws an exception
     */
    public static String getLastSearchValue() throws BridelinException
    {
        BridelinAction l_action = BridelinAction.getCurrentAction();

        // Load the last search from the database.
        String l_lastSearchPropValue = getSavedSearchFromDB(l_action.getUserBase(), BridelinAction.getContext());

        // Absent property or empty value both yield an empty string, never null.
        return (l_lastSearchPropValue == null ? ("") : (l_lastSearchPropValue));

    }

    /**
     * Accesses the database using a property definition for Last Search to
     * retrieve the current user's last search. Returns the value to the calling
     * method.
     * 
     * @param p_user - the user whose last search will be retrieved
     * @param p_context -
     *            DB context
     * @return String - the last search
     * @throws BridelinException -
     *             db error
     */
    private static String getSavedSearchFromDB(UserBase p_user, Context p_context) throws BridelinException
    {
    	PropertyDefinition l_propDef = getPropDef(p_context);

        // The false argument is passed as given; a missing property yields null, which is handled
        // below.
        StringProperty l_prop = (StringProperty) p_user.getProperty(l_propDef, false, p_context);

        String l_return = null;

        if (l_prop != null)
        {
            l_return = l_prop.getValue();
        }

        return l_return;
    }

    /**
     * Method getBookmaredSearchFromDB.
     * @param p_user -
     *            BridelinUserBase
     * @param p_context -
     *            Context
     * @return String[]
     * @throws BridelinException
     */
    private static String[] getBookmarkedSearchFromDB(UserBase p_user, Context p_context) throws BridelinException
    {
    	PropertyDefinition l_propDef = getBookmarkPropDef(p_context);

        StringArrayProperty l_prop = (StringArrayProperty) p_user.getProperty(l_propDef, false, p_context);

        String[] l_return = null;

        if (l_prop != null)
        {
            l_return = l_prop.getStringValues();
        }
        else
            l_return = new String[0];

        return l_return;
    }
    
    /**
     * @param p_context - context of user
     * @return Property for field 'last search'
     * @throws BridelinException -
     *             db error
     */
    private static PropertyDefinition getPropDef(Context p_context) throws BridelinException
    {
        // Lookup result is cached in a static field shared by all users and threads; a null result
        // is looked up again on the next call.
        if(SAVED_SEARCH_PROPERTY_DEFINITION == null)
        {
            SAVED_SEARCH_PROPERTY_DEFINITION = PropertyDefinitionManager
                    .findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", SearchUtil.LAST_SEARCH_PROPERTY_NAME,
                                            p_context);
        }

        return SAVED_SEARCH_PROPERTY_DEFINITION;
    }
    
    /**
     * @param p_context - context of user
     * @return Property for field 'bookmarked search'
     * @throws BridelinException -
     *             db error
     */
    private static PropertyDefinition getBookmarkPropDef(Context p_context) throws BridelinException
    {
        // Same static caching as getPropDef, for the saved-search list property.
        if(BOOKMARK_SEARCH_PROPERTY_DEFINITION == null)
        {
            BOOKMARK_SEARCH_PROPERTY_DEFINITION = PropertyDefinitionManager
                    .findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", SearchUtil.BOOKMARKED_SEARCHES_PROPERTY_NAME,
                                            p_context);
        }

        return BOOKMARK_SEARCH_PROPERTY_DEFINITION;
    }
    
    private static PropertyDefinition SAVED_SEARCH_PROPERTY_DEFINITION = null;
    private static PropertyDefinition BOOKMARK_SEARCH_PROPERTY_DEFINITION = null;
}
