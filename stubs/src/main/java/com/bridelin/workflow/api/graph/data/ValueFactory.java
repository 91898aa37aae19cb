/* Stand-in for the document server platform: in-memory workflow engine (typed process variable values). */
package com.bridelin.workflow.api.graph.data;

/**
 * Creates the typed values stored in process variables.
 */
public class ValueFactory
{
    private ValueFactory()
    {
    }

    /** p_principalType is "USER", "GROUP" or "ABILITY"; null or empty means "USER". */
    public static ActorValue createActorValue(String p_principalID, String p_principalType)
    {
        return new ActorValue(p_principalID, p_principalType);
    }

    public static BooleanValue createBooleanValue(boolean p_value)
    {
        return new BooleanValue(p_value);
    }

    public static IntegerValue createIntegerValue(int p_value)
    {
        return new IntegerValue(p_value);
    }

    public static LongStringValue createLongStringValue(String p_value)
    {
        return new LongStringValue(p_value);
    }

    public static StringValue createStringValue(String p_value)
    {
        return new StringValue(p_value);
    }
}
