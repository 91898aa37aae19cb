/*
 * Drives the basic-details step of the dropbox management screens, used both by the create wizard
 * and by the edit screen for an existing dropbox. validateInputs checks the title, strips invalid
 * name characters, in wizard mode rejects a title whose directory already exists, and parses the
 * optional open and close dates plus their hour fields into timestamps. doNext runs that
 * validation before moving on to the submitters step. The getters feed the JSP and choose its
 * page, buttons and title from the launch-confirmation, wizard and edit modes, in that order of
 * precedence.
 */
package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.dropbox.DropBoxConfig;
import com.bridelin.webview.dropbox.view.ViewDropBox;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.sql.Timestamp;

import org.json.JSONObject;

public class BasicInfoAction extends DropBoxAction {
	static {
		//remember which version of this source code is running in memory
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/BasicInfoAction.java#1 $");
	}        
	
	/**
	 * @return JSON object with the dropbox open/close URLs and state flags;
	 *         empty if isWizardMode is true or if dropbox is null
	 */

	@SuppressWarnings("deprecation")
    public JSONObject getConfigJSON() {
		// Stays empty in wizard mode or without a dropbox; if an exception is thrown partway, it
		// is logged and the keys already added are still returned.
		JSONObject l_json = new JSONObject();
		try {
			if (!isWizardMode() && getDropBox() != null) {
				l_json.put("closeDropBoxReturnToBasicInfoUrl",
                            ViewDropBox.getCloseDropBoxReturnToBasicInfoURL(getEntryName(), getSecurityToken()));
                l_json.put("openDropBoxReturnToBasicInfoUrl",
                            ViewDropBox.getOpenDropBoxReturnToBasicInfoURL(getEntryName(), getSecurityToken()));
				l_json.put("isDropBoxOpen", getDropBox().isOpen());
				// The open date can only be edited while the box is closed.
				l_json.put("isOpenDateEnabled",
						!getDropBox().isOpen());
				// The close date is editable when the box is open or an open date has been
				// entered, so a closed box with an open date of "" yields false.
				l_json.put(
						"isCloseDateEnabled",
						(getDropBox().isOpen() || (getDropBoxOpenDate() != null && !getDropBoxOpenDate().equals("")))
						);
			}
		} catch (Exception l_e) {
			WebuiLog.logError("BasicInfoAction:81",
			        "Got exception creating JSON for dropbox edit screen", l_e);
		}
		return l_json;
	}

	/**
	 * Validate inputs and go to the next step
	 *
	 * @return The next step if validate succeeds, the current step if validate fails
	 */
	public String doNext() {
		// Any result other than SUCCESS, compared case-insensitively, is the page name to return
		// to.
		String l_valid = validateInputs();
		if (!SUCCESS.equalsIgnoreCase(l_valid)){
			return l_valid;
		}

		return "submittersPage";
	}

	@SuppressWarnings("deprecation")
    public String validateInputs() {
		// Checks run in order: the title, the cleaned name, the duplicate directory (wizard only),
		// then the dates; the first failure sets the error message and returns its page.
		if (getDropBoxTitle() == null || getDropBoxTitle().length() == 0) {
			setErrorMessageInternal(getText("XY_MUST_SPECIFY_DROPBOX_TITLE"));
			return "basicInfoPage";
		}

		// strip invalid chars (including extra whitespace) and don't allow null dropbox names
		String l_newName = getDropBoxTitle();
		l_newName = l_newName.trim();
		// Keeps the trimmed text so the flag below reflects only characters removed by cleaning;
		// for example "  Reports  " trims to "Reports", cleaning leaves it, and the flag stays
		// false.
		String l_unfixedName = l_newName;
		l_newName = FileSystemUtil.removeInvalidEntryNameCharacters(l_newName);
		l_newName = l_newName.trim();

		if ("".equals(l_newName)) {
			setErrorMessageInternal(getText("FILE_NAME_NOT_NULL"));
			return "basicInfoPage";
		}

		// if the name has changed, we want to set the name changed flag
		setIsNameChanged(!l_newName.equals(l_unfixedName));
		setDropBoxTitle(l_newName);

		// Only in wizard mode: looks up the path made from the current entry name, "/" and the
		// directory name derived from the title, and fails if any entry already exists there.
		if(isWizardMode()) {

			try {
				// make sure the dropbox directory won't be a duplicate
				String l_dirname = DropBox.getDropBoxDirName(getDropBoxTitle());
				FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getEntry().getName() +  "/" + l_dirname, false, getContext());
				if (l_entry != null) {
					setErrorMessageInternal(getText("DIRECTORY_EXISTS"));
					return "basicInfoPage";
				}
			} catch  (BridelinException l_xe) {
				setErrorMessageInternal(getText("UNKNOWN_ERROR"));
				WebuiLog.logError("BasicInfoAction:152", "Error checking that dropbox title doesn't already exist", l_xe);
				return "error";
			}

		}

