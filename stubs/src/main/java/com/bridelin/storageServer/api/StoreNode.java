/* Stand-in for the document server platform: in-memory store, the data of one stored entry. */
package com.bridelin.storageServer.api;

import com.bridelin.fileSystem.CommentImpl;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.RetentionSchedule;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.properties.api.PropertyStore;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Internal: one stored entry (directory or file). The handles handed to callers
 * (FileSystemEntry and its subclasses) point at a node; every field is guarded by FileSystem.LOCK.
 */
final class StoreNode
{
    final long m_id;
    final boolean m_directory;
    final String m_virtualServerName;

    /** base name ("" for the root) */
    String m_baseName;
    StoreNode m_parent;
    /** children by base name (directories only) */
    final TreeMap<String, StoreNode> m_children;
    /** true once permanently deleted (taken out of the tree and the index) */
    boolean m_removed;

    String m_ownerID;
    String m_createdBy;
    String m_lastUpdatedBy;
    long m_created;
    long m_lastUpdated;
    String m_contentType;
    String m_description = "";
    /** comment sharing: "s" shared with every reader, "p" private to those who may change permissions */
    String m_commentSharing = "s";
    /** name the entry had before it was moved to a trash can (null when not in one) */
    String m_preMoveName;

    final PropertyStore m_properties;
    final List<LockEntry> m_locks = new ArrayList<LockEntry>();
    final List<CommentImpl> m_comments = new ArrayList<CommentImpl>();
    final List<String> m_tags = new ArrayList<String>();
    /** access control records (see AccessControlEntry) */
    final List<AccessControlEntry> m_acl = new ArrayList<AccessControlEntry>();
    final List<Subscription> m_subscriptions = new ArrayList<Subscription>();

    DocumentClass m_documentClass;

    // directories
    DocumentClass[] m_allowedClasses;
    DocumentClass m_defaultAllowedClass;
    /** quota in bytes, -1 for none */
    long m_quota = -1;
    boolean m_quotaProtected;

    // files
    final List<StoreRevision> m_revisions = new ArrayList<StoreRevision>();
    boolean m_revisionable;
    /** principal that checked the file out in place (null when checked in) */
    String m_checkedOutBy;
    boolean m_logging;
    final List<LogEntry> m_logs = new ArrayList<LogEntry>();
    java.sql.Timestamp m_expiration;
    boolean m_permanent;
    RetentionSchedule m_retentionSchedule;

    StoreNode(long p_id, boolean p_directory, String p_virtualServerName, String p_baseName, PropertyStore.Guard p_guard)
    {
        m_id = p_id;
        m_directory = p_directory;
        m_virtualServerName = p_virtualServerName;
        m_baseName = p_baseName;
        m_children = p_directory ? new TreeMap<String, StoreNode>() : null;
        m_properties = new PropertyStore(p_guard);
    }

    /** @return the full name ("/" for the root) */
    String fullName()
    {
        if (m_parent == null)
        {
            return "/";
        }
        String l_parent = m_parent.fullName();
        return "/".equals(l_parent) ? "/" + m_baseName : l_parent + "/" + m_baseName;
    }

    boolean isRoot()
    {
        return m_parent == null;
    }

    boolean isTopLevel()
    {
        return m_parent != null && m_parent.m_parent == null;
    }

    /** @return the top-level directory holding the node (the node itself when top-level; null for the root) */
    StoreNode topLevel()
    {
        StoreNode l_cur = this;
        while (l_cur.m_parent != null && l_cur.m_parent.m_parent != null)
        {
            l_cur = l_cur.m_parent;
        }
        return l_cur.m_parent == null ? null : l_cur;
    }

    /** @return true when p_other is this node or one of its ancestors */
    boolean isSelfOrDescendantOf(StoreNode p_other)
    {
        for (StoreNode l_cur = this; l_cur != null; l_cur = l_cur.m_parent)
        {
            if (l_cur == p_other)
            {
                return true;
            }
        }
        return false;
    }

    /** @return the latest revision of a file, or null */
    StoreRevision latestRevision()
    {
        return m_revisions.isEmpty() ? null : m_revisions.get(m_revisions.size() - 1);
    }

    /** @return the revision with that version number, or null */
    StoreRevision revision(int p_version)
    {
        for (StoreRevision l_rev : m_revisions)
        {
            if (l_rev.m_version == p_version)
            {
                return l_rev;
            }
        }
        return null;
    }

    /** @return the bytes the subtree takes (every revision of every file) */
    long storageUsed()
    {
        if (!m_directory)
        {
            long l_size = 0;
            for (StoreRevision l_rev : m_revisions)
            {
                l_size += l_rev.m_content.length;
            }
            return l_size;
        }
        long l_size = 0;
        for (StoreNode l_child : m_children.values())
        {
            l_size += l_child.storageUsed();
        }
        return l_size;
    }

    /** Adds the subtree's nodes (this one first) to the list. */
    void collect(List<StoreNode> p_nodes)
    {
        p_nodes.add(this);
        if (m_directory)
        {
            for (StoreNode l_child : m_children.values())
            {
                l_child.collect(p_nodes);
            }
        }
    }
}
