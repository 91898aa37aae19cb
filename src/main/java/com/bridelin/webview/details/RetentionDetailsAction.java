/*
 * Shows and applies retention settings for one entry through a RetentionModel the action owns.
 * setEntryName passes the entry to the model, and execute seeds the model from that entry.
 * formHandler dispatches the posted action, of which only "applyRetention" is accepted, to
 * doApplyRetention, which writes the settings and re-seeds the model on success. getConfig and
 * getMessageBundleStrings build JSON for the page; they log failures instead of throwing and
 * return whatever entries were added before the error.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.RetentionModel;
import com.bridelin.webview.WebviewUtil;

import java.util.Map;

import org.json.JSONObject;

public class RetentionDetailsAction extends DetailsModuleBase
{
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/RetentionDetailsAction.java#1 $");
	}

	
	public static final String ACTION_PATH = "detailsRetention";
	
	public RetentionDetailsAction()
	{
	}
	
	public String execute()
	{
		try
		{
			if(!isPostback())
				setHelpFile("ret_rules.htm");
			initialize();
			return "success";
		}
		catch(Exception l_ex)
		{
			WebviewUtil.log("RetentionDetailsAction:execute():44", "Exception initializing", l_ex);
			setErrorMessage(getText("XM_ERROR_GENERAL_EXCEPTION"), l_ex);
			setupErrorPageExitButton();
			return "error";
		}
	}
	
	public String getTitle()
	{
		return getText("XM_RETENTION_FOR", new String[]{getHtmlSafeEntryName()});
	}
	
	public String getJspPath()
	{
		if(!isPostback())
			return m_jspPath;
		return null;
	}

	public JSONObject getConfig()
	{
		JSONObject l_config = new JSONObject();
		try{
			putJsonEntry(l_config, "formAction", getActionPath());
			putJsonEntry(l_config, "calendarWidgetDateFormat", getCalendarWidgetDateFormat());
			putJsonEntry(l_config, "canSetRetention", getUiAbilities().canSetRetentionSchedules());
		}catch(Exception l_e){
			WebviewUtil.log("RetentionDetailsAction:getConfig():72", "failed to load JSON config data", l_e);
		}
		return l_config;
	}


	public JSONObject getMessageBundleStrings(){
		JSONObject l_json = new JSONObject();
		try{
			putJsonEntry(l_json, "APPLY", getText("APPLY"));
		}catch(Exception l_e){
			WebviewUtil.log("RetentionDetailsAction:getMessageBundleStrings():82", "failed to load JSON message bundle strings", l_e);
		}
		return l_json;
	}
	
	public String getActionPath()
	{
		return ACTION_PATH;
	}
	
	public RetentionModel getRetentionModel()
	{
		return m_retentionModel;
	}
	
	/**
	 * The model gets the name before the base class does, so both hold the same entry before
	 * execute seeds the model.
	 */
	public void setEntryName(String entry)
	{
		this.getRetentionModel().setEntryName(entry);
		super.setEntryName(entry);
	}
	
	public String getFormAction()
	{
		return ACTION_PATH + "!formHandler";
	}
	
	public String formHandler()
	{
		// A null or unrecognised requested action is logged and answered with "error" without
		// touching the model.
		if("applyRetention".equals(m_requestedAction))
			return doApplyRetention();
		else
		{
			WebviewUtil.log("RetentionDetailsAction:formHandler():145", "Invalid action or no action specified");
			return "error";
		}
	}
	
	public void setRequestedAction(String p_requestedAction) 
	{
		m_requestedAction = p_requestedAction;
	}
	
	public Map<String, String> getHours()
	{
		return WebviewUtil.getHours();
	}
	
	private void initialize() throws BridelinException
	{
		RetentionModel model = getRetentionModel();
		model.seedFromEntry();
	}
	
	private String doApplyRetention()
	{
		try
		{
			// A false result from setRetentionSettings returns "success" without re-seeding or
			// setting a message; a true result counts as success only if the model then reports no
			// error message.
			if(!getRetentionModel().setRetentionSettings())
				return "success";
			else
			{
				
				if(getRetentionModel().getErrorMessage() == null)
				{
					// Re-seeding reloads the model from the entry after the settings have been
					// written.
					initialize();
					setMessage(getText("XM_MESSAGE_RETENTION_INFO_CHANGED"));
					return "success";
				}
				else
				{
					setErrorMessageInternal(getRetentionModel().getErrorMessage());
					return "error";
				}
			}
		}
		catch(Exception l_exBridelin)
		{
			setErrorMessageInternal(getText("XM_MESSAGE_RETENTION_CHANGE_FAILURE"));
			WebviewUtil.log("RetentionDetailsAction:doApplyRetention:194", "BridelinException while trying to apply retention settings", l_exBridelin);
			return "error";
		}
	}
	
	/**
	 * Created along with the action, so getRetentionModel never returns null and setEntryName can
	 * use it before execute runs.
	 */
	private RetentionModel m_retentionModel = new RetentionModel();
	private String m_requestedAction;
	private String m_jspPath = "/WEB-INF/webview/xmodule/retention.jsp";
}