		String l_dropBoxOpenDate = getDropBoxOpenDate();
		String l_dropBoxCloseDate = getDropBoxCloseDate();

		// Both dates are optional; a null or blank string leaves its timestamp null and skips
		// parsing.
		if( l_dropBoxOpenDate != null || l_dropBoxCloseDate != null )
		{   // make sure dates are in correct format and parse them if they are
			Timestamp l_openTimestamp =  null;
			Timestamp l_closeTimestamp =  null;
			try {
				// parse and validate the dates
				long l_oneHourInMilliseconds = 3600 * 1000;
				if( l_dropBoxOpenDate != null && l_dropBoxOpenDate.trim().length() > 0 ) {
					l_openTimestamp = FileManagerUtil.parseCalendarInputString(l_dropBoxOpenDate, getDateFormat());
					if( l_openTimestamp == null ) {
						setErrorMessageInternal(getText("XY_ERROR_DROPBOX_DATE"));
						return "basicInfoPage";
					}
					// The hour field is added to the parsed date as whole hours, so an hour of
					// "14" adds 14 × 3,600,000 = 50,400,000 ms.
					long l_openHourInMilliseconds = Long.parseLong(getDropBoxOpenHour()) * l_oneHourInMilliseconds;
					l_openTimestamp = new Timestamp( l_openTimestamp.getTime() + l_openHourInMilliseconds );
				}

				if( l_dropBoxCloseDate != null && l_dropBoxCloseDate.trim().length() > 0 ) {
					l_closeTimestamp = FileManagerUtil.parseCalendarInputString(l_dropBoxCloseDate, getDateFormat());
					if( l_closeTimestamp == null ) {
						setErrorMessageInternal(getText("XY_ERROR_DROPBOX_DATE"));
						return "basicInfoPage";
					}
					long l_closeHourInMilliseconds = Long.parseLong(getDropBoxCloseHour()) * l_oneHourInMilliseconds;
					l_closeTimestamp = new Timestamp( l_closeTimestamp.getTime() + l_closeHourInMilliseconds );
				}
			} catch( com.bridelin.webui.WUIInvalidCalendarDateException l_icde ) {
				setErrorMessageInternal(getText("XY_ERROR_DROPBOX_DATE"));
				return "basicInfoPage";
			} catch( BridelinException l_xe) {
				setErrorMessageInternal(getText("UNKNOWN_ERROR"));
				WebuiLog.logError("BasicInfoAction:141", "Error validating DropBox open date", l_xe);
				return "error";
			}
			// Only an open time strictly after the close time is rejected; equal times pass.
			if( l_openTimestamp != null && l_closeTimestamp != null
			&& l_openTimestamp.after( l_closeTimestamp ) ) {
				setErrorMessageInternal(getText("XY_ERROR_DROPBOX_DATE_ORDER"));
				return "basicInfoPage";
			}
			// If close time is set, confirm that it is not in the past.
			// For the check that the close date has passed, allow up to a minute of wiggle room.
			if( l_closeTimestamp != null ) {
				long l_oneMinuteInMilliseconds = 60 * 1000;
				// The close time must fall at least one minute after now, so a close time 30
				// seconds away is rejected as past.
				Timestamp l_currentTimeAdjusted = new Timestamp( System.currentTimeMillis() + l_oneMinuteInMilliseconds );
				if( l_closeTimestamp.before( l_currentTimeAdjusted ) ) {
					setErrorMessageInternal(getText("XY_ERROR_DROPBOX_PAST_DATE"));
					return "basicInfoPage";
				}
			}
		}

