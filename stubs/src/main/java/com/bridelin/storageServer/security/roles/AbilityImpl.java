/* Stand-in for the document server platform: an ability known to the server, and the checks of
   who holds one. */
package com.bridelin.storageServer.security.roles;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;

import java.util.ArrayList;
import java.util.List;

public class AbilityImpl implements Ability
{
    private final String m_name;
    private final String[] m_dependencies;

    /** Internal: made by RolesManager only. */
    public AbilityImpl(String p_name, String[] p_dependencies)
    {
        m_name = p_name;
        m_dependencies = (p_dependencies == null) ? new String[0] : p_dependencies.clone();
    }

    public String getName()
    {
        return m_name;
    }

    public Ability[] getDependencies(Context p_context) throws BridelinException
    {
        List<Ability> l_ret = new ArrayList<Ability>();
        for (String l_name : m_dependencies)
        {
            Ability l_a = RolesManager.lookupAbility(l_name);
            if (l_a != null)
                l_ret.add(l_a);
        }
        return l_ret.toArray(new Ability[l_ret.size()]);
    }

    /**
     * @param p_key an ability's key (its name), as workflow access lists store it
     * @return the ability, or null when the key names none
     */
    public static Ability findAbilityByKey(String p_key, Context p_context) throws BridelinException
    {
        return RolesManager.lookupAbility(p_key);
    }

    /**
     * @return true when the principal holds the ability: administrators hold every ability, others
     *         through a role that names them, one of their groups, "AUTHENTICATED@PUBLIC" (logged in
     *         users) or "ALL_PRINCIPALS@PUBLIC"
     */
    public static boolean hasAbility(Principal p_principal, Ability p_ability, Context p_context) throws BridelinException
    {
        if (p_principal == null || p_ability == null)
            return false;
        if (p_principal instanceof UserBase && ((UserBase)p_principal).isAdministrator())
            return true;
        return RolesManager.isGranted(p_ability.getName(), FileSystemSecurityManager6.getPrincipalIDs(p_principal));
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof AbilityImpl) && ((AbilityImpl)p_other).m_name.equals(m_name);
    }

    public int hashCode()
    {
        return m_name.hashCode();
    }

    public String toString()
    {
        return m_name;
    }
}
