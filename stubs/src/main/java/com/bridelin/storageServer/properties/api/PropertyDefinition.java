/* Stand-in for the document server platform: in-memory property definitions. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;

/**
 * The definition of a property: its namespace and name, its datatype and its flags. Definitions
 * are made and found through {@link PropertyDefinitionManager}; two objects for the same
 * namespace and name are equal.
 */
public class PropertyDefinition
{
    /** Datatype codes. The *_ARRAY types hold several values. */
    public static final int STRING = 1;
    public static final int STRING_ARRAY = 2;
    public static final int LONG = 3;
    public static final int LONG_ARRAY = 4;
    public static final int TIMESTAMP = 5;
    public static final int TIMESTAMP_ARRAY = 6;
    public static final int BOOLEAN = 7;
    public static final int BOOLEAN_ARRAY = 8;
    public static final int SHORT_STRING = 9;
    public static final int SHORT_STRING_ARRAY = 10;
    public static final int BIGDECIMAL = 11;
    public static final int BIGDECIMAL_ARRAY = 12;

    private final String m_namespace;
    private final String m_name;
    private final int m_datatype;
    private final boolean m_writeable;
    private final boolean m_protected;
    private final boolean m_system;
    private volatile PropertyDefinitionValidator2 m_validator;

    /** Made by PropertyDefinitionManager; of the flags only writeable, protected (by searches) and
        system (by PropertyStore) are used. */
    PropertyDefinition(String p_namespace, String p_name, int p_datatype, boolean p_versioned, boolean p_readable,
                       boolean p_writeable, boolean p_caseSensitive, boolean p_protected, boolean p_system,
                       String p_description)
    {
        m_namespace = p_namespace;
        m_name = p_name;
        m_datatype = p_datatype;
        m_writeable = p_writeable;
        m_protected = p_protected;
        m_system = p_system;
    }

    public String getPropertyNamespaceName()
    {
        return m_namespace;
    }

    public String getPropertyName()
    {
        return m_name;
    }

    /** @return the datatype code (see the constants) */
    public int getDatatype()
    {
        return m_datatype;
    }

    /** @return the validator limiting the values (choices, default), or null */
    public PropertyDefinitionValidator2 getPropertyDefinitionValidator2() throws BridelinException
    {
        return m_validator;
    }

    /** Internal: sets the validator (classification and records management use it). */
    public void setPropertyDefinitionValidator2(PropertyDefinitionValidator2 p_validator)
    {
        m_validator = p_validator;
    }

    /** Internal: true for the *_ARRAY datatypes. */
    public boolean isMultiValued()
    {
        return isMultiValued(m_datatype);
    }

    /** Internal: true for the *_ARRAY datatype codes. */
    public static boolean isMultiValued(int p_datatype)
    {
        return p_datatype == STRING_ARRAY || p_datatype == LONG_ARRAY || p_datatype == TIMESTAMP_ARRAY
               || p_datatype == BOOLEAN_ARRAY || p_datatype == SHORT_STRING_ARRAY || p_datatype == BIGDECIMAL_ARRAY;
    }

    /** Internal: whether WebDAV clients may write the property. */
    public boolean isWriteable()
    {
        return m_writeable;
    }

    /** Internal: whether the definition is protected from changes by clients. */
    public boolean isProtected()
    {
        return m_protected;
    }

    /** Internal: whether the definition is one of the server's own. */
    public boolean isSystem()
    {
        return m_system;
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof PropertyDefinition)
               && ((PropertyDefinition)p_other).m_namespace.equals(m_namespace)
               && ((PropertyDefinition)p_other).m_name.equals(m_name);
    }

    public int hashCode()
    {
        return m_namespace.hashCode() * 31 + m_name.hashCode();
    }

    public String toString()
    {
        return m_namespace + m_name;
    }
}
