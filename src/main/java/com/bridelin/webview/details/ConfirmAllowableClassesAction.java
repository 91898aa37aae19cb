package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.widgets.XModuleButton;

public class ConfirmAllowableClassesAction extends AllowableClassificationDetailsAction
{
   public static final String ACTION_PATH = "detailsConfirmAllowableClasses";
   
   public ConfirmAllowableClassesAction()
   {
   }
   
   public String execute()
   {
      // Any non-"success" result from the parent, not just "error", stops execution here before
      // the default class is reset.
      if ( !"success".equals(super.execute()) )
      {
         return "error";
      }
      resetDefaultDocumentClassInModel();
      
      return "success";
   }
   
   public String getTitle()
   {
      return getText("XM_ALLOWABLE_CLASSES_CONFIRM");
   }
   
   /**
    * Convenience method for outputting the path to the jsp, since
    * there will be ajax requests to this action that do not require
    * the jsp to be loaded. In these cases, this action will return
    * a success message instead.
    * @return path to the jsp, but only on non-ajax requests
    */
   public String getJspPath()
   {
      if(!isPostback())
      {
         return m_jspPath;
      }
      
      return null;
   }
   
   /**
    * Determines whether or not the default class will change as a result of the operation.
    * The operation could add the default as an allowed class (so the local default could 
    * be null, but the effective default could be non-null) or remove the default from the
    * list of allowed classes.
    * @param p_name name of the document class
    * @return false only if the given name is the current default allowed class
    */
   public boolean defaultChanged(String p_name)
   {
      boolean l_changed = true;
      try
      {
         FileSystemEntry l_entry = getEntry();
         // A non-directory has no allowed document classes, so the default is treated as changed.
         if(!(l_entry instanceof FileSystemDirectory))
            return l_changed;
         FileSystemDirectory l_fsd = (FileSystemDirectory)l_entry;
         DocumentClass l_dc = l_fsd.getDefaultAllowedDocumentClass();
         // A directory with no default allowed class is treated as changed.
         if(l_dc == null || ! p_name.equals(l_dc.getName()))
         {
            return l_changed;
         }
         //the names are equal, so we are just removing the default
         l_changed = false;
      }
      catch(BridelinException l_e)
      {
         WebviewUtil.log("ConfirmAllowableClassesAction:defaultChanged():68", "failed to determine default allowable class", l_e);
         //if we get an exception, the return value stays true; better to reload than
         //not reload when we should have when it comes to the default document class
      }
      return l_changed;
   }
   
   public XModuleButton[] getButtons()
   {
      // Buttons are built only for the initial render; postbacks get null.
      if ( !isPostback() )
      {
         //get any additional handlers for the buttons here
         String l_okHandler = "xy.AllowableClassification.doApply(this);";
         String l_cancelHandler = "xy.AllowableClassification.doCancel(this);";
         
         // set up the buttons.
         return new XModuleButton[] {
            new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, l_okHandler),
            new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, l_cancelHandler)
         };
      }
      else
      {
         return null;
      }
   }
   
   private String m_jspPath = "/WEB-INF/webview/xmodule/confirmAllowableClass.jsp";
  static 
  {
     ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/ConfirmAllowableClassesAction.java#1 $");
  }
}
