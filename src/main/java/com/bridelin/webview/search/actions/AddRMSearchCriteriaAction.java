package com.bridelin.webview.search.actions;

import com.opensymphony.xwork2.ActionContext;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.search.rm.RecordQueryGroup;
import com.bridelin.webview.search.rm.criteria.InvalidCriteriaOperator;
import com.bridelin.webview.search.rm.criteria.InvalidCriteriaValue;
import com.bridelin.webview.search.rm.criteria.RecordCriteria;
import com.bridelin.webview.search.rm.criteria.RecordCriteriaFactory;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspWriter;

import org.json.JSONObject;

/**
 * Dialog module for building a group of records-management search criteria. A postback re-renders
 * with no JSP and no buttons. A non-postback request renders the full form and sets the client
 * init callback.
 */
public class AddRMSearchCriteriaAction extends ModuleResult {
	public String execute() {
		if (this.isPostback() == false) {
			//set the init function
			this.setCallback("function() {(this.addRMCriteria = new xy.AddRMCriteria(this)).init();}");
		}
		//default action, do nothing
		return SUCCESS;
	}
	
	/**
	 * Adds a criteria of the requested type to the group and redisplays the module.
	 * An unknown type is reported as an action error.
	 */
	public String addCriteria() {
		String l_type = this.getGroupAddType();
		if (l_type == null) {
			//nothing to add
			return SUCCESS;
		}
		// The new criterion's id is the group's current size, so a group holding 3 criteria gives
		// it id "3". getGroup() first builds the group from the request, so existing criteria are
		// counted.
		RecordCriteria l_criteriaInst = this.getCriteriaFactory().createInstance(String.valueOf(this.getGroup().getCriteriaCount()), l_type);
		if (l_criteriaInst == null) {
			this.addActionError(this.getText("RECORD_INVALID_CRITERIA_TYPE", new String[] {l_type}));
			return SUCCESS;
		} else {
			//add the criteria to the group
			this.getGroup().addCriteria(l_criteriaInst);
			// Clearing the postback flag makes execute() set the init callback and makes the JSP
			// path and buttons non-null, so the module redraws with the added row.
			this.setPostback(false);
			return this.execute();
		}
	}

	/**
	 * Add the criteria to the search and return the XModule to the user so they can add
	 * additional criteria
	 */
	public String apply() {
		this.setPostback(false);
		if (this.validateGroup()) {
			// The add-criteria script must be built before setGroup replaces the group. Otherwise
			// the search would receive the new, empty group instead of the one just validated.
			setCallback("function(){" + this.getAddCriteriaScript() + "(this.addRMCriteria = new xy.AddRMCriteria(this)).init();" + "}");
			//create a new group
			this.setGroup(new RecordQueryGroup(this, this.getCriteriaFactory()));
			return SUCCESS;
		} else {
			// On validation errors the module redraws with the same group, so the user can correct
			// the values shown with errors.
			return this.execute();
		}
	}

	public String finish() {
		if (this.validateGroup()) {
			// After a valid save, the criteria are added to the search and the module is hidden
			// instead of reinitialised.
			this.setCallback("function(){" + this.getAddCriteriaScript() + "this.hide();" + "}");
			return SUCCESS;
		} else {
			this.setPostback(false);
			return this.execute();
		}
	}

	public String getTitle() {
		return this.getText("XM_SEARCH_ADD_SEARCH_CRITERIA");
	}

	public String getJspPath() {
		// A postback returns null here and in getButtons(), so only the callback is sent back.
		if (this.isPostback() == false) {
			return "/WEB-INF/webview/xmodule/addrmsearchcriteria.jsp";
		} else {
			return null;
		}
	}

