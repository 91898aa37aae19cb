/*
 * Backs the current user's contacts page. getContacts lists the user entries from the user base's
 * contact list, getConfigJSON supplies the toolbar buttons and the delete and add-contact URLs,
 * and doAddContact adds the principal IDs chosen in the find-users modal as contacts. The add URL
 * sets up that modal to return principal IDs into the toList field, which setToList fills before
 * doAddContact reads it. On success the module hides itself and the current section reloads, so
 * the new contacts appear.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.StringUtil;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.PrincipalComparator;
import com.bridelin.security.api.DuplicatePrincipalException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.details.DetailsModuleBase;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.widgets.UiAction;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ListContactsAction - This lists the contacts of the current user
 * 
 */
public class ListContactsAction extends DetailsModuleBase {

	public static final String ACTION_PATH = "listContacts";

	public static String getListContactsURL(String p_securityToken) {
		return getActionPath(null, ACTION_PATH, p_securityToken);
	}

	public static String getDeleteContactURL() {
		BridelinAction l_action = BridelinAction.getCurrentAction();
		return getActionPath(l_action.getEntryName(),
				"deleteContactDo", l_action.getSecurityToken());
	}

	public String execute() {
		return "success";
	}

	/**
	 * String representation for the javascript module's xsubmit form action.
	 * 
	 * @return String - task
	 */
	public String getListContactFormAction() {
		return ACTION_PATH;
	}

	/**
	 * Each ID is resolved with findUserCached, and IDs that resolve to null are ignored without
	 * notice. A user whose ID exactly matches the first contact search result is recorded as
	 * skipped instead of being added again. A DuplicatePrincipalException stops the loop and
	 * returns error, but contacts added before it stay added.
	 */
	public String doAddContact() throws Exception {

		ArrayList<String> l_skippedUsers = new ArrayList<String>();

		try {
			// Add the users as contacts of the context user.
			if (getToList() != null && getToList().trim().length() > 0) {
				// Entries must be separated by a comma and a space. For example, "u1, u2" gives
				// two IDs, but "u1,u2" stays a single ID.
				String[] l_newPrincipals = getToList().split(", ");
				for (String l_principalID : l_newPrincipals) {
					UserBase l_userToAdd = WorkflowWebuiCommon
							.findUserCached(l_principalID);
					if (l_userToAdd != null) {						
						// Skip users that are already contacts, but inform
						// the user about them
						
						Principal[] l_contacts = UsersUtil.searchForContacts(
								l_userToAdd.getID(),
								UsersUtil.SearchScope.USERS,
								UsersUtil.SearchField.USER_ID, true,
								getContext());
						
						if (l_contacts != null && l_contacts.length > 0
								&& l_contacts[0] instanceof UserBase
								&& l_contacts[0].getID().equals(l_userToAdd.getID())) {
							l_skippedUsers.add(l_userToAdd.getID());
						} else {
							getUserBase().addContact(l_userToAdd);
						}
					}
				}
			}
		} catch (DuplicatePrincipalException l_dpe) {
			setErrorMessageInternal(getText("XM_ERROR_DUPLICATE_USER"));
			return "error";
		}

		String l_skippedUsersMessage = "";
		// With skipped users u1 and u2, the localized message gets "u1, u2" as its only argument.
		// The callback below shows it after the reload.
		if (!l_skippedUsers.isEmpty()) {
			l_skippedUsersMessage = "xy.app.displayMessage(\""
					+ getText("XM_MESSAGE_ADD_CONTACTS_SKIPPED", new String[]{
					StringUtil.stringArrayToString(
							l_skippedUsers.toArray(new String[0]), ", ")})
							+ "\");";
		}
		
		// The module is hidden and old messages are cleared before the section reloads. The
		// skipped-users message is added after clearMessages, so that call does not wipe it.
		setCallback("function() { this.hide();"
				+ "xy.app.clearMessages();"
				+ "xy.MenuApp.get().reloadCurrentSection();"
				+ l_skippedUsersMessage + " }");

		return "success";
	}

	/**
	 * Getter for m_toList
	 * 
	 * @return String
	 */
	public String getToList() {
		return m_toList;
	}

	/**
	 * Setter for m_toList
	 * 
	 * @param p_ids
	 */
	public void setToList(String p_ids) {
		m_toList = p_ids;
	}

