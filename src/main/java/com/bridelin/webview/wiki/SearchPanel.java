/*
 * Lets an editor attach one of the current user's saved searches to a wiki panel, and shows that
 * search's results on the published page. editCallback folds posted form fields, each keyed by a
 * prefix plus the panel number, into the search name, owner and query fields, and getEditHtml
 * renders those fields back as a form. publishCallback stores the query as a wiki property and the
 * other fields as a Properties config on the entry, and loadFromPublishedEntry reads both back.
 * getPublishHtml emits a placeholder div, a hidden query input and a call to the performSearch_N
 * function that getPublishScript defines, which posts the query to the searchPanel action.
 */
package com.bridelin.webview.wiki;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 *  A Panel subclass that provides methods to override how the saved
 *  search panel is saved and edited.
 */

public class SearchPanel extends PanelImpl implements EmbeddablePanel
{
    /**
     * Sentinel option value meaning that no search is chosen. When it is submitted, editCallback
     * clears the owner and query, and getSearchOption shows localized text in its place.
     */
    public static final String NO_SEARCH_SET = "XY_NO_SEARCH_SET";
    /**
     * Each prefix is completed with the panel number, for example "panel_searchselect_" + 3, so
     * several panels on one page post distinct fields. The searchconfig_, searchname_ and
     * searchowner_ prefixes appear only in publishCallback and loadFromPublishedEntry, which keep
     * the name and owner under keys different from the panel_searchname_ and panel_searchowner_
     * form fields.
     */
    public static final String SEARCH_QUERY_PREFIX = "panel_searchselect_";
    public static final String SEARCH_TITLE_PREFIX = "panel_searchtitle_";
    public static final String SEARCH_DESCRIPTION_PREFIX = "panel_searchdescription_";
    public static final String SEARCH_NAME_PREFIX = "panel_searchname_";
    public static final String SEARCH_OWNER_PREFIX = "panel_searchowner_";
    public static final String SEARCH_CONFIG_PREFIX = "searchconfig_";
    public static final String SEARCH_CONFIG_NAME_PREFIX = "searchname_";
    public static final String SEARCH_CONFIG_OWNER_PREFIX = "searchowner_";
    public static final String SEARCH_DASL_PREFIX = "panel_searchdasl_";

    /**
     * Override the editCallback to set some values needed for the saved
     * search panel.
     */


