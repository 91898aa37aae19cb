package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.WebviewBigdecimalUtil;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This wrapper class handles the data of one property setting. Values for the
 * property are stored in internal representation.
 * <p><b>Usage: </b></p>
 * <dl>
 * <dt>Step process</dt>
 * <dd>Enables UI for step data, XML input, XML output</dd>
 * <dt>Task process</dt>
 * <dd>XML input, XML output</dd>
 * </dl>
 * <p><b>Saving to XML format: </b></p>
 * <pre><code>
 *     &lt;propertyData name="" dataType="" mandatory=""&gt;
 *         &lt;value /&gt;
 *         ...
 *         &lt;value /&gt;
 *     &lt;/propertyData&gt;
 * </code></pre>
 * <p><b>Parsing from XML format: </b></p>
 * <p>Parses one set of &lt;propertyData&gt; properties from the XML input. At
 * least property data name have to be set inside the input.</p>
 * <p>Already set values are drop during the parsing.</p>
 */
public class PropertyData implements Cloneable {



    /**
     * Creates empty <tt>PropartyData</tt> object with empty property name.
     *
     * @throws com.bridelin.workflow.api.WorkflowException When the proeprty name of creating of the step
     *  inside the following method {@link #PropertyData(String)}.
     * */
    public PropertyData () throws WorkflowException
    	{
        this("");
    	}



    /**
     * Creates <tt>PropertyData</tt> with a given <tt>p_propertyName</tt> set.
     * <tt>dataType</tt> is null and <tt>isMandatory</tt> is true as
     * default. This method should be used for creating <tt>PropertyData
     * </tt> for properties with set value only.
     *
     * @param p_propertyName the name of the property.
     * @throws WorkflowException When the proeprty name is <tt>null</tt.
     * */
    public PropertyData ( String p_propertyName ) throws WorkflowException
        {

        if( p_propertyName == null )
            {
            throw new WorkflowException("The property name can not be null.");
            }
        m_propertyName = p_propertyName;
        m_dataType = null;
        m_isMandatory = true;
        m_valueChoices = null;
        resetValues();
        }



    /**
     * Creates <tt>PropertyData</tt> with a given values.
     *
     * @param p_propertyName the name of the property.
     * @param p_dataType the data type of the property.
     * @param p_isMandatory Mandatory flag.
     * @throws WorkflowException When the proeprty name is <tt>null</tt.
     * */
    public PropertyData
            (
            String p_propertyName, 
            Integer p_dataType, 
            boolean p_isMandatory
            ) throws WorkflowException
        {
        
        this(p_propertyName);
        m_dataType = p_dataType;
        m_isMandatory = p_isMandatory;
        m_valueChoices = null;
        }

        
    /**
     * @return All values
     */
    public Object [] getValues()
        {
        return m_values.toArray();
        }

    /**
     *  @return All values converted to string for their presentation 
     *  @param p_context the current user context
     *  @param p_dateFormat Date format
     *  @param p_locale Locale.
     *  @throws BridelinException When converting the values to string fail.
     */
    public String [] getValuesToDisplay
            (
            Context p_context,
            DateFormat p_dateFormat,
            Locale p_locale
            ) throws BridelinException
        {
        String [] l_values = new String[m_values.size()];
        int i = 0;
        for( Object l_value : m_values )
            {
            l_values[i] = convertValueToString(l_value, p_context, 
                                                        p_dateFormat, p_locale );
            ++i;
            }
        return l_values;
        }

    /**
     * @see #getValuesToDisplay
     * @return Values to display; values longer than 100 characters are cut
     * and end with "...".
     */
    public String [] getCutValuesToDisplay
                (
                Context p_context,
                DateFormat p_dateFormat,
                Locale p_locale
                ) throws BridelinException
        {
        String [] l_values = getValuesToDisplay(p_context, p_dateFormat, p_locale);
        for( int i=0; i < l_values.length; ++i )
            {
            if( l_values[i].length() > 100 )
                {
                // 97 characters plus "..." give exactly 100, so no cut value is longer than the
                // limit.
                l_values[i] = l_values[i].substring(0,97) + "...";
                }
            }
        return l_values;
        }


