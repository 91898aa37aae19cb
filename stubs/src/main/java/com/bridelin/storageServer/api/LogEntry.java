/* Stand-in for the document server platform: in-memory store, one access log record of a file. */
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

/**
 * One event in the access log of a file with logging on (FileSystemFile.setFileLogging): the action
 * (CREATE, READ, WRITE, MOVE_FROM, MOVE_TO, COPY_TO, DELETE, RESTORE, LOCK, UNLOCK, CHECKOUT,
 * CHECKIN, UNCHECKOUT, VERSION_DELETE, PROPERTY_CHANGE), who did it, when and from where.
 */
public class LogEntry
{
    private final String m_action;
    private final String m_principalID;
    private final String m_userID;
    private final String m_location;
    private final String m_displayName;
    private final long m_timestamp;
    private final String m_ipAddress;
    private final String m_entryName;
    private final int m_entryVersion;
    private final String m_extraInfo;

    LogEntry(String p_action, String p_principalID, String p_userID, String p_location, String p_displayName,
             long p_timestamp, String p_ipAddress, String p_entryName, int p_entryVersion, String p_extraInfo)
    {
        m_action = p_action;
        m_principalID = p_principalID;
        m_userID = p_userID;
        m_location = p_location;
        m_displayName = p_displayName;
        m_timestamp = p_timestamp;
        m_ipAddress = p_ipAddress;
        m_entryName = p_entryName;
        m_entryVersion = p_entryVersion;
        m_extraInfo = p_extraInfo;
    }

    public String getAction()
    {
        return m_action;
    }

    public String getAccessingUserPrincipalID()
    {
        return m_principalID;
    }

    public String getAccessingUserID()
    {
        return m_userID;
    }

    public String getAccessingUserLocation()
    {
        return m_location;
    }

    public String getAccessingDisplayName()
    {
        return m_displayName;
    }

    public Timestamp getAccessTimestamp()
    {
        return new Timestamp(m_timestamp);
    }

    /** @return the address of the request's client ("" when the work did not come from a request) */
    public String getAccessIPAddress()
    {
        return m_ipAddress;
    }

    /** @return the entry's name (for MOVE_FROM the new name, for COPY_TO the copied entry's name) */
    public String getEntryName()
    {
        return m_entryName;
    }

    /** @return the file version concerned, -1 when none */
    public int getEntryVersion()
    {
        return m_entryVersion;
    }

    /** @return extra data (for MOVE_FROM the old name, for COPY_TO the copy's name), "" when none */
    public String getExtraInfo()
    {
        return m_extraInfo;
    }
}
