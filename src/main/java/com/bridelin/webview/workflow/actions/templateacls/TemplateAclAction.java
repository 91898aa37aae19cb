/*
 * Builds the workflow template sharing page. execute loads the template named by the selected
 * entry ID, and the page then reads getConfig and getMessageBundleStrings as JSON objects.
 * getConfig gathers the URLs of the remove, update, add-user and exit-confirm actions, plus the
 * grid rows from getGridData. getGridData queries WorkflowStandardSecurityManager for the
 * template's principals and their exact use and admin rights. Rows go out in a fixed order: the
 * owner, then the authenticated and public pseudo-principals when shown, then every other
 * principal. Most helpers reload the template by ID through getWorkflowTemplate, so the selected
 * entry must be set before any of them run.
 */
package com.bridelin.webview.workflow.actions.templateacls;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.PrincipalComparator;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.workflow.actions.GetUserDisplayNamesAction;
import com.bridelin.webview.workflow.actions.WorkflowAction;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateAclAction extends WorkflowAction  {

    /**
     * Action names used to build this page's own URL and the URLs of its companion remove, update
     * and exit-confirm actions; the update path also names the method to call on its action.
     */
    public static final String ACTION_PATH = "templateAcl";
    public static final String REMOVE_ACCESS_PATH = "deleteTemplateAcl";
    public static final String UPDATE_ACCESS_PATH = "templateAclUpdate!update";
    public static final String EXIT_CONFIRM_PATH = "exitTemplateAcl";
    /**
     * Query parameter name that getRemoveAccessUrl and getUpdateAccessUrl append to carry the
     * template ID.
     */
    public static final String TEMPLATE_ID = "templateId";

    /**
     * Returns the url to this action
     *
     * @param p_returnTarget   the target to return to.
     * @return   String
     */
    public static String getActionURL(ReturnTarget p_returnTarget) {

        // The entry name and security token come from whichever action is handling the current
        // request; the list from ReturnTarget.generateReturnList, built from p_returnTarget and
        // the current action, is appended after the path.
        BridelinAction l_action = BridelinAction.getCurrentAction();
        return BridelinAction.getActionPath(l_action.getEntryName(),
                                          TemplateAclAction.ACTION_PATH,
                                          l_action.getSecurityToken()) +
            ReturnTarget.generateReturnList(p_returnTarget, getCurrentAction());
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.BridelinAction#getPageTitle()
     */
    @Override
    public String getPageTitle(){
        // The branding text is passed as the single substitution argument of the title message.
        return getText("XM_PAGE_TITLE_TEMPLATE_ACL", new String[]{getBrandingText()});
    }

    /* (non-Javadoc)
     * @see com.bridelin.webview.BridelinAction#execute()
     */
    @Override
    public String execute() {

        // getWorkflowTemplate logs and sets an error message on a load failure but still returns
        // null, so this first assignment alone never makes execute fail.
        m_template = getWorkflowTemplate();

        // With a non-empty ID the template is loaded again here, and only a failure on this load
        // turns the result into ERROR; a null or empty ID skips it and returns SUCCESS with
        // m_template left null.
        if (m_templateId != null && !m_templateId.equals("")) {
            try {
                m_template = TemplateManager.getTemplateByID(m_templateId, getContext());
            } catch(BridelinException l_ex) {
                WebviewUtil.log(TemplateAclAction.class.getName() + ":57", "Unexpected exception when loading worfklow template ", l_ex);
                setErrorMessage(getText("XM_MESSAGE_WF_TEMPLATE_LOAD_ERROR"));
                return ERROR;
            }
        }

        return SUCCESS;
    }

    /**
     * Get the template label to display in the title.
     * @return String label.
     */
    public String getLabel(){
        // Stays null when execute found no template, for example when no ID was selected.
        String l_label = null;
        if (m_template != null){
            l_label = m_template.getLabel();
        }
        return l_label;
    }

    /**
     * Get the JSON configuration.
     * @return JSON config object.
     */
    public JSONObject getConfig() {
        // Entries are added in turn; an exception in any getter, such as one building the grid, is
        // logged and the object is returned holding only the entries added before it.
        JSONObject l_config = new JSONObject();

        try {
            putJsonEntry(l_config, "xy_servletRoot", getServletRoot());
            putJsonEntry(l_config, "xy_staticPath", getStaticPath());
            putJsonEntry(l_config, "gridData", getGridData());
            putJsonEntry(l_config, "removeAccessUrl", getRemoveAccessUrl());
            putJsonEntry(l_config, "updateAccessUrl", getUpdateAccessUrl());
            // addAccessUrl and findSearchUsersURL both receive the same find-users modal URL.
            putJsonEntry(l_config, "addAccessUrl", getFindSearchUsersURL());
            putJsonEntry(l_config, "returnURL", getReturnURL());
            putJsonEntry(l_config, "dummyImageUrl", getDummyImage());
            putJsonEntry(l_config, "checkImageUrl", getImagesRoot() + "/check.gif");
            putJsonEntry(l_config, "findSearchUsersURL", getFindSearchUsersURL());
            putJsonEntry(l_config, "getDisplayNameAccessUrl", GetUserDisplayNamesAction.getActionURL());
            putJsonEntry(l_config, "exitConfirmUrl", getExitConfirmUrl());
        } catch(Exception l_ex) {
            WebviewUtil.log("FileManagerAction:50", "Error getting page config JSON", l_ex);
        }

        return l_config;
    }

    /**
     * Get the listing of message bundle strings as a JSON object.
     * @return JSONObject representing message bundle strings.
     */
    public JSONObject getMessageBundleStrings() {
        // Each key equals its message key, so the strings can be looked up by the same names; a
        // failure while adding is logged and the partial object is returned.
        JSONObject l_json = new JSONObject();
        try {
            putJsonEntry(l_json, "XM_LABEL_ADD_USER_OR_GROUP", this.getText("XM_LABEL_ADD_USER_OR_GROUP"));
            putJsonEntry(l_json, "XM_LABEL_REMOVE_ACCESS", this.getText("XM_LABEL_REMOVE_ACCESS"));
            putJsonEntry(l_json, "XM_BUTTON_APPLY", this.getText("XM_BUTTON_APPLY"));
            putJsonEntry(l_json, "XM_EXIT", this.getText("XM_EXIT"));
            // Two non-breaking space entities are prefixed to these two column labels, so they
            // only render as spaces where the text is treated as HTML.
            putJsonEntry(l_json, "XM_LABEL_WF_NAME_IN_TEMPLATE_ACL", "&nbsp;&nbsp;" + this.getText("XM_LABEL_WF_NAME_IN_TEMPLATE_ACL"));
            putJsonEntry(l_json, "XM_LABEL_ACL_USER_TYPE", "&nbsp;&nbsp;" + this.getText("XM_LABEL_ACL_USER_TYPE"));
            putJsonEntry(l_json, "XM_LABEL_WF_TEMPLATE_ACL_USER", this.getText("XM_LABEL_WF_TEMPLATE_ACL_USER"));
            putJsonEntry(l_json, "XM_LABEL_WF_TEMPLATE_ACL_ADMINISTRATOR", this.getText("XM_LABEL_WF_TEMPLATE_ACL_ADMINISTRATOR"));
            putJsonEntry(l_json, "XM_ALT_SELECTALL", this.getText("XM_ALT_SELECTALL"));
            putJsonEntry(l_json, "XM_MESSAGE_ACL_UPDATE_SUCCESS", this.getText("XM_MESSAGE_ACL_UPDATE_SUCCESS"));
            putJsonEntry(l_json, "XM_LABEL_WF_ACL_USER_ADDED_BEFORE", this.getText("XM_LABEL_WF_ACL_USER_ADDED_BEFORE"));
        }
        catch (Exception l_ex) {
            WebviewUtil.log(TemplateAclAction.class.getName() + ":124", l_ex);
        }

        return l_json;
    }

    /**
     * Get the url by which to remove access from this template.
     * @return String url.
     */
    public String getRemoveAccessUrl() {
        // Example: a template with ID T1 yields the remove action path with the security token
        // followed by &templateId=T1; getID is called on a fresh load, so the selected entry must
        // name a loadable template.
        return
            BridelinAction.getActionPath(null, REMOVE_ACCESS_PATH, getSecurityToken()) + '&' +
            TEMPLATE_ID + '=' + getWorkflowTemplate().getID();
    }

    /**
     * Get the url by which to update access to this template.
     * @return String url.
     */
    public String getUpdateAccessUrl() {
        // Built the same way as the remove URL but aimed at the update method of the update
        // action; the same need for a loadable template applies.
        return
            BridelinAction.getActionPath(null, UPDATE_ACCESS_PATH, getSecurityToken()) + '&' +
            TEMPLATE_ID + '=' + getWorkflowTemplate().getID();
    }

    /**
     * Gets a URL for the FindUsers Modal.
     * @return String url.
     */
    public String getFindSearchUsersURL(){
        // The modal is asked to return principal IDs, and the script string names the client-side
        // handler passed to it; the remaining arguments are positional nulls and flags.
        return FindUsersModal.getFindUsersModalURL(
            getText("XM_LABEL_WF_FIND_USER"),
            null,
            null,
            DisplayNames.ReturnType.PRINCIPAL_ID,
            null,
            "xy.TemplateAcls.get().handleSearchUsersModal()",
            true,
            null,
            null,
            null,
            null,
            true);
    }

    /**
     * Get the URL by which to confirm the exit of this page.
     * @return String URL.
     */
    public String getExitConfirmUrl() {
        // Unlike the remove and update URLs, this one carries no template ID.
        return BridelinAction.getActionPath(null, EXIT_CONFIRM_PATH, getSecurityToken());
    }

    /**
     * Get the selected entry for the template sharing page.
     * @return String entry ID.
     */
    public String getSelectedEntry() {
        // Read by getWorkflowTemplate on every call, which loads the template from this ID.
        return m_templateId;
    }

    /**
     * Set the selected entry for the template sharing page.
     * @param p_templateId String ID.
     */
    public void setSelectedEntry(String p_templateId) {
        // The only place m_templateId is assigned.
        m_templateId = p_templateId;
    }

    /**
     * Get the human-readable string representation of the principal type.
     *
     * @param p_principalId
     * @param p_context
     * @return String of principal type.
     */
    public static String getPrincipalType(String p_principalId, Context p_context) {
        String l_principalType = "";

        // Only the GROUP type gets the group label; every other principal type falls through to
        // the user label.
        if (WorkflowWebuiCommon.findPrincipalSafe(p_principalId).getType() == SafePrincipal.Type.GROUP) {
            l_principalType = DocflowDispatcher.trans("XM_LABEL_WF_TEMPLATE_ACL_GROUP", p_context);
        } else {

            l_principalType = DocflowDispatcher.trans("XM_LABEL_WF_TEMPLATE_ACL_USER", p_context);
        }

        return l_principalType;
    }

    //----------------------------------------------------------------------------------
    //           private helper methods
    //----------------------------------------------------------------------------------

    /**
     * Can the principal use the template without resorting to security groups?
     *
     * @param p_templateId
     * @param l_principalId
     * @param p_context
     * @return boolean value.
     * @throws WorkflowException
     */
    private static boolean exactCanUseTemplate(String p_templateId, String l_principalId, Context p_context) throws WorkflowException {
        // Thin wrapper over the security manager singleton; a WorkflowException it raises
        // propagates to the catch in getGridData.
        return WorkflowStandardSecurityManager.getInstance().exactCanUseTemplate(p_templateId, l_principalId, p_context);
    }

    /**
     * Does the principal have admin privileges without resorting to security groups?
     *
     * @param p_templateId
     * @param l_principalId
     * @param p_context
     * @return boolean value.
     * @throws WorkflowException
     */
    private static boolean exactCanAdminTemplate(String p_templateId, String l_principalId, Context p_context) throws WorkflowException {
        return WorkflowStandardSecurityManager.getInstance().exactCanAdminTemplate(p_templateId, l_principalId, p_context);
    }

    /**
     * Should we show the authenticated principals in the template acl page?
     *
     * @param p_canUse
     * @param p_canAdmin
     * @return boolean value.
     */
    private static boolean getAllowSharingToAuthenticatedPrincipals(boolean p_canUse, boolean p_canAdmin) {
        int l_allowSharingPrincs = Parameters.getAllowSharingToSystemPrincipals();
        // Setting values 2 and 3 show the authenticated row regardless of its rights; any other
        // value shows it only when it has use or admin rights. Example: value 1 with canUse false
        // and canAdmin true returns true.
        boolean l_showAuthPrinc = (l_allowSharingPrincs == 2 || l_allowSharingPrincs == 3);

        if(!l_showAuthPrinc)
            l_showAuthPrinc = (p_canUse || p_canAdmin);
        return l_showAuthPrinc;
    }

    /**
     * Should we show the public principals in the template acl page?
     *
     * @param p_canUse
     * @param p_canAdmin
     * @return boolean value.
     */
    private static boolean getAllowSharingToPublicPrincipals(boolean p_canUse, boolean p_canAdmin) {
        // show public principals only if they have permission
        boolean l_showPublicPrinc = false;

        // The flag starts false, so the result is just p_canUse || p_canAdmin: the public row
        // appears only when it holds use or admin rights on the template.
        if(!l_showPublicPrinc)
            l_showPublicPrinc = (p_canUse || p_canAdmin);
        return l_showPublicPrinc;
    }

    /**
     * Format principal name in template acl listing.
     *
     * @param p_displayName
     * @param p_context
     * @return Formatted String display name.
     */
    private static String getFormattedOwnerName(String p_displayName, Context p_context){
        // The name is placed into the owner format message first, and the whole translated string
        // is then HTML-escaped, so format text and name are escaped together.
        p_displayName = DocflowDispatcher.trans("XM_LABEL_WF_OWNER_FORMAT", new Object[]{p_displayName}, p_context);
        return ServletUtil.makeHtmlSafe(p_displayName);
    }

    /**
     * Get the workflow template for this table.
     * @return WorkflowTemplate
     */
    private WorkflowTemplate getWorkflowTemplate() {

        // Reads the selected entry and queries TemplateManager on each call, so callers get a
        // fresh template rather than m_template.
        String l_templateId = getSelectedEntry();
        WorkflowTemplate l_template = null;

        if (l_templateId != null && !l_templateId.equals("")) {
            try {
                // On failure the error is logged and an error message set, but null is returned
                // instead of throwing, leaving callers to deal with null.
                l_template = TemplateManager.getTemplateByID(l_templateId, getContext());
            } catch(BridelinException l_ex) {
                WebviewUtil.log(TemplateAclAction.class.getName() + ":57", "Unexpected exception when loading worfklow template ", l_ex);
                setErrorMessage(getText("XM_MESSAGE_WF_TEMPLATE_LOAD_ERROR"));
            }
        }
        return l_template;
    }

    /**
     * Return the json structure objects containing data from acl entries.
     *
     * @return JSONObject
     */
    private JSONObject getGridData(){
        // Runs outside the try below, so it needs the selected entry to name a loadable template.
        String l_templateId = getWorkflowTemplate().getID();
        JSONObject l_gridData = new JSONObject();
        JSONArray l_rows = new JSONArray();
        Principal[] l_template_princs;

        // The two pseudo-principals are checked by exact ID first, because their rights both
        // decide whether their rows appear and fill those rows.
        try {

            // determine what special principals should show up on the acl page
            boolean l_authCanUse = exactCanUseTemplate(l_templateId, "AUTHENTICATED@PUBLIC", getContext());
            boolean l_authCanAdmin = exactCanAdminTemplate(l_templateId, "AUTHENTICATED@PUBLIC", getContext());
            boolean l_publicCanUse = exactCanUseTemplate(l_templateId, "ALL_PRINCIPALS@PUBLIC", getContext());
            boolean l_publicCanAdmin = exactCanAdminTemplate(l_templateId, "ALL_PRINCIPALS@PUBLIC", getContext());
            boolean l_showAuthPrinc = getAllowSharingToAuthenticatedPrincipals(l_authCanUse, l_authCanAdmin);
            boolean l_showPublicPrinc = getAllowSharingToPublicPrincipals(l_publicCanUse, l_publicCanAdmin);

            // look up the principals and sort the results
            l_template_princs = WorkflowStandardSecurityManager.getInstance().getTemplatePrincipals(l_templateId, getContext());
            // The comparator is built from the current user's language code with the DISPLAYNAME
            // and DESCENDING arguments; both passes below walk this sorted array.
            Arrays.sort(l_template_princs, new PrincipalComparator(getContext().getContextUser().getLanguageCode(), "DISPLAYNAME", "DESCENDING"));

            // first put the owner in the grid

            for (int i = 0; i < l_template_princs.length; i++){
                String l_principalId = l_template_princs[i].getPrincipalID();
                // Only the entry whose principal ID equals the template owner gets a row here, and
                // the loop stops at the first match, so the owner appears at most once and at the
                // top.
                boolean l_isOwnerEntry = l_principalId.equals(getWorkflowTemplate().getOwner());

                if (!l_isOwnerEntry){
                    continue;
                }

                // Example: display name Team with ID t1 gives "Team (t1)", which is then put into
                // the owner format and escaped.
                String l_safeDisplayName = l_template_princs[i].getDisplayName() + " (" + l_template_princs[i].getID() + ")";
                l_safeDisplayName = getFormattedOwnerName(l_safeDisplayName, getContext());
                boolean l_canUse = exactCanUseTemplate(l_templateId, l_principalId, getContext());
                boolean l_canAdmin = exactCanAdminTemplate(l_templateId, l_principalId, getContext());
                JSONObject l_row = null;

                l_row = makeGridDataRow(l_safeDisplayName,
                                        getPrincipalType(l_principalId, getContext()),
                                        l_canUse,
                                        l_canAdmin,
                                        l_principalId,
                                        OWNER);
                l_rows.put(l_row);
                break;
            }

            // then add the special principals
            if (l_showAuthPrinc){

                // Both pseudo-principal rows use a translated name escaped for HTML, the group
                // type label and the PUBLIC_AUTHENTICATED row type.
                String l_authenticatedName =
                    ServletUtil.makeHtmlSafe(DocflowDispatcher.trans("XM_LABEL_WF_AUTHENTICATED_DISPLAY_NAME",
                                                                     getContext()));
                JSONObject l_row = makeGridDataRow(l_authenticatedName,
                                                   DocflowDispatcher.trans("XM_LABEL_WF_TEMPLATE_ACL_GROUP",
                                                                           getContext()),
                                                   l_authCanUse,
                                                   l_authCanAdmin,
                                                   "AUTHENTICATED@PUBLIC",
                                                   PUBLIC_AUTHENTICATED);
                l_rows.put(l_row);
            }

            // Shown only when the public principal has use or admin rights, as
            // getAllowSharingToPublicPrincipals decides.
            if (l_showPublicPrinc){
                String l_publicName =
                    ServletUtil.makeHtmlSafe(DocflowDispatcher.trans("XM_LABEL_WF_PUBLIC_DISPLAY_NAME",
                                                                     getContext()));
                JSONObject l_row = makeGridDataRow(l_publicName,
                                                   DocflowDispatcher.trans("XM_LABEL_WF_TEMPLATE_ACL_GROUP",
                                                                           getContext()),
                                                   l_publicCanUse,
                                                   l_publicCanAdmin,
                                                   "ALL_PRINCIPALS@PUBLIC",
                                                   PUBLIC_AUTHENTICATED);
                l_rows.put(l_row);
            }

            // then finally add the common principals
            for (int j = 0; j < l_template_princs.length; j++) {
                String l_principalId = l_template_princs[j].getPrincipalID();
                // The owner is skipped in this pass since the first pass already placed it; every
                // other principal follows the pseudo-principals in sorted order.
                boolean l_isOwnerEntry = l_principalId.equals(getWorkflowTemplate().getOwner());
                String l_safeDisplayName = ServletUtil.makeHtmlSafe(l_template_princs[j].getDisplayName() + " (" + l_template_princs[j].getID() + ")");
                // Rights are fetched for every entry, including the owner, whose row is then not
                // added.
                boolean l_canUse = exactCanUseTemplate(l_templateId, l_principalId, getContext());
                boolean l_canAdmin = exactCanAdminTemplate(l_templateId, l_principalId, getContext());
                JSONObject l_row = null;

                if(!l_isOwnerEntry){
                    l_row = makeGridDataRow(l_safeDisplayName,
                                            getPrincipalType(l_principalId, getContext()),
                                            l_canUse,
                                            l_canAdmin,
                                            l_principalId,
                                            COMMON_PRINCIPAL);
                    l_rows.put(l_row);
                }
            }

            // The rows key is set only when every step succeeds; on any exception the error is
            // logged, an error message is set, and an object without a rows key is returned.
            l_gridData.put("rows", l_rows);
        } catch (Exception l_ex) {
            WebviewUtil.log(TemplateAclAction.class.getName() + ":177", "Unexpected exception when creating grid data ", l_ex);
            setErrorMessage(getText("XM_ERROR_LOADING_DATA"));
        }

        return l_gridData;
    }

    /**
     * Create each grid data row through this helper method.
     *
     * @param p_safeDisplayName
     * @param p_principalType
     * @param p_canUse
     * @param p_canAdmin
     * @param p_principalId
     * @param p_princRowType
     * @return JSONObject of entry.
     * @throws JSONException
     */
    private JSONObject makeGridDataRow(String p_safeDisplayName, String p_principalType, boolean p_canUse, boolean p_canAdmin, String p_principalId, int p_princRowType) throws JSONException {
        // Each row's id is the principal ID, and its data array holds eight cells in fixed order:
        // the string "false", display name, type label, use flag, admin flag, two more "false"
        // strings and the row type code. Keep this order when changing it, since cells carry no
        // names.
        JSONObject l_row = new JSONObject();
        JSONArray l_rowData = new JSONArray();
        l_rowData.put("false");
        l_rowData.put(p_safeDisplayName);
        l_rowData.put(p_principalType);
        l_rowData.put(p_canUse);
        l_rowData.put(p_canAdmin);
        l_rowData.put("false");
        l_rowData.put("false");
        l_rowData.put(p_princRowType);
        l_row.put("data", l_rowData);
        l_row.put("id", p_principalId);
        return l_row;
    }

    /**
     * Set by execute and read by getLabel; the other helpers load their own copy of the template.
     */
    private WorkflowTemplate m_template = null;

    private String m_templateId = null;
    /**
     * Row type codes written as the last data cell of each row: 1 for the owner, 2 for the
     * authenticated and public rows, 3 for all other principals.
     */
    private static int OWNER = 1;
    private static int PUBLIC_AUTHENTICATED = 2;
    private static int COMMON_PRINCIPAL = 3;

    // Identify class version
    static {
        // Registers this class's identifying string with ClassVersionCache when the class is first
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/templateacls/TemplateAclAction.java#1 $");
    }

}