    /**
     * @return Array of values of type BigDecimal. The values have to be of
     * type BigDecimal.
     */
    public BigDecimal[] getBigDecimalValues()
        {
        // The ArrayStoreException from toArray is thrown when a stored value does not have the
        // element type of the array.
        return (BigDecimal [])copyList(m_values, new BigDecimal[m_values.size()]);
        }


    /**
     * @return Array of values of type Boolean. The values have to be of
     * type Boolean.
     */
    public Boolean[] getBooleanValues()
        {
        return (Boolean [])copyList(m_values, new Boolean[m_values.size()]);
        }


    /**
     * @return Array of values of type Long. The values have to be of
     * type Long.
     */
    public Long[] getLongValues()
        {
        return (Long [])copyList(m_values, new Long[m_values.size()]);
        }


    /**
     * @return Array of values of type String. The values have to be of
     * type String.
     */
    public String[] getStringValues()
        {
        return (String [])copyList(m_values , new String[m_values.size()]);
        }


    /**
     * @return Array of values of type Timestamp. The values have to be of
     * type Timestamp.
     */
    public Timestamp[] getTimestampValues()
        {
        return (Timestamp [])copyList(m_values, new Timestamp[m_values.size()]);
        }


    /** 
     * Returns the only selected value for <tt>isMultiple()</tt> properties. Used when selected value 
     * have to be returned. 
     * @return Selected value for <tt>isMultiple()</tt> properties. If value is not selected -- 
     * returns <tt>null</tt>.
     * @see #isMultiple()
     * @see #isValueSelected()
     */
    public Object getTheOnlyValue()
        {
        if( isValueSelected() )
            {
            return m_values.get(0);
            }
        return null;
        }


    /**
     * @return Selected or default value to display.
     * @param p_date Date format
     * @param p_context Context
     * @param p_locale Locale 
     * @throws BridelinException When converting the values to string fail.
     */
    public String getSelectedValueOrDefaultValueToDisplay
            (
            Context p_context,
            DateFormat p_date,
            Locale p_locale
            ) throws BridelinException
        {
        Object l_value = m_defaultValue;
        if( m_values.size() > 0 )
            {
            l_value = m_values.get(0);
            }
        if( l_value == null )
            {
            return "";
            }
        return convertValueToString(l_value, p_context, p_date, p_locale);
        }


    /**
     * Sets selected value form selected default value.
     * @return <tt>true</tt> if default value was set and <tt>false
     * </tt> otherwise.
     */
    public boolean setValueFromDefaultValue()
        {
        if( m_defaultValue != null )
            {
            // This appends to the values already present; it does not replace them, so calling it
            // twice adds the default twice.
            m_values.add(m_defaultValue);
            return true;
            }
        return false;
        }


    /**
     * @return Name of the property.
     */
    public String getPropertyName()
        {
        return m_propertyName;
        }


    /**
     * @return Data type of the property.
     */
    public Integer getDataType()
        {
        return m_dataType;
        }


    /**
     * @return Mandatory flag.
     */
    public boolean isMandatory()
        {
        return m_isMandatory;
        }


    /**
     * Changes mandatory flag.
     * @param p_isMandatory The new flag value.
     */
    public void changeMandatoryFlag
        (
        boolean p_isMandatory
        )
        {
        m_isMandatory = p_isMandatory;
        }


    /**
     * Removes all selected values and value choices.
     */
    public void resetValueChoices()
        {
        resetValues();
        m_valueChoices = new HashSet<Object>();
        m_defaultValue = null;
        }


    /**
     * Removes all selected values.
     */
    public void resetValues()
        {
        m_values = new ArrayList<Object>();
        }


    /** Adds new value to all values. Not valid value is dropped and not added into all values. */
    public Object addValueFromString
            (
            String p_value,
            DateFormat p_dateFormat,
            Locale p_locale
            ) throws WorkflowException
        {
        Object l_value;
        if( isTimestampType() )
            {
            l_value = 
                    convertStringToTimestamp(p_value, p_dateFormat);
            }
        else
        if( isBigDecimalType() )
            {
            try 
                {
                l_value = WebviewBigdecimalUtil.fromLocalizedString(
                                                                p_value, 
                                                                p_locale );
                }
            catch (final ParseException l_pe)
                {
                throw new WorkflowException
                    (
                    new BridelinException( l_pe )
                        {
                        static final long serialVersionUID = 1L;
                        }
                    );
                }
            }
        else    
            {
            l_value = createValue(p_value);
            }
        if( l_value == null )
            {
            return null;
            }
        m_values.add(l_value);
        return l_value;
        }