    @Override
    public void editCallback( Map<String,Object> p_editData, String p_publishedEntryPathName ) throws BridelinException
    {
        // Base handling and setModifiedValues run before the search-specific keys are read, so the
        // assignments in the loop below come last.
        super.editCallback( p_editData, p_publishedEntryPathName );
        setModifiedValues( p_editData );
        // Matching uses equals on prefix plus panel number, so each panel only reads its own keys.
        for ( Iterator<String> l_iter = p_editData.keySet().iterator(); l_iter.hasNext(); )
        {
            String l_value = null;
            String l_key = l_iter.next();
            // A form value arrives either as a single String or as a String[]. A lone String is
            // wrapped so that both cases are read through l_values[0].
            Object l_objValues = p_editData.get( l_key );
	    String[] l_values = null;
            if ( l_objValues instanceof String )
              l_values = new String[] { (String)l_objValues };
            else
              l_values = (String[])l_objValues;
	    // The embedded flag is handled before the first-value extraction, and it always skips the
	    // remaining checks. The string "true" in any letter case sets the flag, and any other
	    // non-null string clears it.
	    if ( l_key.equals( "panel_is_embedded_" + getPanelNumber() ) )
	    {
                if ( l_values != null && l_values[0] != null )
                {
                    m_embedded = Boolean.valueOf( l_values[0] ).booleanValue();
                }
	        continue;
            }
            // Only the first value of a multi-valued field is used. Keys with no value, or with a
            // null first value, are ignored.
            if ( l_values != null && l_values.length > 0 )
                l_value = l_values[0];
            if ( l_value != null )
            {
                // Picking the same name again leaves the owner and query untouched, so a search
                // recorded under another owner survives when the form is re-saved unchanged.
                if ( l_key.equals( SEARCH_QUERY_PREFIX + getPanelNumber() ) )
                {
                    // If the selection changed, update the owner and the
                    // query of the search.
                    if ( ! l_value.equals( m_searchName ) )
                    {
                        m_searchName = l_value;
                        // Choosing the sentinel empties the owner and the query, and getEditHtml
                        // then reports the search as not set.
                        if( m_searchName.equals( NO_SEARCH_SET ) )
                        {
                            m_searchOwner = "";
                            m_searchDasl = "";
                        }
                        else
                        {
                            // A new choice is attributed to the current user because the dropdown
                            // lists only that user's saved searches. getSearchFromName returns
                            // null when the name is no longer among them, which leaves the query
                            // null.
                            m_searchOwner = m_context.getContextUser().
                                getDisplayName();
                            m_searchDasl =
                                getSearchFromName(
                                  l_value,
                                  m_context.getContextUser(),
                                  m_context
                                );
                        }
                    }
                    continue;
                }
                if ( l_key.equals( SEARCH_TITLE_PREFIX + getPanelNumber() ) )
                {
                    m_title = l_value;
                    continue;
                }
                if ( l_key.equals( SEARCH_DESCRIPTION_PREFIX + getPanelNumber() ) )
                {
                    m_description = l_value;
                    continue;
                }
                // The owner, name and query keys come back from getPanelParameters, for example
                // through the hidden inputs that StackedPanelTemplate writes for an embedded
                // panel. They restore stored state directly, without any lookup.
                if ( l_key.equals( SEARCH_OWNER_PREFIX + getPanelNumber() ) )
                {
                    m_searchOwner = l_value;
                    continue;
                }
                if ( l_key.equals( SEARCH_NAME_PREFIX + getPanelNumber() ) )
                {
                    m_searchName = l_value;
                    continue;
                }
                if ( l_key.equals( SEARCH_DASL_PREFIX + getPanelNumber() ) )
                {
                    m_searchDasl = l_value;
                }
            }
        }
    }



