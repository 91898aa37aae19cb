/* Stand-in for the document server platform: in-memory workflow engine (search result). */
package com.bridelin.workflow.api.docflow;

/**
 * What a workflow or task search found: the objects (at most the maximum asked for; none when
 * only the count was asked for) and the number of all matches.
 */
public class SearchResult
{
    /** Internal: made by WorkflowManager. */
    public SearchResult(WorkflowInstance[] p_workflows, int p_allWorkflows, WorkflowTaskInstance[] p_tasks, int p_allTasks)
    {
        m_workflows = p_workflows == null ? new WorkflowInstance[0] : p_workflows;
        m_tasks = p_tasks == null ? new WorkflowTaskInstance[0] : p_tasks;
        m_allWorkflows = p_allWorkflows;
        m_allTasks = p_allTasks;
    }

    public WorkflowInstance[] getFoundWorkflows()
    {
        return m_workflows;
    }

    public WorkflowTaskInstance[] getFoundTasks()
    {
        return m_tasks;
    }

    public int getNumberOfAllMatchingWorkflows()
    {
        return m_allWorkflows;
    }

    public int getNumberOfAllMatchingTasks()
    {
        return m_allTasks;
    }

    private final WorkflowInstance[] m_workflows;
    private final WorkflowTaskInstance[] m_tasks;
    private final int m_allWorkflows;
    private final int m_allTasks;
}
