/*
 * Lets the current user subscribe to notifications on an entry. execute sends unauthenticated
 * users to "login" and otherwise prepares the form. doForm parses the expiration text, passes it
 * together with the selected subscription types, notification type and never-expire flag to
 * SubscriptionUtil.subscribe, and reports the outcome by setting a JavaScript callback string.
 * Form values arrive through the setters, and the defaults come from Parameters when the object is
 * built: a default expiration of -1 seconds means never expire with empty expiration text.
 * Postbacks render neither a JSP nor buttons.
 */
package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.util.SubscriptionUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class CreateSubscriptionModule extends ModuleResult {

	public static final String ACTION_PATH = "createSubscription";
	
	public CreateSubscriptionModule() {
	}
	
	public String execute() {
		try {
			BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();

			// Anonymous users get the "login" result before any form setup.
			if (getUserBase().equals(l_xyCoreInstance.getUnauthenticatedPrincipal())) 
				return "login";
			
			if (!isPostback())
				setHelpFile("create_subscriptions.htm");
			setWidth("450px");

			return "success";
			
		} catch (BridelinException l_xe) {
			// A BridelinException while resolving the principal manager or user is logged, and the
			// method returns "error".
			WebviewUtil.log("CreateSubscriptionModule:execute():45", "process request", l_xe);
		}
		return "error";
	}

	@Override
	public String getTitle() {
		return getText("XM_SUBSCRIPTIONS_FOR", new String[] { getHtmlSafeEntryName() });
	}
	
	public String getFormAction() {
		return "createSubscription!doForm";
	}
	
	public String doForm() {
		try {
			int l_subCount = 0;
				
			/* this may throw an exception if the format of the pre-set text field is invalid */
			Timestamp l_expirationDate;
			
			try {
				// Unparseable expiration text stops here with the invalid-date callback, and
				// subscribe is not called.
				l_expirationDate = convertStringToTimestamp(m_expirationString);
			} catch (WUIInvalidCalendarDateException e) {
				// invalid text in the expire editField
				setCallback("function() {xy.addSubscription.expireDateInvalid(this);}");
				return "error";			
			}
			
			try {
				// The returned count is passed to the done callback; empty or past dates are
				// reported by SubscriptionUtil through its own exceptions.
				l_subCount = SubscriptionUtil.subscribe(m_neverExpire,
						l_expirationDate, getSubscriptions(), getUserBase()
								.getPrincipalID(), getEntry(),
						getNotificationType());

			} catch (SubscriptionUtil.EmptyDateException e) {
				// there was no date entered
				setCallback("function() {xy.addSubscription.expireDateEmpty(this);}");
				return "error";
			} catch (SubscriptionUtil.PastDateException e) {
				// the date given was in the past
				setCallback("function() {xy.addSubscription.expireDatePast(this);}");
				return "error";
			}
			
			// E.g. a count of 2 gives "function() {xy.addSubscription.done(2, this);}".
			setCallback("function() {xy.addSubscription.done(" + l_subCount
					+ ", this);}");
			return "success";

		} catch (BridelinException l_xe) {
			WebviewUtil.log("CreateSubscriptionModule:doForm():79", "failed to load JSON config data", l_xe);
		}
		
		return "error";
	}

	
	public XModuleButton[] getButtons() {
		/*
		 * we only show buttons when we are not post-backing
		 */
		return !isPostback() ?
				new XModuleButton[] {
					new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"),
					new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit();")}
				: null;
	}
	
	public String getJspPath() {
		// we display a blank JSP on post-backs
		return !isPostback() ? m_jspPath : null;
	}
	
	
		/* Setters and getters */
	
	public int[] getSubscriptions()
	{
		return m_subscriptions;
	}
	
	public int getNotificationType()
	{
		return m_notificationType;
	}
	
	public String getExpirationText()
	{
		return m_expirationString;
	}
	
	public boolean getExpiration()
	{
		return m_neverExpire;
	}

	public void setSubscriptions(int[] p_subscriptionTypes)
	{
		m_subscriptions = p_subscriptionTypes;
	}

	public void setNotificationType(int p_notificationType)
	{
		m_notificationType = p_notificationType;
	}
	
	public void setExpirationText(String p_expirationString)
	{
		m_expirationString = p_expirationString;
	}
	
	public void setExpiration(boolean p_expiration)
	{
		m_neverExpire = p_expiration;
	}


	public Map<Integer,String> getSubscriptionTypes() {

		Map<Integer, String> l_map = null;
		FileSystemEntry l_fse;
		try {
			// If the lookup throws, the error is logged and null is returned instead of a map.
			l_fse = getEntry();
			l_map = SubscriptionUtil.getSubscriptionTypes(l_fse);
		} catch (BridelinException l_xe) {
			WebviewUtil.log("CreateSubscriptionModule:getSubscriptionTypes():151", "failed to load JSON config data", l_xe);
		}
		return l_map;
	}

	public Map<Integer, String> getNotificationTypes() {
		return SubscriptionUtil.getNotificationTypes();
	}

	public org.json.JSONObject getConfig() {
		// If the date format cannot be read, an empty JSON object is returned after logging.
		JSONObject l_config = new JSONObject();
		try {
			putJsonEntry(l_config, "calendarWidgetDateFormat", getCalendarWidgetDateFormat());
			
		} catch (Exception l_e) {
			WebviewUtil.log("CreateSubscriptionModule:getConfig():174", "failed to load JSON config data", l_e);
		}
		return l_config;
	}
	

	private String getExpirationString() {
		// -1 means there is no default expiration, so the text field starts empty.
		int seconds = Parameters.getSubscriptionsDefaultExpirationSeconds();
		if (seconds == -1)
			return "";

		Calendar c = Calendar.getInstance();
		// E.g. 86400 seconds gives now plus one day, formatted as a full date and time in the
		// user's locale.
		c.add(Calendar.SECOND, seconds);

		DateFormat l_dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.FULL, DateFormat.FULL, getLocale());
		return WebuiUtil.getCalendarString(new Timestamp(c.getTimeInMillis()),
				l_dateFormat);
	}

	

	private String m_jspPath = "/WEB-INF/webview/xmodule/add_subscription.jsp";
	private int[] m_subscriptions = new int[] {};
	private int m_notificationType = 2;
	/**
	 * Field initializers run in order during construction, so the never-expire flag and the
	 * default text both come from the same Parameters setting.
	 */
	private boolean m_neverExpire = Parameters.getSubscriptionsDefaultExpirationSeconds() == -1;
	/**
	 * Computed by calling getExpirationString while the object is constructed, so it uses the
	 * current time and the locale available at that point.
	 */
	private String m_expirationString = getExpirationString();

	  
  static {
  	// Registers this class's version identifier with ClassVersionCache when the class loads.
  	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/CreateSubscriptionModule.java#1 $");
  }
  
}
