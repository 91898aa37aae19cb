/* Stand-in for the document server platform: in-memory property definitions. */
package com.bridelin.storageServer.properties.api;

/** Names a well-known property of the server by namespace and name. */
public class PropertyInfo
{
    private final String m_namespace;
    private final String m_name;

    public PropertyInfo(String p_namespace, String p_name)
    {
        m_namespace = p_namespace;
        m_name = p_name;
    }

    public String getPropertyNamespaceName()
    {
        return m_namespace;
    }

    public String getPropertyName()
    {
        return m_name;
    }
}
