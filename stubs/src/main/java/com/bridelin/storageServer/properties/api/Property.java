/* Stand-in for the document server platform: in-memory typed properties. */
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A property of an entry or a user: a value (or several) of the datatype of its definition. The
 * objects handed out are the stored properties: setting a value changes the owner's property (after
 * the owner's write check) and registers the undo on the context.
 */
public abstract class Property
{
    private final PropertyDefinition m_definition;
    /** the value: a String, Long, Timestamp, Boolean or BigDecimal, or an array of them */
    private Object m_value;
    /** the store holding the property (null until it is added) */
    private PropertyStore m_store;

    protected Property(PropertyDefinition p_definition)
    {
        m_definition = p_definition;
    }

    public PropertyDefinition getPropertyDefinition()
    {
        return m_definition;
    }

    public String getName()
    {
        return m_definition.getPropertyName();
    }

    public String getNamespaceName()
    {
        return m_definition.getPropertyNamespaceName();
    }

    /** @return the value as text (several values separated by ", "); null when there is none */
    public String getValue()
    {
        Object l_value = getRawValue();
        if (l_value == null)
        {
            return null;
        }
        if (l_value instanceof Object[])
        {
            StringBuilder l_ret = new StringBuilder();
            for (Object l_v : (Object[])l_value)
            {
                if (l_ret.length() > 0)
                {
                    l_ret.append(", ");
                }
                l_ret.append(format(l_v));
            }
            return l_ret.toString();
        }
        return format(l_value);
    }

    /**
     * Sets the value from text, parsed by the datatype (arrays: values separated by ",").
     *
     * @param p_lock kept for the interface; the in-memory store always works under its lock
     * @throws PropertyValueFormatException when the text does not parse
     */
    public void setPropertyValue(String p_value, boolean p_lock, Context p_context) throws BridelinException
    {
        changeValue(parse(m_definition.getDatatype(), p_value, p_context), p_context);
    }

    //--------------------------------------------------------------- internals

    /** Internal: the stored value (arrays are copies). */
    protected Object getRawValue()
    {
        synchronized (PropertyStore.LOCK)
        {
            return (m_value instanceof Object[]) ? ((Object[])m_value).clone() : m_value;
        }
    }

    /** Internal: replaces the value through the owning store (checks, undo). */
    protected void changeValue(Object p_value, Context p_context) throws BridelinException
    {
        PropertyStore l_store;
        synchronized (PropertyStore.LOCK)
        {
            l_store = m_store;
        }
        if (l_store == null)
        {
            setStoredValue(PropertyStore.validate(m_definition, p_value, p_context));
        }
        else
        {
            l_store.changeValue(this, p_value, p_context);
        }
    }

    /** Internal: sets the value without checks (caller holds PropertyStore.LOCK or owns the object). */
    void setStoredValue(Object p_value)
    {
        m_value = (p_value instanceof Object[]) ? ((Object[])p_value).clone() : p_value;
    }

    /** Internal: the value without copying (caller holds PropertyStore.LOCK). */
    Object storedValue()
    {
        return m_value;
    }

    PropertyStore getStore()
    {
        return m_store;
    }

    void setStore(PropertyStore p_store)
    {
        m_store = p_store;
    }

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** Internal: one value as text (timestamps in ISO 8601, UTC). */
    static String format(Object p_value)
    {
        if (p_value == null)
        {
            return "";
        }
        if (p_value instanceof Timestamp)
        {
            SimpleDateFormat l_format = new SimpleDateFormat(TIMESTAMP_FORMAT);
            l_format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return l_format.format((Timestamp)p_value);
        }
        if (p_value instanceof BigDecimal)
        {
            return ((BigDecimal)p_value).toPlainString();
        }
        return p_value.toString();
    }

    /** Internal: text parsed into the Java value of a datatype (arrays split at ","). */
    static Object parse(int p_datatype, String p_text, Context p_context) throws BridelinException
    {
        if (p_text == null)
        {
            return null;
        }
        if (PropertyDefinition.isMultiValued(p_datatype))
        {
            List<Object> l_values = new ArrayList<Object>();
            if (p_text.trim().length() > 0)
            {
                for (String l_part : p_text.split(","))
                {
                    l_values.add(parseOne(p_datatype - 1, (p_datatype == PropertyDefinition.STRING_ARRAY
                                                           || p_datatype == PropertyDefinition.SHORT_STRING_ARRAY)
                                                          ? l_part : l_part.trim(), p_context));
                }
            }
            return l_values.toArray(PropertyStore.newArray(p_datatype, l_values.size()));
        }
        return parseOne(p_datatype, p_text, p_context);
    }

    private static Object parseOne(int p_datatype, String p_text, Context p_context) throws BridelinException
    {
        String l_text = p_text.trim();
        try
        {
            switch (p_datatype)
            {
                case PropertyDefinition.STRING:
                case PropertyDefinition.SHORT_STRING:
                    return p_text;
                case PropertyDefinition.LONG:
                    return Long.valueOf(l_text);
                case PropertyDefinition.BIGDECIMAL:
                    return new BigDecimal(l_text);
                case PropertyDefinition.BOOLEAN:
                    if ("true".equalsIgnoreCase(l_text) || "1".equals(l_text) || "yes".equalsIgnoreCase(l_text))
                    {
                        return Boolean.TRUE;
                    }
                    if ("false".equalsIgnoreCase(l_text) || "0".equals(l_text) || "no".equalsIgnoreCase(l_text))
                    {
                        return Boolean.FALSE;
                    }
                    throw new PropertyValueFormatException("Not a boolean: " + p_text, p_context);
                case PropertyDefinition.TIMESTAMP:
                    return parseTimestamp(l_text, p_context);
                default:
                    throw new PropertyValueFormatException("Unknown datatype " + p_datatype, p_context);
            }
        }
        catch (NumberFormatException l_e)
        {
            throw new PropertyValueFormatException("Not a number: " + p_text, p_context);
        }
    }

    private static Timestamp parseTimestamp(String p_text, Context p_context) throws BridelinException
    {
        if (p_text.matches("-?\\d+"))
        {
            return new Timestamp(Long.parseLong(p_text));
        }
        try
        {
            return Timestamp.valueOf(p_text);
        }
        catch (IllegalArgumentException l_e)
        {
            // try ISO 8601 below
        }
        String[] l_formats = { TIMESTAMP_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
        for (String l_f : l_formats)
        {
            SimpleDateFormat l_format = new SimpleDateFormat(l_f);
            l_format.setLenient(false);
            l_format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try
            {
                return new Timestamp(l_format.parse(p_text).getTime());
            }
            catch (ParseException l_e)
            {
                // next format
            }
        }
        throw new PropertyValueFormatException("Not a date: " + p_text, p_context);
    }

    public String toString()
    {
        return m_definition + "=" + getValue();
    }
}
