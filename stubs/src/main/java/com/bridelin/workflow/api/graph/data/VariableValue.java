/* Stand-in for the document server platform: in-memory workflow engine (typed process variable values). */
package com.bridelin.workflow.api.graph.data;

/**
 * Immutable value of a process variable. The type names used in variable definitions are the
 * class names of the value classes, so <code>BooleanValue.class.getName()</code> and
 * {@link #BOOLEAN_VALUE_TYPE} name the same type.
 */
public abstract class VariableValue
{
    public static final String STRING_VALUE_TYPE = "com.bridelin.workflow.api.graph.data.StringValue";
    public static final String LONG_STRING_VALUE_TYPE = "com.bridelin.workflow.api.graph.data.LongStringValue";
    public static final String BOOLEAN_VALUE_TYPE = "com.bridelin.workflow.api.graph.data.BooleanValue";

    VariableValue()
    {
    }

    /** Internal: the value as text (also what toString returns). */
    abstract String asText();

    @Override
    public String toString()
    {
        return asText();
    }

    @Override
    public boolean equals(Object p_other)
    {
        if (p_other == null || p_other.getClass() != getClass())
            return false;
        String l_mine = asText();
        String l_other = ((VariableValue)p_other).asText();
        return l_mine == null ? l_other == null : l_mine.equals(l_other);
    }

    @Override
    public int hashCode()
    {
        String l_text = asText();
        return getClass().hashCode() ^ (l_text == null ? 0 : l_text.hashCode());
    }
}
