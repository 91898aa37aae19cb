/*
 * Backs a web page that shows and edits an entry's default access logging setting, a single
 * boolean property. execute only admits the page when the context allows permission handling on
 * the entry, and updateDefaultLogging writes the value from getBooleanValue through the inherited
 * updateBooleanProperty. Each failure is turned into a localized message or an app reload. The two
 * Boolean fields are per-instance caches in which null means not yet known, and the remaining
 * getters supply the page title, labels, button id and form target.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.properties.api.PropertyInfos;
import com.bridelin.webview.WebviewUtil;

/**
 *
 * Default Logging Details Action for WebView
 */
public class DefaultLoggingDetailsAction extends ApplyTraversalPropertyAction
{
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/DefaultLoggingDetailsAction.java#1 $");
   }

   /**
    * Cached logging value, filled on the first read from the entry. Once setBooleanValue has
    * stored a value, getBooleanValue returns it without reading the entry.
    */
   private Boolean m_defaultLogging = null;
   /**
    * Cached result of isPropertyChangable; once non-null it is never recomputed for this instance.
    */
   private Boolean m_defaultLoggingWritable = null;

   /**
     * The path to this action.
     */
   public static final String ACTION_PATH = "detailsDefaultLogging";

   /**
     * Entry point for this Action.
     */
   public String execute()
   {
      // The help file is set only on the first, non-postback request.
      if (!isPostback())
      {
         setHelpFile("dir_logging.htm");
      }
      try
      {
         Context l_context = getContext();
         // An entry whose permissions the context cannot manage is refused with
         // EntryPermissionException instead of being shown.
         if (l_context.isEntryPermissionable(getEntry()) == false)
         {
            throw new EntryPermissionException(getVServer(), getEntryName(), getContext());
         }
         return "success";
      }
      catch (BridelinException l_exBridelin)
      {
         // Any BridelinException here reloads the application and falls through to return
         // moduleError.
         forceAppReload();
      }
      return "moduleError";
   }

   /**
     * apply action for editing the default logging property.
     */
   public String updateDefaultLogging()
   {
      // Calling equals on the literal makes a null parameter yield false, so l_finish is true only
      // for exactly "finish". It is handed to every message setter below.
      boolean l_finish = "finish".equals(getParam("requestedAction"));

      try
      {
         // Writes the set value if setBooleanValue ran, otherwise the value currently read from
         // the entry.
         updateBooleanProperty(getBooleanValue(), PropertyInfos.DEFAULT_ACCESS_LOGGING);
      }
      catch (BridelinException l_exBridelin)
      {
         // The checks run in order and the first match wins. Wrapped causes are tested before the
         // direct instanceof checks, so an exception that matches several branches gets the
         // earliest message.
         if (l_exBridelin.isWrappedInstanceOf(TransactionLimitExceededException.class))
         {
            WebviewUtil.log("DefaultLoggingDetailsAction:47", "TransactionalLimitExceeced");
            setErrorMessageInternal(getText("TRANSACTION_LIMIT_EXCEEDED"), l_finish);
         }
         else if (l_exBridelin.isWrappedInstanceOf(EntryMissingException.class))
         {
            WebviewUtil.log("DefaultLoggingDetailsAction:65", "Entry missing");
            setErrorMessageInternal(getText("XM_ERROR_ENTRY_MISSING"), l_finish);
         }
         else if (l_exBridelin instanceof VetoEventException)
         {
            WebviewUtil.log("DefaultLoggingDetailsAction:50", "Privilege denied: " + l_exBridelin.getMessage(), l_exBridelin);
            setErrorMessageInternal(getText("EVENT_VETOED"), l_finish);
         }
         else if (l_exBridelin instanceof EntryLockedException)
         {
            String l_entryName = ((EntryLockedException)l_exBridelin).getEntryName();
            WebviewUtil.log("DefaultLoggingDetailsAction:64", "EntryLocked Exception: " + l_entryName);
            // The locked entry's name is HTML-escaped before it is inserted into the message text.
            setErrorMessageInternal(getText("XM_ERROR_DEFAULT_LOGGING_LOCKED", new String[] {makeHtmlSafe(l_entryName)}), l_finish);
         }
         else if (l_exBridelin instanceof EntryPermissionDeniedException)
         {
            WebviewUtil.log("DefaultLoggingDetailsAction:56", "EntryPermissionDenied Exception: " + ((EntryPermissionDeniedException)l_exBridelin).getEntryName());
            // Denied permission shows no message; the application is reloaded instead.
            forceAppReload();
         }
         else
         {
            WebviewUtil.log("DefaultLoggingDetailsAction:59", "BridelinException", l_exBridelin);
            setErrorMessageInternal(getText("XM_ERROR_DEFAULT_LOGGING_GENERIC"), l_finish);
         }
         // Every handled failure returns moduleError, so the success message below is reached only
         // when no exception was thrown.
         return "moduleError";
      }
      setSuccessMessageInternal(getText("DEFAULT_LOGGING_SETTING_MODIFIED"), l_finish);
      return "success";
   }

   public String getTitle()
   {
      return getText("XM_PAGE_TITLE_DEFAULT_LOGGING", new String[] {getHtmlSafeEntryName()});
   }

   public String getFormAction()
   {
      // Yields "detailsDefaultLogging!updateDefaultLogging", so the form targets the update method
      // of this action; the suffix must match that method's name.
      return ACTION_PATH + "!" + "updateDefaultLogging";
   }

   public String getApplyButtonID()
   {
      return "applyDefaultLoggingButton";
   }

   public String getSelectLabel()
   {
      return getText("STATE_DEFAULT_LOGGING");
   }

   public String getUpdateChildrenLabel()
   {
      return getText("XM_PAGE_LOGGING_SCOPE");
   }

   public boolean getBooleanValue()
   {
      try
      {
         if (m_defaultLogging == null)
         {
            // The entry is read at most once per instance while the read succeeds.
            m_defaultLogging = getBooleanPropertyInfoValue(getEntry(), PropertyInfos.DEFAULT_ACCESS_LOGGING, getContext());
         }
         return m_defaultLogging.booleanValue();
      }
      catch (BridelinException l_exBridelin)
      {
         WebviewUtil.log("DefaultLoggingDetailsAction:106", "Failed to determine default logging writable property");
         // On a read failure the result is false and the cache stays null, so the next call reads
         // again.
         return false;
      }
   }

   public void setBooleanValue(boolean p_defaultLogging)
   {
      m_defaultLogging = Boolean.valueOf(p_defaultLogging);
   }

   public boolean isPropertyChangable()
   {
      try
      {
         if (m_defaultLoggingWritable == null)
         {
            // && short-circuits: the writeable property is read only when the entry is both
            // permissionable and writeable. If an exception is thrown, nothing is cached and the
            // result is false.
            m_defaultLoggingWritable = Boolean.valueOf(
                        getContext().isEntryPermissionable(getEntry()) && 
                        getContext().isEntryWriteable(getEntry()) && 
                        getBooleanPropertyInfoValue(getEntry(), PropertyInfos.DEFAULT_ACCESS_LOGGING_WRITEABLE, getContext())
                  );
         }
         return m_defaultLoggingWritable.booleanValue();
      }
      catch (BridelinException l_exBridelin)
      {
         WebviewUtil.log("DefaultLoggingDetailsAction:110", "Failed to determine default logging writable property");
         return false;
      }
   }
}
