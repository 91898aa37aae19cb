/* Stand-in for the document server platform: in-memory store, what FileSystem.createFile needs. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

import java.io.InputStream;

/** The data of a file to make with FileSystem.createFile. */
public class CreateFileData
{
    private final VirtualServer m_virtualServer;
    private final String m_parentEntryName;
    private final String m_name;
    private final String m_contentType;
    private final String m_ownerPrincipalID;
    private final InputStream m_content;
    private boolean m_overwrite = false;
    private Boolean m_revisionable = null;
    private boolean m_bandwidthUsed = false;

    /**
     * @param p_parentEntryName the full name of the directory to make the file in
     * @param p_name the file's base name
     * @param p_contentType the MIME type (null or empty: guessed from the name)
     * @param p_ownerPrincipalID the owner of a new file
     * @param p_content the content (read fully and closed by createFile)
     */
    public CreateFileData(VirtualServer p_virtualServer, String p_parentEntryName, String p_name, String p_contentType,
                          String p_ownerPrincipalID, InputStream p_content)
    {
        m_virtualServer = p_virtualServer;
        m_parentEntryName = p_parentEntryName;
        m_name = p_name;
        m_contentType = p_contentType;
        m_ownerPrincipalID = p_ownerPrincipalID;
        m_content = p_content;
    }

    public VirtualServer getVirtualServer()
    {
        return m_virtualServer;
    }

    public String getParentEntryName()
    {
        return m_parentEntryName;
    }

    public String getName()
    {
        return m_name;
    }

    /** Internal: the MIME type given (may be null). */
    public String getContentType()
    {
        return m_contentType;
    }

    /** Internal: the owner of a new file. */
    public String getOwnerPrincipalID()
    {
        return m_ownerPrincipalID;
    }

    /** Internal: the content stream. */
    public InputStream getInputStream()
    {
        return m_content;
    }

    /** true: an existing file of that name gets the content (default false: DuplicateEntryException). */
    public void setOverwriteFlag(boolean p_overwrite)
    {
        m_overwrite = p_overwrite;
    }

    /** Internal: the overwrite flag. */
    public boolean isOverwrite()
    {
        return m_overwrite;
    }

    /** Whether a new file keeps versions (when not called, the directory's default decides). */
    public void setRevisionableFlag(boolean p_revisionable)
    {
        m_revisionable = Boolean.valueOf(p_revisionable);
    }

    /** Internal: the versioning flag, or null when the directory's default decides. */
    public Boolean getRevisionableFlag()
    {
        return m_revisionable;
    }

    /** true: the upload counts against the user's bandwidth limit. */
    public void setBandwidthUsedFlag(boolean p_bandwidthUsed)
    {
        m_bandwidthUsed = p_bandwidthUsed;
    }

    /** Internal: the bandwidth flag. */
    public boolean isBandwidthUsed()
    {
        return m_bandwidthUsed;
    }
}
