/* Stand-in for the document server platform: in-memory workflow engine (definition factory). */
package com.bridelin.workflow.api.graph.def;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.graph.util.XmlParsingTreeImpl;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates process definitions and XML parsing cursors.
 */
public class DefinitionFactory
{
    private DefinitionFactory()
    {
    }

    /**
     * A new definition holding only its start and end nodes.
     */
    public static ProcessDefinition createDefinition(String p_name) throws WorkflowException
    {
        if (p_name == null || p_name.length() == 0)
            throw new WorkflowException("A process definition needs a name");
        return new ProcessDefinition(p_name);
    }

    /**
     * Parses the XML and returns a cursor on its root element.
     */
    public static XmlParsingTree getParsingTree(String p_xml) throws WorkflowException
    {
        return new XmlParsingTreeImpl(p_xml);
    }

    /**
     * An ID unique within this server run.
     */
    public static String getUniqueID()
    {
        return Long.toString(System.currentTimeMillis(), 36) + "_" + s_counter.incrementAndGet();
    }

    private static final AtomicLong s_counter = new AtomicLong();
}
