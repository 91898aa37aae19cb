/* Stand-in for the document server platform: the abilities the server knows and the roles that
   give them to principals, held in memory. At start there is a role "Administrators" (protected,
   not listed on the role pages) holding every ability for the users marked admin=true, and a role
   "Authenticated Users" giving every logged in user the everyday abilities. */
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.security.roles.AbilityImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RolesManager
{
    public static final String ABILITY_TO_MANAGE_ROLES_NAME = "XY_ABILITY_TO_MANAGE_ROLES";
    public static final String ABILITY_TO_MANAGE_ABILITIES_NAME = "XY_ABILITY_TO_MANAGE_ABILITIES";

    /** Internal: the lock guarding roles and abilities. */
    static final Object LOCK = new Object();

    private static final Map<String, AbilityImpl> s_abilities = new LinkedHashMap<String, AbilityImpl>();
    private static final List<Role> s_roles = new ArrayList<Role>();
    private static boolean s_initialized;

    /** Makes the known abilities and the two start roles (once). */
    private static void init()
    {
        synchronized (LOCK)
        {
            if (s_initialized)
                return;
            s_initialized = true;
            ability(ABILITY_TO_MANAGE_ROLES_NAME);
            ability(ABILITY_TO_MANAGE_ABILITIES_NAME, ABILITY_TO_MANAGE_ROLES_NAME);

            String l_viewClasses = ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME;
            String l_viewRetention = ClassificationManager.ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME;
            String l_viewExpired = ClassificationManager.ABILITY_TO_VIEW_EXPIRED_ENTRIES_REPORTS_NAME;
            ability(l_viewClasses);
            ability(ClassificationManager.ABILITY_TO_CREATE_DOCUMENT_CLASSES_NAME, l_viewClasses);
            ability(ClassificationManager.ABILITY_TO_MODIFY_DOCUMENT_CLASSES_NAME, l_viewClasses);
            ability(ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME, l_viewClasses);
            ability(ClassificationManager.ABILITY_TO_CLASSIFY_DIRECTORIES_NAME, l_viewClasses);
            ability(ClassificationManager.ABILITY_TO_SET_ALLOWED_DOCUMENT_CLASSES_NAME, l_viewClasses);
            ability(l_viewRetention);
            ability(ClassificationManager.ABILITY_TO_CREATE_RETENTION_SCHEDULES_NAME, l_viewRetention);
            ability(ClassificationManager.ABILITY_TO_MODIFY_RETENTION_SCHEDULES_NAME, l_viewRetention);
            ability(ClassificationManager.ABILITY_TO_SET_RETENTION_SCHEDULES_NAME, l_viewRetention);
            ability(l_viewExpired);
            ability(ClassificationManager.ABILITY_TO_RUN_EXPIRED_ENTRIES_REPORT_NAME, l_viewExpired);

            ability("XY_ABILITY_TO_CREATE_WIKI");
            ability("XY_ABILITY_TO_CREATE_DROPBOX");
            ability("XY_ABILITY_TO_EXPORT");
            ability("XY_ABILITY_TO_EXPORT_ALL", "XY_ABILITY_TO_EXPORT");
            ability("XY_ABILITY_TO_RUN_REPORTS");
            ability("XY_ABILITY_TO_RUN_REPORTS_ALL", "XY_ABILITY_TO_RUN_REPORTS");
            ability("XY_ABILITY_TO_CREATE_SERIES");
            ability("XY_ABILITY_TO_MODIFY_SERIES");
            ability("XY_ABILITY_TO_CREATE_RECORD_CATEGORIES");
            ability("XY_ABILITY_TO_MODIFY_RECORD_CATEGORIES");
            ability("XY_ABILITY_TO_CREATE_RECORD_FOLDERS");
            ability("XY_ABILITY_TO_MODIFY_RECORD_FOLDERS");
            ability("XY_ABILITY_TO_CREATE_RECORDS");
            ability("XY_ABILITY_TO_MODIFY_RECORDS");
            ability("XY_ABILITY_TO_CREATE_DISPOSITION_RULES");
            ability("XY_ABILITY_TO_MODIFY_DISPOSITION_RULES");
            ability("XY_ABILITY_TO_TRIGGER_FINAL_DISPOSITION");
            ability("XY_ABILITY_TO_EDIT_RECORD_TEMPLATE_DOCUMENT_CLASS", l_viewClasses);
            ability("XY_ABILITY_TO_EDIT_EMAIL_RECORD_TEMPLATE_DOCUMENT_CLASS", l_viewClasses);
            ability("XY_ABILITY_TO_EDIT_RECORD_FOLDER_TEMPLATE_DOCUMENT_CLASS", l_viewClasses);
            ability("XY_ABILITY_TO_EDIT_RECORD_CATEGORY_TEMPLATE_DOCUMENT_CLASS", l_viewClasses);
            ability("XY_ABILITY_TO_EDIT_ACCEDE_TEMPLATE_DOCUMENT_CLASS", l_viewClasses);

            Role l_admins = new Role("Administrators", "Every ability, for the server's administrators", 1);
            l_admins.abilityNames().addAll(s_abilities.keySet());
            for (UserBase l_user : PrincipalManager.getAllUsers())
            {
                if (l_user.isAdministrator())
                    l_admins.principalIDs().add(l_user.getPrincipalID());
            }
            s_roles.add(l_admins);

            Role l_users = new Role("Authenticated Users", "Everyday abilities of every logged in user", 0);
            l_users.abilityNames().add("XY_ABILITY_TO_CREATE_WIKI");
            l_users.abilityNames().add("XY_ABILITY_TO_CREATE_DROPBOX");
            l_users.abilityNames().add(l_viewClasses);
            l_users.abilityNames().add(ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME);
            l_users.abilityNames().add(ClassificationManager.ABILITY_TO_CLASSIFY_DIRECTORIES_NAME);
            l_users.principalIDs().add("AUTHENTICATED@PUBLIC");
            s_roles.add(l_users);
        }
    }

    private static void ability(String p_name, String... p_dependencies)
    {
        if (!s_abilities.containsKey(p_name))
            s_abilities.put(p_name, new AbilityImpl(p_name, p_dependencies));
    }

    //--------------------------------------------------------------- abilities

    /** @return the ability with that name, or null when the server knows none */
    public static Ability findAbility(String p_name, VirtualServer p_virtualServer, Context p_context) throws BridelinException
    {
        return lookupAbility(p_name);
    }

    /**
     * @return the ability with that name
     * @throws WFSSecurityException when the server knows none
     */
    public static Ability getAbility(String p_name, VirtualServer p_virtualServer, Context p_context) throws BridelinException
    {
        Ability l_a = lookupAbility(p_name);
        if (l_a == null)
            throw new WFSSecurityException("Unknown ability " + p_name);
        return l_a;
    }

    /** @return every ability the server knows */
    public static Ability[] getAbilities(VirtualServer p_virtualServer, Context p_context) throws BridelinException
    {
        init();
        synchronized (LOCK)
        {
            return s_abilities.values().toArray(new Ability[s_abilities.size()]);
        }
    }

    /** Internal: the ability with that name, or null. */
    public static Ability lookupAbility(String p_name)
    {
        init();
        if (p_name == null)
            return null;
        synchronized (LOCK)
        {
            return s_abilities.get(p_name);
        }
    }

    /** Internal: whether one of the principal IDs is on a role that holds the ability. */
    public static boolean isGranted(String p_abilityName, java.util.Collection<String> p_principalIDs)
    {
        init();
        synchronized (LOCK)
        {
            for (Role l_role : s_roles)
            {
                if (!l_role.abilityNames().contains(p_abilityName))
                    continue;
                for (String l_id : l_role.principalIDs())
                {
                    if (p_principalIDs.contains(l_id))
                        return true;
                }
            }
        }
        return false;
    }

    //--------------------------------------------------------------- roles

    /** @return every role */
    public static Role[] getRoles(VirtualServer p_virtualServer, Context p_context) throws BridelinException
    {
        init();
        synchronized (LOCK)
        {
            return s_roles.toArray(new Role[s_roles.size()]);
        }
    }

    /** @return the role with that name (case is ignored), or null */
    public static Role getRole(String p_name, VirtualServer p_virtualServer, Context p_context) throws BridelinException
    {
        init();
        synchronized (LOCK)
        {
            return lookupRole(p_name);
        }
    }

    /** Caller holds LOCK. */
    static Role lookupRole(String p_name)
    {
        if (p_name == null)
            return null;
        for (Role l_role : s_roles)
        {
            if (l_role.getName().equalsIgnoreCase(p_name.trim()))
                return l_role;
        }
        return null;
    }

    /**
     * Makes a role with no abilities and no principals.
     *
     * @throws DuplicateRoleException when a role of that name exists
     */
    public static Role createRole(String p_name, String p_description, int p_protectedStatus,
                                  VirtualServer p_virtualServer, Context p_context) throws BridelinException
    {
        init();
        checkManage(null, p_protectedStatus, p_context);
        String l_name = (p_name == null) ? "" : p_name.trim();
        if (l_name.length() == 0)
            throw new WFSSecurityException("A role needs a name");
        final Role l_role;
        synchronized (LOCK)
        {
            if (lookupRole(l_name) != null)
                throw new DuplicateRoleException("Role '" + l_name + "' exists already");
            l_role = new Role(l_name, p_description, p_protectedStatus);
            s_roles.add(l_role);
        }
        undo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    s_roles.remove(l_role);
                }
            }
        });
        return l_role;
    }

    /** Deletes a role. */
    public static void deleteRole(Role p_role, int p_protectedStatus, Context p_context) throws BridelinException
    {
        init();
        if (p_role == null)
            throw new WFSSecurityException("No role to delete");
        checkManage(p_role, p_protectedStatus, p_context);
        final Role l_role = p_role;
        synchronized (LOCK)
        {
            final int l_pos = s_roles.indexOf(l_role);
            if (l_pos < 0)
                return;
            s_roles.remove(l_pos);
            undo(p_context, new Runnable()
            {
                public void run()
                {
                    synchronized (LOCK)
                    {
                        s_roles.add(Math.min(l_pos, s_roles.size()), l_role);
                    }
                }
            });
        }
    }

    /**
     * Refuses changes by a context user who may not manage roles, and changes to roles more
     * protected than the level the caller works at.
     */
    static void checkManage(Role p_role, int p_protectedStatus, Context p_context) throws BridelinException
    {
        if (p_role != null && p_role.getProtectedStatus() > p_protectedStatus)
            throw new WFSSecurityException("Role '" + p_role.getName() + "' is protected");
        if (p_context == null || p_context.isAdminSecurityManager())
            return;
        if (!AbilityImpl.hasAbility(p_context.getContextUser(), lookupAbility(ABILITY_TO_MANAGE_ROLES_NAME), p_context))
            throw new WFSSecurityException("User may not manage roles");
    }

    static void undo(Context p_context, Runnable p_undo)
    {
        ContextImpl.registerUndo(p_context, p_undo);
    }
}
