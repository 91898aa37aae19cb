package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.ContactList;
import com.bridelin.security.api.DuplicatePrincipalException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * GroupModel
 * 
 */
public abstract class GroupModel extends ModuleResult {

	// action path
	public static final String ACTION_PATH_NAME		= "groupNameModule";
	public static final String ACTION_PATH_MEMBERS	= "groupMembersModule";

	// Result constants
	public static final String RESULT_NAME			= "groupName";
	public static final String RESULT_MEMBERS		= "groupMembers";

	// Help file reference
	public static final String GROUP_HELP_FILE = "groups.htm";

	protected boolean m_membersValidated = false;

	// If true the user is navigating through inputs from the Add Groups menu
	// option.
	private boolean m_isWizardMode = false;

	// Group name
	private String m_groupName = null;

	// Array of PrincipalIDs of current/existing member principals in the
	// group.
	private String[] m_principalIDs = null;

	// The array of PrincipalIDs to be removed from the group when Save
	// is clicked.
	private String[] m_principalIDsToRemove = null;

	// A comma delimited list of PrincipalIDs that, when Save is clicked,
	// will all be added to the group.
	private String m_principalIDsToAdd = null;

	// PrincipalID of group (ContactList)
	private String m_groupPrincipalID = null;

	/**
	 * Clears the postback flag and points help at the groups page; this base version always
	 * returns "success".
	 */
	public String execute() {
		setPostback(false);

		// Set help file reference, e.g., groups.htm
		setHelpFile(GROUP_HELP_FILE);

		return "success";
	}

	@Override
	public void setErrorMessageInternal(String p_error) {
		super.setErrorMessageInternal(p_error);

		// In wizard mode, show the error inside the module via a callback.
		if (isWizardMode()) {
			// JSONObject.quote escapes the message and wraps it in double quotes, so it can sit
			// inside the callback as a JavaScript string literal. Outside wizard mode only the
			// inherited error handling applies.
			setCallback("function() {" + "this.displayErrorInModule("
					+ JSONObject.quote(p_error) + ");" + " }");
		}
	}

	public String getTitle() {
		return "";
	}

	// Accessors/Mutators
	public String getGroupName() {
		return m_groupName;
	}

	public void setGroupName(String p_name) {
		m_groupName = p_name;
	}

	public String getGroupPrincipalID() {
		return m_groupPrincipalID;
	}

	public void setGroupPrincipalID(String p_principalID) {
		m_groupPrincipalID = p_principalID;
	}

	public String[] getPrincipalIDs() {
		return m_principalIDs;
	}

	public void setPrincipalIDs(String[] p_ids) {
		m_principalIDs = p_ids;
	}

	/**
	 * Explicit principal IDs take precedence over the stored group's members. With no IDs and no
	 * group found, this returns an empty array. If any one ID fails to resolve, it logs and
	 * returns an empty array rather than a partial list.
	 */
	public Principal[] getPrincipals() throws BridelinException {

		String l_groupPrincipalID = getGroupPrincipalID();
		ContactList l_clist = null;

		// The proper way to fetch a ContactList from the PrincipalID
		BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager
				.getBridelinCorePrincipalManagerImpl();

		// Fetch the existing group when a group PrincipalID is given.
		if (l_groupPrincipalID != null && !l_groupPrincipalID.equals("")) {
			l_clist = l_xyCoreInstance
					.findContactList(getGroupPrincipalID());
		}

		// Only use the ContactList if no Principals are specified.
		if ((getPrincipalIDs() == null || getPrincipalIDs().length == 0)
				&& l_clist != null) {
			return l_clist.getMembers();
		}

		// Only reached here when no group was found. An empty ID array falls through and yields an
		// empty result from the loop below.
		if (getPrincipalIDs() == null) {
			return new Principal[0];
		}

		// Create list of principals from PrincipalID array
		try {
			ArrayList<Principal> l_principals = new ArrayList<Principal>();
			for (String l_id : getPrincipalIDs()) {
				// One failed lookup ends the loop, and the catch below discards the principals
				// already found.
				l_principals.add(PrincipalManager.findPrincipal(l_id));
			}
			return l_principals.toArray(new Principal[l_principals.size()]);
		} catch (BridelinException l_xe) {
			WebuiLog.logError("GroupModel:112",
					"Exception getting principals from array of principal IDs",
					l_xe);
		}
		return new Principal[0];
	}

	public String[] getPrincipalIDsToRemove() {
		return m_principalIDsToRemove;
	}

	public void setPrincipalIDsToRemove(String[] p_ids) {
		m_principalIDsToRemove = p_ids;
	}

	public String getPrincipalIDsToAdd() {
		return m_principalIDsToAdd;
	}

	public void setPrincipalIDsToAdd(String p_ids) {
		m_principalIDsToAdd = p_ids;
	}

	public boolean isWizardMode() {
		return m_isWizardMode;
	}

	public void setIsWizardMode(boolean p_mode) {
		m_isWizardMode = p_mode;
	}

	/**
	 * Validates the inputs and returns the result of the next step.
	 */
	public abstract String doNext();

	/**
	 * Provides validation logic for the module's inputs.
	 *
	 * @return results, e.g. "success", "groupName", or "error"
	 */
	public abstract String validateInputs();

