/* Stand-in for the document server platform: in-memory workflow engine (export and import of
   workflow templates). */
package com.bridelin.workflow.docflowjet;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.servlet.DownloadServlet;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Internal: the exported form of a workflow template and its import. The exported form is the
 * stored form (see WorkflowTemplateImpl) with, when asked for, the template's access list as
 * <code>&lt;acl principal='..' rights='n'/&gt;</code> children (rights: the TemplateManager.RIGHT_
 * bits). The download of type "workflowTemplate" (DownloadServlet) exports the template named by
 * the request parameter "dfTemplateId" to a user who may use it, with its access list when
 * "withacls" is "1". An import makes a new template owned by the importing user.
 */
public class TemplateTransfer implements DownloadServlet.Exporter
{
    public static final String PARAM_TEMPLATE_ID = "dfTemplateId";
    public static final String PARAM_WITH_ACLS = "withacls";
    private static final String TAG_ACL = "acl";

    public String export(HttpServletRequest p_request, Context p_context, ByteArrayOutputStream p_result)
        throws BridelinException, IOException
    {
        String l_id = p_request.getParameter(PARAM_TEMPLATE_ID);
        String l_xml = exportTemplate(l_id, "1".equals(p_request.getParameter(PARAM_WITH_ACLS)), p_context);
        p_result.write(l_xml.getBytes(StandardCharsets.UTF_8));
        return "template" + l_id + ".xml";
    }

    public String getContentType()
    {
        return "text/xml; charset=UTF-8";
    }

    /** The exported form of the template; the user must be allowed to use it. */
    public static String exportTemplate(String p_templateID, boolean p_withAcls, Context p_context) throws BridelinException
    {
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_templateID, p_context);
        String l_user = p_context.getContextUser().getPrincipalID();
        if (l_template == null || !p_context.getContextWorkflowSecurityManager().canUseTemplate(p_templateID, l_user, p_context))
            throw new EntryReadException("The user " + l_user + " may not export the workflow template " + p_templateID, p_context);
        String l_xml = ((WorkflowTemplateImpl)l_template).toXml();
        if (!p_withAcls)
            return l_xml;
        StringBuilder l_acls = new StringBuilder();
        for (String l_principal : TemplateManager.getAclPrincipals(p_templateID, p_context))
        {
            l_acls.append("<").append(TAG_ACL).append(" principal='").append(WorkflowUtils.escapeXml(l_principal))
                .append("' rights='").append(TemplateManager.getAclRights(p_templateID, l_principal, p_context)).append("'/>");
        }
        int l_end = l_xml.lastIndexOf("</");
        return l_xml.substring(0, l_end) + l_acls + l_xml.substring(l_end);
    }

    /**
     * Stores the exported template as a new template of the context user (who needs the right to
     * create templates), with the access list it carries; returns the new template's ID.
     */
    public static String importTemplate(String p_xml, Context p_context) throws WorkflowException
    {
        WorkflowTemplateImpl l_read = WorkflowTemplateImpl.fromXml(p_xml, null);
        WorkflowTemplateImpl l_template = new WorkflowTemplateImpl(null, l_read.getLabel(), l_read.getDescription(), null, false, p_context);
        l_template.setTemplateExtension(l_read.getTemplateExtension());
        String l_id = TemplateManager.saveTemplate(l_template, p_context);
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_xml);
        if (l_tree.moveToFirstChild(TAG_ACL))
        {
            do
            {
                String l_principal = WorkflowUtils.unescapeXml(l_tree.getAttribute("principal"));
                int l_rights;
                try
                {
                    l_rights = Integer.parseInt(l_tree.getAttribute("rights"));
                }
                catch (NumberFormatException l_ex)
                {
                    throw new WorkflowException("Bad access rights in the imported template: " + l_tree.getAttribute("rights"));
                }
                if ((l_rights & TemplateManager.RIGHT_USE) != 0)
                    TemplateManager.setAclRight(l_id, l_principal, TemplateManager.RIGHT_USE, true, p_context);
                if ((l_rights & TemplateManager.RIGHT_ADMIN) != 0)
                    TemplateManager.setAclRight(l_id, l_principal, TemplateManager.RIGHT_ADMIN, true, p_context);
            }
            while (l_tree.moveToNextSibling(TAG_ACL));
        }
        return l_id;
    }
}
