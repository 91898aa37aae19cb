/* Stand-in for the document server platform: in-memory workflow engine (XML cursor). */
package com.bridelin.workflow.api.graph.def;

import com.bridelin.workflow.api.WorkflowException;

import java.util.List;

/**
 * A cursor over a parsed XML document. It starts on the root element; the move methods return
 * false and leave the cursor where it is when there is no such element. Only elements are
 * visited (text, comments and processing instructions are skipped).
 */
public interface XmlParsingTree
{
    /** Name of the element under the cursor. */
    String getElementName() throws WorkflowException;

    /** The attribute value, "" when the element has no such attribute. */
    String getAttribute(String p_name) throws WorkflowException;

    /** Names of the attributes of the current element, in document order. */
    List<String> getAttributeNames() throws WorkflowException;

    /**
     * Checks that the current element has all of the given attributes. Returns "" when it has
     * them all, otherwise the missing names separated by ", ".
     */
    String hasAttributes(String[] p_names) throws WorkflowException;

    /**
     * The text directly inside the current element (text and CDATA children joined). For an
     * element with child elements, whitespace between them does not count: "" is returned.
     */
    String getElementText() throws WorkflowException;

    boolean moveToFirstChild() throws WorkflowException;

    /** Moves to the first child element with that name. */
    boolean moveToFirstChild(String p_name) throws WorkflowException;

    boolean moveToNextSibling() throws WorkflowException;

    /** Moves to the next following sibling element with that name. */
    boolean moveToNextSibling(String p_name) throws WorkflowException;

    boolean moveToParent() throws WorkflowException;

    void moveToRoot() throws WorkflowException;
}