	/**
	 * Order matters. First resolve or create the group, then remove members. Next build the add
	 * list from the current IDs plus the new IDs, dropping the removed ones, and finally add only
	 * IDs not already members. Returns "error" with a message when the group is missing, the name
	 * is taken, or any other BridelinException occurs.
	 */
	public String save() {

		ContactList l_clist = null;

		try {
			BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager
					.getBridelinCorePrincipalManagerImpl();

			// Use the existing group unless we are in wizard mode or no
			// group PrincipalID is given; otherwise create a new group.
			if (!isWizardMode() && getGroupPrincipalID() != null
					&& !getGroupPrincipalID().equals("")) {

				l_clist = l_xyCoreInstance.findContactList(getGroupPrincipalID());
					if (l_clist == null) {
						setErrorMessageInternal(getText("XM_ERROR_COULD_NOT_FIND_GROUP"));
						WebuiLog.logError("GroupModel:175",
								"Could not find group (ContactList) for principalID: "
										+ getGroupPrincipalID());
						return "error";
					}
				// Replaces the submitted name with the stored group's ID, so later text uses the
				// stored value.
				setGroupName(l_clist.getID());
			} else {
				// Determine if the current user already owns a group with
				// the same name, if so fail
				Principal[] l_contacts = UsersUtil.searchForContacts(
						getGroupName(), UsersUtil.SearchScope.GROUPS,
						UsersUtil.SearchField.USER_ID, true, getContext());
				// Only the first search hit is checked. It blocks only when it is a ContactList
				// with exactly this ID owned by the context user; same-named groups of other
				// owners do not block.
				if (l_contacts != null && l_contacts.length > 0
						&& l_contacts[0] instanceof ContactList
						&& (l_contacts[0].getID().equals(getGroupName())
								&& ((ContactList) l_contacts[0]).getOwnerID()
								.equals(getContext().getContextUser()
										.getPrincipalID()))) {
					setErrorMessageInternal(getText("XM_ERROR_GROUP_NAME_EXISTS"));
					return "error";
				}
				// A DuplicatePrincipalException thrown here is caught below and reported as the
				// same "name exists" error.
				l_clist = l_xyCoreInstance.createContactList(getUserBase(),getGroupName());
			}

			if (l_clist != null) {

				// Principals (users and or groups) to be removed
				String[] l_deletedPrincipals = getPrincipalIDsToRemove();
				if (l_deletedPrincipals != null) {
					for (String l_principalID : l_deletedPrincipals) {
						l_clist.removeMember(l_principalID.trim());
					}
				}

				ArrayList<String> l_principalList = new ArrayList<String>();

				// First take the existing Contacts...
				if (getPrincipalIDs() != null) {
					for (String l_principalID : getPrincipalIDs()) {
						l_principalList.add(l_principalID.trim());
					}
				}

				// Then add the new ones
				if (getPrincipalIDsToAdd() != null
						&& getPrincipalIDsToAdd().trim().length() > 0) {
					// New IDs are split on a bare comma and each piece is trimmed, e.g. "a, b"
					// gives "a" and "b".
					String[] l_newPrincipals = getPrincipalIDsToAdd().split(",");
					for (String l_principalID : l_newPrincipals) {
						// Removes duplicates against the list so far, though duplicates inside
						// getPrincipalIDs() are kept.
						if (!l_principalList.contains(l_principalID.trim())) {
							l_principalList.add(l_principalID.trim());
						}
					}
				}

				// Don't add back the members that were just removed
				if (l_deletedPrincipals != null) {
					for (String l_principalID : l_deletedPrincipals) {
						// remove(Object) drops only the first match, so it loops until false to
						// clear every copy.
						while (l_principalList.remove(l_principalID.trim())) {
						}
					}
				}

				// Get the existing members and don't add them again
				String[] l_existingMemberPrincipalIDs = l_clist
						.getMemberPrincipalIDs();

				List<String> l_existingMemberPrincipalsList = (l_existingMemberPrincipalIDs == null
						? new ArrayList<String>()
						: Arrays.asList(l_existingMemberPrincipalIDs));

				String[] l_principalStringsToAdd = l_principalList
						.toArray(new String[l_principalList.size()]);

				// Finally, add the new members
				for (String l_principalID : l_principalStringsToAdd) {
					// Add if not already one of the existing members...
					if (!l_existingMemberPrincipalsList.contains(l_principalID.trim())) {
						l_clist.addMember(WorkflowWebuiCommon.findUserCached(l_principalID.trim()));
					}
				}
			}
		} catch (DuplicatePrincipalException l_dre) {
			setErrorMessageInternal(getText("XM_ERROR_GROUP_NAME_EXISTS"));
			return "error";
		} catch (BridelinException l_xe) {
			setErrorMessageInternal(getText("UNKNOWN_ROLES_ERROR"));
			WebuiLog.logError("GroupModel:215",
					"Unexpected exception saving group", l_xe);
			return "error";
		}

		// New group: close the module and reload the current section.
		if (isWizardMode()) {
			// In wizard mode a new group was created; closing and reloading makes it appear in the
			// list.
			setCallback("function() { this.hide(); xy.MenuApp.get().reloadCurrentSection() }");
		} else {
			// Existing group: display success.
			setCallback("function() {" + "   this.displaySuccess("
					+ JSONObject.quote(getText("XM_INFO_GROUP_MODIFIED")) + ");" + "}");
		}

		return "success";
	}

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/GroupModel.java#1 $");
	}

}
