/* Stand-in for the document server platform: in-memory store of directories and files. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.batchedProcessing.LargeOperationsExecutor;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.PropertyStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store: one tree of entries per virtual server, kept in memory until the JVM stops. The root
 * is "/", each user of the settings has the top-level home directory "/&lt;user&gt;" (made when the
 * store is first used). The entries handed out are handles bound to the context they were found
 * with: permission checks and undo registration use that context.
 */
public class FileSystem
{
    /** Internal: the lock guarding every stored entry. */
    public static final Object LOCK = new Object();

    /** Internal: the name of the (only) document store. */
    public static final String DOCUMENT_STORE_NAME = "default";

    /** Internal: the base name of each top-level directory's trash can. */
    public static final String TRASH_NAME = "Trash";

    /** Internal: the content type marking a trash can. */
    public static final String TRASH_CONTENT_TYPE = "trash";

    private static final Map<String, StoreNode> s_roots = new HashMap<String, StoreNode>();
    private static final Map<Long, StoreNode> s_index = new HashMap<Long, StoreNode>();
    private static long s_lastID = 0;

    private FileSystem()
    {
    }

    //--------------------------------------------------------------- finding entries

    /**
     * @param p_name the full name ("/" for the root; null or empty finds nothing)
     * @param p_lock kept for the interface; the in-memory store works under its own lock
     * @return the entry, bound to the context, or null when there is none
     */
    public static FileSystemEntry findEntry(VirtualServer p_virtualServer, String p_name, boolean p_lock, Context p_context)
        throws BridelinException
    {
        // looking into the records-management space is a first use of it (the space is made then)
        if (p_name != null && (p_name.equals(RecordsManager5015.RM_ROOT_DIRECTORY)
            || p_name.startsWith(RecordsManager5015.RM_ROOT_DIRECTORY + "/")))
        {
            RecordsManager5015.getRMRootDirectory(p_virtualServer);
        }
        StoreNode l_node;
        synchronized (LOCK)
        {
            l_node = lookup(virtualServerName(p_virtualServer), p_name);
        }
        return (l_node == null) ? null : FileSystemEntry.handle(l_node, p_context);
    }

    /** Same as findEntry: the entry, or null when there is none. */
    public static FileSystemEntry getEntry(VirtualServer p_virtualServer, String p_name, boolean p_lock, Context p_context)
        throws BridelinException
    {
        return findEntry(p_virtualServer, p_name, p_lock, p_context);
    }

    /** @return the entry with that ID (see FileSystemEntry.getEntryID), or null */
    public static FileSystemEntry findEntryFromEntryID(String p_entryID, boolean p_lock, Context p_context)
        throws BridelinException
    {
        StoreNode l_node;
        synchronized (LOCK)
        {
            l_node = lookupID(p_entryID);
        }
        return (l_node == null) ? null : FileSystemEntry.handle(l_node, p_context);
    }

    /** @return the entry with that name ID (see FileSystemEntry.getNameID), or null */
    public static FileSystemEntry getEntryFromID(String p_nameID, Context p_context) throws BridelinException
    {
        return findEntryFromEntryID(p_nameID, false, p_context);
    }

    /** @return the top-level directory of that name, or null when there is none */
    public static FileSystemTopLevelDirectory findTopLevelDirectoryEntry(VirtualServer p_virtualServer, String p_name,
                                                                         Context p_context)
        throws BridelinException
    {
        FileSystemEntry l_entry = findEntry(p_virtualServer, p_name, false, p_context);
        return (l_entry instanceof FileSystemTopLevelDirectory) ? (FileSystemTopLevelDirectory)l_entry : null;
    }

    //--------------------------------------------------------------- making entries

