/*
 * Runs one file operation of a workflow step (copy, move, delete, set property, add tag, or
 * lock/unlock) on the entry the flow instance targets. The argument string picks the operation,
 * and the task's step data supplies its settings. execute first runs pre-checks on home directory,
 * trash, locks, permissions and destination, and returns a message key on the first failure before
 * anything changes; only then does it perform the operation through the private helpers. Storage
 * exceptions are mapped to message keys, or to translated text for recursive failures, and every
 * mapped failure rolls back the execution context; an empty string means success.
 */
package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryOwnerException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemEntryException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidTrashCanException;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.MoveCopyToSubdirectoryException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.storageServer.api.RecursiveLockException;
import com.bridelin.storageServer.api.RecursiveUnlockPermissionDeniedException;
import com.bridelin.storageServer.api.TagValueException;
import com.bridelin.storageServer.api.TrashRestorePermissionException;
import com.bridelin.storageServer.api.UnlockPermissionDeniedException;
import com.bridelin.storageServer.api.classification.EntryClassificationException;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyException;
import com.bridelin.storageServer.recordsManagement.RecordsManagementUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.exe.SimpleBasicAction;
import com.bridelin.workflow.api.WorkflowException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Defines file actions activities in eDM.
 */

public class FileStepAction extends SimpleBasicAction
{
  static {
    // Registers this class's revision identifier with ClassVersionCache when the class loads.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/FileStepAction.java#1 $");
  }

  /**
   * Argument values execute recognises; any other argument matches no check and no action, so
   * execute returns the empty success string.
   */
  public static final String ARGUMENT_COPY = "copy";

  public static final String ARGUMENT_MOVE = "move";

  public static final String ARGUMENT_DELETE = "delete";

  public static final String ARGUMENT_PROPERTY = "property";

  public static final String ARGUMENT_TAG = "tag";

  public static final String ARGUMENT_LOCK = "lock";

  public FileStepAction()
  {
    super();
  }

