package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyValueFormatException;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ClassificationModel extends ModelBase
{
    static
    {
        // Registers this class's version id string with the version cache when the class is
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/ClassificationModel.java#1 $");
    }

    public ClassificationModel()
    {
    }

    /**
     * Get the name of the entry
     *
     * @return name of the entry
     */
    public String getEntryName()
    {
        return m_entryName;
    }

    /**
     * Set the name of the entry
     *
     * @param p_entryName Name of the entry
     */
    public void setEntryName(String p_entryName)
    {
        m_entryName = p_entryName;
    }

    /**
     * Get the object for this entry
     *
     * @return Entry object
     */
    public FileSystemEntry getEntry() throws BridelinException
    {
        // The entry is looked up again by name on every call, so each getEntry() call in a method
        // may return a fresh object rather than one shared instance.
        return FileSystem.findEntry(getVServer(), getEntryName(), false, getContext());
    }

    /**
     * Load the class properties of the entry's document class, together with
     * the values currently set on the entry.
     */
    public void seedFromEntry() throws BridelinException
    {
        try
        {
            // we want to get the document class associated with the entry and then
            // get all of the properties for this document class.
            // for each property, we want to get the value (if any) on this entry and
            // then create a   ClassPropertiesInfo header for it.
            FileSystemEntry l_entry = getEntry();
            DocumentClass l_documentClass = l_entry.getDocumentClass();
            // getDocumentClassProperties() is called twice here; an entry with no class, or a
            // class with no properties, leaves m_classProperties null rather than empty, so
            // callers of the index-based accessors must check for null first.
            if (l_documentClass != null && l_documentClass.getDocumentClassProperties().length != 0)
            {
                DocumentClassProperty[] l_documentClassProperties = l_documentClass.getDocumentClassProperties();
                // we found some properties.  Now for each property, we want to get the associated value on this entry
                m_classProperties = new ArrayList<ClassPropertiesInfo>(l_documentClassProperties.length);
                for (DocumentClassProperty l_documentClassProperty : l_documentClassProperties)
                {
                    // Passing false asks for the property without creating it, so a property that
                    // is unset on the entry comes back null and convertPropertiesToStringArray
                    // turns it into an empty array.
                    Property l_property =
                            l_entry.getProperty(l_documentClassProperty.getDefinition(getContext()), false, getContext());
                    m_classProperties.add(new ClassPropertiesInfo(l_documentClassProperty,
                                                                  convertPropertiesToStringArray(l_property),
                                                                  getContext(), getAction().getMessageBundle()));
                    // the property values may not be of simple type!  We need to convert the properties values
                    // into appropriate strings for each instance of the property
                }
            }
            else
            {
                // no properties we found.  Set to null
                m_classProperties = null;
            }

        }
        catch (Exception l_ex)
        {
            // Any failure, including a failed entry lookup, is only logged; m_classProperties then
            // keeps whatever value it had before the call.
            WebviewUtil.log("ClassificationModel:seedFromEntry():88", "Failed to load class properties", l_ex);

        }

    }

    /**
     * Builds empty headers for a class the user picked but has not yet applied, so the form can
     * show its properties with no values. The label text for "NONE" means no class, which clears
     * the list.
     */
    public void seedFromSelected(String p_documentClass) throws BridelinException
    {
        // get the class and class Properties and seed the m_classProperties object with this data
        if (! p_documentClass.equals(getText("NONE")))
        {
        try
        {
            DocumentClass l_documentClass = ClassificationManager.findDocumentClass(p_documentClass, getVServer(), getContext());
            if (l_documentClass != null && l_documentClass.getDocumentClassProperties().length != 0)
            {
                DocumentClassProperty[] l_documentClassProperties = l_documentClass.getDocumentClassProperties();
                // we found some properties.  Create a header for each property, without values
                m_classProperties = new ArrayList<ClassPropertiesInfo>(l_documentClassProperties.length);
                for (DocumentClassProperty l_documentClassProperty : l_documentClassProperties)
                {
                     // Values are null here, not empty, so setDocumentClassAndProperties will skip
                     // these headers until the form fills them in.
                     m_classProperties.add(new ClassPropertiesInfo(l_documentClassProperty,
                                                                                                                                                          null,
                                                                                                                                                          getContext(), getAction().getMessageBundle()));
                }
            }
            else
            {
                  // no properties we found.  Set to null
                  m_classProperties = null;
            }
        }
        catch (Exception l_ex)
        {
                WebviewUtil.log("ClassificationModel:seedFromSelected():110", "Failed to load class properties", l_ex);

        }
            }
        else
        {
            m_classProperties = null;
        }

    }

    /**
     * Attempts to set the document class and update the properties on the FileSystemEntry
     * @param p_documentClass name of the selected document class
     * @return false if setting the class or a property failed
     */
    public boolean setDocumentClassAndProperties(String p_documentClass)
    {
        try
        {
            // Choosing "NONE" only clears the class; property values already on the entry are left
            // untouched.
            if(p_documentClass.equals(getText("NONE")))
            {
                //user has selected no document class so we need to null out the existing document class
                if(getEntry().getDocumentClass() != null)
                    getEntry().setDocumentClass(null);
                return true;
            }
            else
            {
                // If no class has this name, the code falls through to the final return true with
                // nothing changed and no error message set.
                DocumentClass l_documentClass = ClassificationManager.findDocumentClass(p_documentClass, getVServer(), getContext());
                if(l_documentClass != null)
                {
                    //assign the new document class to the entry
                    getEntry().setDocumentClass(l_documentClass);
                    // for each property, get the values in the list form from form and set the property value from
                    // from new settings
                    DocumentClassProperty[] l_documentClassProperties = l_documentClass.getDocumentClassProperties();
                    // create a map of all of the valid properties that should exist on the entry
                    Map<String,PropertyDefinition> p_list = new HashMap<String,PropertyDefinition>();
                    for(DocumentClassProperty l_documentClassProperty : l_documentClassProperties)
                    {
                        // Keyed by property name so that headers from the form are matched by
                        // name; a header whose property is not part of the new class is skipped.
                        p_list.put(l_documentClassProperty.getDefinition(getContext()).getPropertyName(),
                                    l_documentClassProperty.getDefinition(getContext()));
                    }
                    if(m_classProperties != null)
                    {
                        ListIterator l_iter = m_classProperties.listIterator();
                        while(l_iter.hasNext())
                        {
                            // see if the user has selected any values
                            ClassPropertiesInfo l_cur = (ClassPropertiesInfo)l_iter.next();
                            // A header with null values, such as one built by seedFromSelected and
                            // never filled in, is left alone. A header with an empty array still
                            // reaches setPropertyFromString, which may then delete or reject it.
                            if(l_cur.getPropertyValues() != null)
                            {
                                if(p_list.containsKey(l_cur.getPropertyName()))
                                {
                                    PropertyDefinition l_propertyDefinition = p_list.get(l_cur.getPropertyName());
                                    // Stops at the first property that fails, so properties
                                    // earlier in the list are already written and later ones are
                                    // not, and the class change itself is not undone.
                                    if(setPropertyFromString(l_cur, l_propertyDefinition) == false)
                                    {                                        
                                        return false;
                                    }
                                }
                            }
                        }//end while
                        return true;
                    }//end if
                }//end if
            }//end else
        }
        catch (EntryLockedException l_xe)
        {
            // The lock check is tested first because EntryLockedException is a BridelinException and
            // would otherwise be caught by the general handler below.
            if (WebuiLog.m_bTraceOn)
                WebuiLog.logTrace("ClassificationModel:164", "Entry locked: " + l_xe.toString());
            setErrorMessageInternal(getText("XM_MESSAGE_WF_CLASSIFICATION_ERROR_ENTRY_LOCKED"));
            return false;
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("ClassificationModel:170", "Unexpected error",l_xe);
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
            return false;
        }
        return true;
    }

    /**
     * Unlike setDocumentClassAndProperties, the result of each setPropertyFromString is ignored
     * here. l_changed becomes true as soon as any header matches a class property, even if writing
     * it failed and set an error message.
     */
    public boolean setClassPropertiesSettings() throws BridelinException, ClassPropertiesException
    {
        boolean l_changed = false;
        // getEntry() is called twice, so the class is looked up separately for the test and for
        // the property list.
        if(getEntry().getDocumentClass() != null)
        {
            // for each property, get the values in the list form from form and set the property value from new settings
            DocumentClassProperty[] l_documentClassProperties = getEntry().getDocumentClass().getDocumentClassProperties();
            // create a map of all of the valid properties that should exist on the entry
            Map<String,PropertyDefinition> p_list = new HashMap<String,PropertyDefinition>();
            for(DocumentClassProperty l_documentClassProperty : l_documentClassProperties)
            {
                p_list.put(l_documentClassProperty.getDefinition(getContext()).getPropertyName(),
                            l_documentClassProperty.getDefinition(getContext()));
            }
            if(m_classProperties != null)
            {
                ListIterator l_iter = m_classProperties.listIterator();
                while(l_iter.hasNext())
                {
                    // see if the user has selected any values
                    ClassPropertiesInfo l_cur = (ClassPropertiesInfo)l_iter.next();
                    if(p_list.containsKey(l_cur.getPropertyName()))
                    {
                        PropertyDefinition l_propertyDefinition = p_list.get(l_cur.getPropertyName());
                        setPropertyFromString(l_cur, l_propertyDefinition);
                        l_changed = true;
                    }
                }
            }
        }
        else
        {
            // no document class, set error message
            setErrorMessageInternal(getText("XM_ERROR_DOCUMENT_CLASS_NOT_EXIST"));
        }
        // false means either there is no document class (an error message is set) or no header
        // matched any class property.
        return l_changed;
            }

    public List<ClassPropertiesInfo> getClassProperties()
    {
        return m_classProperties;
    }

    public void setClassProperties(List<ClassPropertiesInfo> p_classProperties)
    {
        m_classProperties = p_classProperties;
    }

    /**
     * index is a position in m_classProperties, which must be non-null and long enough, or get()
     * throws.
     */
    public List<String> getAssignedList(int index)
    {
        // get all the values if any associated to the ClassPropertiesInfo header
        ClassPropertiesInfo l_property = m_classProperties.get(index);
        List<String> l_list = new ArrayList<String>();
        if(l_property.getPropertyValues() != null)
        {
            for(int i = 0; i < l_property.getPropertyValues().length; i++)
            {
               l_list.add(l_property.getPropertyValues()[i]);
            }
        }
        return l_list;
    }

    /**
     * Lists the choices not yet assigned. Matching is by exact string, so a choice shows up here
     * again if its stored display text differs from the choice text.
     */
    public List<String> getAvailableList(int index)
    {
        ClassPropertiesInfo l_property = m_classProperties.get(index);
        List<String> l_list = new ArrayList<String>();
        List l_list2 = getAssignedList(index);
        if(l_property.getPropertyChoices() != null)
        {
            for(int i = 0; i < l_property.getPropertyChoices().length; i++)
            {
                 // contains() on a list makes this quadratic in the number of choices, which is
                 // acceptable for the short choice lists of a form.
                 if(l_list2.contains(l_property.getPropertyChoices()[i]) == false)
                 l_list.add(l_property.getPropertyChoices()[i]);
            }
       }
        return l_list;
    }

    public boolean isMulti(int index)
    {
        // multi if the property has choices to select from
        ClassPropertiesInfo l_property = m_classProperties.get(index);
        // getPropertyChoices() must not be null here, unlike in getAvailableList, which checks for
        // null first.
        return  l_property.getPropertyChoices().length > 0? true: false;
    }

    public boolean isDateFormat(int index)
    {
         // timestamp or timestamp array
         ClassPropertiesInfo l_property = m_classProperties.get(index);
         // The datatype codes 5 and 6 are the ones setPropertyFromString handles as timestamp and
         // timestamp array.
         return l_property.getDataType() == PropertyDefinition.TIMESTAMP
            || l_property.getDataType() == PropertyDefinition.TIMESTAMP_ARRAY?
            true: false;
    }

    // value obtained on submit of the form
    public String[] getAssignedValues()
    {
        return m_assignedValues;
    }

    public void setAssignedValues(String[] p_assignedValues)
    {
        m_assignedValues  = p_assignedValues;
    }

    /**
       * Convert a string into a Timestamp, based on the date format
       * as well as the locale.
       *
       * @param p_timestampString timestamp string
       * @return Timestamp object
       */
    public Timestamp convertStringToTimestamp(String p_timestampString) throws BridelinException
    {
        Timestamp l_result = null;

        // The result is null only if parseCalendarInputString returns null; bad input surfaces as
        // WUIInvalidCalendarDateException, which setPropertyFromString catches.
        l_result = WebuiUtil.parseCalendarInputString(p_timestampString, getAction().getDateFormat());

        return l_result;
    }

    /**
     * Convert the property into a simple string array of values
     * that can be read by the presentation layer. Check the property for array data or simple data
     * and perform the conversion.
     *
     * @param p_property the property, may be null
     */
    protected String[] convertPropertiesToStringArray(Property p_property) throws BridelinException
    {
        // A property that is not set yields an empty array, never null, so the form gets one slot
        // per stored value.
        if (p_property == null)
            return new String[0];
        else if (!isMultiValued(p_property.getPropertyDefinition()))
            return new String[] { getSinglePropertyValueDisplayString(p_property) };
        else
            return getMultiPropertyValueDisplayStrings(p_property);
    }

    protected boolean isMultiValued(PropertyDefinition p_propDef)
    {
        // array data types
        int l_datatype = p_propDef.getDatatype();
        // These codes are the array types that setPropertyFromString handles: 12 big decimal
        // array, 8 boolean array, 4 long array, 10 short string array, 2 string array, 6 timestamp
        // array.
        return l_datatype == PropertyDefinition.BIGDECIMAL_ARRAY
                || l_datatype == PropertyDefinition.BOOLEAN_ARRAY
                || l_datatype == PropertyDefinition.LONG_ARRAY
                || l_datatype == PropertyDefinition.SHORT_STRING_ARRAY
                || l_datatype == PropertyDefinition.STRING_ARRAY
                || l_datatype == PropertyDefinition.TIMESTAMP_ARRAY;
    }

    protected String getSinglePropertyValueDisplayString(Property p_property) throws BridelinException
    {
        // Timestamps and decimals are formatted with the action's date format and locale, so the
        // text round-trips through the same parsers that setPropertyFromString uses when saving.
        if (p_property instanceof TimestampProperty)
            return WebviewUtil.getCalendarString(((TimestampProperty)p_property).getTimestampValue(), getAction().getDateFormat());
        else if (p_property instanceof BooleanProperty)
            return ((BooleanProperty)p_property).getBooleanValue().toString();
        else if (p_property instanceof LongProperty)
            return String.valueOf(((LongProperty)p_property).getLongValue());
        else if (p_property instanceof BigDecimalProperty)
            return getBigDecimalStringValue(((BigDecimalProperty)p_property).getBigDecimalValue());
        else
            return p_property.getValue();
    }

    protected String[] getMultiPropertyValueDisplayStrings(Property p_property) throws BridelinException
    {
        String[] l_strings = null;
        // An array property of a type not listed here returns null rather than an empty array.
        if (p_property instanceof StringArrayProperty)
        {
            l_strings = ((StringArrayProperty)p_property).getStringValues();
        }
        else if (p_property instanceof ShortStringArrayProperty)
        {
            l_strings = ((ShortStringArrayProperty)p_property).getStringValues();
        }
        else if (p_property instanceof TimestampArrayProperty)
        {
            Timestamp[] l_timestamps = ((TimestampArrayProperty)p_property).getTimestampValues();
            l_strings = new String[l_timestamps.length];
            for (int i = 0; i < l_timestamps.length; i++)
            {
                l_strings[i] = WebviewUtil.getCalendarString(l_timestamps[i], getAction().getDateFormat());
            }
        }
        else if (p_property instanceof BooleanArrayProperty)
        {
            Boolean[] l_booleans = ((BooleanArrayProperty)p_property).getBooleanValues();
            l_strings = new String[l_booleans.length];
            for (int i = 0; i < l_booleans.length; i++)
            {
                // A null element in the stored array would throw here; the same holds for the
                // timestamp and decimal formatting above if those helpers do not accept null.
                l_strings[i] = l_booleans[i].toString();
            }
        }
        else if (p_property instanceof LongArrayProperty)
        {
            Long[] l_longs = ((LongArrayProperty)p_property).getLongValues();
            l_strings = new String[l_longs.length];
            for (int i = 0; i < l_longs.length; i++)
            {
                l_strings[i] = String.valueOf(l_longs[i]);
            }
        }
        else if (p_property instanceof BigDecimalArrayProperty)
        {
            BigDecimal[] l_decimals = ((BigDecimalArrayProperty)p_property).getBigDecimalValues();
            l_strings = new String[l_decimals.length];
            for (int i = 0; i < l_decimals.length; i++)
            {
                l_strings[i] = getBigDecimalStringValue(l_decimals[i]);
            }
        }
        return l_strings;
    }

    protected String getBigDecimalStringValue(BigDecimal p_bigDecimal)
    {
        // Localized formatting, for example a comma as the decimal separator in some locales, must
        // match fromLocalizedString on the way back in.
        return WebviewBigdecimalUtil.localize(p_bigDecimal, getAction().getLocale());
    }

    /**
     * Special method to set the property of the entry from user supplied data on the form.  Associate the value supplied to the
     * property or remove the property if the value is empty
     * @param  p_propertyInfo - the list of values mapped to the class Property Holder object
     * @param  p_propertyDefinition - the class Property definition
     * @return boolean true if successful
     */
    protected boolean setPropertyFromString(ClassPropertiesInfo p_propertyInfo, PropertyDefinition p_propertyDefinition)
    {
        String l_propName = null;

        try
        {
            // fail if the entry has locks that cannot be removed
            if(getEntry().hasExistingLocks() && WebviewUtil.isEntryUnlockable(getEntry(), getContext()) == false)
            {
                setErrorMessageInternal(getText("XM_ERROR_CLASSIFICATION_LOCKED_ENTRY"));
                return false;
            }

            // does the property exist already?  If the user supplied values then we can just update
            // the values of the existing property.
            Property l_property = getEntry().getProperty(p_propertyDefinition, false, getContext());
            // get the values associated to the property
            ArrayList<String> l_propertyValueList = null;
            int l_dataType = p_propertyInfo.getDataType();
            l_propName = p_propertyInfo.getPropertyName();
            if(p_propertyInfo.getPropertyValues() != null)
                l_propertyValueList = new ArrayList<String>(Arrays.asList(p_propertyInfo.getPropertyValues())); // get the values the user 'assigned'
            // check each individual value that the user is trying to assign to the property

            if(l_dataType == PropertyDefinition.SHORT_STRING) // short string
            {
                // An empty values array is treated the same as no value supplied.
                if(l_propertyValueList != null && !l_propertyValueList.isEmpty() && l_propertyValueList.get(0).length() > 0) // assumes a single value, first element
                {
                    String l_shortStringPropertyValue = l_propertyValueList.get(0);
                    // if the property does not exist, add it
                    if(l_property != null)
                    {
                        // These casts assume the stored property matches the header's datatype; a
                        // mismatch throws ClassCastException.
                        ShortStringProperty l_shortStringProperty = (ShortStringProperty)l_property;
                        l_shortStringProperty.setPropertyValue(l_shortStringPropertyValue, false, getContext());
                    }
                    else
                    {
                        getEntry().addProperty(p_propertyDefinition, l_propertyValueList.get(0), false, getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }
            }//end short string
            else if(l_dataType == PropertyDefinition.STRING) // string
            {
                if(l_propertyValueList != null && !l_propertyValueList.isEmpty() && l_propertyValueList.get(0).length() > 0)
                {
                    // set the value of the property, either add  or update the existing
                    String l_stringPropertyValue = l_propertyValueList.get(0);
                    if(l_property != null)
                    {
                        StringProperty l_stringProperty = (StringProperty)l_property;
                        l_stringProperty.setPropertyValue(l_stringPropertyValue, false, getContext());
                    }
                    else
                    {
                        getEntry().addProperty(p_propertyDefinition, l_propertyValueList.get(0), false, getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }
            } // end string
            else if(l_dataType == PropertyDefinition.BOOLEAN) // boolean
            {
                // get value as a boolean from string
                Boolean l_booleanPropertyValue;
                try
                {
                    // Anything other than exactly "true" becomes false, including "TRUE". A null
                    // or empty list throws here and returns false with no error message set.
                    l_booleanPropertyValue = l_propertyValueList.get(0).equals("true");
                }
                catch (RuntimeException l_ex)
                {
                    return false;
                }
                if(l_property != null)
                {
                    BooleanProperty l_booleanProperty = (BooleanProperty)l_property;
                    l_booleanProperty.setBooleanValue(l_booleanPropertyValue, false, getContext());
                }
                else
                {
                    getEntry().addBooleanProperty(p_propertyDefinition, l_booleanPropertyValue, false, getContext());
                }
                return true;
            }// end boolean
            else if(l_dataType == PropertyDefinition.TIMESTAMP) // timestamp
            {
                if(l_propertyValueList != null && !l_propertyValueList.isEmpty() && l_propertyValueList.get(0).length() > 0)
                {
                    Timestamp l_timestampPropertyValue;
                    // set the value of the property, either add  or update the existing, after converting the string to a date
                    // assumed single value, thus first element
                    try
                    {
                        l_timestampPropertyValue =
                                this.convertStringToTimestamp(l_propertyValueList.get(0));
                    }
                    catch (WUIInvalidCalendarDateException l_e)
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_DATE_FORMAT",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle()),
                                l_propertyValueList.get(0) } ));
                        return false;
                    }
                    if(l_property != null)
                    {
                        TimestampProperty l_timestampProperty = (TimestampProperty)l_property;
                        l_timestampProperty.setTimestampValue(l_timestampPropertyValue, false, getContext());
                    }
                    else
                    {
                        getEntry().addTimestampProperty(p_propertyDefinition, l_timestampPropertyValue, false, getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }
            } // end time stamp
            else if(l_dataType == PropertyDefinition.LONG) // long
            {

                if(l_propertyValueList != null && !l_propertyValueList.isEmpty() && l_propertyValueList.get(0).length() > 0)
                {
                    Long l_longPropertyValue;
                    // set the value of the property, either add  or update the existing, after converting the string to a long
                    // assumed single value, thus first element
                    try
                    {
                        // new Long rejects blanks and any grouping or decimal separators; for
                        // example "1,000" fails with XM_ERROR_LONG_FORMAT.
                        l_longPropertyValue = new Long(l_propertyValueList.get(0));
                    }
                    catch (NumberFormatException l_e)
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_LONG_FORMAT",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle()),l_propertyValueList.get(0) } ));
                        
                        return false;
                    }
                    if(l_property != null)
                    {
                        LongProperty l_longProperty = (LongProperty)l_property;
                        l_longProperty.setLongValue(l_longPropertyValue, false, getContext());
                    }
                    else
                    {
                        getEntry().addLongProperty(p_propertyDefinition, l_longPropertyValue, false, getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }
            } // end long
            else if(l_dataType == PropertyDefinition.BIGDECIMAL) // big decimal
            {
                {

                    if(l_propertyValueList != null && !l_propertyValueList.isEmpty() && l_propertyValueList.get(0).length() > 0)
                    {
                        BigDecimal l_bigDecimalPropertyValue;
                        // set the value of the property, either add  or update the existing,
                        // assumed single value, thus first element
                        try
                        {
                            l_bigDecimalPropertyValue =
                                    WebviewBigdecimalUtil.fromLocalizedString(l_propertyValueList.get(0),
                                    getAction().getLocale());
                        }
                        catch (RuntimeException l_e)
                        {
                            setErrorMessageInternal(
                                    getText("XM_ERROR_DECIMAL_FORMAT",
                                    new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle()),l_propertyValueList.get(0) } ));
                            return false;
                        }
                        catch (ParseException l_pe)
                        {
                            setErrorMessageInternal(
                                                     getText("XM_ERROR_DECIMAL_FORMAT",
                                                     new String[] { WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle()), l_propertyValueList.get(0)} ));
                            return false;
                        }
                        if(l_property != null)
                        {
                            BigDecimalProperty l_bigDecimalProperty = (BigDecimalProperty)l_property;
                            l_bigDecimalProperty.setBigDecimalValue(l_bigDecimalPropertyValue, false, getContext());
                        }
                        else
                        {
                            getEntry().addBigDecimalProperty(p_propertyDefinition, l_bigDecimalPropertyValue, false, getContext());
                        }
                        return true;
                    }
                    else // the user did not supply a value!
                    {
                        if(p_propertyInfo.isMandatory()) // tell user value mand
                        {
                            setErrorMessageInternal(
                                        getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                        new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                            return false;
                        }
                        else // property is not mand, so if the value is empty, delete the property!
                        {
                            if(l_property != null)
                                getEntry().deleteProperty(l_property, false, getContext());
                        }
                    }
                }
            } // end big decimal
            else if(l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY) // big decimal array
            {
            // Blank entries are dropped, so form values "1", "" and "2" store a two-element array.
            // If every entry is blank, an empty array is still written instead of going to the
            // delete path.
            if(l_propertyValueList != null && p_propertyInfo.getPropertyValues().length > 0)
            {
                //loop through the values and convert the string to bigdecimal, check for an exception and that's it
                List<BigDecimal> l_bigDecimalPropertyValues = new ArrayList<BigDecimal>();
                for(int i=0; i < l_propertyValueList.size(); i++)
                {
                    // ignore blanks, consider that the array of values is of dimension number selectable - number available
                    if(l_propertyValueList.get(i).length() > 0)
                    {
                        try
                        {
                            BigDecimal l_tempValue = WebviewBigdecimalUtil.fromLocalizedString(l_propertyValueList.get(i), getAction().getLocale());
                            l_bigDecimalPropertyValues.add(l_tempValue);
                        }
                    catch (RuntimeException l_e)
                    {
                            setErrorMessageInternal(
                                    getText("XM_ERROR_DECIMAL_FORMAT",
                                    new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle()),l_propertyValueList.get(i) } ));
                            return false;
                    }
                    catch (ParseException l_pe)
                    {
                            setErrorMessageInternal(
                                                    getText("XM_ERROR_DECIMAL_FORMAT",
                                                    new String[] { WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle()), l_propertyValueList.get(i)} ));
                            return false;
                    }
                    }
                }
                if(l_property != null)
                    {
                        BigDecimalArrayProperty l_bigDecimalArrayProperty= (BigDecimalArrayProperty)l_property;
                    l_bigDecimalArrayProperty.setBigDecimalValues(l_bigDecimalPropertyValues.toArray(new BigDecimal[0]), false, getContext());
                    }
                    else
                    {
                        getEntry().addBigDecimalArrayProperty(p_propertyDefinition,
                                                                                                     l_bigDecimalPropertyValues.toArray(new BigDecimal[0]), false, getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }

            }// end big decimal array
            else if(l_dataType == PropertyDefinition.BOOLEAN_ARRAY) // boolean array
            {
            if(p_propertyInfo.getPropertyValues() != null && p_propertyInfo.getPropertyValues().length > 0)
            {

                // Unlike the long and decimal arrays, this array keeps the form's length, so a
                // blank slot is stored as a null element.
                Boolean[] l_booleanPropertyValues = new Boolean[p_propertyInfo.getPropertyValues().length];
                for(int i=0; i < p_propertyInfo.getPropertyValues().length; i++)
                {
                    // ignore blanks, consider that the array of values is of dimension number selectable - number available
                        if(p_propertyInfo.getPropertyValues()[i].length() > 0)
                        {
                            try
                            {
                                // Boolean.valueOf does not throw; anything other than "true",
                                // ignoring case, becomes false.
                                l_booleanPropertyValues[i] = Boolean.valueOf(p_propertyInfo.getPropertyValues()[i]);
                                    }
                                catch (RuntimeException l_e)
                                {
                                    return false;
                                }
                            }
                }
                    if(l_property != null)
                    {
                        BooleanArrayProperty l_booleanArrayProperty = (BooleanArrayProperty)l_property;
                    l_booleanArrayProperty.setBooleanValues(l_booleanPropertyValues, false, getContext());
                    }
                    else
                    {
                                getEntry().addBooleanArrayProperty(p_propertyDefinition,
                                                                                                 l_booleanPropertyValues, false, getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }
            }// end boolean array
            else if(l_dataType == PropertyDefinition.LONG_ARRAY) // long array
            {
                if(l_propertyValueList != null && p_propertyInfo.getPropertyValues().length > 0)
                {
                    List<Long> l_longPropertyValues = new ArrayList<Long>();
                    for(int i=0; i < l_propertyValueList.size(); i++)
                    {
                        // ignore blanks, consider that the array of values is of dimension number selectable - number available
                        if(l_propertyValueList.get(i).length() > 0)
                        {
                            try
                            {
                                Long l_tempValue = new Long(l_propertyValueList.get(i));
                                l_longPropertyValues.add(l_tempValue);
                            }
                            catch (NumberFormatException l_e)
                            {
                                    setErrorMessageInternal(
                                            getText("XM_ERROR_LONG_FORMAT",
                                                  new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle()), l_propertyValueList.get(i)}));
                                return false;
                            }
                        }
                    }
                    if(l_property != null)
                    {
                        LongArrayProperty l_longArrayProperty = (LongArrayProperty)l_property;
                        l_longArrayProperty.setLongValues(l_longPropertyValues.toArray(new Long[0]), false, getContext());
                    }
                    else
                    {
                        getEntry().addLongArrayProperty(p_propertyDefinition,
                                                                                         l_longPropertyValues.toArray(new Long[0]), false, getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }
            } // end long array
            else if(l_dataType == PropertyDefinition.SHORT_STRING_ARRAY) // short string array
            {

                if(p_propertyInfo.getPropertyValues() != null && p_propertyInfo.getPropertyValues().length > 0)
                {
                    // Blank form slots stay as null elements in the stored array, in the same
                    // positions as the form.
                    String[] l_shortStringPropertyValues = new String[p_propertyInfo.getPropertyValues().length];
                    for(int i=0; i < p_propertyInfo.getPropertyValues().length; i++)
                    {
                        // ignore blanks, consider that the array of values is of dimension number selectable - number available
                        {
                            if(p_propertyInfo.getPropertyValues()[i].length() > 0)
                                l_shortStringPropertyValues[i] = p_propertyInfo.getPropertyValues()[i];
                        }
                    }
                    if(l_property != null)
                    {
                        ShortStringArrayProperty l_shortStringArrayProperty = (ShortStringArrayProperty)l_property;
                        l_shortStringArrayProperty.setStringValues(l_shortStringPropertyValues, false, getContext());
                    }
                    else
                    {
                        getEntry().addShortStringArrayProperty(p_propertyDefinition,
                                                                                                    l_shortStringPropertyValues, false,
                                                                                                    getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }
            }// end short string array
            else if(l_dataType == PropertyDefinition.STRING_ARRAY) // string array
            {
                if(p_propertyInfo.getPropertyValues() != null && p_propertyInfo.getPropertyValues().length > 0)
                {
                    // set the value of the property, either add  or update the existing
                    String[] l_stringPropertyValues = new String[p_propertyInfo.getPropertyValues().length];
                    for(int i=0; i < p_propertyInfo.getPropertyValues().length; i++)
                    {
                        // ignore blanks, consider that the array of values is of dimension number selectable - number available
                            if(p_propertyInfo.getPropertyValues()[i].length() > 0)
                            {
                                l_stringPropertyValues[i] = p_propertyInfo.getPropertyValues()[i];
                            }
                        }
                    if(l_property != null)
                    {
                        StringArrayProperty l_stringArrayProperty = (StringArrayProperty)l_property;
                        l_stringArrayProperty.setStringValues(l_stringPropertyValues, false, getContext());
                    }
                    else
                    {
                        getEntry().addStringArrayProperty(p_propertyDefinition,
                                                                                           l_stringPropertyValues, false,
                                                                                           getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        if(l_property != null)
                            getEntry().deleteProperty(l_property, false, getContext());
                    }
                }
            }// end string array
            else if(l_dataType == PropertyDefinition.TIMESTAMP_ARRAY) // timestamp array
            {

                if(p_propertyInfo.getPropertyValues() != null && p_propertyInfo.getPropertyValues().length > 0)
                {
                    // Blank slots become null timestamps, keeping the form's length.
                    Timestamp[] l_timestampPropertyValues = new Timestamp[p_propertyInfo.getPropertyValues().length];
                    for(int i=0; i < p_propertyInfo.getPropertyValues().length; i++)
                    {
                        // ignore blanks, consider that the array of values is of dimension number selectable - number available
                            if(p_propertyInfo.getPropertyValues()[i].length() > 0)
                            {
                                try
                                {
                                    l_timestampPropertyValues[i] = this.convertStringToTimestamp(p_propertyInfo.getPropertyValues()[i]);
                                }
                            catch (WUIInvalidCalendarDateException l_e)
                            {
                                    // The message reads from l_propertyValueList, which holds the
                                    // same values as getPropertyValues() because it was built from
                                    // that array above.
                                    setErrorMessageInternal(
                                            getText("XM_ERROR_DATE_FORMAT",
                                            new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle()),
                                                l_propertyValueList.get(i) } ));
                                return false;
                            }
                        }
                        }
                    if(l_property != null)
                    {
                        TimestampArrayProperty l_timestampArrayProperty = (TimestampArrayProperty)l_property;
                        l_timestampArrayProperty.setTimestampValues(l_timestampPropertyValues, false, getContext());
                    }
                    else
                    {
                            getEntry().addTimestampArrayProperty(p_propertyDefinition,
                                                                                                     l_timestampPropertyValues, false,
                                                                                                     getContext());
                    }
                    return true;
                }
                else // the user did not supply a value!
                {
                    if(p_propertyInfo.isMandatory()) // tell user value mand
                    {
                        setErrorMessageInternal(
                                getText("XM_ERROR_MANDATORY_PROPERTY_MISSING",
                                new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    else // property is not mand, so if the value is empty, delete the property!
                    {
                        // This branch returns true from inside after a delete; the other types
                        // fall through to the shared return true below.
                        if(l_property != null)
                        {
                            getEntry().deleteProperty(l_property, false, getContext());
                            return true;
                        }
                    }
                }

            }// end timestamp array
            // Reached after an optional property was cleared, or when the datatype is unknown, in
            // which case nothing is written.
            return true;
        } // end try
        catch (BridelinException l_ex)
        {
            if (l_ex instanceof InvalidPropertyValueException)
            {
                InvalidPropertyValueException l_ipve = (InvalidPropertyValueException)l_ex;
                PropertyDefinition l_propDef = l_ipve.getPropertyDefinition();
                if (l_propDef == null)
                {
                    setErrorMessageInternal(getText("INVALID_PROPERTY_VALUE"));
                    return false;
                }
                // Validation failures on this one property name get an email-specific message; all
                // other invalid values get the generic per-property message.
                if (l_propDef.getPropertyName().equals("XY_VITAL_RECORD_REVIEW_CONTACT"))
                { // special class handling for contact class property
                    setErrorMessageInternal(
                            getText("ILLEGITIMATE_EMAIL_ADDRESS",
                            new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
                    }
                    setErrorMessageInternal(getText("INVALID_PROPERTY_VALUE_FOR_PROPERTY", new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                return false;
            } //end instanceof
            else
                if (l_ex instanceof PropertyValueFormatException)
                {
                    setErrorMessageInternal(getText("INVALID_PROPERTY_VALUE_FOR_PROPERTY", new String[] {WebviewUtil.translateObjectName(l_propName, getAction().getMessageBundle())}));
                        return false;
            }
            
            // Only errors that are not value errors are logged; the user then gets the generic
            // unexpected-error text.
            WebviewUtil.log("ClassificationModel:setPropertyFromString():629", "Failed to set class properties", l_ex);

            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
            return false;
        }
    }

    /**
     * True when the entry has no document class yet, meaning the page should offer to classify it
     * rather than edit an existing class.
     */
    public boolean isClassify() throws BridelinException
    {
        if(getEntry().getDocumentClass() == null)
            return true;
        else
            return false;
    }

    private String         m_entryName;
    private List<ClassPropertiesInfo> m_classProperties;
    private String[] m_assignedValues;
}
