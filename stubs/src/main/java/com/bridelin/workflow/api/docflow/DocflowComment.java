/* Stand-in for the document server platform: in-memory workflow engine (task comments). */
package com.bridelin.workflow.api.docflow;

import java.sql.Timestamp;

/**
 * One comment on a task: who wrote it (a principal ID; "NO_USER@PUBLIC" marks a system note),
 * what and when.
 */
public class DocflowComment
{
    /** Internal: made by DocflowComments. */
    public DocflowComment(String p_userID, String p_content, long p_time)
    {
        m_userID = p_userID;
        m_content = p_content;
        m_time = p_time;
    }

    public String getUserID()
    {
        return m_userID;
    }

    public String getCommentContent()
    {
        return m_content;
    }

    /** Internal: when the comment was added. */
    public Timestamp getTimestamp()
    {
        return new Timestamp(m_time);
    }

    private final String m_userID;
    private final String m_content;
    private final long m_time;
}