    /**
     * Makes a file, or writes new content into an existing file when the data's overwrite flag is
     * set (a new version when the file keeps versions).
     *
     * @throws NoSuchParentDirectoryException when the parent directory does not exist
     * @throws InvalidEntryNameException when the name is not valid
     * @throws DuplicateEntryException when the name is taken (by a directory, or by a file without
     *         the overwrite flag)
     * @throws EntryWriteException when the context may not write the directory (or the file)
     * @throws EntryLockedException when another principal locked the directory (or the file)
     * @throws QuotaExceededException when a directory quota would be exceeded
     * @throws BandwidthExceededException when the bandwidth limit is used up
     */
    public static FileSystemFile createFile(CreateFileData p_data, Context p_context) throws BridelinException
    {
        Context l_context = context(p_context);
        byte[] l_content = readAll(p_data.getInputStream(), l_context);
        FileSystemDirectory l_parent = parentFor(p_data.getVirtualServer(), p_data.getParentEntryName(), p_data.getName(),
                                                 l_context);
        if (p_data.isBandwidthUsed() && Parameters.getBandwidthLimitsEnabled() != 0
            && !l_context.verifyBandwidth(l_parent.getVirtualServer(), l_parent.getName(), l_context))
        {
            throw new BandwidthExceededException("Bandwidth limit exceeded", l_context);
        }
        return l_parent.createChildFile(p_data, l_content);
    }

    /**
     * Makes a directory.
     *
     * @throws NoSuchParentDirectoryException, InvalidEntryNameException, DuplicateEntryException,
     *         EntryWriteException, EntryLockedException as for createFile
     */
    public static FileSystemDirectory createDirectory(CreateDirectoryData p_data, Context p_context)
        throws BridelinException
    {
        Context l_context = context(p_context);
        FileSystemDirectory l_parent = parentFor(p_data.getVirtualServer(), p_data.getParentEntryName(), p_data.getName(),
                                                 l_context);
        return l_parent.createChildDirectory(p_data.getName(), p_data.getOwnerPrincipalID());
    }

    private static FileSystemDirectory parentFor(VirtualServer p_virtualServer, String p_parentName, String p_name,
                                                 Context p_context)
        throws BridelinException
    {
        FileSystemEntry l_parent = findEntry(p_virtualServer, p_parentName, false, p_context);
        if (!(l_parent instanceof FileSystemDirectory))
        {
            throw new NoSuchParentDirectoryException("No parent directory", p_virtualServer,
                                                     FileSystemUtil.normalize(p_parentName), p_context);
        }
        if (!FileSystemUtil.isValidEntryName(p_name))
        {
            throw new InvalidEntryNameException("Invalid entry name", p_virtualServer,
                                                childName(l_parent.getName(), p_name), p_context);
        }
        return (FileSystemDirectory)l_parent;
    }

    /** @return an object that runs operations over whole directory trees */
    public static LargeOperationsExecutor createLargeOperationsExecutor()
    {
        return new LargeOperationsExecutor();
    }

    //--------------------------------------------------------------- subscriptions and trash

    /** @return the subscriptions of a principal on every entry, in the order they were made */
    public static Subscription[] getSubscriptions(String p_principalID, Context p_context) throws BridelinException
    {
        Context l_context = context(p_context);
        List<StoreNode> l_nodes = new ArrayList<StoreNode>();
        synchronized (LOCK)
        {
            for (StoreNode l_node : s_index.values())
            {
                for (Subscription l_sub : l_node.m_subscriptions)
                {
                    if (l_sub.getSubscriberPrincipalID().equals(p_principalID) && !l_nodes.contains(l_node))
                    {
                        l_nodes.add(l_node);
                    }
                }
            }
        }
        List<Subscription> l_ret = new ArrayList<Subscription>();
        for (StoreNode l_node : l_nodes)
        {
            for (Subscription l_sub : FileSystemEntry.handle(l_node, l_context).getSubscriptions())
            {
                if (l_sub.getSubscriberPrincipalID().equals(p_principalID))
                {
                    l_ret.add(l_sub);
                }
            }
        }
        java.util.Collections.sort(l_ret, new java.util.Comparator<Subscription>()
        {
            public int compare(Subscription p_a, Subscription p_b)
            {
                return Long.valueOf(p_a.getID()).compareTo(Long.valueOf(p_b.getID()));
            }
        });
        return l_ret.toArray(new Subscription[l_ret.size()]);
    }

