/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.LongDeadProperty;
import com.bridelin.common.properties.ShortStringDeadProperty;
import com.bridelin.common.properties.UnsupportedPropertyException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal: the properties of one owner (an entry or a user), by namespace and name, with the
 * add/get/delete logic. Each property is of the class of its definition's datatype (LONG gives a
 * LongDeadProperty, SHORT_STRING a ShortStringDeadProperty). Every change is registered for undo
 * on the context given (or the context bound to the thread when it is null). An optional guard
 * checks that the context may read or write the owner.
 */
public class PropertyStore
{
    /** Internal: the lock guarding every property value. */
    public static final Object LOCK = new Object();

    /** Internal: the owner's permission checks, called before any read or change. */
    public interface Guard
    {
        void checkRead(Context p_context) throws BridelinException;

        void checkWrite(Context p_context) throws BridelinException;
    }

    private final Guard m_guard;
    private final Map<String, Property> m_properties = new LinkedHashMap<String, Property>();

    /** A store without permission checks (the owner checks itself, e.g. users). */
    public PropertyStore()
    {
        this(null);
    }

    public PropertyStore(Guard p_guard)
    {
        m_guard = p_guard;
    }

    private static String key(PropertyDefinition p_definition)
    {
        return p_definition.getPropertyNamespaceName() + "\u0000" + p_definition.getPropertyName();
    }

    private void checkRead(Context p_context) throws BridelinException
    {
        if (m_guard != null)
        {
            m_guard.checkRead(p_context);
        }
    }

    private void checkWrite(Context p_context) throws BridelinException
    {
        if (m_guard != null)
        {
            m_guard.checkWrite(p_context);
        }
    }

    /**
     * An application's protected property (kept by the server for the application, not changed by
     * clients) may be changed by whoever may read its owner: the application does its own checks
     * (e.g. the drop box's settings are saved only after a write check, its submitters describe
     * their submissions). Any other property needs the right to write the owner.
     */
    private void checkChange(PropertyDefinition p_definition, Context p_context) throws BridelinException
    {
        if (p_definition != null && p_definition.isProtected() && !p_definition.isSystem())
        {
            checkRead(p_context);
        }
        else
        {
            checkWrite(p_context);
        }
    }

    //--------------------------------------------------------------- reading

    /** @return the property of that definition, or null */
    public Property getProperty(PropertyDefinition p_definition, boolean p_lock, Context p_context) throws BridelinException
    {
        if (p_definition == null)
        {
            return null;
        }
        checkRead(p_context);
        synchronized (LOCK)
        {
            return m_properties.get(key(p_definition));
        }
    }

    /** @return every property, in the order they were added */
    public Property[] getProperties(boolean p_lock, Context p_context) throws BridelinException
    {
        checkRead(p_context);
        synchronized (LOCK)
        {
            return m_properties.values().toArray(new Property[m_properties.size()]);
        }
    }

    //--------------------------------------------------------------- changing

