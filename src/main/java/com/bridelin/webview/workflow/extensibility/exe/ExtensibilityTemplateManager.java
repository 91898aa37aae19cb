/*
 * Reads and creates workflow templates that carry an extension XML. getTemplateDefinition looks a
 * template up by ID and parses its extension into an ExtensibleTemplate. createNewTemplate builds
 * an empty template whose extension is the XML of a fresh ExtensibleTemplate.
 */
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.docflowjet.WorkflowTemplateImpl;

public class ExtensibilityTemplateManager extends TemplateManager
{

    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/exe/ExtensibilityTemplateManager.java#1 $");}


    public static ExtensibleTemplate getTemplateDefinition(String p_id, Context p_context) throws WorkflowException
    {
        WorkflowTemplate l_template = getTemplateByID(p_id, p_context);
        // Stays null when no template matches the ID, so that case and a template without
        // extension XML both end in a null return.
        String l_xml = null;
        if(l_template != null)
            l_xml = l_template.getTemplateExtension();
        if(l_xml != null)
        {
            return new ExtensibleTemplate(l_xml, true, p_context);
        }
        else
        {
            return null;
        }
    }

    public static WorkflowTemplate createNewTemplate(Context p_context) throws WorkflowException
    {
        WorkflowTemplate l_template = new WorkflowTemplateImpl(null, null, null, null, false, p_context);
        // Stores the XML of a freshly built ExtensibleTemplate, so the new template's extension is
        // non-null from the start.
        l_template.setTemplateExtension((new ExtensibleTemplate(p_context)).saveToXml(false));
        return l_template;
    }
}