    /**
     * Copy values from another <tt>PropertyData</tt> into this <tt>PropertyData
     * </tt>
     *
     * @param p_propertyData Another <tt>PropertyData</tt>. This method not
     *        validates <tt>p_propertyData</tt>. If <tt>p_propertyData</tt> is
     *        <tt>null</tt> service throws <tt>NullPointerException</tt>.
     */
    public void copyValues
            (
            PropertyData p_propertyData
            )
        {
        resetValues();
        // The values are copied into this object's own list, so later changes to either object do
        // not affect the other.
        m_values.addAll(p_propertyData.m_values);
        }


    /**
     * Saves all data contained inside the PropertyData into XML format.
     *
     * @see #parseFromXml(XmlParsingTree)
     * @return XML representation of the PropertyData. This XML contains only one
     *         <propertyData>
     */
    public String saveToXml()
        {
        StringBuffer l_sb = new StringBuffer();
        l_sb.append("<").append(TAG_PROPERTY_DATA);
        l_sb.append(" ").append(ATTR_PROPERTY_DATA_NAME).append("='").
                append(WorkflowUtils.escapeXml(getPropertyName())).append("' ");
        if( m_dataType != null )
            {
            l_sb.append(ATTR_PROPERTY_DATA_DATATYPE).append("='").
                        append(getDataType()).append("' ");
            }
        // The mandatory attribute is written only when true, and parseFromXml reads a missing
        // attribute as false, so the flag survives a round trip.
        if( isMandatory() )
            {
            l_sb.append(ATTR_PROPERTY_DATA_MANDATORY).append("='").
                    append(isMandatory()).append("'");
            }
 
        l_sb.append(">");
        for( Object l_value : m_values )
            {
            // Each value is written with toString, and parseFromXml reads it back with
            // createValue. A timestamp is written in Timestamp.toString form so that
            // Timestamp.valueOf can parse it.
            l_sb.append("<").append(TAG_PROPERTY_DATA_VALUE).
                        append(">").append(
                        WorkflowUtils.escapeXml( l_value.toString() )).
                            append("</").append(TAG_PROPERTY_DATA_VALUE).append(">");
            }
        l_sb.append("</").append(TAG_PROPERTY_DATA).append(">");
        return l_sb.toString();
        }


    /**
     * Parses one <propertyData> and all its contents from an XmlParsingTree.
     * <p>The <propertyData> already set values are removed.
     * <p>The name attribute is mandatory and can not be empty; the dataType
     * attribute, if present, has to be a non-negative number. Values that can
     * not be converted to the data type are dropped.
     * @param p_tree Input. <tt>XmlParsingTree</tt> which is located innside the
     *        at least one <propertyData> tag. Name of the property have to be set
     *        before the parsing is started.
     *
     * @throws WorkflowException With some message if the input doesn't contain one
     *         <propertyData> with the name attribute.
     */
    public void parseFromXml
            (
            XmlParsingTree p_tree
            ) throws WorkflowException
        {
        if( !TAG_PROPERTY_DATA.equals(p_tree.getElementName()) )
            {
            throw new WorkflowException("<propertyData> expected");
            }
        else
        if( p_tree.hasAttributes(new String[]{ATTR_PROPERTY_DATA_NAME}).length() > 0 )
            {
            throw new WorkflowException("<propertyData> is missing one of "
                                        + "mandatory attributes \""
                                        + ATTR_PROPERTY_DATA_NAME + "\".");
            }

        m_propertyName = WorkflowUtils.unescapeXml(p_tree.
                                                getAttribute(ATTR_PROPERTY_DATA_NAME));
        if( "".equals(getPropertyName()) )
            {
            throw new WorkflowException("Attribute name of the <" +
                                        TAG_PROPERTY_DATA +
                                        "> tag can not be empty");
            }
            
        // An absent dataType attribute is read as an empty string and leaves the type unset. When
        // the type is unset, createValue fails on the child values.
        String l_dataType = p_tree.getAttribute(ATTR_PROPERTY_DATA_DATATYPE);
        if( !"".equals(l_dataType) )
            {
            try
                {
                m_dataType = new Integer(l_dataType);
                // The WorkflowException thrown here is not a NumberFormatException, so it passes
                // the catch below with its own message.
                if( getDataType().intValue() < 0 )
                    {
                    throw new WorkflowException
                            ("Attribute " + ATTR_PROPERTY_DATA_DATATYPE +
                             " of the <" + TAG_PROPERTY_DATA
                             + "> tag can not be lower than 0");
                    }
                }
            catch( NumberFormatException l_nfe )
                {
                throw new WorkflowException("Attribute " +
                            ATTR_PROPERTY_DATA_DATATYPE +
                            " of the <" + TAG_PROPERTY_DATA +
                            "> tag is invalid.");
                }
            }
        else
            {
            m_dataType = null;
            }

        // Anything other than "true", including a missing attribute, means not mandatory, unlike
        // the constructor default of true.
        m_isMandatory = Boolean.valueOf(
                    p_tree.getAttribute(ATTR_PROPERTY_DATA_MANDATORY)).
                                    booleanValue();
        m_valueChoices = null;
        m_defaultValue = null;
        resetValues();
        // The tree cursor is moved to the children and then back to the parent, so the caller's
        // position does not change. When there are no children, the cursor never moves.
        if( p_tree.moveToFirstChild() )
            {
            Object l_value;
            do
                {
                if( !TAG_PROPERTY_DATA_VALUE.equals(p_tree.getElementName()) )
                    {
                    throw new WorkflowException("<" +
                            TAG_PROPERTY_DATA_VALUE + "> expected");
                    }
                else
                    {
                    l_value = createValue
                            (WorkflowUtils.unescapeXml(p_tree.getElementText()));
                    }
                if( l_value != null )
                    {
                    m_values.add(l_value);
                    }
                }
            while( p_tree.moveToNextSibling() );
            p_tree.moveToParent();
            }
        }