	public XModuleButton[] getButtons() {
		if (this.isPostback() == false) {
			return new XModuleButton[] {new XModuleButton(this.getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"),
									  new XModuleButton(this.getText("XM_BUTTON_SAVE_AND_ADD_MORE"), false, XModuleButton.Section.RIGHT,"this.submit({'action:"+ACTION_PATH+"!apply':true});" ),
									  new XModuleButton(this.getText("SAVE"), true, XModuleButton.Section.RIGHT,
											  "this.submit({'action:" + ACTION_PATH + "!finish':true});")};
		} else {
			return null;
		}
	}

	/**
	 * Gets a JSON object encoding data to send to the client
	 * @return a JSON object encoding configuration data
	 */
	public JSONObject getConfig() {
		JSONObject l_config = new JSONObject();
		try {
			putJsonEntry(l_config, "addCriteriaData", new JSONObject("{\"action:addRMCriteriaModule!addCriteria\" : true}"));
			putJsonEntry(l_config, "operatorDefined", 5);
			putJsonEntry(l_config, "operatorUndefined", 6);
		} catch (Exception l_e) {
			WebviewUtil.log("AddRMSearchCritera:getConfig()", "Error getting page config JSON", l_e);
		}
		return l_config;
	}

	public JSONObject getMessageBundleStrings() {
		JSONObject l_json = new JSONObject();
		try {
			putJsonEntry(l_json, "XM_LABEL_ADD_PROPERTY", this.getText("XM_LABEL_ADD_PROPERTY"));
			putJsonEntry(l_json, "DELETE", this.getText("DELETE"));
		} catch (Exception l_e) {
			WebviewUtil.log("AddRMSearchCritera:getMessageBundleStrings()", "Error getting message bundle strings JSON", l_e);
		}
		return l_json;
	}
	
	/**
	 * @return the criteriaFactory
	 */
	public RecordCriteriaFactory getCriteriaFactory() {
		// Created lazily on first use. If construction fails, the field stays null and the next
		// call tries again, so callers can receive null.
		if (this.m_criteriaFactory == null) {
			try {
				this.m_criteriaFactory = new RecordCriteriaFactory(this);
			} catch (BridelinException l_exBridelin) {
				WebuiLog.logError("AddRMSearchCriteriaAction:54", "Failed to load criteria factory", l_exBridelin);
			}
		}
		return this.m_criteriaFactory;
	}

	/**
	 * @param p_criteriaFactory the criteriaFactory to set
	 */
	public void setCriteriaFactory(RecordCriteriaFactory p_criteriaFactory) {
		this.m_criteriaFactory = p_criteriaFactory;
	}

	public RecordQueryGroup getGroup() {
		// The group is parsed from the request only once. Parse errors become action errors during
		// this first build, and validateGroup() depends on that.
		if (this.m_group == null) {
			try {
				this.m_group = new RecordQueryGroup(this, this.getCriteriaFactory());
				this.m_group.setCriteria(this.parseRequest());
				this.m_group.setOperator(this.getGroupOperator());
			} catch (BridelinException l_exBridelin) {
				// If construction fails, m_group stays null and later callers get null.
				WebuiLog.logError("AddRMSearchCriteriaAction:74", "Failed to create group.", l_exBridelin);
			}
		}
		return this.m_group;
	}

	public void setGroup(RecordQueryGroup p_group) {
		this.m_group = p_group;
	}

	public boolean isHasCriteria() {
		return this.getGroup().getCriteriaCount() > 0;
	}

	public JspWriter getOut() {
		// This assumes the dispatcher has stored a JSP page context in the action context. Outside
		// a JSP render the lookup can be null.
		JspContext l_context = (JspContext)ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.PageContext");
		return l_context.getOut();
	}

	public String getSearchFor() {
		return this.m_searchFor;
	}

	public void setSearchFor(String p_searchFor) {
		this.m_searchFor = p_searchFor;
	}

	public String getGroupAddType() {
		return this.m_groupAddType;
	}

	public void setGroupAddType(String p_groupAddType) {
		this.m_groupAddType = p_groupAddType;
	}

	public String[] getCriteriaID() {
		return this.m_criteriaID;
	}

	public void setCriteriaID(String[] p_criteriaID) {
		this.m_criteriaID = p_criteriaID;
	}

	public String getGroupOperator() {
		return this.m_groupOperator;
	}

	public void setGroupOperator(String p_groupOperator) {
		this.m_groupOperator = p_groupOperator;
	}

	public String getActionPath() {
		return ACTION_PATH;
	}

	/**
	 * Gets the JS call that adds the group's criteria to the search
	 * @return the script, or an empty string if it could not be generated
	 */
	protected String getAddCriteriaScript() {
		String l_return = "";
		try {
			l_return = "this.rmSearch.addCriteria(" + this.getGroup().toJSON().toString() + ");";
		} catch (Exception l_ex) {
			WebuiLog.logError("AddRMSearchCriteria:224", "Failed to generate search", l_ex);
		}
		return l_return;
	}

	/**
	 * Validates the group to check for errors.  If errors arise, they are added as action
	 * errors
	 * @return true if no errors detected, false otherwise
	 */
	protected boolean validateGroup() {
		//get the group - will generate criteria errors if any
		this.getGroup();
		// Only errors recorded so far count. If a group was already built or set, the request is
		// not parsed again.
		return this.getActionErrors().size() == 0;
	}

	/**
	 * Parses the request parameters to create a list of RecordCriteria objects for things
	 * that need to be added to the group
	 * @return a list of criteria parsed from the request
	 * @throws BridelinException
	 */
	@SuppressWarnings("unchecked")
	protected List<RecordCriteria> parseRequest() throws BridelinException {
		String[] l_criteriaID = this.getCriteriaID();
		// The ids default to an empty array, so a request with no criteria yields an empty list.
		List<RecordCriteria> l_vecCriteria = new ArrayList<RecordCriteria>(l_criteriaID.length);
		for (String l_id : l_criteriaID) {
			String l_strType = this.getParam("criteriaReqType" + l_id);
			// Ids are renumbered by position, not taken from the request. For example, request ids
			// {"7","2"} become "0" and "1".
			RecordCriteria l_criteriaInst = this.getCriteriaFactory().createInstance(String.valueOf(l_vecCriteria.size()), l_strType);
			try {
				l_criteriaInst.parseFromRequest();
			} catch (InvalidCriteriaValue l_exInvalidCriteria) {
				this.addActionError(l_exInvalidCriteria.getUserMessage(this));
			} catch (InvalidCriteriaOperator l_exInvalidOperator) {
				this.addActionError(l_exInvalidOperator.getUserMessage(this));
			}
			// Criteria that failed parsing are still kept, so they stay on the form beside their
			// error messages.
			l_vecCriteria.add(l_criteriaInst);
		}
		return l_vecCriteria;
	}
	public static final String ACTION_PATH = "addRMCriteriaModule";

	public static final String VALUE_FOR_RECORDS = "forRecords";
	public static final String VALUE_FOR_FOLDERS = "forFolders";
	public static final String VALUE_FOR_CATEGORY = "forCategory";
	public static final String VALUE_FOR_EVERYTHING = "forEverything";

	private RecordCriteriaFactory m_criteriaFactory = null;
	private RecordQueryGroup m_group;
	private String[] m_criteriaID = new String[0];
	private String m_groupOperator = "CRITERIA_ALL";
	private String m_searchFor = VALUE_FOR_EVERYTHING;
	private String m_groupAddType;
	
	static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/actions/AddRMSearchCriteriaAction.java#1 $");
    }

}
