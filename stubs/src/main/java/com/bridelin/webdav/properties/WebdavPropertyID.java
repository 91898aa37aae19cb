/* Stand-in for the document server platform: the identity (namespace and name) of a WebDAV
   property, and the definitions of the server's live properties. */
package com.bridelin.webdav.properties;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/**
 * Internal: the namespace and name of a property (the type of TagsProperty.TAGS_PROPERTY_ID and
 * DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID), and the factory of the live property
 * definitions the property classes hold. Live properties are computed from the entry (DaslStatement
 * reads them from the entry's getters); their definitions are registered with
 * PropertyDefinitionManager as protected system definitions so that they can be found by name.
 */
public final class WebdavPropertyID
{
    /** The DAV: namespace. */
    public static final String DAV_NAMESPACE = "DAV:";
    /** The namespace of the server's own properties. */
    public static final String SERVER_NAMESPACE = "http://www.bridelin.com/namespaces/StorageServer";

    private final String m_namespace;
    private final String m_name;

    public WebdavPropertyID(String p_namespace, String p_name)
    {
        m_namespace = p_namespace;
        m_name = p_name;
    }

    public String getNamespaceName()
    {
        return m_namespace;
    }

    public String getPropertyName()
    {
        return m_name;
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof WebdavPropertyID) && ((WebdavPropertyID) p_other).m_namespace.equals(m_namespace)
               && ((WebdavPropertyID) p_other).m_name.equals(m_name);
    }

    public int hashCode()
    {
        return m_namespace.hashCode() * 31 + m_name.hashCode();
    }

    public String toString()
    {
        return m_namespace + m_name;
    }

    /**
     * The definition of a live property: found in PropertyDefinitionManager, else registered there
     * with the system context (never undone).
     *
     * @param p_datatype a PropertyDefinition datatype code
     */
    static PropertyDefinition define(String p_namespace, String p_name, int p_datatype, boolean p_caseSensitive,
                                     String p_description)
    {
        try
        {
            PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(p_namespace, p_name, null);
            if (l_def != null)
            {
                return l_def;
            }
            try
            {
                return PropertyDefinitionManager.createPropertyDefinition(p_namespace, p_name, p_datatype, false, true, false,
                                                                          p_caseSensitive, true, true, p_description,
                                                                          ContextImpl.getSystemContext());
            }
            catch (BridelinException l_e)
            {
                // made at the same time by another thread
                l_def = PropertyDefinitionManager.findPropertyDefinition(p_namespace, p_name, null);
                if (l_def != null)
                {
                    return l_def;
                }
                throw l_e;
            }
        }
        catch (BridelinException l_e)
        {
            throw new IllegalStateException("Cannot define the live property " + p_namespace + p_name, l_e);
        }
    }
}
