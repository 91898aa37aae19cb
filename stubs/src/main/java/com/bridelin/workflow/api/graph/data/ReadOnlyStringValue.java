/* Stand-in for the document server platform: in-memory workflow engine (typed process variable values). */
package com.bridelin.workflow.api.graph.data;

/**
 * Common base of the text values (short and long strings).
 */
public abstract class ReadOnlyStringValue extends VariableValue
{
    ReadOnlyStringValue(String p_value)
    {
        m_value = p_value;
    }

    public String getStringVal()
    {
        return m_value;
    }

    @Override
    String asText()
    {
        return m_value;
    }

    private final String m_value;
}
