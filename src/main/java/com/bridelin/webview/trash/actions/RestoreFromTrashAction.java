/*
 * Restores the selected trash entry into a chosen or default parent folder and turns any failure
 * into a localized message, deciding whether the modal dialog is shown again. execute marks the
 * request as a postback and calls restoreFromTrash. That method takes its destination from
 * getTargetPath and the entry name from the first action file. On success the context is
 * committed. On failure a recursive exception is unwrapped to its first element and matched
 * against a chain of exception types. Failures that need user input clear postback through
 * printRestoreFromTrashFailure, which makes getJspPath and getButtons return the dialog page and
 * its buttons instead of null.
 */
package com.bridelin.webview.trash.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrepareException;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.MoveCopyToSubdirectoryException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.storageServer.api.TrashRestoreException;
import com.bridelin.storageServer.api.TrashRestorePermissionException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.webui.EntryNotFoundException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.MultipleModule;

import java.util.Enumeration;

public class RestoreFromTrashAction extends MultipleModule
  {
  /**
   * Action path
   */
  public static final String ACTION_PATH="restoreFromTrash";

  /**
   * execute
   */
  public String execute()
    {
    // Postback starts as true, so getJspPath and getButtons return null and no dialog is rendered
    // unless a failure path later calls printRestoreFromTrashFailure.
    setPostback(true);
    setHelpFile("trash.htm");

    try
      {
      return restoreFromTrash();
      }
    catch(BridelinException l_xe)
      {
      // The error is logged and "success" is returned instead of "moduleError", so an unexpected
      // BridelinException never raises the modal.
      WebuiLog.logError("RestoreFromTrashAction:45", "Could not restore", l_xe);
      return "success";
      }
    }

  /**
   * Returns jsp path
   */
  @Override
  public String getJspPath()
    {
    if(!isPostback())
      return "/WEB-INF/webview/xmodule/multiplemodule.jsp";
    else
      return null;
    }

  /**
   * Returns module title
   */
  @Override
  public String getTitle()
    {
    return getText("XM_TITLE_RESTORE_FROM_TRASH_FAILURE");
    }

  /**
   * Returns modal's buttons as XModuleButton objects
   */
  @Override
  public XModuleButton[] getButtons()
    {
    if(!isPostback())
      {
      // Cancel runs a script that stops the wait indicator before cancelling. OK runs
      // this.submit().
      return new XModuleButton[]
        {
        new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "xy.app.stopWaitIndicator();this.cancel();"),
        new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit();")
        };
      }
    else
      return null;
    }

  /**
   * Returns action path
   */
  public String getActionPath()
    {
    return ACTION_PATH;
    }

  /**
   * Displays error
   */
  public void printRestoreFromTrashFailure()
    {
    // Clearing postback switches getJspPath and getButtons to the dialog, and the extra callback
    // action this.show() opens it, so both must be set before the response is built.
    setExtraCallbackActions("this.show();");
    setPostback(false);
    }

  /**
   * Returns List caption
   */
  public String getListCaption()
    {
    // Returns the message key itself, not resolved text, unlike getDestinationCaption, which
    // passes its key through getText.
    return "XM_ORIGINAL_PARENT_FOLDER";
    }
  
  /**
   * Returns destination caption
   */
  @Override
  public String getDestinationCaption()
    {
    return getText("XM_LABEL_NEW_LOCATION");
    }

  /**
   * Returns target action on form
   */
  public String getFormAction()
    {
    return ACTION_PATH;
    }
  
  /**
   * Returns default file path
   */
  @Override
  public String getTargetPath()
    {
    // The default is computed only while no target path is set, so any path already set is kept.
    // If the entry cannot be found, the path stays null and each later call repeats the lookup.
    if(m_targetPath == null)      // default
      {
      try
        {
        FileSystemEntry l_entry = getSelectedEntry();
        if(l_entry != null)
          {
          // The parent of the name the entry had before it went to the trash becomes the default
          // destination; for example, /Projects/a/report.doc gives its parent folder.
          String l_parent = FileSystemUtil.getParentFullName(l_entry.getPreMoveName());  
          setTargetPath(l_parent);
          }
        }
      catch(BridelinException l_xe)
        {
        // A lookup failure is only logged, and super.getTargetPath is still returned.
        WebuiLog.logError("RestoreFromTrashAction:124", "Error in getTargetPath", l_xe);
        }
      }
    return super.getTargetPath();
    }

  /**
   * To override default append '/' to the end of selected full name 
   */
  @Override
  public String getAppendEntry()
    {
    return null;
    }

  /**
   * Restore an entry from the trash can.
   *
   * @return "success" if successful, "moduleError" otherwise
   */

  private String restoreFromTrash() throws BridelinException
    {
    Exception l_e = null;
    // Set to "" so the error messages built below still have a folder value if getTargetPath
    // throws before assigning it.
    String l_toParentName = "";

    try
      {
      l_toParentName = getTargetPath();

      // Only the first selected name is restored, into the folder read just above.
      FileSystem.restoreFromTrash(getSelectedEntryName(), getVServer(), l_toParentName, getContext());
      setSuccessAndHide(getText("XM_TEXT_RESTORED_FROM_TRASH_SUCCESS", new String[] 
          {
            makeHtmlSafe(getSelectedEntryName()), makeHtmlSafe(l_toParentName)
          }));
      // The commit runs after the success message is set; if it throws, the catch below handles it
      // like a failed restore.
      getContext().commitContext(); //unconditional persistence
      return "success";
      }
    catch(Exception x) //in most cases, it's "TrashRestoreException" on success
      {
      l_e = x;
      }

    // RecursiveDeleteException is excluded so it reaches its own branch below. Any other recursive
    // exception is replaced by its first contained exception; for example, a recursive failure
    // wrapping an EntryLockedException gets the lock message. If the enumeration is empty, the
    // wrapper itself is matched.
    if(l_e instanceof RecursiveException && !(l_e instanceof RecursiveDeleteException))
      {
      Enumeration l_enum = ((RecursiveException)l_e).elements();

      if(l_enum.hasMoreElements()) l_e = (Exception)l_enum.nextElement();
      }

    // Each exception is handled by the first test it passes, so reordering the branches can change
    // which message a subtype gets.
    if(l_e instanceof TrashRestoreException)
      {
      setErrorAndHide(getText("XM_TEXT_RESTORED_FROM_TRASH_SUCCESS", new String[] 
        {
        makeHtmlSafe(getSelectedEntryName()), makeHtmlSafe(l_toParentName)
        }));
      }
    else if(l_e instanceof TrashRestorePermissionException)
      {
      setErrorAndHide(getText("XM_ERROR_RESTORED_FROM_TRASH_PERMISSION_FAIL", new String[] {makeHtmlSafe(getSelectedEntryName())}));
      }
    else if(l_e instanceof DuplicateEntryException)
      {
      setErrorAndShowModal(getText("XM_TRASH_OVERWRITE_NOT_POSSIBLE"));
      }
    else if(l_e instanceof MoveCopyToSubdirectoryException)
      {
      setErrorAndShowModal(getText("XM_TRASH_COPYMOVE_MESSAGE"));
      }
    else if(l_e instanceof InvalidEntryNameException)
      {
      setErrorAndShowModal(getText("INVALID_NAME"));
      }
    else if(l_e instanceof NoSuchParentDirectoryException)
      {
      setErrorAndShowModal(getText("XM_TRASH_ERROR_DEST_DNE", new String[] {makeHtmlSafe(l_toParentName)}));
      }
    else if(l_e instanceof EntryLockedException)
      {
      setErrorAndShowModal(getText("XM_TRASH_MOVE_LOCK_PROBLEM"));
      }
    else if(l_e instanceof RecursiveDeleteException)
      {
      setErrorAndShowModal(getText("ERROR_DELETING_EXISTING"));
      }
    else if(l_e instanceof EntryDeleteException)
      {
      setErrorAndShowModal(getText("XM_ERROR_RESTORED_FROM_TRASH_PERMISSION_FAIL", new String[] {makeHtmlSafe(getSelectedEntryName())}));
      }
    else if(l_e instanceof EntryPermissionDeniedException)
      {
      setErrorAndShowModal(getText("XM_TRASH_MOVE_PERMISSIONS"));
      }
    else if(l_e instanceof QuotaExceededException)
      {
      setErrorAndShowModal(getText("NO_ROOM"));
      }
    else if(l_e instanceof InvalidClassificationActionException)
      {
      setErrorAndShowModal(getText("XM_TRASH_INVALID_CLASSIFICATION"));
      }
    else if(isDestRMSpace(l_toParentName) && l_e instanceof PrepareException) //i.e. RM policy check
      {
      setErrorAndShowModal(getText("XM_TRASH_INVALID_RM_POLICY"));
      }        
    else if(l_e instanceof BridelinException && ((BridelinException)l_e).isWrappedInstanceOf(TransactionLimitExceededException.class))
      {
      if(WebuiLog.m_bTraceOn)
        WebuiLog.logTrace("RestoreFromTrashAction:184", "TransactionalLimitExceeced");

      setErrorAndHide(getText("TRANSACTION_LIMIT_EXCEEDED"));
      }
    else if(l_e instanceof BridelinException && ((BridelinException)l_e).isWrappedInstanceOf(EntryMissingException.class))
      {
      if(WebuiLog.m_bTraceOn)
        WebuiLog.logTrace("RestoreFromTrashAction:205", "Entry missing");

      setErrorAndHide(getText("XM_ERROR_ENTRY_MISSING"));
      }
    else if(l_e instanceof VetoEventException)
      {
      if(WebuiLog.m_bTraceOn)
        WebuiLog.logTrace("RestoreFromTrashCan:189", "Privilege denied: " + l_e.getMessage());

      setErrorAndHide(getText("EVENT_VETOED"));
      }
    else if(l_e instanceof EntryNotFoundException)
      {
      EntryNotFoundException l_exNotFound = (EntryNotFoundException)l_e;
      setErrorAndHide(getText("error.EntryNotFound", new String[] {makeHtmlSafe(l_exNotFound.getEntryName())}));
      }
    else
      {
      // Any exception that matches no branch above shows the generic failure in the modal; it is
      // the only case this method logs as an error.
      setErrorAndShowModal(getText("XM_RESTORE_FAILED_ERROR"));
      WebuiLog.logError("RestoreFromTrashCan:197", "Restored failed", l_e);
      }
    // Every failure path returns moduleError, whether the modal is shown or hidden.
    return "moduleError";
    }

  // ---------------------------------------------------------------------------

  private void setErrorAndShowModal(String p_error)
    {
    // The message is stored before printRestoreFromTrashFailure turns the response into the
    // visible dialog.
    setErrorString(p_error);
    printRestoreFromTrashFailure();
    }

  /**
   * Holds the result of the last getSelectedEntry lookup; it keeps its old value when no entry
   * name is selected.
   */
  private FileSystemEntry m_selectedentry = null;
  
  /**
   * Returns name of selected entry
   */
  private String getSelectedEntryName()
    {
    String[] l_actionFiles = getActionFiles();
    // Returns "" for a null or empty selection, so callers compare against "" rather than null.
    if(l_actionFiles != null && l_actionFiles.length > 0)
      return l_actionFiles[0];
    
    return "";
    }  
  
  /**
   * Returns selected entry or null
   * @throws BridelinException
   */
  private FileSystemEntry getSelectedEntry() throws BridelinException 
    {
    // With an empty name no lookup runs, and the previous m_selectedentry is returned, which is
    // null until a lookup has run.
    if(!"".equals(getSelectedEntryName()))
      m_selectedentry = FileSystem.findEntry(getVServer(), getSelectedEntryName(), false, getContext());
    
    return m_selectedentry;
    }
  static
    {
    // Registers this class's identifier string with ClassVersionCache when the class is loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/trash/actions/RestoreFromTrashAction.java#1 $");
    }
  }
