/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.common.properties;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringProperty;

/**
 * The stored form of a short text property: the store keeps every SHORT_STRING property as one.
 */
public class ShortStringDeadProperty extends ShortStringProperty
{
    /** Internal: made by PropertyStore. */
    public ShortStringDeadProperty(PropertyDefinition p_definition)
    {
        super(p_definition);
    }

    /**
     * Sets the text; the language it is written in and its content type are accepted but not kept.
     */
    public void setPropertyValue(String p_value, String p_language, String p_contentType, boolean p_lock,
                                 Context p_context) throws BridelinException
    {
        setPropertyValue(p_value, p_lock, p_context);
    }
}
