/*
 * Builds and sends notification emails about storage entries to recipients given as principal IDs
 * (users or groups) or plain email addresses. seedFromPermissions can fill the to-list from
 * permission states, and the public sendNotifyMessage then resolves each recipient: groups expand
 * into their members, and unknown but valid addresses are mailed as ticket users. HTML and
 * plain-text bodies are built lazily in four cached variants that setBody clears. A sent-address
 * map, reset at the start of each send, keeps an address from being mailed twice in one run, and
 * failed recipients collect in a list that getFailures renders.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.util.EmailMessager;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.contentspace.actions.SubscribeBookmark;
import com.bridelin.webview.util.UsersUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import org.json.JSONArray;

public abstract class NotifyModel extends ModelBase
{

    /**
     * A state with a principal ID counts only if it grants read, is neither the public nor the
     * unauthenticated pseudo-ID, and resolves to an existing principal. A state without an ID
     * contributes each of its addresses that passes validation. The built list replaces any
     * earlier to-list.
     */
    public void seedFromPermissions(List<PermissionState> p_stateList) throws BridelinException
    {
        List<String> l_toList = new ArrayList<String>();
        for(PermissionState l_state : p_stateList)
        {
            if (l_state.getPrincipalID() != null && l_state.isRead() && !"ALL_PRINCIPALS@PUBLIC".equals(l_state.getPrincipalID()) && !PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(l_state.getPrincipalID()))
            {
            	Principal l_principal = PrincipalManager.findPrincipal(l_state.getPrincipalID());
            	if (l_principal != null)
            	{
                    l_toList.add(l_principal.getPrincipalID());
            	}
            }
            else if (l_state.getPrincipalID() == null && l_state.getEmailAddress() != null)
            {
                String[] l_emailList = l_state.getEmailAddress();
                for (String l_email : l_emailList)
                {
                	if (UserBase.isValidEmailAddress(l_email))
                	{
                        l_toList.add(l_email);
                	}
                }
            }
        }
        setToList(l_toList);
    }
	
	/**
	 * Returns true for a null or empty list. Otherwise it returns false at the first entry that is
	 * neither a known principal nor a valid email address.
	 */
	public boolean isValid() throws BridelinException
	{
		List<String> l_toList = getToList();
		if (l_toList == null || l_toList.isEmpty())
			return true;
		
		Principal l_prin;
		for (String l_id : l_toList)
		{
			l_prin = PrincipalManager.findPrincipal(l_id);
			if (l_prin == null && !UserBase.isValidEmailAddress(l_id))
				return false;
		}
		
		return true;
	}
	
	/**
	 * The ticket is stored first because the ticket-user bodies built later read it. getToList
	 * returns the live list, so appending the sender's own ID here also changes the model's
	 * to-list.
	 */
	public void sendNotifyMessage(String[] p_entries, Ticket p_emailTicket) throws BridelinException
	{
		m_ticketGroup = p_emailTicket;
		Context l_context = getContext();
		List<String> l_userList = getToList();
		if (getNotifySender() && !isTicketUser())
			l_userList.add(l_context.getContextUser().getPrincipalID());
		
		sendNotifyMessage(l_userList, p_entries);
	}
	
	/**
	 * Joins failed recipients with ", ". Entries that still resolve to a principal show its
	 * display name, and others show the raw string, so a failed address plus a failed group yields
	 * "address, Group Name".
	 */
	public String getFailures() throws BridelinException
	{
		StringBuilder l_ret = new StringBuilder();
		boolean l_hasEntries = false;
		if ( m_failures != null )
		{
			for ( String l_user : m_failures )
			{
				if ( l_hasEntries )
					l_ret.append(", ");
				
				Principal l_principal = PrincipalManager.findPrincipal(l_user);
				if ( l_principal != null )
					l_ret.append(UsersUtil.getPrincipalDisplayName(l_principal));
				else
					l_ret.append(l_user);
				
				l_hasEntries = true;
			}
		}
		return l_ret.toString();
	}
	
