/*
 * Holds a drop box's settings: title, description, open flag and time window, submitter and admin
 * principal lists, workflow instance ID and last status change. Each field maps to its own
 * property in the drop box namespace on a filesystem entry. The loading constructor reads every
 * property that exists and leaves the rest at their defaults. saveProperties writes all of them
 * back through the add, update or delete logic in DropBoxPropertyStore. isInOpenTimeRange checks
 * only the time window, and cleanUpDeletedMembers prunes principals that no longer resolve and
 * persists just the list that changed.
 */
package com.bridelin.webview.dropbox;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;

import java.sql.Timestamp;
import java.util.ArrayList;

public class DropBoxConfig extends DropBoxPropertyStore
{
  private static final String TITLE_PROPNAME = "XY_DROPBOX_TITLE";
  private static final String DESCRIPTION_PROPNAME = "XY_DROPBOX_DESCRIPTION";
  private static final String OPEN_FLAG_PROPNAME = "XY_DROPBOX_OPEN_FLAG";
  private static final String OPEN_TIME_PROPNAME = "XY_DROPBOX_OPEN_TIME";
  private static final String CLOSE_TIME_PROPNAME = "XY_DROPBOX_CLOSE_TIME";
  private static final String SUBMITTERS_PROPNAME = "XY_DROPBOX_SUBMITTERS";
  private static final String ADMINS_PROPNAME = "XY_DROPBOX_ADMINS";
  private static final String WORKFLOW_ID_PROPNAME = "XY_DROPBOX_WORKFLOW_ID";
  private static final String STATUS_CHANGED_TIME_PROPNAME = "XY_DROPBOX_STATUS_CHANGED_TIME";
  private static final String STATUS_CHANGED_BY_PRINCIPAL_ID_PROPNAME = "XY_DROPBOX_CHANGED_BY_PRINCIPAL_ID";

  private String m_title;
  private String m_description;
  /**
   * Defaults to false, but setOpen accepts null, so isOpen can return null; saving a null deletes
   * any stored open-flag property.
   */
  private Boolean m_isOpen = false;
  private Timestamp m_openTime;
  private Timestamp m_closeTime;
  private String[] m_submitterPrincipals;
  private String[] m_adminPrincipals;
  private String m_workflowInstanceID;
  private Timestamp m_statusChangedTime;
  private String m_statusChangedByPrincipalID;

  public DropBoxConfig() {}

  /**
   * Each property is looked up through getStoredProperty, which also creates the property
   * definition if it is absent. A missing property skips its setter, so a never-saved entry yields
   * null fields, an open flag of false and empty principal lists from the getters.
   */
  public DropBoxConfig(FileSystemEntry p_entry, Context p_context) throws BridelinException
  {
    Property l_titleProp = getStoredProperty(p_entry, TITLE_PROPNAME, PropertyDefinition.SHORT_STRING, p_context);
    if(l_titleProp != null) setTitle(l_titleProp.getValue());
    Property l_descProp = getStoredProperty(p_entry, DESCRIPTION_PROPNAME, PropertyDefinition.SHORT_STRING, p_context);
    if(l_descProp != null) setDescription(l_descProp.getValue());
    Property l_openFlagProp = getStoredProperty(p_entry, OPEN_FLAG_PROPNAME, PropertyDefinition.BOOLEAN, p_context);
    // The casts rely on the stored property matching the type it is read as; the data type passed
    // here only matters when the definition does not exist yet.
    if(l_openFlagProp != null) setOpen(((BooleanProperty)l_openFlagProp).getBooleanValue());
    Property l_openProp = getStoredProperty(p_entry, OPEN_TIME_PROPNAME, PropertyDefinition.TIMESTAMP, p_context);
    if(l_openProp != null) setOpenTime(((TimestampProperty)l_openProp).getTimestampValue());
    Property l_closeProp = getStoredProperty(p_entry, CLOSE_TIME_PROPNAME, PropertyDefinition.TIMESTAMP, p_context);
    if(l_closeProp != null) setCloseTime(((TimestampProperty)l_closeProp).getTimestampValue());
    Property l_submittersProp = getStoredProperty(p_entry, SUBMITTERS_PROPNAME, PropertyDefinition.SHORT_STRING_ARRAY, p_context);
    if(l_submittersProp != null) setSubmitterPrincipals(((ShortStringArrayProperty)l_submittersProp).getStringValues());
    Property l_adminsProp = getStoredProperty(p_entry, ADMINS_PROPNAME, PropertyDefinition.SHORT_STRING_ARRAY, p_context);
    if(l_adminsProp != null) setAdminPrincipals(((ShortStringArrayProperty)l_adminsProp).getStringValues());
    Property l_workflowProp = getStoredProperty(p_entry, WORKFLOW_ID_PROPNAME, PropertyDefinition.SHORT_STRING, p_context);
    if(l_workflowProp != null) setWorkflowInstanceID(l_workflowProp.getValue());
    Property l_changedTimeProp = getStoredProperty(p_entry, STATUS_CHANGED_TIME_PROPNAME, PropertyDefinition.TIMESTAMP, p_context);
    if(l_changedTimeProp != null) setStatusChangedTime(((TimestampProperty)l_changedTimeProp).getTimestampValue());
    Property l_changedPrinProp = getStoredProperty(p_entry, STATUS_CHANGED_BY_PRINCIPAL_ID_PROPNAME, PropertyDefinition.SHORT_STRING, p_context);
    if(l_changedPrinProp != null) setStatusChangedByPrincipalID(l_changedPrinProp.getValue());
  }

