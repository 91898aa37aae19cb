/*
 * Drives both a wizard that creates a dropbox and a page that edits an existing one's settings and
 * member lists. execute prepares the page; in edit mode seedData loads the box through adminLoad,
 * which insists the current principal is an admin, and copies its config into the form fields.
 * save asks the subclass's validateInputs first, then either builds a fresh DropBoxConfig and
 * creates the box under the current directory entry, or reloads the box and applies the form
 * fields plus member additions and removals. In both modes it then starts the box's workflow and
 * sets a client callback. Form values live in fields filled through the setters, while m_box is
 * shared by save, seedData, getDropBox, getConfirmMessage and getPopupUrl.
 */
package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.dropbox.DropBoxConfig;
import com.bridelin.webview.dropbox.DropBoxException;
import com.bridelin.webview.dropbox.DropBoxWorkflowManager;
import com.bridelin.webview.dropbox.view.ViewDropBox;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract base for the dropbox pages: subclasses supply doNext and validateInputs, and everything
 * else about loading, saving and the wizard flow is shared here.
 */
public abstract class DropBoxAction extends ModuleResult
{
	/**
	 * Action names used to build page URLs; getAddDropBoxURL starts the wizard at the basic-info
	 * path.
	 */
	public static final String ACTION_PATH_BASICINFO = "dropBoxBasicInfo";
	public static final String ACTION_PATH_SUBMITTERS = "dropBoxSubmitters";
	public static final String ACTION_PATH_ADMINS = "dropBoxAdmins";
	
	// The names of the pages
	public static final String RESULT_BASICINFO = "basicInfoPage";
	public static final String RESULT_SUBMITTERS = "submittersPage";
	public static final String RESULT_ADMINS	= "adminsPage";
	
	public static final String HELP_FILE_CREATE_DROPBOX = "admin_dropbox.htm";

	public static final String HELP_FILE_MANAGE_DROPBOX = "manage_dropbox.htm";

	public static final String FORM_NAME           = "addMemberForm";

	/*
	 * Passed Values
	 */
	private boolean m_isWizardMode = false;
	/**
	 * Carried through getPassThruParams and picks the warning variant of the confirmation text in
	 * getConfirmMessage.
	 */
	private boolean m_isNameChanged = false;
	private String m_dropBoxTitle = null;
	private String m_dropBoxDescription = null;
	/**
	 * Date strings are parsed with getDateFormat(); the hour strings must be integers because they
	 * are fed to Integer.parseInt as HOUR_OF_DAY.
	 */
	private String m_dropBoxOpenDate = null;
	private String m_dropBoxCloseDate = null;
	private String m_dropBoxOpenHour = null;
	private String m_dropBoxCloseHour = null;
	/**
	 * Current member lists; in edit mode seedData fills them from the stored config, and
	 * updateSubmitters/updateAdmins build the saved lists from them.
	 */
	private String[] m_dropBoxSubmitters = null;
	private String[] m_dropBoxAdmins = null;
	
	/**
	 * Exact-match IDs to drop from the current lists; no trimming is applied to these.
	 */
	private String[] m_submitterIDsToRemove = null;
	private String[] m_adminIDsToRemove = null;
	/**
	 * Comma-separated IDs to add; each piece is trimmed before use.
	 */
	private String m_memberIDsToAdd = null;
	private String m_adminIDsToAdd = null;
	
	/**
	 * Null until save or seedData loads or creates a box; getConfirmMessage and getPopupUrl
	 * dereference it, so they rely on a prior successful save.
	 */
	private DropBox m_box = null;
	
	/**
	 * Set only after a wizard save completes, so the launch step is shown just for newly created
	 * boxes.
	 */
	private boolean m_displayLaunch = false;
	
	public static String getEditDropBoxURL(String p_entryName)
	{
		// Edit URLs carry the current action's security token, so this needs a current action to
		// exist.
		return getActionPath(p_entryName, "editDropBox", BridelinAction.getCurrentAction().getSecurityToken());
	}
	
	public static String getAddDropBoxURL(String p_entryName)
	{
		// The appended flag reaches setIsWizardMode, which switches execute, save, getTitle and
		// error display to creation behaviour.
		return getActionPath(p_entryName, ACTION_PATH_BASICINFO, BridelinAction.getCurrentAction().getSecurityToken())+"&isWizardMode=true";
	}
	