//============================
//==== accessors
//============================
	
	public String getSubject()
	{ return m_subject; }
	
	public void setSubject(String p_msg)
	{
		m_subject = p_msg;
	}
	
	public String getBody()
	{ return m_body; }
	
	public void setBody(String p_msg)
	{
		m_body = p_msg;
		// A body that starts with the text marker is treated as plain text: no HTML variant is
		// generated and no tag stripping is applied. The cache fields are cleared so the next
		// getEmailBody rebuilds from the new body.
		m_isBodyText = m_body != null && m_body.startsWith(PREFIX_TEXT_CONTENT);
		m_bodyTokens = null;
		m_standardHtmlBody = null;
		m_standardPlainTextBody = null;
		m_ticketHtmlBody = null;
		m_ticketPlainTextBody = null;
	}
	
	public List<String> getToList()
	{
		return m_toList;
	}
	
	public void setToList(List<String> p_to)
	{
		m_toList = p_to;
	}
	
	/**
	 * Unknown IDs, such as raw email addresses, pass through unchanged. Groups become a localized
	 * "all the members of" label with the group name, and users show their display name with their
	 * email.
	 */
	public String[] getToListArrayTranslatedGroups() throws BridelinException
	{
		List<String> l_ret = new ArrayList<String>();
		for (String l_id : getToList())
		{
			Principal l_prin = PrincipalManager.findPrincipal(l_id);
			if (l_prin == null)
				l_ret.add(l_id); 
			else if (l_prin instanceof Group)
			{
				l_ret.add(getText("XM_LABEL_ALL_THE_MEMBERS_OF_X", new String[]{l_prin.getDisplayName()}));
			}
			else
			{
				l_ret.add(UsersUtil.SearchField.DISPLAY_NAME_AND_EMAIL.format(l_prin));
			}
		}
		return l_ret.toArray(new String[0]);
	}
	
	public JSONArray getJsonToList() throws BridelinException
	{
		// A null to-list yields an empty array instead of failing inside
		// getToListArrayTranslatedGroups.
		if (m_toList == null)
			return new JSONArray();
		return new JSONArray(Arrays.asList(getToListArrayTranslatedGroups()));
	}
	
	public boolean getNotifySender()
	{
		return m_notifySender;
	}

	public void setNotifySender(boolean p_value)
	{
		m_notifySender = p_value;
	}
	
	public boolean isTicketOnly()
	{
		return m_ticketOnly;
	}
	
	public void setTicketOnly(boolean p_value)
	{
		m_ticketOnly = p_value;
	}
	
	/**
	 * The definition is looked up once and cached in a static field shared by all instances. On a
	 * lookup error it logs and returns null, leaving the field null so the next call tries again.
	 */
	public static PropertyDefinition getUserEmailAutoCompletePropDef(Context p_context)
	{
		if(USER_EMAIL_AUTO_COMPLETE_PROPERTY_DEFINITION == null)
		{
			try
			{
				USER_EMAIL_AUTO_COMPLETE_PROPERTY_DEFINITION = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/",
						USER_EMAIL_AUTO_COMPLETE_PROPERTY_NAME, p_context);
			}
			catch (BridelinException l_xe)
			{
				WebuiLog.logError("SharingNotifyModel:471", "Error getting User email autocomplete property definition.", l_xe);
			}
		}
		return USER_EMAIL_AUTO_COMPLETE_PROPERTY_DEFINITION;
	}

