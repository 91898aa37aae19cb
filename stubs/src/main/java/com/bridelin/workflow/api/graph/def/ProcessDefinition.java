/* Stand-in for the document server platform: in-memory workflow engine (process definition graph). */
package com.bridelin.workflow.api.graph.def;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.VariableValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A process definition: a graph of nodes from the start node to the end node joined by named
 * transitions, and the declared process variables with their default values. Created by
 * {@link DefinitionFactory#createDefinition(String)} with its start and end nodes.
 */
public class ProcessDefinition
{
    ProcessDefinition(String p_name)
    {
        m_name = p_name;
        m_label = p_name;
        m_start = new Node(this, START_NODE_NAME, Node.KIND_START);
        m_end = new Node(this, END_NODE_NAME, Node.KIND_END);
        m_nodes.put(m_start.getName(), m_start);
        m_nodes.put(m_end.getName(), m_end);
    }

    /** Internal: the name given at creation. */
    public String getName()
    {
        return m_name;
    }

    public void setLabel(String p_label)
    {
        m_label = p_label;
    }

    /** Internal: the label set by setLabel (the name when none was set). */
    public String getLabel()
    {
        return m_label;
    }

    public Node getStartNode()
    {
        return m_start;
    }

    public Node getEndNode()
    {
        return m_end;
    }

    /** Returns the node with that name, or null. */
    public Node getNode(String p_name)
    {
        if (p_name == null)
            return null;
        return m_nodes.get(p_name);
    }

    public boolean hasNode(String p_name)
    {
        return getNode(p_name) != null;
    }

    /** Internal: all nodes in the order they were added. */
    public Collection<Node> getNodeList()
    {
        return Collections.unmodifiableCollection(m_nodes.values());
    }

    public TaskNode addTaskNode(String p_name) throws WorkflowException
    {
        checkNewName(p_name);
        TaskNode l_node = new TaskNode(this, p_name);
        m_nodes.put(p_name, l_node);
        return l_node;
    }

    public Node addForkNode(String p_name) throws WorkflowException
    {
        checkNewName(p_name);
        Node l_node = new Node(this, p_name, Node.KIND_FORK);
        m_nodes.put(p_name, l_node);
        return l_node;
    }

    public Node addJoinNode(String p_name) throws WorkflowException
    {
        checkNewName(p_name);
        Node l_node = new Node(this, p_name, Node.KIND_JOIN);
        m_nodes.put(p_name, l_node);
        return l_node;
    }

    /**
     * A node name not used yet in this definition ("N1", "N2", ...).
     */
    public String generateNodeName()
    {
        String l_name;
        do
        {
            m_nodeCounter++;
            l_name = "N" + m_nodeCounter;
        }
        while (m_nodes.containsKey(l_name));
        return l_name;
    }

    /**
     * Declares a process variable (a second declaration of the same name replaces the first). The
     * type is the class name of the value class, e.g. VariableValue.STRING_VALUE_TYPE; the default
     * may be null (the variable then starts without a value).
     */
    public void addVariableDefinition(String p_name, String p_type, VariableValue p_default) throws WorkflowException
    {
        if (p_name == null || p_name.length() == 0)
            throw new WorkflowException("A variable definition needs a name");
        if (p_type == null || p_type.length() == 0)
            throw new WorkflowException("The variable definition " + p_name + " needs a type");
        m_variables.put(p_name, new VariableDefinition(p_name, p_type, p_default));
    }

    /** Returns the declaration of that variable, or null when it is not declared. */
    public VariableDefinition getVariableDefinition(String p_name)
    {
        if (p_name == null)
            return null;
        return m_variables.get(p_name);
    }

    /** Internal: all variable declarations in declaration order. */
    public Collection<VariableDefinition> getVariableDefinitions()
    {
        return Collections.unmodifiableCollection(m_variables.values());
    }

    /**
     * Checks the graph. Returns "" when it is valid, otherwise a description of the first problem
     * found: the start node must have a leaving transition, the end node none, every other node
     * must have a leaving transition and the end node must be reachable from every node.
     */
    public String validate()
    {
        if (m_start.getLeavingTransitions().length == 0)
            return "The start node has no leaving transition";
        if (m_end.getLeavingTransitions().length != 0)
            return "The end node has leaving transitions";
        // nodes that reach the end node, found backwards from it
        Set<Node> l_reachEnd = new HashSet<Node>();
        l_reachEnd.add(m_end);
        boolean l_changed = true;
        while (l_changed)
        {
            l_changed = false;
            for (Node l_node : m_nodes.values())
            {
                if (l_reachEnd.contains(l_node))
                    continue;
                for (Transition l_trans : l_node.getLeavingTransitions())
                {
                    if (l_reachEnd.contains(l_trans.getTo()))
                    {
                        l_reachEnd.add(l_node);
                        l_changed = true;
                        break;
                    }
                }
            }
        }
        List<String> l_problems = new ArrayList<String>();
        for (Node l_node : m_nodes.values())
        {
            if (l_node == m_end)
                continue;
            if (l_node.getLeavingTransitions().length == 0)
                l_problems.add("The node " + l_node.getName() + " has no leaving transition");
            else if (!l_reachEnd.contains(l_node))
                l_problems.add("The end node cannot be reached from the node " + l_node.getName());
            if (l_node.getKind() == Node.KIND_TASK && ((TaskNode)l_node).getTaskActionClass() == null)
                l_problems.add("The task node " + l_node.getName() + " has no task action");
        }
        if (l_problems.isEmpty())
            return "";
        return l_problems.get(0);
    }

    private void checkNewName(String p_name) throws WorkflowException
    {
        if (p_name == null || p_name.length() == 0)
            throw new WorkflowException("A node needs a name");
        if (m_nodes.containsKey(p_name))
            throw new WorkflowException("The node " + p_name + " already exists in the definition " + m_name);
    }

    /**
     * A declared process variable: its name, type (value class name) and default value.
     */
    public static class VariableDefinition
    {
        VariableDefinition(String p_name, String p_type, VariableValue p_default)
        {
            m_varName = p_name;
            m_type = p_type;
            m_default = p_default;
        }

        public String getName()
        {
            return m_varName;
        }

        public String getType()
        {
            return m_type;
        }

        public VariableValue getDefaultValue()
        {
            return m_default;
        }

        private final String m_varName;
        private final String m_type;
        private final VariableValue m_default;
    }

    private static final String START_NODE_NAME = "START";
    private static final String END_NODE_NAME = "END";

    private final String m_name;
    private String m_label;
    private final Node m_start;
    private final Node m_end;
    private int m_nodeCounter = 0;
    private final Map<String, Node> m_nodes = new LinkedHashMap<String, Node>();
    private final Map<String, VariableDefinition> m_variables = new LinkedHashMap<String, VariableDefinition>();
}
