/* Stand-in for the document server platform: in-memory store, what FileSystem.createDirectory needs. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

/** The data of a directory to make with FileSystem.createDirectory. */
public class CreateDirectoryData
{
    private final VirtualServer m_virtualServer;
    private final String m_parentEntryName;
    private final String m_name;
    private final String m_ownerPrincipalID;

    /**
     * @param p_parentEntryName the full name of the directory to make the directory in
     * @param p_name the new directory's base name
     * @param p_ownerPrincipalID its owner
     */
    public CreateDirectoryData(VirtualServer p_virtualServer, String p_parentEntryName, String p_name,
                               String p_ownerPrincipalID)
    {
        m_virtualServer = p_virtualServer;
        m_parentEntryName = p_parentEntryName;
        m_name = p_name;
        m_ownerPrincipalID = p_ownerPrincipalID;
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

    public String getOwnerPrincipalID()
    {
        return m_ownerPrincipalID;
    }
}