  public String getTitle() { return m_title; }

  public void setTitle(String p_title) { m_title = p_title; }

  public String getDescription() { return m_description; }

  public void setDescription(String p_description) { m_description = p_description; }

  public Boolean isOpen() { return m_isOpen; }

  public void setOpen(Boolean p_open) { m_isOpen = p_open; }

  public Timestamp getOpenTime() { return m_openTime; }

  public void setOpenTime(Timestamp p_time) { m_openTime = p_time; }

  public Timestamp getCloseTime() { return m_closeTime; }

  public void setCloseTime(Timestamp p_time) { m_closeTime = p_time; }

  /**
   * Never returns null: an unset list becomes a new empty array, otherwise the stored array itself
   * is returned, so changes made to it alter this config.
   */
  public String[] getSubmitterPrincipals()
  {
    return (m_submitterPrincipals == null ? new String[0] : m_submitterPrincipals);
  }

  /**
   * Stores the caller's array reference as is; null is allowed and reads back as an empty array.
   */
  public void setSubmitterPrincipals(String[] p_principalIDs)
  {
    m_submitterPrincipals = p_principalIDs;
  }

  public String[] getAdminPrincipals()
  {
    return (m_adminPrincipals == null ? new String[0] : m_adminPrincipals);
  }

  public void setAdminPrincipals(String[] p_principalIDs)
  {
    m_adminPrincipals = p_principalIDs;
  }

  public String getWorkflowInstanceID() { return m_workflowInstanceID; }

  public void setWorkflowInstanceID(String p_instanceID) { m_workflowInstanceID = p_instanceID; }

  public Timestamp getStatusChangedTime() { return m_statusChangedTime; }

  public void setStatusChangedTime(Timestamp p_time) { m_statusChangedTime = p_time; }

  public String getStatusChangedByPrincipalID() { return m_statusChangedByPrincipalID; }

  public void setStatusChangedByPrincipalID(String p_id) { m_statusChangedByPrincipalID = p_id; }