    /**
     * Moves an entry out of its trash can.
     *
     * @param p_entryName the entry's name in the trash can
     * @param p_toParentName the directory to restore into; null or empty for the one it was deleted from
     * @throws TrashRestoreException when the entry is not in a trash can
     * @throws TrashRestorePermissionException when the context is neither the entry's original
     *         owner, nor the principal that deleted it, nor allowed to delete it
     */
    public static void restoreFromTrash(String p_entryName, VirtualServer p_virtualServer, String p_toParentName,
                                        Context p_context)
        throws BridelinException
    {
        Context l_context = context(p_context);
        FileSystemEntry l_entry = findEntry(p_virtualServer, p_entryName, false, l_context);
        if (l_entry == null)
        {
            throw new EntryMissingException("No such entry", p_virtualServer, FileSystemUtil.normalize(p_entryName), l_context);
        }
        l_entry.restoreFromTrash(p_toParentName);
    }

    //--------------------------------------------------------------- internals

    /** Internal: the context to use for a possibly null one (null runs as the unauthenticated user). */
    static Context context(Context p_context)
    {
        return (p_context != null) ? p_context : new ContextImpl(null, null);
    }

    /** Internal: the key of a virtual server in the store. */
    static String virtualServerName(VirtualServer p_virtualServer)
    {
        VirtualServer l_vs = (p_virtualServer != null) ? p_virtualServer : VirtualServer.getDefaultVirtualServer();
        return l_vs.getName();
    }

    /** Internal: the virtual server of a node. */
    static VirtualServer virtualServer(StoreNode p_node)
    {
        VirtualServer l_vs = VirtualServer.findVirtualServer(p_node.m_virtualServerName);
        return (l_vs != null) ? l_vs : VirtualServer.getDefaultVirtualServer();
    }

    static String childName(String p_parent, String p_baseName)
    {
        return "/".equals(p_parent) ? "/" + p_baseName : p_parent + "/" + p_baseName;
    }

    /** Internal: the node with that full name, or null (caller holds LOCK). */
    static StoreNode lookup(String p_virtualServerName, String p_name)
    {
        if (p_name == null || p_name.trim().length() == 0)
        {
            return null;
        }
        StoreNode l_cur = root(p_virtualServerName);
        for (String l_part : FileSystemUtil.normalize(p_name).split("/"))
        {
            if (l_part.length() == 0)
            {
                continue;
            }
            if (!l_cur.m_directory)
            {
                return null;
            }
            l_cur = l_cur.m_children.get(l_part);
            if (l_cur == null)
            {
                return null;
            }
        }
        return l_cur;
    }

    /** Internal: the node with that entry ID ("&lt;number&gt;_&lt;document store&gt;"), or null (caller holds LOCK). */
    static StoreNode lookupID(String p_entryID)
    {
        if (p_entryID == null)
        {
            return null;
        }
        ensureStarted();
        String l_id = p_entryID.trim();
        int l_sep = l_id.indexOf('_');
        if (l_sep >= 0)
        {
            if (!DOCUMENT_STORE_NAME.equals(l_id.substring(l_sep + 1)))
            {
                return null;
            }
            l_id = l_id.substring(0, l_sep);
        }
        try
        {
            return s_index.get(Long.valueOf(l_id));
        }
        catch (NumberFormatException l_e)
        {
            return null;
        }
    }

    /** Internal: a new node registered in the index, not yet in the tree (caller holds LOCK). */
    static StoreNode newNode(boolean p_directory, String p_virtualServerName, String p_baseName)
    {
        final long l_id = ++s_lastID;
        StoreNode l_node = new StoreNode(l_id, p_directory, p_virtualServerName, p_baseName, new NodeGuard(l_id));
        s_index.put(Long.valueOf(l_id), l_node);
        return l_node;
    }

    /** Internal: puts a node (back) into the index (caller holds LOCK). */
    static void index(StoreNode p_node)
    {
        s_index.put(Long.valueOf(p_node.m_id), p_node);
    }

    /** Internal: takes a node out of the index (caller holds LOCK). */
    static void unindex(StoreNode p_node)
    {
        s_index.remove(Long.valueOf(p_node.m_id));
    }