    /** Removes the property (nothing happens when the owner does not have it). */
    public void deleteProperty(Property p_property, boolean p_lock, Context p_context) throws BridelinException
    {
        if (p_property == null)
        {
            return;
        }
        checkChange(p_property.getPropertyDefinition(), p_context);
        final String l_key = key(p_property.getPropertyDefinition());
        final Property l_old;
        synchronized (LOCK)
        {
            l_old = m_properties.get(l_key);
            if (l_old == null)
            {
                return;
            }
            m_properties.remove(l_key);
            l_old.setStore(null);
        }
        ContextImpl.registerUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (!m_properties.containsKey(l_key))
                    {
                        m_properties.put(l_key, l_old);
                        l_old.setStore(PropertyStore.this);
                    }
                }
            }
        });
    }

    /** Adds a property of any datatype from text (see Property.setPropertyValue). */
    public Property addProperty(PropertyDefinition p_definition, String p_value, boolean p_lock, Context p_context)
        throws BridelinException
    {
        checkDefinition(p_definition, -1, p_context);
        return add(p_definition, Property.parse(p_definition.getDatatype(), p_value, p_context), p_context);
    }

    public Property addStringProperty(PropertyDefinition p_definition, String p_value, boolean p_lock, Context p_context)
        throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.STRING, p_value, p_context);
    }

    public Property addStringArrayProperty(PropertyDefinition p_definition, String[] p_values, boolean p_lock,
                                           Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.STRING_ARRAY, p_values, p_context);
    }

    public Property addShortStringProperty(PropertyDefinition p_definition, String p_value, boolean p_lock,
                                           Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.SHORT_STRING, p_value, p_context);
    }

    public Property addShortStringArrayProperty(PropertyDefinition p_definition, String[] p_values, boolean p_lock,
                                                Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.SHORT_STRING_ARRAY, p_values, p_context);
    }

    public Property addLongProperty(PropertyDefinition p_definition, Long p_value, boolean p_lock, Context p_context)
        throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.LONG, p_value, p_context);
    }

    public Property addLongArrayProperty(PropertyDefinition p_definition, Long[] p_values, boolean p_lock,
                                         Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.LONG_ARRAY, p_values, p_context);
    }

    public Property addTimestampProperty(PropertyDefinition p_definition, Timestamp p_value, boolean p_lock,
                                         Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.TIMESTAMP, p_value, p_context);
    }

    public Property addTimestampArrayProperty(PropertyDefinition p_definition, Timestamp[] p_values, boolean p_lock,
                                              Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.TIMESTAMP_ARRAY, p_values, p_context);
    }

    public Property addBooleanProperty(PropertyDefinition p_definition, Boolean p_value, boolean p_lock,
                                       Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.BOOLEAN, p_value, p_context);
    }

    public Property addBooleanArrayProperty(PropertyDefinition p_definition, Boolean[] p_values, boolean p_lock,
                                            Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.BOOLEAN_ARRAY, p_values, p_context);
    }

    public Property addBigDecimalProperty(PropertyDefinition p_definition, BigDecimal p_value, boolean p_lock,
                                          Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.BIGDECIMAL, p_value, p_context);
    }

    public Property addBigDecimalArrayProperty(PropertyDefinition p_definition, BigDecimal[] p_values, boolean p_lock,
                                               Context p_context) throws BridelinException
    {
        return addTyped(p_definition, PropertyDefinition.BIGDECIMAL_ARRAY, p_values, p_context);
    }

    //--------------------------------------------------------------- internal helpers for the store

    /**
     * Internal: sets the property of that definition to a value (adding it when missing, deleting
     * it for null) without the owner's permission checks; the undo is registered on the context.
     * For data the server keeps itself (e.g. trash data).
     */
    public void putSystemValue(PropertyDefinition p_definition, Object p_value, Context p_context) throws BridelinException
    {
        final Object l_value = validate(p_definition, p_value, p_context);
        final String l_key = key(p_definition);
        final Property l_old;
        final Object l_oldValue;
        final Property l_new;
        synchronized (LOCK)
        {
            l_old = m_properties.get(l_key);
            l_oldValue = (l_old == null) ? null : l_old.storedValue();
            if (l_value == null)
            {
                if (l_old == null)
                {
                    return;
                }
                m_properties.remove(l_key);
                l_old.setStore(null);
                l_new = null;
            }
            else if (l_old == null)
            {
                l_new = newProperty(p_definition);
                l_new.setStoredValue(l_value);
                l_new.setStore(this);
                m_properties.put(l_key, l_new);
            }
            else
            {
                l_old.setStoredValue(l_value);
                l_new = l_old;
            }
        }
        ContextImpl.registerUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (l_old == null)
                    {
                        if (m_properties.get(l_key) == l_new)
                        {
                            m_properties.remove(l_key);
                            l_new.setStore(null);
                        }
                    }
                    else
                    {
                        l_old.setStoredValue(l_oldValue);
                        if (m_properties.get(l_key) == null)
                        {
                            m_properties.put(l_key, l_old);
                            l_old.setStore(PropertyStore.this);
                        }
                    }
                }
            }
        });
    }

    /** Internal: the stored value of a property (a copy for arrays), or null, without checks. */
    public Object getSystemValue(PropertyDefinition p_definition)
    {
        synchronized (LOCK)
        {
            Property l_prop = m_properties.get(key(p_definition));
            return (l_prop == null) ? null : l_prop.getRawValue();
        }
    }

    /** Internal: copies every property of another store into this empty one (no checks, no undo). */
    public void copyFrom(PropertyStore p_other)
    {
        synchronized (LOCK)
        {
            for (Map.Entry<String, Property> l_e : p_other.m_properties.entrySet())
            {
                Property l_copy = newProperty(l_e.getValue().getPropertyDefinition());
                l_copy.setStoredValue(l_e.getValue().storedValue());
                l_copy.setStore(this);
                m_properties.put(l_e.getKey(), l_copy);
            }
        }
    }

    /** Internal: removes every property (no checks, no undo). */
    public void clear()
    {
        synchronized (LOCK)
        {
            for (Property l_p : m_properties.values())
            {
                l_p.setStore(null);
            }
            m_properties.clear();
        }
    }

    /** Internal: a new, unstored property object of the class of the definition's datatype. */
    public static Property newProperty(PropertyDefinition p_definition)
    {
        switch (p_definition.getDatatype())
        {
            case PropertyDefinition.STRING:
                return new StringProperty(p_definition);
            case PropertyDefinition.STRING_ARRAY:
                return new StringArrayProperty(p_definition);
            case PropertyDefinition.LONG:
                return new LongDeadProperty(p_definition);
            case PropertyDefinition.LONG_ARRAY:
                return new LongArrayProperty(p_definition);
            case PropertyDefinition.TIMESTAMP:
                return new TimestampProperty(p_definition);
            case PropertyDefinition.TIMESTAMP_ARRAY:
                return new TimestampArrayProperty(p_definition);
            case PropertyDefinition.BOOLEAN:
                return new BooleanProperty(p_definition);
            case PropertyDefinition.BOOLEAN_ARRAY:
                return new BooleanArrayProperty(p_definition);
            case PropertyDefinition.SHORT_STRING:
                return new ShortStringDeadProperty(p_definition);
            case PropertyDefinition.SHORT_STRING_ARRAY:
                return new ShortStringArrayProperty(p_definition);
            case PropertyDefinition.BIGDECIMAL:
                return new BigDecimalProperty(p_definition);
            default:
                return new BigDecimalArrayProperty(p_definition);
        }
    }

    /** Internal: the Java class of one value of a datatype. */
    static Class<?> valueClass(int p_datatype)
    {
        switch (p_datatype)
        {
            case PropertyDefinition.LONG:
            case PropertyDefinition.LONG_ARRAY:
                return Long.class;
            case PropertyDefinition.TIMESTAMP:
            case PropertyDefinition.TIMESTAMP_ARRAY:
                return Timestamp.class;
            case PropertyDefinition.BOOLEAN:
            case PropertyDefinition.BOOLEAN_ARRAY:
                return Boolean.class;
            case PropertyDefinition.BIGDECIMAL:
            case PropertyDefinition.BIGDECIMAL_ARRAY:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    /** Internal: an empty array of the value class of an array datatype. */
    static Object[] newArray(int p_datatype, int p_size)
    {
        return (Object[])java.lang.reflect.Array.newInstance(valueClass(p_datatype), p_size);
    }

    /**
     * Internal: checks a value against its definition (Java type, short string length, the
     * validator's choices) and returns it as stored.
     */
    static Object validate(PropertyDefinition p_definition, Object p_value, Context p_context) throws BridelinException
    {
        if (p_value == null)
        {
            return null;
        }
        int l_type = p_definition.getDatatype();
        Class<?> l_class = valueClass(l_type);
        Object[] l_values;
        if (p_definition.isMultiValued())
        {
            if (!(p_value instanceof Object[]))
            {
                throw new InvalidPropertyValueException("Property " + p_definition + " needs several values", p_definition, p_context);
            }
            l_values = (Object[])p_value;
        }
        else
        {
            if (p_value instanceof Object[])
            {
                throw new InvalidPropertyValueException("Property " + p_definition + " takes one value", p_definition, p_context);
            }
            l_values = new Object[] { p_value };
        }
        PropertyDefinitionValidator2 l_validator = p_definition.getPropertyDefinitionValidator2();
        for (Object l_v : l_values)
        {
            if (l_v == null)
            {
                continue;
            }
            if (!l_class.isInstance(l_v))
            {
                throw new InvalidPropertyValueException("Property " + p_definition + " does not take a "
                    + l_v.getClass().getName(), p_definition, p_context);
            }
            if ((l_type == PropertyDefinition.SHORT_STRING || l_type == PropertyDefinition.SHORT_STRING_ARRAY)
                && ((String)l_v).length() > 255)
            {
                throw new InvalidPropertyValueException("Property " + p_definition + " takes at most 255 characters",
                                                        p_definition, p_context);
            }
            if (l_validator != null && !l_validator.isValueValid(l_v, null, p_context))
            {
                throw new InvalidPropertyValueException("Value " + l_v + " is not allowed for " + p_definition,
                                                        p_definition, p_context);
            }
        }
        if (p_value instanceof Object[])
        {
            Object[] l_copy = newArray(l_type, l_values.length);
            System.arraycopy(l_values, 0, l_copy, 0, l_values.length);
            return l_copy;
        }
        return p_value;
    }

    private void checkDefinition(PropertyDefinition p_definition, int p_datatype, Context p_context) throws BridelinException
    {
        if (p_definition == null)
        {
            throw new PropertyException("No property definition given", p_context);
        }
        if (p_datatype >= 0 && p_definition.getDatatype() != p_datatype)
        {
            throw new UnsupportedPropertyException("Property " + p_definition + " has datatype " + p_definition.getDatatype()
                + ", not " + p_datatype, p_context);
        }
    }

    private Property addTyped(PropertyDefinition p_definition, int p_datatype, Object p_value, Context p_context)
        throws BridelinException
    {
        checkDefinition(p_definition, p_datatype, p_context);
        return add(p_definition, p_value, p_context);
    }

    private Property add(PropertyDefinition p_definition, Object p_value, Context p_context) throws BridelinException
    {
        checkChange(p_definition, p_context);
        Object l_value = validate(p_definition, p_value, p_context);
        final String l_key = key(p_definition);
        final Property l_prop = newProperty(p_definition);
        l_prop.setStoredValue(l_value);
        synchronized (LOCK)
        {
            if (m_properties.containsKey(l_key))
            {
                throw new DuplicatePropertyException("Property " + p_definition + " exists already", p_context);
            }
            m_properties.put(l_key, l_prop);
            l_prop.setStore(this);
        }
        ContextImpl.registerUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (m_properties.get(l_key) == l_prop)
                    {
                        m_properties.remove(l_key);
                        l_prop.setStore(null);
                    }
                }
            }
        });
        return l_prop;
    }

    /** Internal: replaces a stored property's value (called by Property's setters). */
    void changeValue(final Property p_property, Object p_value, Context p_context) throws BridelinException
    {
        checkChange(p_property.getPropertyDefinition(), p_context);
        Object l_value = validate(p_property.getPropertyDefinition(), p_value, p_context);
        final Object l_old;
        synchronized (LOCK)
        {
            if (p_property.getStore() != this)
            {
                throw new PropertyException("Property " + p_property.getPropertyDefinition() + " was deleted", p_context);
            }
            l_old = p_property.storedValue();
            p_property.setStoredValue(l_value);
        }
        ContextImpl.registerUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    p_property.setStoredValue(l_old);
                }
            }
        });
    }
}
