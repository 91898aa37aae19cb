/* Stand-in for the document server platform: in-memory store, one version of a file. */
package com.bridelin.storageServer.api;

/** Internal: one version of a file's content, guarded by FileSystem.LOCK. */
final class StoreRevision
{
    /** version number, unique within the file, growing from 1 */
    final int m_version;
    byte[] m_content;
    String m_createdBy;
    long m_created;

    StoreRevision(int p_version, byte[] p_content, String p_createdBy, long p_created)
    {
        m_version = p_version;
        m_content = p_content;
        m_createdBy = p_createdBy;
        m_created = p_created;
    }
}
