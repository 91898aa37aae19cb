/*
 * Sets up the workflow list page for the user's templates through WorkflowListAction's config
 * assembly. The grid reads its rows from GetMyTemplatesDataAction. The left toolbar offers edit,
 * copy, delete, share and export, and the right toolbar offers new, import and help. getConfigJSON
 * gives the client the URLs for the left-side actions. Edit and copy point to Web UI workflow
 * subactions whose URL ends with an empty dfTemplateId parameter, while share, delete and export
 * use their own actions.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.workflow.actions.templateacls.TemplateAclAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Allows user to interact with his/her installed templates.
 *
 */
public class MyTemplatesAction extends WorkflowListAction {

    public static final String ACTION_PATH = "myTemplates";
    /**
     * Help page opened by the help button on the right toolbar.
     */
    public static final String HELP_FILE = "workflow_designer.htm";

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/MyTemplatesAction.java#1 $");
    }

    public static String getActionURL() {
        // The path is built from the current action's entry name and security token, so this needs
        // a current BridelinAction.
        BridelinAction l_action = BridelinAction.getCurrentAction();
        return getActionPath(l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken());
    }

    @Override
    public String getGridDataURLRoot() {
        return GetMyTemplatesDataAction.getActionURL();
    }

    @Override
    public String getReturnUrlFromWebUI() {
        // Unlike My Tasks, no entry name is passed; the return goes to the setup app's
        // workflowTab.
        return getUrlFactory().getSetupAppURL("workflowTab");
    }

    @Override
    public JSONObject getMessageBundleStrings() {
        JSONObject l_cfg = new JSONObject();
        try {
            // The shared list-page key gets the text for the templates toolbar.
            l_cfg.put("XM_ALT_WF_MYLISTS_LEFT_TOOLBAR", getText("XM_ALT_WF_MYTEMP_LEFT_TOOLBAR"));
        }
        catch (Exception l_ex) {
            // Only logged; the caller receives the object as far as it was filled, possibly empty.
            WebviewUtil.log("MyTemplatesAction:109", l_ex);
        }
        return l_cfg;
    }

    @Override
    protected Button[] getLeftToolbarButtons() throws Exception {

        List<ImageButton> l_leftButtons = new ArrayList<ImageButton>();
        ToolbarButton     l_button      = null;

        // Buttons are added in this order and reach JsonUtil in the same order; edit, copy, share,
        // delete and export each have a URL key set in getConfigJSON.
        l_button = getButtonFactory().getEditTemplate();
        l_leftButtons.add(l_button);
        l_button = getButtonFactory().getCopyTemplate();
        l_leftButtons.add(l_button);
        l_button = getButtonFactory().getDeleteTemplate();
        l_leftButtons.add(l_button);
        l_button = getButtonFactory().getShareTemplate();
        l_leftButtons.add(l_button);
        l_button = getButtonFactory().getExportTemplate();
        l_leftButtons.add(l_button);

        // Five buttons fill the five-slot array exactly, so that array is returned.
        return l_leftButtons.toArray(new ImageButton[5]);
    }

    @Override
    protected Button[] getRightToolbarButtons() throws Exception {

        List<ImageButton> l_rightButtons = new ArrayList<ImageButton>();
        ToolbarButton     l_button       = null;

        l_button = getButtonFactory().getNewTemplate();
        l_rightButtons.add(l_button);
        l_button = getButtonFactory().getImportTemplate();
        l_rightButtons.add(l_button);
        l_button = getButtonFactory().getHelp(HELP_FILE);
        l_rightButtons.add(l_button);

        // Three buttons fill the three-slot array exactly.
        return l_rightButtons.toArray(new ImageButton[3]);
    }

    @Override
    protected void getConfigJSON(JSONObject p_cfg) throws Exception
    {
       // Edit and copy both carry the current security token and end in dfTemplateId= with no
       // value.
       p_cfg.put("getEditTemplateURL",   getTemplatePathForSubaction("edittemp_base", getSecurityToken()));
       p_cfg.put("getCopyTemplateURL",   getTemplatePathForSubaction("copytemplate", getSecurityToken()));
       // Template sharing pages return to this templates list.
       p_cfg.put("getShareTemplateUrl",  TemplateAclAction.getActionURL(        // Share Template button
                                    new ReturnTarget(ReturnTarget.ReturnAction.WF_TEMPLATES, null)));
       p_cfg.put("getDeleteTemplateUrl", DeleteTemplateAction.getActionURL());
       p_cfg.put("getExportTemplateUrl", ExportTemplateAction.getActionURL());
    }

    private static String getTemplatePathForSubaction(String p_subAction, String p_securityToken)
    {
        // Example: for copytemplate the result is the Web UI workflow path for that subaction and
        // token, followed by &dfTemplateId= with the id left empty to be appended.
        return new StringBuilder(
            WebuiUtil.getWebuiPath("workflow",
                    p_subAction, p_securityToken))
            .append("&")
            .append("dfTemplateId")
            .append("=")
            .toString();
    }
}
