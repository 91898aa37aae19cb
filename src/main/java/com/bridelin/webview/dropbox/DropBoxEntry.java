/*
 * Wraps one item placed in a drop box, loading its submitter, submission date and description from
 * drop box properties. When those are absent it falls back to the entry's creator and creation
 * timestamp. It remembers the entry's name and virtual server so getFileSystemEntry can fetch the
 * entry again later. It counts as processed once a submitted-by property has been read or
 * saveProperties has run.
 */
package com.bridelin.webview.dropbox;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.TimestampProperty;

import java.sql.Timestamp;

public class DropBoxEntry extends DropBoxPropertyStore
{
  public static final String SUBMITTED_BY_PROPNAME = "XY_DROPBOX_ENTRY_SUBMITTED_BY";
  public static final String SUBMISSION_DATE = "XY_DROPBOX_ENTRY_SUBMISSION_DATE";
  public static final String DESCRIPTION = "XY_DROPBOX_ENTRY_DESCRIPTION";

  private String m_entryPath;
  private VirtualServer m_vserver;
  private String m_submitter;
  private boolean m_isProcessed = false;
  private Timestamp m_submissionDate;
  private String m_description;

  public DropBoxEntry() {}

  /**
   * Only the submitted-by property decides m_isProcessed; a stored date or description alone
   * leaves the entry unprocessed, which is what DropBoxFolder.getContents filters on.
   */
  public DropBoxEntry(FileSystemEntry p_entry, VirtualServer p_vs, Context p_context) throws BridelinException
  {
    m_entryPath = p_entry.getName();
    m_vserver = p_vs;
    Property l_submitterProp = getStoredProperty(p_entry, SUBMITTED_BY_PROPNAME, PropertyDefinition.SHORT_STRING, p_context);
    if(l_submitterProp != null)
    {
      setSubmitter(l_submitterProp.getValue());
      m_isProcessed = true;
    }
    else
    {
      setSubmitter(p_entry.getCreatedByPrincipalID());
    }

    Property l_dateProp = getStoredProperty(p_entry, SUBMISSION_DATE, PropertyDefinition.TIMESTAMP, p_context);
    if(l_dateProp != null)
    {
      setSubmissionDate(((TimestampProperty)l_dateProp).getTimestampValue());
    }
    else
    {
      setSubmissionDate(p_entry.getCreationTimestamp());
    }

    Property l_descProp = getStoredProperty(p_entry, DESCRIPTION, PropertyDefinition.SHORT_STRING, p_context);
    if(l_descProp != null)
    {
      setDescription(l_descProp.getValue());
    }
  }

  /**
   * Looks the entry up afresh on every call, passing the stored name as the path; on an instance
   * built with the no-argument constructor both values are null.
   */
  public FileSystemEntry getFileSystemEntry(Context p_context) throws BridelinException
  {
    return FileSystem.getEntry(m_vserver, m_entryPath, true, p_context);
  }

  /**
   * The processed flag is set only after all three writes return, so a failed write leaves the
   * entry unprocessed; a null description deletes a stored one.
   */
  @Override
  public void saveProperties(FileSystemEntry p_entry, Context p_context) throws BridelinException
  {
    setProperty(SUBMITTED_BY_PROPNAME, getSubmitter(), 9, p_entry, p_context);
    setProperty(SUBMISSION_DATE, getSubmissionDate(), 5, p_entry, p_context);
    setProperty(DESCRIPTION, m_description, 9, p_entry, p_context);
    m_isProcessed = true;
  }

  public String getSubmitter() { return m_submitter; }

  public void setSubmitter(String p_principalID) { m_submitter = p_principalID; }

  public Timestamp getSubmissionDate() { return m_submissionDate; }

  public void setSubmissionDate(Timestamp p_date) { m_submissionDate = p_date; }

  public String getDescription() { return m_description; }

  public void setDescription(String p_description) { m_description = p_description; }

  protected boolean isProcessed() { return m_isProcessed; }

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/DropBoxEntry.java#1 $");
  }
}
