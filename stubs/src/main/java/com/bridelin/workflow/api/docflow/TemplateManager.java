/* Stand-in for the document server platform: in-memory workflow engine (workflow template store). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.servlet.DownloadServlet;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;
import com.bridelin.workflow.docflowjet.TemplateTransfer;
import com.bridelin.workflow.docflowjet.WorkflowTemplateImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The workflow templates of each virtual server. A template is kept in its stored XML form
 * (metadata and extension, see WorkflowTemplateImpl) together with its access control list
 * (principal ID to "can use" / "can administer") and the directories it is assigned to. Reading
 * a template needs no right; the template's rights are checked by the callers and by
 * {@link #saveTemplate(WorkflowTemplate, Context)}.
 */
public class TemplateManager
{
    static
    {
        // the download of templates (DownloadServlet type "workflowTemplate")
        DownloadServlet.registerExporter(DownloadServlet.TYPE_WORKFLOW_TEMPLATE, new TemplateTransfer());
    }

    public TemplateManager()
    {
    }

    /** The template with that ID in the context's virtual server, or null. */
    public static WorkflowTemplate getTemplateByID(String p_id, Context p_context) throws WorkflowException
    {
        if (p_id == null)
            return null;
        String l_xml;
        synchronized (LOCK)
        {
            Stored l_stored = store(p_context).get(p_id);
            if (l_stored == null)
                return null;
            l_xml = l_stored.m_xml;
        }
        return WorkflowTemplateImpl.fromXml(l_xml, p_context);
    }

    /** The templates with those IDs, in that order; IDs without a template are skipped. */
    public static WorkflowTemplate[] getTemplatesByIDs(String[] p_ids, Context p_context) throws WorkflowException
    {
        List<WorkflowTemplate> l_result = new ArrayList<WorkflowTemplate>();
        if (p_ids != null)
        {
            for (String l_id : p_ids)
            {
                WorkflowTemplate l_template = getTemplateByID(l_id, p_context);
                if (l_template != null)
                    l_result.add(l_template);
            }
        }
        return l_result.toArray(new WorkflowTemplate[l_result.size()]);
    }

    // ---------------------------------------------------------------------------- internal API

    /**
     * Internal: stores the template (a new one gets an ID; the context user becomes the owner of
     * a new template without one) and returns its ID. A new template needs the right to manage
     * templates, a stored one the right to administer it.
     */
    public static String saveTemplate(WorkflowTemplate p_template, Context p_context) throws WorkflowException
    {
        if (p_template == null)
            throw new WorkflowException("No template to save");
        WorkflowTemplateImpl l_template;
        if (p_template instanceof WorkflowTemplateImpl)
            l_template = (WorkflowTemplateImpl)p_template;
        else
        {
            l_template = new WorkflowTemplateImpl(p_template.getID(), p_template.getLabel(), p_template.getDescription(),
                p_template.getOwner(), p_template.getShippedByBridelin(), p_context);
            l_template.disableSaving();
            l_template.setTemplateExtension(p_template.getTemplateExtension());
        }
        String l_user = userID(p_context);
        WorkflowSecurityManager l_security = p_context.getContextWorkflowSecurityManager();
        synchronized (LOCK)
        {
            Map<String, Stored> l_store = store(p_context);
            String l_id = l_template.getID();
            boolean l_new = l_id == null || !l_store.containsKey(l_id);
            if (l_new)
            {
                if (!l_security.canManageTemplates(l_user, p_context))
                    throw new WorkflowException("The user " + l_user + " may not create workflow templates");
                if (l_id == null)
                    l_id = "TPL" + s_ids.incrementAndGet();
            }
            else if (!l_security.canAdminTemplate(l_id, l_user, p_context))
                throw new WorkflowException("The user " + l_user + " may not change the workflow template " + l_id);
            if (l_new && l_template.getOwner() == null)
                l_template.setStoreOwner(l_user);
            registerUndo(p_context, l_id);
            l_template.setStoreData(l_id, System.currentTimeMillis(), l_user);
            Stored l_stored = l_store.get(l_id);
            if (l_stored == null)
            {
                l_stored = new Stored();
                l_store.put(l_id, l_stored);
            }
            l_stored.m_xml = l_template.toXml();
            return l_id;
        }
    }

