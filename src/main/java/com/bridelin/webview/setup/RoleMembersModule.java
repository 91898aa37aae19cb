package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//============================================================================
//	***************  Class $Revision: #1 $  ***************
//----------------------------------------------------------------------------

public class RoleMembersModule extends RoleModel {
	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/RoleMembersModule.java#1 $");
	}

	// constants
	public static final String FORM_NAME = "addMemberForm";

	public static final String USER_CHECKBOXES_NAME = "document.addMemberForm.principalIDsToRemove";

	// methods
	public String refreshMembers() {
		ArrayList<String> l_principalList = new ArrayList<String>();
		// First add the existing principal IDs to the list
		List<String> l_deletedPrincipals = (getPrincipalIDsToRemove() == null ? new ArrayList<String>()
				: Arrays.asList(getPrincipalIDsToRemove()));
		if (getPrincipalIDs() != null) {
			for (String l_principalID : getPrincipalIDs()) {
				// only add if it hasn't been marked for deletion
				if (!l_deletedPrincipals.contains(l_principalID)) {
					l_principalList.add(l_principalID);
				}
			}
		}
		// Then add the newly added ones
		if ((getPrincipalIDsToAdd() != null) && (getPrincipalIDsToAdd().trim().length() > 0)) {
			String[] l_newPrincipals = getPrincipalIDsToAdd().split(",");
			for (String l_principalID : l_newPrincipals) {
				// Only add if it isn't already somehow in the list. Sanity only.
				if (!l_principalList.contains(l_principalID.trim())) {
					l_principalList.add(l_principalID.trim());
				}
			}
		}
		// The merged list replaces the stored IDs, which later pages receive as the pass-through
		// value "principalIDs".
		setPrincipalIDs(l_principalList.toArray(new String[] {}));
		return SUCCESS;
	}

	/**
	 * Wizard pages post the form to the next page and keep the values entered on earlier pages as
	 * hidden pass-through parameters. This returns those values for this role.
	 */
	public Map<String, Object> getPassThruParams() {
		// These keys must match the form fields of the wizard pages, or the earlier values will be
		// lost on the next submit.
		Map<String, Object> l_ret = new HashMap<String, Object>(5);
		l_ret.put("originalRoleName", this.getOriginalRoleName());
		l_ret.put("name", this.getName());
		l_ret.put("description", this.getDescription());
		l_ret.put("assignedAbilities", this.getAssignedAbilities());
		l_ret.put("principalIDs", this.getPrincipalIDs());
		return l_ret;
	}

	public String getAddFormAction() {
		return "roleMembersModule!save";
	}

	public String getAddAndRefreshAction() {
		return "action:roleMembersModule!refreshMembers";
	}

	public String getFormName() {
		return FORM_NAME;
	}

	public String getUserCheckboxesName() {
		return USER_CHECKBOXES_NAME;
	}

	public String getAddMemberLabel() {
		return getText("ADD_NEW_MEMBERS");
	}

	public String getFindMemberLabel() {
		return getText("FIND_USER_GROUP_LABEL");
	}

	public boolean isUsersOnly() {
		return false;
	}

	public String getFindDialogSourceURL() {
		// The find dialog returns principal IDs, the same format that refreshMembers splits and
		// merges.
		return getUrlFactory().getDisplayNamesURL(getEntryName(),
				false,
				false,
				false,
				DisplayNames.ReturnType.PRINCIPAL_ID,
				true,
				"users",
				true,
				false,
				false,
				true);
	}

	// jsps
	public String getJspPath() {
		// The wizard uses the modal layout; outside the wizard the plain members page is shown.
		if (isWizardMode()) {
			return "/WEB-INF/webview/xmodule/membersModal.jsp";
		}
		return "/WEB-INF/webview/xmodule/members.jsp";
	}

	public String doNext() {
		return "roleName";
	}

	public String validateInputs() {
		// Members need no checks here; this only records that the step was passed.
		m_membersValidated = true;
		return "success";
	}

	/** We're inside the wizard, so only show the Save and Cancel buttons */
	public XModuleButton[] getButtons() {
		if (isWizardMode()) {
			return new XModuleButton[] {
					new XModuleButton(getText("SAVE"), true, XModuleButton.Section.RIGHT,
							"this.submit({\"action:roleMembersModule!save\":true})"),
					new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();") };
		}
		return null;
	}

	public String getTitle() {
		return getText("XM_PAGE_TITLE_MEMBERS_FOR", new String[] { getName() });
	}
}