    /**
     * Override the getEditHtml() method to provide a dropdown for choosing
     * the query used by the search panel.
     */
    @Override
    public String getEditHtml()
    {
        // The field names must match the keys that editCallback compares against, so both methods
        // build them from the same prefixes and getPanelNumber().
        String l_selectName = SEARCH_QUERY_PREFIX + getPanelNumber();
        String l_titleName = SEARCH_TITLE_PREFIX + getPanelNumber();
        String l_descName = SEARCH_DESCRIPTION_PREFIX + getPanelNumber();
        StringBuffer l_buffer = new StringBuffer( super.getEditHtml() );
        l_buffer.append( "<table class=\"xy_presentation\">\n" );

        //start by writing out the panel title and panel description
        l_buffer.append( "    <tr><td><label class=\"title\" for=\"" );
        l_buffer.append( l_titleName );
        l_buffer.append( "\">" );
        l_buffer.append( getMessageBundle().getString("PANEL_TITLE") );
        l_buffer.append( "</label>:</td><td><input type=\"text\" name=\"" );
        l_buffer.append( l_titleName );
        l_buffer.append( "\" id=\"" );
        l_buffer.append( l_titleName );
        // The title and description are HTML-escaped and then passed through escapeUnicode before
        // they go into the value attribute and the textarea body. A null or empty title leaves the
        // value attribute out.
        if( m_title != null && ! m_title.equals( "" ) )
        {
            l_buffer.append( "\" value=\"" );
            l_buffer.append(
                WikiUtil.escapeUnicode(
                  HTMLValidator.htmlEscape( m_title ) ) );
        }
        l_buffer.append( "\"size=43></td></tr>\n" );

        l_buffer.append( "    <tr><td><label class=\"title\" for=\"" );
        l_buffer.append( l_descName );
        l_buffer.append( "\">" );
        l_buffer.append( getMessageBundle().getString("DESCRIPTION") );
        l_buffer.append( "</label>:</td><td><textarea name=\"" );
        l_buffer.append( l_descName );
        l_buffer.append( "\" id=\"" );
        l_buffer.append( l_descName );
        l_buffer.append( "\" cols=40 rows=3>" );
        if( m_description != null && ! m_description.equals( "" ) )
        {
            l_buffer.append(
                WikiUtil.escapeUnicode(
                  HTMLValidator.htmlEscape( m_description ) ) );
        }
        l_buffer.append( "</textarea></td></tr>\n" );

        // write out all current bookmarks in the select element
        l_buffer.append( "    <tr><td><label class=\"title\" for=\"" );
        l_buffer.append( l_selectName );
        l_buffer.append( "\">" );
        l_buffer.append( getMessageBundle().getString("CHOOSE_SEARCH") );
        l_buffer.append( "</label>:</td><td><select name=\"" );
        l_buffer.append( l_selectName );
        l_buffer.append( "\" id=\"" );
        l_buffer.append( l_selectName );
        l_buffer.append( "\">\n" );
        // getSearches returns an empty array when the user has no saved searches or the lookup
        // fails, which leaves only the sentinel option.
        String [] l_searches = getSearches( m_context.getContextUser(), m_context );
        boolean l_userOwnsCurrentSearch = currentUserOwnsCurrentSearch();
        // A new panel starts with an empty name, so the sentinel option is marked as selected.
        boolean l_searchSet = ! "".equals( m_searchName );
        l_buffer.append( getSearchOption( NO_SEARCH_SET,  ! l_searchSet ));
        for ( int i = 0; i < l_searches.length; i ++ )
        {
            // Each stored entry ends with the search name in brackets after its query, and the
            // text between the last '[' and the final character is decoded for display. For
            // "abc[Rep]" the last '[' is at index 3, so substring(4, 7) gives "Rep".
            String l_searchName = ServletUtil.httpURISafe2String( l_searches[ i ].substring(
              l_searches[ i ].lastIndexOf( "[" ) + 1, l_searches[ i ].length() - 1 ) );
            // An option is preselected only when the current user's display name equals the stored
            // owner. A search recorded under another owner is therefore never preselected,
            // although the summary below still names it.
            boolean l_selected = l_userOwnsCurrentSearch &&
                m_searchName.equals( l_searchName );
            l_buffer.append( getSearchOption( l_searchName, l_selected ));
        }
        l_buffer.append( "   </select></td></tr>\n" );

        // Summarize the current search selection
        l_buffer.append( "    <tr><td><label class=\"title\">" );
        l_buffer.append( getMessageBundle().getString("CURRENT_SEARCH") );
        l_buffer.append( "</label>:</td><td>" );
        // After the sentinel is chosen the owner is "", so this branch shows SEARCH_NOT_SET even
        // though m_searchName holds the sentinel.
        if( m_searchOwner == null || m_searchName == null ||
            m_searchOwner.equals("") || m_searchName.equals(""))
        {
            l_buffer.append( getMessageBundle().getString("SEARCH_NOT_SET") );
        }
        else
        {
            l_buffer.append( getMessageBundle().getFormattedString(
              "SEARCH_SET", new String[] {
              WikiUtil.escapeUnicode( HTMLValidator.htmlEscape( m_searchOwner ) ),
              WikiUtil.escapeUnicode( HTMLValidator.htmlEscape( m_searchName ) )
            }));
        }
        l_buffer.append( "</td></tr>\n" );
        l_buffer.append( "</table>\n" );
        return l_buffer.toString();
    }



    /**
     * The edit form is plain HTML fields, so no edit-page script is emitted.
     */
    @Override
    public String getEditScript()
    {
        return "";
    }



