/* Stand-in for the document server platform: in-memory workflow engine (typed process variable values). */
package com.bridelin.workflow.api.graph.data;

/** A short text value. */
public class StringValue extends ReadOnlyStringValue
{
    StringValue(String p_value)
    {
        super(p_value);
    }
}