	public String execute()
	{		
		setPostback(false);
		if(isWizardMode())
			setHelpFile(HELP_FILE_CREATE_DROPBOX);
		else
		{
			setHelpFile(HELP_FILE_MANAGE_DROPBOX);
			// Only edit mode loads stored data; in wizard mode there is no box yet, so the form
			// starts from the submitted values.
			seedData();
		}
		
		return "success";
	}

	/**
	 * Validates the inputs, creates or updates the dropbox and starts its workflow.
	 */
	public String save() throws BridelinException
	{
		// Any result other than "success" is returned unchanged, letting a subclass route back to
		// its own page without touching storage.
		String l_valid = validateInputs();
		if(!"success".equals(l_valid))
			return l_valid;
		
		if(isWizardMode())
		{
			// The wizard sets no admin principals here; only the submitters from the form go into
			// the new config.
			DropBoxConfig l_dropBoxConfig = new DropBoxConfig();
			l_dropBoxConfig.setTitle(getDropBoxTitle());
			l_dropBoxConfig.setDescription(getDropBoxDescription());
			l_dropBoxConfig.setOpenTime(getOpenTimestamp());
			l_dropBoxConfig.setCloseTime(getCloseTimestamp());
			l_dropBoxConfig.setSubmitterPrincipals(getDropBoxSubmitters());
			
			try
			{
				// A dropbox can only be created inside a directory entry; any other entry ends the
				// save with a generic error.
				if(!(getEntry() instanceof FileSystemDirectory))
				{
					setErrorMessageInternal(getText("UNKNOWN_ERROR"));
					WebuiLog.logError("DropBoxAction:116","DropBox parent is not a directory");
					return "error";
				}
					
				// The box is named after its title; DuplicateEntryException below covers a title
				// that already exists in the directory.
				m_box = DropBox.create(getDropBoxTitle(), (FileSystemDirectory)getEntry(), l_dropBoxConfig, getVServer(), getContext());
			}
			catch (EntryPermissionException l_epe)
			{
				setErrorMessageInternal(getText("XM_ERROR_NOT_ALLOWED_TO_CREATE_DROPBOX"));
				return "error";
			}
			catch (DropBoxException l_dbe)
			{
				setErrorMessageInternal(getText("XM_ERROR_COULD_NOT_FIND_DROPBOX"));
				return "error";
			}
			catch (DuplicateEntryException l_dee)
			{
				setErrorMessageInternal(getText("XM_ERROR_DROPBOX_ALREADY_EXISTS"));
				return "error";
			}
			catch(EntryLockedException l_ele)
			{
				setErrorMessageInternal(getText("ENTRY_LOCKED"));
				return "error";
			}
			catch (BridelinException l_xe)
			{
				setErrorMessageInternal(getText("UNKNOWN_ERROR"));
				WebuiLog.logError("DropBoxAction:119","Got unexpected exception creating dropbox",l_xe);
				return "error";
			}
		}
		else
		{
			try
			{
				// Reloading through adminLoad re-checks admin rights at save time, so a user who
				// lost rights gets the not-allowed message rather than an update.
				m_box = adminLoad();
				DropBoxConfig l_dropBoxConfig = m_box.getConfig();
				
				l_dropBoxConfig.setTitle(getDropBoxTitle());
				l_dropBoxConfig.setDescription(getDropBoxDescription());
				l_dropBoxConfig.setOpenTime(getOpenTimestamp());
				l_dropBoxConfig.setCloseTime(getCloseTimestamp());
				// Members are recomputed from the current list minus removals plus additions, so
				// the page only has to post the changes.
				l_dropBoxConfig.setSubmitterPrincipals(updateSubmitters());
				l_dropBoxConfig.setAdminPrincipals(updateAdmins());
				m_box.save(l_dropBoxConfig,getContext());
			}
			catch (EntryPermissionException l_epe)
			{
				setErrorMessageInternal(getText("XM_ERROR_NOT_ALLOWED_TO_UPDATE_DROPBOX"));
				return "error";
			}
			catch (DropBoxException l_dbe)
			{
				setErrorMessageInternal(getText("XM_ERROR_COULD_NOT_FIND_DROPBOX"));
				return "error";
			}
			catch (BridelinException l_xe)
			{
				setErrorMessageInternal(getText("UNKNOWN_ERROR"));
				WebuiLog.logError("DropBoxAction:154","Got unexpected exception saving existing dropbox",l_xe);
				return "error";
			}
		}
		
		//start the workflow
		try
		{
			// Reached only after a successful create or update, so the workflow always starts on a
			// persisted box.
			DropBoxWorkflowManager.startWorkflow(m_box, getContext());
		}
		catch (BridelinException l_xe)
		{
			setErrorMessageInternal(getText("UNKNOWN_ERROR"));
			WebuiLog.logError("DropBoxAction:165","Got unexpected exception starting workflow on dropbox",l_xe);
			return "error";
		}

		if(isWizardMode())
		{
			// On success the wizard switches to the launch view and its callback refreshes the
			// client application.
			m_displayLaunch = true;
    		setCallback("function() {" +
    				"   xy.app.refresh(); " +
    				" }");
		}
		else
		{
			setCallback("function() {" +
	    			"   this.displaySuccess("+JSONObject.quote(getText("XM_TEXT_DROPBOX_MODIFIED"))+");"+
	    		"}");
			// Reloading after the save refills the form from what was actually stored, including
			// the hour values derived from the saved timestamps.
			seedData();
		}
		
		return "success";
	}
	
