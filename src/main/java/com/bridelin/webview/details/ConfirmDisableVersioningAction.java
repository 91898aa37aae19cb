package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.modalDialog.ConfirmAction;
import com.bridelin.webview.widgets.XModuleButton;

import org.json.JSONObject;

/** 
 * Confirm dialog to disable versioning
 */ 
public class ConfirmDisableVersioningAction extends ConfirmAction
{

  public static String getActionURL() {
    BridelinAction l_action = BridelinAction.getCurrentAction();
    // Passes a null entry name because this confirm dialog is not tied to a single entry's path.
    return getActionPath(null, CONFIRM_VERSIONING_DISABLE_PATH, l_action.getSecurityToken());
  }
  
  public String execute()
  {
    if ( !isPostback() ) setHelpFile(HELP_FILE);
    return "success";
  }
  
  public String getTitle()
  {
    return getText("XM_LABEL_ACL_CONFIRM_CHANGES");
  }
  
  public String getFormAction()
  {
    return CONFIRM_VERSIONING_DISABLE_PATH + "!confirm";
  }
  
  public String getConfirmMessage()
  {
    StringBuffer l_confirmMessage = new StringBuffer();
    l_confirmMessage.append(getText("XM_LABEL_CONFIRM_DISABLE_VERSIONING_MESSAGE"));
    return l_confirmMessage.toString();
  }
  
  /**
   * Gets the header to be displayed at the top of the dialog, if one is desired.
   * Format will be made into a JSON string, so if it contains double quotes, use
   * single quotes, or the JSON script will break.
   * @return The header to display at the top of the dialog
   */
  public String getHeader()
  {
    // JSONObject.quote adds the surrounding quotes and escapes the text, so the result can be put
    // straight into the JSON config.
    if(!isPostback())
    {
      return JSONObject.quote(getText("XM_LABEL_CONFIRM_DISABLE_VERSIONING"));
    }
    
    return null;
  }
  
  /**
   * Called when the user confirms the operation.
   * @return "success"
   */
  public String confirm()
  {
      return "success";
  }
  
  public XModuleButton[] getButtons()
  {
    if ( !isPostback() )
    {
      return new XModuleButton[] {
        new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.hide();xy.app.getCurrentContentModule().submit({\"action:detailsVersions!toggleVersioning\":true});"),
        new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();")
      };
    }
    else
    {
      return null;
    }
  }

  public static final String HELP_FILE = "file_versioning.htm";
  public static final String CONFIRM_VERSIONING_DISABLE_PATH = "disableVersioningConfirm";
  
  static
  {
     ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/ConfirmDisableVersioningAction.java#1 $");
  }
}
