/* Stand-in for the document server platform: in-memory workflow engine (typed process variable values). */
package com.bridelin.workflow.api.graph.data;

/** A boolean value. */
public class BooleanValue extends VariableValue
{
    BooleanValue(boolean p_value)
    {
        m_value = p_value;
    }

    public boolean getBooleanVal()
    {
        return m_value;
    }

    @Override
    String asText()
    {
        return String.valueOf(m_value);
    }

    private final boolean m_value;
}
