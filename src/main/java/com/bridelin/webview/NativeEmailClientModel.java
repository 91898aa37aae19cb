package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.contentspace.actions.SubscribeBookmark;
import com.bridelin.webview.dropbox.view.ViewDropBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Model for the send email page.
 * Builds the subject, body and mailto link of the email.
 */
public class NativeEmailClientModel extends ModelBase 
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/NativeEmailClientModel.java#1 $");
	}


	/** The max mailto link lengths. If the link length exceeds the limit for the
	user's email client or OS, the email page is displayed instead */
	public static final int LOTUS_NOTES_MAILTO_LINK_MAX_LENGTH = 255;
	public static final int OUTLOOK_MAILTO_LINK_MAX_LENGTH = 2020;
	public static final int WINDOWS_XP_MAILTO_LINK_MAX_LENGTH = 2008;
	public static final int WINDOWS_VISTA_MAILTO_LINK_MAX_LENGTH = 2009;


	/** These are the values for the 'm_userType' parameter */
	public static final int UNDEFINED_USER_TYPE = -1; // not set yet
	public static final int USERS = 0;
	public static final int VISITORS = 1;
	public static final int BOTH = 2;
	public static final int DO_NOT_SEND_EMAIL = 3;


	/* These are email client name values; these are the same as the IDs used in the select option field. */
	public static final String CLIENT_ENTOURAGE = "Entourage";
	public static final String CLIENT_OUTLOOK = "Outlook";
	public static final String CLIENT_OTHER = "Other";
	public static final String CLIENT_LOTUS_NOTES_6 = "LotusNotes6";
	public static final String CLIENT_LOTUS_NOTES_7_AND_8 = "LotusNotes7and8";
	public static final String CLIENT_APPLE_MAIL = "AppleMail";
	public static final String CLIENT_THUNDERBIRD = "Thunderbird";

	/* These are OS name values. */
	public static final String OS_WINDOWS_XP = "Windows";
	public static final String OS_WINDOWS_VISTA = "Vista";


	/**
	 * Message keys per kind of resource. DROPBOX leaves the users and visitors keys empty.
	 */
	public enum ResourceType 
	{
		NORMAL
		{

			public String getSubject() 
			{
				return "NOTIFY_SUBJECT";
			}

			public String getGreeting() 
			{
				return "XM_TEXT_SHARING_MAILTO_LINK_GREETING";
			}

			public String getUsersLink() 
			{
				return "XM_TEXT_SHARING_MAILTO_LINK_USERS";
			}

			public String getVisitorsBody() 
			{
				return "XM_TEXT_SHARING_MAILTO_LINK_VISITORS";
			}

			public String getVisitorsLink() 
			{
				return "XM_TEXT_SHARING_MAILTO_LINK_VISITORS_LINKS";
			}
		},

		WIKI 
		{
			public String getSubject() 
			{
				return "WIKI_NOTIFY_SUBJECT";
			}

			public String getGreeting() 
			{
				return "XM_TEXT_SHARING_WIKI_MAILTO_LINK_GREETING";
			}

			public String getUsersLink() 
			{
				return "XM_TEXT_SHARING_WIKI_MAILTO_LINK_USERS";
			}

			public String getVisitorsBody() 
			{
				return "XM_TEXT_SHARING_WIKI_MAILTO_LINK_VISITORS";
			}


			public String getVisitorsLink() 
			{
				return "XM_TEXT_SHARING_MAILTO_LINK_VISITORS_LINKS";
			}
		},


		DROPBOX 
		{
			public String getSubject() 
			{
				return "XM_TEXT_DROPBOX_NOTIFY_SUBJECT";
			}

			public String getGreeting() 
			{
				return "XM_TEXT_DROPBOX_MAILTO_LINK_GREETING";
			}

			public String getUsersLink() 
			{
				return "";
			}

			public String getVisitorsBody() 
			{
				return "";
			}

			public String getVisitorsLink() 
			{
				return "";
			}
		};

		abstract String getSubject();
		abstract String getGreeting();
		abstract String getUsersLink();
		abstract String getVisitorsBody();
		abstract String getVisitorsLink();
	}


	/* A class used to generated data for the select drop down for the supported Email clients. */
	private static class EmailClient implements Comparable<EmailClient> 
	{
		private String m_value;
		private String m_name;

		public EmailClient(String p_value, String p_name) 
		{
			m_value = p_value;
			m_name = p_name;
		}

		public String getValue() 
		{
			return m_value;
		}

		public String getName() 
		{
			return m_name;
		}

		// Email clients are ordered by their display name
		public int compareTo(EmailClient o) 
		{
			// Case-sensitive String ordering on the localized display names.
			return m_name.compareTo(o.m_name);
		}
	}



	/**
	 * Generates data for listing the supported Email clients for the select drop down on the Email page.
	 * @return A map of client IDs and their names
	 */
	public static Map<String, String> getEmailClients()
	{
		MessageBundle l_msgBundle = BridelinAction.getCurrentAction().getMessageBundle();
		List<EmailClient> l_emailClients = new ArrayList<EmailClient>();
		l_emailClients.add(new EmailClient(CLIENT_ENTOURAGE, l_msgBundle.getString("XM_LABEL_CLIENT_ENTOURAGE")));
		l_emailClients.add(new EmailClient(CLIENT_OUTLOOK, l_msgBundle.getString("XM_LABEL_CLIENT_OUTLOOK")));
		l_emailClients.add(new EmailClient(CLIENT_APPLE_MAIL, l_msgBundle.getString("XM_LABEL_CLIENT_APPLE_MAIL")));
		l_emailClients.add(new EmailClient(CLIENT_THUNDERBIRD, l_msgBundle.getString("XM_LABEL_CLIENT_THUNDERBIRD")));
		l_emailClients.add(new EmailClient(CLIENT_LOTUS_NOTES_6, l_msgBundle.getString("XM_LABEL_CLIENT_LOTUS_NOTES")));
		l_emailClients.add(new EmailClient(CLIENT_LOTUS_NOTES_7_AND_8, l_msgBundle.getString("XM_LABEL_CLIENT_LOTUS_NOTES_7_AND_8")));

		// Sort the list alphabetically, but the 'Other' option will always appear at the end
		Collections.sort(l_emailClients);
		// Added after sorting so "Other" is always last whatever the localized names are.
		l_emailClients.add(new EmailClient(CLIENT_OTHER, l_msgBundle.getString("XM_LABEL_CLIENT_OTHER")));

		// LinkedHashMap keeps the sorted order for the drop-down.
		Map<String, String> l_emailClientsMap = new LinkedHashMap<String, String>();         

		for (EmailClient l_client : l_emailClients) 
		{
			l_emailClientsMap.put(l_client.getValue(), l_client.getName());
		}

		return l_emailClientsMap;

	}


	/**
	 * Checks whether the given name is one of the supported email clients.
	 * @param l_client the email client name.
	 * @return true if l_client is not null and is one of {"Entourage", "Outlook", "Other", "AppleMail", "Thunderbird", "LotusNotes6", "LotusNotes7and8"} 
	 */
	public static boolean isClientValid(String l_client)
	{
		// These literals must stay in step with the CLIENT_ constants above.
		return (l_client != null) && (l_client.equals("AppleMail") || l_client.equals("Entourage") || l_client.equals("LotusNotes6") || l_client.equals("LotusNotes7and8") || l_client.equals("Other") || l_client.equals("Outlook") || l_client.equals("Thunderbird"));
	}



	/**
	 * Retrieves the saved email client information from the given request
	 * @param p_req The servlet request object
	 * @return The string name representation of the email client used with this request (e.g "Outlook", "Entourage" etc), or null if none is valid
	 */
	public static String getEmailClient(HttpServletRequest p_req) 
	{
		String l_emailClient = ServletUtil.getCookie(p_req, EMAIL_CLIENT_COOKIE_NAME, null);
		// An unknown or missing cookie gives null, which callers treat as non-Outlook: ','
		// separators and plain encoding.
		if (isClientValid(l_emailClient)) 
		{
			return l_emailClient;
		}
		else
		{
			return null;
		}
	}


	/**
	 * Saves the email client information.
	 * @param p_res The servlet response object
	 * @param p_client The string name representation of the email client used with this request (e.g "Outlook", "Entourage" etc) 
	 */
	public static void setEmailClient(HttpServletResponse p_res, String p_client) 
	{
		Cookie l_emailClientCookie = new Cookie(EMAIL_CLIENT_COOKIE_NAME, p_client);
		// 86400 * 365 * 10 = 315,360,000 seconds, which fits in an int.
		l_emailClientCookie.setMaxAge(EMAIL_CLIENT_COOKIE_EXPIRATION_TIME); 
		// The root path makes the cookie visible to every page of the application.
		l_emailClientCookie.setPath("/");
		ServletUtil.addCookie(p_res, l_emailClientCookie);
	}


	/**
	 * Gets the user type sharing the email information with. 
	 * @return The int value of m_userType:
     *<ul> 
	 * <li>USERS: the email message is to be sent to users, with links to the entries in m_entryNames.</li>
	 * <li>VISITORS: the email message is meant for ticket visitors, using the ticket in m_ticket.</li>
	 * <li>BOTH: the email message is to be sent to both users and visitors.</li>
	 * <li>DO_NOT_SEND_EMAIL: doesn't send the email.</li>
	 * </ul>
	 */
	public int getUserType() 
	{
		return m_userType;
	}


	/**
	 * Sets the user type sharing the email information with. 
	 * @param p_userType one of USERS, VISITORS, BOTH or DO_NOT_SEND_EMAIL
	 */
	public void setUserType(int p_userType) 
	{
		m_userType = p_userType;
	}


	/**  
	 * Gets the Ticket authentication object for this model 
	 * @return Ticket object
	 */
	public Ticket getTicket() 
	{
		return m_ticket;
	}


	/**  
	 * Sets the Ticket authentication object for this model 
	 * @param p_ticket Ticket object for the given model
	 */
	public void setTicket(Ticket p_ticket) 
	{
		m_ticket = p_ticket;
	}


	/**  
	 * Gets the names of the entries shared in the email.
	 * @return entry names
	 */
	public String[] getEntryNames() 
	{
		return m_entryNames;
	}


	/**  
	 * Sets the names of the entries (e.g "2008/Q1 Finances.doc") whose links are added to the body of the email.
	 */
	public void setEntryNames(String[] p_entryNames) 
	{
		m_entryNames = p_entryNames;
	}


	/**  
	 * Builds the "To" list of the email from the email addresses of the principals in m_principalIds
	 * and, for visitors, from the ticket recipient email addresses.
	 * Addresses are separated by ';' for Outlook and by ',' otherwise.
	 * @return The list of recipient email addresses, empty if there are none
	 * @throws BridelinException
	 */
	public String getToList() throws BridelinException 
	{
		// Built once and cached. setPrincipalIds() clears it, but setUserType() and
		// setTicketRecipientEmailAddresses() do not, so set those first.
		if(m_toList == null)
		{
			if (getPrincipalIds() != null)
			{
				for (String l_principal : getPrincipalIds())
				{
					if (l_principal != null)
					{
						addPrincipalToToList(PrincipalManager.findPrincipal(l_principal));
					}
				}
			}

			if (m_userType == VISITORS || m_userType == BOTH)
			{
				addTicketUsersToToList();			
			}

			// An empty string, not null, marks the list as built when no addresses were found, so
			// it is not rebuilt on each call.
			if (m_toList == null)
			{
				m_toList = "";
			}
		}
		return m_toList;
	}


	/**  
	 * Gets the list of principal IDs for this entry
	 * @return A list of principal IDs
	 */
	public List<String> getPrincipalIds() 
	{
		return m_principalIds;
	}


	/**
	 * Sets the list Principal IDs whose email addresses will be included in getToList
	 * @param p_principals List of principal IDs
	 */
	public void setPrincipalIds(List<String> p_principals) 
	{
		m_principalIds = p_principals;
		m_toList = null;
	}


	/**
	 * Sets the ticket recipient email addresses, which are added to the To list
	 * for visitors in getToList().
	 * @param p_ticketRecipientEmailAddresses
	 */
	public void setTicketRecipientEmailAddresses(List<String> p_ticketRecipientEmailAddresses) 
	{
		m_ticketRecipientEmailAddresses = p_ticketRecipientEmailAddresses;
	}


	public List<String> getTicketRecipientEmailAddresses()
	{
		return m_ticketRecipientEmailAddresses;
	}

	/**
	 * Gets the mailto link of the Email message, generating it if needed
	 * @return mailto link
	 * @throws BridelinException
	 */
	public String getMailtoLink() throws BridelinException 
	{
		// generateMailtoLink() sets link, body and subject together, so whichever getter runs
		// first builds all three. Nothing clears them, so setters called afterwards have no effect
		// on the cached values.
		if (m_mailtoLink == null) 
		{
			generateMailtoLink();
		}
		return m_mailtoLink;
	}


	/**
	 * Generates the body of the Email message
	 * @return body
	 * @throws BridelinException
	 */
	public String getMailtoBody() throws BridelinException 
	{
		if (m_mailtoBody == null) 
		{
			generateMailtoLink();
		}
		return m_mailtoBody;
	}


	/**
	 * Generates the subject of the Email message
	 * @return subject
	 * @throws BridelinException
	 */
	public String getMailtoSubject() throws BridelinException 
	{
		if (m_mailtoSubject == null) 
		{
			generateMailtoLink();
		}
		return m_mailtoSubject;
	}


	// If the length of the URL is longer than what the Email client supports, we must use the Generic method
	public boolean displayEmailPage() throws BridelinException 
	{
		// Shows the email page when the link is too long for the OS or client. For example, on
		// "Vista" a 2010-character link exceeds 2009. DO_NOT_SEND_EMAIL never shows the page.
		return (DO_NOT_SEND_EMAIL != m_userType) && 
			(("Windows".equals(getOS()) && getMailtoLink().length() > WINDOWS_XP_MAILTO_LINK_MAX_LENGTH) ||
			("Vista".equals(getOS()) && getMailtoLink().length() > WINDOWS_VISTA_MAILTO_LINK_MAX_LENGTH) ||
			("LotusNotes6".equals(getEmailClient(getHttpServletRequest())) && getMailtoLink().length() > LOTUS_NOTES_MAILTO_LINK_MAX_LENGTH) ||
			("Outlook".equals(getEmailClient(getHttpServletRequest())) && getMailtoLink().length() > OUTLOOK_MAILTO_LINK_MAX_LENGTH));
	}


	/**
	 * Getter for the browser property.
	 * @return the browser
	 */
	public String getBrowser() 
	{
		return m_browser;
	}

	/**
	 * Setter for the browser property.
	 * @param browser the browser to set
	 */
	public void setBrowser(String browser) 
	{
		m_browser = browser;
	}

	/**
	 * Getter for the OS property.
	 * @return the OS
	 */
	public String getOS() 
	{
		return m_OS;
	}

	/**
	 * Setter for the OS property.
	 * @param OS the OS to set
	 */
	public void setOS(String OS) 
	{
		m_OS = OS;
	}


	public ResourceType getResourceType() 
	{
		return m_resourceType;
	}


	public void setResourceType(ResourceType p_resourceType) 
	{
		m_resourceType = p_resourceType;
	}


	/**
	 * @return true if validation was successful, false otherwise
	 */
	protected boolean validate()
	{
		// check if userType valid
		if (m_userType == UNDEFINED_USER_TYPE)
		{
			// Validation requires one of USERS, VISITORS or BOTH; DO_NOT_SEND_EMAIL and unset
			// fail.
			return false;
		}		
		else if (!((m_userType == USERS) || (m_userType == VISITORS) || (m_userType == BOTH)))
		{
			return false;
		}
		
		// check if entrynames array valid
		if (m_entryNames == null || m_entryNames.length == 0 || "".equals(m_entryNames[0]))
		{
			return false;
		}

		return true;
	}


	/**
	 * This calculates the private String m_mailtoLink by concatenating together values such as
	 * m_mailtoSubject, m_mailtoBody, m_toList and m_entryNames.
	 * For Entourage, encoded line feeds ('%0A') are replaced with '%0D'.
	 * @throws BridelinException
	 */
	protected void generateMailtoLink() throws BridelinException
	{
		StringBuilder l_mailto = new StringBuilder();
		StringBuilder l_mailtoBody = new StringBuilder();
		// m_entryNames must be non-null and every entry must resolve; validate() checks the array
		// before this is used.
		FileSystemEntry[] l_entries = new FileSystemEntry[m_entryNames.length];

		for (int i=0; i<m_entryNames.length; i++) 
		{
			l_entries[i]=FileSystem.findEntry(getVServer(), m_entryNames[i], false, getContext());
		}

		// ----------
		// this is the email title
		m_mailtoSubject = getText(m_resourceType.getSubject(), new String[]{getUserBase().getDisplayName()});


		// ----------
		// this is the body of the email, first comes who shared what to the recipients.  
		l_mailtoBody.append(getText(m_resourceType.getGreeting(), new String[]{getUserBase().getDisplayName()}));

		// USERS gets one link per entry; VISITORS gets ticket links; every other value, including
		// BOTH, falls to the share-login branch, which needs m_ticket to be non-null.
		if (getUserType() == USERS)
		{
			// ----------
			// add a link for each entry
			for (String l_entryName : m_entryNames) 
			{
				// Drop boxes link to their view page, so the empty DROPBOX users-link key is never
				// used here.
				if (m_resourceType == ResourceType.DROPBOX) 
				{					
					l_mailtoBody.append(BridelinAction.getCurrentAction().getAbsoluteURL(ViewDropBox.getViewDropBoxURL(l_entryName, null)));
				}
				else
				{
					l_mailtoBody.append(getText(m_resourceType.getUsersLink(), new String[] { l_entryName, getSafeURLLink(l_entryName), SubscribeBookmark.getSubscribeLink(l_entryName, getVServer(), getHttpServletRequest()) }));
				}
			}
		}
		else if(getUserType() == VISITORS) 
		{
			// ----------
			// visitor sharing

			// The following is added for all entries looped
			l_mailtoBody.append(getText(m_resourceType.getVisitorsBody()));  

			// add a ticket link for each entry
			for (FileSystemEntry l_entry : l_entries) 
			{
				l_mailtoBody.append(getText(m_resourceType.getVisitorsLink(), new String[] { l_entry.getName(), getAction().getNameIDURL(l_entry, m_ticket.getTicketKey()) }));
			}
		}
		else 
		{
			// ----------
			// sharing with both users and visitors

			// The following is added for all entries looped
			l_mailtoBody.append(getText(m_resourceType.getVisitorsBody()));  

			// add a share login link for each entry
			for (FileSystemEntry l_entry : l_entries) 
			{
				l_mailtoBody.append(getText(m_resourceType.getVisitorsLink(), new String[] { l_entry.getName(), getAction().getShareLoginURL(l_entry, m_ticket.getTicketKey()) }));
			}
		}

		m_mailtoBody = l_mailtoBody.toString();

		// get the client for which we will form the special URL
		String l_emailClient = getEmailClient(getHttpServletRequest());

		// get to list, which should be the email of the people you shared with
		l_mailto.append("mailto:");

		// getToList() never returns null, so the fallback here never applies.
		l_mailto.append((getToList() != null?getToList():""));

		l_mailto.append("?subject=");

		// Outlook gets the subject and body encoded with the configured default charset; other
		// clients use the plain encoding.
		if ("Outlook".equals(l_emailClient)) 
		{
			// For Outlook, the subject and body are URL-encoded with the default charset.
			l_mailto.append(ServletUtil.string2HttpSafe(m_mailtoSubject, Parameters.getDefaultCharset()));
			l_mailto.append("&body=");
			l_mailto.append(ServletUtil.string2HttpSafe(m_mailtoBody, Parameters.getDefaultCharset()));
		} 
		else 
		{
			l_mailto.append( ServletUtil.string2HttpSafe(m_mailtoSubject) );
			l_mailto.append("&body=");
			l_mailto.append( ServletUtil.string2HttpSafe(m_mailtoBody) );
		}

		// replaceAll takes a regex, but "%0A" has no special characters, so it matches literally
		// and case-sensitively.
		if ("Entourage".equals(l_emailClient)) 
		{
			// for Entourage, the encoded line feed '%0A' is replaced with '%0D'
			m_mailtoLink = l_mailto.toString().replaceAll("%0A", "%0D");
		} 
		else 
		{
			m_mailtoLink = l_mailto.toString();
		}
	}

	/**
	 * Checks to see if the principal is a group. If so, puts all the group members into the "To" list
	 * of the email message. Otherwise, it will add the email address of the specific user into the m_toList.
	 * @param p_principal
	 * @throws BridelinException
	 */
	private void addPrincipalToToList(Principal p_principal) throws BridelinException 
	{
		// get the client for which we will form the special URL
		String l_emailClient = getEmailClient(getHttpServletRequest());
		// Appends to whatever earlier calls built, so addresses from several principals accumulate
		// in m_toList.
		StringBuilder l_toList = new StringBuilder((m_toList != null ? m_toList : ""));
		if (p_principal instanceof Group) 
		{
			Group l_group = (Group)p_principal;
			if (l_group.getMembers() != null && l_group.getMembers().length > 0)
			{                      
				for (Principal l_groupPrincipal : l_group.getMembers()) 
				{
					// members without a valid email address are skipped
					String l_emailAddress = ((UserBase)l_groupPrincipal).getEmailAddress();
					if (UserBase.isValidEmailAddress(l_emailAddress))
					{
						// The duplicate check compares whole addresses in the list built so far.
						if (!containsAddress(l_toList, l_emailAddress))
						{
							if (l_toList.length() > 0) 
							{
								if ("Outlook".equals(l_emailClient)) 
								{
									l_toList.append(";" + l_emailAddress);
								} 
								else 
								{
									l_toList.append("," + l_emailAddress);
								}
							}
							else 
							{
								l_toList.append(l_emailAddress);
							}
						}
					}
				}
			}
		} 
		else if (p_principal instanceof UserBase) 
		{
			UserBase l_userBase = (UserBase)p_principal;
			String l_emailAddress = l_userBase.getEmailAddress();

			// Note that the user base email address can be empty, so that must be
			// allowed.
			if ((l_emailAddress.length() == 0 || UserBase.isValidEmailAddress(l_emailAddress)) && !containsAddress(l_toList, l_emailAddress)) 
			{
				if (l_toList.length() > 0) 
				{
					if ("Outlook".equals(l_emailClient)) 
					{
						l_toList.append(";" + l_emailAddress);
					} 
					else 
					{
						l_toList.append("," + l_emailAddress);
					}
				} 
				else 
				{
					l_toList.append(l_emailAddress);
				}
			}            	
		}
		m_toList = l_toList.toString();
	}


	/**
	 * Adds the ticket recipient email addresses to the To list.
	 */
	private void addTicketUsersToToList()
	{
		if (getTicketRecipientEmailAddresses() != null) 
		{
			// get the client for which we will form the special URL
			String l_emailClient = getEmailClient(getHttpServletRequest());
			StringBuilder l_toList = new StringBuilder((m_toList != null ? m_toList : ""));
			for (String l_ticketUser : getTicketRecipientEmailAddresses()) 
			{
				// Ticket addresses are not validated, only skipped when they are already in the list.
				if (!containsAddress(l_toList, l_ticketUser))
				{
					if ("Outlook".equals(l_emailClient)) 
					{
						l_toList.append((l_toList.length() > 0 ? ";" + l_ticketUser : l_ticketUser));
					}
					else
					{
						l_toList.append((l_toList.length() > 0 ? "," + l_ticketUser : l_ticketUser));
					}					
				}
			}
			m_toList = l_toList.toString();
		}
	}



	/**
	 * Checks whether the given address is already one of the ';' or ',' separated addresses in the list.
	 * An empty address counts as present, so it is never added.
	 */
	private static boolean containsAddress(CharSequence p_list, String p_address)
	{
		if (p_address.length() == 0)
		{
			return true;
		}
		for (String l_address : p_list.toString().split("[;,]"))
		{
			if (l_address.equals(p_address))
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Stays UNDEFINED_USER_TYPE until set, which makes validate() fail.
	 */
	private int m_userType = UNDEFINED_USER_TYPE;
	private String m_mailtoSubject;

	/** The body of the email */
	private String m_mailtoBody;
	private String m_mailtoLink;
	private String m_toList;
	private String[] m_entryNames;
	private Ticket m_ticket;
	private List<String> m_principalIds;
	private List<String> m_ticketRecipientEmailAddresses; 
	private ResourceType m_resourceType = ResourceType.NORMAL;
	private String m_browser;
	private String m_OS;


	/** The expiration time for the cookie that stores the email client the user uses. */
	private static final int EMAIL_CLIENT_COOKIE_EXPIRATION_TIME = 86400 * 365 * 10; // 10 years in seconds
	public static final String EMAIL_CLIENT_COOKIE_NAME = "BridelinEmailClient";
}
