package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

/**
 * Allows user to invoke various configuration panels for created Entries depending on context.
 */
public class ConfigureSettings extends SharingAction {

  /** relative path to configure folder jsp */
  public static final String CONFIGURE_JSP = "/WEB-INF/webview/xmodule/configurefolder.jsp";

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/ConfigureSettings.java#1 $"); //$NON-NLS-1$
  }

  /**
   * Overrides execute() to set the callback for the tab functionality.
   */
  @Override
  public String execute() {
    String l_ret = super.execute();
    // Set after super.execute() so it is not overwritten; it also initialises the config folder
    // script.
    super.setCallback("xy.app.toggleActiveTab();xy.ConfigFolder.init()");
    return l_ret;
  }
  
  public ConfigureSettings() {
    setJspPath(CONFIGURE_JSP);
  }

  /**
   * Calls {@link #execute()}, and if everything goes okay returns the result from
   * {@link com.bridelin.webview.contentspace.actions.SharingAction#doConfigure()}.
   * 
   * @return the next "success" page
   */
  @Override
  public String doConfigure() {

    // The page is re-executed first; any non-success result is returned without configuring.
    String l_ret = execute();
    
    // if there are errors, return here
    if (! "success".equals(l_ret))
      return l_ret;

    return super.doConfigure();
  }

  /**
   * Goes back to the sharing step.
   * 
   * @return the result code of {@link #doShare()}
   */
  public String goBack() {
    return doShare();
  }

  /**
   * Continues onto either the classification page or one of the following:
   * 
   * <ul>
   * <li>the native email client, if {@link WebviewUtil#isNativeEmailClientEnabled(Context)}}</li>
   * <li>else, the more classic {@link SharingAction#doNotify() notify} well-formatted email event</li>
   * </ul>
   * 
   * @throws BridelinException if any underlying EDM operations are not completed successfully.
   * @return the final result code
   */
  public String doNext() throws BridelinException {
    // Classification comes first when the entry supports it; the email choice is made only
    // otherwise.
    if (this.isEntryClassifiable())
      return doClassify();
    else {
      if (WebviewUtil.isNativeEmailClientEnabled(getContext()))
        return doNativeClient();
      else {
        return doNotify();
      }
    }
  }

  /** Returns "configure". */
  @Override
  public String getActiveTab() {

    return "configure";
  }

  /** Always returns an empty string. Title is set in the jsp. */
  @Override
  public String getTitle() {
    
    return "";
  }

  /** @return the title buttons, or null on a postback. */
  @Override
  public XModuleButton[] getButtons() {

    if (!isPostback()) {

      Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();
      l_buttons.add(new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"));
      
      if (isWizardMode()) {
        // Unlike the other steps, these script calls have no trailing semicolon.
        l_buttons.add(new XModuleButton(getText("BACK"), false, XModuleButton.Section.RIGHT, "xy.app.submitPanel('goBack')"));
        l_buttons.add(new XModuleButton(getText("NEXT"), false, XModuleButton.Section.RIGHT, "xy.app.submitPanel('doNext')"));
      }
      
      // Finish button every time:
      l_buttons.add(new XModuleButton(getText("FINISH"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel();"));
      return l_buttons.toArray(new XModuleButton[0]);
    }

    return null;
  }

  /** @return the locale-specific instruction for this page */
  @Override
  public String getInstructions() throws BridelinException {
    return getText("CONFIG_SETTINGS_INSTRUCT");
  }

  /** @return the localized step help */
  @Override
  public String getStepHelp() {
    return getText("CONFIGURE");
  }

  /** Ensures that {@link #seedConfig()} gets executed. */
  @Override
  protected void seedParameters() {
    // Seeds only the configuration parameters for this step.
    seedConfig();
  }

}
