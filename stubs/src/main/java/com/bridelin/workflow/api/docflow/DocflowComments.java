/* Stand-in for the document server platform: in-memory workflow engine (task comments). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.workflow.api.WorkflowException;

import java.util.List;

/**
 * The comments of a task, oldest first.
 */
public class DocflowComments
{
    /**
     * Internal: made by the task; p_store is the task's comment list, p_beforeChange runs before a
     * comment is added (it registers the undo).
     */
    public DocflowComments(List<DocflowComment> p_store, Runnable p_beforeChange, Object p_lock)
    {
        m_store = p_store;
        m_beforeChange = p_beforeChange;
        m_lock = p_lock;
    }

    public void addComment(String p_userID, String p_text) throws WorkflowException
    {
        if (p_text == null)
            throw new WorkflowException("A comment needs a text");
        synchronized (m_lock)
        {
            if (m_beforeChange != null)
                m_beforeChange.run();
            m_store.add(new DocflowComment(p_userID, p_text, System.currentTimeMillis()));
        }
    }

    public DocflowComment[] getComments()
    {
        synchronized (m_lock)
        {
            return m_store.toArray(new DocflowComment[m_store.size()]);
        }
    }

    private final List<DocflowComment> m_store;
    private final Runnable m_beforeChange;
    private final Object m_lock;
}
