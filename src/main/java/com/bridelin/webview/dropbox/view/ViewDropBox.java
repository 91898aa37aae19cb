/*
 * Serves a drop box page and its open and close requests for the entry named in the request. Each
 * entry point (execute, doCloseDropBox, doOpenDropBox) first calls loadDropBox to fill m_box, and
 * all later getters read m_box, so they depend on that load having succeeded. Opening and closing
 * are limited to drop box admins; both stamp who changed the status and when into the box config
 * before changing state, and getTitleStatus later reads that stamp back. The JSON config methods
 * give the client page flags, message strings and the action URLs it calls back into.
 */
package com.bridelin.webview.dropbox.view;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.dropbox.DropBoxConfig;
import com.bridelin.webview.dropbox.DropBoxFolder;
import com.bridelin.webview.dropbox.management.EditDropBoxAction;
import com.bridelin.webview.filemanager.actions.FileManagerAction;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.ImageButton;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A file manager action tied to one drop box, which is resolved again on each entry point.
 */
public class ViewDropBox
	extends FileManagerAction
{
	public static final String ACTION_PATH = "viewDropBox";

	/**
	 * Stays null until an entry point loads a box, and stays null if the load fails; getters that
	 * dereference it must only run after a "success" result.
	 */
	private DropBox m_box;

	/**
	 * Resolves the action's entry, or failing that its direct parent, to a drop box, so a request
	 * made on an item directly inside the box still finds it. On any failure it sets an error
	 * message on the action and returns null, so callers only need to test for null.
	 */
	public static DropBox loadDropBox(BridelinAction p_action) {
		try {
			FileSystemEntry l_entry = p_action.getEntry();
			
			// With no entry there is nothing to resolve, and this reports the same "could not
			// find" message as a non-box entry.
			if(l_entry == null) {
				p_action.setErrorMessage(p_action.getText("XM_ERROR_COULD_NOT_FIND_DROPBOX"));
				return null;
			}
			
			//is this the dropbox?
			if(!DropBox.isDropBox(l_entry)) {
				//go up to the parent
				l_entry = FileSystem.getEntry(p_action.getVServer(),FileSystemUtil.getParentFullName(l_entry.getName()), false, getContext());
			}
			
			//after loading we've either gone up one level or stayed the same. Check again
			if(DropBox.isDropBox(l_entry)) {
				// Loads by the resolved entry's full name on the action's virtual server.
				return DropBox.load(l_entry.getName(), p_action.getVServer(), getContext());
			}
			else {
				// Only one parent level is tried, so an entry nested two or more levels below the
				// box ends up here.
				WebviewUtil.log("ViewDropBox:88", "Entry " + l_entry.getName() + " is not a valid dropbox");
				p_action.setErrorMessage(p_action.getText("XM_ERROR_COULD_NOT_FIND_DROPBOX"));
			}
		}
		catch(EntryReadException l_ere) {
			// Read failures get their own message, distinct from the generic unknown error below.
			p_action.setErrorMessage(p_action.getText("XM_ERROR_COULD_NOT_READ_DROPBOX"));
		}
		catch(BridelinException l_xe) {
			WebviewUtil.log("ViewDropBox:96", "Unexpected exception opening dropbox",l_xe);
			p_action.setErrorMessage(p_action.getText("UNKNOWN_ERROR"));
		}
		return null;
	}

	/**
	 * Maps a failed load to "error", so the view only renders with m_box set.
	 */
	public String execute() {
		m_box = loadDropBox(this);
		if(m_box == null) { 
			return "error"; 
		}
		else {
			return "success"; 
		}
	}
	
	/**
	 * The status part is an HTML span, so this title carries markup as well as the plain box
	 * title.
	 */
	public String getViewTitle() {
		return m_box.getConfig().getTitle() + getTitleStatus(); 
	}

	/**
	 * E.g. branding "Portal" and box title "Reports" give "Portal - Reports".
	 */
	public String getTitle() {
		return this.getBrandingText() + " - " + m_box.getConfig().getTitle();
	}

	public String getDescription() { return m_box.getConfig().getDescription(); }

	/**
	 * Checks the request user's principal ID against the box's admin set; needs m_box loaded.
	 */
	public boolean isDropBoxAdmin() {
		return m_box.isAdmin(getUserBase().getPrincipalID());
	}

	/**
	 * Loads the box itself, since this method is reached directly via the "!doCloseDropBox" action
	 * path rather than through execute.
	 */
	public String doCloseDropBox() { 
		try {
			m_box = loadDropBox(this);
			if(m_box == null) { 
				return "error"; 
			}
			DropBoxConfig l_config = m_box.getConfig();
			
			// Non-admins get a not-allowed message and nothing in the config is touched.
			if(isDropBoxAdmin()) {
				// The changer and time are set before close so getTitleStatus can show "closed by"
				// with this user and time.
				l_config.setStatusChangedByPrincipalID(getContext().getContextUser().getPrincipalID());
				l_config.setStatusChangedTime(new Timestamp(System.currentTimeMillis()));
				m_box.close(getContext());
				setMsgStatus(getText("XM_INFO_DROPBOX_CLOSED"));
				return "success";
			}
			else {
				setErrorMessage(getText("XM_ERROR_NOT_ALLOWED_TO_UPDATE_DROPBOX"));
				return "error";
			}
		}
		catch(BridelinException l_xe) {
			WebuiLog.logError("EditDropBoxAction:128","Got exception checking drop box access for close operation", l_xe);
			this.setErrorMessageInternal(this.getText("UNKNOWN_ERROR"));
			return "error";
		}
	}

	/**
	 * Mirrors doCloseDropBox, but also saves the stamped config after opening the box.
	 */
	public String doOpenDropBox() {
		try {
			m_box = loadDropBox(this);
			if(m_box == null) { 
				return "error"; 
			}
			DropBoxConfig l_config = m_box.getConfig();

			if(isDropBoxAdmin()) {
				l_config.setStatusChangedByPrincipalID(getContext().getContextUser().getPrincipalID());
				l_config.setStatusChangedTime(new Timestamp(System.currentTimeMillis()));
				m_box.open(getContext());
				m_box.save(l_config,getContext());
				setMsgStatus(getText("XM_INFO_DROPBOX_OPENED"));
				return "success";
			}
			else {
				setErrorMessage(getText("XM_ERROR_NOT_ALLOWED_TO_UPDATE_DROPBOX"));
				return "error";
			}
		}
		catch(BridelinException l_xe) {
			WebuiLog.logError("ViewDropBox:150","Got exception checking drop box access for open operation", l_xe);
			this.setErrorMessageInternal(this.getText("UNKNOWN_ERROR"));
			return "error";
		}
	}

	/**
	 * Targets doCloseDropBox on this action for the current entry, carrying the security token.
	 */
	public String getCloseDropBoxURL() {
		return BridelinAction.getActionPath(this.getEntryName(),"viewDropBox!doCloseDropBox",this.getSecurityToken());
	}

	public String getOpenDropBoxURL() {
		return BridelinAction.getActionPath(this.getEntryName(),"viewDropBox!doOpenDropBox",this.getSecurityToken());
	}

	/**
	 * Same close and open methods under the openDropBoxReturnToBasicInfo path; static so callers
	 * without this action instance can build them.
	 */
	public static String getCloseDropBoxReturnToBasicInfoURL(String p_entryName, String p_token) {
		return BridelinAction.getActionPath(p_entryName,"openDropBoxReturnToBasicInfo!doCloseDropBox",p_token);
	}

	public static String getOpenDropBoxReturnToBasicInfoURL(String p_entryName, String p_token) {
		return BridelinAction.getActionPath(p_entryName,"openDropBoxReturnToBasicInfo!doOpenDropBox",p_token);
	}

	/**
	 * The open or closed state picks the CSS class. Then a future scheduled change wins over the
	 * last manual change, which wins over a bare label. E.g. an open box with a close time
	 * tomorrow gives "open until <date>"; if that close time has already passed but a changer is
	 * recorded, it gives "opened by <name>, <time>".
	 */
	private String getTitleStatus() {
		String l_startOpenStyle = " <span class=\"statusOpen\">(";
		String l_startClosedStyle = " <span class=\"statusClosed\">(";
		String l_endStyle = ") </span>";
		Timestamp l_currentTime = new Timestamp(System.currentTimeMillis());

		if(m_box.isOpen()) {
			// A close time that is missing or already past is ignored, so the text falls through
			// to the last manual change.
			if(m_box.getConfig().getCloseTime() != null &&  m_box.getConfig().getCloseTime().after(l_currentTime)) {
				String l_closeTime = "";
				try {
					// If formatting fails, the date stays empty but the status text is still
					// returned.
					l_closeTime = getDateFormat().format(m_box.getConfig().getCloseTime());
				}
				catch(BridelinException l_xe) {
					WebuiLog.logError("ViewDropBox:213","Exception constructing dropbox status string",l_xe);
				}
				return l_startOpenStyle + getText("XM_TEXT_DROPBOX_OPEN_UNTIL",new String[] {l_closeTime}) + l_endStyle; 
			}
			else if(m_box.getConfig().getStatusChangedByPrincipalID() != null) { 
				Principal l_user = null; 
				String l_openedTime = "";
				String l_who = "";
				try {
					l_openedTime = getDateFormat().format(m_box.getConfig().getStatusChangedTime());
					// This fixed principal ID is shown as the system display name instead of being
					// looked up.
					if("NO_USER@PUBLIC".equals(m_box.getConfig().getStatusChangedByPrincipalID())) {
						l_who = getText("XM_SYSTEM_DISPLAY_NAME");
					}
					else {
						l_user = PrincipalManager.findPrincipal(m_box.getConfig().getStatusChangedByPrincipalID());
						l_who = l_user.getDisplayName();
					}
				}
				catch(BridelinException l_xe) {
					WebuiLog.logError("ViewDropBox:228","Exception constructing dropbox status string",l_xe);
				}
				return l_startOpenStyle + getText("XM_TEXT_DROPBOX_OPENED_BY",new String[] { l_who, l_openedTime }) + l_endStyle;
			}
			else {
				return l_startOpenStyle + getText("XM_TEXT_DROPBOX_OPENED") + l_endStyle;
			}
		}
		else {
			// Same ordering as the open branch, keyed on the scheduled open time.
			if(m_box.getConfig().getOpenTime() != null &&  m_box.getConfig().getOpenTime().after(l_currentTime)) {
				String l_openTime = "";
				try {
					l_openTime = getDateFormat().format(m_box.getConfig().getOpenTime());
				}
				catch(BridelinException l_xe) {
					WebuiLog.logError("ViewDropBox:245","Exception constructing dropbox status string",l_xe);
				}
				return l_startClosedStyle + getText("XM_TEXT_DROPBOX_CLOSED_UNTIL",new String[] {l_openTime}) + l_endStyle; 
			}
			else if(m_box.getConfig().getStatusChangedByPrincipalID() != null) { 
				Principal l_user = null; 
				String l_closedTime = "";
				String l_who = "";
				try {
					l_closedTime = getDateFormat().format(m_box.getConfig().getStatusChangedTime());
					if("NO_USER@PUBLIC".equals(m_box.getConfig().getStatusChangedByPrincipalID())) {
						l_who = getText("XM_SYSTEM_DISPLAY_NAME");
					}
					else {
						l_user = PrincipalManager.findPrincipal(m_box.getConfig().getStatusChangedByPrincipalID());
						l_who = l_user.getDisplayName();
					}
				}
				catch(BridelinException l_xe) {
					WebuiLog.logError("ViewDropBox:259","Exception constructing dropbox status string",l_xe);
				}
				return l_startClosedStyle + getText("XM_TEXT_DROPBOX_CLOSED_BY",new String[] { l_who, l_closedTime }) + l_endStyle;
			}
			else {
				return l_startClosedStyle + getText("XM_TEXT_DROPBOX_CLOSED") + l_endStyle;
			}		
		}
	}

	@Override
	public JSONObject getConfig() {
		// Any exception is logged and the partly filled config returned, so keys added before the
		// failure remain.
		JSONObject l_config = super.getConfig();
		try {
			l_config.put("isDropBoxAdmin",isDropBoxAdmin());
			l_config.put("isFileGridDisplayed",isFileGridDisplayed());
			l_config.put("closeDropBoxUrl",getCloseDropBoxURL());
			l_config.put("openDropBoxUrl",getOpenDropBoxURL());
			l_config.put("editDropBoxUrl",EditDropBoxAction.getEditDropBoxUrl(getEntryName()));
			l_config.put("emailDropBoxURL",this.getUrlFactory().getEmailDropBoxURL(getEntryName()));
			l_config.put("copyInURL",DropBoxCopyInAction.getCopyInURL(getEntryName()));
			l_config.put("uploadWizardURL",DropBoxUploadWizard.getUploadWizardURL(getEntryName(),getSecurityToken()));
			l_config.put("calendarConfig",getCalendarConfig());
			l_config.put("calendarWidgetDateFormat",this.getCalendarWidgetDateFormat());
			l_config.put("viewMode",getViewMode());
			// Turns off the context menu for the drop box grid.
			l_config.put("contextMenu",false);
		}
		catch(Exception l_ex) {
			WebviewUtil.log("ViewDropBoxAction:99","Error getting page config JSON",l_ex);
		}
		return l_config;	
	}
	
	@Override
	public JSONObject getConfigStrings() {
		JSONObject l_json = super.getConfigStrings();
		try {
			// The literal "{0}" is passed as the entry name, so these URLs carry a placeholder in
			// place of a real entry.
			putJsonEntry(l_json,"uiConfigUrl",BridelinAction.getActionPath("{0}","dropboxFileManagerConfig",this.getSecurityToken()));
			putJsonEntry(l_json,"fileManagerUrl",BridelinAction.getActionPath("{0}",ViewDropBox.ACTION_PATH,this.getSecurityToken()));
			putJsonEntry(l_json,"moveUrl",BridelinAction.getActionPath("{0}","dropBoxMoveFile",this.getSecurityToken()));
		}
		catch(Exception l_ex) {
			WebviewUtil.log("ViewDropBoxAction:113","Error getting page config strings",l_ex);
		}
		return l_json;
	}
	
	@Override
	public JSONObject getMessageBundleStrings() {
		JSONObject l_json = super.getMessageBundleStrings();
		try {
			putJsonEntry(l_json,"XM_BUTTON_APPLY_FILTER",getText("XM_BUTTON_APPLY_FILTER"));
			putJsonEntry(l_json,"XM_LABEL_UPLOAD_FILES_NOW",getText("XM_LABEL_UPLOAD_FILES_NOW"));
			putJsonEntry(l_json,"XM_LABEL_COPY_FILES_NOW",getText("XM_LABEL_COPY_FILES_NOW"));
			putJsonEntry(l_json,"XM_BUTTON_EMAIL",getText("XM_BUTTON_EMAIL"));
			// Reads m_box directly, so a missing box is caught and logged here rather than thrown.
			putJsonEntry(l_json,"pageTitle",m_box.getConfig().getTitle());
		}
		catch(Exception l_ex) {
			WebviewUtil.log("ViewDropBoxAction:297","Error getting message bundle strings",l_ex);
		}
		return l_json;
	}
	
	/**
	 * Admins get the move and delete buttons, each only if the factory returns one; everyone else
	 * gets an empty array.
	 */
	public Button[] getLeftToolbarButtons() throws Exception {
		if(this.isDropBoxAdmin()) {
			ArrayList<Button> l_list = new ArrayList<Button>();
			Button l_button = null;
			
			l_button = this.getButtonFactory().getMoveFileManager();
			if(l_button != null) {
				l_list.add(l_button);
			}
			l_button = this.getButtonFactory().getDeleteFileManager();
			if(l_button != null) {
				l_list.add(l_button);
			}
			// The target array is ImageButton[], so a factory button that is not an ImageButton
			// makes toArray throw ArrayStoreException.
			return l_list.toArray(new ImageButton[l_list.size()]);
		}
		else {
			return new Button[0];
		}
	}
	
	public Button[] getRightToolbarButtons() throws Exception {
		if(this.isDropBoxAdmin()) {
			ArrayList<Button> l_list = new ArrayList<Button>();
			Button l_button = null;
			
			l_button = this.getButtonFactory().getBigRefresh();
			if(l_button != null) {
				l_list.add(l_button);
			}
			// The button is chosen from the config's open flag, so it offers the opposite of the
			// current state.
			l_button = this.getButtonFactory().getOpenOrCloseDropBox(m_box.getConfig().isOpen());
			if(l_button != null) {
				l_list.add(l_button);
			}
			return l_list.toArray(new ImageButton[l_list.size()]);
		}
		else {
			return new Button[0];
		}
	}

	@Override
	public String getGridDataURLRoot() {
		// A null entry name gives a grid data path not bound to any entry.
		return getActionPath(null, "dropboxlistingload", this.getSecurityToken());
	}
	
	/**
	 * Maps each folder's submitter ID to a display name; a repeated submitter just overwrites its
	 * own key. Returns null, not an empty map, when any lookup fails.
	 */
	public Map<String,String> getSubmitters() {
		HashMap<String,String> l_map = new HashMap<String,String>();
		try {
			DropBoxFolder[] l_folders = m_box.getFolders(this.getContext());
			for(DropBoxFolder l_folder : l_folders) {
				Principal l_prin = PrincipalManager.findPrincipal(l_folder.getSubmitter());
				l_map.put(l_folder.getSubmitter(),l_prin.getDisplayName());
			}
			return l_map;
		}
		catch(BridelinException l_xe) {
			WebviewUtil.log("ViewDropBox:357","Exception looking up submitters",l_xe);
			return null;
		} 
	}
	
	public Map<String, String> getHours() {
		return WebviewUtil.getHours();
	}

	public boolean isFileGridDisplayed() {
		// Admins always see the file grid; other users only while the box is open.
		return m_box.isOpen() || this.isDropBoxAdmin();
	}

	public String getViewMode() { return m_viewMode; }
	public void setViewMode(String p_viewMode) { m_viewMode = p_viewMode; }
	/**
	 * Stays empty until setViewMode is called.
	 */
	private String m_viewMode = "";

	public static String getViewDropBoxURL(String p_entryName, String p_stk) {
		// Appends viewMode=true after the action path built for the entry.
		return BridelinAction.getActionPath(p_entryName,ViewDropBox.ACTION_PATH,p_stk) + "&viewMode=true";
	} 
	
	public static String getViewDropBoxURL(String p_entryName) {
		// Takes the token from the current action, so it needs one to exist on this thread.
		return getViewDropBoxURL(p_entryName,BridelinAction.getCurrentAction().getSecurityToken());
	} 
	
	/**
	 * Registers this class's identifier string with ClassVersionCache once, when the class loads.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/view/ViewDropBox.java#1 $");
	}
}
