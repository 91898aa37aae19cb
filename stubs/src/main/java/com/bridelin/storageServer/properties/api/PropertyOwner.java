/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/** Something that holds properties: entries of the store and users. */
public interface PropertyOwner
{
    /** @return the owner's property of that definition, or null */
    Property getProperty(PropertyDefinition p_definition, boolean p_lock, Context p_context) throws BridelinException;

    void deleteProperty(Property p_property, boolean p_lock, Context p_context) throws BridelinException;

    Property addShortStringProperty(PropertyDefinition p_definition, String p_value, boolean p_lock, Context p_context)
        throws BridelinException;

    Property addShortStringArrayProperty(PropertyDefinition p_definition, String[] p_values, boolean p_lock,
                                         Context p_context) throws BridelinException;

    Property addLongArrayProperty(PropertyDefinition p_definition, Long[] p_values, boolean p_lock, Context p_context)
        throws BridelinException;
}
