/*
 * Answers principal autocomplete lookups. findUsersGroups searches users and groups through
 * UsersUtil and filters them. It can add fixed system principals, the current user's tickets and
 * saved email contacts, then sorts the list case-insensitively and trims it to the result cap.
 * getJson wraps that list as {"ResultSet":{"Result":[...]}}. Request settings are held in the
 * instance fields through the setters, so they must be set before getJson or findUsersGroups runs.
 * Each match becomes a PrincipalResult whose value is produced by the chosen ReturnType.
 */
package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.NotifyModel;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.JsonableBase;
import com.bridelin.webview.util.UsersUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class DisplayNames extends BridelinAction
{

    static //add class to version cache
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/DisplayNames.java#1 $");
    }


    // pass one of these values to setAutoCompleteMode to set the mode of the autocomplete
    public static final String USERS_ONLY_AUTO_COMPLETE_MODE  = "users";
    public static final String EMAIL_AND_USERS_AUTO_COMPLETE_MODE = "emailUsers";

    /**
     * Chooses what goes into each result's value. Every constant supplies three overloads, so real
     * principals, tickets and bare principal IDs such as the fixed system IDs are formatted alike.
     * AS_IS returns null for all three, and toJSON then leaves the value out.
     */
    public static enum ReturnType
    {
        AS_IS
        {
            public String format(Principal p_principal)
            {
                return null;
            }

            public String format(Ticket p_ticket)
            {
                return null;
            }

            public String format(String p_principalID)
            {
                return null;
            }
        },
        PRINCIPAL_AUTOCOMPLETE_FIELDS
        {
            public String format(Principal p_principal) throws BridelinException
            {
                // The server parameter is read again on every call rather than kept here.
                int l_principalAutocompleteFields = com.bridelin.storageServer.api.Parameters.getPrincipalAutocompleteFields();
                UsersUtil.SearchField l_searchField = UsersUtil.SearchField.convertFromServerParameter(l_principalAutocompleteFields);

                return l_searchField.format(p_principal);
            }

            public String format(Ticket p_ticket) throws BridelinException
            {
                int l_principalAutocompleteFields = com.bridelin.storageServer.api.Parameters.getPrincipalAutocompleteFields();
                UsersUtil.SearchField l_searchField = UsersUtil.SearchField.convertFromServerParameter(l_principalAutocompleteFields);

                return l_searchField.format(p_ticket);
            }

            public String format(String p_principalID) throws BridelinException
            {
                int l_principalAutocompleteFields = com.bridelin.storageServer.api.Parameters.getPrincipalAutocompleteFields();
                UsersUtil.SearchField l_searchField = UsersUtil.SearchField.convertFromServerParameter(l_principalAutocompleteFields);

                // A bare ID is first resolved to its principal so the same SearchField formatting
                // applies; this also happens for fixed IDs such as ALL_PRINCIPALS@PUBLIC.
                return l_searchField.format(PrincipalManager.findPrincipalBase(p_principalID));
            }
        },
        PRINCIPAL_ID
        {
            public String format(Principal p_principal) throws BridelinException
            {
                return p_principal.getPrincipalID();
            }

            public String format(Ticket p_ticket) throws BridelinException
            {
                return p_ticket.getPrincipalID();
            }

            // The ID is returned unchanged with no lookup, so system IDs pass straight through.
            public String format(String p_principalID)
            {
                return p_principalID;
            }
        },
        DISPLAY_NAME
        {
            public String format(Principal p_principal) throws BridelinException
            {
                return p_principal.getDisplayName();
            }

            public String format(Ticket p_ticket) throws BridelinException
            {
                return p_ticket.getDisplayName();
            }

            public String format(String p_principalID) throws BridelinException
            {
                // Resolves the ID through PrincipalManager before reading the name; USER_ID below
                // does the same lookup.
                return PrincipalManager.findPrincipalBase(p_principalID).getDisplayName();
            }
        },
        USER_ID
        {
            public String format(Principal p_principal) throws BridelinException
            {
                return p_principal.getID();
            }

            public String format(Ticket p_ticket) throws BridelinException
            {
                return p_ticket.getID();
            }

            public String format(String p_principalID) throws BridelinException
            {
                return PrincipalManager.findPrincipalBase(p_principalID).getID();
            }
        },
        ;

        public abstract String format(Principal p_principal) throws BridelinException;
        public abstract String format(Ticket p_ticket) throws BridelinException;
        public abstract String format(String p_principalID) throws BridelinException;
    }

    /**
     * Returns the users, groups and other matches for the current query as JSON.
     */
    public String getJson()
    {
        try
        {
            JSONObject l_resultSet = new JSONObject();

            // Uses the instance's query, permission limit and length-check settings; scope, fields
            // and return type are read inside findUsersGroups.
            l_resultSet.put("Result", JsonUtil.getListJSON(findUsersGroups(getQuery(), getLimitToPerms(), isCheckLength())));

            JSONObject l_obj = new JSONObject();
            l_obj.put("ResultSet", l_resultSet);

            return l_obj.toString();
        }
        catch (Exception l_ex)
        {
            WebuiLog.logError("DisplayNames:40","Error looking up display names.", l_ex);

            // Returning an empty JSON is fine, because it will cause no autocomplete suggestions to appear
            // Returning a non-JSON will cause an exception
            return "{}";
        }
    }

    /*
     * Getters and setters
     */
    public String getQuery()
    {
        return m_query;
    }

    public void setQuery(String p_query)
    {
        m_query = p_query;
    }

    public boolean getLimitToPerms()
    {
        return m_limitToPerms;
    }

    public void setLimitToPerms(boolean p_limitToPerms)
    {
        // Stays false unless the server also requires admin permission for sharing: passing true
        // while getSharingRequireAdminPermission() is false stores false, so no entry read check
        // is made.
        m_limitToPerms = p_limitToPerms && Parameters.getSharingRequireAdminPermission();
    }

    public boolean isCreating()
    {
        return m_creating;
    }

    public void setCreating(boolean p_creating)
    {
        m_creating = p_creating;
    }

    public boolean isCheckLength()
    {
        return m_checkLength;
    }

    public void setCheckLength(boolean p_checkLength)
    {
        m_checkLength = p_checkLength;
    }

    public String getSearchVserver()
    {
        return m_vserver;
    }

    public void setSearchVserver(String p_vserver)
    {
        m_vserver = p_vserver;
    }

    public UsersUtil.SearchScope getScope()
    {
        return m_scope;
    }

    public void setScope(UsersUtil.SearchScope p_scope)
    {
        m_scope = p_scope;
    }

    public UsersUtil.SearchField getFields()
    {
        return m_fields;
    }

    public void setFields(UsersUtil.SearchField p_fields)
    {
        m_fields = p_fields;
    }

    public ReturnType getReturn()
    {
        return m_return;
    }

    public void setReturn(ReturnType p_return)
    {
        m_return = p_return;
    }

    public boolean isIncludeCurUser()
    {
        return m_includeCurUser;
    }

    public void setIncludeCurUser(boolean p_includeCurUser)
    {
        m_includeCurUser = p_includeCurUser;
    }

    public String getAutoCompleteMode()
    {
        return m_autoCompleteMode;
    }

    public void setAutoCompleteMode(String p_autoCompleteMode)
    {
        m_autoCompleteMode = p_autoCompleteMode;
    }

    public boolean isIncludeSysPrincipals()
    {
        return m_includeSysPrincipals;
    }

    public void setIncludeSysPrincipals(boolean p_include)
    {
        m_includeSysPrincipals = p_include;
    }

    public boolean isExcludePublic()
    {
        return m_excludePublic;
    }

    public void setExcludePublic(boolean p_exclude)
    {
        m_excludePublic = p_exclude;
    }

    public boolean isIncludeNobody()
    {
        return m_includeNobody;
    }

    public void setIncludeNobody(boolean p_include)
    {
        m_includeNobody = p_include;
    }

    public boolean isSearchTickets()
    {
        return m_searchTickets;
    }

    public void setSearchTickets(boolean p_search)
    {
        m_searchTickets = p_search;
    }

    public void setMaximumResults(int p_maxResults)
    {
        m_maximumResults = p_maxResults;
    }

    public int getMaximumResults()
    {
        return m_maximumResults;
    }

    // Allows other classes to access the display name lookup functionality of this class.
    public List<PrincipalResult> findUsersGroups(String p_queryString, boolean p_limitToPerms, boolean p_checkLength) throws BridelinException
    {
        UsersUtil.SearchField l_searchFields = getFields();
        Context l_context = getContext();

        // With p_limitToPerms the action's entry must exist, because each candidate is checked for
        // read access to it; without the limit no entry is loaded.
        FileSystemEntry l_entry = null;
        if (p_limitToPerms == true)
        {
            l_entry = getEntry();
            if (null == l_entry)
                throw new StorageServerException("SharingModel:227 - Unable to find entry.", getContext());
        }

        // When a cap is set and the current user is to be dropped, one extra principal is
        // requested so that removing that user still leaves a full list. For example, a maximum of
        // 10 asks the search for 11, and if the current user is not among them the sorted list is
        // cut back to 10 at the end.
        boolean l_stripSize = getMaximumResults() != -1 && !isIncludeCurUser();

        Principal[] l_uniquePrins = UsersUtil.searchForPrincipals(p_queryString, getScope(), l_searchFields,
                UsersUtil.getPrincipalQueryLocation(getSearchVserver()), l_stripSize ? getMaximumResults() + 1 : getMaximumResults(), l_context);

        ArrayList<PrincipalResult> l_names = new ArrayList<PrincipalResult>(l_uniquePrins.length);

        // The context's own security manager is saved so it can be put back after the read checks.
        FileSystemSecurityManager6 l_secmgr = l_context.getContextFileSystemSecurityManager6();
        try
        {
            // Read checks run under FileSystemAdminSecurityManager; the finally block restores the
            // saved manager even when a lookup throws, so the context does not keep the admin
            // manager.
            if (p_limitToPerms == true)
                l_context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());

            for (int i=0; i<l_uniquePrins.length; i++)
            {
                Principal l_principal = l_uniquePrins[i];

                // Add the principal to the results list.

                String l_name = UsersUtil.getPrincipalDisplayName(l_principal.getPrincipalID(), l_searchFields);
                // A principal is kept only if it is not the current user (unless included), its
                // display name does not begin with the TICKET_PREFIX text (indexOf != 0), and,
                // when limiting, it can read the entry; isCreating is passed on to that check.
                if ( (isIncludeCurUser() || !( l_principal.getPrincipalID().equals(getUserBase().getPrincipalID()) ) ) && l_name.indexOf(getText("TICKET_PREFIX")) != 0
                &&  (!p_limitToPerms || UsersUtil.canUserRead(l_entry, l_principal, isCreating())) )
                {
                    // The display name comes from UsersUtil using the search fields, while the
                    // value comes from the chosen ReturnType.
                    l_names.add( new PrincipalResult(l_name, getReturn().format(l_principal)));
                }
            }
        }
        finally
        {
            if (p_limitToPerms == true)
            {
                l_context.setFileSystemSecurityManager6(l_secmgr);
            }
        }

        /*
         * Special handling for the system principals.
         */
        if(p_limitToPerms || !isIncludeSysPrincipals())
        {
        }
        else
        {
            // Mode 1 or 3 allows the public principal and mode 2 or 3 the authenticated one; any
            // other value adds neither. Each is offered only when its localized label contains the
            // query, case-insensitively, so an empty query matches both.
            int l_sysPrincMode = Parameters.getAllowSharingToSystemPrincipals();

            if (!(isExcludePublic())
                    && (l_sysPrincMode == 1
                            || l_sysPrincMode == 3))
            {
                if (getText("PUBLIC_DISPLAY_NAME").toLowerCase().indexOf(p_queryString.toLowerCase()) >= 0)
                    l_names.add( new PrincipalResult(
                                            getText("PUBLIC_DISPLAY_NAME"), getReturn().format("ALL_PRINCIPALS@PUBLIC")));
            }
            if (l_sysPrincMode == 2
                    || l_sysPrincMode == 3)
            {
                if (getText("AUTHENTICATED_DISPLAY_NAME").toLowerCase().indexOf(p_queryString.toLowerCase()) >= 0)
                    l_names.add(new PrincipalResult(
                                         getText("AUTHENTICATED_DISPLAY_NAME"), getReturn().format("AUTHENTICATED@PUBLIC")));
            }
        }

         /*
          * Special handling for the native system Nobody.
          */
        if(p_limitToPerms || !isIncludeNobody())
        {
        }
        else if (getText("XM_SYSTEM_DISPLAY_NAME").toLowerCase().indexOf(p_queryString.toLowerCase()) >= 0)
        {
            // The nobody principal follows the same label substring rule and is skipped whenever
            // results are limited to permissions.
            l_names.add(new PrincipalResult(getText("XM_SYSTEM_DISPLAY_NAME"), getReturn().format("NO_USER@PUBLIC")));
        }

        /*
         * Special handling for ticket look-up.
         */
        if(p_limitToPerms || !isSearchTickets())
        {
        }
        else
        {
            // Tickets get whatever room the server-wide maximum leaves after the principals found
            // so far; see getResultLimit.
            int l_limit = getResultLimit(l_names);
            l_names.addAll(findTickets(p_queryString, p_checkLength, l_limit));
        }

        // Email contacts are offered only when tickets are enabled on the server and the mode is
        // emailUsers, the default. Their limit is computed after tickets were added, so tickets
        // use up room first.
        if( Parameters.getTicketsEnabledFlag() && EMAIL_AND_USERS_AUTO_COMPLETE_MODE.equals(getAutoCompleteMode()) )
        {
            int l_limit = getResultLimit(l_names);
            l_names.addAll(findEmailAddresses(p_queryString, p_checkLength, l_limit));
        }

        /*
         * Sort results in alphabetical order
         */
        Collections.sort(l_names, new Comparator<PrincipalResult>() {
            // Compares by display name ignoring case; Collections.sort is stable, so equal names
            // keep the order they were added in.
            public int compare(PrincipalResult p_left, PrincipalResult p_right)
            {
                return p_left.getDisplayName().compareToIgnoreCase(p_right.getDisplayName());
            }});

        // Trimming follows sorting, so the cut drops the alphabetically last entries whatever
        // their source; subList returns a view backed by l_names.
        if (l_stripSize && l_names.size() > getMaximumResults())
            return l_names.subList(0, getMaximumResults());

        return l_names;
    }
    /**
     * Look up email address details of p_queryString.
     *
     * @param p_queryString string used for search.
     * @param p_checkLength boolean matching search string against Parameters.getPrincipalAutocompleteLen()
     * @param p_maxResults if larger than zero, used to return that maximum no of results (if -1 is passed in then there is no max and an unlimited no of results are returned).
     * @return a list of matching PrincipalResult objects, sorted by display name.
     *
     * @see #findUsersGroups(String, boolean, boolean)
     */
    public List<PrincipalResult> findEmailAddresses(String p_queryString, boolean p_checkLength, int p_maxResults) throws BridelinException
    {
        ArrayList<PrincipalResult> l_emails = new ArrayList<PrincipalResult>();

        Context l_context = getContext();

        boolean l_unlimited = p_maxResults == -1;
        // Searches only if the query is long enough (when checked) and the limit is -1 or above
        // zero; otherwise an empty list is returned.
        if( (!p_checkLength || p_queryString.length() >= Parameters.getPrincipalAutocompleteLen()) &&
                    (l_unlimited || p_maxResults > 0) )
        {
            // Contacts come from the current user's email-autocomplete property; if it is absent,
            // no results are returned.
            ShortStringArrayProperty l_emailProp = (ShortStringArrayProperty) l_context.getContextUser().getProperty(NotifyModel.getUserEmailAutoCompletePropDef(l_context), false, l_context);
            if( l_emailProp != null )
            {
                String l_emailContacts[] = l_emailProp.getStringValues();
                // The loop ends once the limit reaches zero. With a limit of 2 and three matching
                // contacts, only the first two in stored order are kept and then sorted.
                for( int i=0; i<l_emailContacts.length && (l_unlimited || p_maxResults > 0); i++ )
                {
                    if( l_emailContacts[i].toLowerCase().indexOf(p_queryString.toLowerCase()) != -1 )
                    {
                        // The address serves as both display name and value.
                        l_emails.add( new PrincipalResult(l_emailContacts[i], l_emailContacts[i]) );
                        if( !l_unlimited )
                            p_maxResults--;
                    }
                }
                Collections.sort(l_emails, new Comparator<PrincipalResult>() {
                    public int compare(PrincipalResult p_left, PrincipalResult p_right)
                    {
                        return p_left.getDisplayName().compareToIgnoreCase(p_right.getDisplayName());
                    }});
            }
        }

        return l_emails;
    }

    /**
     * Look up the current user's tickets matching p_queryString.
     *
     * @param p_queryString string used for search.
     * @param p_checkLength boolean matching search string against Parameters.getPrincipalAutocompleteLen()
     * @param p_maxResults if zero, no tickets are looked up (-1 means there is no max).
     * @return an unordered list of matching PrincipalResult objects.
     *
     * @see #findUsersGroups(String, boolean, boolean)
     */
    public List<PrincipalResult> findTickets(String p_queryString, boolean p_checkLength, int p_maxResults) throws BridelinException
    {
        ArrayList<PrincipalResult> l_tickets = new ArrayList<PrincipalResult>();

        boolean l_unlimited = p_maxResults == -1;
        // A limit of -1 means no maximum, and 0 skips the lookup entirely.
        if( (!p_checkLength || p_queryString.length() >= Parameters.getPrincipalAutocompleteLen()) &&
                    (l_unlimited || p_maxResults > 0) )
        {
            // Only the current user's tickets are searched, keeping those whose tested field
            // contains the query, case-insensitively.
            Ticket[] l_usersTickets = getContext().getContextUser().getTickets();

            for( Ticket l_ticket : l_usersTickets )
            {
                // ID and display name are tested separately, so a ticket matching on both fields
                // is added twice.
                if( getFields().searchByUserId() )
                {
                    if( l_ticket.getID().toLowerCase().indexOf(p_queryString.toLowerCase()) != -1 )
                    {
                        l_tickets.add( new PrincipalResult(l_ticket.getDisplayName(), getReturn().format(l_ticket) ) );
                    }
                }
                if( getFields().searchByDisplayName() )
                {
                    if( l_ticket.getDisplayName().toLowerCase().indexOf(p_queryString.toLowerCase()) != -1 )
                    {
                        l_tickets.add( new PrincipalResult(l_ticket.getDisplayName(), getReturn().format(l_ticket) ) );
                    }
                }
            }
        }

        return l_tickets;
    }

    /**
     * For AutoCompleteBehaviour used by Webview as input JSON format.
     */
    public static class PrincipalResult extends JsonableBase
    {
        public PrincipalResult(String p_displayName, String p_value)
        {
            m_displayName = p_displayName;
            m_value = p_value;
        }

        private String m_displayName;
        private String m_value;

        public String getDisplayName()
        {
            return m_displayName;
        }

        public void setDisplayName(String p_displayName)
        {
            m_displayName = p_displayName;
        }

        public String getValue()
        {
            return m_value;
        }

        public void setValue(String p_value)
        {
            m_value = p_value;
        }

        /**
         * DisplayName is always put; value only when non-null, so AS_IS results carry just the
         * name.
         */
        public JSONObject toJSON() throws Exception
        {
            JSONObject l_obj = new JSONObject();

            l_obj.put("DisplayName", getDisplayName());
            if(getValue() != null) {
                l_obj.put("value", getValue());
            }

            return l_obj;
        }
    }

    /**
     * @param p_names  must be the result set before ticket search and email autocomplete
     * @return the maximum number of results that should be returned by the subsequent search methods,
     *         taking Parameters.getMaxPrincipalSearchResults() into account.
     */
    private int getResultLimit(List<PrincipalResult> p_names)
    {
        // -1 means no limit and is returned as is. Otherwise the results already found are
        // subtracted, floored at zero: a maximum of 25 with 20 names gives 5, and with 30 names
        // gives 0, which makes the ticket and email searches return nothing.
        int l_limit = Parameters.getMaxPrincipalSearchResults();
        if( l_limit != -1 )
        {
            l_limit -= p_names.size();
            if( l_limit < 0 )
                l_limit = 0;
        }

        return l_limit;
    }

    /*
     * Parameters
     */
    private String m_query = null;
    private String m_vserver = null;
    private UsersUtil.SearchScope m_scope = UsersUtil.SearchScope.USERS_AND_GROUPS;
    private ReturnType m_return = ReturnType.PRINCIPAL_ID;
    /**
     * Default search fields come from the server parameter when the action is created;
     * m_maximumResults is seeded the same way.
     */
    private UsersUtil.SearchField m_fields = UsersUtil.SearchField.convertFromServerParameter(com.bridelin.storageServer.api.Parameters.getPrincipalAutocompleteFields());
    private boolean m_limitToPerms = false;
    private boolean m_creating = false;
    private boolean m_checkLength = false;
    // The current user is excluded from the results by default.
    private boolean m_includeCurUser = false;
    private String m_autoCompleteMode = EMAIL_AND_USERS_AUTO_COMPLETE_MODE;
    private boolean m_includeSysPrincipals = false;
    private boolean m_includeNobody = false;
    private boolean m_searchTickets = false;
    private boolean m_excludePublic = false;
    /**
     * -1 means unlimited, which also disables the extra-result request and the final trimming in
     * findUsersGroups.
     */
    private int m_maximumResults = Parameters.getMaxPrincipalSearchResults();

}
