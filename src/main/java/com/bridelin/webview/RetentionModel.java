package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.RetentionSchedule;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Retention model.
 * m_entryName determines what entry we are manipulating.  See getEntry()
 */
public class RetentionModel extends ModelBase
  {
  private String      m_entryName;
  private String      m_expiration;
  private String      m_expirationHour;
  private String      m_retention;
  private String      m_permanentString;

  static
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/RetentionModel.java#1 $");
    }
  public String getEntryName() {
    return m_entryName;
  }

  public void setEntryName(String p_entryName) {
    m_entryName = p_entryName;
  }

  /**
   * Finds the entry being edited.
   *
   * @throws BridelinException
   */
  public FileSystemEntry getEntry() throws BridelinException {
    return FileSystem.findEntry(getVServer(), getEntryName(), false, getContext());
  }

  /**
   * This function pulls all the values from the FileSystemFile and stores them locally.
   *
   * @throws BridelinException
   */
  public void seedFromEntry() throws BridelinException
  {
    try
    {
      FileSystemEntry l_entry = getEntry();

      // Folders and other non-file entries are left alone, so the fields stay null and
      // getRetention() reports the "NONE" text.
      if (l_entry instanceof FileSystemFile)
      {
        FileSystemFile l_fsf = (FileSystemFile) l_entry;

        // Seeding the Expiration date/hour fields
        if (l_fsf.getExpirationTimestamp() != null)
        {
          Timestamp l_expiration = l_fsf.getExpirationTimestamp();
          Calendar l_calendar = Calendar.getInstance();

          l_calendar.setTimeInMillis(l_expiration.getTime());

          // The date text and the hour are kept apart because the form edits the hour in its own
          // field; the saved time is rebuilt from both.
          this.setExpiration(convertTimestampToString(l_expiration));
          this.setExpirationHour(Integer.toString(l_calendar.get(Calendar.HOUR_OF_DAY)));
        }

        // Seeding the Retention Schedule field
        if (l_fsf.getRetentionSchedule() != null)
        {
          m_retention = l_fsf.getRetentionSchedule().getName();
        }
        else // This needs to be set this way as it represents the previous state prior to any changes
        {
          // The "NONE" text stands for "no schedule" both here and in the list of choices, so
          // setRetentionSettings compares the two as strings.
          m_retention = getText("NONE");
        }
        if (l_fsf.isPermanent())
        {
          m_permanentString = getText("YES");
        }
        else
        {
          m_permanentString = getText("NO");
        }
      }

    }
    catch (Exception l_ex)
    {
      // Any failure is logged and passed on, so the page does not show or save unseeded fields.
      WebviewUtil.log("RetentionModel:seedFromEntry():57", "Failed to load retention schedule", l_ex);
      throw l_ex;
    }
  }

  /**
   * This function determines if there have been changes since the page was initially loaded, and updates
   * the fsf if there have, or returns false if there havent.
   *
   * @throws BridelinException
   */
  public boolean setRetentionSettings() throws BridelinException
  {
    // Only one kind of change is applied per call: once a schedule change sets this flag, the
    // expiration and permanent blocks are skipped.
    boolean l_changed = false;
    try
    {
      FileSystemEntry l_entry = getEntry();

      if (l_entry instanceof FileSystemFile)
      {
        FileSystemFile l_fsf = (FileSystemFile) l_entry;

        // Checking for the Retention Schedule
        if (l_fsf.getRetentionSchedule() != null && !l_fsf.getRetentionSchedule().getName().equals(this.getRetention()))
        {
            if (this.getRetention().equals(getText("NONE")))
            {
              l_fsf.setRetentionSchedule(null);
            }
            else
            {
              // A name that matches no schedule still counts as a change here, unlike the branch
              // below, which ignores a failed lookup.
              RetentionSchedule l_rs = ClassificationManager.findRetentionSchedule(this.getRetention(), getVServer(), getContext());
              l_fsf.setRetentionSchedule(l_rs);
            }
            l_changed = true;
        }
        else if (l_fsf.getRetentionSchedule() == null && !this.getRetention().equals(getText("NONE")))
        {
          RetentionSchedule l_rs = ClassificationManager.findRetentionSchedule(this.getRetention(), getVServer(), getContext());
          if (l_rs != null)
          {
            l_fsf.setRetentionSchedule(l_rs);
            l_changed = true;
          }
        }

        // Checking for Permanent
        if (!l_fsf.isPermanent() && !l_changed)
        {
          // Checking for the Expiration Date/Hour Changes in order to know if we need to set them or pass to the next if
          Timestamp l_expirationTimestamp = l_fsf.getExpirationTimestamp();
          if (l_expirationTimestamp != null) // Timestamp exists and is not null
          {
              // The hour is read with the user's locale so it matches the hour the page showed;
              // compare with seedFromEntry, which uses the default calendar.
              Calendar l_cal = Calendar.getInstance(getAction().getLocale());
              l_cal.setTime(l_expirationTimestamp);
              // Converting to a user string
              String l_expiration = this.convertTimestampToString(l_expirationTimestamp);
              String l_expirationHour = Integer.toString(l_cal.get(Calendar.HOUR_OF_DAY));

              if (this.getExpiration() != null && this.getExpiration().length() > 0) // Expiration is not empty
              {

                  // A change to either the date text or the hour alone is enough to rewrite the
                  // expiration.
                  if (!l_expiration.equals(this.getExpiration()) || !l_expirationHour.equals(this.getExpirationHour()))
                  {
                    try
                    {
                      l_fsf.setExpirationTimestamp(convertStringToTimestamp(this.getExpiration(), this.getExpirationHour()));
                      l_changed = true;
                    }
                    catch (WUIInvalidCalendarDateException l_e)
                    {
                      setErrorMessageInternal(getText("XM_ERROR_DATE_FORMAT",
                          new String[] { getText("XM_HEADER_RETENTION_EXPIRATION_DATE"), this.getExpiration() }));
                      // This returns true even though nothing was saved, so the caller treats it
                      // as handled and shows the error.
                      return true;
                    }
                  }
              }
              else // Expiration date is now empty, set to null
              {
                if (l_expirationTimestamp != null)
                {
                  // Clearing the date box removes the expiration, and the hour field goes back to
                  // "0".
                  l_fsf.setExpirationTimestamp(null);
                  this.setExpirationHour("0");
                  l_changed = true;
                }
              }

          }
          // Timestamp is null
          else
          {
              if (this.getExpiration() != null && !"".equals(this.getExpiration()))
              {
                  try
                  {
                    l_fsf.setExpirationTimestamp(convertStringToTimestamp(this.getExpiration(), this.getExpirationHour()));
                  }
                  catch (WUIInvalidCalendarDateException l_e)
                  {
                    setErrorMessageInternal(getText("XM_ERROR_DATE_FORMAT",
                        new String[] { getText("XM_HEADER_RETENTION_EXPIRATION_DATE"), this.getExpiration() }));
                    return true;
                  }
                  this.setExpirationHour("0");
                  l_changed = true;
              }
          }
        }

        // Now Seeding Permanent
        if (l_fsf.isPermanent() != this.getPermanentString().equals(getText("YES")) && !l_changed) // either its not had a value set yet, or it had a value set but it has changed
        {
          l_fsf.setPermanent(this.getPermanentString().equals(getText("YES")));
          l_changed = true;
          if (this.getPermanentString().equals(getText("YES")))
          {
            // Keep our copy of the local value in sync
            this.setExpiration(null);
          }
        }
      }

      return l_changed;
    }
    catch (EntryLockedException l_le)
    {
      setErrorMessageInternal(getText("XM_ERROR_LOCKED_BY_ANOTHER_USER"));
      // A locked entry also returns true, with an error message set, so the caller does not treat
      // it as "no change".
      return true;
    }
  }


  public String getRetention() {
    if (m_retention == null)
      return getText("NONE");

    return m_retention;
  }

  public void setRetention(String p_retention) {
    this.m_retention = p_retention;
  }

  public String getExpiration() {
    return m_expiration;
  }

  public void setExpiration(String p_expiration) {
    this.m_expiration = p_expiration;
  }

  public String getExpirationHour() {
    return m_expirationHour;
  }

  public void setExpirationHour(String p_expirationHour) {
    this.m_expirationHour = p_expirationHour;
  }

  public String getPermanentString() {
    return m_permanentString;
  }

  public void setPermanentString(String p_permanent) {
    this.m_permanentString = p_permanent;
  }

  /**
   * The order is the display order for the choices: the "YES" text first, then "NO".
   */
  public List<String> getPermanentList()
  {
    List<String> l_list = new ArrayList<String>(2);

    l_list.add(getText("YES"));
    l_list.add(getText("NO"));

    return l_list;
  }

  /**
   * Get the list of possible retentionSchedules
   *
   * @return the schedule names, starting with the "NONE" entry
   */
  public List<String> getRetentionList() {
    List<String> l_retentionList = new ArrayList<String>();
    l_retentionList.add(getText("NONE"));
    try {
      RetentionSchedule[] l_retentionScheduleList = ClassificationManager.getAllRetentionSchedules(getVServer(),getContext());
      for (int i = 0; i < l_retentionScheduleList.length; i++)
          l_retentionList.add(l_retentionScheduleList[i].getName());
    }
    catch(BridelinException l_ex) {
      WebviewUtil.log("RetentionModel:getRetentionList():150", "Failure in obtaining Retention Schedule list", l_ex);
    }
    return l_retentionList;
  }

  public boolean isPermanent() throws BridelinException
  {
    FileSystemEntry l_entry = getEntry();

    if (l_entry instanceof FileSystemFile)
    {
      FileSystemFile l_fsf = (FileSystemFile) l_entry;
      return l_fsf.isPermanent();
    }
    return false;
  }

  private String convertTimestampToString(Timestamp p_timestamp)
  {
      // FULL date and time styles in the user's locale; convertStringToTimestamp must use the same
      // format so the seeded text parses back.
      DateFormat l_dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, getAction().getLocale());
      return WebviewUtil.getCalendarString(p_timestamp, l_dateFormat);
  }

  private Timestamp convertStringToTimestamp(String p_date, String p_hour) throws WUIInvalidCalendarDateException
  {
      Timestamp l_result = null;

      DateFormat l_dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, getAction().getLocale());
      // If parsing yields null, null is returned unchanged, so the expiration is cleared instead
      // of rejected.
      l_result = WebuiUtil.parseCalendarInputString(p_date, l_dateFormat);
      if (l_result != null)
      {
          Calendar l_calendar = Calendar.getInstance();
          l_calendar.setTimeInMillis(l_result.getTime());

          // The hour replaces whatever time the text held, and minutes through milliseconds are
          // zeroed. For example, date text with 14:37:12 and hour "9" gives 09:00:00.000. A hour
          // that is not a number throws NumberFormatException, which is not caught.
          l_calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p_hour));
          l_calendar.set(Calendar.MINUTE, 0);
          l_calendar.set(Calendar.SECOND, 0);
          l_calendar.set(Calendar.MILLISECOND, 0);

          l_result.setTime(l_calendar.getTimeInMillis());
      }
      return l_result;
  }

}
