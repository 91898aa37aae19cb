package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.recordManagement.columns.RMColumn;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.lang.reflect.Array;
import java.util.ArrayList;

/** 
 *  Module to view property data.
 */
public class ViewPropertyModule extends ModuleResult
{
  static{
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/ViewPropertyModule.java#1 $");
  }
  
  /**
   * The action path of this module.
   */
  public static final String ACTION_PATH = "viewProperty";
  
  /**
   * Sets the help file on first display.
   * @return always success
   */
  public String execute()
  {
      // The help file is only set on the initial display, not on postback.
      if (!isPostback()) {
          setHelpFile("class_properties.htm");
      }
      
      return "success";
  }


  @Override
  public String getJspPath()
  {
      // On postback there is no page to render, so the path is null.
      if(!isPostback()){
          return "/WEB-INF/webview/xmodule/viewPropertyModule.jsp";
      }else{
          return null;
      }
  }

  @Override
  public String getTitle()
  {
      // Falls back to an empty title if the column could not be created, since getRMColumn
      // returns null on failure.
      RMColumn l_rmColumn = getRMColumn();
      return l_rmColumn != null ? l_rmColumn.getHeader() : "";
  }

  /** 
   * Return the action to which this form will submit.
   * 
   * @return The form action path for this module
   */
  public String getFormAction()
  {
      return ACTION_PATH;
  }
  
  @Override
  public FileSystemEntry getEntry()
  {
      // Only set as a side effect of getRMColumn; null until that has run.
      return m_entry;
  }
  
  public RMColumn getRMColumn()
  {
    // Lookup happens lazily once; a failed attempt leaves the field null and is retried on the
    // next call.
    if (m_rmColumn == null)
    {
      try
      {
        String l_entryId = getParam("entryID");
        m_entry = FileSystem.findEntryFromEntryID(l_entryId, false, getContext());
        String l_propName = getParam("propName");
        String l_propNamespace = getParam("propNamespace");
        m_rmColumn = RMColumn.createInstance(l_propNamespace, l_propName, getContext());
      }
      catch (Exception l_ex)
      {
        WebviewUtil.log("ViewPropertyModule:89", l_ex);
      }
    }
    return m_rmColumn;
  }
  
  public String[] getPropertyDisplayValues()
  {
    ArrayList<String> l_propDisplayVals = new ArrayList<String>();
    try
    {
      RMColumn l_rmColumn = getRMColumn();
      Object l_objValues = null;

      if (l_rmColumn != null) 
      {
        l_objValues = l_rmColumn.getValue(getEntry(), getContext());
      }

      // A missing value is treated as an empty array, producing no display values.
      if (l_objValues == null)
      {
        l_objValues = new Object[0];
      }

      // Array values, including primitive arrays, are read through reflection so each element gets
      // its own display string.
      if (l_objValues.getClass().isArray())
      {
        int l_length = Array.getLength(l_objValues);
        for (int l_iCurValue = 0; l_iCurValue < l_length; l_iCurValue++)
        {
          l_propDisplayVals.add(m_rmColumn.getDisplayValue(getEntry(), Array.get(l_objValues, l_iCurValue)));
        }
      }
      else
      {
        l_propDisplayVals.add(m_rmColumn.getDisplayValue(getEntry(), l_objValues));
      }
    }
    catch (Exception l_ex)
    {
      // Any failure is logged and the values collected so far are still returned.
      WebviewUtil.log("ViewPropertyModule:96", l_ex);
    }
    return l_propDisplayVals.toArray(new String[] {});
  }
  
  private FileSystemEntry m_entry = null;
  private RMColumn m_rmColumn = null;

  /**
   * Return a single OK button that hides the module.
   *
   * @return The buttons of this module, or null on postback.
   */
  @Override
  public XModuleButton[] getButtons()
  {
      if(!isPostback()){
          return new XModuleButton[]{
                  new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.hide();")
                  };
      }else{
          return null;
      }
  }
}
