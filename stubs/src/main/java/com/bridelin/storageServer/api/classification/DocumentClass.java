/* Stand-in for the document server platform: in-memory classification (document classes). */
package com.bridelin.storageServer.api.classification;

import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A document class of one virtual server: a name, a description and the properties that entries
 * of the class carry. Classes are made and held by {@link ClassificationManager}; two handles of
 * the same class are equal (same virtual server and name).
 */
public class DocumentClass
{
    private final String m_virtualServerName;
    private final String m_name;
    private final String m_description;
    private final List<DocumentClassProperty> m_properties;
    /** records-management class (record, record folder ...): kept out of the general class lists */
    private final boolean m_recordsManagementClass;

    DocumentClass(String p_virtualServerName, String p_name, String p_description,
                  DocumentClassProperty[] p_properties, boolean p_recordsManagementClass)
    {
        m_virtualServerName = p_virtualServerName;
        m_name = p_name;
        m_description = (p_description == null) ? "" : p_description;
        List<DocumentClassProperty> l_props = new ArrayList<DocumentClassProperty>();
        if (p_properties != null)
        {
            for (DocumentClassProperty l_prop : p_properties)
            {
                if (l_prop != null)
                {
                    l_props.add(l_prop);
                }
            }
        }
        m_properties = Collections.unmodifiableList(l_props);
        m_recordsManagementClass = p_recordsManagementClass;
    }

    /** @return the class's name (unique within its virtual server) */
    public String getName()
    {
        return m_name;
    }

    /** @return the class's description ("" when it has none) */
    public String getDescription()
    {
        return m_description;
    }

    /** @return the class's properties in their defined order (a new array each call) */
    public DocumentClassProperty[] getDocumentClassProperties()
    {
        return m_properties.toArray(new DocumentClassProperty[m_properties.size()]);
    }

    /** Internal: the name of the virtual server the class belongs to. */
    public String getVirtualServerName()
    {
        return m_virtualServerName;
    }

    /** Internal: true for the records-management classes (see RecordsManager5015). */
    public boolean isRecordsManagementClass()
    {
        return m_recordsManagementClass;
    }

    @Override
    public boolean equals(Object p_other)
    {
        if (!(p_other instanceof DocumentClass))
        {
            return false;
        }
        DocumentClass l_other = (DocumentClass) p_other;
        return m_name.equals(l_other.m_name) && m_virtualServerName.equals(l_other.m_virtualServerName);
    }

    @Override
    public int hashCode()
    {
        return m_virtualServerName.hashCode() * 31 + m_name.hashCode();
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
