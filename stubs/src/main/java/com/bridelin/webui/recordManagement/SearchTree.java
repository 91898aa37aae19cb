/* Stand-in for the document server platform: helpers of the older web interface's records search. */
package com.bridelin.webui.recordManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of a records search: each node holds an object (an operator name or a group of
 * criteria) and has ordered children.
 */
public class SearchTree
{
    private final Object m_node;
    private SearchTree m_parent;
    private final List<SearchTree> m_children = new ArrayList<SearchTree>();

    /** A node holding p_node; with a parent it becomes that parent's last child. */
    public SearchTree(Object p_node, SearchTree p_parent)
    {
        m_node = p_node;
        setParent(p_parent);
    }

    /** @return the object this node holds (may be null) */
    public Object getNode()
    {
        return m_node;
    }

    /** @return the parent, or null for a root */
    public SearchTree getParent()
    {
        return m_parent;
    }

    /** Moves this node under p_parent as its last child (null detaches it). */
    public void setParent(SearchTree p_parent)
    {
        if (m_parent != null)
        {
            m_parent.m_children.remove(this);
        }
        m_parent = p_parent;
        if (p_parent != null)
        {
            p_parent.m_children.add(this);
        }
    }

    /** Adds a child node holding p_node and returns it. */
    public SearchTree addChild(Object p_node)
    {
        return new SearchTree(p_node, this);
    }

    /** @return the children in order (a new array each call) */
    public SearchTree[] getChildren()
    {
        return m_children.toArray(new SearchTree[m_children.size()]);
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_node) + (m_children.isEmpty() ? "" : m_children.toString());
    }
}
