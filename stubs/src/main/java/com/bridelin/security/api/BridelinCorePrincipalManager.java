/* Stand-in for the document server platform: the built-in principal manager. It holds, in memory,
   the users and groups of the settings file, the unauthenticated and system users, the system
   principals ("ALL_PRINCIPALS@PUBLIC" ...), and the contact lists and tickets made at run time. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.api.Parameters;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class BridelinCorePrincipalManager extends PrincipalManagerBase
{
    /** Internal: the one lock guarding all principal data. */
    public static final Object LOCK = new Object();

    /** System principal IDs. */
    static final String ALL_PRINCIPALS_ID = "ALL_PRINCIPALS@PUBLIC";
    static final String AUTHENTICATED_ID = "AUTHENTICATED@PUBLIC";
    static final String NO_USER_ID = "NO_USER@PUBLIC";
    static final String OWNER_ID = "OWNER@PUBLIC";

    /** Name of the group holding every user marked admin=true. */
    static final String ADMINISTRATORS_GROUP = "administrators";

    private static BridelinCorePrincipalManager s_instance;

    private final String m_location;
    /** Users, groups, contact lists and tickets by principal ID, in creation order. */
    private final Map<String, Principal> m_principals = new LinkedHashMap<String, Principal>();
    /** System principals (not found by findPrincipal, only by findPrincipalBase). */
    private final Map<String, Group> m_systemPrincipals = new LinkedHashMap<String, Group>();
    /** The users that stand for ticket sessions, by ticket principal ID. */
    private final Map<String, UserBase> m_ticketUsers = new HashMap<String, UserBase>();
    private final UserBase m_unauthenticated;
    private final UserBase m_system;
    private final SecureRandom m_random = new SecureRandom();
    private long m_counter;

    /** Internal: the one instance, made from the settings file on first use. */
    public static BridelinCorePrincipalManager getInstance()
    {
        synchronized (LOCK)
        {
            if (s_instance == null)
                s_instance = new BridelinCorePrincipalManager();
            return s_instance;
        }
    }

    private BridelinCorePrincipalManager()
    {
        m_location = Parameters.getSetting("server.name", "default").trim();
        m_unauthenticated = new UserBase("UNAUTHENTICATED", PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID, m_location,
                                         UserBase.KIND_UNAUTHENTICATED, null, false);
        m_unauthenticated.initSettings("Guest", null);
        m_system = new UserBase("SYSTEM", NO_USER_ID, m_location, UserBase.KIND_SYSTEM, null, true);
        m_system.initSettings("System", null);

        m_systemPrincipals.put(ALL_PRINCIPALS_ID, new Group("ALL_PRINCIPALS", ALL_PRINCIPALS_ID, "Public"));
        m_systemPrincipals.put(AUTHENTICATED_ID, new Group("AUTHENTICATED", AUTHENTICATED_ID, "Authenticated Users"));
        m_systemPrincipals.put(NO_USER_ID, new Group("NO_USER", NO_USER_ID, "System"));
        m_systemPrincipals.put(OWNER_ID, new Group("OWNER", OWNER_ID, "Owner"));

        // users
        Group l_admins = new Group(ADMINISTRATORS_GROUP, ADMINISTRATORS_GROUP + "@" + m_location, "Administrators");
        for (String l_name : splitList(Parameters.getSetting("users", "")))
        {
            String l_prefix = "user." + l_name + ".";
            boolean l_admin = "true".equalsIgnoreCase(Parameters.getSetting(l_prefix + "admin", "false").trim());
            UserBase l_user = new UserBase(l_name, l_name + "@" + m_location, m_location, UserBase.KIND_USER, null, l_admin);
            l_user.initSettings(Parameters.getSetting(l_prefix + "displayName", l_name),
                                Parameters.getSetting(l_prefix + "email", null));
            l_user.initAuthenticator(encryptPassword(Parameters.getSetting(l_prefix + "password", "")));
            m_principals.put(l_user.getPrincipalID(), l_user);
            if (l_admin)
                l_admins.initMember(l_user.getPrincipalID());
        }

        // groups
        m_principals.put(l_admins.getPrincipalID(), l_admins);
        for (String l_name : splitList(Parameters.getSetting("groups", "")))
        {
            String l_id = l_name + "@" + m_location;
            if (m_principals.containsKey(l_id))
                continue;   // a user or group of that name exists already
            m_principals.put(l_id, new Group(l_name, l_id, Parameters.getSetting("group." + l_name + ".displayName", l_name)));
        }
        for (String l_name : splitList(Parameters.getSetting("groups", "")))
        {
            Principal l_group = m_principals.get(l_name + "@" + m_location);
            if (!(l_group instanceof Group))
                continue;
            for (String l_member : splitList(Parameters.getSetting("group." + l_name + ".members", "")))
            {
                String l_memberID = l_member + "@" + m_location;
                if (m_principals.containsKey(l_memberID) && !l_memberID.equals(l_group.getPrincipalID()))
                    ((Group)l_group).initMember(l_memberID);
            }
        }
    }

    private static List<String> splitList(String p_value)
    {
        List<String> l_ret = new ArrayList<String>();
        if (p_value == null)
            return l_ret;
        for (String l_s : p_value.split(","))
        {
            if (l_s.trim().length() > 0 && !l_ret.contains(l_s.trim()))
                l_ret.add(l_s.trim());
        }
        return l_ret;
    }

    /** The short name of a principal, without the checked exception of getID(). */
    static String idOf(Principal p_principal)
    {
        if (p_principal instanceof UserBase)
            return ((UserBase)p_principal).rawID();
        if (p_principal instanceof Group)
            return ((Group)p_principal).rawID();
        try
        {
            return p_principal.getID();
        }
        catch (BridelinException l_e)
        {
            return "";
        }
    }

    /** Internal: a clear-text password encrypted the way stored authenticators are (see PasswordAction). */
    static byte[] encryptPassword(String p_password)
    {
        try
        {
            return Parameters.getEncryptionRoutine().encrypt(p_password.getBytes("UTF-8"));
        }
        catch (Exception l_e)
        {
            throw new IllegalStateException("Cannot encrypt a password", l_e);
        }
    }

    //--------------------------------------------------------------- what users may change

    public boolean isSetAuthenticatorEnabled()
    {
        return true;
    }

    public boolean isSetDisplayNameEnabled()
    {
        return true;
    }

    public boolean isSetEmailEnabled()
    {
        return true;
    }

    public boolean isSetUserDateTimeFormatEnabled()
    {
        return true;
    }

    public boolean isSetUserLanguageCodeEnabled()
    {
        return true;
    }

    public boolean isSetUserTimezoneCodeEnabled()
    {
        return true;
    }

    //--------------------------------------------------------------- lookups

    /** Internal: the virtual server name that forms the location part of principal IDs. */
    public String getLocation()
    {
        return m_location;
    }

    /** @return the user that requests without a session or ticket run as */
    public UserBase getUnauthenticatedPrincipal()
    {
        return m_unauthenticated;
    }

    /** Internal: the user the server's own work runs as (principal "NO_USER@PUBLIC", may do everything). */
    public UserBase getSystemUser()
    {
        return m_system;
    }

    /** Internal: the user, group, contact list, ticket or unauthenticated user with that principal ID, or null. */
    public Principal find(String p_principalID)
    {
        if (p_principalID == null)
            return null;
        synchronized (LOCK)
        {
            if (m_unauthenticated.getPrincipalID().equals(p_principalID))
                return m_unauthenticated;
            return m_principals.get(p_principalID);
        }
    }

    /** Internal: like find, but also the system principals ("ALL_PRINCIPALS@PUBLIC" ...). */
    public Principal findIncludingSystem(String p_principalID)
    {
        Principal l_p = find(p_principalID);
        if (l_p == null && p_principalID != null)
        {
            synchronized (LOCK)
            {
                l_p = m_systemPrincipals.get(p_principalID);
            }
        }
        return l_p;
    }

    /** Internal: the real user with that login name (or "name@location" principal ID), or null. */
    public UserBase findUserByName(String p_name)
    {
        if (p_name == null)
            return null;
        String l_name = p_name.trim();
        synchronized (LOCK)
        {
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof UserBase && (idOf(l_p).equals(l_name) || l_p.getPrincipalID().equals(l_name)))
                    return (UserBase)l_p;
            }
        }
        return null;
    }

    /** Internal: every real user, in the order of the settings file. */
    public UserBase[] getAllUsers()
    {
        List<UserBase> l_ret = new ArrayList<UserBase>();
        synchronized (LOCK)
        {
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof UserBase)
                    l_ret.add((UserBase)l_p);
            }
        }
        return l_ret.toArray(new UserBase[l_ret.size()]);
    }

    /** Internal: the principals for the given IDs, skipping IDs that no longer exist. */
    Principal[] resolve(String[] p_ids)
    {
        List<Principal> l_ret = new ArrayList<Principal>();
        for (String l_id : p_ids)
        {
            Principal l_p = find(l_id);
            if (l_p != null)
                l_ret.add(l_p);
        }
        return l_ret.toArray(new Principal[l_ret.size()]);
    }

    /**
     * Internal: the principal IDs of every group and contact list that holds the principal,
     * directly or through nested groups.
     */
    public String[] getMembershipIDs(Principal p_principal)
    {
        Set<String> l_found = new HashSet<String>();
        List<String> l_ret = new ArrayList<String>();
        if (p_principal == null)
            return new String[0];
        synchronized (LOCK)
        {
            List<String> l_todo = new ArrayList<String>();
            l_todo.add(p_principal.getPrincipalID());
            while (!l_todo.isEmpty())
            {
                String l_id = l_todo.remove(0);
                for (Principal l_p : m_principals.values())
                {
                    if (l_p instanceof Group && !(l_p instanceof Ticket) && ((Group)l_p).memberIDs().contains(l_id)
                        && l_found.add(l_p.getPrincipalID()))
                    {
                        l_ret.add(l_p.getPrincipalID());
                        l_todo.add(l_p.getPrincipalID());
                    }
                }
            }
        }
        return l_ret.toArray(new String[l_ret.size()]);
    }

    //--------------------------------------------------------------- searches

    /** Internal: users whose ID, display name and e-mail address match the LIKE patterns ("%" = anything). */
    public PrincipalArray searchUsers(String p_id, String p_location, String p_displayName, String p_email, int p_max)
    {
        List<Principal> l_hits = new ArrayList<Principal>();
        if (locationMatches(p_location))
        {
            Pattern l_id = likePattern(p_id);
            Pattern l_dn = likePattern(p_displayName);
            Pattern l_em = likePattern(p_email);
            for (UserBase l_user : getAllUsers())
            {
                if (matches(l_id, l_user.rawID()) && matches(l_dn, l_user.getTranslatedDisplayName(null))
                    && matches(l_em, l_user.rawEmailAddress()))
                    l_hits.add(l_user);
            }
        }
        return limit(l_hits, p_max);
    }

    /** Internal: server groups whose ID and display name match the LIKE patterns. */
    public PrincipalArray searchGroups(String p_id, String p_displayName, String p_location, int p_max)
    {
        List<Principal> l_hits = new ArrayList<Principal>();
        if (locationMatches(p_location))
        {
            Pattern l_id = likePattern(p_id);
            Pattern l_dn = likePattern(p_displayName);
            for (Group l_group : getServerGroups())
            {
                if (matches(l_id, l_group.rawID()) && matches(l_dn, l_group.getTranslatedDisplayName(null)))
                    l_hits.add(l_group);
            }
        }
        return limit(l_hits, p_max);
    }

    /** Internal: users and server groups whose ID and display name match the LIKE patterns. */
    public PrincipalArray searchPrincipals(String p_id, String p_displayName, String p_location, int p_max)
    {
        List<Principal> l_hits = new ArrayList<Principal>();
        l_hits.addAll(java.util.Arrays.asList(searchUsers(p_id, p_location, p_displayName, "%", -1).getPrincipals()));
        l_hits.addAll(java.util.Arrays.asList(searchGroups(p_id, p_displayName, p_location, -1).getPrincipals()));
        return limit(l_hits, p_max);
    }

    private List<Group> getServerGroups()
    {
        List<Group> l_ret = new ArrayList<Group>();
        synchronized (LOCK)
        {
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof Group && !(l_p instanceof GrantedAccessBase))
                    l_ret.add((Group)l_p);
            }
        }
        return l_ret;
    }

    private boolean locationMatches(String p_location)
    {
        return p_location == null || matches(likePattern(p_location), m_location);
    }

    /** A SQL LIKE pattern ("%" any run, "_" one character) as a case-insensitive regular expression; null means "%". */
    static Pattern likePattern(String p_like)
    {
        if (p_like == null)
            return null;
        StringBuilder l_re = new StringBuilder();
        StringBuilder l_lit = new StringBuilder();
        for (char l_c : p_like.toCharArray())
        {
            if (l_c == '%' || l_c == '_')
            {
                if (l_lit.length() > 0)
                {
                    l_re.append(Pattern.quote(l_lit.toString()));
                    l_lit.setLength(0);
                }
                l_re.append(l_c == '%' ? ".*" : ".");
            }
            else
            {
                l_lit.append(l_c);
            }
        }
        if (l_lit.length() > 0)
            l_re.append(Pattern.quote(l_lit.toString()));
        return Pattern.compile(l_re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    }

    private static boolean matches(Pattern p_pattern, String p_value)
    {
        return p_pattern == null || p_pattern.matcher(p_value == null ? "" : p_value).matches();
    }

    private static PrincipalArray limit(List<Principal> p_hits, int p_max)
    {
        Collections.sort(p_hits, new Comparator<Principal>()
        {
            public int compare(Principal p_a, Principal p_b)
            {
                return idOf(p_a).compareToIgnoreCase(idOf(p_b));
            }
        });
        boolean l_stopped = false;
        if (p_max >= 0 && p_hits.size() > p_max)
        {
            l_stopped = true;
            p_hits = p_hits.subList(0, p_max);
        }
        return new PrincipalArray(p_hits.toArray(new Principal[p_hits.size()]), l_stopped);
    }

    //--------------------------------------------------------------- contact lists

    /** @return the contact list with that principal ID, or null */
    public ContactList findContactList(String p_principalID)
    {
        Principal l_p = find(p_principalID);
        return (l_p instanceof ContactList) ? (ContactList)l_p : null;
    }

    /**
     * Makes a new, empty contact list owned by the user.
     *
     * @throws DuplicatePrincipalException when the user owns a list of that name already
     */
    public ContactList createContactList(UserBase p_owner, String p_name) throws BridelinException
    {
        if (p_owner == null || !p_owner.isRealUser())
            throw new WFSSecurityException("Only users can own contact lists");
        String l_name = (p_name == null) ? "" : p_name.trim();
        if (l_name.length() == 0)
            throw new WFSSecurityException("A contact list needs a name");
        final ContactList l_list;
        synchronized (LOCK)
        {
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof ContactList && ((ContactList)l_p).getOwnerID().equals(p_owner.getPrincipalID())
                    && idOf(l_p).equalsIgnoreCase(l_name))
                    throw new DuplicatePrincipalException("Contact list '" + l_name + "' exists already");
            }
            l_list = new ContactList(l_name, "CONTACTLIST-" + (++m_counter) + "@" + m_location, p_owner.getPrincipalID());
            m_principals.put(l_list.getPrincipalID(), l_list);
        }
        ContextImpl.registerUndo(null, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    m_principals.remove(l_list.getPrincipalID());
                }
            }
        });
        return l_list;
    }

    /** Internal: deletes a contact list (and takes it out of the lists that hold it). */
    void deleteContactList(ContactList p_list)
    {
        removePrincipal(p_list);
    }

    /** Internal: the added contacts of a user followed by the contact lists the user owns. */
    Principal[] getContacts(UserBase p_user)
    {
        List<Principal> l_ret = new ArrayList<Principal>();
        synchronized (LOCK)
        {
            for (String l_id : p_user.contactIDs())
            {
                Principal l_p = m_principals.get(l_id);
                if (l_p != null)
                    l_ret.add(l_p);
            }
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof ContactList && ((ContactList)l_p).getOwnerID().equals(p_user.getPrincipalID()))
                    l_ret.add(l_p);
            }
        }
        return l_ret.toArray(new Principal[l_ret.size()]);
    }

    //--------------------------------------------------------------- tickets

    /** @return the ticket with that principal ID (expired or not), or null */
    public Ticket findTicket(String p_principalID)
    {
        Principal l_p = find(p_principalID);
        return (l_p instanceof Ticket) ? (Ticket)l_p : null;
    }

    /** @return the ticket with that key, or null when there is none or it has expired */
    public Ticket findTicketByTicketKey(String p_ticketKey)
    {
        if (p_ticketKey == null)
            return null;
        // links carry the key as "t_<key>" (BridelinInterceptor strips the prefix afterwards)
        String l_bare = p_ticketKey.startsWith("t_") ? p_ticketKey.substring(2) : p_ticketKey;
        synchronized (LOCK)
        {
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof Ticket && (((Ticket)l_p).getTicketKey().equals(p_ticketKey) || ((Ticket)l_p).getTicketKey().equals(l_bare)))
                    return ((Ticket)l_p).isExpired() ? null : (Ticket)l_p;
            }
        }
        return null;
    }

    /** Deletes a ticket; its sharing link stops working. */
    public void deleteTicket(Ticket p_ticket) throws BridelinException
    {
        if (p_ticket == null || findTicket(p_ticket.getPrincipalID()) == null)
            throw new WFSSecurityException("No such ticket");
        removePrincipal(p_ticket);
    }

    /**
     * Internal (used by FileSystemEntry.createTicket): makes a ticket for an entry, owned by a user.
     *
     * @param p_name the ticket's name, unique among the owner's tickets
     * @param p_password the password, null for none
     * @param p_expiration when it stops working, null for never
     * @param p_entryID the entry the ticket is made for
     * @param p_ownerPrincipalID the user who owns it
     * @param p_context the context whose undo log gets the creation
     * @throws DuplicatePrincipalException when the owner has a ticket of that name already
     */
    public Ticket createTicket(String p_name, String p_password, Timestamp p_expiration, String p_entryID,
                               String p_ownerPrincipalID, Context p_context) throws BridelinException
    {
        String l_name = (p_name == null) ? "" : p_name.trim();
        if (l_name.length() == 0)
            throw new WFSSecurityException("A ticket needs a name");
        Principal l_owner = find(p_ownerPrincipalID);
        if (!(l_owner instanceof UserBase) || !((UserBase)l_owner).isRealUser())
            throw new WFSSecurityException("Only users can own tickets");
        final Ticket l_ticket;
        synchronized (LOCK)
        {
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof Ticket && ((Ticket)l_p).getOwnerID().equals(p_ownerPrincipalID)
                    && idOf(l_p).equalsIgnoreCase(l_name))
                    throw new DuplicatePrincipalException("Ticket '" + l_name + "' exists already");
            }
            byte[] l_bytes = new byte[16];
            m_random.nextBytes(l_bytes);
            StringBuilder l_key = new StringBuilder();
            for (byte l_b : l_bytes)
                l_key.append(String.format("%02x", l_b & 0xff));
            l_ticket = new Ticket(l_name, "TICKET-" + (++m_counter) + "@" + m_location, p_ownerPrincipalID,
                                  l_key.toString(), p_entryID,
                                  (p_password == null || p_password.length() == 0) ? null : p_password, p_expiration);
            m_principals.put(l_ticket.getPrincipalID(), l_ticket);
        }
        ContextImpl.registerUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    m_principals.remove(l_ticket.getPrincipalID());
                }
            }
        });
        return l_ticket;
    }

    /** Internal: the tickets owned by the user with that principal ID. */
    Ticket[] getTicketsOwnedBy(String p_ownerID)
    {
        List<Ticket> l_ret = new ArrayList<Ticket>();
        synchronized (LOCK)
        {
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof Ticket && ((Ticket)l_p).getOwnerID().equals(p_ownerID))
                    l_ret.add((Ticket)l_p);
            }
        }
        return l_ret.toArray(new Ticket[l_ret.size()]);
    }

    /**
     * Internal: the user that a request coming in through the ticket's link runs as: a visitor,
     * under the unauthenticated principal's ID (the security interceptors let only that ID in
     * without a security token, and a link from an e-mail carries none), holding the ticket
     * (Ticket.isUsingTicket) whose access control entries it reads by.
     */
    public UserBase getTicketUser(Ticket p_ticket)
    {
        synchronized (LOCK)
        {
            UserBase l_user = m_ticketUsers.get(p_ticket.getPrincipalID());
            if (l_user == null)
            {
                l_user = new UserBase(idOf(p_ticket), PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID, m_location, UserBase.KIND_TICKET,
                                      p_ticket, false);
                m_ticketUsers.put(p_ticket.getPrincipalID(), l_user);
            }
            return l_user;
        }
    }

    /** Removes a principal (undoable) and takes it out of the groups that hold it. */
    private void removePrincipal(final Principal p_principal)
    {
        final String l_id = p_principal.getPrincipalID();
        final List<Group> l_holders = new ArrayList<Group>();
        synchronized (LOCK)
        {
            if (m_principals.remove(l_id) == null)
                return;
            for (Principal l_p : m_principals.values())
            {
                if (l_p instanceof Group && ((Group)l_p).memberIDs().remove(l_id))
                    l_holders.add((Group)l_p);
            }
        }
        ContextImpl.registerUndo(null, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    m_principals.put(l_id, p_principal);
                    for (Group l_g : l_holders)
                    {
                        if (!l_g.memberIDs().contains(l_id))
                            l_g.memberIDs().add(l_id);
                    }
                }
            }
        });
    }
}
