/* Stand-in for the document server platform: in-memory workflow engine (process definition graph). */
package com.bridelin.workflow.api.graph.def;

/**
 * A named, directed edge between two nodes of a process definition.
 */
public class Transition
{
    Transition(String p_name, Node p_from, Node p_to)
    {
        m_name = p_name;
        m_from = p_from;
        m_to = p_to;
    }

    public String getName()
    {
        return m_name;
    }

    public Node getTo()
    {
        return m_to;
    }

    /** Internal: the node the transition leaves. */
    public Node getFrom()
    {
        return m_from;
    }

    @Override
    public String toString()
    {
        return m_from.getName() + " -[" + m_name + "]-> " + m_to.getName();
    }

    private final String m_name;
    private final Node m_from;
    private final Node m_to;
}
