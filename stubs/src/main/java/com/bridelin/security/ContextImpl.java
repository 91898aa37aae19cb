/* Stand-in for the document server platform: the in-memory implementation of Context. */
package com.bridelin.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.roles.AbilityImpl;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ContextImpl implements Context
{
    private static final ThreadLocal<Context> s_threadContext = new ThreadLocal<Context>();
    private static ContextImpl s_systemContext;

    private final UserBase m_user;
    private final Properties m_properties;
    private final boolean m_keepsUndo;
    private final List<Runnable> m_undo = new ArrayList<Runnable>();
    private boolean m_rollingBack;
    private volatile FileSystemSecurityManager6 m_securityManager = FileSystemSecurityManager6.getStandardInstance();

    /** Internal: a context for the user (null means the unauthenticated user). */
    public ContextImpl(UserBase p_user, Properties p_properties)
    {
        this(p_user, p_properties, true);
    }

    private ContextImpl(UserBase p_user, Properties p_properties, boolean p_keepsUndo)
    {
        m_user = (p_user != null) ? p_user : BridelinCorePrincipalManager.getInstance().getUnauthenticatedPrincipal();
        m_properties = (p_properties != null) ? p_properties : new Properties();
        m_keepsUndo = p_keepsUndo;
    }

    /**
     * Internal: the context the server's own work runs as: the system user with the admin
     * security manager. Changes made through it are never undone.
     */
    public static Context getSystemContext()
    {
        synchronized (ContextImpl.class)
        {
            if (s_systemContext == null)
            {
                s_systemContext = new ContextImpl(BridelinCorePrincipalManager.getInstance().getSystemUser(), null, false);
                s_systemContext.m_securityManager = FileSystemAdminSecurityManager.getInstance();
            }
            return s_systemContext;
        }
    }

    /** Internal: makes the context the one that changes made without a context are undone with on this thread. */
    public static void bindToThread(Context p_context)
    {
        s_threadContext.set(p_context);
    }

    /** Internal: the context bound to this thread by the last request, or null. */
    public static Context getThreadContext()
    {
        return s_threadContext.get();
    }

    /**
     * Internal: registers the undo of a change on the given context, or, when it is null, on the
     * context bound to this thread (when there is none the change cannot be undone).
     */
    public static void registerUndo(Context p_context, Runnable p_undo)
    {
        Context l_ctx = (p_context != null) ? p_context : s_threadContext.get();
        if (l_ctx != null)
            l_ctx.addRollbackAction(p_undo);
    }

    //--------------------------------------------------------------- who and how

    public UserBase getContextUser()
    {
        return m_user;
    }

    public Properties getProperties()
    {
        return m_properties;
    }

    public ContextConfigData getContextConfigData()
    {
        return null;
    }

    public FileSystemSecurityManager6 getContextFileSystemSecurityManager6()
    {
        return m_securityManager;
    }

    public void setFileSystemSecurityManager6(FileSystemSecurityManager6 p_manager)
    {
        m_securityManager = (p_manager != null) ? p_manager : FileSystemSecurityManager6.getStandardInstance();
    }

    public boolean isAdminSecurityManager()
    {
        return m_securityManager.isAdminManager() || m_user.isAdministrator();
    }

    public WorkflowSecurityManager getContextWorkflowSecurityManager()
    {
        return WorkflowStandardSecurityManager.getInstance();
    }

    public boolean hasAbility(Ability p_ability, Context p_context) throws BridelinException
    {
        return AbilityImpl.hasAbility(m_user, p_ability, p_context);
    }

    public boolean hasAbility(Principal p_principal, Ability p_ability, Context p_context) throws BridelinException
    {
        return AbilityImpl.hasAbility(p_principal, p_ability, p_context);
    }

    //--------------------------------------------------------------- permissions

    public boolean isEntryReadable(FileSystemEntry p_entry) throws BridelinException
    {
        return m_securityManager.hasRight(p_entry, m_user, FileSystemSecurityManager6.RIGHT_READ, false);
    }

    public boolean isEntryReadable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException
    {
        return FileSystemSecurityManager6.evaluate(p_entry, p_principal, FileSystemSecurityManager6.RIGHT_READ, false);
    }

    public boolean isEntryWriteable(FileSystemEntry p_entry) throws BridelinException
    {
        return m_securityManager.hasRight(p_entry, m_user, FileSystemSecurityManager6.RIGHT_WRITE, false);
    }

    public boolean isEntryWriteable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException
    {
        return FileSystemSecurityManager6.evaluate(p_entry, p_principal, FileSystemSecurityManager6.RIGHT_WRITE, false);
    }

    public boolean isEntryDeleteable(FileSystemEntry p_entry) throws BridelinException
    {
        return m_securityManager.hasRight(p_entry, m_user, FileSystemSecurityManager6.RIGHT_DELETE, false);
    }

    public boolean isEntryPermissionable(FileSystemEntry p_entry) throws BridelinException
    {
        return m_securityManager.hasRight(p_entry, m_user, FileSystemSecurityManager6.RIGHT_PERMISSION, false);
    }

    public boolean isEntryChildInheritWriteable(FileSystemDirectory p_directory) throws BridelinException
    {
        return m_securityManager.hasRight(p_directory, m_user, FileSystemSecurityManager6.RIGHT_WRITE, true);
    }

    public boolean isEntryChildInheritPermissionable(FileSystemDirectory p_directory) throws BridelinException
    {
        return m_securityManager.hasRight(p_directory, m_user, FileSystemSecurityManager6.RIGHT_PERMISSION, true);
    }

    public boolean isEntryOwner(FileSystemEntry p_entry) throws BridelinException
    {
        return isEntryOwner(p_entry, m_user);
    }

    public boolean isEntryOwner(FileSystemEntry p_entry, Principal p_principal) throws BridelinException
    {
        if (p_entry == null || p_principal == null)
            return false;
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_entry.getEntryID(), false, getSystemContext());
        String l_owner = (l_entry != null) ? l_entry.getEntryOwnerPrincipalID() : null;
        return l_owner != null && l_owner.equals(p_principal.getPrincipalID());
    }

    public boolean isEntryUnlocked(FileSystemEntry p_entry) throws BridelinException
    {
        if (p_entry == null)
            return false;
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_entry.getEntryID(), false, getSystemContext());
        if (l_entry == null)
            return true;
        LockEntry[] l_locks = l_entry.getLocks();
        if (l_locks != null)
        {
            for (LockEntry l_lock : l_locks)
            {
                if (l_lock != null && !m_user.getPrincipalID().equals(l_lock.getLockOwnerPrincipalID()))
                    return false;
            }
        }
        return true;
    }

    /** No bandwidth limits are configured in this server, so every upload passes. */
    public boolean verifyBandwidth(VirtualServer p_virtualServer, String p_directoryName, Context p_context)
    {
        return true;
    }

    //--------------------------------------------------------------- transaction

    public void addRollbackAction(Runnable p_undo)
    {
        if (p_undo == null || !m_keepsUndo)
            return;
        synchronized (m_undo)
        {
            if (!m_rollingBack)
                m_undo.add(p_undo);
        }
    }

    public void commitContext()
    {
        synchronized (m_undo)
        {
            m_undo.clear();
        }
    }

    public void rollbackContext()
    {
        List<Runnable> l_todo;
        synchronized (m_undo)
        {
            l_todo = new ArrayList<Runnable>(m_undo);
            m_undo.clear();
            m_rollingBack = true;
        }
        try
        {
            for (int i = l_todo.size() - 1; i >= 0; i--)
            {
                try
                {
                    l_todo.get(i).run();
                }
                catch (RuntimeException l_e)
                {
                    System.err.println("ContextImpl: an undo action failed: " + l_e);
                }
            }
        }
        finally
        {
            synchronized (m_undo)
            {
                m_rollingBack = false;
            }
        }
    }

    public String toString()
    {
        return "Context[" + m_user.getPrincipalID() + "]";
    }
}
