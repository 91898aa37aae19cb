package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Vector;

/**
 * Action for classifying the Entry that is being created, shared, or configured.
 */
public class ClassifyFolder extends SharingAction {

  
  /** path to jsp */
  public static final String CLASSIFY_JSP = "/WEB-INF/webview/xmodule/classifyfolder.jsp";

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/ClassifyFolder.java#1 $"); //$NON-NLS-1$
  }

  public ClassifyFolder() {
    setJspPath(CLASSIFY_JSP);
    setCallback("xy.app.toggleActiveTab()");
  }
  
  @Override
  public String validatePage() {
    try {
      // The default class is checked before the inherited validation, so its error takes
      // precedence.
      if (!this.isDefaultClassValid()) {
        setErrorMessageInternal(getText("error.InvalidDefaultDocClass"));
        return "error";
      }
      return super.validatePage();
    }
    catch (BridelinException l_exBridelin) {
      WebuiLog.logError("ClassifyFOlder:49", "Error validating document classes", l_exBridelin);
      setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_exBridelin)));
      return "error";
    }
  }

  /**
   * Calls {@link #execute()}, and if everything goes okay returns the result from
   * {@link com.bridelin.webview.contentspace.actions.SharingAction#doClassify()}.
   * 
   * @return the next "success" page
   */
  @Override
  public String doClassify() {

    // The page is re-executed first; any non-success result is returned without classifying.
    String l_ret = execute();
    
    // if there are errors, return here
    if (! "success".equals(l_ret))
      return l_ret;
    
    return super.doClassify();
  }

  /**
   * Goes back to the configure step.
   * 
   * @return the result code of {@link #doConfigure()}
   */
  public String goBack() {
    return doConfigure();
  }

  /**
   * Continues onto one of the following:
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
    // The native email client takes precedence over the formatted notify step.
    if (WebviewUtil.isNativeEmailClientEnabled(getContext()))
      return doNativeClient();
    else {
      return doNotify();
    }
  }

  /** Returns "classify". */
  @Override
  public String getActiveTab() {

    return "classify";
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
        l_buttons.add(new XModuleButton(getText("BACK"), false, XModuleButton.Section.RIGHT, "xy.app.submitPanel('goBack');"));  
        l_buttons.add(new XModuleButton(getText("NEXT"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel('doNext');"));
      }
      // Finish appears in every mode; Back and Next only in wizard mode.
      l_buttons.add(new XModuleButton(getText("FINISH"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel(); "));
      return l_buttons.toArray(new XModuleButton[0]);
    }

    return null;
  }

  /** @return the locale-specific instruction for this page */
  @Override
  public String getInstructions() throws BridelinException {
    return getText("CLASSIFY_INSTRUCT");
  }

  /** @return the localized step help */
  @Override
  public String getStepHelp() {
    return getText("CLASSIFY");
  }

  /** Ensures that {@link #seedClassify()} gets executed. */
  @Override
  protected void seedParameters(){
    // Seeds only the classification parameters for this step.
    seedClassify();
  }

  
  /**
   * If no default document class is set, returns true, otherwise checks to see if all
   * mandatory document class properties have default values
   * 
   * @return true if document class is valid, false otherwise
   * @throws BridelinException
   */
  private boolean isDefaultClassValid() throws BridelinException {
    String l_defaultClassName = getDefaultDocClass();
    // Null or empty means no default class, which is always valid.
    if (l_defaultClassName == null || "".equals(l_defaultClassName))
      return true;
    DocumentClass l_defaultClass = ClassificationManager.findDocumentClass(l_defaultClassName, getVServer(), getContext());
    DocumentClassProperty[] l_properties = l_defaultClass.getDocumentClassProperties();
    PropertyDefinitionValidator2 l_validator = null;
    for (int i = 0; i < l_properties.length; i++) {
      if (l_properties[i].isMandatory()) {
        l_validator = l_properties[i].getDefinition(getContext()).getPropertyDefinitionValidator2();
        // A mandatory property without a validator or without a default value makes the class
        // invalid, because it could not be filled automatically.
        if (l_validator == null || l_validator.getDefaultValue() == null) 
          return false;
      }
    }
    return true;
  }

  
  
}