  /**
   * Writes every field, and a null field deletes its existing property. The two principal lists go
   * through their getters, so an unset list is saved as an empty array instead of being deleted.
   * The numeric data types only take effect when a property definition is first created; an
   * existing definition keeps its own type.
   */
  @Override
  public void saveProperties(FileSystemEntry p_entry, Context p_context) throws BridelinException
  {
    setProperty(TITLE_PROPNAME, getTitle(), 9, p_entry, p_context);
    setProperty(DESCRIPTION_PROPNAME, getDescription(), 9, p_entry, p_context);
    setProperty(OPEN_FLAG_PROPNAME, isOpen(), 7, p_entry, p_context);
    setProperty(OPEN_TIME_PROPNAME, getOpenTime(), 5, p_entry, p_context);
    setProperty(CLOSE_TIME_PROPNAME, getCloseTime(), 5, p_entry, p_context);
    setProperty(SUBMITTERS_PROPNAME, getSubmitterPrincipals(), 10, p_entry, p_context);
    setProperty(ADMINS_PROPNAME, getAdminPrincipals(), 10, p_entry, p_context);
    setProperty(WORKFLOW_ID_PROPNAME, getWorkflowInstanceID(), 9, p_entry, p_context);
    setProperty(STATUS_CHANGED_TIME_PROPNAME, getStatusChangedTime(), 5, p_entry, p_context);
    setProperty(STATUS_CHANGED_BY_PRINCIPAL_ID_PROPNAME, getStatusChangedByPrincipalID(), 9, p_entry, p_context);
  }

  /**
   * True when the current time is strictly after the open time and strictly before the close time,
   * with a null bound treated as unlimited; the open flag is not consulted. For example, with an
   * open time of 09:00 and a close time of 17:00, a call at exactly 17:00 returns false, and with
   * both times null it always returns true.
   */
  public Boolean isInOpenTimeRange()
  {
    Timestamp l_now = new Timestamp(System.currentTimeMillis());
    Timestamp l_openTime  = getOpenTime();
    Timestamp l_closeTime = getCloseTime();
    return ((  l_openTime == null || l_now.after(l_openTime))
         && (l_closeTime == null || l_now.before(l_closeTime)));
  }

  /**
   * Runs once per UserType in declaration order, submitters then admins. It rebuilds each list
   * with only the principals whose lookup type is not DELETED_USER, NO_USER or UNKNOWN_USER. A
   * list is replaced and its single property saved only when something was dropped, so if the
   * submitter write succeeds and the admin write throws, the submitter change stays persisted.
   */
  public void cleanUpDeletedMembers(FileSystemEntry p_entry, Context p_context) throws BridelinException
  {
    for(UserType type : UserType.values())
    {
      String[] l_principals;
      if(type == UserType.SUBMITTER)
      {
        l_principals = getSubmitterPrincipals();
      }
      else
      {
        l_principals = getAdminPrincipals();
      }
      ArrayList<String> l_validPrincipals = new ArrayList<String>(l_principals.length);
      for(String l_submitterPrincipalId : l_principals)
      {
        SafePrincipal l_safePrincipal = WorkflowWebuiCommon.findPrincipalSafe(l_submitterPrincipalId);
        if(!l_safePrincipal.getType().equals(SafePrincipal.Type.DELETED_USER))
        {
          if(!l_safePrincipal.getType().equals(SafePrincipal.Type.NO_USER))
          {
            if(!l_safePrincipal.getType().equals(SafePrincipal.Type.UNKNOWN_USER))
            {
              l_validPrincipals.add(l_submitterPrincipalId);
            }
          }
        }
      }
      l_validPrincipals.trimToSize();
      if(type == UserType.SUBMITTER)
      {
        // Comparing lengths detects removals: three IDs with one deleted user give 2 against 3 and
        // trigger the write, while an unset list gives 0 against 0 and writes nothing.
        if(l_validPrincipals.size() != l_principals.length)
        {
          // Assigns the field directly and then saves it through the getter, so the stored
          // property matches the pruned list.
          m_submitterPrincipals = l_validPrincipals.toArray(new String[]{});
          setProperty(SUBMITTERS_PROPNAME, getSubmitterPrincipals(), 10, p_entry, p_context);
        }
      }
      else
      {
        if(l_validPrincipals.size() != l_principals.length)
        {
          m_adminPrincipals = l_validPrincipals.toArray(new String[]{});
          setProperty(ADMINS_PROPNAME, getAdminPrincipals(), 10, p_entry, p_context);
        }
      }
    }
  }

  /**
   * Selects which of the two principal lists cleanUpDeletedMembers is working on.
   */
  private enum UserType
  {
    SUBMITTER, ADMIN
  }

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/DropBoxConfig.java#1 $");
  }
}
