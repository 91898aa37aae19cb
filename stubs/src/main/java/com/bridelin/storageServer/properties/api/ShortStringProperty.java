/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/** A property holding one short text (at most 255 characters). */
public class ShortStringProperty extends Property
{
    /** Internal: made by PropertyStore for definitions of this datatype. */
    public ShortStringProperty(PropertyDefinition p_definition)
    {
        super(p_definition);
    }

    /** @return the text, or null */
    public String getValue()
    {
        return (String)getRawValue();
    }
}
