/*
 * Base class for actions that run as modal modules. It keeps a postback flag, the JavaScript
 * callback to run after the module closes, a help URL and a width. While postback is off,
 * getHeader and getButtons supply a JSON-quoted title and default OK/Cancel buttons; in postback
 * mode both return null. Error and success messages are wrapped into callback functions that
 * display them.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;

import org.json.JSONObject;

public abstract class ModuleResult extends BridelinAction
{
   /**
    * Result string that subclasses return for errors and when they show a dialog again instead of
    * finishing.
    */
   public static final String MODULE_ERROR = "moduleError";
   private String m_callback;
   private String m_help;
   private String m_width;
   private boolean m_postback;

   public abstract String getTitle();

   // Returns the internal name of the action
   public String getIncludeAction() {
      return null;
   }

   public String getHeader() {
      if (!isPostback()) {
         String l_title = getTitle();
         if (l_title != null) {
            return JSONObject.quote(l_title); // Only quote it here
         }
      }
      return null;
   }

   public String getJspPath() {
      return null;
   }

   public XModuleButton[] getButtons() {
      if (!isPostback()) {
         return new XModuleButton[]{
                    new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit();"),
                    new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"),
                 };
      }
      return null;
   }

   public String getCallback() {
      return m_callback;
   }

   public boolean isPostback() {
      return m_postback;
   }

   public void setPostback(boolean p_postback) {
      m_postback = p_postback;
   }

   @Override
   public void setErrorMessageInternal(String p_error) {
      super.setErrorMessageInternal(p_error);
      // The error text is JSON-quoted into a JavaScript display call, and it replaces any earlier
      // callback, so only the last message set is kept.
      setCallback("function(){this.displayError(" + JSONObject.quote(p_error) + ");}");
   }

   public void setMessage(String p_success) {
      setCallback("function(){this.displaySuccess(" + JSONObject.quote(p_success) + ");}");
   }

   // Arbitrary code may be placed here to execute after the module has been closed
   public void setCallback(String p_callback) {
      m_callback = p_callback;
   }

   public String getHelp() {
      return m_help;
   }

   public void setHelpUrl(String p_helpUrl) {
      // Stored as javascriptString returns it, not as passed in.
      m_help = javascriptString(p_helpUrl);
   }

   // A file path relative to the help root
   public void setHelpFile(String p_file) {
      // For example, help root "/help" and file "x.html" give "/help/x.html".
      setHelpUrl(getHelpRoot() + "/" + p_file);
   }

   // Safe to return null
   public String getWidth() {
      return m_width;
   }

   public void setWidth(String p_width) {
      m_width = javascriptString(p_width);
   }

   @Override
   public boolean isXmodule() {
      return true;
   }

   protected void forceAppReload() {
      // Postback mode suppresses the dialog, and the callback reloads the app with the
      // permissions-changed error message.
      setPostback(true);
      setCallback("function() { xy.app.reload("
                  + javascriptString(getText("XM_ERROR_PERMISSIONS_CHANGED"))
                  + ", 'errorMessage'); }");
   }

   static {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/ModuleResult.java#1 $");
   }

}
