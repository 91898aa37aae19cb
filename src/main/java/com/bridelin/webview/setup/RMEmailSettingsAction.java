/*
 * Shows and saves a user's email settings: address, email method, native email client and a
 * records-management mail account (server, username, folder, delete flag, password). `execute`
 * loads current values from the user, context and request into the fields the page reads. `apply`
 * writes submitted values back, guarding each group with its permission check, then marks the
 * request as a postback so `getJspPath` returns null. The static checks also drive the `show…`
 * methods and `isRMSectionEnabled`, so the page only offers the groups that `apply` will save.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.InvalidEmailAddressException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrincipalManagerBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.recordManagement.WUIEmailRecords;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.details.DetailsModuleBase;

import java.util.Map;

//============================================================================
//  ***************  Class $Revision: #1 $  ***************
//----------------------------------------------------------------------------

public class RMEmailSettingsAction extends DetailsModuleBase {
	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/RMEmailSettingsAction.java#1 $");
	}

	/**
	 * Creates a new instance of the action.
	 */
	public RMEmailSettingsAction() {
	}

	public static final String ACTION_PATH = "rmEmailSettings";

	private static final String JSP_PATH = "/WEB-INF/webview/xmodule/rmemailsettings.jsp";

	/**
	 * Loads the current email settings of the user.
	 * 
	 * @return the result code
	 */
	public String execute() {
		if (!isPostback()) {
			// Configure settings for the help tabs.
			setHelpFile("settings.htm");
		}
		// All values are loaded on every call, postback or not. A failure is logged and returns
		// `ERROR` without an error message, and fields loaded before the failure keep their new
		// values.
		try {
			setEmailAddress(getUserBase().getEmailAddress());
			setEmailMethod(WebviewUtil.getEmailMethod(getContext()));
			setEmailClient(NativeEmailClientModel.getEmailClient(getHttpServletRequest()));
			setRecordEmailServer(WUIEmailRecords.getUserRMEmailServer(getUserBase(), getContext()));
			setRecordEmailUsername(WUIEmailRecords.getUserRMEmailUsername(getUserBase(),
					getContext()));
			setRecordEmailFolder(WUIEmailRecords.getUserRMEmailFolder(getUserBase(), getContext()));
			setRecordEmailDelete(WUIEmailRecords.shouldAlwaysDeleteMessages(getUserBase(),
					getContext()));
			return SUCCESS;
		} catch (Exception l_e) {
			WebuiLog.logError("RMEmailSettingsAction:49",
					"Error setting up RM Email settings", l_e);
			return ERROR;
		}
	}

	/**
	 * Saves the email settings of the user
	 * 
	 * @return the result code
	 */
	public String apply() {
		try {
			// When the principal manager disallows address changes, the submitted address is
			// ignored and not validated.
			if (canChangeEmailAddress(getContext())) {
				// Change the email address
				try {
					// The address is converted to ASCII and trimmed, and the field keeps the
					// converted form. A conversion failure is logged at info level and shown as an
					// invalid address.
					setEmailAddress(WebuiUtil.asciifyEmailAddress(getEmailAddress()).trim());
				} catch (Exception l_xe) {
					WebuiLog.logInfo("RMEmailSettingsAction:50",
							"Error asciifying email addr", l_xe);
					setErrorMessageInternal(getText("INVALID_EMAIL_ADDRESS"));
					return ERROR;
				}
				try {
					// Only a rejection by the user store becomes an invalid-address message; other
					// exceptions go to the outer catch.
					getUserBase().setEmailAddress(getEmailAddress());
				} catch (InvalidEmailAddressException l_ieae) {
					setErrorMessageInternal(getText("INVALID_EMAIL_ADDRESS"));
					return ERROR;
				}
			}
			if (canChangeEmailMethod())
				WebviewUtil.setEmailMethod(getEmailMethod(), getContext());
			// The method is read back after the possible save above, so the client choice is
			// written to the response only when the effective method equals 1.
			if (WebviewUtil.getEmailMethod(getContext()) == 1)
				NativeEmailClientModel.setEmailClient(getHttpServletResponse(), m_emailClient);
			// The records-mail fields are saved only when the user can read the records root and
			// create records.
			if (canChangeRecordsEmailSettings(this)) {
				WUIEmailRecords.setUserRMEmailUsername(getRecordEmailUsername(), getUserBase(),
						getContext());
				WUIEmailRecords.setUserRMEmailServer(getRecordEmailServer(), getUserBase(),
						getContext());
				WUIEmailRecords.setUserRMEmailFolder(getRecordEmailFolder(), getUserBase(),
						getContext());
				WUIEmailRecords.setAlwaysDeleteMessages(getRecordEmailDelete(), getUserBase(),
						getContext());
				// An empty password field leaves the stored password unchanged, so other settings
				// can be saved without retyping it.
				if (!"".equals(getRecordEmailPassword()))
					WUIEmailRecords.setUserRMEmailPassword(getRecordEmailPassword(), getUserBase(),
							getContext());
			}
			// Marking a postback makes `getJspPath` return null for the rest of this request.
			setPostback(true);
			setMessage(getText("XM_EMAIL_SETTINGS_UPDATED"));
			return SUCCESS;
		} catch (Exception l_e) {
			// Steps that already ran, such as a saved address, stay in effect when a later step
			// throws.
			WebuiLog.logError("RMEmailSettingsAction:66",
					"Error applying RM Email Settings changes", l_e);
			setErrorMessageInternal(getText("XM_ERROR_GENERAL_EXCEPTION"));
			return ERROR;
		}
	}

	/**
	 * Returns the JSP page that should be displayed
	 * 
	 * @return String
	 */
	public String getJspPath() {
		// The JSP is returned only on first display; a postback gets null.
		if (!isPostback())
			return JSP_PATH;
		return null;
	}

	/**
	 * Returns the title of the page
	 * 
	 * @return String
	 */
	public String getTitle() {
		try {
			// The display name is HTML-escaped before being placed in the title; failures give an
			// empty title.
			return getText("XM_LABEL_RM_EMAIL_SETTINGS_FOR", new String[] { ServletUtil
					.makeHtmlSafe(getUserBase().getDisplayName()) });
		} catch (BridelinException l_xe) {
			WebuiLog.logError("RMEmailSettingsAction:54",
					"Exception getting title", l_xe);
			return "";
		}
	}

	public String getEmailAddress() {
		return m_emailAddress;
	}

	public void setRecordEmailFolder(String p_folder) {
		m_emailFolder = p_folder;
	}

	public void setEmailAddress(String p_emailAddress) {
		m_emailAddress = p_emailAddress;
	}

	public int getEmailMethod() {
		return m_emailMethod;
	}

	public void setEmailMethod(int p_emailMethod) {
		m_emailMethod = p_emailMethod;
	}

	public String getEmailClient() {
		return m_emailClient;
	}

	public void setEmailClient(String p_emailClient) {
		m_emailClient = p_emailClient;
	}

	public Map<String, String> getEmailClients() {
		return NativeEmailClientModel.getEmailClients();
	}

	public boolean isRMSectionEnabled() {
		// This is recomputed on each call, so it can repeat the lookups and error logging of the
		// check.
		return canChangeRecordsEmailSettings(this);
	}

	public String getRecordEmailServer() {
		return m_emailServer;
	}

	public void setRecordEmailServer(String p_server) {
		m_emailServer = p_server;
	}

	public String getRecordEmailUsername() {
		return m_emailUsername;
	}

	public void setRecordEmailUsername(String p_username) {
		m_emailUsername = p_username;
	}

	public String getRecordEmailPassword() {
		return m_emailPassword;
	}

	public void setRecordEmailPassword(String p_pw) {
		m_emailPassword = p_pw;
	}

	public String getRecordEmailFolder() {
		return m_emailFolder;
	}

	public boolean getRecordEmailDelete() {
		return m_emailDelete;
	}

	public void setRecordEmailDelete(boolean p_delete) {
		m_emailDelete = p_delete;
	}

	/*
	 * XMODULE METHODS
	 */
	public boolean showEmailAddress() throws BridelinException {
		// This ties the address field's visibility to the same rule that `apply` uses before
		// saving it.
		return canChangeEmailAddress(getContext());
	}

	public boolean showEmailMethod() {
		return canChangeEmailMethod();
	}

	/*
	 * STATIC HELPER FUNCTIONS
	 */
	public static boolean canChangeEmailAddress(Context p_context) throws BridelinException {
		ContextConfigData l_config = p_context.getContextConfigData();
		PrincipalManagerBase l_instance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);
		return(l_instance.isSetEmailEnabled());
	}

	public static boolean canChangeEmailMethod() {
		return Parameters.canUsersChooseEmailMethod();
	}

	public static boolean canChangeRecordsEmailSettings(BridelinAction p_action) {
		try {
			// All three conditions must hold: a records root exists for the action's vserver, the
			// user can read it, and record creation is enabled. Evaluation stops at the first
			// false, and any exception is logged and answered with false.
			String l_rmRoot = RecordsManager5015.getRMRootDirectory(p_action.getVServer());
			return ((l_rmRoot != null) && p_action.canUserRead(l_rmRoot) && p_action
					.getUiAbilities().isCreateRecordEnabled());
		} catch (BridelinException l_xe) {
			WebuiLog.logError("RMEmailSettingsAction:71",
					"Exception getting can change records email flag", l_xe);
			return false;
		}
	}

	private String m_emailAddress = null;

	/**
	 * This stays 0 until `execute` or a setter assigns it.
	 */
	private int m_emailMethod;

	private String m_emailClient = null;

	private String m_emailServer = null;

	private String m_emailUsername = null;

	private String m_emailPassword = null;

	private String m_emailFolder = null;

	private boolean m_emailDelete = false;
}
