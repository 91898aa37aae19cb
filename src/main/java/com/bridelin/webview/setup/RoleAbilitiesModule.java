package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.Role;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//============================================================================
//	***************  Class $Revision: #1 $  ***************
//----------------------------------------------------------------------------

public class RoleAbilitiesModule extends RoleModel {
	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/RoleAbilitiesModule.java#1 $");
	}

	// methods
	public String getJspPath() {
		return "/WEB-INF/webview/xmodule/roleAbilities.jsp";
	}

	public String doNext() {
		String l_valid = validateInputs();
		// Any result other than "success" is the forward to use, so a validation error stays on
		// this page.
		if (!"success".equals(l_valid)) {
			return l_valid;
		}
		return "roleMembers";
	}

	/**
	 * If the user unchecked the "Manage Role" or "Manage Ability" boxes, then warns the user they
	 * need to check them otherwise it'd be impossible to re-add them. Also checks that the user has
	 * all necessary child abilities for each ability selected. (It's meaningless to give the user an
	 * ability, then reduce it based on child abilities that aren't included.)
	 * 
	 * @return struts forward
	 */
	public String validateInputs() {
		try {
			// Validate unchecking "Manage Ability" or "Manage Role"
			Ability[] l_originalAbilities = new Ability[0];
			Role l_role = getRole();
			if (l_role != null)
				l_originalAbilities = l_role.getAbilities();
			Ability l_abilityToManageAbilities = RolesManager.findAbility(
					RolesManager.ABILITY_TO_MANAGE_ABILITIES_NAME, getVServer(), getContext());
			Ability l_abilityToManageRoles = RolesManager.findAbility(
					RolesManager.ABILITY_TO_MANAGE_ROLES_NAME, getVServer(), getContext());
			Ability[] l_newAbilities = getAbilitiesByNames(getAssignedAbilities());
			// Taking away either management ability from a role that has it is refused; once it is
			// gone it could not be given back through this screen.
			if (Arrays.asList(l_originalAbilities).contains(l_abilityToManageAbilities)
					&& !Arrays.asList(l_newAbilities).contains(l_abilityToManageAbilities)) {
				setErrorMessageInternal(getText("REMOVE_MANAGE_ROLE_WEBUI_ERROR"));
				return ERROR;
			}
			if (Arrays.asList(l_originalAbilities).contains(l_abilityToManageRoles)
					&& !Arrays.asList(l_newAbilities).contains(l_abilityToManageRoles)) {
				setErrorMessageInternal(getText("REMOVE_MANAGE_ROLE_WEBUI_ERROR"));
				return ERROR;
			}
			// Now make sure the parent abilities are fully dependent on all
			// child abilities
			StringBuffer l_err = new StringBuffer();
			// A null selection is treated as an empty list, so a role with no abilities passes the
			// dependency check.
			List<String> l_assignedAbilities = (getAssignedAbilities() == null ? Arrays
					.asList(new String[] {}) : Arrays.asList(getAssignedAbilities()));
			// Each assigned ability must also have every ability it depends on, directly or
			// indirectly; missing ones are collected per parent so they can be listed together.
			for (String l_abilityName : l_assignedAbilities) {
				ArrayList<String> l_dependentAbilities = getDependentAbilities(l_abilityName,
						new ArrayList<String>());
				ArrayList<String> l_missingAbilities = new ArrayList<String>();
				// Find abilities required for child abilities, but not given
				// for the parent
				for (String l_requiredAbility : l_dependentAbilities) {
					if (!l_assignedAbilities.contains(l_requiredAbility)) {
						l_missingAbilities.add(l_requiredAbility);
					}
				}
				// For each parent ability missing dependent abilities, list all
				// the abilities that should be added
				if (!l_missingAbilities.isEmpty()) {
					// Missing dependencies are built into an HTML list, one list per parent
					// ability, and shown as a single error message.
					l_err.append(getText("XM_ERROR_ABILITY_DEPENDS_ON",
							new String[] { getText(l_abilityName) }));
					l_err.append("<UL>");
					for (String l_missingAbility : l_missingAbilities) {
						l_err.append("<LI> " + getText(l_missingAbility));
					}
					l_err.append("</UL>");
				}
			}
			if (l_err.length() > 0) {
				setErrorMessageInternal(l_err.toString());
				return ERROR;
			}
		} catch (BridelinException l_xe) {
			WebuiLog.logError("RoleAbilitiesModule:60",
					"Got exception validating ability dependencies", l_xe);
			setErrorMessageInternal(getText("UNKNOWN_ROLES_ERROR"));
			return ERROR;
		}
		// This flag is set only when every check passed; each error path returns first.
		m_abilitiesValidated = true;
		return "success";
	}

	/** We're inside the wizard, so only show the Next and Cancel buttons */
	public XModuleButton[] getButtons() {
		if (isWizardMode()) {
			// The Next script selects the abilities before it submits, so the chosen list reaches
			// doNext.
			return new XModuleButton[] {
					new XModuleButton(getText("NEXT"), true, XModuleButton.Section.RIGHT,
							"xy.ra.selectAbilities(); this.submit({\"action:roleAbilitiesModule!doNext\":true})"),
					new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();") };
		}
		return null;
	}

	public String getTitle() {
		return getText("XM_PAGE_TITLE_ABILITIES_FOR", new String[] { getName() });
	}

	/**
	 * Recursive function to get all abilities that the incoming ability depends on, directly or
	 * through other dependent abilities.
	 * 
	 * @param p_abilityName
	 * @return The list of dependent abilities
	 */
	private ArrayList<String> getDependentAbilities(String p_abilityName,
			/* IN/OUT */ArrayList<String> p_depsList) throws BridelinException {
		Ability l_ability = RolesManager.findAbility(p_abilityName, getVServer(), getContext());
		Ability[] l_dependentAbilities = l_ability.getDependencies(getContext());
		for (int i = 0; i < l_dependentAbilities.length; i++) {
			String l_abilityName = l_dependentAbilities[i].getName();
			// Look for dependent abilities of dependent abilities
			if (!p_depsList.contains(l_abilityName)) {
				p_depsList.add(l_abilityName);
				// The same list is passed down and filled in place, so every level adds to one
				// shared result.
				p_depsList = getDependentAbilities(l_abilityName, p_depsList);
			}
		}
		return p_depsList;
	}
}
