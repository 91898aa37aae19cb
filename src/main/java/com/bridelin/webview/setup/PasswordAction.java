/*
 * Lets the signed-in user change their own password. `execute` sets the help file on first
 * display, and `getJspPath` supplies the page only on that first display. `apply` reads the three
 * password fields, so their setters must run before it. It checks the new password's length and
 * confirmation, then encrypts the old password and compares it with the stored authenticator. Only
 * when every check passes does it store the encrypted new password. `canChangePassword` tells
 * callers whether the configured principal manager allows setting authenticators at all.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrincipalManagerBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.details.DetailsModuleBase;

//============================================================================
//	***************  Class $Revision: #1 $  ***************
//----------------------------------------------------------------------------

public class PasswordAction extends DetailsModuleBase {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/PasswordAction.java#1 $");
	}

	/**
	 * Creates a new instance of the action.
	 */
	public PasswordAction() {
	}

	public static final String ACTION_PATH = "passwordPrefs";

	private static final String JSP_PATH = "/WEB-INF/webview/xmodule/password.jsp";

	public String execute() {
		// The help file is set only on the first display, and `SUCCESS` is returned on postbacks
		// too.
		if (!isPostback())
			setHelpFile("settings.htm");
		return SUCCESS;
	}

	/**
	 * Sets user's password
	 * 
	 * @return the result code
	 */
	public String apply() {
		try {
			// A null value means no check has failed yet; later checks run only while it stays
			// null. For example, a new password "abc12" has 5 characters, so it yields
			// `PASSWORD_LESS_THAN_6` and the match check is skipped.
			String l_error = null;
			// Verify password length and that the passwords match
			if ((getNewPassword() == null)
					|| getNewPassword().length() < 6)
				l_error = "PASSWORD_LESS_THAN_6";
			else if (!getNewPassword().equals(getNewPassword2()))
				l_error = "NEW_PASSWORDS_DONT_MATCH";
			// Verify old password is correct
			if (l_error == null) {
				// The old password is encrypted with the same routine as stored values, so the two
				// byte arrays can be compared. A null old password throws here and ends in the
				// catch block below.
				byte[] l_passEncrypt = Parameters.getEncryptionRoutine()
						.encrypt(getOldPassword().getBytes("UTF8"));
				byte[] l_userAuthenticator = getUserBase().getAuthenticator();
				if (l_userAuthenticator == null)
					l_error = "OLD_PASSWORD_UNAVAILABLE";
				else if (l_userAuthenticator.length != l_passEncrypt.length)
					l_error = "OLD_PASSWORD_INVALID";
				else
					for (int i = 0; i < l_userAuthenticator.length; i++)
						if (l_userAuthenticator[i] != l_passEncrypt[i])
							l_error = "OLD_PASSWORD_INVALID"; // no short-circuiting
			}
			// All is well
			if (l_error == null) {
				// This is reached only after all checks passed, and it replaces the stored
				// authenticator with the encrypted new password.
				getUserBase().setAuthenticator(
						Parameters.getEncryptionRoutine().encrypt(
								getNewPassword().getBytes("UTF-8")));
				setMessage(getText("XM_PASSWORD_CHANGED"));
				return SUCCESS;
			}
			setErrorMessageInternal(getText(l_error));
			return ERROR;
		}
		catch (Exception l_e) {
			// Any exception, including encoding or storage failures, is reported to the user as a
			// general failure.
			WebuiLog.logError("PasswordAction:48",
					"Exception applying password change", l_e);
			setErrorMessageInternal(getText("PASSWORD_CHANGE_FAILED"));
			return ERROR;
		}
	}

	public String getJspPath() {
		if (!isPostback())
			return JSP_PATH;
		return null;
	}

	public String getTitle() {
		try {
			// The display name is HTML-escaped before it is placed in the title text.
			return getText("XM_LABEL_PASSWORD_FOR", new String[] { ServletUtil
					.makeHtmlSafe(getUserBase().getDisplayName()) });
		}
		catch (BridelinException l_xe) {
			WebuiLog.logError("PasswordAction:54",
					"Exception getting title", l_xe);
			return "";
		}
	}

	public String getOldPassword() {
		return m_oldpassword;
	}

	public void setOldPassword(String p_pw) {
		m_oldpassword = p_pw;
	}

	public String getNewPassword() {
		return m_newpassword;
	}

	public void setNewPassword(String p_pw) {
		m_newpassword = p_pw;
	}

	public String getNewPassword2() {
		return m_newpassword2;
	}

	public void setNewPassword2(String p_pw) {
		m_newpassword2 = p_pw;
	}

	/*
	 * STATIC HELPER FUNCTION
	 */
	public static boolean canChangePassword() throws BridelinException {
		ContextConfigData l_config = getContext().getContextConfigData();
		// The answer depends on the principal manager preferred for this context's configuration,
		// not on the user.
		PrincipalManagerBase l_instance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);
		return(l_instance.isSetAuthenticatorEnabled());
	}

	private String m_oldpassword = null;

	private String m_newpassword = null;

	private String m_newpassword2 = null;
}
