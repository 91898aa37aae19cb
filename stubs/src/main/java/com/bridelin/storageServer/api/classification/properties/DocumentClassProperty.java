/* Stand-in for the document server platform: in-memory classification (document classes). */
package com.bridelin.storageServer.api.classification.properties;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/**
 * One property of a document class: the property definition (in the document-class property
 * namespace of the class's virtual server) and whether an entry of the class must carry a value
 * for it.
 */
public class DocumentClassProperty
{
    private final PropertyDefinition m_definition;
    private final boolean m_mandatory;

    /** Internal: a class property over an existing property definition. */
    public DocumentClassProperty(PropertyDefinition p_definition, boolean p_mandatory)
    {
        if (p_definition == null)
        {
            throw new IllegalArgumentException("A document class property needs a property definition");
        }
        m_definition = p_definition;
        m_mandatory = p_mandatory;
    }

    /**
     * @return the property definition, as the given context finds it now (the definition the
     *         class was made with when the lookup finds none)
     */
    public PropertyDefinition getDefinition(Context p_context) throws BridelinException
    {
        PropertyDefinition l_current = PropertyDefinitionManager.findPropertyDefinition(
            m_definition.getPropertyNamespaceName(), m_definition.getPropertyName(), p_context);
        return (l_current != null) ? l_current : m_definition;
    }

    /** @return true when every entry of the class must have a value for this property */
    public boolean isMandatory()
    {
        return m_mandatory;
    }

    /** Internal: the property's name (the definition's name). */
    public String getPropertyName()
    {
        return m_definition.getPropertyName();
    }

    @Override
    public String toString()
    {
        return m_definition.getPropertyName() + (m_mandatory ? " (mandatory)" : "");
    }
}