//============================
//==== Protected methods
//============================
	
	protected String getAbsoluteLogoPath(BridelinAction p_action)
	{
		// A branded logo path is used as is. Otherwise it is made absolute against the virtual
		// server so the link works outside the web application.
		return p_action.isBrandingSet() ? p_action.getLogoPath() : WebuiUtil.getAbsoluteURL(p_action.getMessageBundle(), p_action.getLogoPath(), p_action.getVServer());
	}
	
	/**
	 * The two public pseudo-IDs are pre-seeded so wasSent reports them as already sent, and
	 * sendNotifyMessage skips them in the to-list.
	 */
	protected void resetSentTo()
	{
		m_sentTo = new HashMap<String, String>(); 
		m_sentTo.put("ALL_PRINCIPALS@PUBLIC", "ALL_PRINCIPALS@PUBLIC");
		m_sentTo.put("AUTHENTICATED@PUBLIC", "AUTHENTICATED@PUBLIC");
	}
	
	/**
	 * Keys are email addresses plus the two pseudo-IDs. A to-list entry that equals an address
	 * already mailed in this run, for example through a group member, is therefore skipped.
	 */
	protected boolean wasSent(String p_email)
	{
		return m_sentTo.containsKey(p_email);
	}
	
	protected void putFailure(String p_user)
	{
		m_failures.add(p_user);
	}
	
	/**
	 * The text marker is removed before tokenizing so it never appears in the mail. The tokens are
	 * kept until setBody clears them.
	 */
	protected List<String> getBodyTokens()
	{
		if ( m_bodyTokens == null )
		{
			String l_body = getBody();
			if ( l_body != null && l_body.startsWith(PREFIX_TEXT_CONTENT) )
			{
				l_body = l_body.substring(PREFIX_TEXT_CONTENT.length());
			}
			m_bodyTokens = tokenizeMessage(l_body);
		}
		return m_bodyTokens; 
	}
	
	/**
	 * There are four lazily built variants: ticket or standard, each in HTML or plain text. The
	 * HTML variants stay null when the body is marked as text, which sendEmailWithProfiling takes
	 * as plain-text-only. Ticket variants link through m_ticketGroup, so it must be set before the
	 * first call.
	 */
	protected String getEmailBody(String[] p_entries, boolean p_html, boolean p_ticketUser) throws BridelinException
	{
		if (p_ticketUser)
		{
			if ( p_html )
			{
				if ( m_ticketHtmlBody == null && !m_isBodyText )
					m_ticketHtmlBody = generateMessageBody(getBodyTokens(), p_entries, m_ticketGroup, true);
				
				return m_ticketHtmlBody;
			}
			else
			{
				if ( m_ticketPlainTextBody == null )
					m_ticketPlainTextBody = generateMessageBody(getBodyTokens(), p_entries, m_ticketGroup, false);
				
				return m_ticketPlainTextBody;
				
			}
		}
		else
		{
			if ( p_html )
			{
				if ( m_standardHtmlBody == null && !m_isBodyText)
					m_standardHtmlBody = generateMessageBody(getBodyTokens(), p_entries, null, true);
				
				return m_standardHtmlBody;
			}
			else
			{
				if ( m_standardPlainTextBody == null)
					m_standardPlainTextBody = generateMessageBody(getBodyTokens(), p_entries, null, false);
				
				return m_standardPlainTextBody;
				
			}
		}
	}
	
	/**
	 * Entries of the to-list may be principal IDs (users or groups) or email addresses;
	 * groups are expanded into their members, anything else is recorded as a failure.
	 */
	protected void sendNotifyMessage(List<String> p_toList, String[] p_entries)
	{
		// Resetting first means the duplicate check covers only this send. Each recipient's
		// exception is caught inside the loop, so one failure does not stop the remaining
		// recipients.
		resetSentTo();
		if (p_toList != null)
		{
			for (String l_user : p_toList)
			{
				if (wasSent(l_user))
					continue;
					
				try
				{
					Principal l_principal = PrincipalManager.findPrincipal(l_user);
					if ( l_principal != null )
					{
						sendNotifyMessageToPrincipal(l_principal, p_entries);
					}
					else if ( UserBase.isValidEmailAddress(l_user) )
					{
						// A valid address that matches no principal is mailed as a ticket user,
						// with links built from the stored ticket.
						sendNotifyMessageToTicketUser(l_user, m_ticketGroup, p_entries);
					}
					else
					{
						putFailure(l_user);
					}
				}
				catch (BridelinException l_exBridelin)
				{
					putFailure(l_user);
					XSSLog.logException(42, "NotifyModel:102", "Failed to send email for " + l_user, l_exBridelin);
				}
			}
		}
	}
	
	/**
	 * A null HTML body sends a single plain-text part; otherwise both parts go out. The third
	 * address is the notification sender for ticket users and the current user's address
	 * otherwise. Timing is measured only while notification tracing is on.
	 */
	protected void sendEmailWithProfiling(String p_emailAddr, String p_htmlBody, String p_textBody) throws  BridelinException, MessagingException, UnsupportedEncodingException
	{
	    long l_beforeEmailTime = 0;
	    if (XSSLog.m_bNotificationTrace)
	    {
	        l_beforeEmailTime = System.currentTimeMillis();
	    }    	
	    
	    if (p_htmlBody == null)
	    {
		    EmailMessager.sendSimpleEmail(p_emailAddr, Parameters.getNotificationSenderEmail(), 
		    		isTicketUser() ? Parameters.getNotificationSenderEmail() : getUserBase().getEmailAddress(),
		    		getUserBase().getDisplayName(), getSubject(), "text/plain", p_textBody);
	    }
	    else
	    {
	    	EmailMessager.sendTextAndHtmlEmail(p_emailAddr, Parameters.getNotificationSenderEmail(),
	    			isTicketUser() ? Parameters.getNotificationSenderEmail() : getUserBase().getEmailAddress(), 
	    			getUserBase().getDisplayName(), getSubject(), p_htmlBody, p_textBody);
	    }
	    
	    if (XSSLog.m_bNotificationTrace)
	    {
	        XSSLog.log(42, "NotifyModel:228", "Took " + (System.currentTimeMillis() - l_beforeEmailTime) + "ms to send email to " + p_emailAddr);
	    }
	    
	    // The address is recorded only after the send call returns, so a send that throws leaves
	    // it unmarked.
	    m_sentTo.put(p_emailAddr, p_emailAddr); //set with the email address itself
	}
	
	
	/**
	 * Splits the message into its individual pieces so the entry links can be inserted between them.
	 */
	protected abstract List<String> tokenizeMessage(String p_message);

	
	/**
	 * Searches lowercase copies so the match ignores case, but cuts substrings from the original
	 * so each token keeps its case. For example, "Hi [LINKS] bye" split on "[links]" finds index
	 * 3, adds "Hi ", moves to 3+7=10 and ends with " bye". Adjacent delimiters produce empty
	 * tokens.
	 */
	protected static List<String> tokenizeMessage(String p_message, String p_delimiter) 
	{
		int l_pos = -1;
		int l_prev = 0; 
		String l_message = p_message.toLowerCase();
		String l_delimiter = p_delimiter.toLowerCase();
		
		List<String> l_vecTokens = new ArrayList<String>();
		while((l_pos = l_message.indexOf(l_delimiter, l_prev)) > -1)
		{
			if( l_prev != l_pos)
	            l_vecTokens.add(p_message.substring(l_prev, l_pos));
			else
				l_vecTokens.add("");
			l_prev = l_pos + p_delimiter.length();
		}
		
		// The remainder is always added, so n delimiters give n+1 tokens, and a message without
		// the delimiter gives one token.
		l_vecTokens.add(p_message.substring(l_prev));

		return l_vecTokens;
	}
	
	/**
	 * Builds the link block once and inserts it at each delimiter position. For HTML without a
	 * ticket, the links are wrapped in a table header and footer; in plain text, each link ends
	 * with a newline. The result is framed by an HTML header with the logo and an HTML or text
	 * footer.
	 */
	protected String generateMessageBody(List<String> p_tokens, String[] p_entries, Ticket p_ticket, boolean p_html) throws BridelinException
	{
		String l_links = null;
		if (p_entries != null)
		{
			StringBuffer l_linkBuffer = new StringBuffer(); 
			
			if (p_html && p_ticket == null)
			{
				l_linkBuffer.append(getText("XM_NOTIFY_LINK_TABLE_HEADER"));
			}
			
			for (int fi=0; fi < p_entries.length; fi++)
			{
				l_linkBuffer.append(getLinks(p_entries[fi], p_ticket, p_html));
				if (!p_html)
				{
				    l_linkBuffer.append("\n");
				}
			}
			
			if (p_html && p_ticket == null)		
			{
				l_linkBuffer.append(getText("XM_NOTIFY_LINK_TABLE_FOOTER"));
			}
			
			// With a single token the links follow the whole text, so plain text gets one more
			// newline before the footer.
			if (p_tokens.size() == 1 && !p_html)
			{
				l_linkBuffer.append("\n");
			}
			
			l_links = l_linkBuffer.toString();
		}
		
		StringBuffer l_emailText = new StringBuffer();
		
		if (p_html)
		{
			l_emailText.append(getText("XM_NOTIFY_BODY_HTML_HEADER", new String[]{getAbsoluteLogoPath(getAction())}));
		}
		
		for(int l_i = 0; l_i < p_tokens.size(); l_i++)
		{
			l_emailText.append(p_tokens.get(l_i));
			// Links go after every token except the last. Tokens ["A","B","C"] give A, links, B,
			// links, C, while a single token ["A"] gives A, links.
			if (l_links != null && (l_i+1 < p_tokens.size() || p_tokens.size() == 1))
			{
			    l_emailText.append(l_links);
			}
		}

		if (p_html)
		{
			l_emailText.append(getText("XM_NOTIFY_BODY_HTML_FOOTER"));
		}
		else
		{
			l_emailText.append(getText("XM_NOTIFY_BODY_TEXT_FOOTER"));
		}
		
		String l_emailTextString = l_emailText.toString();
		// For a body not marked as text, the plain variant is derived from HTML. The br tags (all
		// lower- or all upper-case, optional spaces and slash) become one newline, closing p tags
		// become two, and any remaining tag is removed, so "a<br/>b</p>" becomes "a\nb\n\n".
		if (!p_html && !m_isBodyText )
	    {
	        l_emailTextString = l_emailTextString.replaceAll("<br[\\ ]*[/]{0,1}>|<BR[\\ ]*[/]{0,1}>","\n"); //change <BR> to \n
	        l_emailTextString = l_emailTextString.replaceAll("</p>|</P>","\n\n"); //new lines go two in plain text
	        l_emailTextString = l_emailTextString.replaceAll("<[^<>\n]*>",""); //strip the HTML tags
	    }
		
		
		return l_emailTextString;
	}
	
	/**
	 * Without a ticket it builds the entry link, the base name and a subscribe link. With a
	 * ticket, only the entry link through the ticket is built, and the subscribe values stay null.
	 * Rich text HTML-escapes all four template arguments, while plain text passes the entry and
	 * subscribe hrefs unescaped.
	 */
	protected String getLinks(String p_entryName, Ticket p_ticket, boolean p_richText) throws BridelinException
	{
		StringBuffer l_links = new StringBuffer();		
		
		String l_subscribeName = null;
		String l_subscribeHref = null; 
		String l_entryHref = null;
		
		if (p_ticket == null)
		{
			l_entryHref = getSafeURLLink(p_entryName);
			l_subscribeName = FileSystemUtil.getBaseName(p_entryName);
			l_subscribeHref = SubscribeBookmark.getSubscribeLink(p_entryName, getVServer(), getHttpServletRequest());
		}
		else
		{
			l_entryHref = getNameIDURL(p_entryName, p_ticket);
		}
		
		if ( p_richText )
		{
			l_links.append(getText(p_ticket == null ? "HTML_NOTIFY_LINK" : "HTML_TICKET_NOTIFY_LINK",
					new String[] {ServletUtil.makeHtmlSafe(p_entryName), 
								  ServletUtil.makeHtmlSafe(l_entryHref),
								  ServletUtil.makeHtmlSafe(l_subscribeName),
								  ServletUtil.makeHtmlSafe(l_subscribeHref) }));
		}
		else
		{
			l_links.append(getText(p_ticket == null ? "TEXT_NOTIFY_LINK" : "TEXT_TICKET_NOTIFY_LINK",
					new String[] {l_entryHref, l_subscribeHref}));
		}
		
		return l_links.toString();
	}
	
	protected String getNameIDURL(String p_entryName, Ticket p_ticket) throws BridelinException
	{
		String l_ticketID = p_ticket.getTicketKey();
		
		// A missing entry throws instead of producing a link, so the body is not built and the
		// exception reaches the caller.
		FileSystemEntry l_entry = FileSystem.getEntry(getVServer(), p_entryName, false, getContext());
		if (l_entry == null)
		{
			throw new NotifyException("NotifyModel:getNameIDURL - couldn't find the entry " + p_entryName);
		}

		return BridelinAction.getCurrentAction().getNameIDURL(l_entry, l_ticketID);
	}
	
