/* Stand-in for the document server platform: pages of the workflow template user interface. */
package com.bridelin.webui.docflow;

import com.bridelin.security.api.Context;
import com.bridelin.webui.WebuiUtil;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Paths of the template pages of the older web interface (served under WebuiServlet's path):
 * <ul>
 * <li>choose a template to start a workflow on an entry:
 * <code>/webui/&lt;entry&gt;?action=docflow&amp;subaction=choosetemplate&amp;stk=..</code></li>
 * <li>the template editor for a new template:
 * <code>/webui?action=docflow&amp;subaction=templateeditor&amp;stk=..</code></li>
 * <li>import of a template: <code>/webui?action=docflow&amp;subaction=importtemplate&amp;stk=..</code></li>
 * </ul>
 */
public class TemplateOperations
{
    /** The action name of all workflow pages of the older web interface. */
    public static final String WEBUI_ACTION = "docflow";

    private TemplateOperations()
    {
    }

    public static String getChooseTemplatePath(String p_entryName, String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(p_entryName, WEBUI_ACTION, "choosetemplate", null, p_securityToken);
    }

    public static String getEditDocflowTemplatePath(String p_securityToken, Context p_context)
    {
        return WebuiUtil.getWebuiPath(null, WEBUI_ACTION, "templateeditor", null, p_securityToken);
    }

    public static String getPrintImportemplatePath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(null, WEBUI_ACTION, "importtemplate", null, p_securityToken);
    }

    /**
     * The templates sorted by their translated labels (in the context user's language), ascending
     * or descending; null gives null.
     */
    public static TemplateMetadata[] sortTemplateMetadata(TemplateMetadata[] p_templates, final boolean p_ascending, final Context p_context)
    {
        if (p_templates == null)
            return null;
        TemplateMetadata[] l_result = p_templates.clone();
        final Collator l_collator = Collator.getInstance();
        Arrays.sort(l_result, new Comparator<TemplateMetadata>()
        {
            public int compare(TemplateMetadata p_a, TemplateMetadata p_b)
            {
                int l_cmp = l_collator.compare(DocflowDispatcher.trans(p_a.getLabel(), p_context),
                    DocflowDispatcher.trans(p_b.getLabel(), p_context));
                return p_ascending ? l_cmp : -l_cmp;
            }
        });
        return l_result;
    }
}
