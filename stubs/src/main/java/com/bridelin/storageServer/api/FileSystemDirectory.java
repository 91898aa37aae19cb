/* Stand-in for the document server platform: in-memory store, a directory. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.properties.api.BooleanPropertyInfo;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyInfos;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A directory of the store. Its children are kept sorted by base name. A directory may have a
 * quota (bytes its tree may take), allowed document classes and a default class for new files.
 */
public abstract class FileSystemDirectory extends FileSystemEntry
{
    protected FileSystemDirectory(Binding p_binding)
    {
        super(p_binding);
    }

    /** @return the bytes the directory's tree takes (every version of every file) */
    public long getEntrySize()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.storageUsed();
        }
    }

    //--------------------------------------------------------------- children

    /**
     * @param p_lock kept for the interface (the in-memory store works under its own lock)
     * @param p_lockChildren kept for the interface
     * @return every child, sorted by base name (old entries of a trash can are removed first)
     */
    public FileSystemEntry[] getDirectoryContents(boolean p_lock, boolean p_lockChildren) throws BridelinException
    {
        StoreNode l_node = live();
        List<StoreNode> l_children;
        synchronized (FileSystem.LOCK)
        {
            if (FileSystem.TRASH_CONTENT_TYPE.equals(l_node.m_contentType))
            {
                FileSystem.pruneTrash(l_node);
            }
            l_children = new ArrayList<StoreNode>(l_node.m_children.values());
        }
        FileSystemEntry[] l_ret = new FileSystemEntry[l_children.size()];
        for (int i = 0; i < l_ret.length; i++)
        {
            l_ret[i] = handle(l_children.get(i), m_context);
        }
        return l_ret;
    }

    /** @return the children the context may read, sorted by base name */
    public FileSystemEntry[] getReadableDirectoryContents(boolean p_lock, boolean p_lockChildren) throws BridelinException
    {
        List<FileSystemEntry> l_ret = new ArrayList<FileSystemEntry>();
        for (FileSystemEntry l_child : getDirectoryContents(p_lock, p_lockChildren))
        {
            if (m_context.isEntryReadable(l_child))
            {
                l_ret.add(l_child);
            }
        }
        return l_ret.toArray(new FileSystemEntry[l_ret.size()]);
    }

    /** @return the children the context may find (read), sorted by base name */
    public FileSystemEntry[] getFindableEntries() throws BridelinException
    {
        return getReadableDirectoryContents(false, false);
    }

    /**
     * Makes every entry below the directory take its permissions from the directory: their own
     * access control entries are removed, so they inherit the directory's child-inherit rights.
     *
     * @return the entries below whose permissions the context may not change (left as they were)
     */
    public FileSystemEntry[] recursivePermissionsOverwrite() throws BridelinException
    {
        live();
        List<FileSystemEntry> l_problems = new ArrayList<FileSystemEntry>();
        overwriteBelow(this, l_problems);
        return l_problems.toArray(new FileSystemEntry[l_problems.size()]);
    }

    private void overwriteBelow(FileSystemDirectory p_directory, List<FileSystemEntry> p_problems) throws BridelinException
    {
        for (FileSystemEntry l_child : p_directory.getDirectoryContents(false, false))
        {
            if (m_context.isEntryPermissionable(l_child))
            {
                for (com.bridelin.storageServer.permissions.api.AccessControlEntry l_ace : l_child.getPrincipalAccessControlEntries())
                {
                    l_child.deleteAccessControlEntry(l_ace.getPrincipalID());
                }
            }
            else
            {
                p_problems.add(l_child);
            }
            if (l_child instanceof FileSystemDirectory)
            {
                overwriteBelow((FileSystemDirectory)l_child, p_problems);
            }
        }
    }

    /** @return how many children the context may read */
    public int getNumberReadableImmediateChildren() throws BridelinException
    {
        return getReadableDirectoryContents(false, false).length;
    }

    //--------------------------------------------------------------- quota and trash

    /** @return the directory's own quota in bytes, -1 when it has none */
    public long getDirectoryQuota()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_quota;
        }
    }

    /**
     * @return the bytes that may still be stored in the directory: the least room left under its
     *         own quota and its parents' quotas; Long.MAX_VALUE (no limit) when none of them has
     *         a quota
     */
    public long getAvailableDirectoryQuota()
    {
        long l_available = -1;
        synchronized (FileSystem.LOCK)
        {
            for (StoreNode l_cur = m_node; l_cur != null; l_cur = l_cur.m_parent)
            {
                if (l_cur.m_quota >= 0)
                {
                    long l_left = Math.max(0, l_cur.m_quota - l_cur.storageUsed());
                    l_available = (l_available < 0) ? l_left : Math.min(l_available, l_left);
                }
            }
        }
        return (l_available < 0) ? Long.MAX_VALUE : l_available;
    }

    /** @return true when only administrators may change the quota (top-level directories) */
    public boolean isDirectoryQuotaProtected()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_quotaProtected;
        }
    }

    /** Sets the quota in bytes (-1 or null: none). See setQuota(long). */
    public void setQuota(Long p_quota) throws BridelinException
    {
        setQuota(p_quota == null ? -1L : p_quota.longValue());
    }

    /**
     * Sets the quota in bytes; a negative value removes it.
     *
     * @throws EntryPermissionException unless the context is an administrator, or the directory's
     *         owner when the quota is not protected
     */
    public void setQuota(long p_quota) throws BridelinException
    {
        live();
        if (!m_context.isAdminSecurityManager() && (isDirectoryQuotaProtected() || !m_context.isEntryOwner(this)))
        {
            throw new EntryPermissionException(getVirtualServer(), getName(), m_context);
        }
        setField(FIELD_QUOTA, Long.valueOf(p_quota < 0 ? -1L : p_quota));
    }

    /**
     * @return the full name of the trash can deleted entries of this directory go to; "" when they
     *         are deleted for good (the directory is the root, a trash can or inside one, or trash
     *         cans are switched off)
     */
    public String getTrashcanPath()
    {
        if (!FileSystem.isTrashEnabled() || isInTrash(m_node))
        {
            return "";
        }
        synchronized (FileSystem.LOCK)
        {
            StoreNode l_top = m_node.topLevel();
            return (l_top == null) ? "" : FileSystem.childName(l_top.fullName(), FileSystem.TRASH_NAME);
        }
    }

    //--------------------------------------------------------------- classification

    /** @return the document classes entries of the directory may have; null or empty: any class */
    public DocumentClass[] getAllowedDocumentClasses()
    {
        synchronized (FileSystem.LOCK)
        {
            return (m_node.m_allowedClasses == null) ? null : m_node.m_allowedClasses.clone();
        }
    }

    /**
     * Limits the document classes of the directory's entries (null or empty: any class).
     *
     * @throws InvalidDocumentClassDeleteActionException when a child has a class left out
     * @throws InvalidDefaultDocumentClassException when the default class is left out
     * @throws EntryWriteException, EntryLockedException
     */
    public void setAllowedDocumentClasses(DocumentClass[] p_classes) throws BridelinException
    {
        checkWriteable();
        DocumentClass[] l_classes = (p_classes == null || p_classes.length == 0) ? null : p_classes.clone();
        ClassificationManager.checkAllowedDocumentClasses(this, getDirectoryContents(false, false), l_classes);
        ClassificationManager.checkDefaultAllowedDocumentClass(this, l_classes, getDefaultAllowedDocumentClass());
        setField(FIELD_ALLOWED_CLASSES, l_classes);
    }

    /** @return the class new files of the directory get, or null */
    public DocumentClass getDefaultAllowedDocumentClass()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_defaultAllowedClass;
        }
    }

    /**
     * Sets the class new files of the directory get (null: none).
     *
     * @throws InvalidDefaultDocumentClassException when it is not an allowed class
     * @throws EntryWriteException, EntryLockedException
     */
    public void setDefaultAllowedDocumentClass(DocumentClass p_class) throws BridelinException
    {
        checkWriteable();
        ClassificationManager.checkDefaultAllowedDocumentClass(this, getAllowedDocumentClasses(), p_class);
        setField(FIELD_DEFAULT_CLASS, p_class);
    }

    //--------------------------------------------------------------- access control

    /**
     * Removes the principal's own access control entry from the directory and every entry below it.
     *
     * @throws EntryPermissionException when the context may not change the permissions of one of them
     */
    public void deleteAccessControlEntryRecursive(String p_principalID) throws BridelinException
    {
        deleteAccessControlEntry(p_principalID);
        for (FileSystemEntry l_child : getDirectoryContents(false, false))
        {
            if (l_child instanceof FileSystemDirectory)
            {
                ((FileSystemDirectory)l_child).deleteAccessControlEntryRecursive(p_principalID);
            }
            else
            {
                l_child.deleteAccessControlEntry(p_principalID);
            }
        }
    }

    //--------------------------------------------------------------- making children (FileSystem)

    /** Makes a file in the directory, or writes into an existing one (see FileSystem.createFile). */
    FileSystemFile createChildFile(CreateFileData p_data, byte[] p_content) throws BridelinException
    {
        final StoreNode l_dir = live();
        checkWriteable();
        String l_name = p_data.getName();
        StoreNode l_existing;
        synchronized (FileSystem.LOCK)
        {
            l_existing = l_dir.m_children.get(l_name);
        }
        if (l_existing != null)
        {
            if (l_existing.m_directory || !p_data.isOverwrite())
            {
                throw new DuplicateEntryException(getVirtualServer(), FileSystem.childName(getName(), l_name), m_context);
            }
            FileSystemFile l_file = (FileSystemFile)handle(l_existing, m_context);
            l_file.writeContent(p_content, p_data.getContentType());
            return l_file;
        }
        boolean l_revisionable = (p_data.getRevisionableFlag() != null) ? p_data.getRevisionableFlag().booleanValue()
                                                                        : inheritedDefault(PropertyInfos.DEFAULT_VERSIONING);
        boolean l_logging = inheritedDefault(PropertyInfos.DEFAULT_ACCESS_LOGGING);
        String l_type = p_data.getContentType();
        if (l_type == null || l_type.trim().length() == 0)
        {
            l_type = URLConnection.guessContentTypeFromName(l_name);
            if (l_type == null)
            {
                l_type = "application/octet-stream";
            }
        }
        String l_me = me();
        String l_owner = (p_data.getOwnerPrincipalID() == null || p_data.getOwnerPrincipalID().length() == 0)
                         ? l_me : p_data.getOwnerPrincipalID();
        long l_now = System.currentTimeMillis();
        StoreNode l_node;
        synchronized (FileSystem.LOCK)
        {
            FileSystem.checkQuota(l_dir, p_content.length, null, m_context);
            l_node = FileSystem.newNode(false, l_dir.m_virtualServerName, l_name);
            l_node.m_parent = l_dir;
            l_node.m_ownerID = l_owner;
            l_node.m_createdBy = l_me;
            l_node.m_lastUpdatedBy = l_me;
            l_node.m_created = l_now;
            l_node.m_lastUpdated = l_now;
            l_node.m_contentType = l_type;
            l_node.m_revisionable = l_revisionable;
            l_node.m_logging = l_logging;
            l_node.m_documentClass = l_dir.m_defaultAllowedClass;
            l_node.m_revisions.add(new StoreRevision(1, p_content, l_me, l_now));
        }
        FileSystem.attachNew(l_node, m_context);
        FileSystemFile l_file = (FileSystemFile)handle(l_node, m_context);
        l_file.logEvent("CREATE", 1, "");
        return l_file;
    }

    /** Makes a directory in this one (see FileSystem.createDirectory). */
    FileSystemDirectory createChildDirectory(String p_name, String p_ownerPrincipalID) throws BridelinException
    {
        final StoreNode l_dir = live();
        checkWriteable();
        String l_me = me();
        String l_owner = (p_ownerPrincipalID == null || p_ownerPrincipalID.length() == 0) ? l_me : p_ownerPrincipalID;
        long l_now = System.currentTimeMillis();
        StoreNode l_node;
        synchronized (FileSystem.LOCK)
        {
            if (l_dir.m_children.containsKey(p_name))
            {
                throw new DuplicateEntryException(getVirtualServer(), FileSystem.childName(getName(), p_name), m_context);
            }
            l_node = FileSystem.newNode(true, l_dir.m_virtualServerName, p_name);
            l_node.m_parent = l_dir;
            l_node.m_ownerID = l_owner;
            l_node.m_createdBy = l_me;
            l_node.m_lastUpdatedBy = l_me;
            l_node.m_created = l_now;
            l_node.m_lastUpdated = l_now;
            l_node.m_quotaProtected = l_dir.isRoot();
        }
        FileSystem.attachNew(l_node, m_context);
        return (FileSystemDirectory)handle(l_node, m_context);
    }

    /** The value of a directory default ("true"/"false") from the nearest directory up that has it. */
    private boolean inheritedDefault(BooleanPropertyInfo p_info) throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(p_info.getPropertyNamespaceName(),
                                                                                   p_info.getPropertyName(), m_context);
        if (l_def != null)
        {
            List<StoreNode> l_chain = new ArrayList<StoreNode>();
            synchronized (FileSystem.LOCK)
            {
                for (StoreNode l_cur = m_node; l_cur != null; l_cur = l_cur.m_parent)
                {
                    l_chain.add(l_cur);
                }
            }
            for (StoreNode l_cur : l_chain)
            {
                Object l_value = l_cur.m_properties.getSystemValue(l_def);
                if (l_value != null)
                {
                    return "true".equalsIgnoreCase(String.valueOf(l_value).trim());
                }
            }
        }
        return p_info.getDefaultBooleanValue();
    }
}