    /**
     * Clone this instance of <tt>PropertyData</tt>.
     *
     * @return A clone of this instance or <tt>null</tt> if the object cannot
     *          be cloned
     */
    public PropertyData clone()
        {
        PropertyData l_propertyData;
        try
            {
            // super.clone makes a shallow copy, so the lists are rebuilt below to keep the clone's
            // collections separate from this object's.
            l_propertyData = (PropertyData)super.clone();
            }
        catch (CloneNotSupportedException e)
            {
            return null;
            }
        if( m_valueChoices != null )
            {
            // resetValueChoices clears the default, so the default is copied back after the
            // choices.
            l_propertyData.resetValueChoices();
            for( Object l_value : m_valueChoices )
                {
                l_propertyData.m_valueChoices.add(l_value);
                }
            l_propertyData.m_defaultValue = m_defaultValue;
            } 
        l_propertyData.resetValues();
        for( Object l_value : m_values )
            {
            l_propertyData.m_values.add(l_value);
            }
        return l_propertyData;
        }

        
    /**
     * @return <tt>true</tt> if <tt>PropertyData</tt> is saveable and <tt>false
     * </tt> otherwise. <tt>PropertyData</tt> is not saveable if it is mandatory and it has non
     * of all values selected.
     */
    public boolean isSaveable()
        {
        if( isMandatory() && m_values.size() <= 0 )
            {
            return false;
            }
        return true;
        }


    /**
     * Validates if 'this' <tt>isPropertyDataInitialized()</tt> and if the values
     * of <tt>p_propertyData</tt> are allowable by 'this' <tt>PropertyData</tt>.
     * Throws <tt>WorkflowException</tt> if not initialized.
     * @param p_propertyData A PropertyData object to validate its allowable values
     * @return <tt>true</tt> if p_propertyData's propertyData type equals to "this`"
     * and its values are allowed by "this" <tt>PropertyData</tt>.
     */
    public boolean isPropertyValuesAllowable
            (
            PropertyData p_propertyData
            ) throws WorkflowException
        {
        if( getDataType() == null )
            {
            throw new WorkflowException("The property data type have to be " +
                         "initiliazed before comparing allowable values.");
            }
        // Type codes are compared with equals because both are Integer objects; a null type on the
        // argument gives false.
        if( getDataType().equals(p_propertyData.getDataType()) )
            {
            if( !isValueChoicesDefined())
                {
                // No value choices are defined, so any value is allowed.
                return true;
                }
            Collection<Object> l_values = p_propertyData.m_values;
            for( Object l_value : l_values )
                {
                // Membership relies on the equals of each value; BigDecimal equals is
                // scale-sensitive, so 1.0 does not match 1.00.
                if( !m_valueChoices.contains(l_value) )
                    {
                    return false;
                    }
                }
            return true;
            }
        return false;
        }