	public Map<String, String> getHours()
	{
		return WebviewUtil.getHours();
	}

	/**
	 * Sets the error message and, in wizard mode, shows it in the module.
	 */
	@Override
	public void setErrorMessageInternal(String p_error)
	{
		// In wizard mode a callback is set that shows the error inside the module, replacing any
		// callback set earlier; in edit mode only the base behaviour applies.
		super.setErrorMessageInternal(p_error);
		
		if(isWizardMode())
		{
			setCallback("function() {" +
	    			"this.displayErrorInModule(" + JSONObject.quote(p_error) + "); " +
	    			"}");
		}
	}
	
	/**
	 * Get the title for this module
	 */
	@Override
	public String getTitle()
	{
		// Edit mode puts the branding text and the box title into the page title, so
		// getDropBoxTitle should already be filled by seedData.
		if(isWizardMode())
			return getText("XM_TEXT_NEW_DROPBOX");
		else
			return getText("XM_PAGE_TITLE_VIEW_DROPBOX", new String[] { getBrandingText(), getDropBoxTitle() });
	}
	
	public abstract String doNext();
	
	public abstract String validateInputs() throws BridelinException;
	
	/* ---------------------------------------------------------------------------
	 *                           Getters and Setters
       --------------------------------------------------------------------------- */
	public boolean isWizardMode() { return m_isWizardMode; }
	public void setIsWizardMode(boolean p_mode) { m_isWizardMode = p_mode; }

	public boolean isNameChanged() { return m_isNameChanged; }
	public void setIsNameChanged(boolean p_mode) { m_isNameChanged = p_mode; }
	
	public String getDropBoxTitle() { return m_dropBoxTitle; }
	public void setDropBoxTitle(String p_dropBoxTitle) { m_dropBoxTitle = p_dropBoxTitle; }

	public String getDropBoxDescription() { return m_dropBoxDescription; }
	public void setDropBoxDescription(String p_dropBoxDescription) { m_dropBoxDescription = p_dropBoxDescription; }
	
	public String getDropBoxOpenDate() { return m_dropBoxOpenDate; }
	public void setDropBoxOpenDate(String p_dropboxOpenDate) { m_dropBoxOpenDate = p_dropboxOpenDate; }
	
	public String getDropBoxCloseDate() { return m_dropBoxCloseDate; }
	public void setDropBoxCloseDate(String p_dropboxCloseDate) { m_dropBoxCloseDate = p_dropboxCloseDate; }
	
	public String getDropBoxOpenHour() { return m_dropBoxOpenHour; }
	public void setDropBoxOpenHour(String p_dropboxOpenHour) { m_dropBoxOpenHour = p_dropboxOpenHour; }
	
	public String getDropBoxCloseHour() { return m_dropBoxCloseHour; }
	public void setDropBoxCloseHour(String p_dropboxCloseHour) { m_dropBoxCloseHour = p_dropboxCloseHour; }
	
	public String[] getDropBoxSubmitters() { return m_dropBoxSubmitters; }
	public void setDropBoxSubmitters(String[] p_dropboxSubmitters) { m_dropBoxSubmitters = p_dropboxSubmitters; }

	public String[] getDropBoxAdmins() { return m_dropBoxAdmins; }
	public void setDropBoxAdmins(String[] p_dropboxAdmins) { m_dropBoxAdmins = p_dropboxAdmins; }
	
