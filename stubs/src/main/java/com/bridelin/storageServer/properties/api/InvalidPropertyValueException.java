/* Stand-in for the document server platform: in-memory storage server exception. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** The value is not allowed by the property definition's validator (not among its choices, wrong type...). */
public class InvalidPropertyValueException extends StorageServerException
{
    private final PropertyDefinition m_definition;

    public InvalidPropertyValueException(String p_message, PropertyDefinition p_definition, Context p_context)
    {
        super(p_message, p_context);
        m_definition = p_definition;
    }

    /** @return the definition whose value was refused */
    public PropertyDefinition getPropertyDefinition()
    {
        return m_definition;
    }
}