    /**
     * @return value choices.
     * @throws WorkflowException When the value choices were not
     * initialized.
     */
    public Object[] getValueChoices() throws WorkflowException
        {
        if( m_valueChoices == null )
            {
            throw new WorkflowException("The ValueChoices in PropertyData " +
                                         "was not initialized.");
            }

        return m_valueChoices.toArray(
                                new Object[m_valueChoices.size()]);
        }


    /**
     *
     * @return <tt>true</tt> if the data type of this <tt>PropertyData</tt>
     * is set and <tt>false</tt> otherwise.
     *
     */
    public boolean isPropertyDataInitialized()
        {
        return m_dataType != null;
        }

        
    /**
     * Converts value choices into strings to display.
     * @param p_date the dateFormat
     * @param p_locale Locle
     * @return value choices converted to string array.
     * @throws WorkflowException When the value choices were not initialized
     * @see #getValueChoices
     */
    public String [] getValueChoicesToDisplay
            (
            Context p_context,
            DateFormat p_date,
            Locale p_locale
            ) throws WorkflowException
        {

        if( m_valueChoices == null )
            {
            throw new WorkflowException("The ValueChoices in PropertyData " +
                                         "was not initialized.");
            }
        String [] l_valueChoices = new String[m_valueChoices.size()];
        int i = 0;
        for( Object l_valueChoice : m_valueChoices )
            {
            try
                {
                l_valueChoices[i] = convertValueToString(l_valueChoice, 
                                                p_context, p_date, p_locale);
                // The counter advances only after a successful conversion, and any failure aborts
                // the whole call, so no slot is left null.
                ++i;
                }
            catch( BridelinException l_xe )
                {
                throw new WorkflowException(l_xe);
                }
            }

        return l_valueChoices;
        }


    /**
     *<p> Fills the <tt>PropertyData</tt> with the default value and value choices of a
     * <tt>PropertyDefinitionValidator2</tt>, which can be taken for example by a search in storage server. </p>
     *<p> If the validator has no default value and the property is not multiple, the first value
     * choice becomes the default value.</p>
     * @see #isPropertyDataInitialized()
     *
     * @param p_validator The <tt>PropertyDefinitionValidator2</tt> PropertyName, Datatype and Mandatory are not filled
     */
    public void fillPropertyData
            (
            PropertyDefinitionValidator2 p_validator
            )
        {
        m_defaultValue = (p_validator != null) ? p_validator.getDefaultValue() : null;
        m_valueChoices = new HashSet<Object>();
        Object[] l_choices = (p_validator != null) ? p_validator.getValueChoices() : null;
        if( l_choices != null )
            {
            for( Object l_value : l_choices )
                {
                // Only the first choice, in array order, becomes the default, and only for
                // single-valued types. m_dataType must already be set, because isMultiple
                // dereferences it.
                if( m_defaultValue == null && !isMultiple() )
                    {
                    m_defaultValue = l_value;
                    }
                m_valueChoices.add(l_value);
                }
            }
        }


    /**
     * Search for the property definition with the name of this property and
     * fill this <tt>PropertyData</tt> with its value choices.
     *
     * @param p_virtualServer The virtual server.
     * @param p_context The context.
     * @throws BridelinException Excpetions from the
     *      <tt>ClassificationManager.searchDocumentClassPropertyDefinitions</tt>.
     *
     */
    public void findAndFillPropertyData
            (
            VirtualServer p_virtualServer,
            Context p_context
            ) throws BridelinException
        {
        PropertyDefinition[] l_properties = ClassificationManager.
                searchDocumentClassPropertyDefinitions( m_propertyName,
                                                        p_virtualServer,
                                                        p_context );
        // Only the first definition found is used; when no definition matches, the choices stay
        // unchanged.
        if( l_properties.length > 0 )
            {
            fillPropertyData(l_properties[0].getPropertyDefinitionValidator2());
            }
        }



