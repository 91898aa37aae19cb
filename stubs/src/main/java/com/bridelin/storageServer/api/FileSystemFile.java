/* Stand-in for the document server platform: in-memory store, a file with versions. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.VersionException;
import com.bridelin.storageServer.api.classification.RetentionSchedule;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A file of the store: a list of versions (numbered from 1; a version number is also its version
 * ID). A file that keeps versions (revisionable) gets a new version for each new content, others
 * have their content replaced. A handle reads its target version (setFileVersionTarget), the
 * latest one unless another was chosen. Checking a file out in place adds a working version that
 * new content goes into until it is checked in (kept) or the check-out is undone (dropped).
 */
public abstract class FileSystemFile extends FileSystemEntry
{
    /** the version this handle reads; -1 for the latest */
    private volatile int m_targetVersion = -1;

    protected FileSystemFile(Binding p_binding)
    {
        super(p_binding);
    }

    /** @return the target revision (caller holds LOCK), or null when the file has none */
    StoreRevision target()
    {
        if (m_targetVersion > 0)
        {
            StoreRevision l_rev = m_node.revision(m_targetVersion);
            if (l_rev != null)
            {
                return l_rev;
            }
        }
        return m_node.latestRevision();
    }

    /** @return the size of the target version in bytes */
    public long getEntrySize()
    {
        synchronized (FileSystem.LOCK)
        {
            StoreRevision l_rev = target();
            return (l_rev == null) ? 0 : l_rev.m_content.length;
        }
    }

    //--------------------------------------------------------------- versions

    /** @return the target version's number (the latest unless setFileVersionTarget chose another) */
    public int getFileVersion()
    {
        synchronized (FileSystem.LOCK)
        {
            StoreRevision l_rev = target();
            return (l_rev == null) ? 0 : l_rev.m_version;
        }
    }

    /** @return the latest version's number */
    public int getLatestFileVersion()
    {
        synchronized (FileSystem.LOCK)
        {
            StoreRevision l_rev = m_node.latestRevision();
            return (l_rev == null) ? 0 : l_rev.m_version;
        }
    }

    /** @return the version IDs (equal to the version numbers), newest first */
    public int[] getFileVersionIDs()
    {
        synchronized (FileSystem.LOCK)
        {
            int[] l_ret = new int[m_node.m_revisions.size()];
            for (int i = 0; i < l_ret.length; i++)
            {
                l_ret[i] = m_node.m_revisions.get(l_ret.length - 1 - i).m_version;
            }
            return l_ret;
        }
    }

    /**
     * Makes the handle read (and deleteFileVersion act on) that version.
     *
     * @throws RevisionNotFoundException when the file has no such version
     */
    public void setFileVersionTarget(int p_version) throws BridelinException
    {
        synchronized (FileSystem.LOCK)
        {
            if (m_node.revision(p_version) == null)
            {
                throw new RevisionNotFoundException("No version " + p_version + " of " + m_node.fullName(), m_context);
            }
        }
        m_targetVersion = p_version;
    }

    /** @return the principal that made the target version */
    public String getFileVersionCreatedBy()
    {
        synchronized (FileSystem.LOCK)
        {
            StoreRevision l_rev = target();
            return (l_rev == null) ? null : l_rev.m_createdBy;
        }
    }

    /** @return when the target version was made */
    public Timestamp getFileVersionCreationTimestamp()
    {
        synchronized (FileSystem.LOCK)
        {
            StoreRevision l_rev = target();
            return (l_rev == null) ? null : new Timestamp(l_rev.m_created);
        }
    }

    /** @return the target version's size in bytes */
    public long getSizeOfFileVersion()
    {
        return getEntrySize();
    }

