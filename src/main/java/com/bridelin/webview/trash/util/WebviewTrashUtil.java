package com.bridelin.webview.trash.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.webui.WebuiLog;

import java.sql.Timestamp;

/**
 * Utility class for trash can.
 *
 */
public class WebviewTrashUtil
  {
  
  public static final String TRASH_CONTENT_TYPE = "trash";
  /**
   * Marks the trash pruning age as having no limit.
   */
  public static final int TRASH_PRUNING_NUM_DAYS_UNLIMITED = -1;
  
  
  /**
   * Gets the cached PropertyDefinition XY_TRASH_ORIGINAL_OWNER
   **/
  public static PropertyDefinition getTrashOriginalOwnerPropertyDef(Context p_context) throws BridelinException
    {
    // The definition is fetched once and then shared by all callers. A lookup that returns null is
    // retried on the next call.
    if (m_trashOriginalOwnerPropertyDef == null)
      {
      m_trashOriginalOwnerPropertyDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", XY_TRASH_ORIGINAL_OWNER, p_context);
      }

    return m_trashOriginalOwnerPropertyDef;
    }

  /**
   * Gets the cached PropertyDefinition XY_TRASH_DATE
   **/
  public static PropertyDefinition getTrashDatePropertyDef(Context p_context) throws BridelinException
    {
    if (m_trashDatePropertyDef == null)
      {
      m_trashDatePropertyDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", XY_TRASH_DATE, p_context);
      }

    return m_trashDatePropertyDef;
    }


  /**
   * Gets the cached PropertyDefinition XY_TRASH_DELETED_BY
   **/
  public static PropertyDefinition getTrashDeletedByPropertyDef(Context p_context) throws BridelinException
    {
    if (m_trashDeletedByPropertyDef == null)
      {
      m_trashDeletedByPropertyDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", XY_TRASH_DELETED_BY, p_context);
      }

    return m_trashDeletedByPropertyDef;
    }


  /**
   * Gets the cached PropertyDefinition XY_TRASH_ORGINAL_PERMISSIONS
   **/
  public static PropertyDefinition getTrashOriginalPermissionsPropertyDef(Context p_context) throws BridelinException
    {
    if (m_trashOriginalPermissionsPropertyDef == null)
      {
      m_trashOriginalPermissionsPropertyDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", XY_TRASH_ORGINAL_PERMISSIONS, p_context);
      }

    return m_trashOriginalPermissionsPropertyDef;
    }

  /**
   * Gets the cached PropertyDefinition XY_TRASH_OVERWRITTEN_FILES_DIRNAME
   **/
  public static PropertyDefinition getTrashOverwrittenFilesDirnamePropertyDef(Context p_context) throws BridelinException
    {
    if (m_trashOverwrittenFilesDirnamePropertyDef == null)
      {
      m_trashOverwrittenFilesDirnamePropertyDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", XY_TRASH_OVERWRITTEN_FILES_DIRNAME, p_context);
      }

    return m_trashOverwrittenFilesDirnamePropertyDef;
    }

  
  /**
   * Gets the deleted by property for a file system entry
   * @param p_entry file system entry
   * @param p_context context
   * @return the deleted by property
   */
  public static String getTrashDeletedByProperty(FileSystemEntry p_entry, Context p_context)
    {
    // Returns an empty string when the property is absent or the read fails, so callers can
    // compare without a null check.
    String l_deletedBy = "";
    try
      {
      StringProperty l_prop = (StringProperty)p_entry.getProperty(getTrashDeletedByPropertyDef(p_context), false, p_context);
      if (l_prop != null)
        {
        l_deletedBy = l_prop.getValue();
        }
      }
    catch(BridelinException l_xe)
      {
      WebuiLog.logError("WebviewTrashUtil:94", "Exception getting property value", l_xe);
      }
    return l_deletedBy;
    }
  
  
  /**
   * Gets the date property for a file system entry
   * @param p_entry file system entry
   * @param p_context context
   * @return the date property
   */
  public static Timestamp getTrashDateProperty(FileSystemEntry p_entry, Context p_context)
    {
    // Unlike the string getters, this one returns null when the property is absent or the read
    // fails.
    Timestamp l_time = null;
    try
      {
      TimestampProperty l_prop = (TimestampProperty)p_entry.getProperty(getTrashDatePropertyDef(p_context), false, p_context);
      if (l_prop != null)
        {
        l_time = l_prop.getTimestampValue();
        }
      }
    catch(BridelinException l_xe)
      {
      WebuiLog.logError("WebviewTrashUtil:107", "Exception getting property value", l_xe);
      }
    return l_time;
    }
  
  
  /**
   * Gets the original owner property for a file system entry
   * @param p_entry file system entry
   * @param p_context context
   * @return the original owner property
   */
  public static String getTrashOriginalOwnerProperty(FileSystemEntry p_entry, Context p_context)
    {
    String l_originalOwner = "";
    try
      {
      StringProperty l_prop = (StringProperty)p_entry.getProperty(getTrashOriginalOwnerPropertyDef(p_context), false, p_context);
      if (l_prop != null)
        {
        l_originalOwner = l_prop.getValue();
        }
      }
    catch(BridelinException l_xe)
      {
      WebuiLog.logError("WebviewTrashUtil:120", "Exception getting property value", l_xe);
      }
    return l_originalOwner;
    }


  /**
   * Checks to see if a user can restore a trashed file.  A user must originally
   * be the owner or the person who deleted it, or have delete access for this 
   * check to pass...
   */

  public static boolean canUserRestoreFromTrash(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
    if(p_entry != null)
      {
      //
      // if original permissions is missing, nobody may restore the entry
      //

      ShortStringArrayProperty l_prop = (ShortStringArrayProperty)p_entry.getProperty(getTrashOriginalPermissionsPropertyDef(p_context), false, p_context);
      if(l_prop == null)
        return false;
      
      // An entry with no pre-move name has no known location to restore to, so the method returns
      // false.
      if(p_entry.getPreMoveName() != null && !"".equals(p_entry.getPreMoveName()))
        {
        String l_principalId = p_context.getContextUser().getPrincipalID();
        
        // Any one of these is enough: the original owner, the user who deleted the entry, or
        // delete access now. Empty property values never match a principal ID unless that ID is
        // empty too.
        if(l_principalId.equals(getTrashOriginalOwnerProperty(p_entry, p_context)) || 
           l_principalId.equals(getTrashDeletedByProperty(p_entry, p_context)) ||
           p_context.isEntryDeleteable(p_entry))
          {
          return true;
          }
        }
      }
    return false;
    }

  /**
   * Returns the name of the trash subdirectory holding overwritten files, as stored
   * in the property.  Returns null if the property is missing, empty or contains '/'.
   */

  public static String getOverwrittenFilesDirectoryName(FileSystemDirectory p_trash, Context p_context) throws BridelinException
    {
    String l_bakdirname = null;
    PropertyDefinition l_propDef = WebviewTrashUtil.getTrashOverwrittenFilesDirnamePropertyDef(p_context);
    StringProperty l_prop = (StringProperty)p_trash.getProperty(l_propDef, false, p_context);
    if(l_prop != null)
      {
      String l_value = l_prop.getValue();
      
      // A '/' is rejected so that the value can only name a direct child of the trash directory
      // and not a nested path.
      if(l_value != null && !"".equals(l_value) && l_value.indexOf('/') == -1)
        l_bakdirname = l_value;
      }
    return l_bakdirname;
    }
  
  private static PropertyDefinition m_trashDatePropertyDef = null;
  private static PropertyDefinition m_trashOriginalOwnerPropertyDef = null;
  private static PropertyDefinition m_trashDeletedByPropertyDef = null;
  private static PropertyDefinition m_trashOriginalPermissionsPropertyDef = null;
  private static PropertyDefinition m_trashOverwrittenFilesDirnamePropertyDef = null;
  
  private static final String XY_TRASH_DATE = "XY_TRASH_DATE";
  private static final String XY_TRASH_ORIGINAL_OWNER = "XY_TRASH_ORIGINAL_OWNER";
  private static final String XY_TRASH_DELETED_BY = "XY_TRASH_DELETED_BY";
  private static final String XY_TRASH_OVERWRITTEN_FILES_DIRNAME = "XY_TRASH_OVERWRITTEN_FILES_DIRNAME";
  private static final String XY_TRASH_ORGINAL_PERMISSIONS = "XY_TRASH_ORGINAL_PERMISSIONS";

  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/trash/util/WebviewTrashUtil.java#1 $");
    }
  }
