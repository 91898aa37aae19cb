/* Stand-in for the document server platform: in-memory workflow engine (typed process variable values). */
package com.bridelin.workflow.api.graph.data;

/** A text value without length limit (XML documents, instructions, notifications). */
public class LongStringValue extends ReadOnlyStringValue
{
    LongStringValue(String p_value)
    {
        super(p_value);
    }
}
