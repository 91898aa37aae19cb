/*
 * Shows the locks on the current entry and applies the user's changes to them. execute loads the
 * entry and its locks into m_entry and m_locks, and the JSP reads them through the indexed
 * getters. The page posts back to formHandler, which sends "applyLockSettings" to a path that
 * reloads the module and "finish" to one that closes it. Both paths run applySettings, which
 * removes or re-depths each lock the user may unlock, as the "lock"+i parameters ask, and then
 * adds a new lock if "newlock" asks for one. Results reach the browser as JavaScript callbacks.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.Directory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;

import org.json.JSONObject;

public class LockDetailsAction extends DetailsModuleBase
{
  public static final String ACTION_PATH = "detailsLock";

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/LockDetailsAction.java#1 $");
  }

  public String getTitle()
  {
    return getText("XM_PAGE_TITLE_LOCK_FOR", new String[]{getHtmlSafeEntryName()});
  }

  public String getJspPath()
  {
    if (isPostback() == false)
    {
      return m_jspPath;
    }
    return null;
  }

  /**
   * The order of m_locks set here is the order the page uses for its "lock"+i parameters, so the
   * indexed getters and applySettings depend on it staying the same between requests.
   */
  private void initialize() throws BridelinException
  {
    m_entry = getEntry();
    m_locks = m_entry.getLocks();
  }

  public String execute()
  {
    try
    {
      if (isPostback() == false)
      {
        setHelpFile("locks.htm");
      }

      initialize();
      return "success";
    }
    catch (BridelinException l_e)
    {
      WebuiLog.logError("LockDetailsAction:execute()", "BridelinException while initializing");
      return "error";
    }

  }

  public String formHandler()
  {
    // m_requestedAction comes from setRequestedAction; a null or unknown value is logged and ends
    // in "error" with no lock change.
    if ("applyLockSettings".equals(m_requestedAction))
    {
      return doApplyLockSettings();
    }
    else if ("finish".equals(m_requestedAction))
    {
      return doFinish();
    }
    else
    {
      WebuiLog.logError("LockDetailsAction:formHandler()", "Invalid action or no action specified");
      return "error";
    }
  }

  public String getFormAction()
  {
    return "detailsLock!formHandler";
  }

  public LockEntry[] getLocks()
  {
    return m_locks;
  }

  public int getLocksCount()
  {
    // Returns 0 before initialize has run, unlike isLocked, which reads the array length directly.
    return m_locks != null ? m_locks.length : 0;
  }

  /**
   * A type of 0 shows as none and EXCLUSIVE shows as exclusive; any other value is labelled
   * shared.
   */
  public String getLockType(int p_index)
  {
    int l_type = (m_locks[p_index]).getType();
    if (0 == l_type)
    {
      return getText("NONE");
    }
    else if (LockEntry.EXCLUSIVE == l_type)
    {
      return getText("EXCLUSIVE_LOCK");
    }
    else
    {
      return getText("SHARED_LOCK");
    }
  }

  public String getLockExpiration(int p_index) throws BridelinException
  {
    return this.getDateFormat().format((m_locks[p_index]).getExpirationDate());
  }

  public String getLockOwner(int p_index) throws BridelinException
  {
    return this.getPrincipalDisplayNameAndID((m_locks[p_index]).getLockOwnerPrincipalID(), null, null, null);
  }

  public boolean isLocked()
  {
    return m_locks.length != 0;
  }

  public boolean isDirectory()
  {
    return (m_entry instanceof Directory);
  }

  public boolean isZeroDepth(int p_index)
  {
    return (0 == ((m_locks[p_index]).getDepth()));
  }

  public boolean isUnlockable(int p_index) throws BridelinException
  {
    return WebviewUtil.isEntryLockUnlockable(getEntry(), getContext(), m_locks[p_index]);
  }

  public void setRequestedAction(String p_requestedAction)
  {
    m_requestedAction = p_requestedAction;
  }

  /**
   * The client config always starts the apply button as disabled; isApplyButtonEnabled is the
   * separate server-side check.
   */
  public JSONObject getConfig()
  {
    JSONObject l_config = new JSONObject();

    try
    {
      l_config.put("applyButtonState", "STATE_DISABLED");
    }
    catch (Exception e)
    {
      WebviewUtil.log("error getting config for lock details page", e);
    }

    return l_config;
  }

  /**
   * With locks present, this is true as soon as one of them can be removed by this user; with no
   * locks it depends on whether the entry itself may be locked.
   */
  public boolean isApplyButtonEnabled() throws BridelinException
  {
    if (isLocked())
    {
      for (LockEntry l_lock : m_locks)
      {
        if (WebviewUtil.isEntryLockUnlockable(getEntry(), getContext(), l_lock))
          return true;
      }
      return false;
    }
    else
    {
      return WebviewUtil.isEntryLockable(getEntry(), getContext());
    }
  }

  private String doApplyLockSettings()
  {
    String l_ret = applySettings();
    if ("success".equals(l_ret))
    {
      // l_ret is already localized text on failure, so it is passed straight to displayError.
      setCallback("function(){" + 
                  "xy.app.getCurrentContentModule().reload();" + 
                  "xy.app.displayMessage(" + javascriptString(getText("XM_MESSAGE_LOCK_SUCCESS")) + ");}");
      return "success";
    }
    setCallback("function(){xy.app.displayError(" + javascriptString(l_ret) + ");}");
    return "error";
  }

  /**
   * This always returns "success" so the module is closed in both cases; an error is shown after
   * the close.
   */
  private String doFinish()
  {
    String l_ret = applySettings();
    if ("success".equals(l_ret))
    {
      setCallback("function(){" + 
                  "xy.app.getCurrentContentModule().cancel();" + 
                  "xy.app.displayMessage(" + javascriptString(getText("XM_MESSAGE_LOCK_SUCCESS")) + ");}");
    }
    else
    {
      setCallback("function(){xy.app.getCurrentContentModule().cancel();xy.app.displayError(" + javascriptString(l_ret) + ");}");
    }
    return "success";
  }

  private String applySettings()
  {
    int i;
    String l_status;

    // m_entry is null when this instance has not run initialize, as on a form post to formHandler,
    // so the entry and its locks are loaded again here.
    if (m_entry == null)
    {
      try
      {
        initialize();
        // The page's lock indexes are only valid if the lock list is unchanged; for example, a
        // page showing 2 locks posts "2", and if the entry now has 3 the whole operation is
        // refused.
        int l_expectedLocksCount = Integer.valueOf(this.getParam("locksCount"));
        if (l_expectedLocksCount != m_locks.length)
        {
          return getText("XM_LOCK_OPERATION_FAILED");
        }
      }
      catch (BridelinException l_e)
      {
        WebuiLog.logError("LockDetailsAction:applySettings()", "BridelinException while initializing", l_e);
        return getText("XM_MESSAGE_LOCK_READ_FAILURE");
      }
    }

    /* remove existing locks (if any) */

    try
    {
      for (i = 0; i < m_locks.length; i++)
      {
        // Locks this user cannot remove are skipped, and their "lock"+i parameter is never read.
        if (!WebviewUtil.isEntryLockUnlockable(m_entry, getContext(), m_locks[i]))
        {
          continue;
        }
        // "unlocked" removes the lock. "lockedRec" on a zero-depth lock replaces it with an
        // infinite-depth lock, and "locked" on an infinite-depth lock replaces it with a
        // zero-depth one. Any other value leaves the lock as it is.
        l_status = this.getParam("lock" + i);
        if (l_status.equals("unlocked"))
        {
          m_entry.deleteLock(m_locks[i]);
        }
        else if ((m_locks[i].getDepth() == LockEntry.DEPTH_ZERO) && (l_status.equals("lockedRec")))
        {
          m_entry.deleteLock(m_locks[i]);
          // The replacement lock is always exclusive, whatever the type of the lock it replaces,
          // and it is owned by "xyappmodule::" plus the current user's ID.
          m_entry.lock(LockEntry.EXCLUSIVE, LockEntry.DEPTH_INFINITY, Parameters.getMaxLockSeconds(), "xyappmodule::" + getUserBase().getID());
        }
        else if ((m_locks[i].getDepth() == LockEntry.DEPTH_INFINITY) && (l_status.equals("locked")))
        {
          m_entry.deleteLock(m_locks[i]);
          m_entry.lock(LockEntry.EXCLUSIVE, LockEntry.DEPTH_ZERO, Parameters.getMaxLockSeconds(), "xyappmodule::" + getUserBase().getID());
        }
      }
    }
    catch (BridelinException l_e)
    {
      // Locks deleted before the failure stay deleted, and the new-lock step is not reached.
      WebuiLog.logInfo("LockDetailsAction:applySettings()", "BridelinException while removing lock", l_e);
      return getText("LOCK_REMOVE_ERROR");
    }

    /* create new lock (if any) */

    try
    {
      // "locked" adds a zero-depth exclusive lock and "lockedRec" an infinite-depth one; any other
      // value adds nothing and still counts as success.
      if (this.getParam("newlock").equals("locked"))
      {
        m_entry.lock(LockEntry.EXCLUSIVE, LockEntry.DEPTH_ZERO, Parameters.getMaxLockSeconds(), "xyappmodule::" + getUserBase().getID());
      }
      else if (this.getParam("newlock").equals("lockedRec"))
      {
        m_entry.lock(LockEntry.EXCLUSIVE, LockEntry.DEPTH_INFINITY, Parameters.getMaxLockSeconds(), "xyappmodule::" + getUserBase().getID());
      }
      return "success";
    }
    catch (BridelinException l_e)
    {
      WebuiLog.logInfo("LockDetailsAction:applySettings()", "BridelinException while creating lock");
      return getText("LOCK_CREATE_ERROR");
    }
  }

  private String m_jspPath = "/WEB-INF/webview/xmodule/lock.jsp";
  private String m_requestedAction;

  /**
   * m_entry and m_locks are set only by initialize and are shared by the page getters and
   * applySettings.
   */
  private FileSystemEntry m_entry;
  private LockEntry[] m_locks;
}
