/* Stand-in for the document server platform: the rules that decide what a principal may do with
   an entry. This class is the standard rule set; FileSystemAdminSecurityManager allows everything.
   A Context holds one of them (Context.setFileSystemSecurityManager6 swaps it).

   Standard rules: administrators (settings admin=true) and the entry's owner may do everything.
   Otherwise a right is granted when one of the principal's IDs (its own, its groups and contact
   lists, "AUTHENTICATED@PUBLIC" for logged in users, "ALL_PRINCIPALS@PUBLIC" for everyone) has it
   in the entry's access control entry; a principal without an entry of its own inherits the
   child-inherit rights of the nearest parent directory that has one. */
package com.bridelin.storageServer.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FileSystemSecurityManager6
{
    /** Internal: the rights an access control entry holds. */
    public static final int RIGHT_READ = 0;
    public static final int RIGHT_WRITE = 1;
    public static final int RIGHT_DELETE = 2;
    public static final int RIGHT_PERMISSION = 3;

    private static final FileSystemSecurityManager6 STANDARD = new FileSystemSecurityManager6();

    protected FileSystemSecurityManager6()
    {
    }

    /** Internal: the standard rule set, which every new context starts with. */
    public static FileSystemSecurityManager6 getStandardInstance()
    {
        return STANDARD;
    }

    /** Internal: true for the manager that allows everything. */
    public boolean isAdminManager()
    {
        return false;
    }

    /**
     * Internal: whether the principal has the right on the entry.
     *
     * @param p_right one of the RIGHT_ constants
     * @param p_childInherit true to ask for the right that new children of the directory inherit
     */
    public boolean hasRight(FileSystemEntry p_entry, Principal p_principal, int p_right, boolean p_childInherit)
        throws BridelinException
    {
        return evaluate(p_entry, p_principal, p_right, p_childInherit);
    }

    /** Internal: the standard rules, whatever manager a context holds. */
    public static boolean evaluate(FileSystemEntry p_entry, Principal p_principal, int p_right, boolean p_childInherit)
        throws BridelinException
    {
        if (p_entry == null || p_principal == null)
            return false;
        if (p_principal instanceof UserBase && ((UserBase)p_principal).isAdministrator())
            return true;
        // entries are read through the system context, so reading them checks nothing
        Context l_sys = ContextImpl.getSystemContext();
        FileSystemEntry l_cur = FileSystem.findEntryFromEntryID(p_entry.getEntryID(), false, l_sys);
        if (l_cur == null)
            return false;
        String l_owner = l_cur.getEntryOwnerPrincipalID();
        if (l_owner != null && l_owner.equals(p_principal.getPrincipalID()))
            return true;

        Set<String> l_ids = getPrincipalIDs(p_principal);
        boolean l_first = true;
        while (l_cur != null && !l_ids.isEmpty())
        {
            Map<String, AccessControlEntry> l_acl = new HashMap<String, AccessControlEntry>();
            AccessControlEntry[] l_aces = l_cur.getPrincipalAccessControlEntries();
            if (l_aces != null)
            {
                for (AccessControlEntry l_ace : l_aces)
                    l_acl.put(l_ace.getPrincipalID(), l_ace);
            }
            for (String l_id : l_ids.toArray(new String[l_ids.size()]))
            {
                AccessControlEntry l_ace = l_acl.get(l_id);
                if (l_ace == null)
                    continue;
                l_ids.remove(l_id);
                // the entry's own rights; on its parents, the rights they hand down to children
                if (l_ace.getRight(p_right, !(l_first && !p_childInherit)))
                    return true;
            }
            String l_name = l_cur.getName();
            String l_parent = l_cur.getParentFullName();
            if (l_name == null || "/".equals(l_name) || l_parent == null || l_parent.length() == 0)
                break;
            l_cur = FileSystem.findEntry(l_cur.getVirtualServer(), l_parent, false, l_sys);
            l_first = false;
        }
        return false;
    }

    /** Internal: the principal IDs whose access control entries apply to the principal. */
    public static Set<String> getPrincipalIDs(Principal p_principal) throws BridelinException
    {
        Set<String> l_ids = new LinkedHashSet<String>();
        BridelinCorePrincipalManager l_core = BridelinCorePrincipalManager.getInstance();
        if (p_principal instanceof UserBase)
        {
            UserBase l_user = (UserBase)p_principal;
            if (l_user.isRealUser())
            {
                l_ids.add(l_user.getPrincipalID());
                for (String l_g : l_core.getMembershipIDs(l_user))
                    l_ids.add(l_g);
                l_ids.add("AUTHENTICATED@PUBLIC");
            }
            else if (Ticket.isUsingTicket(l_user))
            {
                if (!l_user.getTicket().isExpired() && l_core.findTicket(l_user.getTicket().getPrincipalID()) != null)
                    l_ids.add(l_user.getTicket().getPrincipalID());
            }
            else
            {
                l_ids.add(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID);
            }
        }
        else if (p_principal instanceof Ticket)
        {
            if (!((Ticket)p_principal).isExpired())
                l_ids.add(p_principal.getPrincipalID());
        }
        else if (p_principal instanceof Group)
        {
            l_ids.add(p_principal.getPrincipalID());
            for (String l_g : l_core.getMembershipIDs(p_principal))
                l_ids.add(l_g);
            if (!p_principal.getPrincipalID().endsWith("@PUBLIC"))
                l_ids.add("AUTHENTICATED@PUBLIC");
        }
        else
        {
            l_ids.add(p_principal.getPrincipalID());
        }
        l_ids.add("ALL_PRINCIPALS@PUBLIC");
        return l_ids;
    }
}
