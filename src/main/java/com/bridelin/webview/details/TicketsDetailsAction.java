package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WUIPermissions;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.TicketUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.util.Pair;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module responsible for displaying list of tickets for selected file.
 *
 */
public class TicketsDetailsAction extends DetailsModuleBase
{
	static 
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/TicketsDetailsAction.java#1 $");
	}

	/*
	 * IAction Interface methods.
	 */
    
	/**
	 * {@inheritDoc}
	 */
	public String getJspPath()
	{
		// On a postback no JSP path is returned, so no view is rendered for this request.
		if(!isPostback())
			return m_jspPath;
		else
			return null;

	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getFormAction()
	{
		return ACTION_PATH;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public JSONObject getConfig()
	{
		JSONObject l_config = new JSONObject();
		try
		{
			putEmailClientConfigDetails(l_config);
			putJsonEntry(l_config, "createTicketModalUrl", getCreateTicketModalUrl());
			putJsonEntry(l_config, "editTicketModalUrl", getEditTicketModalUrl());
			putJsonEntry(l_config, "emailMessageRequestUrl", getEmailMessageRequestUrl());
			putJsonEntry(l_config, "createTicketMode", getCreateTicketMode());
			putJsonEntry(l_config, "editTicketMode", getEditTicketMode());
			putJsonEntry(l_config, "nativeEmailClientEnabled", isNativeEmailClientEnabled());
			// The chooser is offered only when the native client is on and the request has no
			// email client chosen yet.
			if(isNativeEmailClientEnabled() && NativeEmailClientModel.getEmailClient(getHttpServletRequest())==null){
				putJsonEntry(l_config, "showChooseEmailClientModal",true);
				putJsonEntry(l_config, "showChooseEmailClientModalUrl",getUrlFactory().getChooseEmailClient());
			}
			putJsonEntry(l_config, "NO_TICKETS", getText("NO_TICKETS"));
			putJsonEntry(l_config, "XM_ERROR_TICKET_NONE_SELECTED", getText("XM_ERROR_TICKET_NONE_SELECTED"));
			putJsonEntry(l_config, "XM_ERROR_TICKET_EMAIL_TOO_MANY_SELECTED", getText("XM_ERROR_TICKET_EMAIL_TOO_MANY_SELECTED"));
			putJsonEntry(l_config, "XM_ERROR_TICKET_EDIT_TOO_MANY_SELECTED", getText("XM_ERROR_TICKET_EDIT_TOO_MANY_SELECTED"));
			// Marks the page read-only for users who cannot change permissions on the entry.
			putJsonEntry(l_config, "readOnly", !getContext().isEntryPermissionable(getEntry()));
		}
		catch (Exception l_e)
		{
			WebviewUtil.log("TicketsDetailsAction:getConfig()", "error getting JSON config data", l_e);
		}
		
		return l_config;
	}
	
	/**
	 * Returns modal URL for creating a new ticket.
	 * @return	URL
	 */
	public String getCreateTicketModalUrl()
	{
		// Create and edit use the same dialog; the mode values from getCreateTicketMode() and
		// getEditTicketMode() tell them apart.
		return getActionPath(getEntryName(), "createEditTicketModuleDialog", getSecurityToken());
	}
	
	/**
	 * Returns modal URL for editing a ticket.
	 * @return	URL
	 */
	public String getEditTicketModalUrl()
	{
		return getActionPath(getEntryName(), "createEditTicketModuleDialog", getSecurityToken());
	}
	
	/**
	 * Returns URL for emailing a ticket.
	 * @return	URL
	 */
	public String getEmailMessageRequestUrl()
	{
		return getActionPath(getEntryName(), "emailTicketAction", getSecurityToken());
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTitle()
	{
		return getText("XM_LABEL_TICKETS_DETAILS", new String[] {getHtmlSafeEntryName()});
	}
	
	/**
	 * Returns mode that indicates that a ticket should be created.
	 * @return	mode
	 */
	public String getCreateTicketMode()
	{
	    return CREATE_TICKET_MODE;
	}
	
	/**
	 * Returns mode that indicates that a ticket should be edited.
	 * @return	mode
	 */
	public String getEditTicketMode()
	{
	    return EDIT_TICKET_MODE;
	}

	/**
	 * Method called prior to displaying the view specified by getJspPath()
	 * @return String representing the success ("success") and failure ("error") of this operation
	 */
	public String execute()
	{
        try
        {
        	Context l_context = getContext();
			// With admin-only sharing, a non-permissionable user gets a forced app reload and
			// "error" instead of the page; this check runs before any sub-action, such as a
			// delete.
			if (Parameters.getSharingRequireAdminPermission() && !l_context.isEntryPermissionable(getEntry())) {
				forceAppReload();
				return "error";
			}
        
            // A delete is processed before the list is rebuilt, so the list loaded further down no
            // longer holds the deleted tickets.
            if ("deleteTicket".equals(m_subAction))
            {
                deleteTicket();
            }
            setShowCreateTicketButton();
            // only set help file if not returning
            if (!isPostback())
            {
                setHelpFile("tickets.htm");
            }
            
            // if we don't have permission tell the user that they don't have permission
            if(!hasPermissionToSeeTicketCreatedByOthers())
                setErrorMessageInternal(getText("TICKETS_VIEW_HELP"));
            setTickets(getEntry());
        }
        catch (Exception l_e)
        {
            // log it as an unidentified error and tell the user that something unexpected occurred.
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_e)));
            WebuiLog.logError("TicketsDetailsAction:73", "Unidentified error while obtaining Tickets", l_e);     
        }

        // Returns "success" even when an exception was caught; the failure is reported to the user
        // only through the error message.
        return "success";
    }
	
    /**
     * Sets a flag that indicates whether a button to create a new ticket should be displayed. Should
     * not display the button if the user viewing the page is a ticket user or unauthenticated.
     * 
     */
	public void setShowCreateTicketButton()
	{
	    if (isTicketOrUnAuthUser())
	        m_showCreateTicketButton = false;
	    else
	        m_showCreateTicketButton = true;
	}

    /**
     * @return True if a button to create a new ticket should be displayed; false otherwise
     */
	public boolean getShowCreateTicketButton()
	{
	    return m_showCreateTicketButton;
	}
	
	/**
	 * Determines whether a user has permission to view tickets created by other users. Returns <b>true</b> if either:
	 * <br>
	 * - Sharing is not in use
	 * <br>
	 * OR <br>
	 * - Sharing is in use, and the user is an admin on the folder
	 * <br/> 
	 * @return	True, if the user has permission; false otherwise.
	 */
	public boolean hasPermissionToSeeTicketCreatedByOthers() throws BridelinException
	{		
		// when sharing is not enabled don't worry about permission
		if (!Parameters.getSharingRequireAdminPermission())
			return true;
			       
		// otherwise, check if permissionable
		return getContext().isEntryPermissionable(getEntry());
	}	
	
	/**
	 * A helper method that sets the List of ACE objects(i.e. visible and accessible) for the tickets associated with current entry(i.e. folder/file)
	 *
	 */
	public void setTickets(FileSystemEntry p_entry) throws Exception 
	{
	    // only get tickets for those who are admins on the entry or the owner
	    // of the entry.
		List<AccessControlEntry> l_tickets = new ArrayList<AccessControlEntry>();
		// Owners see the entry's tickets even when sharing requires admin permission and they are
		// not permissionable; everyone else gets an empty list, never null.
		if (hasPermissionToSeeTicketCreatedByOthers() || getContext().isEntryOwner(p_entry)) {
					   
			FileSystemSecurityManager6 l_secMgr = getContext().getContextFileSystemSecurityManager6();
			// Swap in the admin security manager so the ACE list covers every principal on the
			// entry, not only those the caller may see; the finally block restores the caller's
			// manager even if the lookup throws.
			getContext().setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
			try
			{
				AccessControlEntry[] l_aces = WUIPermissions.getSortedACEs(p_entry, getContext());
	
				if(l_aces != null && l_aces.length > 0){
					BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
					for (int i = 0; i < l_aces.length; i++)
					{
						// An ACE counts as a ticket only when its principal ID resolves to a
						// Ticket; ACEs for users and groups return null here and are dropped.
						Ticket l_ticket= l_xyCoreInstance.findTicket(l_aces[i].getPrincipalID());
						if (l_ticket != null)
							l_tickets.add(l_aces[i]);
					}
				}
			}
			finally
			{
				// always drop the temporary admin security manager
				getContext().setFileSystemSecurityManager6(l_secMgr);
			}
		}
		// Assigned after the lookup, so a failure leaves m_tickets as it was and getTickets()
		// falls back to an empty list if it was never set.
		m_tickets = l_tickets;
	}

	/**
	 * Returns the List of ACE objects (i.e. visible and accessible) for the 
	 * tickets associated with current entry(i.e. folder/file)
	 * @return List<AccessControlEntry>
	 */
	public List<AccessControlEntry> getTickets()
	{
		// Before setTickets() runs, an empty list is returned rather than null.
		if(m_tickets != null)
			return m_tickets;
		else
			return Collections.emptyList();
		
	}

    /**
     * Returns the unescaped display name for the current ACE object
     * 
     * @return String representing the display name for the current ACE object
     */
	public String getDisplayName()
	{
		// The stored name is unescaped for display, so any escaping for output is left to the
		// caller.
		return ServletUtil.unescapeHTMLSafe(m_displayName);
	}
	
	/**
	 * Returns expiration date for the current ACE object
	 * @return String representing expiration date for the current ACE Object
	 */
	
	public String getExpirationDate()
	{
		return m_expirationDate;
	}

	/**
	 * Returns permission of the current ACE object
	 * @return String representing permission of the current ACE Object
	 */
	public String getPermission()
	{
		return m_permission;
	}
	
	/**
	 * Returns the ticket link for a specific ace
	 */
	public String getTicketLink()
	{
		return getText("XM_TICKET_LINK", new String[]{m_ticketLink});
	}
	
	/**
	 * Returns the password set flag for a specific ace
	 */
	public boolean isPasswordSetFlag()
	{
		return m_isPasswordSet;
	}

	/**
	 * Sets the sub action that was triggered for this go
	 * @param p_subAction	The sub action
	 */
	public void setSubAction(String p_subAction)
    {
        m_subAction = p_subAction;
    }
	
    /**
     * Sets the list of ticket principal ids in this go
     * @param l_ticketsToBeProcessed	The ticket principal ids
     */
    public void setTicketsToBeProcessed(String[] l_ticketsToBeProcessed)
    {
        m_ticketsToBeProcessed = l_ticketsToBeProcessed;
    }
    
    /**
     * Sets a list of ticket names in this go.
     * @param p_ticketNamesForDelete
     */
    public void setTicketNamesForDelete(String[] p_ticketNamesForDelete)
    {
        m_ticketNamesForDelete = p_ticketNamesForDelete;
    }

    /**
     * Processes a deleting ticket sub-action. Both ticket principalIds and ticket names will be passed into TicketUtil for the 
     * processing.
     * @throws BridelinException
     */
    public void deleteTicket() throws BridelinException
    {       
        Pair<Boolean, String> l_pair = TicketUtil.deleteTicketsByPrincipalIDs(this, m_ticketsToBeProcessed, m_ticketNamesForDelete);
        if (l_pair.m_first)
        {
            setMessage(l_pair.m_second);
        }
        else
        {
            setErrorMessage(l_pair.m_second);
        }
    }

	/**
	 * A helper method that sets the current object of type AccessControlEntry at the ith index. In addition to that
	 * this method also sets the some member variables like if-password-set flag, display name etc.
	 * @param i
	 */
	public String setCurrentObject(int i)
    {
	    String l_returnValue = "";
        // re-initialize the ACE object
        reinitialize();
        // Throws IndexOutOfBoundsException for a bad index, and NullPointerException if
        // setTickets() has not run yet; callers should iterate over getTickets().size().
        Object l_obj = m_tickets.get(i);
        setCurrentACEObj(l_obj);
        
        try
        {
            setACEObjDisplayName();
            // Must run before the steps below, since each of them reads m_newTicket; if the lookup
            // returns null, the next step throws and is logged, and "" is returned.
            setNewTicket();
            setACEObjExpirationDate();
            setACEObjPermission();
            setIsPasswordSetFlag();
            setACEObjLink();
            setOwnerDisplayName();
            setIsMutable();
            // The principal ID is returned only when every step succeeds; on any failure the
            // caller gets "".
            l_returnValue = m_newTicket.getPrincipalID();
        }
        catch (BridelinException l_ex)
        {
            WebuiLog.logError("TicketsDetailsAction:148", "Unidentified error while obtaining parameters of ACE Object", l_ex);
        }
        catch (Exception l_e)
        {
            WebuiLog.logError("TicketsDetailsAction:143", "Unidentified error while obtaining parameters of ACE Object", l_e);
        }
        return l_returnValue;
    }
	
	/**
	 * This method returns true is the native email client feature is enabled and false otherwise.
	 * If we get a caught exception we return true.
	 * 
	 * @return true If enabled
	 * @return false If disabled
	 */
	public boolean isNativeEmailClientEnabled()
	{
		// The flag is cached for the life of this object. A lookup failure is not cached, so the
		// next call tries again and meanwhile answers true.
		if (m_nativeEmailClientEnabled == null)
		{
			try 
			{
				m_nativeEmailClientEnabled = WebviewUtil.isNativeEmailClientEnabled(getContext());
			}
			// If anything goes wrong we will assume the client is enabled and log the error
			catch (BridelinException l_ex)
			{
				WebuiLog.logError("TicketsDetailsAction:253", "Unidentified error while checking if native email client is enabled", l_ex);
				return true;
			}
		}
			
		return m_nativeEmailClientEnabled;
	}   
	/**
	 * This method returns the display name for the owner
	 * of the ticket.
	 * @return display name for owner.
	 */
	public String getOwnerDisplayName(){
		return m_ownerDisplayName;
	}
	/**
	 * This method lets us know if the ticket is mutable(editable, deletable) by the current user or not.
	 * @return mutable flag
	 */
	public boolean getIsMutable(){
		return m_isMutable;
	}
	
	/**
	 * Determines if the current user is a ticket or an unauthenticated user.
	 * 
	 * @return True if ticket or unathenticated user; false otherwise.
	 */
	protected boolean isTicketOrUnAuthUser()
	{
	    // A ticket session counts as non-authenticated for this purpose, so neither kind of user
	    // gets the create button.
	    return  Ticket.isUsingTicket(getUserBase()) || !isUserAuthenticated();
	}
	/**
	 * This method checks if a user is authenticated or not.
	 * @return authenticated flag
	 */
	protected boolean isUserAuthenticated(){
		return !getUserBase().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID);
	}
	
	
	
	/** Private Methods *******************************************************/
	
	/**
	 * A private helper method that re-initializes the instance variables
	 *
	 */
	private void reinitialize()
	{
		m_currentACEObj = null;
		m_newTicket = null;
		m_displayName = "";
		m_expirationDate = "";
		m_permission = "";
		m_isPasswordSet = false;
		m_ticketLink = "";
		m_ownerDisplayName = "";
		m_isMutable = false;
	}

	/**
	 * A private helper method that sets the current object of type AccessControlEntry. 
	 * @param p_obj
	 */
	private void setCurrentACEObj(Object p_obj)
	{
		m_currentACEObj = (AccessControlEntry)p_obj;
	}
	
	/**
	 * A private helper method that sets the display name for the current ACE Object
	 */
	private void setACEObjDisplayName() throws Exception
	{
		m_displayName = WUIPermissions.getACEPrincipalDisplayName(getEntry(), m_currentACEObj, getContext());
	}
	
	/**
	 * A private helper method that looks up the ticket from the principal ID of the current AccessControlEntry object
	 * @throws BridelinException
	 */
	private void setNewTicket() throws BridelinException
	{
		BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
		m_newTicket= l_xyCoreInstance.findTicket(m_currentACEObj.getPrincipalID());
	}
	
	/**
	 * A private helper method that sets the expiration date for the current AccessControlEntry object
	 * @throws BridelinException
	 */
	private void setACEObjExpirationDate() throws BridelinException
	{
		Timestamp l_expiration = m_newTicket.getExpiration();
		if(l_expiration != null)
			m_expirationDate = getDateFormat().format(l_expiration);
		else
			m_expirationDate = getText("NO_EXPIRATION");
	}

	/**
	 * A private helper method that sets the ACE permission for the current ACE object
	 */
	private void setACEObjPermission()
	{
		
		// Read-only means readable with no write, delete or permission rights. Read/write/delete
		// ignores the permission flag, so an ACE holding all four rights shows as
		// read/write/delete, while any other mix shows as "OTHER".
		if((m_currentACEObj.isReadable() && (!m_currentACEObj.isWriteable() && !m_currentACEObj.isDeleteable() && !m_currentACEObj.isPermissionable())))
			m_permission = getText("LABEL_READ_ONLY");
		else if (m_currentACEObj.isReadable() && m_currentACEObj.isWriteable() && m_currentACEObj.isDeleteable())
			m_permission = getText("LABEL_READ_WRITE_DELETE");
		else
			m_permission = getText("OTHER");
	}
	
	
	/**
	 * A private helper method that sets the password set boolean flag
	 */
	private void setIsPasswordSetFlag()
	{
		// Only null counts as no password; an empty password still counts as set.
		if(m_newTicket.getPassword() != null)
			m_isPasswordSet = true;
		else
			m_isPasswordSet = false;
	}
	
	/**
	 * A private helper method that sets the link for the ticket
	 * 
	 * @throws Exception
	 */
	private void setACEObjLink() throws Exception
	{
        // Builds the entry URL carrying this ticket's key; getTicketLink() then wraps it in the
        // XM_TICKET_LINK text.
        m_ticketLink = getNameIDURL(getEntry(),m_newTicket.getTicketKey() );
	}
	
	/**
	 * A private helper method that fills a JSONOBject with 
	 * the URls needed for emailing a ticket.
	 * If the native email client is disabled this object will
	 * contain the URL that walks the user through the email via webapp solution
	 * If enabled this object will contain the URL of the display email modal.
	 * 
	 * @param p_json
	 * @throws JSONException
	 */
	private void putEmailClientConfigDetails(JSONObject p_json) 
		throws JSONException 
	{
		// Exactly one email URL is put, depending on the flag: the standalone web-app flow when
		// the native client is off, the display-email modal when it is on.
		if(!isNativeEmailClientEnabled())
			putJsonEntry(p_json, "emailTicketViaWebSolnUrl", getUrlFactory().getNotifyStandaloneURLForEmailTicket(getEntryName()));
		else
			putJsonEntry(p_json, "displayEmailModalURL", getUrlFactory().getDisplayEmail());
	}    
	
	private void setOwnerDisplayName() 
		throws BridelinException
	{
		String l_ownerDisplayName = getDisplayNameFromPrincipalID(m_newTicket.getOwnerID());
		// An owner with no resolvable display name shows as an empty string, never null.
		m_ownerDisplayName = l_ownerDisplayName != null ? l_ownerDisplayName : "";
	}
	private void setIsMutable()
	{
		// Only the ticket's owner may edit or delete it; an admin viewing someone else's ticket
		// gets false.
		m_isMutable = m_newTicket.getOwnerID().equals(getUserBase().getPrincipalID());
	}
	
	private String m_jspPath = "/WEB-INF/webview/xmodule/ticketsdetails.jsp";
	private String m_displayName = "";
	private String m_expirationDate = "";
	private String m_permission = "";
	private boolean m_showCreateTicketButton;
	private boolean m_isPasswordSet = false;
	private String m_ticketLink;
	
	private List<AccessControlEntry> m_tickets = null;
	private AccessControlEntry m_currentACEObj = null;
    private String m_subAction;
    private String[] m_ticketsToBeProcessed;
    private String[] m_ticketNamesForDelete;
	
	private Boolean m_nativeEmailClientEnabled = null;
	
	private String m_ownerDisplayName = "";
	private boolean m_isMutable = false;

	/**
	 * An instance Ticket object associated with each ACE object
	 */
	private Ticket m_newTicket;

    public static final String ACTION_PATH = "detailsTickets";
    public static final String TICKET_ID_PREFIX = "tid";
    public static final String TICKET_KEY_PREFIX = "t";
    public static final String CREATE_TICKET_MODE = "createTicketMode";
    public static final String EDIT_TICKET_MODE = "editTicketMode";
}
