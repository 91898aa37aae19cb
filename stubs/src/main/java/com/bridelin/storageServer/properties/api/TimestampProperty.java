/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/** A property holding one point in time. */
public class TimestampProperty extends Property
{
    /** Internal: made by PropertyStore for definitions of this datatype. */
    public TimestampProperty(PropertyDefinition p_definition)
    {
        super(p_definition);
    }

    /** @return the value, or null */
    public java.sql.Timestamp getTimestampValue()
    {
        return (java.sql.Timestamp)getRawValue();
    }

    /** Sets the value (the owner's write check applies; the change is undone on rollback). */
    public void setTimestampValue(java.sql.Timestamp p_value, boolean p_lock, Context p_context) throws BridelinException
    {
        changeValue(p_value, p_context);
    }
}
