package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.DuplicatePrincipalException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.sql.Timestamp;

import org.json.JSONObject;

public class CreateEditTicketModuleAction extends ModuleResult
{
	/****************** PUBLIC STATIC CLASSES & CONSTANTS ******************/

	public static final String ACTION_PATH = "createEditTicketModuleDialog";
	
	/**
	 * This is the upper limit on a ticket lifetime. It is 60 * 24 * 365 * 1000 = 525600000
	 * minutes, with leap days ignored.
	 */
	private static final long ONE_THOUSAND_YEARS_IN_MINUTES = 60L*24L*365L*1000L;

	/****************** PUBLIC CONSTRUCTORS ******************/

	public CreateEditTicketModuleAction()
	{
		super();
	}

	/****************** PUBLIC & PROTECTED METHODS ******************/
	
	public String execute()
	{
		invokeSetHelpFile();
		// Any mode value other than these two does nothing, and "success" is still returned.
		if ("createTicketMode".equals(getParam("createEditTicketMode")))
		{
			setCreateMode();
			// Default if params aren't set
			setReadOnly(true);
			setLimitedLifetime(true);
		} // end if
		else if ("editTicketMode".equals(getParam("createEditTicketMode")))
		{
			setEditMode();
			try
			{
				setTicket(getParam("ticketID"));
				if( m_newTicket == null)
				{
					setErrorAndHide(getText("NO_MATCHES_FOUND"));
				}
				else
				{
					// Only the ticket's owner may edit it. The same check is repeated in
					// editTicket, because the posted principal ID comes from the form.
					if( !m_newTicket.getOwnerID().equals(getUserBase().getPrincipalID()))
					{
						setErrorAndHide(getText("XM_ERROR_EDIT_TICKET_UNAVAILABLE_NONOWNER"));
					}
					else
					{
						// The form is filled only when the ticket has not yet expired. A false
						// result means the expiration is already in the past.
						if(!setExpirationDate())
						{
							setErrorAndHide(getText("NO_MATCHES_FOUND"));
						}
						else
						{
							setTicketName(m_newTicket.getDisplayName());
							setTicketPrincipalID(m_newTicket.getPrincipalID());
							setPermissions(); // Sets read-write or read-only
							setEnablePasswordBox(m_newTicket.getPassword() != null);
							setExpirationDate();
						}
					}
				}
			} // end try
			catch (EntryPermissionException l_exPerm)
			{
				forceAppReload();
				return "error";
			} // end catch
			catch (BridelinException l_ex)
			{
				setModalErrorMsg(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
				WebuiLog.logError("CreateEditTicketModuleAction:58", "Unidentified error while obtaining PrivateGroup parameters", l_ex);
			} // end catch
		} // end else
		return "success";
	} // end execute()
	
	public String getJspPath()
	{
		// A postback gets no JSP and no buttons, because only the callback set by the action is
		// used.
		if( !isPostback())
		{
			return m_jspPath;
		}
		return null;
	}
	
	public XModuleButton[] getButtons()
	{
		if( !isPostback())
		{
			XModuleButton ok = new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit();");
			XModuleButton cancel = new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();");
			return new XModuleButton[]{ok, cancel};
		}
		return null;
	}

	public String getTitle()
	{
		if( m_createMode )
		{
			return getText("CREATE_TICKET_FOR") + ": " + getHtmlSafeEntryName();
		}
		else
		{
			return getText("XM_TITLE_EDIT_TICKET", new String[] { makeHtmlSafe(getTicketName()) });
		}
	}
	
	public String getFormAction()
	{
		if (m_createMode)
		{
			return "createEditTicketModuleDialog!createTicket";
		} // end if
		return "createEditTicketModuleDialog!editTicket";
	} // end getFormAction()

	public String getDefinePermissionsLabel()
	{
		return getText("DEFINE_PERMISSIONS") + ":";
	} // end getDefinePermissionsLabel()
	
	public String getLifetimeLabel()
	{
		return getText("LIFETIME") + ":";
	} // end getLifetimeLabel()

	public String getLimitedLabel()
	{
		return getText("LIMITED") + ":";
	} // end getLimitedLabel()

	public String getNameLabel()
	{
		return getText("ENTER_TICKET_NAME") + ":";
	} // end getNameLabel()
	
	public String getPasswordLabel()
	{
		return getText("LABEL_TICKET_PASSWORD") + ":";
	} // end getPasswordLabel()
	
	public String getOptionalLabel()
	{
		return "(" + getText("LABEL_OPTIONAL") + ")";
	} // end getOptionalLabel()
	
	public String getConfirmPasswordLabel()
	{
		return getText("LABEL_CONFIRM_PW") + ":";
	} // end getConfirmPasswordLabel()
	
	public String getTicketPrincipalID()
	{
		return m_ticketPrincipalID;
	}
	
	public void setTicketPrincipalID(String p_ticketID)
	{
		m_ticketPrincipalID = p_ticketID;
	} // end setTicketPrincipalID()
	
	public long getOldDuration()
	{
		return m_oldDuration;
	} // end getOldDuration()

	public void setOldDuration(long p_oldDuration)
	{
		m_oldDuration = p_oldDuration;
	} // end setOldDuration()

	public long getOldLifetimeUnit()
	{
		return m_oldLifetimeUnit;
	} // end getOldLifetimeUnit()

	public void setOldLifetimeUnit(long p_oldLifetimeUnit)
	{
		m_oldLifetimeUnit = p_oldLifetimeUnit;
	} // end setOldLifetimeUnit()
	
	public boolean isPasswordSet()
	{
		// This method needs a loaded ticket. In create mode m_newTicket is null.
		return m_newTicket.getPassword() != null;	
	} // end isPasswordSet
	
	private boolean m_createMode;
	
	public String getTicketName()
	{
		if( m_createMode )
		{
			try
			{
				// In create mode, a name entered by the user wins over the generated one. If
				// generation fails, the result is "", which createTicket rejects as an invalid
				// name.
				if( m_ticketName != null )
				{
					return m_ticketName;
				} // end if
				return FileSystemUtil.generateTicketName(getUserBase(), getEntry(), getContext());
			} // end try
			catch (Exception l_e)
			{
				WebuiLog.logError("CreateEditTicketModuleAction:75", "Unidentified error while generating ticket name", l_e);
				return "";
			} // end catch
		} // end if
		return m_ticketName;
	} // end getTicketName()
	
	private String m_ticketName;

	public void setTicketName(String p_ticketName)
	{
		m_ticketName = p_ticketName;
	} // end setTicketName()
	
	public boolean isReadOnly()
	{
		return m_readOnly;
	} // end isReadOnly()
	
	public void setReadOnly(boolean p_readOnly)
	{
		m_readOnly = p_readOnly;
	} // end setReadOnly()
	
	public boolean isLimitedLifetime()
	{
		return m_limitedLifetime;
	} // end isLimitedLifetime()

	public void setLimitedLifetime(boolean p_limitedLifetime)
	{
		m_limitedLifetime = p_limitedLifetime;
	} // end setLimitedLifetime()

	public long getDuration()
	{
		return m_duration;
	} // end getDuration()

	public void setDuration(long p_duration)
	{
		m_duration = p_duration;
	} // end setDuration()

	public long getLifetimeUnit()
	{
		return m_lifetimeUnit;
	} // end getLifetimeUnit()
	
	public void setLifetimeUnit(long p_lifetimeUnit)
	{
		m_lifetimeUnit = p_lifetimeUnit;
	} // end setLifetimeUnit()
	
	public boolean isEnablePasswordBox()
	{
		return m_enablePasswordBox;
	} // end isEnablePasswordBox()
	
	public void setEnablePasswordBox(boolean p_enablePasswordBox)
	{
		m_enablePasswordBox = p_enablePasswordBox;
	} // end setEnablePasswordBox()
	
	public String getTicketPassword()
	{
		return m_ticketPassword;
	} // end getTicketPassword
	
	public void setTicketPassword(String p_ticketPassword)
	{
		m_ticketPassword = p_ticketPassword;
	} // end setTicketPassword
	
	public String getTicketConfirmPassword()
	{
		return m_ticketConfirmPassword;
	}
	
	public void setTicketConfirmPassword(String p_ticketConfirmPassword)
	{
		m_ticketConfirmPassword = p_ticketConfirmPassword;
	} // end setTicketConfirmPassword

	
	private boolean m_readOnly = false;

	private boolean m_limitedLifetime = false;

	private long m_duration = 30;

	/**
	 * This field is initialized from UNIT_SIZES, which is declared further down. Java static
	 * initializers run in textual order, but UNIT_SIZES is static and this field is per-instance,
	 * so the array is already set when any object is built.
	 */
	private long m_lifetimeUnit = UNIT_SIZES[2]; //Days
	
	private boolean m_enablePasswordBox;
	
	private String m_ticketPassword = "";
	
	private String m_ticketConfirmPassword = "";
	
	private Ticket m_newTicket;
	
	private String m_ticketPrincipalID = "";
	
	private long m_oldDuration;
	
	private long m_oldLifetimeUnit;
	
	public String createTicket()
	{
		//do the bare minimum validation
		String l_ticketName = getTicketName();
		// Every validation failure sets create mode again before returning, so the dialog redraws
		// as the create form.
		if( l_ticketName == null || "".equals(l_ticketName) )
		{
			setCreateMode();
			invokeSetHelpFile();
			setModalErrorMsg(getText("INVALID_TICKET_NAME"));
			return "success";
		} // end if
		if( l_ticketName.length() > 200 )
		{
			setCreateMode();
			invokeSetHelpFile();
			setModalErrorMsg(getText("XM_TICKET_NAME_TOO_LONG"));
			return "success";
		} 
		
		long l_expirationSeconds = 0;
		Timestamp l_expiration = null;
		
		if( isLimitedLifetime() )
		{
			// The lifetime in seconds is the count times the unit size, e.g. 30 days = 30 * 86400
			// = 2592000 seconds.
			l_expirationSeconds = getDuration() * getLifetimeUnit();
			// The lifetime must be positive and at most one thousand years, i.e. 525600000
			// minutes. A product that overflows to a negative value is rejected by the <= 0 test.
			if (l_expirationSeconds <= 0 || l_expirationSeconds / 60 > ONE_THOUSAND_YEARS_IN_MINUTES)
			{
				setModalErrorMsg(getText("XM_ERROR_TICKET_INVALID_LIFETIME_VALUE"));
				setCreateMode();
				invokeSetHelpFile();
				return "success";
			}
			l_expiration = new Timestamp(System.currentTimeMillis() + l_expirationSeconds * 1000);
			
		} // end if

		//Check Password
		String l_password = null;
		if(isEnablePasswordBox())
		{
			l_password = getTicketPassword();
			
			// An empty password is treated the same as no password, even when the password box is
			// enabled.
			if(l_password != null && !"".equals(l_password))
			{
				if(!l_password.equals(getTicketConfirmPassword()))
				{
					setModalErrorMsg(getText("TICKET_NEW_PASSWORD_DOESNT_MATCH_CONFIRM"));
					setCreateMode();
					invokeSetHelpFile();
					return "success";
				}
			}
			else
			{
				l_password = null;
			}
		}
				
		Ticket l_ticket = null;
		try
		{
			l_ticket = getEntry().createTicket(l_ticketName, l_password, l_expiration);

			if( !isReadOnly() )
			{
				//find the ACE just created for the ticket
				AccessControlEntry l_ace = getEntry().getAccessControlEntry(l_ticket.getPrincipalID());
				// Directories take the nine-flag form and files take separate setters. On both
				// paths the permission right stays off.
				if (l_ace instanceof DirectoryAccessControlEntry)
					//grant write and delete access, without permission rights
					((DirectoryAccessControlEntry)l_ace).setAccessControlEntry(true, true, true, true, false, true, true, true, false);
				else{
					//files: set write and delete access individually
					l_ace.setWriteable(true);
					l_ace.setDeleteable(true);
				}
			} // end if

			setSuccessAndHide(createSuccessMessage(l_ticket));
			return "success";
		} // end try
		catch (EntryPermissionException l_exPerm)
		{
			forceAppReload();
			return "error";
		} // end catch
		catch (DuplicatePrincipalException l_dpe)
		{
			setModalErrorMsg(getText("TICKET_ALREADY_EXISTS"));
			setCreateMode();
			invokeSetHelpFile();
			return "success";
		} // end catch
		catch (BridelinException l_ex)
		{
			setModalErrorMsg(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
			WebuiLog.logError("CreateEditTicketModuleAction:206", "Unexpected error while creating ticket", l_ex);
			return "success";
		} // end catch
	} // end createTicket()

	
	public String editTicket()
	{
		boolean l_error = false;
		String l_modalMessages = "";
		String l_successMessages = "";
		boolean l_changePassword = false;
		boolean l_changeExpiration = false;
		boolean l_changePermissions = false;
		String l_newPassword = null;
		Timestamp l_newExpirationDate = null;

		try
		{	
			setTicket(m_ticketPrincipalID);
			
			if( m_newTicket == null)
			{
				setErrorAndHide(getText("NO_MATCHES_FOUND"));
				return "success";
			}
			
			if( !m_newTicket.getOwnerID().equals(getUserBase().getPrincipalID()))
			{
				setErrorAndHide(getText("XM_ERROR_EDIT_TICKET_UNAVAILABLE_NONOWNER"));
				return "success";
			}
			
			//Check Password
			if(isEnablePasswordBox())
			{
				l_newPassword = getTicketPassword();
				// An empty or null password on edit leaves the current password as it is. It does
				// not clear it; clearing happens only when the checkbox is unchecked.
				if(l_newPassword != null && !"".equals(l_newPassword))
				{
					if(!l_newPassword.equals(getTicketConfirmPassword()))
					{
						l_error = true;
						l_modalMessages += getText("ADDRESS_LIST_CHANGE_PASSWORD_DOESNT_MATCH_CONFIRM");
					}
					else
					{
						l_changePassword = true;
						l_successMessages += " " + getText("ADDRESS_LIST_PASSWORD_CHANGED");
					}
				}
				// else PASS: there's no change to the password
			}
			else // Password checkbox not checked.
			{
				// if the password was previously set, then it must be disabled:
				if(m_newTicket.getPassword() != null)
				{
					l_newPassword = null;
					l_changePassword = true; //set the password to null
					l_successMessages += " " + getText("ADDRESS_LIST_PASSWORD_DISABLED");
				}
			}
			
			if (isLimitedLifetime())
			{
				long l_secondsFromNow = getDuration() * getLifetimeUnit();
				// The old duration and unit come back with the form. The expiration is recomputed
				// only when the requested total in seconds differs from what the form was filled
				// with. Choosing the same numbers again therefore keeps the old expiration and
				// does not restart it from now.
				long l_oldSecondsFromNow = getOldDuration() * getOldLifetimeUnit();
				
				if(l_secondsFromNow != l_oldSecondsFromNow)
				{
					// A changed lifetime must be at least one second. This path has no upper
					// limit, unlike createTicket.
					if( l_secondsFromNow < 1 )
					{
						l_error = true;
						l_modalMessages += getText("ADDRESS_LIST_INVALID_EXPIRATION");
					}
					else
					{
						// create a Timestamp of the current time plus the input seconds from now
						l_newExpirationDate = new Timestamp(System.currentTimeMillis() + l_secondsFromNow * 1000);
						l_changeExpiration = true;
						l_successMessages += " " + getText("ADDRESS_LIST_EXPIRATION_CHANGED");
					} // end else
				} // end if
			}
			else // Limited lifetime is no longer set.
			{
				// if the expiration date was previously set, then it must be disabled:
				if(m_newTicket.getExpiration() != null)
				{
					l_newExpirationDate = null;
					l_changeExpiration = true; //set the expiration to null
					l_successMessages += " " + getText("ADDRESS_LIST_EXPIRATION_DISABLED");
				}
			}
			
			AccessControlEntry l_ace = null;
			if(getShowPermissions())
			{
				l_ace = getEntry().getAccessControlEntry(m_newTicket.getPrincipalID());
				// the ACE counts as read-only only when it grants read and nothing else;
				// any other combination counts as read-write
				boolean l_readWrite;
				if(l_ace.isReadable() && !l_ace.isWriteable() && !l_ace.isDeleteable() && !l_ace.isPermissionable())
				{
					l_readWrite = false;
				}
				else
				{
					l_readWrite = true;
				} // end else
				// Permissions change only when the requested mode differs from what the ACE grants
				// now. A mixed ACE counts as read-write, so asking for read-write leaves it
				// untouched.
				if (!isReadOnly() != l_readWrite) // the requested access differs from the current ACE
				{
					l_changePermissions = true;
					l_successMessages += " " + getText("XM_MESSAGE_EDIT_TICKET_PERMISSION_SUCCESS");
				} // end if
			} // end if (getShowPermissions)
			
			// All checks run before any change is made, so a single error leaves the ticket fully
			// unchanged. Messages from several checks are joined without a separator.
			if( !l_error )
			{				
				if(l_changeExpiration)
				{
					m_newTicket.setExpiration(l_newExpirationDate);
				}
				if(l_changePassword)
				{
					m_newTicket.setPassword(l_newPassword);
				}
				if(l_changePermissions)
				{
					boolean l_writeable = !isReadOnly();
					if (l_ace instanceof DirectoryAccessControlEntry)
						((DirectoryAccessControlEntry)l_ace).setAccessControlEntry(true, Boolean.TRUE, l_writeable, l_writeable, Boolean.FALSE,
																				   Boolean.TRUE, l_writeable, l_writeable, Boolean.FALSE);
					else
						//files take the four-flag form
						l_ace.setAccessControlEntry(Boolean.TRUE, l_writeable, l_writeable, Boolean.FALSE);
				} // end if
				
				setSuccessAndHide(l_successMessages);
				return "success";
			}
			
			// Error has occurred:
			setModalErrorMsg(l_modalMessages);
			// stay in edit mode
			setEditMode();
			invokeSetHelpFile();
			// reload the ticket to refill the form
			setTicket(m_ticketPrincipalID);
			setExpirationDate();
			setTicketName(m_newTicket.getDisplayName());
			setTicketPrincipalID(m_newTicket.getPrincipalID());
			setPermissions(); // Sets read-write or read-only
			return "success";
		} // end try
		catch (BridelinException l_ex)
		{
			try
			{
				// tell the user what happened
				setErrorAndHide(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
				// The transaction is rolled back after a failure. If the rollback fails too, that
				// error is dropped and the error message set above still stands.
				getContext().rollbackContext();
				return "success";
			} // end try
			catch (BridelinException l_e)
			{
				return "success";
			} // end catch
		} // end catch
	} // end editTicket()

	public boolean getShowPermissions()
	{
		return m_showPermissions;
	} // end getShowPermissions
	
	public void setShowPermissions(boolean p_showPermissions)
	{
		m_showPermissions = p_showPermissions;
	}
		
	private boolean m_showPermissions = true;

	public String getTicketNameFieldEnabled()
	{
		if( m_createMode )
		{
			return "true";
		}
		return "false";
	}
	
	public String getExpirationDate() throws BridelinException
	{
		if(isCreateMode())
		{
			return null;
		} // end if
		
		Timestamp l_expiration = m_newTicket.getExpiration();
		if (l_expiration == null)
		{
			return getText("NO_EXPIRATION");
		} // end if
		StringBuffer l_ret = new StringBuffer();
		l_ret.append(getDateFormat().format(l_expiration));
		l_ret.append(" (" + getText("XM_APPROXIMATELY") + " ");
		l_ret.append(getDuration());
		l_ret.append(" ");
		long l_units = getLifetimeUnit();
		if (l_units == UNIT_SIZES[0])
		{
			l_ret.append(getText("MINUTES"));
		} // end if
		else if (l_units == UNIT_SIZES[1])
		{
			l_ret.append(getText("HOURS"));
		} // end if
		else if (l_units == UNIT_SIZES[2])
		{
			l_ret.append(getText("DAYS"));
		} // end if
		else if (l_units == UNIT_SIZES[3])
		{
			l_ret.append(getText("WEEKS"));
		} // end if
		else if (l_units == UNIT_SIZES[4])
		{
			l_ret.append(getText("MONTHS"));
		} // end if
		else
		{
			l_ret.append(getText("YEARS"));
		}
		l_ret.append(")");
		return l_ret.toString();
	}// end getExpirationDate()


	public boolean isCreateMode()
	{
		return m_createMode;
	}
	
	protected void setModalErrorMsg(String p_errorString)
	{
		// JSONObject.quote escapes the message so it can be placed in the generated JavaScript as
		// a string literal.
		setCallback(new StringBuilder()
			.append("function(){this.displayErrorInModule(")
			.append(JSONObject.quote(p_errorString))
			.append(");")
			.append("}")
			.toString());
	} // end setModalErrorMsg()
	
	
	protected void setSuccessAndHide(String p_success){
		//set the callback method to hide the popup and display the success message
		setCallback(new StringBuilder()
			.append("function(){this.displaySuccess(")
			.append(JSONObject.quote(p_success))
			.append(");")
			.append("if (xy.MenuApp) { xy.MenuApp.get().reloadCurrentSection(); }")
			.append("}")
			.toString());
	} // end setSuccessAndHide()
	
	protected void setErrorAndHide(String p_error){
		//set the callback method to hide the popup and display the error message
		setCallback(new StringBuilder()
			.append("function(){this.displayError(")
			.append(JSONObject.quote(p_error))
			.append(");")
			.append("}")
			.toString());
		
	} // end setErrorAndHide()
	

	/****************** PRIVATE METHODS ******************/
	
	private void setCreateMode()
	{
		m_createMode = true;
	} // end setCreateMode()
	
	private void setEditMode()
	{
		m_createMode = false;
	} // end setEditMode()

    private void setTicket(String p_principalID) throws BridelinException
    {
        BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
        m_newTicket = l_xyCoreInstance.findTicket(p_principalID);
    } // end setTicket()
    
	private boolean setExpirationDate() throws BridelinException
	{
		Timestamp l_expiration = m_newTicket.getExpiration();
		boolean l_hasExpiration = l_expiration != null;
		setLimitedLifetime(l_hasExpiration);
		long l_fromNow = 1;
		if (l_hasExpiration)
		{
			// This is the remaining lifetime in whole seconds, with integer division truncating
			// toward zero.
			l_fromNow = (l_expiration.getTime() - System.currentTimeMillis()) / 1000;
			
			// Compute the lifetime:
			if(l_fromNow < 0)
			{
				return false; // the ticket has already expired
			}
			// pick the largest unit not exceeding the remaining time
			for (int i = 1; i <= UNIT_SIZES.length; i++)
			{
				if (i == UNIT_SIZES.length || l_fromNow < UNIT_SIZES[i])
				{
					setLifetimeUnit(UNIT_SIZES[i - 1]);
					setOldLifetimeUnit(getLifetimeUnit());
					// The remaining seconds become a count in the chosen unit, rounded to the
					// nearest. For example, 5400 seconds is 1 hour plus 1800 seconds; 1800 is not
					// more than half an hour, so the result is 1.
					l_fromNow = getFromNow(l_fromNow, getLifetimeUnit());
					break;
				} // end if
			} // end for
			setDuration(l_fromNow);
			return true;
		} // end if
		// A ticket with no expiration shows a duration of 0, and limited lifetime has already been
		// cleared.
		setDuration(0);
		return true;
	} // end setExpirationDate()

	private void setPermissions() throws BridelinException
	{
		// when editing tickets
		if(!getShowPermissions())
			return;
		AccessControlEntry l_ace = getEntry().getAccessControlEntry(m_newTicket.getPrincipalID());
		setReadOnly(l_ace.isReadable() && ( !l_ace.isWriteable() && !l_ace.isDeleteable() && !l_ace.isPermissionable()));
	} // end setPermissions()
	
	private long getFromNow(long p_fromNow, long p_units)
	{
		long l_result = p_fromNow / p_units;
		// Round half down: the count goes up only when the remainder is strictly greater than half
		// a unit.
		if (p_fromNow - l_result * p_units > p_units / 2)
		{
			l_result++;
		} // end if
		return l_result;
	} // end getFromNow()

	private String createSuccessMessage(Ticket p_ticket) throws BridelinException
	{
		return getText("XM_TICKET_CREATED_SUCCESS", new String[]{makeHtmlSafe(p_ticket.getDisplayName()), getNameIDURL(getEntry(),p_ticket.getTicketKey())});
	} // end createSuccessMessage()

	private void invokeSetHelpFile()
	{
        if( !isPostback() )
               setHelpFile("dir_tickets.htm");
	}
	
	/****************** PRIVATE CONSTANTS ******************/

    // Time conversions, in seconds: minute, hour, day, week, month, year
    private static final long[] UNIT_SIZES = {60L, 3600L, 86400L, 604800L, 2592000L, 31536000L};

	private String m_jspPath = "/WEB-INF/webview/xmodule/createEditTicketModule.jsp";
	
	/****************** OTHER STUFF ******************/

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/CreateEditTicketModuleAction.java#1 $");
	} // end static 

} // end class
