/*
 * Shows and changes the storage quota of a directory on the details page. execute lets only
 * directories, and only their owner, reach the page. formHandler parses the submitted megabyte
 * value, converts it to bytes and stores it on the directory. getStorageQuota, isNoQuota and
 * getCanModify read the stored byte value back for display, with -1 meaning no limit on both
 * sides.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.webui.WebuiLog;

/**
 *
 * Action class for the quota XModule (on the "Details" page).
 */

public class QuotaDetailsAction extends DetailsModuleBase
{
  static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/QuotaDetailsAction.java#1 $"); }
  
  public  static final String ACTION_PATH   = "detailsQuota";
  private static final String m_jspPath     = "/WEB-INF/webview/xmodule/quota.jsp";
  
  
  public String getTitle()
  {  
    return getText("XM_PAGE_TITLE_QUOTA_FOR", new String[] { getHtmlSafeEntryName() });
  }
  
  public String getJspPath()
  {
    if (isPostback())
      return null;
    else
      return m_jspPath;
  }

  public String execute()
  {
    try
    {
      // Files are refused before any permission check; the error is logged and no page is shown.
      if( getEntry() instanceof FileSystemDirectory == false )
      {
        WebuiLog.logError("QuotaDetailsAction:execute():70", "not a directory");
        return "error";
      }

      if (!isPostback())
      {
        setHelpFile("dir_overview.htm"); // Determine where to load help file.
      }

      try
      {
        Context l_context = getContext();
        // Only the owner may view the quota; a BridelinException from this check forces an app
        // reload.
        if( (!l_context.isEntryOwner(getEntry())) )
          throw new EntryPermissionException( getVServer(), getEntryName(), l_context );
      }
      catch( BridelinException l_exBridelin )
      {
        forceAppReload();
        return "error";
      }

      getDirectory();
    }
    catch( BridelinException l_xe )
    {
      WebuiLog.logError("QuotaDetailsAction:execute():79", "caught BridelinException during getEntry()", l_xe);
      return "error";
    }

    return "success";
  }
  

  public String getFormAction()
  {
    return ACTION_PATH + "!formHandler";
  }

  public String formHandler()
  {
    try
    {
      Long l_newQuotaLong = null;

      // An empty field and the localized unlimited label both map to -1.
      if( ( "".equals(m_newQuotaString) ) || ( getText("UNLIMITED_QUOTA").equals(m_newQuotaString) ) )
          l_newQuotaLong = -1L;
      else
      {
        try
        {
          // 2L << 19 equals 1,048,576, so an input of 5 becomes 5,242,880 bytes. Non-numeric text
          // leaves the value null.
          l_newQuotaLong = Long.parseLong(m_newQuotaString) * (2L << 19); //by default, m_newQuotaString is in megabytes
        }
        catch( NumberFormatException l_nfe )
        {
          //do nothing
        }
      }
      
      // Rejects unparsable input and every negative product except -1; typing -1 gives -1,048,576
      // here, so only the empty or unlimited forms reach -1. The result stays success so the page
      // is shown again with the error.
      if( (l_newQuotaLong == null) || ( (l_newQuotaLong < 0) && (l_newQuotaLong != -1) ) )
      {
        setErrorMessageInternal(getText("XM_ERROR_INVALID_QUOTA"));
        return "success";
      }

      getDirectory().setQuota(l_newQuotaLong);
      setMessage(getText("XM_MESSAGE_QUOTA_APPLIED", new String[] { getHtmlSafeEntryName() }));

      return "success";
    }
    catch( Exception l_e )
    {
      WebuiLog.logError("QuotaDetailsAction:doApply():151", "error while applying new quota", l_e);
      setErrorMessageInternal(getText("XM_ERROR_QUOTA"));
      return "error";
    }
  }
  
  public String getStorageQuota() throws BridelinException
  {
    if ( getDirectory().getDirectoryQuota() == -1 )
    {
      return getText("UNLIMITED_QUOTA");
    }
    else
    {
      // Integer division truncates, so 1,572,864 stored bytes display as "1".
      return Long.toString(getDirectory().getDirectoryQuota() / (2L << 19));
    }    
  }

  public boolean getCanModify() throws BridelinException
  {
    Context l_context = getContext();
    // Editing needs both ownership and a quota that is not marked protected.
    return( (l_context.isEntryOwner(getDirectory())) && (getDirectory().isDirectoryQuotaProtected() == false) );
  }

  public boolean isNoQuota() throws BridelinException
  {
    long l_storageQuota = getDirectory().getDirectoryQuota();
    return( l_storageQuota == -1L );
  }

  public void setNewQuotaString(String p_newQuotaString)
  {
    m_newQuotaString = p_newQuotaString;
  }

  private FileSystemDirectory getDirectory() throws BridelinException { return (FileSystemDirectory) getEntry(); }

  private String m_newQuotaString;
}
