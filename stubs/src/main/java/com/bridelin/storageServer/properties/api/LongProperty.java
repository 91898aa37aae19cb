/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/** A property holding one whole number. */
public class LongProperty extends Property
{
    /** Internal: made by PropertyStore for definitions of this datatype. */
    public LongProperty(PropertyDefinition p_definition)
    {
        super(p_definition);
    }

    /** @return the value, or null */
    public Long getLongValue()
    {
        return (Long)getRawValue();
    }

    /** Sets the value (the owner's write check applies; the change is undone on rollback). */
    public void setLongValue(Long p_value, boolean p_lock, Context p_context) throws BridelinException
    {
        changeValue(p_value, p_context);
    }

    /** Sets the value (the owner's write check applies; the change is undone on rollback). */
    public void setLongValue(long p_value, boolean p_lock, Context p_context) throws BridelinException
    {
        changeValue(Long.valueOf(p_value), p_context);
    }
}
