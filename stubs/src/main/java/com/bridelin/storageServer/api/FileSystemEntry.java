/* Stand-in for the document server platform: in-memory store, an entry (directory or file). */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.fileSystem.CommentImpl;
import com.bridelin.fileSystem.Directory;
import com.bridelin.fileSystem.File;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrepareException;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.ClassificationPolicyVetoEventException;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyOwner;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * An entry of the store: a handle on a stored directory or file, bound to the context it was
 * obtained with. Every change checks the context's rights (through Context.isEntry...), refuses
 * entries locked by another principal, and registers its undo on the context. Handles of the same
 * stored entry are equal.
 */
public abstract class FileSystemEntry implements PropertyOwner
{
    /** The sizes of thumbnail images. */
    public static enum ThumbnailSize
    {
        SMALL, MEDIUM, LARGE
    }

    /** Internal: what a handle is made of; only the store can make one. */
    public static final class Binding
    {
        final StoreNode m_node;
        final Context m_context;

        Binding(StoreNode p_node, Context p_context)
        {
            m_node = p_node;
            m_context = p_context;
        }
    }

    final StoreNode m_node;
    final Context m_context;

    protected FileSystemEntry(Binding p_binding)
    {
        m_node = p_binding.m_node;
        m_context = FileSystem.context(p_binding.m_context);
    }

    /** Internal: a handle of the right class for a node. */
    static FileSystemEntry handle(StoreNode p_node, Context p_context)
    {
        Binding l_binding = new Binding(p_node, FileSystem.context(p_context));
        if (!p_node.m_directory)
        {
            return new File(l_binding);
        }
        boolean l_topLevel;
        synchronized (FileSystem.LOCK)
        {
            l_topLevel = p_node.isTopLevel();
        }
        return l_topLevel ? new FileSystemTopLevelDirectory(l_binding) : new Directory(l_binding);
    }

    /** Internal: a handle of the same entry bound to another context. */
    public FileSystemEntry withContext(Context p_context)
    {
        return handle(m_node, p_context);
    }

    /** Internal: the context the handle is bound to. */
    public Context getHandleContext()
    {
        return m_context;
    }

    /** @return the node, or EntryMissingException when it was deleted for good */
    StoreNode live() throws BridelinException
    {
        synchronized (FileSystem.LOCK)
        {
            if (m_node.m_removed)
            {
                throw new EntryMissingException("The entry no longer exists", getVirtualServer(), getName(), m_context);
            }
        }
        return m_node;
    }

    //--------------------------------------------------------------- identity

    /** @return the entry's ID: "&lt;number&gt;_&lt;document store&gt;" (stable across moves) */
    public String getEntryID()
    {
        return m_node.m_id + "_" + FileSystem.DOCUMENT_STORE_NAME;
    }

    /** @return the ID that FileSystem.getEntryFromID finds the entry with (the entry ID) */
    public String getNameID()
    {
        return getEntryID();
    }

