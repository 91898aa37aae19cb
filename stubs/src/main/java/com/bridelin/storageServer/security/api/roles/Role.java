/* Stand-in for the document server platform: a role gives its abilities to its principals. */
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.GrantedAccessBase;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;

import java.util.ArrayList;
import java.util.List;

public class Role
{
    private String m_name;
    private String m_description;
    private final int m_protectedStatus;
    private final List<String> m_abilityNames = new ArrayList<String>();
    private final List<String> m_principalIDs = new ArrayList<String>();

    /** Internal: made by RolesManager only. */
    Role(String p_name, String p_description, int p_protectedStatus)
    {
        m_name = p_name;
        m_description = (p_description == null) ? "" : p_description;
        m_protectedStatus = p_protectedStatus;
    }

    public String getName()
    {
        synchronized (RolesManager.LOCK)
        {
            return m_name;
        }
    }

    public String getDescription()
    {
        synchronized (RolesManager.LOCK)
        {
            return m_description;
        }
    }

    /** @return 0 for roles people made; higher values for the server's own roles, which the role pages do not list */
    public int getProtectedStatus()
    {
        return m_protectedStatus;
    }

    public Ability[] getAbilities() throws BridelinException
    {
        List<Ability> l_ret = new ArrayList<Ability>();
        synchronized (RolesManager.LOCK)
        {
            for (String l_name : m_abilityNames)
            {
                Ability l_a = RolesManager.lookupAbility(l_name);
                if (l_a != null)
                    l_ret.add(l_a);
            }
        }
        return l_ret.toArray(new Ability[l_ret.size()]);
    }

    public String[] getPrincipalIDs() throws BridelinException
    {
        synchronized (RolesManager.LOCK)
        {
            return m_principalIDs.toArray(new String[m_principalIDs.size()]);
        }
    }

    /**
     * Renames the role.
     *
     * @param p_protectedStatus the protection level the caller works at; more protected roles cannot be changed
     * @throws DuplicateRoleException when another role has that name
     */
    public void setName(String p_name, int p_protectedStatus, Context p_context) throws BridelinException
    {
        RolesManager.checkManage(this, p_protectedStatus, p_context);
        final String l_new = (p_name == null) ? "" : p_name.trim();
        if (l_new.length() == 0)
            throw new WFSSecurityException("A role needs a name");
        synchronized (RolesManager.LOCK)
        {
            Role l_other = RolesManager.lookupRole(l_new);
            if (l_other != null && l_other != this)
                throw new DuplicateRoleException("Role '" + l_new + "' exists already");
            final String l_old = m_name;
            m_name = l_new;
            RolesManager.undo(p_context, new Runnable()
            {
                public void run()
                {
                    synchronized (RolesManager.LOCK)
                    {
                        m_name = l_old;
                    }
                }
            });
        }
    }

    public void setDescription(String p_description, int p_protectedStatus, Context p_context) throws BridelinException
    {
        RolesManager.checkManage(this, p_protectedStatus, p_context);
        final String l_new = (p_description == null) ? "" : p_description;
        synchronized (RolesManager.LOCK)
        {
            final String l_old = m_description;
            m_description = l_new;
            RolesManager.undo(p_context, new Runnable()
            {
                public void run()
                {
                    synchronized (RolesManager.LOCK)
                    {
                        m_description = l_old;
                    }
                }
            });
        }
    }

    /**
     * Replaces the role's abilities.
     *
     * @throws DuplicateAbilityException when an ability is given twice
     */
    public void setAbilities(Ability[] p_abilities, int p_protectedStatus, Context p_context) throws BridelinException
    {
        RolesManager.checkManage(this, p_protectedStatus, p_context);
        List<String> l_new = new ArrayList<String>();
        if (p_abilities != null)
        {
            for (Ability l_a : p_abilities)
            {
                if (l_a == null || RolesManager.lookupAbility(l_a.getName()) == null)
                    throw new WFSSecurityException("Unknown ability " + (l_a == null ? null : l_a.getName()));
                if (l_new.contains(l_a.getName()))
                    throw new DuplicateAbilityException("Ability '" + l_a.getName() + "' given twice");
                l_new.add(l_a.getName());
            }
        }
        replace(m_abilityNames, l_new, p_context);
    }

    /**
     * Replaces the role's principals.
     *
     * @throws DuplicateRolePrincipalException when a principal is given twice
     */
    public void setPrincipalIDs(String[] p_principalIDs, int p_protectedStatus, Context p_context) throws BridelinException
    {
        RolesManager.checkManage(this, p_protectedStatus, p_context);
        List<String> l_new = new ArrayList<String>();
        if (p_principalIDs != null)
        {
            for (String l_id : p_principalIDs)
            {
                if (l_id == null || l_id.trim().length() == 0)
                    continue;
                String l_trimmed = l_id.trim();
                if (!isRolePrincipal(l_trimmed))
                    throw new WFSSecurityException("Not a user or group: " + l_trimmed);
                if (l_new.contains(l_trimmed))
                    throw new DuplicateRolePrincipalException("Principal '" + l_trimmed + "' given twice");
                l_new.add(l_trimmed);
            }
        }
        replace(m_principalIDs, l_new, p_context);
    }

    /** Roles hold users, server groups and "AUTHENTICATED@PUBLIC" (every logged in user). */
    private static boolean isRolePrincipal(String p_principalID) throws BridelinException
    {
        if ("AUTHENTICATED@PUBLIC".equals(p_principalID))
            return true;
        Principal l_p = PrincipalManager.findPrincipal(p_principalID);
        if (l_p instanceof UserBase)
            return ((UserBase)l_p).isRealUser();
        return l_p instanceof Group && !(l_p instanceof GrantedAccessBase);
    }

    private void replace(final List<String> p_list, List<String> p_new, Context p_context)
    {
        synchronized (RolesManager.LOCK)
        {
            final List<String> l_old = new ArrayList<String>(p_list);
            p_list.clear();
            p_list.addAll(p_new);
            RolesManager.undo(p_context, new Runnable()
            {
                public void run()
                {
                    synchronized (RolesManager.LOCK)
                    {
                        p_list.clear();
                        p_list.addAll(l_old);
                    }
                }
            });
        }
    }

    /** Internal: the ability names (caller holds RolesManager.LOCK). */
    List<String> abilityNames()
    {
        return m_abilityNames;
    }

    /** Internal: the principal IDs (caller holds RolesManager.LOCK). */
    List<String> principalIDs()
    {
        return m_principalIDs;
    }
}
