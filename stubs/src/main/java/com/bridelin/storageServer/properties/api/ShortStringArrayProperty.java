/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/** A property holding several short texts. */
public class ShortStringArrayProperty extends Property
{
    /** Internal: made by PropertyStore for definitions of this datatype. */
    public ShortStringArrayProperty(PropertyDefinition p_definition)
    {
        super(p_definition);
    }

    /** @return a copy of the values, or null */
    public String[] getStringValues()
    {
        return (String[])getRawValue();
    }

    /** Replaces the values (the owner's write check applies; the change is undone on rollback). */
    public void setStringValues(String[] p_values, boolean p_lock, Context p_context) throws BridelinException
    {
        changeValue(p_values == null ? null : p_values.clone(), p_context);
    }
}