    /**
     * Deletes the target version; the handle then targets the latest version.
     *
     * @throws VersionException when it is the only version or the working version of a check-out
     * @throws EntryWriteException, EntryLockedException
     */
    public void deleteFileVersion() throws BridelinException
    {
        final StoreNode l_node = live();
        checkWriteable();
        final StoreRevision l_rev;
        final int l_pos;
        synchronized (FileSystem.LOCK)
        {
            l_rev = target();
            if (l_rev == null || l_node.m_revisions.size() < 2)
            {
                throw new VersionException("The only version of " + l_node.fullName() + " cannot be deleted", m_context);
            }
            if (l_node.m_checkedOutBy != null && l_rev == l_node.latestRevision())
            {
                throw new VersionException("The working version of a checked-out file cannot be deleted", m_context);
            }
            l_pos = l_node.m_revisions.indexOf(l_rev);
            l_node.m_revisions.remove(l_pos);
        }
        m_targetVersion = -1;
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    if (!l_node.m_revisions.contains(l_rev))
                    {
                        l_node.m_revisions.add(Math.min(l_pos, l_node.m_revisions.size()), l_rev);
                    }
                }
            }
        });
        logEvent("VERSION_DELETE", l_rev.m_version, "");
    }

    /** Changes when the target version was made (EntryWriteException, EntryLockedException). */
    public void changeFileVersionCreationTimestamp(Timestamp p_timestamp) throws BridelinException
    {
        changeTargetRevision(p_timestamp, null);
    }

    /** Changes who made the target version (EntryWriteException, EntryLockedException). */
    public void changeFileVersionCreatedBy(String p_principalID) throws BridelinException
    {
        changeTargetRevision(null, p_principalID);
    }

    private void changeTargetRevision(Timestamp p_timestamp, String p_principalID) throws BridelinException
    {
        live();
        checkWriteable();
        final StoreRevision l_rev;
        final long l_oldCreated;
        final String l_oldCreatedBy;
        synchronized (FileSystem.LOCK)
        {
            l_rev = target();
            if (l_rev == null)
            {
                return;
            }
            l_oldCreated = l_rev.m_created;
            l_oldCreatedBy = l_rev.m_createdBy;
            if (p_timestamp != null)
            {
                l_rev.m_created = p_timestamp.getTime();
            }
            if (p_principalID != null)
            {
                l_rev.m_createdBy = p_principalID;
            }
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_rev.m_created = l_oldCreated;
                    l_rev.m_createdBy = l_oldCreatedBy;
                }
            }
        });
    }

    /** Changes when the file was made (EntryWriteException, EntryLockedException). */
    public void changeCreationTimestamp(Timestamp p_timestamp) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_CREATED, Long.valueOf(p_timestamp == null ? System.currentTimeMillis() : p_timestamp.getTime()));
    }

    /** Changes who made the file (EntryWriteException, EntryLockedException). */
    public void changeEntryCreatedBy(String p_principalID) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_CREATED_BY, p_principalID);
    }

    /** Changes who last changed the file (EntryWriteException, EntryLockedException). */
    public void changeEntryLastUpdatedBy(String p_principalID) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_LAST_UPDATED_BY, p_principalID);
    }

    /** Changes when the file was last changed (EntryWriteException, EntryLockedException). */
    public void changeLastUpdateTimestamp(Timestamp p_timestamp) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_LAST_UPDATED, Long.valueOf(p_timestamp == null ? System.currentTimeMillis() : p_timestamp.getTime()));
    }

    /** @return true when new content makes a new version */
    public boolean isRevisionable()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_revisionable;
        }
    }

    /** Turns versioning on or off (the versions made so far stay). EntryWriteException, EntryLockedException. */
    public void setFileRevisionable(boolean p_revisionable) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_REVISIONABLE, Boolean.valueOf(p_revisionable));
    }

    //--------------------------------------------------------------- check-out in place

    /** @return true while the file is checked out */
    public boolean isCheckedOut()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_checkedOutBy != null;
        }
    }

    /** @return true while the file is checked out in place (the only kind of check-out here) */
    public boolean isCheckedOutInPlace()
    {
        return isCheckedOut();
    }

    /**
     * Checks the file out: a working version (a copy of the latest content, made by the context's
     * user) is added, and new content replaces it until check-in.
     *
     * @throws VersionException when the file does not keep versions or is checked out already
     * @throws QuotaExceededException when the copy would exceed a quota
     * @throws EntryWriteException, EntryLockedException
     */
    public void doCheckOutInPlace() throws BridelinException
    {
        final StoreNode l_node = live();
        checkWriteable();
        final String l_me = me();
        final StoreRevision l_working;
        synchronized (FileSystem.LOCK)
        {
            if (!l_node.m_revisionable)
            {
                throw new VersionException(l_node.fullName() + " does not keep versions", m_context);
            }
            if (l_node.m_checkedOutBy != null)
            {
                throw new VersionException(l_node.fullName() + " is checked out already", m_context);
            }
            StoreRevision l_latest = l_node.latestRevision();
            byte[] l_content = (l_latest == null) ? new byte[0] : l_latest.m_content;
            FileSystem.checkQuota(l_node.m_parent, l_content.length, null, m_context);
            l_working = new StoreRevision((l_latest == null) ? 1 : l_latest.m_version + 1, l_content, l_me,
                                          System.currentTimeMillis());
            l_node.m_revisions.add(l_working);
            l_node.m_checkedOutBy = l_me;
        }
        m_targetVersion = -1;
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_node.m_revisions.remove(l_working);
                    if (l_me.equals(l_node.m_checkedOutBy))
                    {
                        l_node.m_checkedOutBy = null;
                    }
                }
            }
        });
        logEvent("CHECKOUT", l_working.m_version, "");
    }

    /**
     * Checks the file in: the working version is kept as the latest version.
     *
     * @throws VersionException when the file is not checked out
     * @throws EntryWriteException, EntryLockedException
     */
    public void doCheckInInPlace() throws BridelinException
    {
        final StoreNode l_node = live();
        checkWriteable();
        final String l_by;
        synchronized (FileSystem.LOCK)
        {
            l_by = l_node.m_checkedOutBy;
            if (l_by == null)
            {
                throw new VersionException(l_node.fullName() + " is not checked out", m_context);
            }
            l_node.m_checkedOutBy = null;
        }
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    l_node.m_checkedOutBy = l_by;
                }
            }
        });
        markUpdated();
        logEvent("CHECKIN", getLatestFileVersion(), "");
    }

    /**
     * Undoes the check-out: the working version is dropped.
     *
     * @throws VersionException when the file is not checked out
     * @throws EntryWriteException, EntryLockedException
     */
    public void unCheckOut() throws BridelinException
    {
        final StoreNode l_node = live();
        checkWriteable();
        final String l_by;
        final StoreRevision l_working;
        synchronized (FileSystem.LOCK)
        {
            l_by = l_node.m_checkedOutBy;
            if (l_by == null)
            {
                throw new VersionException(l_node.fullName() + " is not checked out", m_context);
            }
            l_working = l_node.latestRevision();
            if (l_working != null && l_node.m_revisions.size() > 1)
            {
                l_node.m_revisions.remove(l_working);
            }
            l_node.m_checkedOutBy = null;
        }
        m_targetVersion = -1;
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    if (l_working != null && !l_node.m_revisions.contains(l_working))
                    {
                        l_node.m_revisions.add(l_working);
                    }
                    l_node.m_checkedOutBy = l_by;
                }
            }
        });
        logEvent("UNCHECKOUT", -1, "");
    }

    //--------------------------------------------------------------- content

    /**
     * Internal: new content for the file: a new version when it keeps versions (the working
     * version when checked out), else the latest version's content is replaced.
     *
     * @param p_contentType the new MIME type, or null/empty to keep it
     * @throws QuotaExceededException, EntryWriteException, EntryLockedException
     */
    public void writeContent(final byte[] p_content, String p_contentType) throws BridelinException
    {
        final StoreNode l_node = live();
        checkWriteable();
        final String l_me = me();
        final long l_now = System.currentTimeMillis();
        final StoreRevision l_changed;
        final byte[] l_oldContent;
        final boolean l_added;
        synchronized (FileSystem.LOCK)
        {
            StoreRevision l_latest = l_node.latestRevision();
            l_added = l_latest == null || (l_node.m_revisionable && l_node.m_checkedOutBy == null);
            long l_growth = l_added ? p_content.length : p_content.length - l_latest.m_content.length;
            FileSystem.checkQuota(l_node.m_parent, l_growth, null, m_context);
            if (l_added)
            {
                l_changed = new StoreRevision((l_latest == null) ? 1 : l_latest.m_version + 1, p_content, l_me, l_now);
                l_node.m_revisions.add(l_changed);
                l_oldContent = null;
            }
            else
            {
                l_changed = l_latest;
                l_oldContent = l_latest.m_content;
                l_latest.m_content = p_content;
            }
        }
        m_targetVersion = -1;
        FileSystem.undo(m_context, new Runnable()
        {
            public void run()
            {
                synchronized (FileSystem.LOCK)
                {
                    if (l_added)
                    {
                        l_node.m_revisions.remove(l_changed);
                    }
                    else
                    {
                        l_changed.m_content = l_oldContent;
                    }
                }
            }
        });
        if (p_contentType != null && p_contentType.trim().length() > 0)
        {
            setField(FIELD_CONTENT_TYPE, p_contentType);
        }
        markUpdated();
        logEvent("WRITE", l_changed.m_version, "");
    }

    /** @return the MIME type without parameters (e.g. "text/html" for "text/html; charset=UTF-8") */
    public String getFileMimeType()
    {
        String l_type = getFileContentType();
        if (l_type == null)
        {
            return null;
        }
        int l_semi = l_type.indexOf(';');
        return ((l_semi >= 0) ? l_type.substring(0, l_semi) : l_type).trim();
    }

    /** @return the content of the target version (EntryReadException unless readable) */
    public InputStream getContentInputStream() throws BridelinException
    {
        byte[] l_content = readContent(getFileVersion());
        return new java.io.ByteArrayInputStream(l_content == null ? new byte[0] : l_content);
    }

    /** Internal: new content from a stream (read fully and closed); see writeContent. */
    public void setContent(InputStream p_content, String p_contentType) throws BridelinException
    {
        writeContent(FileSystem.readAll(p_content, m_context), p_contentType);
    }

    /**
     * Internal: the content of a version (EntryReadException unless readable).
     *
     * @return the bytes (shared: do not change them), or null when there is no such version
     */
    protected byte[] readContent(int p_version) throws BridelinException
    {
        checkReadable();
        synchronized (FileSystem.LOCK)
        {
            StoreRevision l_rev = m_node.revision(p_version);
            return (l_rev == null) ? null : l_rev.m_content;
        }
    }

    /** Internal: the version numbers, oldest first. */
    protected int[] versionNumbers()
    {
        synchronized (FileSystem.LOCK)
        {
            int[] l_ret = new int[m_node.m_revisions.size()];
            for (int i = 0; i < l_ret.length; i++)
            {
                l_ret[i] = m_node.m_revisions.get(i).m_version;
            }
            return l_ret;
        }
    }

    //--------------------------------------------------------------- access logging

    /** @return true when the file logs its accesses */
    public boolean isLogging()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_logging;
        }
    }

    /** Turns access logging on or off (EntryWriteException, EntryLockedException). */
    public void setFileLogging(boolean p_logging) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_LOGGING, Boolean.valueOf(p_logging));
    }

    /** @return the file's access log, oldest first (EntryReadException unless readable) */
    public LogEntry[] getFileLifecycleAccessLogs() throws BridelinException
    {
        checkReadable();
        synchronized (FileSystem.LOCK)
        {
            List<LogEntry> l_logs = new ArrayList<LogEntry>(m_node.m_logs);
            return l_logs.toArray(new LogEntry[l_logs.size()]);
        }
    }

    //--------------------------------------------------------------- description and retention

    /** @return the file's description ("" when it has none) */
    public String getDescription() throws BridelinException
    {
        synchronized (FileSystem.LOCK)
        {
            return (m_node.m_description == null) ? "" : m_node.m_description;
        }
    }

    /** Sets the description (EntryWriteException, EntryLockedException). */
    public void setDescription(String p_description) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_DESCRIPTION, (p_description == null) ? "" : p_description);
    }

    /** @return when the file expires, or null */
    public Timestamp getExpirationTimestamp()
    {
        synchronized (FileSystem.LOCK)
        {
            return (m_node.m_expiration == null) ? null : new Timestamp(m_node.m_expiration.getTime());
        }
    }

    /** Sets when the file expires; null for never (EntryWriteException, EntryLockedException). */
    public void setExpirationTimestamp(Timestamp p_expiration) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_EXPIRATION, (p_expiration == null) ? null : new Timestamp(p_expiration.getTime()));
    }

    /** @return true when the file is kept for ever (never expires) */
    public boolean isPermanent()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_permanent;
        }
    }

    /** Marks the file as kept for ever, or not (EntryWriteException, EntryLockedException). */
    public void setPermanent(boolean p_permanent) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_PERMANENT, Boolean.valueOf(p_permanent));
    }

    /** @return the file's retention schedule, or null */
    public RetentionSchedule getRetentionSchedule()
    {
        synchronized (FileSystem.LOCK)
        {
            return m_node.m_retentionSchedule;
        }
    }

    /**
     * Gives the file a retention schedule (null removes it); with a schedule the file expires at
     * the time the schedule gives from the file's creation.
     *
     * @throws EntryWriteException, EntryLockedException
     */
    public void setRetentionSchedule(RetentionSchedule p_schedule) throws BridelinException
    {
        checkWriteable();
        setField(FIELD_RETENTION, p_schedule);
        if (p_schedule != null)
        {
            setField(FIELD_EXPIRATION, p_schedule.getExpirationTimestamp(getCreationTimestamp()));
        }
    }
}