	/**
	 * Non-user entries such as groups are dropped before sorting. If the contact list cannot be
	 * fetched, the error is logged and an empty list is returned instead of an exception.
	 */
	public ArrayList<UserBase> getContacts() {

		// Display the user contacts sorted by display name, descending.
		ArrayList<UserBase> l_userList = new ArrayList<UserBase>();

		try {
			for (Principal l_contact : getUserBase().getContactList()) {
				if (l_contact instanceof UserBase) {
					l_userList.add((UserBase) l_contact);
				}

			}
			Collections.sort(l_userList, new PrincipalComparator(
					getLanguageCode(), "DISPLAYNAME",
					"DESCENDING"));
		} catch (BridelinException l_xe) {
			WebuiLog.logError("ListContactsAction:61",
					"Got exception fetching list of contacts", l_xe);
		}
		return l_userList;
	}

	/**
	 * As in the groups list, a failure while building a toolbar is logged, and a partly filled or
	 * empty object is returned.
	 */
	public JSONObject getConfigJSON() {
		JSONObject l_cfg = new JSONObject();
		try {
			// Get the list grid toolbar cfg (top) - section.
			l_cfg.put("leftTool", getLeftToolbarButtons());
			l_cfg.put("rightTool", getRightToolbarButtons());
			l_cfg.put("deleteContactURL", DeleteContactAction.getDeleteContactURL());
			l_cfg.put("addContactURL", getAddContactURL());
		} catch (Exception l_e) {
			WebuiLog.logError("ListContactsAction:80",
					"Got exception getting JSON cfg", l_e);
		}
		return l_cfg;
	}

	// Overrideable method to reference the add contacts action.
	protected String getAddContactURL() {

		// Tells the modal to return principal IDs into the field named toList, which doAddContact
		// reads, and to post to addContactDo. The remaining flags and nulls are passed to
		// FindUsersModal as given.
		return FindUsersModal.getFindUsersModalURL(
				getText("XM_TEXT_NEW_CONTACT"),
				null,
				"addContactDo",
				DisplayNames.ReturnType.PRINCIPAL_ID,
				"toList", null, false, false, false, false,
				null, false);
	}

	private JSONArray getLeftToolbarButtons() throws Exception {
		ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
		ToolbarButton l_button = null;

		l_button = getButtonFactory().getDeleteContact();
		l_button.setOnclickHandlerString("xy.app.doDelete();");
		// Marked as applying to any permission, like the delete-group button.
		l_button.setAppliesToPerm(UiAction.APPLIES_TO_PERM_ANY);
		l_list.add(l_button);

		return JsonUtil.getArrayJSON(l_list.toArray(new ImageButton[0]));
	}

	private JSONArray getRightToolbarButtons() throws Exception {

		ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
		ToolbarButton l_button = null;

		l_button = getButtonFactory().getNewContact();
		l_button.setOnclickHandlerString("xy.app.doAddContact();");
		l_list.add(l_button);

		l_button = getButtonFactory().getHelp("contacts.htm");
		l_list.add(l_button);

		return JsonUtil.getArrayJSON(l_list.toArray(new ImageButton[0]));
	}

	/**
	 * Sets the error message and shows it inside the module via a callback.
	 * 
	 * @param p_errorMessage
	 *            - message to show to user
	 */
	protected void setErrorMessageInFindUserModal(String p_errorMessage) {
		// Calls the inherited setter directly, then always sets a callback that shows the error
		// inside the open modal. The message is JSON-quoted so that quotes and line breaks survive
		// inside the JavaScript string.
		super.setErrorMessageInternal(p_errorMessage);

		setCallback("function() {" + "this.displayErrorInModule("
				+ JSONObject.quote(p_errorMessage) + "); }");
	}

	/**
	 * Creates the factory the first time it is used and reuses it for the rest of this action
	 * instance.
	 */
	private ButtonFactory getButtonFactory() {
		if (m_buttonFactory == null) {
			m_buttonFactory = new ButtonFactory(this);
		}
		return m_buttonFactory;
	}

	private ButtonFactory m_buttonFactory = null;

	// Principal IDs of the users to add as contacts
	private String m_toList = null;

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/ListContactsAction.java#1 $");
	}

}