    /** Internal: the index's node of that ID, or null (caller holds LOCK). */
    static StoreNode indexed(long p_id)
    {
        return s_index.get(Long.valueOf(p_id));
    }

    private static void ensureStarted()
    {
        root(VirtualServer.getDefaultVirtualServer().getName());
    }

    /** Internal: the root of a virtual server, made with the users' home directories on first use (caller holds LOCK). */
    static StoreNode root(String p_virtualServerName)
    {
        StoreNode l_root = s_roots.get(p_virtualServerName);
        if (l_root == null)
        {
            long l_now = System.currentTimeMillis();
            String l_system = BridelinCorePrincipalManager.getInstance().getSystemUser().getPrincipalID();
            l_root = newNode(true, p_virtualServerName, "");
            l_root.m_ownerID = l_system;
            l_root.m_createdBy = l_system;
            l_root.m_lastUpdatedBy = l_system;
            l_root.m_created = l_now;
            l_root.m_lastUpdated = l_now;
            s_roots.put(p_virtualServerName, l_root);
            long l_quota = -1;
            try
            {
                l_quota = Long.parseLong(Parameters.getSetting("quota.home", "-1"));
            }
            catch (NumberFormatException l_e)
            {
                System.err.println("FileSystem: setting quota.home is not a number");
            }
            for (UserBase l_user : PrincipalManager.getAllUsers())
            {
                String l_home = l_user.homeDirectoryName();
                if (l_home == null || l_home.length() < 2 || l_home.indexOf('/', 1) >= 0
                    || l_root.m_children.containsKey(l_home.substring(1)))
                {
                    continue;
                }
                StoreNode l_dir = newNode(true, p_virtualServerName, l_home.substring(1));
                l_dir.m_parent = l_root;
                l_dir.m_ownerID = l_user.getPrincipalID();
                l_dir.m_createdBy = l_system;
                l_dir.m_lastUpdatedBy = l_system;
                l_dir.m_created = l_now;
                l_dir.m_lastUpdated = l_now;
                l_dir.m_quota = l_quota;
                l_dir.m_quotaProtected = true;
                l_root.m_children.put(l_dir.m_baseName, l_dir);
            }
        }
        return l_root;
    }

    /** Internal: reads a stream fully (and closes it). */
    static byte[] readAll(InputStream p_in, Context p_context) throws BridelinException
    {
        if (p_in == null)
        {
            return new byte[0];
        }
        try
        {
            ByteArrayOutputStream l_out = new ByteArrayOutputStream();
            byte[] l_buf = new byte[8192];
            int l_n;
            while ((l_n = p_in.read(l_buf)) > 0)
            {
                l_out.write(l_buf, 0, l_n);
            }
            return l_out.toByteArray();
        }
        catch (IOException l_e)
        {
            throw new StorageServerException("Cannot read the file content: " + l_e.getMessage(), l_e, p_context);
        }
        finally
        {
            try
            {
                p_in.close();
            }
            catch (IOException l_e)
            {
                // nothing left to do
            }
        }
    }

    /** Internal: registers an undo on the context (or the thread's context when it is null). */
    static void undo(Context p_context, Runnable p_undo)
    {
        ContextImpl.registerUndo(p_context, p_undo);
    }

    //--------------------------------------------------------------- tree changes (with undo)

    /** Internal: whether deleted entries go to trash cans (setting "trash.enabled", default true). */
    static boolean isTrashEnabled()
    {
        return !"false".equalsIgnoreCase(Parameters.getSetting("trash.enabled", "true"));
    }