    /**
     * Insert a javascript fetch call in the template to grab the search
     * results asynchronously.
     */
    @Override
    public String getPublishHtml() throws BridelinException
    {
        // When there are no unsaved edits, the fields are reloaded from the published entry so
        // that the page reflects the stored state. When edits are pending, the in-memory values
        // are rendered instead.
        if( ! m_contentChanged )
        {
            FileSystemEntry l_entry = getPublishedEntry();
            loadFromPublishedEntry( l_entry );
        }

        StringBuffer l_buffer = new StringBuffer();
        l_buffer.append( "<br clear=\"all\">\n" );
        l_buffer.append( "<div class=\"wiki_panelText\">\n" );
        l_buffer.append( "<div id=searchpaneldiv_" );
        l_buffer.append( getPanelNumber() );
        l_buffer.append( ">" );
        l_buffer.append( getMessageBundle().getString("LOADING_SEARCH_DATA") );
        l_buffer.append( "</div>\n" );
        l_buffer.append( "</div>\n" );

        //add a hidden input for the search query to make things easier
        l_buffer.append( "<input type=hidden name=\"searchpanelquery_" );
        l_buffer.append( getPanelNumber() );
        l_buffer.append( "\" id=\"searchpanelquery_" );
        l_buffer.append( getPanelNumber() );
        l_buffer.append( "\" value=\"" );
        l_buffer.append( ServletUtil.makeHtmlSafe(
          ServletUtil.string2HttpSafe( m_searchDasl ) ) );
        l_buffer.append( "\" >" );

        // This inline call runs while the page is parsed, so the performSearch_N function from
        // getPublishScript has to appear earlier in the page.
        l_buffer.append( "<script>javascript:performSearch_" );
        l_buffer.append( getPanelNumber() );
        l_buffer.append( "();</script>\n" );


        return l_buffer.toString();
    }


    @Override
    public String getPublishScript()
    {
        // Builds performSearch_N for this panel number. The function reads the hidden query input,
        // wraps the placeholder div and the localized connection-failure text in FetchArguments,
        // and hands "searchQuery=" plus the query to fetchDataIntoDiv with the searchPanel action
        // path.
        StringBuffer l_buffer = new StringBuffer(
            "<script type=\"text/javascript\">\n" );
        l_buffer.append( "function performSearch_" );
        l_buffer.append( getPanelNumber() );
        l_buffer.append( "(){\n" );

        l_buffer.append( "  var postdata = \"searchQuery=\" + " +
          "document.getElementById('searchpanelquery_" );
        l_buffer.append( getPanelNumber() );
        l_buffer.append( "').value;\n" );

        l_buffer.append(
            "  var fetchArguments = new Bridelin.Wiki.FetchArguments(" +
          "document.getElementById('searchpaneldiv_" );
        l_buffer.append( getPanelNumber() );
        l_buffer.append( "'), \"" );
        l_buffer.append( getMessageBundle().getString("CONNECTION_FAILURE") );
        l_buffer.append( "\");\n" );
        l_buffer.append(
            "  Bridelin.Wiki.fetchDataIntoDiv(\"" );

        l_buffer.append(
            BridelinAction.getActionPath(
              null,
              "searchPanel",
              null
            ));
        l_buffer.append( "\", postdata, fetchArguments);\n" );

        l_buffer.append( "}\n</script>\n" );
        return l_buffer.toString();
    }



    @Override
    public void loadFromPublishedEntry( FileSystemEntry p_entry )
        throws BridelinException
    {
        // The query lives in its own wiki property, while the other fields come from the
        // searchconfig_N Properties bundle, mirroring publishCallback. A key absent from the
        // config gives a null field, and an absent embedded flag reads as false.
        super.loadFromPublishedEntry( p_entry );
        StringProperty l_queryProp = (StringProperty)
            WikiUtil.getWikiProperty(
              p_entry,
              SEARCH_QUERY_PREFIX + getPanelNumber(),
              getContext()
            );
        m_searchDasl = l_queryProp.getValue();

        Properties l_props = WikiUtil.getWikiConfig(
          p_entry,
          SEARCH_CONFIG_PREFIX + getPanelNumber(),
          getContext() );
        m_title = l_props.getProperty( SEARCH_TITLE_PREFIX + getPanelNumber() );
        m_description = l_props.getProperty( SEARCH_DESCRIPTION_PREFIX + getPanelNumber() );
        m_searchOwner = l_props.getProperty( SEARCH_CONFIG_OWNER_PREFIX + getPanelNumber() );
        m_searchName = l_props.getProperty( SEARCH_CONFIG_NAME_PREFIX + getPanelNumber() );
        m_embedded = Boolean.valueOf( l_props.getProperty(
          "panel_is_embedded_" + getPanelNumber() ) ).booleanValue();
    }



