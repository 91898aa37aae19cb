package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;

/**
 * Rich Text Editor UIBean
 */
public class Webeditor extends UIBean {

    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/Webeditor.java#1 $");}

    public Webeditor(ValueStack p_stack, HttpServletRequest p_request, HttpServletResponse p_response) {
        super(p_stack, p_request, p_response);
    }

    /**
     * The template name is resolved by the Struts theme in use, so renaming the file requires
     * changing this value too.
     */
    protected String getDefaultTemplate(){
      return "webeditor.ftl";
    }

    /**
     * The superclass evaluates the standard parameters first. Of the options, only non-null ones
     * are added, so the template must allow for their absence, while "upload" is always present.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void evaluateParams() {
      super.evaluateParams();
      addParameter("upload", isUpload());
      if ( getToolbarOptions() != null ){
          addParameter("toolbarOptions",getToolbarOptions());
      }
      if ( getEditorOptions() != null ){
          addParameter("editorOptions",getEditorOptions());
      }
      if ( getFormName() != null){
          addParameter("formName",getFormName());
      }
    }

   /**
     * returns whether this webeditor allows uploading of outside content
     */
    public boolean isUpload(){
      return(m_upload);
    }

    /**
    * Sets whether this webeditor allows uploading of outside content
    *
    * @param  p_upload        whether this webeditor allows uploading of outside content
    *
    */
    public void setUpload(boolean p_upload){
       m_upload = p_upload;
    }


    /**
      * get the custom options for the toolbar
      *
      * @return options to be passed to the JavaScript controller for toolbar creation
      */
    public String getToolbarOptions(){
      return(m_toolbarOptions);
    }

    /**
    * Sets the custom options for the toolbar
    *
    * @param  p_toolbarOptions        comma separated list of custom toolbar options
    *
    */
    public void setToolbarOptions(String p_toolbarOptions){
       m_toolbarOptions = p_toolbarOptions;
    }


    /**
      * get the custom options for the editor
      *
      * @return options to be passed to the JavaScript controller for editor creation
      */
    public String getEditorOptions(){
      return(m_editorOptions);
    }

    /**
    * Sets the custom options for the editor
    *
    * @param  p_editorOptions        name-value pair options
    *
    */
    public void setEditorOptions(String p_editorOptions){
       m_editorOptions = p_editorOptions;
    }

    /**
      * get the optional form-name to indicate what form the rich-text editor is in
      *
      * @return the name of the form that uses this editor
      */
    public String getFormName(){
      return(m_formName);
    }

    /**
    * Sets the name of the form that this rich text editor is used in.  Really only
    * used if there are multiple forms in a single jsp page, and one or more of these forms
    * use the rich text editor.
    *
    * @param  p_formName        the name of the form that uses this editor
    *
    */
    public void setFormName(String p_formName){
       m_formName = p_formName;
    }



   private boolean m_upload               =false;
   private String m_toolbarOptions        = null;
   private String m_editorOptions     = null;
   private String m_formName          = null;

}