    /** Internal: whether a template with that ID is stored in the context's virtual server. */
    public static boolean isStored(String p_id, Context p_context)
    {
        synchronized (LOCK)
        {
            return p_id != null && store(p_context).containsKey(p_id);
        }
    }

    /** Internal: removes the template with its access list and directory assignments. */
    public static void removeTemplate(String p_id, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            if (!store(p_context).containsKey(p_id))
                throw new WorkflowException("There is no workflow template " + p_id);
            registerUndo(p_context, p_id);
            store(p_context).remove(p_id);
            Map<String, String> l_assignments = assignments(p_context);
            for (String l_dir : new ArrayList<String>(l_assignments.keySet()))
            {
                if (p_id.equals(l_assignments.get(l_dir)))
                    l_assignments.remove(l_dir);
            }
        }
    }

    /** Internal: the IDs of all templates of the context's virtual server, oldest first. */
    public static String[] getAllTemplateIDs(Context p_context)
    {
        synchronized (LOCK)
        {
            return store(p_context).keySet().toArray(new String[0]);
        }
    }

    /** Internal access right bits of template access control entries. */
    public static final int RIGHT_USE = 1;
    public static final int RIGHT_ADMIN = 2;

    /** Internal: the rights (RIGHT_ bits) the template's access list gives exactly that principal. */
    public static int getAclRights(String p_templateID, String p_principalID, Context p_context)
    {
        synchronized (LOCK)
        {
            Stored l_stored = p_templateID == null ? null : store(p_context).get(p_templateID);
            if (l_stored == null || p_principalID == null)
                return 0;
            Integer l_rights = l_stored.m_acl.get(p_principalID);
            return l_rights == null ? 0 : l_rights.intValue();
        }
    }

    /** Internal: the principal IDs on the template's access list, in the order they were added. */
    public static String[] getAclPrincipals(String p_templateID, Context p_context)
    {
        synchronized (LOCK)
        {
            Stored l_stored = p_templateID == null ? null : store(p_context).get(p_templateID);
            if (l_stored == null)
                return new String[0];
            return l_stored.m_acl.keySet().toArray(new String[0]);
        }
    }

    /**
     * Internal: sets or clears a right of the principal on the template's access list; a
     * principal left without rights stays on the list (removeAclPrincipal takes it off).
     */
    public static void setAclRight(String p_templateID, String p_principalID, int p_right, boolean p_granted, Context p_context)
        throws WorkflowException
    {
        synchronized (LOCK)
        {
            Stored l_stored = p_templateID == null ? null : store(p_context).get(p_templateID);
            if (l_stored == null)
                throw new WorkflowException("There is no workflow template " + p_templateID);
            registerUndo(p_context, p_templateID);
            Integer l_old = l_stored.m_acl.get(p_principalID);
            int l_rights = l_old == null ? 0 : l_old.intValue();
            l_rights = p_granted ? (l_rights | p_right) : (l_rights & ~p_right);
            l_stored.m_acl.put(p_principalID, Integer.valueOf(l_rights));
        }
    }

    /** Internal: takes the principal off the template's access list. */
    public static void removeAclPrincipal(String p_templateID, String p_principalID, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            Stored l_stored = p_templateID == null ? null : store(p_context).get(p_templateID);
            if (l_stored == null)
                throw new WorkflowException("There is no workflow template " + p_templateID);
            registerUndo(p_context, p_templateID);
            l_stored.m_acl.remove(p_principalID);
        }
    }

    /** Internal: the template assigned to the directory (by entry ID), or null. */
    public static String getAssignedTemplate(String p_directoryID, Context p_context)
    {
        synchronized (LOCK)
        {
            return assignments(p_context).get(p_directoryID);
        }
    }

    /** Internal: assigns the template to the directory, or (null template) removes the assignment. */
    public static void setAssignedTemplate(final String p_directoryID, String p_templateID, Context p_context)
    {
        synchronized (LOCK)
        {
            final Map<String, String> l_assignments = assignments(p_context);
            final String l_old = l_assignments.get(p_directoryID);
            if (p_templateID == null)
                l_assignments.remove(p_directoryID);
            else
                l_assignments.put(p_directoryID, p_templateID);
            if (p_context != null)
            {
                p_context.addRollbackAction(new Runnable()
                {
                    public void run()
                    {
                        synchronized (LOCK)
                        {
                            if (l_old == null)
                                l_assignments.remove(p_directoryID);
                            else
                                l_assignments.put(p_directoryID, l_old);
                        }
                    }
                });
            }
        }
    }

    /** Internal: the IDs of the directories the template is assigned to. */
    public static String[] getDirectoriesOfTemplate(String p_templateID, Context p_context)
    {
        List<String> l_dirs = new ArrayList<String>();
        synchronized (LOCK)
        {
            for (Map.Entry<String, String> l_entry : assignments(p_context).entrySet())
            {
                if (l_entry.getValue().equals(p_templateID))
                    l_dirs.add(l_entry.getKey());
            }
        }
        return l_dirs.toArray(new String[l_dirs.size()]);
    }

    /**
     * Internal: the name of the virtual server the context works in (that of its user's home
     * directory, else the default one).
     */
    public static String getVirtualServerName(Context p_context)
    {
        VirtualServer l_vs = null;
        try
        {
            UserBase l_user = p_context == null ? null : p_context.getContextUser();
            if (l_user != null)
                l_vs = l_user.getHomeDirectoryVirtualServer();
        }
        catch (BridelinException l_ex)
        {
            l_vs = null;
        }
        if (l_vs == null)
            l_vs = VirtualServer.getDefaultVirtualServer();
        return l_vs == null ? "" : l_vs.getName();
    }

    // ---------------------------------------------------------------------------- implementation

    private static class Stored
    {
        String m_xml;
        Map<String, Integer> m_acl = new LinkedHashMap<String, Integer>();

        Stored copy()
        {
            Stored l_copy = new Stored();
            l_copy.m_xml = m_xml;
            l_copy.m_acl = new LinkedHashMap<String, Integer>(m_acl);
            return l_copy;
        }
    }

    private static Map<String, Stored> store(Context p_context)
    {
        String l_vs = getVirtualServerName(p_context);
        Map<String, Stored> l_store = s_templates.get(l_vs);
        if (l_store == null)
        {
            l_store = new LinkedHashMap<String, Stored>();
            s_templates.put(l_vs, l_store);
        }
        return l_store;
    }

    private static Map<String, String> assignments(Context p_context)
    {
        String l_vs = getVirtualServerName(p_context);
        Map<String, String> l_map = s_assignments.get(l_vs);
        if (l_map == null)
        {
            l_map = new LinkedHashMap<String, String>();
            s_assignments.put(l_vs, l_map);
        }
        return l_map;
    }

    private static void registerUndo(Context p_context, final String p_id)
    {
        if (p_context == null)
            return;
        final Map<String, Stored> l_store = store(p_context);
        Stored l_now = l_store.get(p_id);
        final Stored l_before = l_now == null ? null : l_now.copy();
        p_context.addRollbackAction(new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (l_before == null)
                        l_store.remove(p_id);
                    else
                        l_store.put(p_id, l_before.copy());
                }
            }
        });
    }

    private static String userID(Context p_context)
    {
        if (p_context == null || p_context.getContextUser() == null)
            return null;
        return p_context.getContextUser().getPrincipalID();
    }

    /** The lock of the template store. */
    private static final Object LOCK = new Object();
    private static final Map<String, Map<String, Stored>> s_templates = new HashMap<String, Map<String, Stored>>();
    private static final Map<String, Map<String, String>> s_assignments = new HashMap<String, Map<String, String>>();
    private static final AtomicLong s_ids = new AtomicLong(100);
}
