/*
 * Builds the designer form for the add-tag step and writes the entered text back as the step's tag
 * name. The form has three lines: a text input prefilled with the tag name, an empty line, and
 * static description text. The owning step sets the step-parameter flag before the form is shown;
 * while it is false, every line's after-text is an asterisk.
 */
package com.bridelin.webview.workflow.extensions.basicfile;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.FormHandlerLine;
import com.bridelin.webview.workflow.extensibility.def.FormHandlerLineAfterText;
import com.bridelin.webview.workflow.extensibility.def.SimpleFormDesignerHandler;

public class AddTagDesignerUIHandler extends SimpleFormDesignerHandler
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/basicfile/AddTagDesignerUIHandler.java#1 $");
    }

    /**
     * Defaults to false, so the asterisk is shown unless the creating step passes true through
     * setStepParameter.
     */
    private boolean m_stepParameter = false;

    @Override
    public FormHandlerLine[] getLines(CustomStepBase p_stepData)
    {
        return new FormLine[] { new FormLine(0, ((AddTagStep) p_stepData).getTagName()),
                new FormLine(1, ""),
                new FormLine(2, ""),
                };
    }

    @Override
    public void setDataItemForLine(int p_lineNumber, String p_lineData, CustomStepBase p_stepData)
    {
        ((AddTagStep) p_stepData).setTagName(p_lineData);
    }

    /**
     * An inner, non-static class, so getAfterText can read the enclosing handler's flag. m_number
     * selects the line kind: 0 is input, 1 is empty, and any other number is static text.
     */
    class FormLine implements FormHandlerLineAfterText
    {
        private int m_number;
        private String m_tags;

        public FormLine(int p_number, String p_tags)
        {
            m_number = p_number;
            m_tags = p_tags;
        }

        @Override
        public int getFieldMaxlength()
        {
            return 200;
        }

        @Override
        public int getFieldSize()
        {
            return 40;
        }

        @Override
        public String getLabel()
        {
            // Every line returns the same label key, whatever its number.
            return "XM_LABEL_WF_ADD_TAGS_SEPARATED";
        }

        @Override
        public LineType getType()
        {
            if (m_number == 0)
                return FormHandlerLine.LineType.TEXT_INPUT_FIELD;
            else if (m_number == 1)
                return FormHandlerLine.LineType.EMPTY_LINE;
            else
                return FormHandlerLine.LineType.STATIC_TEXT;
        }

        @Override
        public String getValue()
        {
            // Every line other than 0, the empty line included, returns the description key.
            if (m_number == 0)
                return m_tags;
            else
                return "XM_ADD_TAGS_DESCRIPTION";
        }

        @Override
        public String getAfterText()
        {
            // An asterisk is shown while the step parameter is not set, and nothing is shown once
            // it is.
            return isSetStepParameter() ? "" : "*";
        }
    }

    public boolean isSetStepParameter()
    {
        return m_stepParameter;
    }

    void setStepParameter(boolean p_parameter)
    {
        m_stepParameter = p_parameter;
    }
}