    /** @return the full name ("/" for the root) */
    public String getName()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.fullName();
        }
    }

    /** Internal: the full name of the parent directory ("" for the root). */
    public String getParentFullName()
    {
        return FileSystemUtil.getParentFullName(getName());
    }

    public VirtualServer getVirtualServer()
    {
        return FileSystem.virtualServer(m_node);
    }

    public String getEntryOwnerPrincipalID()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_ownerID;
        }
    }

    public String getCreatedByPrincipalID()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_createdBy;
        }
    }

    public Timestamp getCreationTimestamp()
    {
        synchronized (FileSystem.LOCK)
        {
            return new Timestamp(m_node.m_created);
        }
    }

    public String getLastUpdatedByPrincipalID()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_lastUpdatedBy;
        }
    }

    public Timestamp getLastUpdateTimestamp()
    {
        synchronized (FileSystem.LOCK)
        {
            return new Timestamp(m_node.m_lastUpdated);
        }
    }

    /** @return the MIME type of a file; for a directory the type it was given (e.g. "trash"), else null */
    public String getFileContentType()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_contentType;
        }
    }

    /** @return a file's size (its target version), or the bytes a directory's tree takes */
    public abstract long getEntrySize();

    /** @return the name the entry had before it went to a trash can, or null when it is not in one */
    public String getPreMoveName()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_preMoveName;
        }
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof FileSystemEntry) && ((FileSystemEntry)p_other).m_node == m_node;
    }

    public int hashCode()
    {
        return (int)(m_node.m_id ^ (m_node.m_id >>> 32));
    }

    public String toString()
    {
        return getName();
    }

    //--------------------------------------------------------------- permission checks

    /** Internal: EntryReadException unless the context may read the entry. */
    protected void checkReadable() throws BridelinException
    {
        live();
        if (!m_context.isEntryReadable(this))
        {
            throw new EntryReadException(getVirtualServer(), getName(), m_context);
        }
    }

    /** Internal: EntryLockedException when another principal locked the entry, EntryWriteException unless writeable. */
    protected void checkWriteable() throws BridelinException
    {
        checkUnlocked();
        if (!m_context.isEntryWriteable(this))
        {
            throw new EntryWriteException(getVirtualServer(), getName(), m_context);
        }
    }

    /** Internal: EntryLockedException when a lock of another principal applies to the entry. */
    protected void checkUnlocked() throws BridelinException
    {
        live();
        if (isLockedByOther(m_node))
        {
            throw new EntryLockedException(getVirtualServer(), getName(), m_context);
        }
    }

    /** Internal: EntryLockedException, EntryDeleteException unless the context may delete the entry. */
    protected void checkDeleteable() throws BridelinException
    {
        checkUnlocked();
        if (!m_context.isEntryDeleteable(this))
        {
            throw new EntryDeleteException(getVirtualServer(), getName(), m_context);
        }
    }

    /** Internal: EntryPermissionException unless the context may change the entry's permissions. */
    protected void checkPermissionable() throws BridelinException
    {
        live();
        if (!m_context.isEntryPermissionable(this))
        {
            throw new EntryPermissionException(getVirtualServer(), getName(), m_context);
        }
    }

    /** @return the principal ID of the context's user */
    String me()
    {
        UserBase l_user = m_context.getContextUser();
        return (l_user == null) ? "" : l_user.getPrincipalID();
    }

    private boolean isLockedByOther(StoreNode p_node)
    {
        String l_me = me();
        for (LockEntry l_lock : effectiveLocks(p_node))
        {
            if (!l_lock.getLockOwnerPrincipalID().equals(l_me))
            {
                return true;
            }
        }
        return false;
    }

    /** @return the unexpired locks applying to a node: its own and the deep locks of its parents */
    static List<LockEntry> effectiveLocks(StoreNode p_node)
    {
        List<LockEntry> l_ret = new ArrayList<LockEntry>();
        synchronized (FileSystem.LOCK)
        {
            for (StoreNode l_cur = p_node; l_cur != null; l_cur = l_cur.m_parent)
            {
                for (Iterator<LockEntry> l_it = l_cur.m_locks.iterator(); l_it.hasNext(); )
                {
                    LockEntry l_lock = l_it.next();
                    if (l_lock.isExpired())
                    {
                        l_it.remove();
                    }
                    else if (l_cur == p_node || l_lock.getDepth() != LockEntry.DEPTH_ZERO)
                    {
                        l_ret.add(l_lock);
                    }
                }
            }
        }
        return l_ret;
    }

    //--------------------------------------------------------------- locks

    /** @return the locks applying to the entry (its own and the deep locks of its parents) */
    public LockEntry[] getLocks()
    {
        List<LockEntry> l_locks = effectiveLocks(m_node);
        return l_locks.toArray(new LockEntry[l_locks.size()]);
    }

    /** @return the lock with that ID applying to the entry, or null */
    public LockEntry getLock(String p_lockID)
    {
        for (LockEntry l_lock : effectiveLocks(m_node))
        {
            if (l_lock.getID().equals(p_lockID))
            {
                return l_lock;
            }
        }
        return null;
    }

    /** @return true when any lock applies to the entry */
    public boolean hasExistingLocks()
    {
        return !effectiveLocks(m_node).isEmpty();
    }

    /** Locks the entry for the longest time allowed (Parameters.getMaxLockSeconds). */
    public LockEntry lock(int p_type, int p_depth) throws BridelinException
    {
        return lock(p_type, p_depth, Parameters.getMaxLockSeconds(), null);
    }

    /**
     * Locks the entry for the context's user. A lock the same user already holds on the entry is
     * replaced.
     *
     * @param p_type LockEntry.EXCLUSIVE (1) or LockEntry.SHARED (2)
     * @param p_depth 0 for the entry only, 2 for a directory and everything below it
     * @param p_seconds how long the lock lasts (at most Parameters.getMaxLockSeconds)
     * @param p_ownerInfo free text about who took the lock (not kept)
     * @throws EntryWriteException when the context may not write the entry
     * @throws EntryLockedException when another principal's lock conflicts
     * @throws RecursiveLockException when another principal's lock below the directory conflicts
     */
    public LockEntry lock(int p_type, int p_depth, int p_seconds, String p_ownerInfo) throws BridelinException
    {
        final StoreNode l_node = live();
        if (!m_context.isEntryWriteable(this))
        {
            throw new EntryWriteException(getVirtualServer(), getName(), m_context);
        }
        final int l_type = (p_type == LockEntry.SHARED) ? LockEntry.SHARED : LockEntry.EXCLUSIVE;
        final int l_depth = (p_depth == LockEntry.DEPTH_ZERO || !l_node.m_directory) ? LockEntry.DEPTH_ZERO
                                                                                      : LockEntry.DEPTH_INFINITY;
        int l_max = Parameters.getMaxLockSeconds();
        int l_seconds = (p_seconds <= 0 || p_seconds > l_max) ? l_max : p_seconds;
        final String l_me = me();
        for (LockEntry l_lock : effectiveLocks(l_node))
        {
            if (!l_lock.getLockOwnerPrincipalID().equals(l_me)
                && (l_type == LockEntry.EXCLUSIVE || l_lock.getType() == LockEntry.EXCLUSIVE))
            {
                throw new EntryLockedException(getVirtualServer(), getName(), m_context);
            }
        }
        if (l_depth == LockEntry.DEPTH_INFINITY)
        {
            List<Exception> l_failures = new ArrayList<Exception>();
            List<StoreNode> l_nodes = new ArrayList<StoreNode>();
            synchronized (FileSystem.LOCK)
            {
                l_node.collect(l_nodes);
            }
            for (StoreNode l_below : l_nodes)
            {
                if (l_below == l_node)
                {
                    continue;
                }
                for (LockEntry l_lock : effectiveLocks(l_below))
                {
                    if (!l_lock.getLockOwnerPrincipalID().equals(l_me)
                        && (l_type == LockEntry.EXCLUSIVE || l_lock.getType() == LockEntry.EXCLUSIVE))
                    {
                        l_failures.add(new EntryLockedException(getVirtualServer(), nameOf(l_below), m_context));
                        break;
                    }
                }
            }
            if (!l_failures.isEmpty())
            {
                throw new RecursiveLockException("Entries below " + getName() + " are locked", l_failures, m_context);
            }
        }
        final LockEntry l_new = new LockEntry("opaquelocktoken:" + UUID.randomUUID(), l_type, l_depth, l_me,
                                              System.currentTimeMillis() + l_seconds * 1000L);
        final List<LockEntry> l_replaced = new ArrayList<LockEntry>();
        synchronized (FileSystem.LOCK)
        {
            for (Iterator<LockEntry> l_it = l_node.m_locks.iterator(); l_it.hasNext(); )
            {
                LockEntry l_lock = l_it.next();
                if (l_lock.getLockOwnerPrincipalID().equals(l_me))
                {
                    l_replaced.add(l_lock);
                    l_it.remove();
                }
            }
            l_node.m_locks.add(l_new);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_node.m_locks.remove(l_new);
                    l_node.m_locks.addAll(l_replaced);
                }
            }
        });
        logEvent("LOCK", -1, "");
        return l_new;
    }

    /**
     * Removes a lock applying to the entry (nothing happens when it no longer exists).
     *
     * @throws UnlockPermissionDeniedException when the context is neither the lock's owner, nor
     *         the entry's owner, nor an administrator
     */
    public void deleteLock(LockEntry p_lock) throws BridelinException
    {
        if (p_lock == null)
        {
            return;
        }
        live();
        StoreNode l_holder = null;
        synchronized (FileSystem.LOCK)
        {
            for (StoreNode l_cur = m_node; l_cur != null && l_holder == null; l_cur = l_cur.m_parent)
            {
                if (l_cur.m_locks.contains(p_lock))
                {
                    l_holder = l_cur;
                }
            }
        }
        if (l_holder == null)
        {
            return;
        }
        if (!p_lock.getLockOwnerPrincipalID().equals(me()) && !m_context.isAdminSecurityManager()
            && !m_context.isEntryOwner(handle(l_holder, m_context)))
        {
            throw new UnlockPermissionDeniedException(getVirtualServer(), nameOf(l_holder), m_context);
        }
        final StoreNode l_node = l_holder;
        final LockEntry l_lock;
        synchronized (FileSystem.LOCK)
        {
            int l_pos = l_node.m_locks.indexOf(p_lock);
            if (l_pos < 0)
            {
                return;
            }
            l_lock = l_node.m_locks.remove(l_pos);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    if (!l_node.m_locks.contains(l_lock))
                    {
                        l_node.m_locks.add(l_lock);
                    }
                }
            }
        });
        logEvent("UNLOCK", -1, "");
    }

    //--------------------------------------------------------------- simple metadata

    /**
     * Sets the MIME type (for a directory a marker such as the wiki directory type).
     *
     * @throws EntryWriteException, EntryLockedException
     */
    public void setFileContentType(String p_contentType) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_CONTENT_TYPE, p_contentType);
    }

    /** @return the entry's tags (empty when it has none) */
    public String[] getTags()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_tags.toArray(new String[m_node.m_tags.size()]);
        }
    }

    /**
     * Replaces the entry's tags (duplicates are dropped).
     *
     * @throws TagValueException for an empty tag, a tag holding "," or one over 255 characters
     * @throws EntryWriteException, EntryLockedException
     */
    public void setTags(String[] p_tags) throws BridelinException
    {
        checkWriteable();
        Set<String> l_new = new LinkedHashSet<String>();
        if (p_tags != null)
        {
            for (String l_tag : p_tags)
            {
                String l_t = (l_tag == null) ? "" : l_tag.trim();
                if (l_t.length() == 0 || l_t.length() > 255 || l_t.indexOf(',') >= 0)
                {
                    throw new TagValueException("Invalid tag: '" + l_tag + "'", m_context);
                }
                l_new.add(l_t);
            }
        }
        final StoreNode l_node = m_node;
        final List<String> l_old;
        synchronized (FileSystem.LOCK)
        {
            l_old = new ArrayList<String>(l_node.m_tags);
            l_node.m_tags.clear();
            l_node.m_tags.addAll(l_new);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_node.m_tags.clear();
                    l_node.m_tags.addAll(l_old);
                }
            }
        });
    }

    /**
     * Gives the entry another owner.
     *
     * @throws EntryOwnerException unless the context is the owner, an administrator, or may change
     *         the entry's permissions
     */
    public void setOwner(String p_principalID) throws BridelinException
    {
        live();
        if (!m_context.isEntryOwner(this) && !m_context.isAdminSecurityManager() && !m_context.isEntryPermissionable(this))
        {
            throw new EntryOwnerException(getVirtualServer(), getName(), m_context);
        }
        if (p_principalID == null || p_principalID.length() == 0)
        {
            throw new StorageServerException("An entry needs an owner", m_context);
        }
        setField(FIELD_OWNER, p_principalID);
    }

    /**
     * @return true when the entry has a thumbnail of its own: a file of an image type the context
     *         may read (other entries show a default picture)
     */
    public boolean hasThumbnailProvider(Context p_context) throws BridelinException
    {
        String l_type = getFileContentType();
        return !m_node.m_directory && l_type != null && l_type.toLowerCase().startsWith("image/")
               && ctx(p_context).isEntryReadable(this);
    }

    /** @return the entry's document class, or null */
    public DocumentClass getDocumentClass() throws BridelinException
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_documentClass;
        }
    }

    /**
     * Gives the entry a document class (null removes it).
     *
     * @throws EntryClassificationException when the parent directory does not allow the class
     * @throws EntryWriteException, EntryLockedException
     */
    public void setDocumentClass(DocumentClass p_documentClass) throws BridelinException
    {
        checkWriteable();
        FileSystemDirectory l_parent = getParentHandle();
        if (l_parent != null)
        {
            ClassificationManager.checkDocumentClassAllowed(l_parent, getName(), p_documentClass, m_context);
        }
        setField(FIELD_DOCUMENT_CLASS, p_documentClass);
    }

    /** Internal: the parent directory bound to the same context, or null for the root. */
    public FileSystemDirectory getParentHandle()
    {
        StoreNode l_parent;
        synchronized (FileSystem.LOCK)
        {
            l_parent = m_node.m_parent;
        }
        return (l_parent == null) ? null : (FileSystemDirectory)handle(l_parent, m_context);
    }

    //--------------------------------------------------------------- access control

    /**
     * @return the view of the principal's access control entry (a DirectoryAccessControlEntry for
     *         directories); its rights are all false when the principal has none on the entry, and
     *         setting one makes it
     */
    public AccessControlEntry getAccessControlEntry(String p_principalID)
    {
        return AccessControlEntry.bind(this, m_context, m_node.m_acl, p_principalID);
    }

    /** @return the views of the entry's own access control entries */
    public AccessControlEntry[] getPrincipalAccessControlEntries()
    {
        List<String> l_ids = new ArrayList<String>();
        synchronized (m_node.m_acl)
        {
            for (AccessControlEntry l_rec : m_node.m_acl)
            {
                try
                {
                    l_ids.add(l_rec.getPrincipalID());
                }
                catch (Exception l_e)
                {
                    // a record always has a principal ID; nothing to list otherwise
                }
            }
        }
        AccessControlEntry[] l_ret = new AccessControlEntry[l_ids.size()];
        for (int i = 0; i < l_ret.length; i++)
        {
            l_ret[i] = getAccessControlEntry(l_ids.get(i));
        }
        return l_ret;
    }

    /**
     * Removes the principal's own access control entry (the principal then inherits from above).
     *
     * @throws EntryPermissionException when the context may not change the entry's permissions
     */
    public void deleteAccessControlEntry(String p_principalID) throws BridelinException
    {
        checkPermissionable();
        final List<AccessControlEntry> l_acl = m_node.m_acl;
        final List<AccessControlEntry> l_removed = new ArrayList<AccessControlEntry>();
        final List<Integer> l_positions = new ArrayList<Integer>();
        synchronized (l_acl)
        {
            for (int i = l_acl.size() - 1; i >= 0; i--)
            {
                if (l_acl.get(i).getPrincipalID().equals(p_principalID))
                {
                    l_removed.add(0, l_acl.remove(i));
                    l_positions.add(0, Integer.valueOf(i));
                }
            }
        }
        if (l_removed.isEmpty())
        {
            return;
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (l_acl)
                {
                    for (int i = 0; i < l_removed.size(); i++)
                    {
                        l_acl.add(Math.min(l_positions.get(i).intValue(), l_acl.size()), l_removed.get(i));
                    }
                }
            }
        });
    }

    //--------------------------------------------------------------- properties

    private Context ctx(Context p_context)
    {
        return (p_context != null) ? p_context : m_context;
    }

    /** @return the property of that definition, or null (EntryReadException unless readable) */
    public Property getProperty(PropertyDefinition p_definition, boolean p_lock, Context p_context) throws BridelinException
    {
        return live().m_properties.getProperty(p_definition, p_lock, ctx(p_context));
    }

    /** @return every property of the entry (EntryReadException unless readable) */
    public Property[] getProperties(boolean p_lock, Context p_context) throws BridelinException
    {
        return live().m_properties.getProperties(p_lock, ctx(p_context));
    }

    public void deleteProperty(Property p_property, boolean p_lock, Context p_context) throws BridelinException
    {
        live().m_properties.deleteProperty(p_property, p_lock, ctx(p_context));
    }

    /**
     * Adds a property, its value given as text and parsed by the definition's datatype.
     *
     * @throws DuplicatePropertyException when the entry has the property already
     * @throws EntryWriteException, EntryLockedException
     */
    public Property addProperty(PropertyDefinition p_definition, String p_value, boolean p_lock, Context p_context)
        throws BridelinException
    {
        return live().m_properties.addProperty(p_definition, p_value, p_lock, ctx(p_context));
    }

    public Property addStringProperty(PropertyDefinition p_definition, String p_value, boolean p_lock, Context p_context)
        throws BridelinException
    {
        return live().m_properties.addStringProperty(p_definition, p_value, p_lock, ctx(p_context));
    }

    public Property addStringArrayProperty(PropertyDefinition p_definition, String[] p_values, boolean p_lock,
                                           Context p_context) throws BridelinException
    {
        return live().m_properties.addStringArrayProperty(p_definition, p_values, p_lock, ctx(p_context));
    }

    public Property addShortStringProperty(PropertyDefinition p_definition, String p_value, boolean p_lock,
                                           Context p_context) throws BridelinException
    {
        return live().m_properties.addShortStringProperty(p_definition, p_value, p_lock, ctx(p_context));
    }

    public Property addShortStringArrayProperty(PropertyDefinition p_definition, String[] p_values, boolean p_lock,
                                                Context p_context) throws BridelinException
    {
        return live().m_properties.addShortStringArrayProperty(p_definition, p_values, p_lock, ctx(p_context));
    }

    public Property addLongProperty(PropertyDefinition p_definition, Long p_value, boolean p_lock, Context p_context)
        throws BridelinException
    {
        return live().m_properties.addLongProperty(p_definition, p_value, p_lock, ctx(p_context));
    }

    public Property addLongArrayProperty(PropertyDefinition p_definition, Long[] p_values, boolean p_lock,
                                         Context p_context) throws BridelinException
    {
        return live().m_properties.addLongArrayProperty(p_definition, p_values, p_lock, ctx(p_context));
    }

    public Property addTimestampProperty(PropertyDefinition p_definition, Timestamp p_value, boolean p_lock,
                                         Context p_context) throws BridelinException
    {
        return live().m_properties.addTimestampProperty(p_definition, p_value, p_lock, ctx(p_context));
    }

    public Property addTimestampArrayProperty(PropertyDefinition p_definition, Timestamp[] p_values, boolean p_lock,
                                              Context p_context) throws BridelinException
    {
        return live().m_properties.addTimestampArrayProperty(p_definition, p_values, p_lock, ctx(p_context));
    }

    public Property addBooleanProperty(PropertyDefinition p_definition, Boolean p_value, boolean p_lock,
                                       Context p_context) throws BridelinException
    {
        return live().m_properties.addBooleanProperty(p_definition, p_value, p_lock, ctx(p_context));
    }

    public Property addBooleanArrayProperty(PropertyDefinition p_definition, Boolean[] p_values, boolean p_lock,
                                            Context p_context) throws BridelinException
    {
        return live().m_properties.addBooleanArrayProperty(p_definition, p_values, p_lock, ctx(p_context));
    }

    public Property addBigDecimalProperty(PropertyDefinition p_definition, BigDecimal p_value, boolean p_lock,
                                          Context p_context) throws BridelinException
    {
        return live().m_properties.addBigDecimalProperty(p_definition, p_value, p_lock, ctx(p_context));
    }

    public Property addBigDecimalArrayProperty(PropertyDefinition p_definition, BigDecimal[] p_values, boolean p_lock,
                                               Context p_context) throws BridelinException
    {
        return live().m_properties.addBigDecimalArrayProperty(p_definition, p_values, p_lock, ctx(p_context));
    }

    //--------------------------------------------------------------- comments

    /** EntryReadException unless the context may read and write comments of the entry. */
    private void checkCommenting() throws BridelinException
    {
        checkReadable();
        if (!isCommentingAllowed())
        {
            throw new EntryReadException("Comments of the entry are private", getVirtualServer(), getName(), m_context);
        }
    }

    /**
     * Writes a comment on the entry.
     *
     * @throws EntryReadException when the context may not read the entry (or its comments are
     *         private and the context may not change its permissions)
     */
    public Comment createComment(String p_authorPrincipalID, String p_text) throws BridelinException
    {
        checkCommenting();
        final StoreNode l_node = m_node;
        final CommentImpl l_comment = new CommentImpl(null, UUID.randomUUID().toString(),
                                                      (p_authorPrincipalID == null) ? me() : p_authorPrincipalID,
                                                      (p_text == null) ? "" : p_text,
                                                      new Timestamp(System.currentTimeMillis()));
        synchronized (FileSystem.LOCK)
        {
            l_node.m_comments.add(l_comment);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_node.m_comments.remove(l_comment);
                }
            }
        });
        return l_comment.bind(this);
    }

    /**
     * @return the comment sharing of the entry: "s" (comments are shared with everyone who may
     *         read the entry, the default) or "p" (private to those who may change its permissions)
     */
    public String getCommentSharing()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_commentSharing;
        }
    }

    /**
     * Sets the comment sharing: "s" or "sa" shared, "p" or "pa" private; with "sa" and "pa" every
     * entry below a directory gets the same setting.
     *
     * @throws EntryPermissionException when the context may not change the entry's permissions
     */
    public void setCommentSharing(String p_sharing) throws BridelinException
    {
        checkPermissionable();
        if (p_sharing == null || p_sharing.length() == 0 || "sp".indexOf(p_sharing.charAt(0)) < 0)
        {
            throw new StorageServerException("Unknown comment sharing '" + p_sharing + "'", m_context);
        }
        final String l_value = p_sharing.substring(0, 1);
        List<StoreNode> l_nodes = new ArrayList<StoreNode>();
        synchronized (FileSystem.LOCK)
        {
            if (p_sharing.endsWith("a"))
            {
                m_node.collect(l_nodes);
            }
            else
            {
                l_nodes.add(m_node);
            }
        }
        for (final StoreNode l_node : l_nodes)
        {
            final String l_old;
            synchronized (FileSystem.LOCK)
            {
                l_old = l_node.m_commentSharing;
                l_node.m_commentSharing = l_value;
            }
            FileSystem.undo(m_context, new Runnable()
            {
                public void run()
                {
                    synchronized (FileSystem.LOCK)
                    {
                        l_node.m_commentSharing = l_old;
                    }
                }
            });
        }
    }

    /** Internal: true when the context may read and write comments of the entry (see getCommentSharing). */
    public boolean isCommentingAllowed() throws BridelinException
    {
        if (!m_context.isEntryReadable(this))
        {
            return false;
        }
        return "s".equals(getCommentSharing()) || m_context.isEntryPermissionable(this) || m_context.isAdminSecurityManager();
    }

    /**
     * Removes every comment of the entry.
     *
     * @throws EntryPermissionException unless the context is the entry's owner, an administrator,
     *         or may change the entry's permissions
     */
    public void deleteAllComments() throws BridelinException
    {
        live();
        if (!m_context.isEntryOwner(this) && !m_context.isAdminSecurityManager() && !m_context.isEntryPermissionable(this))
        {
            throw new EntryPermissionException(getVirtualServer(), getName(), m_context);
        }
        final StoreNode l_node = m_node;
        final List<CommentImpl> l_old;
        synchronized (FileSystem.LOCK)
        {
            l_old = new ArrayList<CommentImpl>(l_node.m_comments);
            l_node.m_comments.clear();
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_node.m_comments.clear();
                    l_node.m_comments.addAll(l_old);
                }
            }
        });
    }

    /** @return the entry's comments, oldest first (EntryReadException unless readable) */
    public Comment[] getComments() throws BridelinException
    {
        checkCommenting();
        List<CommentImpl> l_records;
        synchronized (FileSystem.LOCK)
        {
            l_records = new ArrayList<CommentImpl>(m_node.m_comments);
        }
        Comment[] l_ret = new Comment[l_records.size()];
        for (int i = 0; i < l_ret.length; i++)
        {
            l_ret[i] = l_records.get(i).bind(this);
        }
        return l_ret;
    }

    /** @return the comment with that ID, or null (EntryReadException unless readable) */
    public Comment getCommentByID(String p_commentID) throws BridelinException
    {
        for (Comment l_comment : getComments())
        {
            if (l_comment.getID().equals(p_commentID))
            {
                return l_comment;
            }
        }
        return null;
    }

    /**
     * Internal (used by CommentImpl.delete): removes a comment.
     *
     * @throws EntryReadException when the context may not read the entry
     * @throws EntryDeleteException when the context is neither the author, nor the entry's owner,
     *         nor allowed to delete the entry
     */
    public void deleteComment(String p_commentID) throws BridelinException
    {
        checkReadable();
        final StoreNode l_node = m_node;
        CommentImpl l_found = null;
        synchronized (FileSystem.LOCK)
        {
            for (CommentImpl l_c : l_node.m_comments)
            {
                if (l_c.getID().equals(p_commentID))
                {
                    l_found = l_c;
                }
            }
        }
        if (l_found == null)
        {
            return;
        }
        if (!l_found.getAuthorPrincipalID().equals(me()) && !m_context.isEntryOwner(this)
            && !m_context.isAdminSecurityManager() && !m_context.isEntryDeleteable(this))
        {
            throw new EntryDeleteException(getVirtualServer(), getName(), m_context);
        }
        final CommentImpl l_comment = l_found;
        final int l_pos;
        synchronized (FileSystem.LOCK)
        {
            l_pos = l_node.m_comments.indexOf(l_comment);
            if (l_pos < 0)
            {
                return;
            }
            l_node.m_comments.remove(l_pos);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_node.m_comments.add(Math.min(l_pos, l_node.m_comments.size()), l_comment);
                }
            }
        });
    }

    //--------------------------------------------------------------- subscriptions and tickets

    /**
     * Subscribes a principal to the entry's events; an existing subscription of the principal with
     * the same type is replaced.
     *
     * @param p_subscriptionType 1 changes, 2 comments, 3 views
     * @param p_notificationType 1 on each change, 2 daily report
     * @param p_expiration when it ends (Subscription.DOES_NOT_EXPIRE or null for never)
     * @throws EntryReadException when the context may not read the entry
     * @throws EntryPermissionException when the context subscribes someone else without the right
     *         to change the entry's permissions
     */
    public Subscription createSubscription(String p_principalID, int p_subscriptionType, int p_notificationType,
                                           Timestamp p_expiration)
        throws BridelinException
    {
        checkReadable();
        if (p_principalID == null || p_principalID.length() == 0)
        {
            throw new StorageServerException("A subscription needs a principal", m_context);
        }
        if (!p_principalID.equals(me()) && !m_context.isAdminSecurityManager() && !m_context.isEntryPermissionable(this))
        {
            throw new EntryPermissionException(getVirtualServer(), getName(), m_context);
        }
        final StoreNode l_node = m_node;
        final Subscription l_new = new Subscription(nextSubscriptionID(), p_principalID, p_subscriptionType,
                                                    p_notificationType,
                                                    (p_expiration == null) ? Subscription.DOES_NOT_EXPIRE : p_expiration,
                                                    null);
        final List<Subscription> l_replaced = new ArrayList<Subscription>();
        synchronized (FileSystem.LOCK)
        {
            for (Iterator<Subscription> l_it = l_node.m_subscriptions.iterator(); l_it.hasNext(); )
            {
                Subscription l_sub = l_it.next();
                if (l_sub.getSubscriberPrincipalID().equals(p_principalID) && l_sub.getSubscriptionType() == p_subscriptionType)
                {
                    l_replaced.add(l_sub);
                    l_it.remove();
                }
            }
            l_node.m_subscriptions.add(l_new);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_node.m_subscriptions.remove(l_new);
                    l_node.m_subscriptions.addAll(l_replaced);
                }
            }
        });
        return l_new.bind(this);
    }

    private static long s_lastSubscriptionID = 0;

    private static long nextSubscriptionID()
    {
        synchronized (FileSystem.LOCK)
        {
            return ++s_lastSubscriptionID;
        }
    }

    /** @return the entry's unexpired subscriptions (EntryReadException unless readable) */
    public Subscription[] getSubscriptions() throws BridelinException
    {
        checkReadable();
        List<Subscription> l_ret = new ArrayList<Subscription>();
        synchronized (FileSystem.LOCK)
        {
            for (Subscription l_sub : m_node.m_subscriptions)
            {
                if (!l_sub.isExpired())
                {
                    l_ret.add(l_sub.bind(this));
                }
            }
        }
        return l_ret.toArray(new Subscription[l_ret.size()]);
    }

    /**
     * Internal (used by Subscription.delete): ends a subscription.
     *
     * @throws EntryPermissionDeniedException when the context is neither the subscriber, nor the
     *         entry's owner, nor an administrator
     */
    public void deleteSubscription(long p_subscriptionID) throws BridelinException
    {
        live();
        final StoreNode l_node = m_node;
        Subscription l_found = null;
        synchronized (FileSystem.LOCK)
        {
            for (Subscription l_sub : l_node.m_subscriptions)
            {
                if (l_sub.getID() == p_subscriptionID)
                {
                    l_found = l_sub;
                }
            }
        }
        if (l_found == null)
        {
            return;
        }
        if (!l_found.getSubscriberPrincipalID().equals(me()) && !m_context.isAdminSecurityManager()
            && !m_context.isEntryOwner(this))
        {
            throw new EntryPermissionDeniedException("Only the subscriber may end the subscription", getVirtualServer(),
                                                     getName(), m_context);
        }
        final Subscription l_sub = l_found;
        synchronized (FileSystem.LOCK)
        {
            l_node.m_subscriptions.remove(l_sub);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    if (!l_node.m_subscriptions.contains(l_sub))
                    {
                        l_node.m_subscriptions.add(l_sub);
                    }
                }
            }
        });
    }

    /**
     * Makes a ticket (a sharing link) for the entry, owned by the context's user, with an access
     * control entry that lets the ticket read the entry (and, for a directory, what is in it).
     *
     * @param p_password null or empty for none
     * @param p_expiration null for never
     * @throws EntryPermissionException when the context may not change the entry's permissions
     * @throws DuplicatePrincipalException when the user has a ticket of that name already
     */
    public Ticket createTicket(String p_name, String p_password, Timestamp p_expiration) throws BridelinException
    {
        checkPermissionable();
        Ticket l_ticket = BridelinCorePrincipalManager.getInstance().createTicket(p_name, p_password, p_expiration,
                                                                                 getEntryID(), me(), m_context);
        AccessControlEntry l_ace = getAccessControlEntry(l_ticket.getPrincipalID());
        l_ace.setReadable(Boolean.TRUE);
        if (l_ace instanceof DirectoryAccessControlEntry)
        {
            ((DirectoryAccessControlEntry)l_ace).setChildInheritReadable(Boolean.TRUE);
        }
        return l_ticket;
    }

    //--------------------------------------------------------------- delete, move, copy

    /** Moves the entry to its trash can, or deletes it for good when it is in one already. */
    public void delete() throws BridelinException
    {
        delete(false);
    }

    /**
     * Deletes the entry.
     *
     * @param p_permanent true deletes it for good; false moves it to the trash can of its
     *        top-level directory (entries already in a trash can, top-level directories, and
     *        entries of a store without trash cans are deleted for good anyway)
     * @throws EntryDeleteException when the context may not delete the entry
     * @throws EntryLockedException when another principal locked the entry
     * @throws RecursiveDeleteException when entries below a directory are locked (or, for a
     *         permanent delete, may not be deleted)
     * @throws InvalidTrashCanException when the trash can's name is taken by something else
     */
    public void delete(boolean p_permanent) throws BridelinException
    {
        final StoreNode l_node = live();
        boolean l_root;
        boolean l_topLevel;
        synchronized (FileSystem.LOCK)
        {
            l_root = l_node.isRoot();
            l_topLevel = l_node.isTopLevel();
        }
        if (l_root || (l_topLevel && !m_context.isAdminSecurityManager()))
        {
            throw new EntryDeleteException(getVirtualServer(), getName(), m_context);
        }
        checkDeleteable();
        checkParentUnlocked();
        boolean l_permanent = p_permanent || l_topLevel || isInTrash(l_node) || !FileSystem.isTrashEnabled();
        checkTree(l_node, l_permanent, new RecursiveDeleteException("Entries below " + getName() + " cannot be deleted",
                                                                    m_context));
        if (l_permanent)
        {
            logTree(l_node, "DELETE", "");
            FileSystem.detach(l_node, m_context);
        }
        else
        {
            moveToTrash(l_node);
        }
    }

    /** EntryLockedException when another principal locked the parent directory. */
    void checkParentUnlocked() throws BridelinException
    {
        FileSystemDirectory l_parent = getParentHandle();
        if (l_parent != null)
        {
            l_parent.checkUnlocked();
        }
    }

    /**
     * Checks every entry below a directory: not locked by another principal and, when p_deleteRights
     * is set, deleteable. Failures are collected into p_failure, which is thrown when not empty.
     */
    void checkTree(StoreNode p_node, boolean p_deleteRights, RecursiveException p_failure) throws BridelinException
    {
        if (!p_node.m_directory)
        {
            return;
        }
        List<StoreNode> l_nodes = new ArrayList<StoreNode>();
        synchronized (FileSystem.LOCK)
        {
            p_node.collect(l_nodes);
        }
        for (StoreNode l_below : l_nodes)
        {
            if (l_below == p_node)
            {
                continue;
            }
            FileSystemEntry l_entry = handle(l_below, m_context);
            if (isLockedByOther(l_below))
            {
                p_failure.addException(new EntryLockedException(getVirtualServer(), l_entry.getName(), m_context));
            }
            else if (p_deleteRights && !m_context.isEntryDeleteable(l_entry))
            {
                p_failure.addException(new EntryDeleteException(getVirtualServer(), l_entry.getName(), m_context));
            }
        }
        if (p_failure.size() > 0)
        {
            throw p_failure;
        }
    }

    /** @return true when the node is a trash can or inside one */
    static boolean isInTrash(StoreNode p_node)
    {
        synchronized (FileSystem.LOCK)
        {
            for (StoreNode l_cur = p_node; l_cur != null; l_cur = l_cur.m_parent)
            {
                if (l_cur.m_directory && FileSystem.TRASH_CONTENT_TYPE.equals(l_cur.m_contentType))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void moveToTrash(final StoreNode p_node) throws BridelinException
    {
        StoreNode l_trash = FileSystem.trashCan(p_node, m_context);
        String l_oldName = getName();
        String l_owner = getEntryOwnerPrincipalID();
        List<String> l_acl = new ArrayList<String>();
        for (AccessControlEntry l_ace : getPrincipalAccessControlEntries())
        {
            l_acl.add(l_ace.toString());
        }
        logTree(p_node, "DELETE", "");
        String l_name;
        synchronized (FileSystem.LOCK)
        {
            l_name = uniqueName(l_trash, p_node.m_baseName);
        }
        FileSystem.relocate(p_node, l_trash, l_name, m_context);
        setField(FIELD_PRE_MOVE_NAME, l_oldName);
        putSystemProperty("XY_TRASH_DATE", new Timestamp(System.currentTimeMillis()));
        putSystemProperty("XY_TRASH_ORIGINAL_OWNER", l_owner);
        putSystemProperty("XY_TRASH_DELETED_BY", me());
        putSystemProperty("XY_TRASH_ORGINAL_PERMISSIONS", l_acl.toArray(new String[l_acl.size()]));
    }

    private void putSystemProperty(String p_name, Object p_value) throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(
            PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, p_name, m_context);
        if (l_def != null)
        {
            m_node.m_properties.putSystemValue(l_def, p_value, m_context);
        }
    }

    /** @return the base name itself when free in the directory, else "name (n).ext" */
    static String uniqueName(StoreNode p_directory, String p_baseName)
    {
        if (!p_directory.m_children.containsKey(p_baseName))
        {
            return p_baseName;
        }
        int l_dot = p_baseName.lastIndexOf('.');
        String l_stem = (l_dot > 0) ? p_baseName.substring(0, l_dot) : p_baseName;
        String l_ext = (l_dot > 0) ? p_baseName.substring(l_dot) : "";
        for (int n = 2; ; n++)
        {
            String l_candidate = l_stem + " (" + n + ")" + l_ext;
            if (!p_directory.m_children.containsKey(l_candidate))
            {
                return l_candidate;
            }
        }
    }

    /**
     * Internal (used by FileSystem.restoreFromTrash): moves the entry out of its trash can.
     *
     * @param p_toParentName the directory to restore into; null or empty for the one it was deleted from
     */
    void restoreFromTrash(String p_toParentName) throws BridelinException
    {
        final StoreNode l_node = live();
        String l_preMove = getPreMoveName();
        if (l_preMove == null || !isInTrash(l_node))
        {
            throw new TrashRestoreException(getName() + " is not in a trash can", m_context);
        }
        String l_me = me();
        if (!l_me.equals(getSystemString("XY_TRASH_ORIGINAL_OWNER")) && !l_me.equals(getSystemString("XY_TRASH_DELETED_BY"))
            && !m_context.isEntryDeleteable(this))
        {
            throw new TrashRestorePermissionException(getVirtualServer(), getName(), m_context);
        }
        String l_target = (p_toParentName == null || p_toParentName.trim().length() == 0)
                          ? FileSystemUtil.getParentFullName(l_preMove) : FileSystemUtil.normalize(p_toParentName);
        String l_baseName = FileSystemUtil.getBaseName(l_preMove);
        FileSystemDirectory l_dest = destination(l_target, l_baseName);
        checkUnlocked();
        checkTree(l_node, false, new RecursiveException("Entries below " + getName() + " are locked", m_context));
        if (isInTrash(l_dest.m_node))
        {
            throw new TrashRestoreException("Cannot restore into a trash can: " + l_target, m_context);
        }
        checkClassification(l_dest);
        synchronized (FileSystem.LOCK)
        {
            if (l_dest.m_node.m_children.containsKey(l_baseName))
            {
                throw new DuplicateEntryException(getVirtualServer(), FileSystem.childName(l_target, l_baseName), m_context);
            }
            FileSystem.checkQuota(l_dest.m_node, l_node.storageUsed(), l_node, m_context);
        }
        FileSystem.relocate(l_node, l_dest.m_node, l_baseName, m_context);
        setField(FIELD_PRE_MOVE_NAME, null);
        putSystemProperty("XY_TRASH_DATE", null);
        putSystemProperty("XY_TRASH_ORIGINAL_OWNER", null);
        putSystemProperty("XY_TRASH_DELETED_BY", null);
        putSystemProperty("XY_TRASH_ORGINAL_PERMISSIONS", null);
        logTree(l_node, "RESTORE", "");
    }

    private String getSystemString(String p_name) throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(
            PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, p_name, m_context);
        Object l_value = (l_def == null) ? null : m_node.m_properties.getSystemValue(l_def);
        return (l_value instanceof String) ? (String)l_value : null;
    }

    /**
     * The directory an entry goes to (move, copy, restore): it must exist, the name must be valid,
     * the context must be able to write it, and it must not be the entry or below it.
     */
    FileSystemDirectory destination(String p_directoryName, String p_baseName) throws BridelinException
    {
        return destination(getVirtualServer(), p_directoryName, p_baseName);
    }

    FileSystemDirectory destination(VirtualServer p_virtualServer, String p_directoryName, String p_baseName)
        throws BridelinException
    {
        String l_dirName = FileSystemUtil.normalize(p_directoryName);
        FileSystemEntry l_dest = FileSystem.findEntry(p_virtualServer, l_dirName, false, m_context);
        if (!(l_dest instanceof FileSystemDirectory))
        {
            throw new NoSuchParentDirectoryException("No such directory", p_virtualServer, l_dirName, m_context);
        }
        if (!FileSystemUtil.isValidEntryName(p_baseName))
        {
            throw new InvalidEntryNameException("Invalid entry name", p_virtualServer,
                                                FileSystem.childName(l_dirName, p_baseName), m_context);
        }
        synchronized (FileSystem.LOCK)
        {
            if (m_node.m_directory && l_dest.m_node.isSelfOrDescendantOf(m_node))
            {
                throw new MoveCopyToSubdirectoryException("Cannot move or copy a directory into itself", p_virtualServer,
                                                          getName(), m_context);
            }
        }
        ((FileSystemDirectory)l_dest).checkWriteable();
        return (FileSystemDirectory)l_dest;
    }

    /** Classification rules for the entry (and the entries below it) going to a directory. */
    void checkClassification(FileSystemDirectory p_destination) throws BridelinException
    {
        ClassificationManager.checkClassificationOnMove(this, p_destination, m_context);
        if (!m_node.m_directory)
        {
            return;
        }
        List<StoreNode> l_nodes = new ArrayList<StoreNode>();
        synchronized (FileSystem.LOCK)
        {
            m_node.collect(l_nodes);
        }
        PrepareException l_prepare = null;
        for (StoreNode l_below : l_nodes)
        {
            StoreNode l_parent;
            synchronized (FileSystem.LOCK)
            {
                l_parent = l_below.m_parent;
            }
            if (l_below == m_node || l_parent == null)
            {
                continue;
            }
            ClassificationPolicyVetoEventException l_veto = ClassificationManager.getClassificationVeto(
                handle(l_below, m_context), (FileSystemDirectory)handle(l_parent, m_context), m_context);
            if (l_veto != null)
            {
                if (l_prepare == null)
                {
                    l_prepare = new PrepareException("The classification policy refused entries below " + getName());
                }
                l_prepare.addException(l_veto);
            }
        }
        if (l_prepare != null)
        {
            throw l_prepare;
        }
    }

    /**
     * Replaces an entry in the way of a move or copy: it must be deleteable and unlocked (and so
     * must everything below it); it goes to the trash can when there is one.
     */
    void removeForOverwrite(StoreNode p_existing) throws BridelinException
    {
        FileSystemEntry l_existing = handle(p_existing, m_context);
        l_existing.checkDeleteable();
        l_existing.delete(false);
    }

    /**
     * Moves (and renames) the entry.
     *
     * @param p_destination the full name of the directory to move it into
     * @param p_newName the new base name (null or empty keeps the name)
     * @param p_overwrite true replaces an entry of that name in the destination
     * @throws NoSuchParentDirectoryException when the destination does not exist
     * @throws InvalidEntryNameException when the new name is not valid
     * @throws MoveCopyToSubdirectoryException when a directory would go into itself
     * @throws DuplicateEntryException when the name is taken and p_overwrite is false
     * @throws EntryDeleteException when the context may not delete (take away) the entry
     * @throws EntryWriteException when the context may not write the destination
     * @throws EntryLockedException when the entry, its parent or the destination is locked by another principal
     * @throws RecursiveException when entries below the directory are locked
     * @throws QuotaExceededException when a quota of the destination would be exceeded
     */
    public void move(String p_destination, String p_newName, boolean p_overwrite) throws BridelinException
    {
        final StoreNode l_node = live();
        boolean l_fixed;
        synchronized (FileSystem.LOCK)
        {
            l_fixed = l_node.isRoot() || l_node.isTopLevel();
        }
        if (l_fixed)
        {
            throw new EntryDeleteException(getVirtualServer(), getName(), m_context);
        }
        String l_oldName = getName();
        String l_newName = (p_newName == null || p_newName.length() == 0) ? FileSystemUtil.getBaseName(l_oldName) : p_newName;
        FileSystemDirectory l_dest = destination(p_destination, l_newName);
        synchronized (FileSystem.LOCK)
        {
            if (l_dest.m_node == l_node.m_parent && l_newName.equals(l_node.m_baseName))
            {
                return;
            }
        }
        checkDeleteable();
        checkParentUnlocked();
        checkTree(l_node, false, new RecursiveException("Entries below " + getName() + " are locked", m_context));
        checkClassification(l_dest);
        StoreNode l_existing;
        synchronized (FileSystem.LOCK)
        {
            l_existing = l_dest.m_node.m_children.get(l_newName);
        }
        if (l_existing != null && l_existing != l_node)
        {
            if (!p_overwrite)
            {
                throw new DuplicateEntryException(getVirtualServer(), FileSystem.childName(l_dest.getName(), l_newName),
                                                  m_context);
            }
            removeForOverwrite(l_existing);
        }
        synchronized (FileSystem.LOCK)
        {
            FileSystem.checkQuota(l_dest.m_node, l_node.storageUsed(), l_node, m_context);
            if (l_dest.m_node.m_children.containsKey(l_newName))
            {
                throw new DuplicateEntryException(getVirtualServer(), FileSystem.childName(l_dest.getName(), l_newName),
                                                  m_context);
            }
        }
        FileSystem.relocate(l_node, l_dest.m_node, l_newName, m_context);
        String l_name = getName();
        logTree(l_node, "MOVE_FROM", l_oldName, l_name);
        logTree(l_node, "MOVE_TO", l_name, l_oldName);
    }

    /**
     * Copies the entry (a directory with everything below it that the context may read).
     *
     * @param p_version the file version to copy (as the copy's only version); -1 copies every version
     * @param p_destination the full name of the directory to copy into
     * @param p_newName the copy's base name
     * @param p_ownerPrincipalID the owner of the copy (and of every entry copied below it)
     * @param p_overwrite true replaces an entry of that name in the destination
     * @return the copy
     * @throws EntryReadException when the context may not read the entry
     * @throws RecursiveException when entries below the directory may not be read
     * @throws RevisionNotFoundException when the file has no such version
     * @throws NoSuchParentDirectoryException, InvalidEntryNameException, MoveCopyToSubdirectoryException,
     *         DuplicateEntryException, EntryWriteException, EntryLockedException, QuotaExceededException as move
     */
    public FileSystemEntry copyToLocal(int p_version, VirtualServer p_virtualServer, String p_destination,
                                       String p_newName, String p_ownerPrincipalID, boolean p_overwrite)
        throws BridelinException
    {
        final StoreNode l_node = live();
        checkReadable();
        String l_newName = (p_newName == null || p_newName.length() == 0) ? FileSystemUtil.getBaseName(getName()) : p_newName;
        VirtualServer l_vs = (p_virtualServer != null) ? p_virtualServer : getVirtualServer();
        FileSystemDirectory l_dest = destination(l_vs, p_destination, l_newName);
        if (p_version > 0 && !l_node.m_directory)
        {
            synchronized (FileSystem.LOCK)
            {
                if (l_node.revision(p_version) == null)
                {
                    throw new RevisionNotFoundException("No version " + p_version + " of " + getName(), m_context);
                }
            }
        }
        // entries below that the context may not read
        List<StoreNode> l_nodes = new ArrayList<StoreNode>();
        synchronized (FileSystem.LOCK)
        {
            l_node.collect(l_nodes);
        }
        RecursiveException l_failure = new RecursiveException("Entries below " + getName() + " cannot be read", m_context);
        for (StoreNode l_below : l_nodes)
        {
            if (l_below != l_node && !m_context.isEntryReadable(handle(l_below, m_context)))
            {
                l_failure.addException(new EntryReadException(getVirtualServer(), nameOf(l_below), m_context));
            }
        }
        if (l_failure.size() > 0)
        {
            throw l_failure;
        }
        checkClassification(l_dest);
        StoreNode l_existing;
        synchronized (FileSystem.LOCK)
        {
            l_existing = l_dest.m_node.m_children.get(l_newName);
        }
        if (l_existing == l_node && p_overwrite && p_version > 0 && !l_node.m_directory)
        {
            // an older version copied over its own file is restored as its newest version
            byte[] l_content;
            synchronized (FileSystem.LOCK)
            {
                l_content = l_node.revision(p_version).m_content;
            }
            ((FileSystemFile) this).writeContent(l_content, null);
            return this;
        }
        if (l_existing != null)
        {
            if (!p_overwrite || l_existing == l_node)
            {
                throw new DuplicateEntryException(getVirtualServer(), FileSystem.childName(l_dest.getName(), l_newName),
                                                  m_context);
            }
            removeForOverwrite(l_existing);
        }
        final StoreNode l_copy;
        final StoreNode l_destNode = l_dest.m_node;
        final String l_copyName = l_newName;
        synchronized (FileSystem.LOCK)
        {
            long l_size = (p_version > 0 && !l_node.m_directory) ? l_node.revision(p_version).m_content.length
                                                                : l_node.storageUsed();
            FileSystem.checkQuota(l_destNode, l_size, null, m_context);
            if (l_destNode.m_children.containsKey(l_copyName))
            {
                throw new DuplicateEntryException(getVirtualServer(), FileSystem.childName(l_dest.getName(), l_copyName),
                                                  m_context);
            }
            String l_owner = (p_ownerPrincipalID == null || p_ownerPrincipalID.length() == 0) ? me() : p_ownerPrincipalID;
            l_copy = copyNode(l_node, l_destNode, l_copyName, p_version, l_owner, me(), System.currentTimeMillis());
            l_destNode.m_children.put(l_copyName, l_copy);
            touch(l_destNode);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                FileSystem.detachNow(l_copy);
            }
        });
        String l_copyFullName = nameOf(l_copy);
        logTree(l_node, "COPY_TO", l_copyFullName);
        return handle(l_copy, m_context);
    }

    /** A deep copy of a node placed under p_parent (caller holds LOCK; not yet in the parent's children). */
    private static StoreNode copyNode(StoreNode p_source, StoreNode p_parent, String p_baseName, int p_version,
                                      String p_owner, String p_creator, long p_now)
    {
        StoreNode l_copy = FileSystem.newNode(p_source.m_directory, p_parent.m_virtualServerName, p_baseName);
        l_copy.m_parent = p_parent;
        l_copy.m_ownerID = p_owner;
        l_copy.m_createdBy = p_creator;
        l_copy.m_lastUpdatedBy = p_creator;
        l_copy.m_created = p_now;
        l_copy.m_lastUpdated = p_now;
        l_copy.m_contentType = FileSystem.TRASH_CONTENT_TYPE.equals(p_source.m_contentType) ? null : p_source.m_contentType;
        l_copy.m_description = p_source.m_description;
        l_copy.m_properties.copyFrom(p_source.m_properties);
        l_copy.m_tags.addAll(p_source.m_tags);
        l_copy.m_documentClass = p_source.m_documentClass;
        if (p_source.m_directory)
        {
            l_copy.m_allowedClasses = (p_source.m_allowedClasses == null) ? null : p_source.m_allowedClasses.clone();
            l_copy.m_defaultAllowedClass = p_source.m_defaultAllowedClass;
            for (StoreNode l_child : p_source.m_children.values())
            {
                l_copy.m_children.put(l_child.m_baseName,
                                      copyNode(l_child, l_copy, l_child.m_baseName, -1, p_owner, p_creator, p_now));
            }
        }
        else
        {
            l_copy.m_revisionable = p_source.m_revisionable;
            l_copy.m_logging = p_source.m_logging;
            if (p_version > 0)
            {
                StoreRevision l_rev = p_source.revision(p_version);
                l_copy.m_revisions.add(new StoreRevision(1, l_rev.m_content, p_creator, p_now));
            }
            else
            {
                for (StoreRevision l_rev : p_source.m_revisions)
                {
                    if (p_source.m_checkedOutBy != null && l_rev == p_source.latestRevision())
                    {
                        continue;   // the working version of a checked-out file is not copied
                    }
                    l_copy.m_revisions.add(new StoreRevision(l_rev.m_version, l_rev.m_content, l_rev.m_createdBy,
                                                             l_rev.m_created));
                }
                if (l_copy.m_revisions.isEmpty())
                {
                    l_copy.m_revisions.add(new StoreRevision(1, new byte[0], p_creator, p_now));
                }
            }
        }
        return l_copy;
    }

    //--------------------------------------------------------------- internals for subclasses

    /** @return the full name of a node */
    static String nameOf(StoreNode p_node)
    {
        synchronized (FileSystem.LOCK)
        {
            return p_node.fullName();
        }
    }

    /** Marks a node as updated now by nobody in particular (caller holds LOCK). */
    static void touch(StoreNode p_node)
    {
        p_node.m_lastUpdated = System.currentTimeMillis();
    }

    static final int FIELD_CONTENT_TYPE = 0;
    static final int FIELD_DOCUMENT_CLASS = 1;
    static final int FIELD_PRE_MOVE_NAME = 2;
    static final int FIELD_DESCRIPTION = 3;
    static final int FIELD_OWNER = 4;
    static final int FIELD_CREATED_BY = 5;
    static final int FIELD_LAST_UPDATED_BY = 6;
    static final int FIELD_CREATED = 7;
    static final int FIELD_LAST_UPDATED = 8;
    static final int FIELD_REVISIONABLE = 9;
    static final int FIELD_LOGGING = 10;
    static final int FIELD_EXPIRATION = 11;
    static final int FIELD_PERMANENT = 12;
    static final int FIELD_RETENTION = 13;
    static final int FIELD_ALLOWED_CLASSES = 14;
    static final int FIELD_DEFAULT_CLASS = 15;
    static final int FIELD_QUOTA = 16;

    /** Sets one field of the node and registers its undo (no checks). */
    void setField(final int p_field, Object p_value)
    {
        final StoreNode l_node = m_node;
        final Object l_old;
        synchronized (FileSystem.LOCK)
        {
            l_old = getFieldValue(l_node, p_field);
            setFieldValue(l_node, p_field, p_value);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    setFieldValue(l_node, p_field, l_old);
                }
            }
        });
    }

    private static Object getFieldValue(StoreNode p_node, int p_field)
    {
        switch (p_field)
        {
            case FIELD_CONTENT_TYPE: return p_node.m_contentType;
            case FIELD_DOCUMENT_CLASS: return p_node.m_documentClass;
            case FIELD_PRE_MOVE_NAME: return p_node.m_preMoveName;
            case FIELD_DESCRIPTION: return p_node.m_description;
            case FIELD_OWNER: return p_node.m_ownerID;
            case FIELD_CREATED_BY: return p_node.m_createdBy;
            case FIELD_LAST_UPDATED_BY: return p_node.m_lastUpdatedBy;
            case FIELD_CREATED: return Long.valueOf(p_node.m_created);
            case FIELD_LAST_UPDATED: return Long.valueOf(p_node.m_lastUpdated);
            case FIELD_REVISIONABLE: return Boolean.valueOf(p_node.m_revisionable);
            case FIELD_LOGGING: return Boolean.valueOf(p_node.m_logging);
            case FIELD_EXPIRATION: return p_node.m_expiration;
            case FIELD_PERMANENT: return Boolean.valueOf(p_node.m_permanent);
            case FIELD_RETENTION: return p_node.m_retentionSchedule;
            case FIELD_ALLOWED_CLASSES: return p_node.m_allowedClasses;
            case FIELD_DEFAULT_CLASS: return p_node.m_defaultAllowedClass;
            case FIELD_QUOTA: return Long.valueOf(p_node.m_quota);
            default: throw new IllegalArgumentException("field " + p_field);
        }
    }

    private static void setFieldValue(StoreNode p_node, int p_field, Object p_value)
    {
        switch (p_field)
        {
            case FIELD_CONTENT_TYPE: p_node.m_contentType = (String)p_value; break;
            case FIELD_DOCUMENT_CLASS: p_node.m_documentClass = (DocumentClass)p_value; break;
            case FIELD_PRE_MOVE_NAME: p_node.m_preMoveName = (String)p_value; break;
            case FIELD_DESCRIPTION: p_node.m_description = (String)p_value; break;
            case FIELD_OWNER: p_node.m_ownerID = (String)p_value; break;
            case FIELD_CREATED_BY: p_node.m_createdBy = (String)p_value; break;
            case FIELD_LAST_UPDATED_BY: p_node.m_lastUpdatedBy = (String)p_value; break;
            case FIELD_CREATED: p_node.m_created = ((Long)p_value).longValue(); break;
            case FIELD_LAST_UPDATED: p_node.m_lastUpdated = ((Long)p_value).longValue(); break;
            case FIELD_REVISIONABLE: p_node.m_revisionable = ((Boolean)p_value).booleanValue(); break;
            case FIELD_LOGGING: p_node.m_logging = ((Boolean)p_value).booleanValue(); break;
            case FIELD_EXPIRATION: p_node.m_expiration = (Timestamp)p_value; break;
            case FIELD_PERMANENT: p_node.m_permanent = ((Boolean)p_value).booleanValue(); break;
            case FIELD_RETENTION:
                p_node.m_retentionSchedule = (com.bridelin.storageServer.api.classification.RetentionSchedule)p_value;
                break;
            case FIELD_ALLOWED_CLASSES: p_node.m_allowedClasses = (DocumentClass[])p_value; break;
            case FIELD_DEFAULT_CLASS: p_node.m_defaultAllowedClass = (DocumentClass)p_value; break;
            case FIELD_QUOTA: p_node.m_quota = ((Long)p_value).longValue(); break;
            default: throw new IllegalArgumentException("field " + p_field);
        }
    }

    /** Records that the context's user changed the entry now (with undo). */
    void markUpdated()
    {
        setField(FIELD_LAST_UPDATED_BY, me());
        setField(FIELD_LAST_UPDATED, Long.valueOf(System.currentTimeMillis()));
    }

    //--------------------------------------------------------------- access logging

    /** Adds an event to the access log of the entry when it is a file with logging on. */
    void logEvent(String p_action, int p_version, String p_extra)
    {
        logNode(m_node, p_action, p_version, p_extra, null);
    }

    /** Logs an event on every file with logging on in the node's tree. */
    void logTree(StoreNode p_node, String p_action, String p_extra)
    {
        logTree(p_node, p_action, p_extra, null);
    }

    private void logTree(StoreNode p_node, String p_action, String p_extra, String p_entryName)
    {
        List<StoreNode> l_nodes = new ArrayList<StoreNode>();
        synchronized (FileSystem.LOCK)
        {
            p_node.collect(l_nodes);
        }
        for (StoreNode l_node : l_nodes)
        {
            logNode(l_node, p_action, -1, p_extra, p_entryName);
        }
    }

    private void logNode(final StoreNode p_node, String p_action, int p_version, String p_extra, String p_entryName)
    {
        if (!Parameters.isFileEventLoggingEnabled())
        {
            return;
        }
        UserBase l_user = m_context.getContextUser();
        String l_principal = (l_user == null) ? "" : l_user.getPrincipalID();
        String l_userID = "";
        String l_displayName = "";
        if (l_user != null)
        {
            try
            {
                l_userID = l_user.getID();
                l_displayName = l_user.getDisplayName();
            }
            catch (Exception l_e)
            {
                l_displayName = l_principal;
            }
        }
        int l_at = l_principal.indexOf('@');
        String l_location = (l_at >= 0) ? l_principal.substring(l_at + 1) : "";
        String l_ip = "";
        if (m_context instanceof BridelinServletContext)
        {
            javax.servlet.http.HttpServletRequest l_req = ((BridelinServletContext)m_context).getHttpServletRequest();
            if (l_req != null && l_req.getRemoteAddr() != null)
            {
                l_ip = l_req.getRemoteAddr();
            }
        }
        final LogEntry l_entry;
        synchronized (FileSystem.LOCK)
        {
            if (p_node.m_directory || !p_node.m_logging)
            {
                return;
            }
            int l_version = p_version;
            if (l_version < 0 && p_node.latestRevision() != null)
            {
                l_version = p_node.latestRevision().m_version;
            }
            l_entry = new LogEntry(p_action, l_principal, l_userID, l_location, l_displayName, System.currentTimeMillis(), l_ip,
                                   (p_entryName != null) ? p_entryName : p_node.fullName(), l_version,
                                   (p_extra == null) ? "" : p_extra);
            p_node.m_logs.add(l_entry);
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    p_node.m_logs.remove(l_entry);
                }
            }
        });
    }
}
