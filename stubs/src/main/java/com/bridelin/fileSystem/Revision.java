/* Stand-in for the document server platform: in-memory store, one version of a file's content. */
package com.bridelin.fileSystem;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

import java.io.IOException;
import java.io.OutputStream;

/** The content of one version of a file, as read by File.getRevision. */
public class Revision
{
    private final byte[] m_content;
    private final Context m_context;

    /** Internal: made by File.getRevision (the content array is not changed afterwards). */
    public Revision(byte[] p_content, Context p_context)
    {
        m_content = p_content;
        m_context = p_context;
    }

    /** @return the size of the content in bytes */
    public long getSize()
    {
        return m_content.length;
    }

    /**
     * Writes part of the content to a stream.
     *
     * @param p_offset where to start
     * @param p_length how many bytes (cut at the end of the content)
     * @param p_decrypt, p_decompress, p_logAccess kept for the interface: the store keeps content
     *        plain and does not log reads
     */
    public void getBytes(OutputStream p_out, long p_offset, long p_length, boolean p_decrypt, boolean p_decompress,
                         boolean p_logAccess)
        throws BridelinException
    {
        int l_start = (int)Math.max(0, Math.min(p_offset, m_content.length));
        int l_length = (int)Math.max(0, Math.min(p_length, m_content.length - l_start));
        try
        {
            p_out.write(m_content, l_start, l_length);
        }
        catch (IOException l_e)
        {
            throw new StorageServerException("Cannot write the content: " + l_e.getMessage(), l_e, m_context);
        }
    }
}