    /**
     * Internal: the trash can of the node's top-level directory, made when missing (owned by the
     * top-level directory's owner). Old entries in it are removed first (Parameters.getTrashPruningNumDays).
     *
     * @throws InvalidTrashCanException when its name is taken by something that is not a trash can
     */
    static StoreNode trashCan(StoreNode p_node, Context p_context) throws BridelinException
    {
        final StoreNode l_trash;
        final StoreNode l_top;
        synchronized (LOCK)
        {
            l_top = p_node.topLevel();
            if (l_top == null)
            {
                throw new InvalidTrashCanException("The root has no trash can", p_context);
            }
            StoreNode l_existing = l_top.m_children.get(TRASH_NAME);
            if (l_existing != null)
            {
                if (!l_existing.m_directory || !TRASH_CONTENT_TYPE.equals(l_existing.m_contentType))
                {
                    throw new InvalidTrashCanException("The trash can " + l_existing.fullName() + " is not valid", p_context);
                }
                pruneTrash(l_existing);
                return l_existing;
            }
            long l_now = System.currentTimeMillis();
            l_trash = newNode(true, l_top.m_virtualServerName, TRASH_NAME);
            l_trash.m_parent = l_top;
            l_trash.m_ownerID = l_top.m_ownerID;
            l_trash.m_createdBy = l_top.m_ownerID;
            l_trash.m_lastUpdatedBy = l_top.m_ownerID;
            l_trash.m_created = l_now;
            l_trash.m_lastUpdated = l_now;
            l_trash.m_contentType = TRASH_CONTENT_TYPE;
            l_top.m_children.put(TRASH_NAME, l_trash);
        }
        undo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (l_trash.m_children.isEmpty() && l_top.m_children.get(TRASH_NAME) == l_trash)
                    {
                        l_top.m_children.remove(TRASH_NAME);
                        unindex(l_trash);
                        l_trash.m_removed = true;
                    }
                }
            }
        });
        return l_trash;
    }

    /**
     * Internal: removes for good the entries of a trash can that were deleted more than
     * Parameters.getTrashPruningNumDays() days ago (nothing when it is -1). Caller holds LOCK.
     */
    static void pruneTrash(StoreNode p_trash)
    {
        int l_days = Parameters.getTrashPruningNumDays();
        if (l_days < 0 || !p_trash.m_directory)
        {
            return;
        }
        long l_cutoff = System.currentTimeMillis() - l_days * 86400000L;
        com.bridelin.storageServer.properties.api.PropertyDefinition l_def;
        try
        {
            l_def = com.bridelin.storageServer.properties.api.PropertyDefinitionManager.findPropertyDefinition(
                com.bridelin.storageServer.properties.api.PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE,
                "XY_TRASH_DATE", null);
        }
        catch (BridelinException l_e)
        {
            return;
        }
        if (l_def == null)
        {
            return;
        }
        for (StoreNode l_child : new ArrayList<StoreNode>(p_trash.m_children.values()))
        {
            Object l_date = l_child.m_properties.getSystemValue(l_def);
            if (l_date instanceof java.sql.Timestamp && ((java.sql.Timestamp)l_date).getTime() < l_cutoff)
            {
                p_trash.m_children.remove(l_child.m_baseName);
                markRemoved(l_child, true);
            }
        }
    }

    /** Marks a subtree removed (and takes it out of the index) or back (caller holds LOCK). */
    private static void markRemoved(StoreNode p_node, boolean p_removed)
    {
        List<StoreNode> l_nodes = new ArrayList<StoreNode>();
        p_node.collect(l_nodes);
        for (StoreNode l_node : l_nodes)
        {
            l_node.m_removed = p_removed;
            if (p_removed)
            {
                unindex(l_node);
            }
            else
            {
                index(l_node);
            }
        }
    }

    /** Internal: moves a node under another parent with a new base name (undo on the context). */
    static void relocate(final StoreNode p_node, final StoreNode p_newParent, final String p_newBaseName, Context p_context)
    {
        final StoreNode l_oldParent;
        final String l_oldBaseName;
        synchronized (LOCK)
        {
            l_oldParent = p_node.m_parent;
            l_oldBaseName = p_node.m_baseName;
            l_oldParent.m_children.remove(l_oldBaseName);
            p_node.m_baseName = p_newBaseName;
            p_node.m_parent = p_newParent;
            p_newParent.m_children.put(p_newBaseName, p_node);
            FileSystemEntry.touch(l_oldParent);
            FileSystemEntry.touch(p_newParent);
        }
        undo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (p_node.m_parent == p_newParent && p_newParent.m_children.get(p_newBaseName) == p_node
                        && !l_oldParent.m_children.containsKey(l_oldBaseName))
                    {
                        p_newParent.m_children.remove(p_newBaseName);
                        p_node.m_baseName = l_oldBaseName;
                        p_node.m_parent = l_oldParent;
                        l_oldParent.m_children.put(l_oldBaseName, p_node);
                    }
                }
            }
        });
    }

    /** Internal: deletes a node for good (undo on the context puts it back). */
    static void detach(final StoreNode p_node, Context p_context)
    {
        final StoreNode l_parent;
        synchronized (LOCK)
        {
            l_parent = p_node.m_parent;
            if (l_parent == null || p_node.m_removed)
            {
                return;
            }
            l_parent.m_children.remove(p_node.m_baseName);
            FileSystemEntry.touch(l_parent);
            markRemoved(p_node, true);
        }
        undo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (p_node.m_removed && !l_parent.m_removed && !l_parent.m_children.containsKey(p_node.m_baseName))
                    {
                        l_parent.m_children.put(p_node.m_baseName, p_node);
                        markRemoved(p_node, false);
                    }
                }
            }
        });
    }

    /** Internal: deletes a node for good without undo (used by undo actions themselves). */
    static void detachNow(StoreNode p_node)
    {
        synchronized (LOCK)
        {
            if (p_node.m_parent != null && !p_node.m_removed && p_node.m_parent.m_children.get(p_node.m_baseName) == p_node)
            {
                p_node.m_parent.m_children.remove(p_node.m_baseName);
            }
            markRemoved(p_node, true);
        }
    }

    /** Internal: puts a new node (already parented and indexed) into its parent, with undo. */
    static void attachNew(final StoreNode p_node, Context p_context) throws BridelinException
    {
        synchronized (LOCK)
        {
            if (p_node.m_parent.m_children.containsKey(p_node.m_baseName))
            {
                unindex(p_node);
                throw new DuplicateEntryException(virtualServer(p_node), p_node.fullName(), p_context);
            }
            p_node.m_parent.m_children.put(p_node.m_baseName, p_node);
            FileSystemEntry.touch(p_node.m_parent);
        }
        undo(p_context, new Runnable()
        {
            public void run()
            {
                detachNow(p_node);
            }
        });
    }

    /**
     * Internal: QuotaExceededException when adding p_added bytes under p_target would pass the
     * quota of p_target or one of its parents. Directories that hold p_exclude (an entry merely
     * moving within them) are not counted. Caller holds LOCK.
     */
    static void checkQuota(StoreNode p_target, long p_added, StoreNode p_exclude, Context p_context) throws BridelinException
    {
        if (p_added <= 0)
        {
            return;
        }
        for (StoreNode l_cur = p_target; l_cur != null; l_cur = l_cur.m_parent)
        {
            if (l_cur.m_quota >= 0 && (p_exclude == null || !p_exclude.isSelfOrDescendantOf(l_cur))
                && l_cur.storageUsed() + p_added > l_cur.m_quota)
            {
                throw new QuotaExceededException("The quota of " + l_cur.fullName() + " (" + l_cur.m_quota
                    + " bytes) would be exceeded", p_context);
            }
        }
    }

    /** Checks on the properties of one stored node: read and write rights of the context. */
    private static final class NodeGuard implements PropertyStore.Guard
    {
        private final long m_id;

        NodeGuard(long p_id)
        {
            m_id = p_id;
        }

        private FileSystemEntry entry(Context p_context) throws BridelinException
        {
            StoreNode l_node;
            synchronized (LOCK)
            {
                l_node = indexed(m_id);
            }
            if (l_node == null)
            {
                throw new EntryMissingException("The entry no longer exists", null, null, p_context);
            }
            return FileSystemEntry.handle(l_node, context(p_context));
        }

        public void checkRead(Context p_context) throws BridelinException
        {
            entry(p_context).checkReadable();
        }

        public void checkWrite(Context p_context) throws BridelinException
        {
            entry(p_context).checkWriteable();
        }
    }
}
