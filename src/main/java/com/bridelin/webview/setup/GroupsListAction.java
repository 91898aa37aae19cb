/*
 * Lists the group entries from the current user base's contact list and gives the page's client
 * script its settings. getGroups keeps only the group entries, and getConfigJSON supplies the
 * toolbar buttons, the edit, delete and add-group URLs and two localized strings. Subclasses can
 * override the protected getContactList, getEditGroupURL and getAddGroupURL to change where the
 * entries come from or which actions are used. Toolbar buttons come from one ButtonFactory,
 * created the first time it is needed for this action instance.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.GrantedAccessBase;
import com.bridelin.security.api.Principal;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.details.DetailsModuleBase;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.widgets.UiAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GroupsListAction - This lists the groups of the current user
 *
 */
public class GroupsListAction extends DetailsModuleBase {

	public static final String ACTION_PATH = "groupsList";

	public static String getGroupsListURL(String p_securityToken) {
		return getActionPath(null, ACTION_PATH, p_securityToken);
	}

	/**
	 * Builds the deleteGroup URL from the action now being processed, using its entry name and
	 * security token. The method is static, but it still needs a current action to exist.
	 */
	public static String getDeleteGroupURL() {
		BridelinAction l_action = BridelinAction.getCurrentAction();
		return getActionPath(l_action.getEntryName(),"deleteGroup", l_action.getSecurityToken());
	}

	public String execute() {
		return "success";
	}

	/**
	 * Keeps only the entries that are GrantedAccessBase instances and drops any other kind of
	 * contact. A BridelinException is logged and the entries gathered so far are returned. Callers
	 * therefore always get an array, which is empty rather than null when the fetch fails.
	 */
	public GrantedAccessBase[] getGroups() {

		Principal[] l_allEntries = null;
		List<GrantedAccessBase> l_groupList = new ArrayList<GrantedAccessBase>();
		try {
			l_allEntries = getContactList();
			for (int i=0; i< l_allEntries.length; i++) {
				if (l_allEntries[i] instanceof GrantedAccessBase) {
					l_groupList.add((GrantedAccessBase)l_allEntries[i]);
				}
			}
		} catch (BridelinException l_xe) {
			WebuiLog.logError("GroupsListAction:61","Got exception fetching list of groups",l_xe);
		}

		return l_groupList.toArray(new GrantedAccessBase[l_groupList.size()]);
	}

	/**
	 * Keys are put in order, so if building the left toolbar throws, the object comes back empty.
	 * A failure later on leaves the keys already put. Every error is logged and none is thrown to
	 * the caller.
	 */
	public JSONObject getConfigJSON() {
		JSONObject l_cfg = new JSONObject();
		try {
			// Get the list grid toolbar cfg (top) - section.
			l_cfg.put("leftTool", getLeftToolbarButtons());
			l_cfg.put("rightTool", getRightToolbarButtons());
			l_cfg.put("editGroupURL",getEditGroupURL());
			l_cfg.put("deleteGroupURL",getDeleteGroupURL());
			l_cfg.put("addGroupURL",getAddGroupURL());
			JSONObject l_strings = new JSONObject();
			l_strings.put("XM_LABEL_ADD_SELECTED_USERS", getText("XM_LABEL_ADD_SELECTED_USERS"));
			l_strings.put("DELETE",getText("DELETE"));
			l_cfg.put("strings", l_strings);

		} catch (Exception l_e) {
			WebuiLog.logError("GroupsListAction:80","Got exception getting JSON cfg",l_e);
		}

		return l_cfg;		
	}

	// Overrideable method for subclasses to get the contact list
	protected Principal[] getContactList() throws BridelinException {
		return getUserBase().getContactList();
	}

	// Overrideable method to reference the edit group action
	protected String getEditGroupURL() {
		return EditGroupAction.getEditGroupURL();
	}

	// Overrideable method to reference the add group action
	protected String getAddGroupURL() {
		// GroupNameModule appends isWizardMode=true to this URL. The module then opens as a
		// new-group wizard, so GroupModel.save creates a group instead of editing an existing one.
		return GroupNameModule.getAddGroupURL();
	}

	private JSONArray getLeftToolbarButtons() throws Exception {
		ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
		ToolbarButton l_button = null;

		l_button = getButtonFactory().getDeleteGroup();
		l_button.setOnclickHandlerString("xy.app.doDelete();");
		// The delete button is marked as applying to any permission, while the edit button below
		// keeps the factory's default.
		l_button.setAppliesToPerm(UiAction.APPLIES_TO_PERM_ANY);
		l_list.add(l_button);
		
		l_button = getButtonFactory().getEditGroup();
		l_button.setOnclickHandlerString("xy.app.doEditGroup();");
		l_list.add(l_button);

		return JsonUtil.getArrayJSON(l_list.toArray(new ImageButton[0]));
	}

	private JSONArray getRightToolbarButtons() throws Exception {

		ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
		ToolbarButton l_button = null;

		l_button = getButtonFactory().getNewGroup();
		l_button.setOnclickHandlerString("xy.app.doAddGroup();");
		l_list.add(l_button);

		// Uses the same help file that GroupModel.execute sets for the group modules.
		l_button = getButtonFactory().getHelp(GroupModel.GROUP_HELP_FILE);
		l_list.add(l_button);

		return JsonUtil.getArrayJSON(l_list.toArray(new ImageButton[0]));
	}

	
	private ButtonFactory getButtonFactory() {
		if (m_buttonFactory == null) {
			m_buttonFactory = new ButtonFactory(this);
		}
		return m_buttonFactory;
	}
	private ButtonFactory m_buttonFactory = null;

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/GroupsListAction.java#1 $");
	}
}