  public String execute(String p_argument) throws WorkflowException
  {
    FileSystemEntry l_fse = getDocflowTaskInstance().getFlowInstance().getWorkflowTarget();

    ExtensibleTaskInstance l_task = getDocflowTaskInstance();

    String l_msg = null;

    // A null target means the entry no longer exists, so this is reported before the try block and
    // the execution context is left untouched.
    if (l_fse == null)
      return "XM_LABEL_WF_ERROR_STATUS_ENTRY_DELETED";

    try {
      Context l_context = getExecutionContext();

      //check file security etc

      if (ARGUMENT_MOVE.equals(p_argument) || ARGUMENT_DELETE.equals(p_argument)) {
        UserBase l_userBase = l_context.getContextUser();

        // Refuses to move or delete the context user's home directory, matched on both path and
        // virtual server; with no context user this check is skipped.
        if (l_userBase != null && l_fse.getName().equals(l_userBase.getHomeDirectoryName()) && l_fse.getVirtualServer().equals(l_userBase.getHomeDirectoryVirtualServer())) {
          return "XM_MESSAGE_WF_ERROR_FILE_DELETE_HOMEDIR";
        }
        //if file or dir being moved or deleted is a trash can or inside one, return error messages
        if (FileManagerUtil.isTrash(l_fse)) {
          return "XM_MESSAGE_WF_ERROR_FILE_DELETE_TRASHDIR";
        }

        // Move and delete both take the entry out of its current place, so both need it unlocked
        // and deletable.
        if (!l_context.isEntryUnlocked(l_fse)) {
          return "XM_LABEL_WF_ERROR_STATUS_ENTRY_LOCKED";
        }

        // if the file or dir being moved or deleted may not be deleted return error message.
        if (!l_context.isEntryDeleteable(l_fse)) {
          return "XM_LABEL_WF_ERROR_STATUS_PERMISSION_DENIED_DELETING_FILE";
        }
      }

      if (ARGUMENT_COPY.equals(p_argument) || ARGUMENT_MOVE.equals(p_argument)) {
        // For copy and move the step data is a FileActionStep whose selected entry holds the
        // destination directory path.
        String l_destDir = ((FileActionStep) l_task.getStepData()).getSelectedEntry();

        // Null means the path is an existing directory outside records-management space; otherwise
        // the returned key ends the step.
        String l_errMsg = getDestinationDirectoryError(l_destDir, l_fse.getVirtualServer());

        if (l_errMsg != null)
          return l_errMsg;

        String l_toName = FileSystemUtil.getBaseName(l_fse.getName());

        // Rejects a destination inside the entry or equal to it, and one that is already the
        // entry's parent: for entry /a/b, destinations /a/b/c, /a/b and /a are all refused, and
        // for /b the root case catches destination / because "/" + "/" + "b" would not match.
        if (l_destDir.startsWith(l_fse.getName() + "/") || l_destDir.equals(l_fse.getName()) || (l_destDir.equals("/") && l_fse.getName().equals("/" + l_toName))
            || (l_fse.getName().equals(l_destDir + "/" + l_toName))) {

          return "XM_LABEL_WF_ERROR_STATUS_CAN_NOT_MOVE_OR_COPY_FILE";
        }
        // Looked up only after getDestinationDirectoryError has confirmed the directory exists, so
        // this is not null below.
        FileSystemEntry l_destination = getFileSystemEntry(l_destDir, l_fse.getVirtualServer());
        // Without the overwrite flag, a same-named entry already in the destination stops the
        // step: copying /a/r.txt to /b fails when /b/r.txt exists.
        if (!((FileCopyMoveStepBase) l_task.getStepData()).getOverwriteFlag()) {
          if (getFileSystemEntry(l_destDir + "/" + l_toName, l_fse.getVirtualServer()) != null) {
            return "XM_MESSAGE_WF_ERROR_FILE_CAN_NOT_OVERWRITE";
          }
        }
        // The destination must be unlocked and writable for the entry to be placed in it.
        if (!l_context.isEntryUnlocked(l_destination)) {
          return "XM_MESSAGE_WF_ERROR_FILE_COPY_LOCKED";
        }
        if (!l_context.isEntryWriteable(l_destination)) {
          return "XM_MESSAGE_WF_ERROR_FILE_COPY_PERMISSIONS";
        }
      }

      if (ARGUMENT_LOCK.equals(p_argument)) {
        FileLockStep.LOCK_TYPE l_lockType = ((FileLockStep) l_task.getStepData()).getLockType();
        // Unlock on an entry with no locks succeeds at once and never reaches lockFile.
        if (FileLockStep.LOCK_TYPE.UNLOCK.equals(l_lockType)) {
          if (!l_fse.hasExistingLocks()) {
            // no locks on the entry anyway, so no errors
            return "";
          } else if (!WebviewUtil.isEntryUnlockable(l_fse, l_context)) {
            return "XM_MESSAGE_WF_ERROR_FILE_LOCKED_NO_PERMISSION";
          }
        } else //lock file
        {
          // A lock request on an already locked entry only checks that the context can act on it,
          // then returns success without calling lockFile.
          if (l_fse.hasExistingLocks()) {
            //locks exists, then we have to treat it as a switch lock mode, so check whether we have priviledges on it
            if (!l_context.isEntryUnlocked(l_fse)) {
              return "XM_MESSAGE_WF_ERROR_FILE_CANNOT_LOCK";
            } else {
              //No errors if entry unlocked and has locks
              return "";
            }
          }
        }
      } else if (ARGUMENT_PROPERTY.equals(p_argument)) {
        if (!l_context.isEntryUnlocked(l_fse)) {
          return "XM_MESSAGE_WF_ERROR_FILE_PROPERTY_LOCKED";
        }
        if (!l_context.isEntryWriteable(l_fse)) {
          return "XM_MESSAGE_WF_ERROR_FILE_PROPERTY_PERMISSIONS";
        }
      } else if (ARGUMENT_TAG.equals(p_argument)) {
        if (!l_context.isEntryUnlocked(l_fse)) {
          return "XM_MESSAGE_WF_ERROR_FILE_TAG_LOCKED";
        }
        if (!l_context.isEntryWriteable(l_fse)) {
          return "XM_MESSAGE_WF_ERROR_FILE_TAG_PERMISSIONS";
        }
      }

      // Action stage, reached only after every check that applies to the argument has passed; the
      // step data is cast to the subtype matching the argument.
      if (ARGUMENT_COPY.equals(p_argument)) {
        String l_destDir = ((FileActionStep) l_task.getStepData()).getSelectedEntry();

        FileCopyStep l_copyStep = (FileCopyStep) l_task.getStepData();

        // The copy keeps the source base name and owner principal and passes the step's overwrite
        // flag through.
        l_fse.copyToLocal(-1, l_fse.getVirtualServer(), l_destDir, FileSystemUtil.getBaseName(l_fse.getName()), l_fse.getEntryOwnerPrincipalID(), l_copyStep.getOverwriteFlag());
      } else if (ARGUMENT_MOVE.equals(p_argument)) {
        String l_destDir = ((FileActionStep) l_task.getStepData()).getSelectedEntry();

        FileMoveStep l_moveStep = (FileMoveStep) l_task.getStepData();
        l_fse.move(l_destDir, FileSystemUtil.getBaseName(l_fse.getName()), l_moveStep.getOverwriteFlag());
      } else if (ARGUMENT_DELETE.equals(p_argument)) {
        l_fse.delete();
      } else if (ARGUMENT_PROPERTY.equals(p_argument)) {
        SetPropertyStep l_step = (SetPropertyStep) l_task.getStepData();
        setProperty(l_fse, l_step);
      } else if (ARGUMENT_TAG.equals(p_argument)) {
        AddTagStep l_step = (AddTagStep) l_task.getStepData();
        addTag(l_fse, l_step);
      } else if (ARGUMENT_LOCK.equals(p_argument)) {
        FileLockStep l_step = (FileLockStep) l_task.getStepData();
        lockFile(l_fse, l_step.getLockType());
      }
    } catch (TagValueException l_exception) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_TAG_VALUE_INVALID";
    } catch (AddTagNotSupportedException l_exception) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_ADD_TAG_UNSUPPORTED";
    } catch (NoSuchParentDirectoryException l_e) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_INVALID_DIR";
    } catch (MoveCopyToSubdirectoryException l_moveException) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_CAN_NOT_MOVE_OR_COPY_FILE";
    } catch (QuotaExceededException l_e) {
      l_msg = "XM_MESSAGE_WF_ERROR_FILE_NO_ROOM";
    } catch (InvalidTrashCanException l_e) {
      WebuiLog.logError("FileStepAction:192", "The delete failed because the trashcan is invalid.", l_e);
      l_msg = "XM_MESSAGE_WF_ERROR_FILE_TRASHCAN_INVALID_DELETE_PROBLEM";
    } catch (InvalidClassificationActionException l_e) {
      l_msg = "XM_MESSAGE_WF_ERROR_FILE_INVALID_CLASSIFICATION";
    } catch (EntryLockedException l_exception) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_ENTRY_LOCKED";
    } catch (EntryWriteException l_exception) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_PERMISSION_DENIED";
    } catch (EntryDeleteException l_moveException) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_PERMISSION_DENIED_DELETING_FILE";
    } catch (EntryPermissionDeniedException l_exception) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_PERMISSION_DENIED";
    } catch (DirectoryInvalidException l_exception) {
      l_msg = "XM_LABEL_WF_ERROR_STATUS_INVALID_DIR";
    } catch (RecursiveDeleteException l_e) {
      // These two are subtypes of RecursiveException, as their calls to extractEntryNameWithCause
      // show, so the compiler requires them before its catch; each returns translated text with
      // the failing entry's name and cause filled in, not a bare key.
      l_msg = DocflowDispatcher.trans("XM_MESSAGE_WF_ERROR_FILE_DELETE_RECURSIVE", extractEntryNameWithCause(l_e), getExecutionContext());
    } catch (RecursiveLockException l_exception) {
      l_msg = DocflowDispatcher.trans("XM_LABEL_WF_ERROR_RECURSIVE_LOCK", extractEntryNameWithCause(l_exception), getExecutionContext());
    } catch (RecursiveException l_exception) {
      l_msg = DocflowDispatcher.trans("XM_MESSAGE_WF_ERROR_FILE_RECURSE", extractEntryNameWithCause(l_exception), getExecutionContext());
    } catch (DuplicateEntryException l_e) {
      l_msg = "XM_MESSAGE_WF_ERROR_FILE_CAN_NOT_OVERWRITE";
    } catch (PropertyException l_e) {
      l_msg = "XM_MESSAGE_WF_ERROR_FILE_PROPERTY_PERMISSION";
    } catch (WorkflowException l_exception) {
      // WorkflowException goes back to the caller unchanged instead of becoming a status message.
      throw l_exception;
    } catch (BridelinException l_ex) {
      // Any other storage error is logged and reported with a generic processing key.
      WebuiLog.logError("FileStepAction:215", "Error processing file operation", l_ex);
      l_msg = "XM_LABEL_WF_ERROR_STATUS_PROCESSING_FILE_OPERATION";
    }

    // Only a mapped failure rolls back the execution context; success leaves the changes in place.
    if (l_msg == null)
      l_msg = "";
    else
      rollbackExecContext();

    return l_msg;
  }

  /**
   * Sets a string property, first creating a string-typed definition for the namespace and name if
   * none exists yet.
   */
  private void setProperty(FileSystemEntry p_fse, SetPropertyStep p_step) throws BridelinException
  {
    Context l_context = getExecutionContext();

    PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(p_step.getPropertyNamespace(), p_step.getPropertyName(), l_context);

    if (l_def == null) {
      l_def = PropertyDefinitionManager.createPropertyDefinition(p_step.getPropertyNamespace(), p_step.getPropertyName(), PropertyDefinition.STRING, false, true, true, false, false, false,
          "", l_context);
    }

    Property l_prop = p_fse.getProperty(l_def, false, l_context);

    // An existing property gets its value replaced; otherwise a new string property is added to
    // the entry.
    if (l_prop != null) {
      l_prop.setPropertyValue(p_step.getPropertyValue(), true, l_context);
    } else {
      p_fse.addStringProperty(l_def, p_step.getPropertyValue(), true, l_context);
    }
  }

  /**
   * Looks up an entry by path on the given virtual server; callers treat a null result as nothing
   * being there.
   */
  private FileSystemEntry getFileSystemEntry(String p_path, VirtualServer p_vserver) throws BridelinException
  {
    return FileSystem.findEntry(p_vserver, p_path, false, getExecutionContext());
  }

  private void addTag(FileSystemEntry p_fse, AddTagStep p_step) throws BridelinException
  {
    // Only files and directories get tags; any other entry type is left unchanged without error.
    if (p_fse instanceof FileSystemFile || p_fse instanceof FileSystemDirectory) {
      String[] l_tags = p_fse.getTags();

      // Merging through a set drops duplicates but not order: existing {a, b} plus new {b, c}
      // gives {a, b, c} in unspecified order.
      Set<String> l_set = new HashSet<String>();

      l_set.addAll(Arrays.asList(l_tags));

      String[] l_newTags = p_step.getTags();

      if (l_newTags != null && l_newTags.length > 0) {
        for (String l_tag : l_newTags) {
          l_set.add(l_tag);
        }
      }
      p_fse.setTags(l_set.toArray(new String[0]));
    }
  }

  /**
   * Returns an error key for an unusable destination, or null when the path is an existing
   * directory outside records-management space.
   */
  private String getDestinationDirectoryError(String p_path, VirtualServer p_vserver) throws BridelinException
  {
    FileSystemEntry l_entry = null;

    //Check if this directory exists
    l_entry = FileSystem.findEntry(p_vserver, p_path, false, getExecutionContext());

    if (l_entry == null) {
      return "XM_LABEL_WF_ERROR_STATUS_INVALID_DIR";
    }
    if (!(l_entry instanceof FileSystemDirectory)) {
      return "XM_LABEL_WF_ERROR_STATUS_INVALID_DIR";
    }
    if (RecordsManagementUtil.isInRMSpace(l_entry)) {
      return "XM_LABEL_WF_ERROR_ENTRY_DESTINATION_RM";
    }

    return null;
  }

  /**
   * Both lock types take an exclusive lock; any other type removes every lock read from the entry
   * at the start.
   */
  private void lockFile(FileSystemEntry p_fse, FileLockStep.LOCK_TYPE p_lockType) throws BridelinException
  {
    LockEntry[] l_existingLocks = p_fse.getLocks();
    // SIMPLE_LOCK gives depth zero (the entry itself), while LOCK_FOLDER_AND_CONTENT gives
    // infinite depth (the entry and everything below it).
    if (p_lockType == FileLockStep.LOCK_TYPE.LOCK_FOLDER_AND_CONTENT || p_lockType == FileLockStep.LOCK_TYPE.SIMPLE_LOCK) {
      // simple lock covers the entry only, otherwise the entry and its children
      p_fse.lock(LockEntry.EXCLUSIVE, (p_lockType == FileLockStep.LOCK_TYPE.SIMPLE_LOCK) ? LockEntry.DEPTH_ZERO : LockEntry.DEPTH_INFINITY);
    } else {
      for (int i = 0; i < l_existingLocks.length; i++) {
        p_fse.deleteLock(l_existingLocks[i]);
      }
    }
  }

  /**
   * Builds the two translation arguments, entry name then cause, for the recursive error messages.
   */
  private String[] extractEntryNameWithCause(RecursiveException l_re)
  {
    String l_entryName = null;
    String l_cause = null;
    String[] l_errorTrans = null;
    if (l_re != null) {
      // Takes the underlying exception out of the recursive one; only FileSystemEntryException
      // carries an entry name.
      Exception l_ex = WebuiUtil.getExceptionFromRecursiveException(l_re);
      if (l_ex != null && l_ex instanceof FileSystemEntryException) {
        l_entryName = ((FileSystemEntryException) l_ex).getEntryName();
        // The first matching type in this chain decides the cause text; a type not listed leaves
        // the cause unset.
        if (l_ex instanceof EntryClassificationException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_ENTRY_CLASSIFICATION", getExecutionContext());
        } else if (l_ex instanceof TrashRestorePermissionException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_TRASH_RESTORE_CONDITION", getExecutionContext());
        } else if (l_ex instanceof EntryDeleteException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_ENTRY_DELETE", getExecutionContext());
        } else if (l_ex instanceof EntryLockedException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_ENTRY_LOCKED", getExecutionContext());
        } else if (l_ex instanceof EntryOwnerException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_ENTRY_OWNER", getExecutionContext());
        } else if (l_ex instanceof EntryPermissionException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_ENTRY_PERMISSION", getExecutionContext());
        } else if (l_ex instanceof EntryReadException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_ENTRY_READ", getExecutionContext());
        } else if (l_ex instanceof EntryWriteException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_ENTRY_WRITE", getExecutionContext());
        } else if (l_ex instanceof RecursiveUnlockPermissionDeniedException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_RECURSIVE_PERM_DENIED", getExecutionContext());
        } else if (l_ex instanceof UnlockPermissionDeniedException) {
          l_cause = DocflowDispatcher.trans("XM_CAUSE_PERM_DENIED", getExecutionContext());
        }
      }
    }
    // Missing name or cause falls back to translated "unspecified" text, so the returned array
    // always holds two non-null strings.
    if (l_entryName == null) {
      l_entryName = DocflowDispatcher.trans("XM_UNSPECIFIED_ENTRY", getExecutionContext());
    }
    if (l_cause == null) {
      l_cause = DocflowDispatcher.trans("XM_CAUSE_UNSPECIFIED", getExecutionContext());
    }

    l_errorTrans = new String[] { l_entryName, l_cause };

    return l_errorTrans;
  }

}