    /**
     * <p>Fills the <tt>PropertyData</tt> with selected values from a <tt>Property</tt>.
     * The data type of the property and the <tt>Property</tt> have to match.</p>
     * <p> Old <tt>m_values</tt> in the data are removed.</p>    
     *     
     * @param p_property entry property to get values
     *              from.
     * @throws WorkflowException When the property data type is not the same as
     *      the data type of the property.
     */
    public void fillPropertyDataWithValuesOfEntryProperty
            (
            Property p_property
            ) throws WorkflowException
        {
        if ( p_property == null
                ||
             getDataType() == null
                ||
             p_property.getPropertyDefinition().getDatatype()
                                    != getDataType().intValue())
            {
            throw new WorkflowException("Property data types mismatch");
            }
        resetValues();
        // Single-valued codes add one value, which may be null. Array codes fill l_values, which
        // is copied in after the chain. Null values are dropped at the end.
        int l_dataType = getDataType();
        Object [] l_values = null;
        // The casts depend on the datatype check above; a Property whose class does not match its
        // declared datatype throws ClassCastException.
        if( PropertyDefinition.BIGDECIMAL == l_dataType )
            {
            m_values.add(((BigDecimalProperty)p_property).getBigDecimalValue());
            }
        else
        if( PropertyDefinition.BIGDECIMAL_ARRAY == l_dataType )
            {
            l_values = ((BigDecimalArrayProperty)p_property).getBigDecimalValues();
            }
        else
        if( PropertyDefinition.BOOLEAN == l_dataType )
            {
            m_values.add(((BooleanProperty)p_property).getBooleanValue());
            }
        else
        if( PropertyDefinition.BOOLEAN_ARRAY == l_dataType )
            {
            l_values = ((BooleanArrayProperty)p_property).getBooleanValues();
            }
        else
        if( PropertyDefinition.LONG == l_dataType )
            {
            m_values.add(((LongProperty)p_property).getLongValue());
            }
        else
        if( PropertyDefinition.LONG_ARRAY == l_dataType )
            {
            l_values = ((LongArrayProperty)p_property).getLongValues();
            }
        else
        if( PropertyDefinition.SHORT_STRING == l_dataType )
            {
            m_values.add(((ShortStringProperty)p_property).getValue());
            }
        else
        if( PropertyDefinition.SHORT_STRING_ARRAY == l_dataType )
            {
            l_values = ((ShortStringArrayProperty)p_property).getStringValues();
            }
        else
        if( PropertyDefinition.STRING == l_dataType )
            {
            m_values.add(((StringProperty)p_property).getValue());
            }
        else
        if( PropertyDefinition.STRING_ARRAY == l_dataType )
            {
            l_values = ((StringArrayProperty)p_property).getStringValues();
            }
        else
        if( PropertyDefinition.TIMESTAMP == l_dataType )
            {
            m_values.add(((TimestampProperty)p_property).getTimestampValue());
            }
        else
        if( PropertyDefinition.TIMESTAMP_ARRAY == l_dataType )
            {
            l_values = ((TimestampArrayProperty)p_property).getTimestampValues();
            }
        else
            {
            // The values were already reset, so an unknown type leaves this object with no values.
            throw new WorkflowException("Unknown property type " + l_dataType);
            }
        if( l_values != null )
            {
            for( Object l_value : l_values )
                {
                m_values.add(l_value);
                }
            }
        m_values.removeAll(Collections.singleton(null));
        }


    /**
     * The method could not be called until properties data type
     * is set.
     *
     * @see #isPropertyDataInitialized()
     *
     * @return <tt>true</tt> if the property could set more then one values
     * (such as shortstringarray type) and <tt>false</tt> for properties which
     * could have only one value (such as string type).
     *
     */
    public boolean isMultiple()
        {
        // Single-valued types: big decimal, boolean, long, short string, string, timestamp
        return m_dataType.intValue() != PropertyDefinition.BIGDECIMAL &&
            m_dataType.intValue() != PropertyDefinition.BOOLEAN &&
            m_dataType.intValue() != PropertyDefinition.LONG &&
            m_dataType.intValue() != PropertyDefinition.SHORT_STRING
            && m_dataType.intValue() != PropertyDefinition.STRING
            && m_dataType.intValue() != PropertyDefinition.TIMESTAMP;
        }


