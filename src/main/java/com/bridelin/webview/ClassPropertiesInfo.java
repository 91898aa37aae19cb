/*
 * Turns one property of a document class into strings a web form can show: names, data type,
 * mandatory flag, current values and allowed choices. The constructor reads the property
 * definition and its validator, falls back to the validator's default when no values are given,
 * and converts choices to sorted strings according to the data type. BigDecimal defaults and
 * choices are localized with the message bundle's locale. The getters for values and choices
 * return an empty array in place of null.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;

import java.math.BigDecimal;
import java.util.Arrays;

public class ClassPropertiesInfo
{
    public ClassPropertiesInfo()
    {
        super();
    }

    /**
     * A null p_values means there is no stored value, so the validator default, if any, becomes
     * the only value; otherwise the values are empty. Non-null p_values are stored as given and
     * take precedence over any default.
     */
    public ClassPropertiesInfo(DocumentClassProperty p_documentClassProperty, String[] p_values, Context p_context,
                               MessageBundle p_messageBundle)
        throws BridelinException
    {
        super();

        PropertyDefinition l_propertyDefinition = p_documentClassProperty.getDefinition(p_context);

        PropertyDefinitionValidator2 l_validator = l_propertyDefinition.getPropertyDefinitionValidator2();

        m_propertyName = l_propertyDefinition.getPropertyName();
        m_propertyNameTranslated = WebviewUtil.translateObjectName(m_propertyName, p_messageBundle);
        m_propertyNamespaceName = l_propertyDefinition.getPropertyNamespaceName();
        m_propertyNameFormSafe = getFormSafePropertyName(l_propertyDefinition);
        m_dataType = l_propertyDefinition.getDatatype();
        m_mandatory = p_documentClassProperty.isMandatory();

        if (p_values == null)
        {
            if(l_validator != null && l_validator.getDefaultValue() != null)
            {
                // boolean data types
                if( (m_dataType == PropertyDefinition.BOOLEAN) || (m_dataType == PropertyDefinition.BOOLEAN_ARRAY) )
                {
                    // Array and scalar types share each branch, so an array property with a
                    // default still starts with exactly one value; for example a default of true
                    // gives {"true"}.
                    Boolean l_booleanType = (Boolean) l_validator.getDefaultValue();
                    m_propertyValues = new String[]
                        {
                            l_booleanType.toString()
                        };
                }
                // integer data types
                else if( (m_dataType == PropertyDefinition.LONG) || (m_dataType == PropertyDefinition.LONG_ARRAY) )
                {
                    Long l_longType = (Long) l_validator.getDefaultValue();
                    m_propertyValues = new String[]
                        {
                            l_longType.toString()
                        };
                }
                // big decimal data types
                else if( (m_dataType == PropertyDefinition.BIGDECIMAL) || (m_dataType == PropertyDefinition.BIGDECIMAL_ARRAY) )
                {
                    BigDecimal l_bigDecimalType = (BigDecimal) l_validator.getDefaultValue();
                    // Unlike the other types, BigDecimal defaults go through WebviewBigdecimalUtil
                    // with the bundle's locale, the same conversion used for the choices below.
                    m_propertyValues = new String[]
                                                                 {
                                                                     WebviewBigdecimalUtil.localize(l_bigDecimalType, p_messageBundle.getLocale())
                                                                 };
                }
                else
                {
                    // Any data type not matched above lands here, and its default is cast to
                    // String.
                    m_propertyValues = new String[] { (String) l_validator.getDefaultValue()};
                }
            }
            else
            {
                 // With no default the values become an empty array rather than null, matching
                 // what the getters promise.
                 m_propertyValues = new String[0];
            }

        }
        else
        {
            m_propertyValues = p_values;
        }

        // Choices are filled only for short-string, long and BigDecimal types; for any other type,
        // or without a validator, m_propertyChoices stays null and getPropertyChoices returns an
        // empty array.
        if (l_validator != null && l_validator.getValueChoices() != null)
        {
            // convert the value choices to strings according to the data type
            if( (m_dataType == PropertyDefinition.SHORT_STRING) || (m_dataType == PropertyDefinition.SHORT_STRING_ARRAY) )
            {
                m_propertyChoices = new String[l_validator.getValueChoices().length];
                for (int i = 0; i< l_validator.getValueChoices().length; i++)
                {
                    m_propertyChoices[i] = (String)l_validator.getValueChoices()[i];
                }
                // This is plain String ordering, so it is case-sensitive.
                Arrays.sort(m_propertyChoices);
            }
            else if( (m_dataType == PropertyDefinition.LONG) || (m_dataType == PropertyDefinition.LONG_ARRAY) )
            {
                m_propertyChoices = new String[l_validator.getValueChoices().length];
                for (int i = 0; i< l_validator.getValueChoices().length; i++)
                {
                    Long l_longType = (Long)l_validator.getValueChoices()[i];
                    m_propertyChoices[i]= l_longType.toString();
                }
                // These are sorted as strings, not numbers, so choices 2, 10 and 9 come out as
                // "10", "2", "9".
                Arrays.sort(m_propertyChoices);
            }
            else if( (m_dataType == PropertyDefinition.BIGDECIMAL) || (m_dataType == PropertyDefinition.BIGDECIMAL_ARRAY) )
            {
                // Sorting the numbers before localizing keeps numeric order in the formatted
                // strings; for example 10, 2.5 and 9 are ordered 2.5, 9, 10 before formatting.
                BigDecimal[] l_rawChoices = (BigDecimal[]) l_validator.getValueChoices();
                // Sort it first to make sure the order is kept after localizing
                Arrays.sort(l_rawChoices);
                // Localize it
                m_propertyChoices = WebviewBigdecimalUtil.localize(l_rawChoices, p_messageBundle.getLocale());
            }
        }
    }

    public String getPropertyName()
    {
        return m_propertyName;
    }

    public void setPropertyName(String p_propertyName)
    {
        m_propertyName = p_propertyName;
    }

    public String getPropertyNameTranslated()
    {
        return m_propertyNameTranslated;
    }

    public void setPropertyNameTranslated(String p_propertyNameTranslated)
    {
        m_propertyNameTranslated = p_propertyNameTranslated;
    }

    public String getPropertyNamespaceName()
    {
        return m_propertyNamespaceName;
    }

    public void setPropertyNamespaceName(String p_propertyNamespaceName)
    {
        m_propertyNamespaceName = p_propertyNamespaceName;
    }

    public String getPropertyNameFormSafe()
    {
        return m_propertyNameFormSafe;
    }

    public void setPropertyNameFormSafe(String p_propertyNameFormSafe)
    {
        m_propertyNameFormSafe = p_propertyNameFormSafe;
    }

    /**
     * When the field is set, the stored array itself is returned, so changes made through it reach
     * this object.
     */
    public String[] getPropertyValues()
    {
        if (m_propertyValues == null)
        {
            return new String[0];
        }
        else
        {
            return m_propertyValues;
        }
    }

    public void setPropertyValues(String[] p_propertyValues)
    {
        // Null is normalised to an empty array, so reads after this setter never see null.
        if (p_propertyValues == null)
        {
            m_propertyValues = new String[0];
        }
        else
        {
            m_propertyValues = p_propertyValues;
        }
    }

    public String[] getPropertyChoices()
    {
        if (m_propertyChoices == null)
        {
            return new String[0];
        }
        else
        {
            return m_propertyChoices;
        }
    }

    public void setPropertyChoices(String[] p_propertyChoices)
    {
        if (p_propertyChoices == null)
        {
            m_propertyChoices = new String[0];
        }
        else
        {
            m_propertyChoices = p_propertyChoices;
        }
    }

    public int getDataType()
    {
        return m_dataType;
    }

    public void setDataType(int p_dataType)
    {
        m_dataType = p_dataType;
    }

    public boolean isMandatory()
    {
        return m_mandatory;
    }

    public void setMandatory(boolean p_mandatory)
    {
        m_mandatory = p_mandatory;
    }

    /**
     * Returns a form-safe property name within the context of a properties view.
     */
    protected String getFormSafePropertyName(PropertyDefinition p_propertyDefinition)
    {
        // Builds "prop" followed by a non-negative decimal from the definition's hashCode, so the
        // name contains only letters and digits. A negative hash h maps to Integer.MAX_VALUE + |h|
        // in long arithmetic: -5 gives "prop2147483652" and Integer.MIN_VALUE gives
        // "prop4294967295". Negative hashes therefore land above 2147483647 and never overlap
        // non-negative ones.
        long l_positiveHash = p_propertyDefinition.hashCode();
        if (l_positiveHash < 0)
        {
            l_positiveHash = Integer.MAX_VALUE + Math.abs(l_positiveHash);
        }
        return("prop" + String.valueOf(l_positiveHash));
    }

    private boolean m_mandatory = false;

    private String m_propertyName;

    private String m_propertyNameTranslated;

    private String m_propertyNamespaceName;

    private String m_propertyNameFormSafe;

    /**
     * Neither the constructor nor the setters leave this null, and it may be the caller's own
     * array.
     */
    private String[] m_propertyValues;

    private String[] m_propertyChoices;

    /**
     * One of the PropertyDefinition type constants returned by getDatatype, which selects how
     * defaults and choices are converted.
     */
    private int m_dataType;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/ClassPropertiesInfo.java#1 $");
    }
}
