/*
 * Shows the custom properties of the current entry in a modal window. execute sets the modal width
 * and loads the entry's properties through getProperties(true, context). The page then reads them
 * through getFileProperties and propertiesDefined. On a first display the action supplies the JSP
 * path and a single Finish button whose script hides the module; on a postback both are null. A
 * BridelinException sets a localized error message and returns "error".
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

public class FilePropertiesDetailsAction extends ModuleResult
{
  public static final String ACTION_PATH = "detailsFileProperties";

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/FilePropertiesDetailsAction.java#1 $");
  }

  public String execute()
  {
    try
    {
      initialize();
      return "success";
    }
    catch (BridelinException l_e)
    {
      setErrorMessageInternal(getText("XM_MESSAGE_FILE_PROPERTIES_ERROR"));
      WebuiLog.logError("FileDetailsPropertiesAction:execute()", "BridelinException while initializing");
      return "error";
    }
  }

  public String getJspPath()
  {
    if (isPostback() == false)
      return m_jspPath;
    else
      return null;
  }

  public XModuleButton[] getButtons()
  {
    if (false == isPostback())
    {
      return new XModuleButton[]{new XModuleButton(getText("FINISH"), false, XModuleButton.Section.RIGHT, "this.hide();")};
    }
    return null;
  }

  public String getTitle()
  {
    return getText("CUSTOM_PROPERTIES");
  }

  public Property[] getFileProperties()
  {
    return m_properties;
  }

  /**
   * This reads m_properties directly, so it is only meaningful after a successful execute has
   * filled the array.
   */
  public boolean propertiesDefined()
  {
    return m_properties.length != 0;
  }

  private void initialize() throws BridelinException
  {
    setWidth("750px");
    m_properties = getEntry().getProperties(true, getContext());
  }

  private Property[] m_properties;

	private static final String m_jspPath = "/WEB-INF/webview/xmodule/filepropertiesmodal.jsp";
}