    /**
     * Set the search query property and the panel configuration on the
     * published file.
     */
    @Override
    public void publishCallback( FileSystemEntry p_entry )
        throws BridelinException
    {
        // setProperty in Properties rejects null values, so a null title, description, name or
        // owner is stored as an empty string below.
        WikiUtil.setWikiProperty( p_entry,
            1,
          SEARCH_QUERY_PREFIX + getPanelNumber(),
          m_searchDasl,
          getContext()
        );

        // The name and owner are stored under the searchname_ and searchowner_ keys, the same keys
        // that loadFromPublishedEntry reads back.
        Properties l_props = new Properties();
        l_props.setProperty( SEARCH_TITLE_PREFIX + getPanelNumber(),
          m_title == null ? "" : m_title );
        l_props.setProperty( SEARCH_DESCRIPTION_PREFIX + getPanelNumber(),
          m_description == null ? "" : m_description );
        l_props.setProperty( SEARCH_CONFIG_NAME_PREFIX + getPanelNumber(),
          m_searchName == null ? "" : m_searchName );
        l_props.setProperty( SEARCH_CONFIG_OWNER_PREFIX + getPanelNumber(),
          m_searchOwner == null ? "" : m_searchOwner );
        l_props.setProperty( "panel_is_embedded_" + getPanelNumber(),
          String.valueOf( isEmbedded() ) );

        // The bundle is saved under searchconfig_ plus the panel number, which is the name that
        // loadFromPublishedEntry passes to getWikiConfig.
        WikiUtil.setWikiConfig( p_entry,
          SEARCH_CONFIG_PREFIX + getPanelNumber(), l_props,
          getContext() );
    }



    /**
     *
     *  Get the params needed to save the state of this panel
     *
     *  Put all the modified params stored by the base panel
     *  object in the map returned, then simply add the ones
     *  relevant to the search panel.
     *
     */

    @Override
    public Map<String,Object> getPanelParameters()
    {
        // Starts from the base panel's modified parameters, then adds this panel's fields under
        // the same keys that editCallback reads, so posting the map back restores the panel. A
        // field that is null goes in as null, and the embedded flag goes in as the string "true"
        // or "false".
        Map<String,Object> l_params = new HashMap<String,Object>();
        l_params.putAll( getModifiedParams() );
        l_params.put( SEARCH_DASL_PREFIX + getPanelNumber(), m_searchDasl );
        l_params.put( SEARCH_TITLE_PREFIX + getPanelNumber(), m_title );
        l_params.put( SEARCH_DESCRIPTION_PREFIX + getPanelNumber(), m_description );
        l_params.put( SEARCH_NAME_PREFIX + getPanelNumber(), m_searchName );
        l_params.put( SEARCH_OWNER_PREFIX + getPanelNumber(), m_searchOwner );
        l_params.put(
          "panel_is_embedded_" + getPanelNumber(),
          String.valueOf( isEmbedded() )
        );
        return l_params;
    }



    @Override
    public boolean isEmbedded()
    {
        return m_embedded;
    }



    @Override
    public void setEmbedded( boolean p_embedded )
    {
        m_embedded = p_embedded;
    }



    private boolean currentUserOwnsCurrentSearch()
    {
        boolean l_return = false;
        try
        {
            // editCallback sets m_searchOwner from the display name when a search is chosen, so
            // both sides of this comparison use the same form. Any BridelinException is logged and
            // treated as not owning the search.
            l_return = getContext().getContextUser().getDisplayName().
                equals( m_searchOwner );
        }
        catch( BridelinException l_xe )
        {
            WebuiLog.logError( "SearchPanel:257",
                "Error retrieving Searches", l_xe );
        }
        return l_return;
    }



