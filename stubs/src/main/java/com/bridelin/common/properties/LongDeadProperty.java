/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.common.properties;

import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;

/** The stored form of a whole-number property: the store keeps every LONG property as one. */
public class LongDeadProperty extends LongProperty
{
    /** Internal: made by PropertyStore. */
    public LongDeadProperty(PropertyDefinition p_definition)
    {
        super(p_definition);
    }
}
