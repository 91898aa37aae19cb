/*
 * Deletes the entries selected in the file manager and reports the outcome in a modal module. An
 * entry goes to the trash when the current entry (or its parent, for a file) has a trashcan path,
 * and is deleted permanently when there is none. execute starts in postback mode; printConfirm and
 * printEmptyTrash clear that flag and set m_emptyTrash, which decides the page, title and buttons
 * the dialog then shows. After all selected entries are deleted, the context is committed and a
 * success message is set, while any exception is turned into a matching error message.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidTrashCanException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeleteAction extends MultipleModule
{
   public static final String ACTION_PATH = "deleteDialog";
   
   public String execute() {
      // Postback mode is the default, so getJspPath and getButtons return null unless printConfirm
      // or printEmptyTrash later switch it off to show a dialog.
      setPostback(true);
      try
      {
         // Save the name of the current page's directory before doing stuff
         // so we can check against it later in case we navigated to it and deleted it.
         String l_rootEntryName = getEntryName();

         // getEntry may return null, and then the trashcan path stays null and the delete counts
         // as permanent.
         FileSystemEntry l_deleteRoot = getEntry();
         String l_trashcanPath = null;
         if (l_deleteRoot != null) {
            l_trashcanPath = getTrashCanPath(l_deleteRoot);
         }
         // A null or empty path means there is no trash to move into. For example, a directory
         // whose getTrashcanPath returns "" makes every delete in this request permanent.
         final boolean l_isPermDelete = l_trashcanPath == null || l_trashcanPath.equals("");
         FileSystemDirectory l_userHome = getUserHomeDirectory();
         // Actually delete these items, one by one.
         String[] l_actionFiles = getActionFiles();
         // The loop returns at the first entry that needs a confirmation or is refused. Entries
         // earlier in the loop have already had delete called, and commitContext below is not
         // reached on those returns.
         for (String l_entryName : l_actionFiles) {
            // Look up the parent directory first so we can 
            // determine whether we may view the item's location
            FileSystem.findEntry(getVServer(), FileSystemUtil.getParentFullName(l_entryName), false, getContext());
            // A name that resolves to null is skipped without any message.
            final FileSystemEntry l_deleteEntry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
            if (l_deleteEntry != null) {
               // The entry counts as the home directory only if both its name and its virtual
               // server match the user's home.
               if (l_deleteEntry.getName().equals(getUserBase().getHomeDirectoryName()) && l_deleteEntry.getVirtualServer().equals(getUserBase().getHomeDirectoryVirtualServer())) {
                  setErrorAndHide(getText("YOU_MAY_NOT_DELETE_YOUR_HOME_DIRECTORY", new String[]{makeHtmlSafe(l_deleteEntry.getName())}));
                  return MODULE_ERROR;
               } else if (l_userHome != null && FileManagerUtil.isTrash(l_deleteEntry)) {
                  // If the trash is the only selection, the empty-trash confirmation is shown. If
                  // it is selected together with other entries, the request fails.
                  if (l_actionFiles.length == 1) {
                     printEmptyTrash();
                     return MODULE_ERROR;
                  }
                  setErrorAndHide(getText("YOU_MAY_NOT_DELETE_YOUR_TRASH_DIRECTORY", new String[]{makeHtmlSafe(l_deleteEntry.getName())}));
                  return MODULE_ERROR;
               } else if (!isForce() && l_isPermDelete) {
                  printConfirm();
                  return MODULE_ERROR;
               }

               // The exception thrown here is caught below and reported as missing delete
               // permission.
               if (! getContext().isEntryDeleteable(l_deleteEntry)) {
                  throw new EntryDeleteException(getVServer(), l_entryName, getContext());
               }

               l_deleteEntry.delete();

               // In case the we deleted the directory we're looking at
               if (getEntryDestination() == null && l_rootEntryName.startsWith(l_entryName)
                     && (l_rootEntryName.length() == l_entryName.length() || l_rootEntryName.charAt(l_entryName.length()) == '/')) { // edge case
                  // The match must end at a path boundary. With root "/a/b/c" and entry "/a/b",
                  // charAt(4) is '/', so it matches. With root "/a/bc", charAt(4) is 'c', so it
                  // does not. The destination is cleared only if none was set yet.
                  setEntryDestination("");
               }
            }
         }

         // Runs once, after every selected entry has been deleted.
         getContext().commitContext();

         if (!l_isPermDelete) {
            String l_msg = "";
            // A pruning setting of -1 selects the "_UNLIMITED" variant of the key. For example,
            // one file with -1 gives "SINGLE_TO_TRASHCAN_UNLIMITED". The day count is passed as
            // the second argument either way.
            if (Parameters.getTrashPruningNumDays() == -1) {
               l_msg = "_UNLIMITED";
            }
            if (l_actionFiles.length == 1) {
               l_msg = "SINGLE_TO_TRASHCAN" + l_msg;
               setSuccessAndHide(getText(l_msg, new String[]{(ServletUtil.makeHtmlSafe(l_actionFiles[0])), Parameters.getTrashPruningNumDays() + ""}));
            } else {
               l_msg = "MULTIPLE_TO_TRASHCAN" + l_msg;
               // With several entries, the message shows the trashcan path instead of the entry
               // names.
               setSuccessAndHide(getText(l_msg, new String[]{(ServletUtil.makeHtmlSafe(l_trashcanPath)), Parameters.getTrashPruningNumDays() + ""}));
            }
         } else {
            // this is purging trash so lets send trash related messages
            if (l_actionFiles.length == 1) {
               setSuccessAndHide(getText("XM_MESSAGE_SINGLE_REMOVED_FROM_TRASH", new String[]{ServletUtil.makeHtmlSafe(l_actionFiles[0])}));
            } else {
               // For example, two selected entries, one of them a directory with three findable
               // entries, give a count of 5.
               setSuccessAndHide(getText("XM_MESSAGE_MULTIPLE_REMOVED_FROM_TRASH", new String[]{Integer.valueOf(getTotalNumberToBeDeleted()).toString()}));
            }
         }
         return "success";
      } catch (Exception e) {
         Exception l_e = e;
         if (l_e instanceof EntryDeleteException) {
            setErrorAndHide(getText("NO_DELETE_PERMISSIONS"));
         } else if (l_e instanceof RecursiveException) {
            // The wrapped cause is unwrapped so the checks below classify the real failure instead
            // of the wrapper.
            l_e = WebuiUtil.getExceptionFromRecursiveException((RecursiveException) l_e);
         }

         if (l_e instanceof QuotaExceededException) {
            setErrorAndHide(getText("TRASHCAN_DELETE_PROBLEM", new String[]{getHtmlSafeEntryName()}));
         } else if (l_e instanceof EntryLockedException) {
            setErrorAndHide(getText("LOCK_DELETE_PROBLEM", new String[]{getHtmlSafeEntryName()}));
         } else if (l_e instanceof InvalidTrashCanException) {
            setErrorAndHide(getText("TRASHCAN_INVALID_DELETE_PROBLEM"));
            WebuiLog.logError("DeleteAction:1145", "The delete failed because the trashcan is invalid.", l_e);
         } else if (l_e instanceof EntryDeleteException) {
            setErrorAndHide(getText("RECURSIVE_DELETE_PERMISSIONS_PROBLEM", new String[]{makeHtmlSafe(((EntryDeleteException) l_e).getEntryName())}));
         } else if (l_e instanceof EntryReadException) {
            setErrorAndHide(getText("DELETE_VIEW_PARENT_PROBLEM"));
         } else if (l_e instanceof BridelinException && ((BridelinException) l_e).isWrappedInstanceOf(TransactionLimitExceededException.class)) {
            if (WebuiLog.m_bTraceOn) {
               WebuiLog.logTrace("DeleteAction:1308", "TransactionalLimitExceeced");
            }
            setErrorAndHide(getText("TRANSACTION_LIMIT_EXCEEDED"));
         } else if (l_e instanceof BridelinException && ((BridelinException) l_e).isWrappedInstanceOf(EntryMissingException.class)) {
            if (WebuiLog.m_bTraceOn) {
               WebuiLog.logTrace("DeleteAction:197", "Entry missing");
            }
            setErrorAndHide(getText("XM_ERROR_ENTRY_MISSING"));
         } else if (l_e instanceof VetoEventException) {
            setErrorAndHide(getText("EVENT_VETOED"));
            if (WebuiLog.m_bTraceOn) {
               WebuiLog.logTrace("Details:1139", "Privilege denied: " + l_e.getMessage());
            }
         } else {
            setErrorAndHide(getText("DELETE_PROBLEM"));
            WebuiLog.logError("DeleteAction:1150", "Delete failed", l_e);
         }
      }
      // Reached only after an exception has been caught and mapped to an error message.
      return MODULE_ERROR;
   }

   /**
    * The page is chosen only when a dialog has to be shown. In postback mode no page is rendered.
    */
   @Override
   public String getJspPath() {
      // Occurs before failure/success occur
      if (!isPostback()) {
         if (m_emptyTrash) {
            return "/WEB-INF/webview/modal/confirm.jsp";
         } else {
            return "/WEB-INF/webview/xmodule/confirm_delete.jsp";
         }
      }
      return null;
   }

   @Override
   public String getTitle() {
      // The title follows the same m_emptyTrash flag that printConfirm and printEmptyTrash set.
      if (m_emptyTrash) {
         return getText("EMPTY_TRASH_TITLE");
      } else {
         return getText("TITLE_CONFIRM_DELETE");
      }
   }

   /**
    * Cancel also stops the wait indicator, and OK submits the form again.
    */
   @Override
   public XModuleButton[] getButtons() {
      // Occurs before failure/success occur
      if (!isPostback()) {
         return new XModuleButton[]{
                    new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "xy.app.stopWaitIndicator();this.cancel();"),
                    new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit();")
                 };
      }
      return null;
   }

   public String getActionPath() {
      return ACTION_PATH;
   }

   // Skip the confirmation before a permanent delete
   private boolean m_force = false;

   public boolean isForce() {
      return m_force;
   }

   public void setForce(boolean p_force) {
      m_force = p_force;
   }

   /**
    * Caches the child names. It is filled on the first call and never recomputed, so later changes
    * to the selection are not reflected.
    */
   private String[] m_childrenAffected = null;

   /**
    * Collects the names returned by getFindableEntries for each selected directory. Files add
    * nothing, and a name that does not resolve is skipped because null fails the instanceof check.
    */
   public String[] getAffectedChildren() throws BridelinException {
      if (m_childrenAffected == null) {
         String[] l_actionFiles = getActionFiles();
         ArrayList<String> l_childrenAffected = new ArrayList<String>();
         for (String l_entryName : l_actionFiles) {
            FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_entryName, false, getContext());
            if (l_entry instanceof FileSystemDirectory) {
               FileSystemEntry[] l_affectedEntries = ((FileSystemDirectory) l_entry).getFindableEntries();
               if (l_affectedEntries != null) {
                  for (int i = 0; i < l_affectedEntries.length; i++) {
                     l_childrenAffected.add(l_affectedEntries[i].getName());
                  }
               }
            }
         }
         m_childrenAffected = l_childrenAffected.toArray(new String[l_childrenAffected.size()]);
      }
      return m_childrenAffected;
   }

   public int getTotalNumberToBeDeleted() throws BridelinException {
      return getAffectedChildren().length + getActionFiles().length;
   }

   public String getFormAction() {
      return "emptyTrash!confirm";
   }

   public String getConfirmMessage() {
      return getText("CONFIRM_EMPTY_TRASH");
   }

   /**
    * Only the first selected entry is passed on as "entryName". The map is empty when nothing is
    * selected.
    */
   public Map<String, String> getPassThruParams() {
      Map<String, String> l_hash = new HashMap<String, String>(1);

      String[] l_actionFiles = getActionFiles();
      if (l_actionFiles != null && l_actionFiles.length > 0) {
         l_hash.put("entryName", l_actionFiles[0]);
      }

      return l_hash;
   }

   /**
    * Selects the empty-trash dialog (true) or the delete confirmation (false).
    */
   private boolean m_emptyTrash = false;

   public void printConfirm() {
      m_emptyTrash = false;
      // The module is shown again, and clearing postback makes getJspPath and getButtons return
      // the dialog.
      setExtraCallbackActions("this.show();");
      setPostback(false);
   }

   public void printEmptyTrash() {
      m_emptyTrash = true;
      setExtraCallbackActions("this.show();");
      setPostback(false);
   }

   // Trashcan path of the entry if it is a directory, otherwise of its parent
   private String getTrashCanPath(FileSystemEntry p_entry) throws BridelinException {
      FileSystemDirectory l_fsd;
      if (p_entry == null) {
         l_fsd = null;
      } else if (p_entry instanceof FileSystemDirectory)
      {
         l_fsd = (FileSystemDirectory) p_entry;
      } else {
         l_fsd = findParent(p_entry);
      }

      String l_trashcanPath;
      if (l_fsd != null) {
         l_trashcanPath = l_fsd.getTrashcanPath();
      } else {
         // An empty path tells execute that the delete is permanent.
         l_trashcanPath = "";
      }

      return l_trashcanPath;
   }

   private FileSystemDirectory findParent(FileSystemEntry p_entry) throws BridelinException {
      // The entry's parent is looked up on the entry's own virtual server.
      return (FileSystemDirectory) FileSystem.findEntry(p_entry.getVirtualServer(), FileSystemUtil.getParentFullName(p_entry.getName()), false, getContext());
   }

   static {
      // Registers this class's identifier string with ClassVersionCache when the class loads.
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/DeleteAction.java#1 $");
   }
}
