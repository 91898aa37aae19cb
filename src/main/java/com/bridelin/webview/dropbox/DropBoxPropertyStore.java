package com.bridelin.webview.dropbox;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Base for objects stored as typed properties in the dropbox namespace. Type codes used here: 1/2
 * string, 3/4 long, 5/6 timestamp, 7/8 boolean, 9/10 short string, 11/12 big decimal; each even
 * code is the array form of the code just before it.
 */
public abstract class DropBoxPropertyStore
{
  public static final String DROPBOX_NAMESPACE = "http://www.bridelin.com/dropbox";
  public static final String DROPBOX_XML_NAMESPACE_ALIAS = "P";

  /**
   * Saves the object to the database as a set of properties belonging to the filesystem entry.
   * @param p_entry The filesystem entry to apply the properties to.
   * @param p_context The current user context.
   * @throws com.bridelin.common.api.BridelinException
   */
  public abstract void saveProperties(FileSystemEntry p_entry, Context p_context) throws BridelinException;

  /**
   * Sets a property value to be part of the object, and will be returned next time from getStoredProperty.
   * @param p_propName The property name.
   * @param p_value The value to set.
   * @param p_dataType The property data type.
   * @param p_entry The filesystem entry to apply the property to.
   * @param p_context The current user context.
   * @throws com.bridelin.common.api.BridelinException
   */
  protected void setProperty(String p_propName, Object p_value, int p_dataType, FileSystemEntry p_entry, Context p_context) throws BridelinException
  {
    // The type code only matters the first time a name is seen, when the definition is created;
    // after that the stored definition's own type is used.
    PropertyDefinition l_propDef = getPropDef(p_propName, p_dataType, p_context);
    setProperty(p_entry, p_value, l_propDef, p_context);
  }

  /**
   * Retrieves a property value from the object store that was stored in an earlier call to saveProperties.
   * If no property exists, returns null.
   * @param p_entry The entry to retrieve from.
   * @param p_propName The name of the property to retrieve.
   * @param p_dataType The property data type.
   * @param p_context The current user context.
   * @throws com.bridelin.common.api.BridelinException
   */
  protected Property getStoredProperty(FileSystemEntry p_entry, String p_propName, int p_dataType, Context p_context) throws BridelinException
  {
    PropertyDefinition l_propDef = getPropDef(p_propName, p_dataType, p_context);
    // A missing property yields null here, which callers treat as "not set".
    return p_entry.getProperty(l_propDef, false, p_context);
  }

  // Adds the property when missing, deletes it when the value is null, otherwise updates it.
  private void setProperty(FileSystemEntry p_entry, Object p_value, PropertyDefinition p_propDef, Context p_context) throws BridelinException
  {
    Property l_prop = p_entry.getProperty(p_propDef, false, p_context);
    int    l_dataType = p_propDef.getDatatype();

    // Adding with a null value would mean nothing to delete, so that case is a no-op.
    if(l_prop == null)
    {
      if(p_value == null)
        return;

      // The value must be the Java type matching the definition's type, or the cast throws
      // ClassCastException; an unlisted type code is silently ignored.
      if(l_dataType == PropertyDefinition.BIGDECIMAL)
        p_entry.addBigDecimalProperty(p_propDef, (BigDecimal)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY)
        p_entry.addBigDecimalArrayProperty(p_propDef, (BigDecimal[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.BOOLEAN)
        p_entry.addBooleanProperty(p_propDef, (Boolean)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.BOOLEAN_ARRAY)
        p_entry.addBooleanArrayProperty(p_propDef, (Boolean[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.LONG)
        p_entry.addLongProperty(p_propDef, (Long)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.LONG_ARRAY)
        p_entry.addLongArrayProperty(p_propDef, (Long[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.SHORT_STRING)
        p_entry.addShortStringProperty(p_propDef, (String)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.SHORT_STRING_ARRAY)
        p_entry.addShortStringArrayProperty(p_propDef, (String[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.STRING)
        p_entry.addStringProperty(p_propDef, (String)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.STRING_ARRAY)
        p_entry.addStringArrayProperty(p_propDef, (String[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.TIMESTAMP)
        p_entry.addTimestampProperty(p_propDef, (Timestamp)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.TIMESTAMP_ARRAY)
        p_entry.addTimestampArrayProperty(p_propDef, (Timestamp[])p_value, false, p_context);
    }
    else
    {
      // Null removes the property so that a later read returns null and the field falls back to
      // its default.
      if(p_value == null)
      {
        p_entry.deleteProperty(l_prop, false, p_context);
      }
      else if(l_dataType == PropertyDefinition.BIGDECIMAL)
        ((BigDecimalProperty)l_prop).setBigDecimalValue((BigDecimal)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY)
        ((BigDecimalArrayProperty)l_prop).setBigDecimalValues((BigDecimal[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.BOOLEAN)
        ((BooleanProperty)l_prop).setBooleanValue((Boolean)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.BOOLEAN_ARRAY)
        ((BooleanArrayProperty)l_prop).setBooleanValues((Boolean[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.LONG)
        ((LongProperty)l_prop).setLongValue((Long)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.LONG_ARRAY)
        ((LongArrayProperty)l_prop).setLongValues((Long[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.SHORT_STRING)
        ((ShortStringProperty)l_prop).setPropertyValue((String)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.SHORT_STRING_ARRAY)
        ((ShortStringArrayProperty)l_prop).setStringValues((String[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.STRING)
        ((StringProperty)l_prop).setPropertyValue((String)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.STRING_ARRAY)
        ((StringArrayProperty)l_prop).setStringValues((String[])p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.TIMESTAMP)
        ((TimestampProperty)l_prop).setTimestampValue((Timestamp)p_value, false, p_context);
      else if(l_dataType == PropertyDefinition.TIMESTAMP_ARRAY)
        ((TimestampArrayProperty)l_prop).setTimestampValues((Timestamp[])p_value, false, p_context);
    }
  }

  /**
   * Finds the definition by namespace and name and creates it on first use with the given type,
   * using the name as its display label.
   */
  private PropertyDefinition getPropDef(String p_propname, int p_datatype, Context p_context) throws BridelinException
  {
    PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(DROPBOX_NAMESPACE, p_propname, p_context);
    if(l_propDef == null)
      l_propDef = PropertyDefinitionManager.createPropertyDefinition(DROPBOX_NAMESPACE, p_propname, p_datatype, false, true, false, false, true, false, p_propname, p_context);
    return l_propDef;
  }

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/DropBoxPropertyStore.java#1 $");
  }
}
