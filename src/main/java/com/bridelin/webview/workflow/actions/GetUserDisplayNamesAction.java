/*
 * Looks up a principal by the id given through setPrincipalId and returns its login, display names
 * and principal type as JSON to an Ajax request. execute fills a nested ActionResult held in
 * m_actionResult, and getJson serializes it. A failed lookup gives a STATUS_FAIL result with a
 * translated error message and the ERROR outcome. A successful lookup gives a STATUS_SUCCESS
 * result with the principal details.
 */
package com.bridelin.webview.workflow.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonableBase;
import com.bridelin.webview.workflow.actions.templateacls.TemplateAclAction;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDisplayNamesAction extends WorkflowAction
{
	public static final String ACTION_PATH = "getUserDisplayNames";
	public static String getActionURL() 
	{
		BridelinAction l_action = BridelinAction.getCurrentAction();
		return BridelinAction.getActionPath(l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken()); 
	} 

	public String execute()
	{
		String l_displayName = null;
		String l_displayNameWithEmail = null;
		String l_login = null;
		try
		{
			// Only BridelinException is caught here; any other failure from the lookup propagates
			// out of execute.
			Principal l_principal=WorkflowWebuiCommon.findPrincipalSafe(getPrincipalId()).getPrincipal();
			l_login = l_principal.getID();
			// The plain display name gets the login in parentheses, e.g. display name "Admin" with
			// login "admin" gives "Admin (admin)".
			l_displayName=l_principal.getDisplayName()+" ("+l_login+")";
			l_displayNameWithEmail = l_principal.getDisplayName(); 
			// Only user principals get an email suffix; other principals keep the bare display
			// name. A user with no email still gets empty parentheses, e.g. "Admin ()".
			if(l_principal instanceof UserBase)
			{
				String l_email;
				if(((UserBase)l_principal).getEmailAddress()!=null)
				{
					l_email = ((UserBase)l_principal).getEmailAddress();
				}
				else
				{
					l_email = "";
				}
				l_displayNameWithEmail = l_displayNameWithEmail + " (" + l_email + ")";
			}
		}
		catch(BridelinException l_ex)
		{
			WebviewUtil.log(GetUserDisplayNamesAction.class.getName()+":37", "Unexpected exception when trying to get principal display name ", l_ex); 
			setActionResult(new ActionResult(ActionResult.STATUS_FAIL, getText("XM_ERROR_ADD_NEW_PRINCIPAL")));
			return ERROR;    		
		}

		String l_principalType = ""; 
		// Runs only after a successful lookup. The type is resolved from the raw id field, not
		// from the login read from the principal.
		l_principalType = TemplateAclAction.getPrincipalType(m_principalId, getContext());

		// The constructor takes the principal type before displayNameWithEmail, which is not the
		// order in which the fields are stored.
		setActionResult(new ActionResult(ActionResult.STATUS_SUCCESS, getText("XM_MESSAGE_SUCCESS_ADD_NEW_PRINCIPAL"), 
				l_login, l_displayName, l_principalType, l_displayNameWithEmail));
		return SUCCESS;
	}
	public String getJson()
	{
		String l_json = "{}";
		try
		{
			// m_actionResult stays null until execute or setActionResult stores one; in that case
			// "{}" is returned.
			if(m_actionResult != null)
				l_json = m_actionResult.toJSON().toString();
		}
		catch(Exception l_ex)
		{
			// Any exception raised while serializing is logged and swallowed, so the response
			// falls back to "{}".
			WebviewUtil.log("AjaxActionBase.getJson:49", l_ex);
		}
		return l_json;
	}
	public void setActionResult(ActionResult p_actionResult){ m_actionResult = p_actionResult; }

	public String getPrincipalId(){return m_principalId;}
	public void setPrincipalId(String p_principalId){m_principalId=p_principalId;}

	/**
	 * JSON result for this action. Fields default to STATUS_SUCCESS and empty strings, so the
	 * two-argument constructor used on failure serializes an empty login, empty names and an empty
	 * type.
	 */
	protected static class ActionResult extends JsonableBase
	{

		public ActionResult(){}
		public ActionResult(String p_status, String p_message){m_status=p_status;m_message=p_message;}
		public ActionResult(String p_status, String p_message, String p_login, String p_displayName, String p_principalType, String p_displayNameWithEmail)
		{m_status=p_status;m_message=p_message;m_login=p_login;m_displayName=p_displayName;m_displayNameWithEmail=p_displayNameWithEmail;m_principalType=p_principalType;}


		public String getStatus(){return m_status;}
		public void setStatus(String p_status){m_status=p_status;}

		public String getMessage(){return m_message;}
		public void setMessage(String p_message){m_message=p_message;}

		public String getDisplayName(){return m_displayName;}
		public String getDisplayNameWithEmail(){return m_displayNameWithEmail;}

		public String getId(){return m_login;}

		public String getPrincipalType(){return m_principalType;}


		@Override
		public JSONObject toJSON() throws JSONException
		{
			JSONObject l_object = new JSONObject();
			l_object.put("status", getStatus());
			l_object.put("message", getMessage());
			l_object.put("displayName", getDisplayName());
			// The login is exposed as getId but written under the "login" key.
			l_object.put("login", getId());
			l_object.put("principalType", getPrincipalType());
			l_object.put("displayNameWithEmail", getDisplayNameWithEmail());
			return l_object;
		}

		public static final String STATUS_SUCCESS = "STATUS_SUCCESS";
		public static final String STATUS_FAIL = "STATUS_FAIL";
		private String m_status = STATUS_SUCCESS;
		private String m_message = "";
		private String m_login = "";
		private String m_displayName = "";
		private String m_displayNameWithEmail = "";
		private String m_principalType = "";
	}

	private String m_principalId = null;
	private ActionResult m_actionResult = null;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/GetUserDisplayNamesAction.java#1 $");
	}
}