	public String[] getSubmitterIDsToRemove() { return m_submitterIDsToRemove; }
	public void setAdminIDsToRemove(String[] p_ids) { m_adminIDsToRemove = p_ids; }
	
	public String[] getAdminIDsToRemove() { return m_adminIDsToRemove; }
	public void setSubmitterIDsToRemove(String[] p_ids) { m_submitterIDsToRemove = p_ids; }
	
	public String getDropBoxMemberIDsToAdd() { return m_memberIDsToAdd; }
	public void setDropBoxMemberIDsToAdd(String p_ids) { m_memberIDsToAdd = p_ids; }
	
	public String getDropBoxAdminIDsToAdd() { return m_adminIDsToAdd; }
	public void setDropBoxAdminIDsToAdd(String p_ids) { m_adminIDsToAdd = p_ids; }
	
	/**
	 * Loads lazily through seedData, which also overwrites the form fields with stored values; if
	 * loading fails an error is set and null can still be returned.
	 */
	public DropBox getDropBox()
	{
		if(m_box == null)
			seedData();
		
		return m_box;
	}
	
	public Map<String, Object> getPassThruParams()
	{
		// The title is passed on with invalid entry-name characters removed and trimmed, so later
		// steps see the name the entry will actually get.
		Map<String, Object> l_ret = new HashMap<String, Object>(9);
		l_ret.put("entryName", getEntryName());
		l_ret.put("dropBoxTitle", FileSystemUtil.removeInvalidEntryNameCharacters(getDropBoxTitle()).trim());
		l_ret.put("dropBoxDescription", getDropBoxDescription());
		l_ret.put("dropBoxOpenDate", getDropBoxOpenDate());
		l_ret.put("dropBoxCloseDate", getDropBoxCloseDate());
		l_ret.put("dropBoxOpenHour", getDropBoxOpenHour());
		l_ret.put("dropBoxCloseHour", getDropBoxCloseHour());
		l_ret.put("dropBoxSubmitters", getDropBoxSubmitters());
		l_ret.put("dropBoxAdmins", getDropBoxAdmins());
		l_ret.put("nameChanged", isNameChanged());
		return l_ret;
	}
	
	public boolean isDisplayLaunch() { return m_displayLaunch; }
	
	public String getConfirmMessage()
	{
		// Reads the title back from the saved config rather than the form, so it reflects what the
		// box was created with.
		if(isNameChanged())
			return getText("XM_DROPBOX_CREATED_WITH_WARNING",new String[] {m_box.getConfig().getTitle()});
		
		return getText("XM_DROPBOX_CREATED",new String[] {m_box.getConfig().getTitle()});
	}

	public String getFormName() { return FORM_NAME; }
	
	/**
	 * Example: submitters {a,b,c}, removals {b}, additions " c, d" gives a and c kept, then "c"
	 * skipped as already present and "d" added, so the result is {a,c,d}. Duplicates among the
	 * existing entries are not removed.
	 */
	protected String[] updateSubmitters()
	{
		List<String> l_deletedSubmitters = (getSubmitterIDsToRemove() == null ? new ArrayList<String>(): Arrays.asList(getSubmitterIDsToRemove())); 
		
		ArrayList<String> l_submitterList = new ArrayList<String>();
		if(getDropBoxSubmitters() != null)
		{
			for(String l_submitterID : getDropBoxSubmitters())
			{
				if(!l_deletedSubmitters.contains(l_submitterID))
					l_submitterList.add(l_submitterID);
			}
		}
		
		//Now we add the new IDs, skipping duplicates.
		if(getDropBoxMemberIDsToAdd() != null && getDropBoxMemberIDsToAdd().trim().length() > 0)
		{
			String[] l_newPrincipals = getDropBoxMemberIDsToAdd().split(",");
			for(String l_submitterID : l_newPrincipals)
			{
				if(!l_submitterList.contains(l_submitterID.trim()))
					l_submitterList.add(l_submitterID.trim());
			}
		}
		
		return l_submitterList.toArray(new String[l_submitterList.size()]); 
	}
	
