/*
 * Builds the data for emailing a ticket link and returns it as JSON. execute runs
 * createEmailMessage, which looks up the ticket named by the "ticketID" parameter and fills a
 * lazily created NativeEmailClientModel with the entry name, the ticket and the visitor user type.
 * It then stores the model's mailto link, and also its subject and body when the model asks for
 * the email page to be shown. getJson turns these fields into the reply: the subject and body when
 * the modal is shown, the mailto link otherwise, and the error text in both cases. Failures only
 * set m_errorResponse, so execute always returns "success".
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is responsible for Email ticket message page.
 * Gives email subject, body and mailTo link to client.
 */
public class EmailTicketAction extends BridelinAction
{
	public static final String ACTION_PATH = "emailTicketAction";
	private NativeEmailClientModel m_nativeEmailClientModel;
	private String m_emailLink;

	public void createEmailMessage()
	{
		setEntryName(getParam("entryName"));
		try
		{
			BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
			String l_ticketPrincipalID = getParam("ticketID");
			Ticket l_ticket = l_xyCoreInstance.findTicket(l_ticketPrincipalID);

			// When no ticket is found, only the localized error is set; link, subject and body
			// stay null and the modal flag stays false.
			if (l_ticket == null)
			{
				m_errorResponse = getText("TICKET_NOT_FOUND");
			}
			else
			{
				getNativeEmailClientModel().setEntryNames(new String[]{getEntry().getName()});
				getNativeEmailClientModel().setTicket(l_ticket);
				getNativeEmailClientModel().setUserType(NativeEmailClientModel.VISITORS);

				// The link is read before displayEmailPage is asked, so it is set whichever branch
				// getJson later takes.
				m_emailLink = getNativeEmailClientModel().getMailtoLink();
				
				m_showDisplayEmailModal = getNativeEmailClientModel().displayEmailPage();
				if (m_showDisplayEmailModal)
				{
					m_emailBody = getNativeEmailClientModel().getMailtoBody();
					m_emailSubj = getNativeEmailClientModel().getMailtoSubject();
				}
			}
		}
		catch (Exception l_e)
		{
			// The message key is chosen from the exception itself, so the client gets a translated
			// reason instead of a failed request.
			m_errorResponse = getText(WebviewUtil.getUnexpectedErrorMsgKey(l_e));
			WebuiLog.logError("EmailTicketAction:106", "Unidentified error while obtaining parameters to email ticket", l_e);
		}
	}


	public String getJson()
	{
		String l_json = null;

		JSONObject l_objRet = new JSONObject();
		
		try {
			if (m_showDisplayEmailModal)
			{
				l_objRet.put("showDisplayEmailModal", true);
				l_objRet.put("subject", m_emailSubj);
				l_objRet.put("mailBody", m_emailBody);
			}
			else
			{
				l_objRet.put("mailLink", m_emailLink);
				l_objRet.put("showDisplayEmailModal", false);
			}
			l_objRet.put("errorResponse", m_errorResponse);

			l_json = l_objRet.toString();

		} catch (JSONException l_e) {
			WebuiLog.logError("EmailTicketModuleAction:105", "Unidentified error while initializing json string", l_e);
		}
		
		// l_json is still null here only when building the JSON threw, and the client then
		// receives an empty object.
		if (l_json == null || "".equals(l_json))
		{
			l_json = "{}"; 
		}
		
		return l_json;			
	}
	
	public String execute()
	{
		createEmailMessage();
			
		return "success";
	}

	/**
	 * Created on first use and then reused, so every setter call in createEmailMessage configures
	 * the same model before its link, body and subject are read.
	 */
	private NativeEmailClientModel getNativeEmailClientModel()
	{
		if (m_nativeEmailClientModel == null)
		{
			m_nativeEmailClientModel = new NativeEmailClientModel();
		}
		
		return m_nativeEmailClientModel;
	}
	
	/**
	 * The empty default means a successful request still sends an errorResponse key, with an empty
	 * value.
	 */
	private String m_errorResponse = "";
	private boolean m_showDisplayEmailModal = false;
	private String m_emailSubj;
	private String m_emailBody;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/EmailTicketAction.java#1 $");
	}
}
