/* Stand-in for the document server platform: access control lists as the user interface shows
   them. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The access control entries of an entry in display order: "everyone" (ALL_PRINCIPALS@PUBLIC)
 * first, then "authenticated users" (AUTHENTICATED@PUBLIC), then the others by display name
 * (case-insensitive; principals that no longer exist by their ID), ties by principal ID.
 */
public class WUIPermissions
{
    /** Principal ID standing for everyone. */
    public static final String ALL_PRINCIPALS = "ALL_PRINCIPALS@PUBLIC";
    /** Principal ID standing for every logged in user. */
    public static final String AUTHENTICATED = "AUTHENTICATED@PUBLIC";

    private WUIPermissions()
    {
    }

    /** @return the entry's own access control entries, sorted for display */
    public static AccessControlEntry[] getSortedACEs(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        AccessControlEntry[] l_aces = p_entry.getPrincipalAccessControlEntries();
        if (l_aces == null)
        {
            return new AccessControlEntry[0];
        }
        AccessControlEntry[] l_ret = l_aces.clone();
        final Map<String, String> l_names = new HashMap<String, String>();
        final Map<AccessControlEntry, String> l_ids = new HashMap<AccessControlEntry, String>();
        for (AccessControlEntry l_ace : l_ret)
        {
            l_ids.put(l_ace, String.valueOf(l_ace.getPrincipalID()));
            l_names.put(l_ace.getPrincipalID(), displayName(l_ace.getPrincipalID()));
        }
        final Collator l_collator = Collator.getInstance();
        l_collator.setStrength(Collator.SECONDARY);
        Arrays.sort(l_ret, new Comparator<AccessControlEntry>()
        {
            public int compare(AccessControlEntry p_first, AccessControlEntry p_second)
            {
                String l_firstID = l_ids.get(p_first);
                String l_secondID = l_ids.get(p_second);
                int l_ret = rank(l_firstID) - rank(l_secondID);
                if (l_ret == 0)
                {
                    l_ret = l_collator.compare(String.valueOf(l_names.get(l_firstID)),
                        String.valueOf(l_names.get(l_secondID)));
                }
                return (l_ret != 0) ? l_ret : l_firstID.compareTo(l_secondID);
            }
        });
        return l_ret;
    }

    /** @return the display name of the principal of an access control entry (its ID when unknown) */
    public static String getACEPrincipalDisplayName(FileSystemEntry p_entry, AccessControlEntry p_ace, Context p_context)
        throws BridelinException
    {
        return (p_ace == null) ? "" : displayName(p_ace.getPrincipalID());
    }

    private static int rank(String p_principalID)
    {
        if (ALL_PRINCIPALS.equals(p_principalID))
            return 0;
        if (AUTHENTICATED.equals(p_principalID))
            return 1;
        return 2;
    }

    private static String displayName(String p_principalID)
    {
        if (p_principalID == null)
        {
            return "";
        }
        try
        {
            Principal l_principal = PrincipalManager.findPrincipal(p_principalID);
            if (l_principal != null && l_principal.getDisplayName() != null)
            {
                return l_principal.getDisplayName();
            }
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("WUIPermissions:name", "Cannot look up the principal " + p_principalID, l_e);
        }
        return p_principalID;
    }
}