	/**
	 * Same merge as updateSubmitters, applied to admins: removals are exact matches, additions are
	 * comma-split, trimmed and skipped when already present.
	 */
	protected String[] updateAdmins()
	{
		List<String> l_deletedAdmins = (getAdminIDsToRemove() == null ? new ArrayList<String>(): Arrays.asList(getAdminIDsToRemove())); 
		
		ArrayList<String> l_adminList = new ArrayList<String>();
		if(getDropBoxAdmins() != null)
		{
			for(String l_adminID : getDropBoxAdmins())
			{
				if(!l_deletedAdmins.contains(l_adminID))
					l_adminList.add(l_adminID);
			}
		}
		
		//Now we add the new IDs, skipping duplicates.
		if(getDropBoxAdminIDsToAdd() != null && getDropBoxAdminIDsToAdd().trim().length() > 0)
		{
			String[] l_newPrincipals = getDropBoxAdminIDsToAdd().split(",");
			for(String l_adminID : l_newPrincipals)
			{
				if(!l_adminList.contains(l_adminID.trim()))
					l_adminList.add(l_adminID.trim());
			}
		}
		
		return l_adminList.toArray(new String[l_adminList.size()]); 
	}
	
	/**
	 * Returns an empty string when the box entry can't be resolved; the failure is only logged, so
	 * the launch button still renders.
	 */
	protected String getPopupUrl()
	{
		String l_ret = "";
		try
		{
			l_ret = getUrlFactory().getViewDropBoxURL(m_box.getEntry(getContext()).getName());
		}
		catch (BridelinException l_exBridelin)
		{
			WebviewUtil.log("DropboxAction:355", l_exBridelin);
		}
		
		return l_ret;
	}
	
	protected XModuleButton[] getLaunchButtons()
	{
		// The popup URL is quoted with javascriptString before being placed in the window.open
		// script; both buttons hide the module afterwards.
		XModuleButton launch = new XModuleButton(getText("XM_LAUNCH"), true, XModuleButton.Section.RIGHT,
				"window.open("+javascriptString(getPopupUrl())+", \"_blank\");"+
				"this.hide();");
		XModuleButton exit   = new XModuleButton(getText("XM_EXIT"), true, XModuleButton.Section.RIGHT,
				"this.hide();");
		return new XModuleButton[] { launch, exit };
	}
	
	/**
	 * Load the data as an administrator.
	 * 
	 * @return DropBox the dropBox being loaded
	 */
	private DropBox adminLoad() throws BridelinException, EntryPermissionException
	{
		// A missing box is reported the same way as a non-admin user, as an
		// EntryPermissionException.
		DropBox l_dropBox = ViewDropBox.loadDropBox(this);
		if(l_dropBox != null && l_dropBox.isAdmin(getUserBase().getPrincipalID()))
			return l_dropBox;
		else
			throw new EntryPermissionException(getVServer(), getEntryName(), getContext());
	}
	
	/**
	 * Returns null when the open date is blank or fails to parse (logged). Hour is applied only
	 * when both a parsed calendar and a non-empty hour exist; a non-numeric hour raises
	 * NumberFormatException, which is not caught here.
	 */
	private Timestamp getOpenTimestamp()
	{
		Timestamp l_openDate = null;
		try
		{	
			Calendar l_openCalendar = null;
			if(getDropBoxOpenDate() != null && !getDropBoxOpenDate().equals("")) {
				l_openCalendar = FileManagerUtil.parseCalendarInputStringToCalendar(getDropBoxOpenDate(), getDateFormat());
				if(l_openCalendar != null && getDropBoxOpenHour() != null && !getDropBoxOpenHour().equals(""))
					l_openCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getDropBoxOpenHour()));
			}
			
