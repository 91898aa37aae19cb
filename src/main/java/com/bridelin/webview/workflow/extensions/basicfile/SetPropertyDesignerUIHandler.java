/*
 * Builds the designer form for a set-property step: three text fields for property namespace, name
 * and value. A fixed line number ties each field to its step-data member, and getLines and
 * setDataItemForLine use the same numbering to read and write it. The namespace and name fields
 * are marked with an asterisk unless the handler is set as a step parameter.
 */
package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.FormHandlerLine;
import com.bridelin.webview.workflow.extensibility.def.FormHandlerLineAfterText;
import com.bridelin.webview.workflow.extensibility.def.SimpleFormDesignerHandler;

/**
 * Defines designer UI for Set Property step activity within Docflow extensions framework
 */
public class SetPropertyDesignerUIHandler extends SimpleFormDesignerHandler
{
  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/SetPropertyDesignerUIHandler.java#1 $");
  }

  public SetPropertyDesignerUIHandler()
  {
    super();
  }

  public FormHandlerLine[] getLines(CustomStepBase p_stepData)
  {
    SetPropertyStep l_data = (SetPropertyStep) p_stepData;

    String[] l_values = { l_data.getPropertyNamespace(), l_data.getPropertyName(), l_data.getPropertyValue() };

    return new FormLine[] { new FormLine(0, l_values), new FormLine(1, l_values), new FormLine(2, l_values) };
  }

  public void setDataItemForLine(int p_lineNumber, String p_lineData, CustomStepBase p_stepData)
  {
    SetPropertyStep l_data = (SetPropertyStep) p_stepData;

    // Mirrors the numbering in getLines and FormLine.getLabel; any other line number is ignored.
    switch (p_lineNumber) {
    case 0:
      l_data.setPropertyNamespace(p_lineData);
      break;
    case 1:
      l_data.setPropertyName(p_lineData);
      break;
    case 2:
      l_data.setPropertyValue(p_lineData);
      break;
    default:
      break;
    }
  }

  /**
   * One text input line; its number picks both its label key and its value from the shared array.
   */
  class FormLine implements FormHandlerLineAfterText
  {
    private int m_number;

    private String[] m_values;

    public FormLine(int p_number, String[] p_values)
    {
      m_number = p_number;
      m_values = p_values;
    }

    public int getFieldMaxlength()
    {
      return 200;
    }

    public int getFieldSize()
    {
      return 55;
    }

    public String getLabel()
    {
      switch (m_number) {
      case 0:
        return "XM_LABEL_WF_PROPERTY_NAMESPACE";
      case 1:
        return "XM_LABEL_WF_PROPERTY_NAME";
      case 2:
        return "XM_LABEL_WF_PROPERTY_VALUE";
      default:
        return "";
      }
    }

    public LineType getType()
    {
      return LineType.TEXT_INPUT_FIELD;
    }

    public String getValue()
    {
      return m_values[m_number];
    }

    @Override
    public String getAfterText()
    {
      String l_afterText = "";
      // The value line never gets the marker, while namespace and name get "*" unless the
      // step-parameter flag is set.
      if (m_number != 2) {
        l_afterText = isSetStepParameter() ? "" : "*";
      }
      return l_afterText;
    }
  }

  /**
   * Defaults to false and changes only through the package-private setter below.
   */
  private boolean m_stepParameter = false;

  /**
   * Returns whether this step accepts parameters.
   */
  public boolean isSetStepParameter()
  {
    return m_stepParameter;
  }

  void setStepParameter(boolean p_parameter)
  {
    m_stepParameter = p_parameter;

  }
}
