/* Stand-in for the document server platform: in-memory workflow engine (typed process variable values). */
package com.bridelin.workflow.api.graph.data;

/** An integer value. */
public class IntegerValue extends VariableValue
{
    IntegerValue(int p_value)
    {
        m_value = p_value;
    }

    public int getIntVal()
    {
        return m_value;
    }

    @Override
    String asText()
    {
        return String.valueOf(m_value);
    }

    private final int m_value;
}