    private static String getSearchFromName(
        String p_searchName, UserBase p_user, Context p_context )
    {
        String [] l_searches = getSearches( p_user, p_context );
        // The name is HTTP-encoded and bracketed before matching, because stored entries keep
        // their names in that form. The query is everything before that suffix, so the entry "abc"
        // + l_name yields "abc". The first matching entry wins, and no match returns null.
        String l_name = "[" + ServletUtil.string2HttpSafe( p_searchName ) +
            "]";
        for( int i = 0; i < l_searches.length; i++ )
        {
            if( l_searches[ i ].endsWith( l_name ) )
            {
                return l_searches[ i ].substring( 0,
                  l_searches[ i ].length() - l_name.length() );
            }
        }
        return null;
    }



    private static String [] getSearches( UserBase p_user, Context p_context )
    {
        // Starts as an empty array so that callers can loop without a null check when the property
        // is absent or the lookup fails.
        String [] l_return = new String[]{};
        try
        {
            PropertyDefinition l_propDef =
                getBookmarkPropDef( p_context );
            StringArrayProperty l_prop = (StringArrayProperty)
                p_user.getProperty( l_propDef, false, p_context );
            if( l_prop != null )
            {
                l_return = l_prop.getStringValues();
            }
        }
        catch( BridelinException l_xe )
        {
            WebuiLog.logError( "SearchPanel:283",
                "Error retrieving Searches", l_xe );
        }
        return l_return;
    }



    private String getSearchOption(
        String p_searchName,
        boolean p_selected )
    {
        StringBuffer l_buffer = new StringBuffer();
        l_buffer.append( "<option value=\"" );
        l_buffer.append(
            WikiUtil.escapeUnicode( HTMLValidator.htmlEscape( p_searchName ) ) );
        l_buffer.append( "\"" );
        if( p_selected )
        {
            // SELECTED is appended directly after the closing quote of the value attribute.
            l_buffer.append( "SELECTED" );
        }
        l_buffer.append( ">" );
        // The sentinel keeps its raw value so that editCallback can recognize it, but its label is
        // localized text.
        if( p_searchName.equals( NO_SEARCH_SET ) )
        {
            l_buffer.append( getMessageBundle().getString("SEARCH_NOT_SET") );
        }
        else
        {
            l_buffer.append(
                WikiUtil.escapeUnicode(
                  HTMLValidator.htmlEscape( p_searchName ) ) );
        }
        l_buffer.append( "</option>\n" );
        return l_buffer.toString();
    }



    private static PropertyDefinition BOOKMARK_SEARCH_PROPERTY_DEFINITION =
        null;
    private static final String BOOKMARKED_SEARCHES = "SavedSearches";
    private static PropertyDefinition getBookmarkPropDef( Context p_context )
        throws BridelinException
    {
        // The definition is looked up once and cached in a static field, using the first caller's
        // context. A null result is not cached, so the lookup repeats until a definition is found.
        if( BOOKMARK_SEARCH_PROPERTY_DEFINITION == null )
        {
            BOOKMARK_SEARCH_PROPERTY_DEFINITION =
                PropertyDefinitionManager.findPropertyDefinition(
                  "http://www.bridelin.com/namespaces/custom/",
                  BOOKMARKED_SEARCHES,
                  p_context );
        }
        return BOOKMARK_SEARCH_PROPERTY_DEFINITION;
    }

    /**
     * Empty-string defaults make a new panel read as having no search.
     */
    private String m_searchOwner = "";
    private String m_searchName = "";
    private String m_searchDasl = "";
    private boolean m_embedded = false;
    static
    {
        // Registers this class's identifier string with ClassVersionCache when the class loads.
        ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/SearchPanel.java#1 $" );
    }
} //SearchPanel