    /**
     * Validates if all selected values of the PropertyData are included in property value choices.
     * Used for comparing 2 <tt>PropertyData</tt> fields, one of which comes from the
     * <tt>PropertyDefinitionValidator2</tt>. This method is used to check the validity -- 
     * does the input <tt>PropertyData</tt> field contain at least valid data after
     * there was a change at Document Class in Server.
     * @param p_validator the validator
     * @return <tt>true</tt> property data's all selected values are included
     * into value choices of the property and <tt>false</tt> otherwise.
     */
    public boolean isPropertyDataInConsistenceWithValidator
            (
            PropertyDefinitionValidator2 p_validator
            )
        {
        if( p_validator != null && p_validator.getValueChoices() != null )
            {
            Set<Object> l_valueChoices = new HashSet<Object>();
            for( Object l_valueChoice : p_validator.getValueChoices() )
                {
                l_valueChoices.add(l_valueChoice);
                }
            for( Object l_value : m_values )
                {
                if( !l_valueChoices.contains(l_value) )
                    {
                    return false;
                    }
                }
            }
        return true;
        }


    /**
     * @return true if this propertyData has one or more value choices.
     */
    public boolean isValueChoicesDefined()
        {
        // The choices must have been set first; a null collection throws NullPointerException.
        return m_valueChoices.size() > 0;
        }


    /**
     * @return true if this propertyData has one or more selected values.
     */
    public boolean isValueSelected()
        {
        return m_values.size() > 0;
        }


    /* Data type methods */

    /**
     * @return <tt>true</tt> if data type of the property is boolean type or
     * boolean array type and <tt>false </tt> otherwise.
     */
    public boolean isBooleanType()
        {
        return (m_dataType.intValue() == PropertyDefinition.BOOLEAN
                 || m_dataType.intValue() == PropertyDefinition.BOOLEAN_ARRAY);
        }


    /**
     * @return <tt>true</tt> if data type of the property is BigDecimal type or
     * BigDecimal array type and <tt>false </tt> otherwise.
     */
    public boolean isBigDecimalType()
        {
        return (m_dataType.intValue() == PropertyDefinition.BIGDECIMAL
                 || m_dataType.intValue() == PropertyDefinition.BIGDECIMAL_ARRAY);
        }


    /**
     * @return <tt>true</tt> if data type of the property is string type or
     *  string array type and <tt>false </tt> otherwise.
     */
    public boolean isLongText()
        {
        return (m_dataType.intValue() == PropertyDefinition.STRING
                 || m_dataType.intValue() == PropertyDefinition.STRING_ARRAY);
        }


    /**
     * @return <tt>true</tt> if data type of the property is timestamp type or
     * timestamp array type and <tt>false </tt> otherwise.
     */
    public boolean isTimestampType()
        {
        return (m_dataType.intValue() == PropertyDefinition.TIMESTAMP
                 || m_dataType.intValue() == PropertyDefinition.TIMESTAMP_ARRAY);
        }


    /**
     * @return <tt>true</tt> if the <tt>PropertyData</tt> is in read only mode.
     */
    public boolean isReadOnly()
        {
        return m_isReadOnly;
        }

        
    /**
     * Sets this <tt>PropertyData</tt> to read only mode.
     */
    public void setIsReadOnly()
        {
        m_isReadOnly = true;
        }


    /**
     * Sets this <tt>PropertyData</tt> to editable mode.
     */
    public void setIsEditable()
        {
        m_isReadOnly = false;
        }


    /**
     * Creates privately the value with type corresponding to the
     * <em>PropertyDefinition</em> data type.
     *
     * @param p_value Value as a string <bf>must not be <tt>null</tt></bf>
     * @return The value, or <tt>null</tt> if the string is not a valid number.
     */
    private Object createValue
            (
            String p_value
            )
        {
        try
            {
            // m_dataType must be set before this call; otherwise it throws NullPointerException,
            // which is not caught.
            switch( m_dataType.intValue() )
                {
                case PropertyDefinition.STRING:
                case PropertyDefinition.STRING_ARRAY:
                case PropertyDefinition.SHORT_STRING:
                case PropertyDefinition.SHORT_STRING_ARRAY:
                    return (p_value);
                case PropertyDefinition.LONG:
                case PropertyDefinition.LONG_ARRAY:
                        // NumberFormatException from Long or BigDecimal is turned into a null
                        // return, and callers then drop the value.
                        return (new Long(p_value));
                case PropertyDefinition.TIMESTAMP:
                case PropertyDefinition.TIMESTAMP_ARRAY:
                        // Timestamp.valueOf throws IllegalArgumentException on bad input, so the
                        // exception passes this catch and the value is not silently dropped.
                        return (Timestamp.valueOf(p_value));
                case PropertyDefinition.BOOLEAN:
                case PropertyDefinition.BOOLEAN_ARRAY:
                        // Boolean.valueOf never fails; any text other than "true" (in any case)
                        // becomes false.
                        return (Boolean.valueOf(p_value));
                case PropertyDefinition.BIGDECIMAL:
                case PropertyDefinition.BIGDECIMAL_ARRAY:
                        return new BigDecimal(p_value);
                default:
                    return p_value;
                }
            }
        catch( NumberFormatException l_nfe )
            {
            return null;
            }
        }


