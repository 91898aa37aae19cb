/* Stand-in for the document server platform: the static entry point to principals (users,
   groups, contact lists, tickets) and their searches; the data lives in
   BridelinCorePrincipalManager. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;

public class PrincipalManager
{
    /** The principal ID of the user that requests without a session run as. */
    public static final String UNAUTHENTICATED_PRINCIPAL_ID = "UNAUTHENTICATED@PUBLIC";

    private static BridelinCorePrincipalManager core()
    {
        return BridelinCorePrincipalManager.getInstance();
    }

    /** @return the user, group, contact list or ticket with that principal ID, or null */
    public static Principal findPrincipal(String p_principalID) throws BridelinException
    {
        return core().find(p_principalID);
    }

    /**
     * @return like findPrincipal, but the system principals ("ALL_PRINCIPALS@PUBLIC",
     *         "AUTHENTICATED@PUBLIC", "NO_USER@PUBLIC", "OWNER@PUBLIC") are found as well
     */
    public static Principal findPrincipalBase(String p_principalID) throws BridelinException
    {
        return core().findIncludingSystem(p_principalID);
    }

    /** @return the group (or contact list) with that principal ID, or null */
    public static Group findGroup(String p_principalID) throws BridelinException
    {
        Principal l_p = core().find(p_principalID);
        return (l_p instanceof Group && !(l_p instanceof Ticket)) ? (Group)l_p : null;
    }

    /** @return the principal IDs of the groups and contact lists the user belongs to (nested ones included) */
    public static String[] getGroupMembership(UserBase p_user) throws BridelinException
    {
        return core().getMembershipIDs(p_user);
    }

    public static BridelinCorePrincipalManager getBridelinCorePrincipalManagerImpl() throws BridelinException
    {
        return core();
    }

    /** @return the principal manager that serves the given web application (there is one) */
    public static PrincipalManagerBase getPreferredPrincipalManagerImpl(ContextConfigData p_config) throws BridelinException
    {
        return core();
    }

    /** @return the locations (virtual server names) whose users can be searched */
    public static String[] getSearchableUserLocations(Context p_context) throws WFSSecurityException
    {
        return new String[] { core().getLocation() };
    }

    /** @return the locations (virtual server names) whose groups can be searched */
    public static String[] getSearchableGroupLocations(Context p_context) throws WFSSecurityException
    {
        return new String[] { core().getLocation() };
    }

    /**
     * Searches users; the patterns are SQL LIKE patterns ("%" matches anything, case is ignored).
     *
     * @param p_maxResults the most principals returned, -1 for no limit
     */
    public static PrincipalArray searchForUsers(String p_userID, String p_location, String p_displayName,
                                                String p_emailAddress, int p_maxResults, Context p_context) throws BridelinException
    {
        return core().searchUsers(p_userID, p_location, p_displayName, p_emailAddress, p_maxResults);
    }

    /** Searches server groups by ID and display name (LIKE patterns). */
    public static PrincipalArray searchForGroups(String p_groupID, String p_displayName, String p_location,
                                                 int p_maxResults, Context p_context) throws BridelinException
    {
        return core().searchGroups(p_groupID, p_displayName, p_location, p_maxResults);
    }

    /** Searches users and server groups by ID and display name (LIKE patterns). */
    public static PrincipalArray searchForPrincipals(String p_principalID, String p_displayName, String p_location,
                                                     int p_maxResults, Context p_context) throws BridelinException
    {
        return core().searchPrincipals(p_principalID, p_displayName, p_location, p_maxResults);
    }

    /** Internal (used by FileSystem at start to make the home directories): every user of the settings. */
    public static UserBase[] getAllUsers()
    {
        return core().getAllUsers();
    }
}