		return SUCCESS;
	}

	public String getJspPath() {
		// The launch confirmation takes precedence over both wizard and edit layouts.
		if (isDisplayLaunch()) {
			return "/WEB-INF/webview/modal/confirm.jsp";
		} else {
			return "/WEB-INF/webview/xmodule/dropBoxBasicInfo.jsp";
		}
	}

	public XModuleButton[] getButtons() {
		// The wizard shows Next, Cancel and Finish; edit mode returns null, giving no bottom
		// button panel.
		if (isDisplayLaunch()) {
			return getLaunchButtons();
		} else if (isWizardMode()) {
			return new XModuleButton[] {
					new XModuleButton(getText("NEXT"), true, XModuleButton.Section.RIGHT,
							"this.submit({\"action:dropBoxBasicInfo!doNext\":true})"),
					new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT,
							"this.cancel();"),
					new XModuleButton(getText("FINISH"), false, XModuleButton.Section.RIGHT,
							"this.submit();") };
		} else {
			return null;
		}
	}

	public String getDropBoxStatus() throws BridelinException {
		// Variables for the status string
		DropBoxConfig l_boxConfig = getDropBox().getConfig();
		String l_userID = l_boxConfig.getStatusChangedByPrincipalID();

		UserBase l_user = null;
		// The user is looked up only when a changer is recorded; otherwise the "who" part stays
		// the system display name.
		if (l_userID != null) {
			l_user = WorkflowWebuiCommon
					.findUserCached(l_boxConfig.getStatusChangedByPrincipalID());
		}

		String l_access = getText("XM_TEXT_DROPBOX_CLOSED");
		String l_who = getText("XM_SYSTEM_DISPLAY_NAME");
		String l_when = "";

		if (l_boxConfig.isOpen()) {
			l_access = getText("XM_TEXT_DROPBOX_OPENED");
		}

		if (l_user != null) {
			l_who = l_user.getDisplayName() + " (" + l_user.getID() + ")";
		}

		// With no status change time the entry's creation time is shown instead; a formatting
		// failure is logged and leaves the time as "".
		if (l_boxConfig.getStatusChangedTime() != null) {
			try {
				l_when = getDateFormat().format(
						l_boxConfig.getStatusChangedTime());
			} catch (BridelinException l_xe) {
				WebuiLog.logError("BasicInfoAction:194",
						"Exception constructing dropbox status string", l_xe);
			}
		}
		// Without a status change time
		// use the time the entry was created
		else {
			try {
				l_when = getDateFormat()
						.format(getEntry().getCreationTimestamp());
			} catch (BridelinException l_xe) {
				WebuiLog.logError("BasicInfoAction:200",
						"Exception constructing dropbox status string", l_xe);
			}
		}

		// The message arguments are, in order, the open or closed text, the time, and who changed
		// it.
		return getText("XM_TEXT_DROPBOX_STATUS", new String[] { l_access,
				l_when, l_who });
	}

	public String getDropBoxUrl() throws BridelinException {
		return getFullWebdavURL(getEntry().getName());
	}

	public String getTitle() {
		String l_title = null;
		// Same mode precedence as the JSP path: confirmation, then wizard, then the edit title
		// naming the dropbox.
		if (isDisplayLaunch()) {
			l_title = getText("XM_DROPBOX_CONFIRMATION");
		} else if (isWizardMode()) {
			l_title = getText("XM_TEXT_NEW_DROPBOX");
		} else {
			l_title = getText("XM_TEXT_DROPBOX_EDIT_DETAILS",
					new String[] { getDropBoxTitle() });
		}
		return l_title;
	}
}
