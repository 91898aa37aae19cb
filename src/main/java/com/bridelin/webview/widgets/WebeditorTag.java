/*
 * JSP tag that creates a Webeditor bean on the value stack and copies its four attributes onto it:
 * editor options, toolbar options, the upload flag and the form name. The setters fill the tag
 * fields first, then populateParams moves them to the bean once the parent has set the standard UI
 * attributes.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

/**
 * Webeditor tag implementation
 *
 */
public class WebeditorTag extends AbstractUITag {

    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/WebeditorTag.java#1 $");}


    @Override
    public Component getBean(ValueStack p_stack, HttpServletRequest p_req,
            HttpServletResponse p_res) {

        return new Webeditor(p_stack, p_req, p_res);
    }

    @Override
    protected void populateParams() {
        super.populateParams();

        // The component field holds the bean returned by getBean, so this cast holds only as long
        // as getBean returns a Webeditor.
        Webeditor l_bean = (Webeditor) component;
        l_bean.setEditorOptions(getEditorOptions());
        l_bean.setToolbarOptions(getToolbarOptions());
        // Upload stays false unless the attribute is set, and the bean then still emits the upload
        // parameter, set to false.
        l_bean.setUpload(isUpload());
        l_bean.setFormName(getFormName());
    }

    public boolean isUpload(){
      return m_upload;
    }

    public void setUpload(boolean p_upload){
        m_upload = p_upload;
    }

    public String getToolbarOptions(){
      return m_toolbarOptions;
    }

    public String getFormName(){
        return m_formName;
    }
    public void setToolbarOptions(String p_toolbarOptions){
        m_toolbarOptions = p_toolbarOptions;
    }

    public String getEditorOptions(){
      return m_editorOptions;
    }

    public void setEditorOptions(String p_editorOptions){
        m_editorOptions = p_editorOptions;
    }

    public void setFormName(String p_formName){
        m_formName = p_formName;
    }
    private boolean m_upload               =false;
    private String m_toolbarOptions        = null;
    private String m_editorOptions     = null;
    private String m_formName           = null;









}
