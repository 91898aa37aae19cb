package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A simple wrapper that can be used in case when most of the DefaultFormHandler
 * features must be re-used, but some specilized functionality must be provided
 * (such as providing other behaviour of some elements in the line list).
 * 
 */
public class DefaultFormHandlerWrapper implements FormHandlerLine
{
    /**
     * Every method except getAfterText forwards to the line passed in here. Subclasses override
     * only the behaviour they change.
     */
    public DefaultFormHandlerWrapper(FormHandlerLine p_wrapper)
    {
        m_wrapper = p_wrapper;
    }
    
    public LineType getType()
    {
        return m_wrapper.getType();
    }

    public int getFieldMaxlength()
    {
        return m_wrapper.getFieldMaxlength();
    }

    public int getFieldSize()
    {
        return m_wrapper.getFieldSize();
    }

    public String getLabel()
    {
        return m_wrapper.getLabel();
    }


    public String getValue()
    {
        return m_wrapper.getValue();
    }

    public String getAfterText()
    {
        // After-text is available only when the wrapped line implements FormHandlerLineAfterText.
        // Otherwise this method returns the empty string.
        if (m_wrapper instanceof FormHandlerLineAfterText)
            return ((FormHandlerLineAfterText)m_wrapper).getAfterText();
        
        return "";
    }
    
    private FormHandlerLine m_wrapper = null;
    
    // Class version

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/DefaultFormHandlerWrapper.java#1 $");
    }
}