    /**
     * Returns <tt>Timestamp</tt> that represents the given value.
     *
     * @param p_date <tt>Timestamp</tt> in input mode.
     * @param p_dateFormat Date format to parse the date from string.
     * @return <tt>Timestamp</tt>, or <tt>null</tt> of the date format is not
     *  correct.
     */
    private Timestamp convertStringToTimestamp
            (
            String p_date,
            DateFormat p_dateFormat
            )
        {
        try
            {
            return WebuiUtil.
                parseCalendarInputString( p_date, p_dateFormat );
            }
        catch (final WUIInvalidCalendarDateException l_e)
            {
            return null;
            }
        }


    /**
     *
     * Converts the value into user readable form.
     *
     * @param p_value The value. <em>PropertyData</em> have to have proper
     * data type.
     * @param p_dateFormat Date format to format the date.
     * @return Value, in user readable form.
     * @throws BridelinException When the translation fails.
     */
    private String convertValueToString (Object p_value,
                                         Context p_context,
                                         DateFormat p_dateFormat,
                                         Locale p_locale
                                         ) throws BridelinException
        {
        if( isTimestampType() )
            {
            return WebuiUtil.getCalendarString
                (
                (Timestamp) p_value, p_dateFormat
                );
            }
        else
        if (isBooleanType())
            {
            // The message key is built from the value, giving two keys: one ending in TRUE and one
            // ending in FALSE.
            return DocflowDispatcher.trans(
                    "XM_MESSAGE_WF_CLASSIFICATION_BOOLEAN_" +
                    (((Boolean)p_value).booleanValue()?"TRUE":"FALSE"), p_context );
            }
        else
        if( isBigDecimalType() )
            {
            return WebviewBigdecimalUtil.localize( (BigDecimal)p_value, 
                                                        p_locale );
            }
        else
            {
            // Line breaks are normalised so CRLF and LF values are displayed the same way.
            return p_value.toString().replace("\r\n","\n");
            }
        }


    /**
     * @param p_in A list of Object values.
     * @param p_destArray A destination array
     * @return An array of values.
     */
    private static <T> T[] copyList
        (
        List<T> p_in,
        T[] p_destArray
        )
        {
        // The values list is never null after construction, so this branch is only a guard.
        if( p_in == null )
            {
            return null;
            }

        return p_in.toArray(p_destArray);
        }


    /** Values of this entry. Value objects could be of differnet types
     * corresponding to the data type of the property used to store them
     * into the storage server.
     */
    private List<Object> m_values;


    /** All available entries. */
    private Collection<Object> m_valueChoices = null;


    /** propertyName of the property.  */
    private String m_propertyName;


    /** Mandatory flag of the property.*/
    private boolean m_isMandatory;


    /** Default value in value choices.*/
    private Object m_defaultValue;

    
    /** Read only mode of the PropertyData. */       
    private boolean m_isReadOnly = false;
       
    
    /** Data type.*/
    private Integer m_dataType;


    /**  TAG names for the XML parsing.*/
    private static final String TAG_PROPERTY_DATA = "propertyData";
    private static final String ATTR_PROPERTY_DATA_NAME = "name";
    private static final String ATTR_PROPERTY_DATA_DATATYPE = "dataType";
    private static final String ATTR_PROPERTY_DATA_MANDATORY = "mandatory";

    private static final String TAG_PROPERTY_DATA_VALUE = "value";


    static
        {
            ClassVersionCache.addClass
                ( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/PropertyData.java#1 $" );
        }
    }