			if(l_openCalendar != null)
				l_openDate = new Timestamp(l_openCalendar.getTimeInMillis());
		}
		catch (WUIInvalidCalendarDateException l_icde)
		{
			WebuiLog.logError("DropBoxAction:450","Error encountered parsing dropbox open date",l_icde);
		}
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("DropBoxAction:452","Error encountered creating dropbox open timestamp",l_xe);
		}
		
		return l_openDate;
	}
	
	/**
	 * Builds the close time the same way as the open time and then adjusts it against the open
	 * time, so both rely on the same date format and hour rules.
	 */
	private Timestamp getCloseTimestamp()
	{
		Timestamp l_closeDate = null;
		try
		{	
			Calendar l_closeCalendar = null;
			if(getDropBoxCloseDate() != null && !getDropBoxCloseDate().equals("")) {
				l_closeCalendar = FileManagerUtil.parseCalendarInputStringToCalendar(getDropBoxCloseDate(), getDateFormat());
				if(l_closeCalendar != null && getDropBoxCloseHour() != null && !getDropBoxCloseHour().equals(""))
					l_closeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getDropBoxCloseHour()));
			}
			
			if(l_closeCalendar != null)
				l_closeDate = new Timestamp(l_closeCalendar.getTimeInMillis());
		}
		catch (WUIInvalidCalendarDateException l_icde)
		{
			WebuiLog.logError("DropBoxAction:475","Error encountered parsing dropbox close date",l_icde);
		}
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("DropBoxAction:477","Error encountered creating dropbox close timestamp",l_xe);
		}
		
		//If close time is within 60 seconds after open time, push it back a minute.
		long l_oneMinuteInMilliseconds = 60*1000;
		// The open timestamp is parsed again here. Example: open 09:00:00 and close 09:00:30
		// differ by 30000 ms, which is at most 60000, so close becomes 09:01:30. A close before
		// open also matches, and is moved only one minute later.
		Timestamp l_openDate = getOpenTimestamp();
		if(l_openDate != null && l_closeDate != null)
		{
			if(l_closeDate.getTime() - l_openDate.getTime() <= l_oneMinuteInMilliseconds)
				l_closeDate = new Timestamp(l_closeDate.getTime() + l_oneMinuteInMilliseconds);
		}
		
		return l_closeDate;
	}
	
	/**
	 * Seeds the data from the DropBox
	 * 
	 */
	private void seedData()
	{
		try
		{
			m_box = adminLoad();
			if(m_box != null)
			{
				DropBoxConfig l_boxConfig = m_box.getConfig();
				
				setDropBoxTitle(l_boxConfig.getTitle());
				setDropBoxDescription(l_boxConfig.getDescription());
				// Dates are written with the same date format used for parsing, so a loaded value
				// can be saved back unchanged.
				setDropBoxOpenDate(FileManagerUtil.getCalendarString(l_boxConfig.getOpenTime(),getDateFormat()));
				setDropBoxCloseDate(FileManagerUtil.getCalendarString(l_boxConfig.getCloseTime(),getDateFormat()));
				
				if(l_boxConfig.getOpenTime() != null)
				{
					// The hour is read in the date format's time zone so the hour field agrees
					// with the date string shown beside it.
					Calendar l_calendar = Calendar.getInstance(getDateFormat().getTimeZone());
					l_calendar.setTime(l_boxConfig.getOpenTime());
					
					// Stored without padding, for example "9", matching what Integer.parseInt
					// reads back on save.
					setDropBoxOpenHour("" + l_calendar.get(Calendar.HOUR_OF_DAY));
				}

				if(l_boxConfig.getCloseTime() != null)
				{
					Calendar l_calendar = Calendar.getInstance(getDateFormat().getTimeZone());
					l_calendar.setTime(l_boxConfig.getCloseTime());
					
					setDropBoxCloseHour("" + l_calendar.get(Calendar.HOUR_OF_DAY));
				}

				// The config's arrays become the current lists that the removal and addition
				// fields are applied to on the next save.
				setDropBoxSubmitters(l_boxConfig.getSubmitterPrincipals());
				setDropBoxAdmins(l_boxConfig.getAdminPrincipals());
			}
			else
			{
				//Somehow we didn't find the dropbox we were looking for.
				WebuiLog.logError("DropBoxAction:515", "Entry is not a valid dropbox");
				setErrorMessageInternal(getText("XM_ERROR_COULD_NOT_FIND_DROPBOX"));
			}
		}
		catch (EntryReadException l_ere)
		{
			// Each failure leaves m_box as returned or null and sets a user message instead of
			// throwing, so execute still returns "success" and the page shows the error.
			setErrorMessageInternal(getText("XM_ERROR_COULD_NOT_READ_DROPBOX"));
		}
		catch (EntryPermissionException l_epe)
		{
			WebuiLog.logError("DropBoxAction:542","User does not have admin permissions",l_epe);
			setErrorMessageInternal(getText("XM_ERROR_NOT_ALLOWED_TO_CREATE_DROPBOX"));
		}
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("DropBoxAction:523","Unexpected exception opening dropbox",l_xe);
			setErrorMessageInternal(getText("UNKNOWN_ERROR"));
		}
	}
	
	static
	{
		// Registers this class's version identifier with ClassVersionCache once, when the class is
		// loaded.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/DropBoxAction.java#1 $");
	}
}
