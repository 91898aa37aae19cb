package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.ContactList;
import com.bridelin.security.api.Principal;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.widgets.XModuleButton;

/**
 * GroupNameModule
 *
 */
public class GroupNameModule extends GroupModel {

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/GroupNameModule.java#1 $");
	}

	/**
	 * The isWizardMode=true parameter opens the module as the Add Group wizard. It requires a
	 * current action to supply the security token.
	 */
	public static String getAddGroupURL() {

		return getActionPath(null,ACTION_PATH_NAME, BridelinAction.getCurrentAction()
				.getSecurityToken()) + "&isWizardMode=true";
	}

	public String getJspPath() {
		return "/WEB-INF/webview/xmodule/groupName.jsp";
	}

	/**
	 * Passes any non-success validation result through unchanged, e.g. "groupName" to show this
	 * module again.
	 */
	public String doNext() {
		// Validate the input(s) for the underlying Name inputs
		String l_valid = validateInputs();
		if (!"success".equals(l_valid)) {
			return l_valid;
		}
		return getResultToShowMembersModal();
	}

	public String getGroupNameFormAction() {
		return ACTION_PATH_NAME + "!doNext";
	}

	/**
	 * An empty name returns to this module. The name-taken check runs only in wizard mode and uses
	 * the same owner test as save().
	 */
	public String validateInputs() {

		if (getGroupName() == null || getGroupName().length() == 0) {
			setErrorMessageInternal(getText("XM_ERROR_MUST_SPECIFY_GROUP_NAME"));
			return this.getReturnResult();
		}

		// If this is the wizard mode (Add new group)
		// check that the group name is not taken yet.
		if (isWizardMode()) {
			try {

				// Determine if the current user already owns a group with
				// the same name
				Principal[] l_contacts;

				l_contacts = UsersUtil.searchForContacts(getGroupName(),
						UsersUtil.SearchScope.GROUPS,
						UsersUtil.SearchField.USER_ID, true, getContext());

				// Determine if there is a match, if so fail
				if (l_contacts != null && l_contacts.length > 0
						&& l_contacts[0] instanceof ContactList
						&& (l_contacts[0].getID().equals(getGroupName())
								&& ((ContactList) l_contacts[0]).getOwnerID()
								.equals(getContext().getContextUser()
										.getPrincipalID()))) {
					setErrorMessageInternal(getText("XM_ERROR_GROUP_NAME_EXISTS"));
					return this.getReturnResult();
				}
			} catch (BridelinException l_xe) {
				WebuiLog.logError("GroupNameModule:67",
						"Got exception checking if group exists", l_xe);
				setErrorMessageInternal(getText("UNKNOWN_GROUPS_ERROR"));
				// A failed search returns "error", not the module result, so the user is not
				// simply shown the name form again.
				return "error";
			}
		}

		return "success";
	}

	/**
	 * A null button array means the module shows no buttons of its own outside the wizard.
	 */
	public XModuleButton[] getButtons() {
		// Next and Cancel buttons only in wizard mode, otherwise
		// return a null collection for the buttons.
		if (isWizardMode()) {
			return new XModuleButton[] {
					new XModuleButton(getText("NEXT"), true, XModuleButton.Section.RIGHT,
							getSubmitJavascriptCode()),
					new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT,
							"this.cancel();") };
		} else
			return null;
	}

	public String getTitle() {
		if (isWizardMode()) {
			return getText("XM_TEXT_NEW_GROUP");
		} else
			return getGroupName();
	}

	// The name of the result that shows the group name module again
	protected String getReturnResult() {
		return "groupName";
	}

	/**
	 * Returns the submit link for this xmodule
	 *
	 * @return String - Javascript code
	 */
	protected String getSubmitJavascriptCode() {
		// The submitted key "action:groupNameModule!doNext" routes the submit to doNext().
		return "this.submit({\"action:" + ACTION_PATH_NAME
				+ "!doNext\":true})";
	}

	protected String getResultToShowMembersModal() {
		return "groupMembers";
	}

}
