/*
 * Backs a web page that shows and edits an entry's default versioning setting, a single boolean
 * property. execute refuses entries whose permissions the context cannot manage, and
 * updateDefaultVersioning stores the value from getBooleanValue through the inherited
 * updateBooleanProperty. It maps each kind of BridelinException to a localized error message or an
 * application reload. Two Boolean fields cache the value and its changeability per instance, with
 * null meaning not yet determined, and the getters feed the page title, labels, button id and form
 * target.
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
 *  Default Versioning Details Action for WebView
 */
public class DefaultVersioningAction extends ApplyTraversalPropertyAction
{
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/DefaultVersioningAction.java#1 $");
   }

   /**
    * Holds the versioning value; it is loaded lazily from the entry unless setBooleanValue has
    * already filled it.
    */
   private Boolean m_defaultVersioning = null;
   /**
    * Caches isPropertyChangable; after the first successful computation it is never re-evaluated.
    */
   private Boolean m_defaultVersioningWritable = null;

   /**
     * The path to this action.
     */
   public static final String ACTION_PATH = "detailsDefaultVersioning";

   /**
     * Entry point for this Action.
     */
   public String execute()
   {
      // The help file is assigned only when the request is not a postback.
      if (!isPostback())
      {
         setHelpFile("dir_versioning.htm");
      }
      try
      {
         Context l_context = getContext();
         // Entries outside the context's permission handling are rejected rather than displayed.
         if (l_context.isEntryPermissionable(getEntry()) == false)
         {
            throw new EntryPermissionException(getVServer(), getEntryName(), getContext());
         }
         return "success";
      }
      catch (BridelinException l_exBridelin)
      {
         // Every BridelinException ends in an application reload, and control falls through to
         // return moduleError.
         forceAppReload();
      }
      return "moduleError";
   }

   /**
     * apply action for editing the default versioning property.
     */
   public String updateDefaultVersioning()
   {
      // A null or different requestedAction gives false; only the exact text "finish" gives true.
      boolean l_finish = "finish".equals(getParam("requestedAction"));

      try
      {
         // getBooleanValue supplies either the value stored by setBooleanValue or, failing that,
         // the entry's current value.
         updateBooleanProperty(getBooleanValue(), PropertyInfos.DEFAULT_VERSIONING);
      }
      catch (BridelinException l_exBridelin)
      {
         // Branch order decides the outcome for exceptions matching more than one test, because
         // wrapped-cause tests precede the direct type tests.
         if (l_exBridelin.isWrappedInstanceOf(TransactionLimitExceededException.class))
         {
            WebviewUtil.log("DefaultVersioningAction:56", "TransactionalLimitExceeced");
            setErrorMessageInternal(getText("TRANSACTION_LIMIT_EXCEEDED"), l_finish);
         }
         else if (l_exBridelin.isWrappedInstanceOf(EntryMissingException.class))
         {
            WebviewUtil.log("DefaultVersioningAction:58", "Entry missing");
            setErrorMessageInternal(getText("XM_ERROR_ENTRY_MISSING"), l_finish);
         }
         else if (l_exBridelin instanceof VetoEventException)
         {
            WebviewUtil.log("DefaultVersioningAction:59", "Privilege denied: " + l_exBridelin.getMessage(), l_exBridelin);
            setErrorMessageInternal(getText("EVENT_VETOED"), l_finish);
         }
         else if (l_exBridelin instanceof EntryLockedException)
         {
            String l_entryName = ((EntryLockedException)l_exBridelin).getEntryName();
            WebviewUtil.log("DefaultVersioningAction:62", "EntryLocked Exception: " + l_entryName);
            // The locked entry's name is escaped for HTML before it is placed into the message.
            setErrorMessageInternal(getText("XM_ERROR_DEFAULT_VERSIONING_LOCKED", new String[] {makeHtmlSafe(l_entryName)}), l_finish);
         }
         else if (l_exBridelin instanceof EntryPermissionDeniedException)
         {
            WebviewUtil.log("DefaultVersioningAction:65", "EntryPermissionDenied Exception: " + ((EntryPermissionDeniedException)l_exBridelin).getEntryName());
            // A permission denial produces no message; it reloads the application instead.
            forceAppReload();
         }
         else
         {
            WebviewUtil.log("DefaultVersioningAction:68", "BridelinException", l_exBridelin);
            setErrorMessageInternal(getText("XM_ERROR_DEFAULT_VERSIONING_GENERIC"), l_finish);
         }
         // All handled failures return moduleError; only a write without exceptions reaches the
         // success message.
         return "moduleError";
      }
      setSuccessMessageInternal(getText("DEFAULT_VERSIONING_SETTING_MODIFIED"), l_finish);
      return "success";
   }

   public String getFormAction()
   {
      // Produces "detailsDefaultVersioning!updateDefaultVersioning", which routes the form post to
      // this action's update method.
      return ACTION_PATH + "!" + "updateDefaultVersioning";
   }

   public String getApplyButtonID()
   {
      return "applyDefaultVersioningButton";
   }

   public String getSelectLabel()
   {
      return getText("STATE_DEFAULT_VERSIONING");
   }

   public String getUpdateChildrenLabel()
   {
      return getText("LABEL_SCOPE");
   }

   public String getTitle()
   {
      return getText("XM_PAGE_TITLE_DEFAULT_VERSIONING_FOR", new String[] {getHtmlSafeEntryName()});
   }

   public boolean getBooleanValue()
   {
      try
      {
         if (m_defaultVersioning == null)
         {
            // The read happens once, and later calls return the cached Boolean.
            m_defaultVersioning = getBooleanPropertyInfoValue(getEntry(), PropertyInfos.DEFAULT_VERSIONING, getContext());
         }
         return m_defaultVersioning.booleanValue();
      }
      catch (BridelinException l_exBridelin)
      {
         WebviewUtil.log("DefaultVersioningAction:106", "Failed to determine default versioning property");
         // A failed read returns false and leaves the cache null, so a later call retries.
         return false;
      }
   }

   public void setBooleanValue(boolean p_value)
   {
      m_defaultVersioning = Boolean.valueOf(p_value);
   }

   public boolean isPropertyChangable()
   {
      try
      {
         if (m_defaultVersioningWritable == null)
         {
            // Short-circuit evaluation reads the writeable property only after both context checks
            // pass. An exception leaves the cache null and yields false.
            m_defaultVersioningWritable = Boolean.valueOf(
                        getContext().isEntryPermissionable(getEntry()) && 
                        getContext().isEntryWriteable(getEntry()) && 
                        getBooleanPropertyInfoValue(getEntry(), PropertyInfos.DEFAULT_VERSIONING_WRITEABLE, getContext())
                  );
         }
         return m_defaultVersioningWritable.booleanValue();
      }
      catch (BridelinException l_exBridelin)
      {
         WebviewUtil.log("DefaultVersioningAction:110", "Failed to determine default versioning writable property");
         return false;
      }
   }
}