//============================
//==== Private methods
//============================
	
	private void sendNotifyMessageToTicketUser(String p_emailAddress, Ticket p_ticket, String[] p_entries) throws BridelinException
	{
		Context l_context = getContext();
		ShortStringArrayProperty l_emailProp = (ShortStringArrayProperty) getUserBase().getProperty(getUserEmailAutoCompletePropDef(l_context), false, l_context);
		if(l_emailProp != null)
		{
			String[] l_emailContacts = l_emailProp.getStringValues();

			List<String> l_emailList = Arrays.asList(l_emailContacts);
			if(!l_emailList.contains(p_emailAddress))
			{
				List<String> l_arrayList = new ArrayList<String>(l_emailList);
				l_arrayList.add(p_emailAddress);
				l_emailContacts = l_arrayList.toArray(new String[l_arrayList.size()]);
				l_emailProp.setStringValues(l_emailContacts, false, l_context);
			}
		}
		else
		{
			getUserBase().addShortStringArrayProperty(getUserEmailAutoCompletePropDef(l_context), new String[]{p_emailAddress}, false, l_context);
		}

		String l_emailHtml = getEmailBody(p_entries, true, true);
		String l_emailText = getEmailBody(p_entries, false, true);
		
		try
		{
			if (p_emailAddress != null && !wasSent(p_emailAddress))
				sendEmailWithProfiling(p_emailAddress, l_emailHtml, l_emailText);
			
		}
		catch (Exception l_ex)
		{
			putFailure(p_emailAddress);
			XSSLog.logException(42, "NotifyModel:568", "Failed to send email to email address " + p_emailAddress
					+ " with principal ID "+ p_ticket.getPrincipalID(), l_ex);
		}
	}
	
	
	private void sendNotifyMessageToPrincipal(Principal p_principal, String[] p_entries) throws BridelinException
	{
		Principal[] l_newPrins = derefPrincipals(p_principal);
		
		if(l_newPrins == null || l_newPrins.length == 0) return;

		String l_emailHtml;
		String l_emailText;
        
        // In ticket-only mode every member receives the ticket-link bodies instead of the standard
        // ones.
        if(isTicketOnly())
		{
    		l_emailHtml = getEmailBody(p_entries, true, true);
    		l_emailText = getEmailBody(p_entries, false, true);
		}
		else
		{
    		l_emailHtml = getEmailBody(p_entries, true, false);
    		l_emailText = getEmailBody(p_entries, false, false);
		}

		
		for(Principal l_thisPrin : l_newPrins)
		{		
    		try
    		{
				String l_emailAddr = null;
				// Only UserBase members have an address; other members are skipped without being
				// recorded as failures.
				if (l_thisPrin instanceof UserBase)
				{
					l_emailAddr = ((UserBase) l_thisPrin).getEmailAddress();
				}
				
				if (l_emailAddr != null && !wasSent(l_emailAddr))
					sendEmailWithProfiling(l_emailAddr, l_emailHtml, l_emailText);
	    	}
    		catch (Exception l_ex)
    		{
    			// The failure is recorded under the member's ID, not the group's ID.
    			putFailure(l_thisPrin.getPrincipalID());
    			XSSLog.logException(42, "NotifyModel:206", "Failed to send email for " + l_thisPrin.getPrincipalID(), l_ex);
    		}
		}
	}
	
	/**
	 * A group returns its direct members, which are not expanded further. Any other principal type
	 * yields an empty array, so the caller sends nothing.
	 */
	private Principal[] derefPrincipals(Principal p_prin) throws BridelinException
	{
		if (p_prin instanceof UserBase)
		{
			return new Principal[]{p_prin};
		}
		else if (p_prin instanceof Group)
		{
			return ((Group) p_prin).getMembers();
		}
		else
			return new Principal[]{/*empty inner array*/};
	}
	
    public static final String USER_EMAIL_AUTO_COMPLETE_PROPERTY_NAME = "XY_USER_EMAIL_AUTO_COMPLETE";
	/**
	 * A body beginning with this marker is plain text; the marker is stripped before tokenizing.
	 */
	public static final String PREFIX_TEXT_CONTENT = "<!--_xyText-->";
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/NotifyModel.java#1 $");
    }

//============================
//==== Member variables
//============================
    
    private String m_body = null;
	private String m_subject = null;
	private boolean m_notifySender = false;
	/**
	 * Starts empty, so getToList is non-null until setToList stores a null.
	 */
	private List<String> m_toList = new ArrayList<String>();
	private boolean m_ticketOnly = false;
	
	private boolean m_isBodyText;
	private List<String> m_bodyTokens;
	private String m_standardHtmlBody;
	private String m_standardPlainTextBody;
	/**
	 * Set by the public sendNotifyMessage and read when building ticket bodies and ticket-user
	 * failure messages.
	 */
	private Ticket m_ticketGroup;
	private String m_ticketHtmlBody;
	private String m_ticketPlainTextBody;
	/**
	 * Nothing in this class clears it, so failures from earlier sends on the same instance remain
	 * in getFailures.
	 */
	private List<String> m_failures = new ArrayList<String>();
	/**
	 * Used as a set: each value equals its key.
	 */
	private Map<String, String> m_sentTo = new HashMap<String, String>();
	private static PropertyDefinition USER_EMAIL_AUTO_COMPLETE_PROPERTY_DEFINITION = null;

}
