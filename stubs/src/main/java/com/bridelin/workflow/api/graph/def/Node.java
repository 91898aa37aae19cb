/* Stand-in for the document server platform: in-memory workflow engine (process definition graph). */
package com.bridelin.workflow.api.graph.def;

import com.bridelin.workflow.api.WorkflowException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A node of a process definition: the start node, the end node, a fork, a join or a task node
 * ({@link TaskNode}). Leaving transitions keep the order in which they were made.
 */
public class Node
{
    /** Internal node kinds. */
    public static final int KIND_START = 1;
    public static final int KIND_END = 2;
    public static final int KIND_FORK = 3;
    public static final int KIND_JOIN = 4;
    public static final int KIND_TASK = 5;

    /** Name given to a transition made without a name, when the node has none of that name yet. */
    static final String DEFAULT_TRANSITION_NAME = "DF_TRANS";

    Node(ProcessDefinition p_definition, String p_name, int p_kind)
    {
        m_definition = p_definition;
        m_name = p_name;
        m_kind = p_kind;
    }

    public String getName()
    {
        return m_name;
    }

    /** Internal: one of the KIND_ constants. */
    public int getKind()
    {
        return m_kind;
    }

    /** Internal: the definition holding this node. */
    public ProcessDefinition getProcessDefinition()
    {
        return m_definition;
    }

    /**
     * Returns the first leaving transition with that name, or null.
     */
    public Transition getLeavingTransition(String p_name)
    {
        if (p_name == null)
            return null;
        for (Transition l_trans : m_leaving)
        {
            if (p_name.equals(l_trans.getName()))
                return l_trans;
        }
        return null;
    }

    public boolean hasLeavingTransition(String p_name)
    {
        return getLeavingTransition(p_name) != null;
    }

    /**
     * Returns the first leaving transition that ends in p_node, or null.
     */
    public Transition getLeavingTransitionToNode(Node p_node)
    {
        for (Transition l_trans : m_leaving)
        {
            if (l_trans.getTo() == p_node)
                return l_trans;
        }
        return null;
    }

    public Transition[] getLeavingTransitions()
    {
        return m_leaving.toArray(new Transition[m_leaving.size()]);
    }

    /** Internal: the transitions that end in this node. */
    public Transition[] getArrivingTransitions()
    {
        List<Transition> l_result = new ArrayList<Transition>();
        for (Node l_node : m_definition.getNodeList())
        {
            for (Transition l_trans : l_node.m_leaving)
            {
                if (l_trans.getTo() == this)
                    l_result.add(l_trans);
            }
        }
        return l_result.toArray(new Transition[l_result.size()]);
    }

    /**
     * The distinct target nodes of the leaving transitions, in transition order.
     */
    public Node[] getSuccessorNodes()
    {
        Set<Node> l_nodes = new LinkedHashSet<Node>();
        for (Transition l_trans : m_leaving)
            l_nodes.add(l_trans.getTo());
        return l_nodes.toArray(new Node[l_nodes.size()]);
    }

    /**
     * Makes a transition to p_node named "DF_TRANS", or named after the target node when this node
     * already has a "DF_TRANS" transition.
     */
    public Transition makeTransitionToNode(Node p_node) throws WorkflowException
    {
        String l_name = DEFAULT_TRANSITION_NAME;
        if (p_node != null && hasLeavingTransition(l_name))
            l_name = p_node.getName();
        return makeTransitionToNode(p_node, l_name);
    }

    public Transition makeTransitionToNode(Node p_node, String p_name) throws WorkflowException
    {
        if (p_node == null)
            throw new WorkflowException("Cannot make a transition from node " + m_name + " to no node");
        if (p_node.m_definition != m_definition)
            throw new WorkflowException("Cannot make a transition from node " + m_name + " to a node of another definition");
        if (m_kind == KIND_END)
            throw new WorkflowException("The end node cannot have leaving transitions");
        if (p_node.m_kind == KIND_START)
            throw new WorkflowException("No transition may lead to the start node");
        if (p_name == null || p_name.length() == 0)
            p_name = DEFAULT_TRANSITION_NAME;
        Transition l_trans = new Transition(p_name, this, p_node);
        m_leaving.add(l_trans);
        return l_trans;
    }

    public void removeTransition(Transition p_transition)
    {
        if (p_transition == null)
            return;
        for (int i = 0; i < m_leaving.size(); i++)
        {
            if (m_leaving.get(i) == p_transition)
            {
                m_leaving.remove(i);
                return;
            }
        }
    }

    @Override
    public String toString()
    {
        return m_name;
    }

    private final ProcessDefinition m_definition;
    private final String m_name;
    private final int m_kind;
    private final List<Transition> m_leaving = new ArrayList<Transition>();
}
