/*
 * Collects the settings of a multi-tab sharing dialog and applies them in one pass. The settings
 * cover who to share with, a folder to create, quota, logging and versioning defaults,
 * subscriptions, allowed document classes, a notification email and tickets. Each do* handler
 * validates the current page and returns the next tab's name, seeding that tab's defaults when it
 * is first shown. finish() then walks the visited tabs in a fixed order: create folder, ticket
 * user, permissions, configure, classify, notify, native email client. It stops at the first
 * result other than "success". The target is the folder entry/folder whenever a folder name is
 * set, otherwise the request's entry, and getChangingEntry, getCurrentEntry and isCreateWizard all
 * hinge on that. Results reach the page as a JavaScript callback built from m_callback plus one
 * success or error display call, with a permission-model error taking priority.
 */
package com.bridelin.webview.contentspace.actions;

import com.opensymphony.xwork2.validator.annotations.DoubleRangeFieldValidator;
import com.opensymphony.xwork2.validator.annotations.VisitorFieldValidator;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.DocumentClassComparator;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidDefaultDocumentClassException;
import com.bridelin.storageServer.api.classification.InvalidDocumentClassDeleteActionException;
import com.bridelin.storageServer.properties.api.BooleanPropertyInfo;
import com.bridelin.storageServer.properties.api.PropertyInfo;
import com.bridelin.storageServer.properties.api.PropertyInfos;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.DirectorySearch;
import com.bridelin.webui.WUISubscriptions;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.NotifyModel;
import com.bridelin.webview.PermissionState;
import com.bridelin.webview.PermissionsModel;
import com.bridelin.webview.TicketModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.actions.ModalBrowserAction;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply getActiveTab, which picks the ticket options shown. The field initialisers
 * create one permissions, notify, ticket and native-email model for each action instance.
 */
public abstract class SharingAction extends ModuleResult 
{
    
    /**
     * Tab names: the do* handlers return them as results, and finish() tests the visited tabs
     * against the same strings written as literals. Renaming one here means changing those
     * literals too.
     */
    public static final String SHARE = "share";
    public static final String CREATE = "create";
    public static final String CONFIGURE = "configure";
    public static final String CLASSIFY = "classify";
    public static final String NOTIFY = "notify";
    public static final String NATIVE_CLIENT = "nativeClient";
    public static final String ADDUSERS = "addusers";
    public static final String FOUND = "found";
    public static final String CONFIRM = "confirm";	

	/**
	 * String forms of the logging and versioning checkboxes. Only ON is tested, so any other
	 * value, null included, counts as off in setConfigureSettings.
	 */
	public static final String ON = "true";
	public static final String OFF = "false";
    
    /**
     * Values accepted in subscribeEvents. setConfigureSettings maps change to type 1, comment to
     * type 2 and read to type 3; any other string gives -1.
     */
    public static final String CHANGE_EVENT = "changeEvent";
    public static final String READ_EVENT = "readEvents";
    public static final String COMMENT_EVENT = "commentEvents";
	/**
	 * eventFrequency values: OCCURS_FREQ gives frequency 1, and any other non-null value,
	 * DAILY_FREQ included, gives 2.
	 */
	public static final String OCCURS_FREQ = "eventOccurs";
	public static final String DAILY_FREQ = "dailyReport";
	
    /**
     * Builds an HTML error list and returns "error" when there is anything to show. Field errors
     * win over action errors, which win over getErrorMessage(). For example, two field errors plus
     * one action error produce a list holding only the two field messages. The result goes through
     * setErrorMessageInternal, so it reaches the page as the callback's displayError call.
     */
    public String validatePage()
    {
        StringBuilder l_build = new StringBuilder();
        if (hasFieldErrors())
        {
            Map<String, List<String>> l_fieldErrors = getFieldErrors();
            l_build.append("<ul>");
            // Messages of every field are flattened into one list; the field names themselves are
            // not shown.
            for (List<String> l_field : l_fieldErrors.values())
            {
                for (String l_error : l_field)
                {
                    l_build.append("<li>");
                    l_build.append(makeHtmlSafe(l_error));
                    l_build.append("</li>");
                }
            }
            l_build.append("</ul>");
        }
        else if (hasActionErrors())
        {
            Collection l_actionErrors = getActionErrors();
            l_build.append("<ul>");
            for (Object l_error: l_actionErrors)
            {
                l_build.append("<li>");
                l_build.append(makeHtmlSafe(l_error.toString()));
                l_build.append("</li>");
            }
            l_build.append("</ul>");
        }
        else
        {
            // This calls the override further down, so a permission-model error or a ticket
            // validation error surfaces here as well.
            String l_errorMsg = getErrorMessage();
            if (l_errorMsg != null)
            {
                l_build.append(l_errorMsg);
            }
        }
        if (l_build.length() > 0)
        {
            setErrorMessageInternal(l_build.toString());
            return "error";
        }
        return "success";    	
    }
   
    /**
     * First display of the dialog: without a logged-in user base it returns "login", otherwise it
     * runs the seedParameters hook.
     */
    public String execute()
    {
        if (getUserBase() == null)
        {
            return "login";
        }
        seedParameters();

		return "success";		
	}
	
    /**
     * Runs finish() and, only on success, replaces the callback with this.hide(). Any callback
     * finish() had set, such as hideWizard or the native client call, is overwritten by this.
     */
    public String finishAndHide()
    {
    	String l_result = finish();
    	if (l_result == "success")
    	{
    		setCallback("this.hide()");
    	}
    	return l_result;
    }
	
	/**
	 * Applies every visited tab in a fixed order and returns the first result other than
	 * "success". The folder must exist before tickets, permissions, settings or email refer to it
	 * through getChangingEntry. The ticket user must exist before permissions are written, so that
	 * its principal ID fills the null-principal states. Any BridelinException that escapes the
	 * steps is logged and turned into the generic unexpected-error text.
	 */
	public String finish()
	{
		try
		{
			if (getUserBase() == null)
			{
				return "login";
			}
			String l_ret = validatePage();
			if (!"success".equals(l_ret))
			{
				return l_ret;
			}
		    List<String> l_tabs = getVisitedTabs();

		    // In wizard mode, when users were added but the confirm tab has not been visited, the
		    // request may stop with "confirm" so the client can ask first. Once "confirm" is among
		    // the visited tabs this check is skipped.
		    if (isWizardMode() && l_tabs.contains("addusers") && !l_tabs.contains("confirm"))
		    {
			    String l_confirmURL = null;
			    // First case: the share tab was not visited while the share list is non-empty.
			    // Second case: share was visited, neither notify nor nativeClient was, and a null
			    // principal is present.
			    if (!l_tabs.contains("share"))
			    {
			    	if ((getShareList() != null) && (!getShareList().isEmpty()))
			    	{
			    		l_confirmURL = getUrlFactory().getConfirmShareNoPermissions();
			    	}
			    }
		    	else if (!l_tabs.contains("notify") && !l_tabs.contains("nativeClient") && (getPermission().getHasNullPrincipal()))
		    	{
		    		// A ticket only user is in the share list and no recipients will be notified.
		    		l_confirmURL = getUrlFactory().getConfirmShareTicketWithoutNotify();
		    	}
			    // Postback plus the confirm callback hands the chosen URL to the client as a
			    // quoted JavaScript string.
			    if (l_confirmURL != null)
			    {
					setPostback(true);
					setCallback("xy.app.confirm(" + javascriptString(l_confirmURL) + ")");
					return "confirm";
			    }
		    }

		    // Creating first makes entry/folder resolve to a real entry for the later steps. The
		    // create-wizard flag is then forced to true because isCreateWizard, if not yet cached,
		    // would now compute false, since the folder is found. The share step below must still
		    // take its create-wizard branch.
		    if (l_tabs.contains("create"))
		    {
				l_ret = createFolder();
				setCreateWizardMode(true);
				if (!"success".equals(l_ret))
				{
					return l_ret;
				}
			}
		    if (l_tabs.contains("addusers"))
		    {
				// if ticket is present just get the ticket
		    	if (getPermission().getHasNullPrincipal())
		    	{
		    		// A null principal in the permission states marks a ticket recipient.
		    		// generateTicketUser creates the ticket and writes its principal ID into those
		    		// states.
		    		l_ret = generateTicketUser();
		    		if (!"success".equals(l_ret))
		    		{
		    			return l_ret;
		    		}
		    	}
		    	// If tickets are enabled and we have a ticket user, then retrieve the ticket so that
		    	// it can be passed on to the native email client
		    	if (Parameters.getTicketsEnabledFlag() && getPermission().getHasTicketUser())
		    	{
		    		m_ticket = getTicketModel().getTicket(getChangingEntry(), getContext());
		    	}
		    }
			if (l_tabs.contains("share") && getPermission().getPermissionState() != null &&
				!getPermission().getPermissionState().isEmpty())
			{
				getPermission().setEntryName(getChangingEntry().getName());
				// For a folder just created, states that have a type set are reset and the admin
				// variant is applied; the second argument is passed as false. A permission denial
				// becomes a localized error rather than the generic one.
				if (isCreateWizard())
				{
					try
					{
						List<PermissionState> l_stateList = getPermission().getPermissionState();
						for (PermissionState l_state : l_stateList)
						{
							if (l_state.isTypeSet())
							{
								l_state.reset();
							}
						}
						getPermission().setPermissionsForAdmin(isRecursive(), false);
					}
					catch (EntryPermissionDeniedException l_exPerm)
					{
			            if (WebuiLog.m_bTraceOn)
			            {
			                WebuiLog.logTrace("SharingAction:224", "Privilege denied: " + l_exPerm.toString());
			            }
			            setErrorMessageInternal(getText("error.EntryPermissionDenied"));
			            return "error";
					}
				}
				else
				{
					// Batchwise processing is used only when four things hold. The transaction
					// processing mode parameter is 1, the change is recursive, the entry is a
					// directory, and neither configure nor classify was visited. Otherwise
					// permissions are applied directly, recursive or not as chosen.
					if ((Parameters.getTransactionProcessingMode() == 1) &&
						isRecursive() && (getEntry() instanceof FileSystemDirectory) && 
						!invalidTabsForBatchwiseProcessingFound(l_tabs))
					{
						l_ret = getPermission().setPermissionsForSharingBatchwise();
					}
					else
					{
						l_ret = getPermission().setPermissionsForSharing(isRecursive());
					}
					if (!"success".equals(l_ret))
					{
						return l_ret;
					}
				}
			}
			// Configure and classify run after permissions and only for visited tabs. Each returns
			// "error" with its own message already set.
			if (l_tabs.contains("configure"))
			{
				l_ret = setConfigureSettings();
				if (!"success".equals(l_ret))
				{
					return l_ret;
				}
			}
			if (l_tabs.contains("classify"))
			{
				l_ret = setClassification();
				if (!"success".equals(l_ret))
				{
					return l_ret;
				}
			}
			if (l_tabs.contains("notify"))
			{
				// Outside wizard mode getEmailEnabled is always true; inside, it follows the
				// submitted email flag. Standalone notify first grants viewer access to the
				// selected users and to a ticket when needed, and only then sends.
				if (getEmailEnabled())
				{
					// Grant read permission if email client is accessed outside contentspace
					if (!isWizardMode())
					{
						l_ret = grantReadPermissionForStandaloneNotify(false);
						if (!"success".equals(l_ret))
						{
							return l_ret;
						}
					}
					l_ret = sendUsersEmail();
					if (!"success".equals(l_ret))
					{
						return l_ret;
					}
				}
			}
			// The native client tab ends the request here, so it never reaches the generic
			// hideWizard callback below.
			if (l_tabs.contains("nativeClient"))
			{
				// Grant read permissions for users selected and a ticket for the intended recipients
				if (!isWizardMode())
				{
					l_ret = grantReadPermissionForStandaloneNotify(true);
					if (!"success".equals(l_ret))
					{
						return l_ret;
					}
					m_nativeEmailClientModel.setEntryNames(getFiles().toArray(new String[0]));
				}
				else
				{
					// In wizard mode the mail names the folder created inside the entry, joined
					// with "/", or else the entry itself.
					if (getFolderName() != null && !"".equals(getFolderName()))
					{
						m_nativeEmailClientModel.setEntryNames(new String[]{getEntryName() + "/" + getFolderName()});
					}
					else
					{
						m_nativeEmailClientModel.setEntryNames(new String[]{getEntryName()});
					}
				}
				// If valid ticket, set the ticket name to be a part of the ticket url
				m_nativeEmailClientModel.setTicket(m_ticket);
				m_mailto = m_nativeEmailClientModel.getMailtoLink();
				// When the model asks for the display page, body, recipients and subject are shown
				// in a modal. Otherwise the mailto link is opened and the wizard, or the current
				// panel, is hidden on the next tick through setTimeout with delay 0.
				if (m_nativeEmailClientModel.displayEmailPage())
				{
		        	setCallback("xy.ncs.showDisplayEmailModal(" + javascriptString(m_nativeEmailClientModel.getMailtoBody()) + "," +
                                                                  javascriptString(m_nativeEmailClientModel.getToList()) + "," +
		        			                                      javascriptString(m_nativeEmailClientModel.getMailtoSubject()) + ")");
				}
				else
				{
					setCallback(isWizardMode() ? "xy.ncs.sendNativeClientEmail(" + javascriptString(m_mailto) + ");setTimeout(function(){xy.app.hideWizard();}, 0)" : "xy.ncs.sendNativeClientEmail(" + javascriptString(m_mailto) + ");setTimeout(function(){xy.app.swapPanel.getCurrent().hide();}, 0)");
				}
				setPostback(true);
				return "success";
			}
			// Postback is set for every success here. hideWizard is skipped when sendUsersEmail
			// has already put its error-bearing hideWizard call in place.
			setPostback(true);
			if (isWizardMode() && !isEmailError())
			{
				setCallback("xy.app.hideWizard()");
			}
			return "success";
		}
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("SharingAction:340", "Unexpected error while processing requests in contentspace", l_xe);
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
			return "error";
		}    	
	}

    /**
     * Supplies the ticket used by sendUsersEmail and the native email client; finish may still
     * replace it.
     */
    public void setTicket(Ticket p_ticket)
    {
        m_ticket = p_ticket;
    }

	/**
	 * The tab handlers share one pattern: validate the current page, returning "error" with the
	 * message set, or else return the next tab's name. doCreate is the one handler that skips
	 * validation.
	 */
	public String doAddUsers()
	{
		String l_ret = validatePage();
		if (!"success".equals(l_ret))
		{
			return l_ret;
		}
		else
		{
			return "addusers";
		}
	}

	public String doCreate()
	{
		return "create";
	}

	public String doShare()
	{
		String l_ret = validatePage();
		if (!"success".equals(l_ret))
		{
			return l_ret;
		}
		else
		{
			return "share";
		}
	}

	public String doNotify()
	{
		String l_ret = validatePage();
		if (!"success".equals(l_ret))
		{
			return l_ret;
		}
		// seedNotify fills only values that are still null, so revisiting the tab keeps the user's
		// edited body and subject.
		seedNotify();
		return NOTIFY;
	}

	public String doNativeClient()
	{
		String l_ret = validatePage();
		if (!"success".equals(l_ret))
		{
			return l_ret;
		}
		return NATIVE_CLIENT;
	}

	public String doConfigure()
	{
		String l_ret = validatePage();
		if (!"success".equals(l_ret))
		{
			return l_ret;
		}
		seedConfig();
		return CONFIGURE;
	}

	public String doClassify()
	{    		
		String l_ret = validatePage();
		if (!"success".equals(l_ret))
		{
			return l_ret;
		}
		seedClassify();

		return "classify";
	}

	public String cancel()
	{	
		return "cancel";
	}	

	
    /**
     * Keeps the permission model's entry name in step with the action's own, so both refer to the
     * same entry.
     */
    @Override
    public void setEntryName(String p_name) 
    {
        getPermission().setEntryName(p_name);
        super.setEntryName(p_name);
    }  
        
	/* 
	 * These methods provide the entry (or folder within the entry) 
	 * that is changing in the current request.  They are provided
	 * so that views are not aware of the target entry naming
	 */
	public FileSystemEntry getChangingEntry() throws BridelinException
	{
		// With a folder name set this looks up entry/folder and returns whatever findEntry yields,
		// which can be null before createFolder has run. Otherwise it returns the request's entry.
		if (getCreatingFolder())
		{
			return FileSystem.findEntry(getVServer(), getEntryName() + "/" + getFolderName(), false, getContext());
		}
		else
		{
	    	return getEntry();
		}
	}

	/**
	 * Same lookup as getChangingEntry, but falls back to the request's entry when the folder is
	 * not found. Checks made while the folder is still to be created therefore look at the parent
	 * entry.
	 */
	public FileSystemEntry getCurrentEntry() throws BridelinException
	{
		FileSystemEntry l_ret = null;
		if (getCreatingFolder())
		{
			l_ret = FileSystem.findEntry(getVServer(), getEntryName() + "/" + getFolderName(), false, getContext());
		}
		if (l_ret == null)
		{
			l_ret = getEntry();
		}
		return l_ret;		
	}
	
	public String getFolderName()
	{
		return m_folderName;
	}

	public void setFolderName(String p_name)
	{
		m_folderName = p_name;
	}

    /**
     * Returns the notify body as a quoted JavaScript string literal, or null when no body is set.
     */
    public String getJavaScriptEscapedBody()
    {
        String l_body = getNotify().getBody();
        if (l_body == null)
        {
            return null;
        }
        return javascriptString(l_body);
    }	

	
	public PermissionsModel getPermission()
	{
		return m_permissionsModel;
	}
	
	public NotifyModel getNotify()
	{
		return m_notifyModel;
	}

	/**
	 * XWork's visitor validation runs the ticket model's own validators and reports them under
	 * this key.
	 */
	@VisitorFieldValidator(key="XM_VAlIDATE_TICKET_MODEL")
    public TicketModel getTicketModel()
    {
    	return m_ticketModel;
    }	

	/**
	 * Defaults to true. It is passed to setPermissionsForSharing and setPermissionsForAdmin, and
	 * it is required for batchwise processing in finish.
	 */
	public boolean isRecursive()
	{    
	    return m_recursive;
	}
	
	public void setRecursive(boolean p_recursive)
	{
	    m_recursive = p_recursive;    
	}	
		
    /**
     * seedShare sets this to whether the share list holds any non-null principal.
     */
    public boolean isShowRecursive()
    {
        return m_showRecursive;
    }
	
	public void setShowRecursive(boolean p_show)
	{
	    m_showRecursive = p_show;
	}	
	
	/**
	 * True only when the default-access-logging-writeable property is true on the current entry; a
	 * lookup failure is logged and read as false.
	 */
	public boolean getCanSetDefaultLogging()
	{		
		try
		{
			return getBooleanPropertyInfoValue(getCurrentEntry(), PropertyInfos.DEFAULT_ACCESS_LOGGING_WRITEABLE, getContext());
        }
		catch (BridelinException l_exBridelin)
        {
            WebuiLog.logError("SharingAction:208", "Failed to load write default versioning property", l_exBridelin);
		}
		return false;
	}

	/**
	 * Holds "true", "false" or null, where null means seedConfig has not filled it yet. When
	 * settings are applied, only ON counts as enabled.
	 */
	public String getDefaultLogging()
	{
		return m_defaultLogging;				
	}
	
	public void setDefaultLogging(String p_logging)
	{
		m_defaultLogging = p_logging;
	}
  	
  	public String getDefaultVersioning()
	{
		return m_defaultVersioning;				
	}

	public void setDefaultVersioning(String p_versioning)
	{
		m_defaultVersioning = p_versioning;
	}

	/**
	 * Same check as getCanSetDefaultLogging, for the default-versioning-writeable property.
	 */
	public boolean getCanSetDefaultVersioning()
	{		
		try
		{
			return getBooleanPropertyInfoValue(getCurrentEntry(), PropertyInfos.DEFAULT_VERSIONING_WRITEABLE, getContext());
        }
		catch (BridelinException l_exBridelin)
        {
            WebuiLog.logError("SharingAction:208", "Failed to load write default versioning property", l_exBridelin);
		}
		return false;
	}

	/**
	 * Name of the default document class; null or blank leaves the directory's default unchanged
	 * in setClassification.
	 */
	public String getDefaultDocClass()
	{
		return m_defaultDocClass;				
	}
	
	public void setDefaultDocClass(String p_value)
	{
		m_defaultDocClass = p_value;
	}
	
	/**
	 * Null means not yet seeded. seedClassify sets an empty array for a directory with no allowed
	 * classes, and setClassification then changes nothing.
	 */
	public String[] getDocClasses()
	{
		return m_docClasses;
	}
	
	public void setDocClasses(String[] p_classes)
	{
		m_docClasses = p_classes;
	}

    /**
     * Quota in megabytes as shown in the form; the validator rejects zero and negative values.
     * seedConfig fills it from the directory, and setConfigureSettings converts it back to bytes.
     */
    @DoubleRangeFieldValidator(minExclusive="0", key="invalid.fieldvalue.quotaSize", message="invalid.fieldvalue.quotaSize")
    public Double getQuotaSize()
    {
    	return m_quota;
    }

    public void setQuotaSize(Double p_quota)
    {
    	m_quota = p_quota;
    }

    /**
     * Any of CHANGE_EVENT, READ_EVENT or COMMENT_EVENT; each element yields one subscription for
     * the current user.
     */
    public String[] getSubscribeEvents()
    {
    	return m_subscribeEvents;
    }
    
    public void setSubscribeEvents(String[] p_events)
    {
    	m_subscribeEvents = p_events;
    }
    
	public String getEventFrequency()
	{
		return m_eventFrequency;
	}
	
	public void setEventFrequency(String p_freq)
	{
		m_eventFrequency = p_freq;
	}
	
	/**
	 * When set, each subscription is also created for the entry owner, provided the current user
	 * is not counted as owner.
	 */
	public boolean getCreateOwnerSubscription()
	{ 
		return m_createOwnerSubscription; 
	}
	
	public void setCreateOwnerSubscription(boolean p_setOwner)
	{ 
		m_createOwnerSubscription = p_setOwner; 
	}
	
	/**
	 * Precedence is folder name, then selected files, then the entry name. Example: files
	 * ["a.txt", "b.txt"] with no folder give "a.txt<br/>b.txt"; with no files and no folder the
	 * entry name is returned.
	 */
	public String getResourceName()
	{
		if ((getFolderName() != null) && (!"".equals(getFolderName())))
		{
			return getFolderName();
		}
		// could be a multi select action
	    else if (getFiles().size() > 0)
	    {
	    	List<String> l_fileList = getFiles();
	    	StringBuffer l_fileNames = new StringBuffer();
	    	for (String l_fileName : l_fileList)
	    	{
	    		if (l_fileNames.length() > 0)
	    		{
	    			l_fileNames.append("<br/>");
	    		}
	    		l_fileNames.append(l_fileName);
	    	}
	    	return l_fileNames.toString();
	    }
	    else
	    {
	    	return getEntryName();
	    }
	}

	/**
	 * Returns true when the owner ID is null or one of the public pseudo-principals, and also on
	 * any lookup error. Otherwise it compares the owner ID with the logged-in user's principal ID.
	 * A true result suppresses the owner's copy of subscriptions.
	 */
	public boolean isCreatorOwner()
	{
		try
		{
			FileSystemEntry l_entry = getCurrentEntry();
			String l_ownerPrincipalID = l_entry.getEntryOwnerPrincipalID();
			if ((l_ownerPrincipalID == null) || ("ALL_PRINCIPALS@PUBLIC".equals(l_ownerPrincipalID)) || 
				("AUTHENTICATED@PUBLIC".equals(l_ownerPrincipalID)) || ("NO_USER@PUBLIC".equals(l_ownerPrincipalID)) ||
				(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(l_ownerPrincipalID)))
			{
				return true;
			}
			UserBase l_ubUser = getUserBase();
			return l_ownerPrincipalID.equals(l_ubUser.getPrincipalID());
		}
		catch (BridelinException l_exBridelin)
		{
			WebuiLog.logError("SharingAction:297", "Failed to determine owner", l_exBridelin);
		}
		return true;
	}
	
    /**
     * In create-wizard mode the folder does not exist yet, so the check runs on the request's
     * entry as a directory, asking about child-inherit rights. Errors are logged and give false.
     */
    public boolean isEntryViewersPermissionable()
    {
	    try
	    {
	        if (isCreateWizard())
	        {
	            return WebviewUtil.isEntryViewersChildInheritPermissionable((FileSystemDirectory)getEntry(), getContext());
	        }
	        return WebviewUtil.isEntryViewersPermissionable(getEntry());
	    }
	    catch (BridelinException l_exBridelin)
	    {
	    	WebuiLog.logError("SharingAction:461", "Failed to check entry permissions", l_exBridelin);
	    }
	    return false;    	
    }
            
    /**
     * Asks the context whether the request's entry can have its permissions changed; errors are
     * logged and give false.
     */
    public boolean isEntryPermissionable()
    {
    	try
    	{
    		return getContext().isEntryPermissionable(getEntry());
    	}
        catch (BridelinException l_exBridelin)
        {
        	WebuiLog.logError("SharingAction:464", "Failed to check entry permissions", l_exBridelin);
        }
        return false;
    }
	
	/**
	 * Cached in m_isEntryAdmin after the first successful check. A null entry or an exception
	 * returns false without caching, so the next call tries again.
	 */
	public boolean isEntryAdmin()
	{
    	if (m_isEntryAdmin == null)
    	{
	        try
	        {
	        	if (getEntry() == null)
	        		return false;
	        	
	            m_isEntryAdmin = isEntryAdmin(getUserBase(), getEntry(), getContext(), isCreateWizard());
	        }
	        catch (BridelinException l_xe)
	        {
	            WebuiLog.logError("SharingAction:466", "Got exception checking if entry is permissionable", l_xe);
	            return false;
	        }
    	}
	    return m_isEntryAdmin;
	}
	
	/**
	 * Ticket users are never admins. In create-wizard mode the entry is the parent directory, and
	 * the test is whether child-inherit permissions can be set on it; otherwise the entry itself
	 * must be permissionable.
	 */
	public static boolean isEntryAdmin(UserBase p_user, FileSystemEntry p_entry, Context p_context, boolean p_createWizardMode) 
	throws BridelinException
	{
		if (p_createWizardMode)
		{
			return !Ticket.isUsingTicket(p_user) && p_createWizardMode && 
				p_context.isEntryChildInheritPermissionable((FileSystemDirectory)p_entry);
		}
	    return !Ticket.isUsingTicket(p_user) && p_context.isEntryPermissionable(p_entry);
	}

    /**
     * True when the current user works through a ticket.
     */
    public boolean isPrivateGroupUser()
    {
    	return Ticket.isUsingTicket(getUserBase());
    }
	
    public boolean isSubscriptionsEnabled()
    {
    	return Parameters.isSubscriptionsEnabled();
    }

	/**
	 * Quota can be set when the owner determination parameter is 1 or the context user owns the
	 * entry; failures are logged and give false.
	 */
	public boolean isSetQuotaAvail()
	{
		try
		{
			return Parameters.getOwnerDeterminationMethod() == 1 || getContext().isEntryOwner(getEntry());
		}
		catch (BridelinException l_exBridelin)
		{
			WebviewUtil.log("SharingAction:508", "Failed to determine set quota ability", l_exBridelin);
		}
		return false;		
	}	
	
	/**
	 * A non-empty folder name alone means a folder is targeted. It says nothing about whether the
	 * folder exists yet; isCreateWizard checks that.
	 */
	public boolean getCreatingFolder()
	{
		return (getFolderName() != null && !"".equals(getFolderName()));
	}


	/**
	 * Precedence: the permission model's error first, then the ticket model's validation error but
	 * only when ticket emails were given, then the base class message.
	 */
	@Override
	public String getErrorMessage() 
	{
		if (getPermission().getErrorMessage() != null)
		{
			return getPermission().getErrorMessage();
		}
		if (getEmailsToReceiveTicket() != null && getEmailsToReceiveTicket().length > 0 && getTicketModel().getValidationError() != null)
		{
			return getTicketModel().getValidationError();
		}
		return super.getErrorMessage();
	}

	/**
	 * Built lazily from request parameters: "numfiles" gives the count and "file0" to "fileN-1"
	 * the names. Example: numfiles=2 reads file0 and file1. A missing or empty count gives an
	 * empty list, and a non-numeric count throws NumberFormatException.
	 */
	public List<String> getFiles()
	{
		if (m_files == null)
		{
			String l_numFilesStr = getParam("numfiles");
			if ((l_numFilesStr != null) && (!"".equals(l_numFilesStr)))
			{
				int l_numFiles = new Integer(l_numFilesStr);
				m_files = new ArrayList<String>(l_numFiles);
				for (int i = 0 ; i < l_numFiles ; i++)		
				{
					m_files.add(getParam("file" + i));
				}
			}
			else
			{
				m_files = new ArrayList<String>(0);
			}
		}
		return m_files;
    }  
    
    public void setFiles(List<String> p_file)
    {
    	m_files = p_file;
    }
	      
	public List<String> getVisitedTabs()
	{
		return m_visitedTabs;
	}
	
	/**
	 * Copies the list without duplicates, keeping first-occurrence order. For example, ["share",
	 * "notify", "share"] becomes ["share", "notify"].
	 */
	public void setVisitedTabs(List<String> p_visitedTabs)
	{
		List<String> l_list = new ArrayList<String>(p_visitedTabs.size());
		for (int l_i = 0 ; l_i < p_visitedTabs.size() ; l_i++)
		{
			if (!l_list.contains(p_visitedTabs.get(l_i)))
			{
				l_list.add(p_visitedTabs.get(l_i));
			}
		}
		m_visitedTabs = l_list;
	}
	
    /**
     * Returns the document classes not already selected, keyed by name with commas replaced by
     * "||" and valued with the translated name. Example: with classes "A,B" and "C" where "C" is
     * selected, the map holds one key, "A||B", mapped to the translation of "A,B".
     */
    public Map<String, String> getAvailDocClasses() throws BridelinException
    {
        Map<String, String> l_listAvail = new HashMap<String, String>();
        DocumentClass[] l_docClasses = ClassificationManager.getAllDocumentClasses(getVServer(), getContext());
        String[] l_currentDocClasses = getDocClasses();
        
        Arrays.sort(l_docClasses, new DocumentClassComparator("DESCENDING"));
                
        if (l_docClasses != null)
        {
            for (int i=0; i<l_docClasses.length; i++)
            {
                boolean l_found = false;
                if (l_currentDocClasses != null)
                {
                    for (int j=0; j<l_currentDocClasses.length; j++)
                    {
                        if (l_currentDocClasses[j].equals(l_docClasses[i].getName()))
                        {
                            l_found = true;
                        }
                    }
                }
                if (!l_found)
                {
                	// handle potential delimiters in the entry name by replacing them with another pattern
                	String l_safeName = l_docClasses[i].getName().replaceAll(",", "||");
                    l_listAvail.put(l_safeName, WebviewUtil.translateObjectName(l_docClasses[i].getName(), getMessageBundle()));
                }
            }
        }
        return l_listAvail; 
    }
    
    public void setFromPage(String p_fromPage){}
    /**
     * Builds the modal browser action for the current entry, passing the security token and the
     * given mode through.
     */
    public String getBrowserAction(int p_mode)
    {
    	return ModalBrowserAction.getBrowserAction(getEntryName(), getSecurityToken(), p_mode);
    }      

    /**
     * Always false here; subclasses may override it.
     */
    public boolean isLimitToPerms()
    {
    	return false;
    }

    /**
     * If page content is being returned through a JavaScript callback, the call will
     * fail if the jspPath property contains regular page content (it will be XML 
     * escaped). This method is being overriden to accomodate this.
     * 
     */
    @Override
    public String getJspPath() {
		if (isPostback() == false)
			return m_jspPath;
		else
			return null;
	}
    
    /**
     * We are maintaining state for feedback forwards to occur from the appropriate JSP pages
     * @param p_path
     */
    public void setJspPath(String p_path) {
        m_jspPath = p_path;
    }    
    
    public String getInstructions() throws BridelinException
    {
        return null;
    }
   
    /**
     * Requires classification to be enabled both globally and on the entry's virtual server. A
     * file must be writeable by the context user, who must hold the classify-files ability. A
     * directory must be permissionable, or child-inherit permissionable in create-wizard mode, and
     * the user must hold the set-allowed-classes ability. Any other entry type gives false.
     */
    public static boolean isEntryClassifiable(FileSystemEntry p_fse, Context p_context, boolean p_createWizardMode) throws BridelinException
    {
        if (Parameters.isClassificationEnabled() && (ClassificationManager.isClassificationEnabled(p_fse.getVirtualServer())))
        {    
            if (p_fse instanceof FileSystemFile)
            {
                if (p_context.isEntryWriteable(p_fse, p_context.getContextUser()))
                {
                    Ability l_ability = RolesManager.findAbility(ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME, p_fse.getVirtualServer(), p_context);   
                    return p_context.hasAbility(p_context.getContextUser(), l_ability, p_context);
                }
            }
            else if (p_fse instanceof FileSystemDirectory)
            {        
                boolean l_checkAbility = false;
                if (p_createWizardMode)
                {
                    if (p_context.isEntryChildInheritPermissionable((FileSystemDirectory)p_fse))
                    {
                        l_checkAbility = true;
                    }
                }
                else if (p_context.isEntryPermissionable(p_fse))
                {
                    l_checkAbility = true;
                }
                if (l_checkAbility)
                {
                    Ability l_ability = RolesManager.findAbility(ClassificationManager.ABILITY_TO_SET_ALLOWED_DOCUMENT_CLASSES_NAME, p_fse.getVirtualServer(), p_context);
                    return p_context.hasAbility(p_context.getContextUser(), l_ability, p_context);
                }
            }
        }
        return false;
    }
    
    /**
     * Checks the current entry, which is the parent while the folder is still to be created; any
     * failure gives false without logging.
     */
    public boolean isEntryClassifiable()
    {
        try 
        {
            return isEntryClassifiable(getCurrentEntry(), getContext(), isCreateWizard());
        }
        catch (BridelinException l_xe)
        {
            return false;
        }
    }
    
    /**
     * Wizard mode means a folder name is set or the share wizard flag is on; a standalone dialog
     * has neither.
     */
    public boolean isWizardMode()
    {
        return (getCreatingFolder() || isShareWizard());
    }
    
    /**
     * True only when a folder name is set and entry/folder is not found yet. The result is cached
     * after the first successful lookup, so it does not flip once createFolder has run. A lookup
     * failure is logged and returns false without caching.
     */
    public boolean isCreateWizard()
    {
        if (m_createWizardMode == null)
        {
            try
            {
                m_createWizardMode = getCreatingFolder() && 
                FileSystem.findEntry(getVServer(), getEntryName() + "/" + getFolderName(), false, getContext()) == null;
            }
            catch (BridelinException l_ex)
            {
                WebviewUtil.log("SharingAction:834", "Failed to determine create wizard mode", l_ex);
                return false;
            }
        }
        return m_createWizardMode;
    }
    
    public boolean isStandaloneEmailMode()
    {
        return m_isStandaloneEmailMode;
    }
    
    public void setStandaloneEmailMode(boolean p_standaloneMode)
    {
        m_isStandaloneEmailMode = p_standaloneMode;
    }

    // override me
    public String getStepHelp()
    {
        return "";
    }

	/**
	 * Wraps everything in one function expression. Example: callback "this.hide()" and a success
	 * message "Done" give function() {this.hide(); this.displaySuccess("Done");}. A
	 * permission-model error replaces the stored display call.
	 */
	@Override
	public String getCallback() 
	{
		StringBuffer l_cb = new StringBuffer("function() {");
		
		if (m_callback != null)
		{
			l_cb.append(m_callback);
			l_cb.append("; ");
		}
		
		// if we have a permission error, then add that instead of our message
		if (getPermission().getErrorMessage() != null)
		{
			// JSONObject.quote yields a double-quoted, escaped string, so messages containing
			// quotes or newlines stay valid JavaScript.
			l_cb.append("this.displayError(" + JSONObject.quote(getPermission().getErrorMessage()) + ");");
		}
		else if (m_displayString != null)
		{
			l_cb.append(m_displayString);
		}
		
		l_cb.append("}");
		return l_cb.toString();
	}

	@Override
	public void setCallback(String p_callback) 
	{
		m_callback = p_callback;
	}
	
    /**
     * Success and error messages share the one display slot, so the last call wins. For example,
     * setMessage followed by setErrorMessageInternal leaves only the error.
     */
    @Override
    public void setMessage(String p_success)
    {
    	m_displayString = "this.displaySuccess(" + JSONObject.quote(p_success) + ");";
    }

    @Override
    public void setErrorMessageInternal(String p_error)
    {
    	m_displayString = "this.displayError(" + JSONObject.quote(p_error) + ");";
    }

    /**
     * Compared with "share", "nativeClient" and "notifySharingConfirm" to decide which ticket
     * options are shown.
     */
    public abstract String getActiveTab();
    
    public boolean isShareWizard()
    {
        return m_shareWizard;
    }
    
    public void setShareWizard(boolean p_isShareWizard)
    {
        m_shareWizard = p_isShareWizard;
    }
    
    /**
     * In limited mode seedShare passes false as its seeding flag and reports users already on the
     * ACL as an error.
     */
    public void setLimitedShareWizard(boolean p_isLimitedWizard)
    {
        m_limitedShareWizard = p_isLimitedWizard;
    }
    
    public boolean isLimitedShareWizard()
    {
        return m_limitedShareWizard;
    }    

    /**
     * Principal IDs chosen before the share tab. seedShare turns them into permission states, and
     * seedNotify uses them as recipients when the share tab was skipped.
     */
    public List<String> getShareList()
    {
    	return m_shareList;
    }
    
    public void setShareList(List<String> p_list)
    {
    	m_shareList = p_list;
    }

	public String[] getUsersToBeGivenReadPermission()
	{
		return m_usersToBeGivenReadPermission;
	}
	
	public void setUsersToBeGivenReadPermission(String[] p_users)
	{
		m_usersToBeGivenReadPermission = p_users;
	}
	
	/**
	 * Principal IDs that grantReadPermissionForStandaloneNotify gives viewer access to.
	 */
	public String[] getUserIDSToBeGivenReadPermission()
	{
		return m_userIDSToBeGivenReadPermission;
	}
	
	public void setUserIDSToBeGivenReadPermission(String[] p_userIDs)
	{
		m_userIDSToBeGivenReadPermission = p_userIDs;
	}

	/**
	 * Addresses that receive a ticket. A non-empty array makes the standalone path create a ticket
	 * and attach the addresses to its viewer state. It also lets the ticket validation error
	 * appear in getErrorMessage.
	 */
	public String[] getEmailsToReceiveTicket()
	{
		return m_emailsToReceiveTicket;
	}
	
	public void setEmailsToReceiveTicket(String[] p_emails)
	{
		m_emailsToReceiveTicket = p_emails;
	}

    /**
     * Outside wizard mode email is always on; inside, the submitted flag decides.
     */
    public boolean getEmailEnabled()
    {
    	if (isWizardMode())
    	{
    		return m_isEmailEnabled;
    	}
    	else
    	{
    		return true;
    	}
    }
    
    public void setEmailEnabled(boolean p_enabled)
    {
    	m_isEmailEnabled = p_enabled;
    }

	/**
	 * Defaults to "emailUsers".
	 */
	public String getAutoCompleteMode()
	{
		return m_autoCompleteMode;
	}
	
	public void setAutoCompleteMode(String p_mode)
	{
		m_autoCompleteMode = p_mode;
	}
	
    public boolean isAdvanced()
    {
    	return m_isAdvanced;
    }
    
    public void setAdvanced(boolean p_isAdvanced)
    {
    	m_isAdvanced = p_isAdvanced;
	}

    private boolean internalGetShowTicketOptions() throws BridelinException
    {
    	if (getActiveTab() == "share")
    	{
    		// On the share tab, options show when a ticket user is among the states, a ticket has
    		// been created, or ticket emails were given. On the native client tab they show only
    		// outside wizard mode. On notifySharingConfirm they show only with ticket emails, and
    		// any other tab shows none.
    		return getPermission().getHasNullPrincipal() || getTicketModel().isTicketCreated() ||
    		(getEmailsToReceiveTicket() != null && getEmailsToReceiveTicket().length > 0);
    	}
    	else if (getActiveTab() == "nativeClient")
    	{
    		return !isWizardMode();
    	}
    	else if (getActiveTab() == "notifySharingConfirm")
    	{
    		return (getEmailsToReceiveTicket() != null && getEmailsToReceiveTicket().length > 0);
    	}
 		return false;    	
    }

	/**
	 * When ticket creation is allowed, exactly one of this and getShowTicketOptionsAsHiddenFields
	 * is true; when it is not, both are false.
	 */
	public boolean getShowTicketOptions() throws BridelinException
	{
		if (!getTicketModel().getCanCreateTicket())
		{
			return false;
		}
		return internalGetShowTicketOptions();
	}

	public boolean getShowTicketOptionsAsHiddenFields() throws BridelinException
	{
		return getTicketModel().getCanCreateTicket()  &&  !internalGetShowTicketOptions();
	}

    public NativeEmailClientModel getNativeEmailClientModel()
    {
    	return m_nativeEmailClientModel;
    }
    
    public int getPrincipalAutocompleteLen()
    {
    	return Parameters.getPrincipalAutocompleteLen();
    }

    public int getMaxPrincipalSearchResults()
    {
    	return Parameters.getMaxPrincipalSearchResults();
    }
        
    /**
     * Set by sendUsersEmail when a wizard-mode send partly fails, so finish keeps the hideWizard
     * callback that carries the error.
     */
    public boolean isEmailError()
    {
    	return m_emailError;
    }
    
    public void setEmailError(boolean mEmailError)
    {
    	m_emailError = mEmailError;
    }    

    /**
     * Builds the editor settings from the default HTML and text bodies and the language code. Any
     * exception is logged and the partly filled object is still returned.
     */
    public JSONObject getEditorConfig()
    {
    	JSONObject l_cfg = new JSONObject();
    	try {
    		l_cfg.put("defaultHtmlContent", getDefaultHtmlContent());
    		l_cfg.put("defaultTextContent", getDefaultTextContent());
    		l_cfg.put("prefixTextContent", "<!--_xyText-->");
    		l_cfg.put("textEditorClass", "textEditor");
    		l_cfg.put("language", WebviewUtil.getLanguageCodeForTinyMCE(this));

    	} catch (Exception l_e)
    	{
    		WebuiLog.logError("SharingAction:1004", "Got exception when getting editor content config", l_e);
    	}

    	return l_cfg;
    }
    
    /*
     *  Protected (subclass access only) methods and variables
     * 
     */

    protected String m_jspPath = null;

    /**
     * Hook run by execute after the login check; empty here.
     */
    protected void seedParameters()
    {
    	
    }
        
    /**
     * Overwrites the cached isCreateWizard result; finish sets it to true once the folder has been
     * created.
     */
    protected void setCreateWizardMode(boolean p_createWizardMode)
    {
        m_createWizardMode = p_createWizardMode;
    }
    
    /*
     * Notify methods
     */
        
    protected void seedNotify()
    {
        // Fills defaults only where values are still null: the HTML body, and a subject naming the
        // sender. Failures are logged, leaving whatever was set before the exception.
        try
        {
            if (getNotify().getBody() == null)
            {
                getNotify().setBody(getDefaultHtmlContent());
            }

            if (getNotify().getSubject() == null)
            {
                getNotify().setSubject(getText("NOTIFY_SUBJECT", new String[] {getUserBase().getDisplayName()}));
            }
            
            // Loads permission states from the entry if no tab loaded them yet, so recipients can
            // be taken from them below.
            if (getPermission().getPermissionState() == null)
            {
                getPermission().seedFromEntry();
            }

            if (isWizardMode())
            {
            	// When the share tab was skipped and a share list exists, recipients are that raw
            	// list. Otherwise they come from the permission states as edited on the share tab.
            	if (!getVisitedTabs().contains("share") && (getShareList() != null))
                {
                    getNotify().setToList(getShareList());    
                }
            	else
            	{
                    getNotify().seedFromPermissions(getPermission().getPermissionState());
            	}
            }         
        }
        catch (BridelinException l_exBridelin)
        {
            WebuiLog.logError("NotifySharing:58", "Failed to load email parameters", l_exBridelin);
        }
    }

    /**
     * Only when ticket emails are present, resolves each target entry and stores a generated
     * ticket name in the ticket model. Targets are the selected files, or the entry itself.
     */
    protected void seedNotifyConfirm()
    {
        try
        {
            String[] l_entryNames = null;
            if (getFiles().size() > 0)
            {
                l_entryNames = getFiles().toArray(new String[getFiles().size()]);
            }
            else
            {
                l_entryNames = new String[] {getEntryName()};
            }

            String[] l_emails = getEmailsToReceiveTicket();
        	if ((l_emails != null) && (l_emails.length > 0))
            {
                FileSystemEntry[] l_entries = new FileSystemEntry[l_entryNames.length];
                for (int i = 0; i < l_entryNames.length; ++i)
                {
                    l_entries[i] = FileSystem.findEntry(getVServer(), l_entryNames[i], true, getContext());
                }
            	TicketModel l_ticketModel = getTicketModel();
                String l_ticketName = FileSystemUtil.generateTicketName(getUserBase(), l_entries, getContext());
                l_ticketModel.setTicketName(l_ticketName);
            }
        }
        catch (BridelinException l_exBridelin)
        {
            WebuiLog.logError("SharingAction:868", "Failed to load notify-confirm parameters", l_exBridelin);
        }
    }

    /*
     * Config methods
     */    
    
    protected void seedConfig()
    {
		// Each default is read once from the changing entry as "true" or "false", or null when the
		// lookup fails; values already set are kept.
		if (getDefaultLogging() == null)
		{
			setDefaultLogging(getBooleanPropertyInfoValue(PropertyInfos.DEFAULT_ACCESS_LOGGING, getContext()));
		}
		if (getDefaultVersioning() == null)
		{
			setDefaultVersioning(getBooleanPropertyInfoValue(PropertyInfos.DEFAULT_VERSIONING, getContext()));
		}
		if (getQuotaSize() == null)
		{
			try
			{
				long l_quota = -1;
				FileSystemEntry l_entry = getChangingEntry();
				if ((l_entry != null) && (l_entry instanceof FileSystemDirectory))
				{
					FileSystemDirectory l_dir = (FileSystemDirectory)l_entry;
					l_quota = l_dir.getDirectoryQuota();
				}

				// -1, which is also the value kept for a missing or non-directory entry, and
				// Long.MAX_VALUE both show as UNLIMITED_QUOTA. Any other value is converted from
				// bytes; for example, 10485760 bytes becomes 10.0 megabytes.
				if ((l_quota != -1) && (l_quota != Long.MAX_VALUE))
				{
					setQuotaSize(new Double(l_quota / 1048576d));
				}
				else
				{
					setQuotaSize(new Double(UNLIMITED_QUOTA));
				}
			}
			catch (BridelinException l_exBridelin)
			{
				WebuiLog.logError("ConfigureSettings:71", "Failed to load quota", l_exBridelin);
			}
		}                
    }

    /*
     * Classifiy methods
     */    
    
    protected void seedClassify()
    {        				
		// Seeds the selected classes from the directory's allowed classes, only while still null.
		// A null array from the directory becomes an empty one, and for a file the value stays
		// null.
		if (getDocClasses() == null)
		{
			try
			{
				FileSystemEntry l_entry = getChangingEntry();
				if ((l_entry != null) && (l_entry instanceof FileSystemDirectory))
				{
					FileSystemDirectory l_dir = (FileSystemDirectory)l_entry;
					DocumentClass[] l_classes = l_dir.getAllowedDocumentClasses();
					if (l_classes != null)
					{
						String[] l_docClasses = new String[l_classes.length];
						for (int l_i = 0 ; l_i < l_classes.length ; l_i++)
						{
							l_docClasses[l_i] = l_classes[l_i].getName();
						}
						setDocClasses(l_docClasses);
					}
					else
					{
						setDocClasses(new String[0]);
					}
				}
			}
			catch (BridelinException l_exBridelin)
			{
			    WebuiLog.logError("SharingAction:187", "Failed to load docclasses", l_exBridelin);
			}
		}                
    }

    /*
     * Share methods
     */
    
    protected void seedShare() 
    {
        // A non-empty share list is turned into permission states, and showRecursive then reflects
        // whether any non-null principal is among them. In limited mode, users already on the ACL
        // are listed as an HTML error with each display name escaped. Without a share list the
        // states come from the entry; failures in either path are only logged.
        if ((getShareList() != null) && (!getShareList().isEmpty()))
        {
            try
            {
                getPermission().seedFromPrincipalIDs(getShareList(), !isLimitedShareWizard());
                setShowRecursive(getPermission().getHasNonNullPrincipal());
                if (isLimitedShareWizard() && (!getPermission().getUsersAlreadyOnACL().isEmpty()))
                {
                    StringBuffer l_err = new StringBuffer(getText("XM_ERROR_USERS_ALREADY_ON_ACL"));
                    l_err.append("<ul>\n");
                    for (Principal l_prin : getPermission().getUsersAlreadyOnACL())
                    {                        
                        l_err.append("<li>" + makeHtmlSafe(UsersUtil.getPrincipalDisplayName(l_prin)) + "</li>\n");
                    }
                    l_err.append("</ul>\n");
                    setErrorMessageInternal(l_err.toString());
                }
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("SharingAction:846", "Got exception converting share list to PermissionStates", l_xe);
            }    
        }
        else
        {
            WebuiLog.logTrace("SharingAction:853", "Permission state is null, seeding from entry");
            try
            {
                getPermission().seedFromEntry();
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("SharingAction:951", "Got exception loading permission from entry", l_xe);
            }

        }    	
    }
    
    
    /**
     * Creates entry/folder owned by the context user's principal, after trimming the name; a name
     * of only spaces is reported as missing. Each known storage failure maps to its own message
     * key, for example an existing name to DIRECTORY_EXISTS. Other BridelinExceptions are logged
     * and get the generic unexpected-error text.
     */
    protected String createFolder()
    {
        String l_folderName =  getFolderName().trim();
        if ((l_folderName == null) || (l_folderName.equals("")))
		{
			setErrorMessageInternal(getText("MUST_SPECIFY_DIRECTORY_NAME"));
			return "error";
		}
		VirtualServer l_vserver = getVServer();
			
		CreateDirectoryData l_createData = new CreateDirectoryData(l_vserver, getEntryName(), l_folderName, getContext().getContextUser().getPrincipalID());
		try
		{
			FileSystem.createDirectory(l_createData, getContext());
			return "success";
		}
		catch(DuplicateEntryException l_dee)
		{
			setErrorMessageInternal(getText("DIRECTORY_EXISTS"));
			return "error";
		}
		catch(EntryLockedException l_dee)
		{
			setErrorMessageInternal(getText("ENTRY_LOCKED"));
			return "error";
		}
		catch(InvalidEntryNameException l_iene)
		{
			setErrorMessageInternal(getText("INVALID_NAME"));
			return "error";
		}
		catch(VetoEventException l_vee)
		{
			if (WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("SharingAction:556", "Privilege denied: " + l_vee.getMessage());
			}
			setErrorMessageInternal(getText("EVENT_VETOED"));
			return "error";
		}
		catch(NoSuchParentDirectoryException l_nspde)
		{
			setErrorMessageInternal(getText("XM_ERROR_PARENT_DIRECTORY_DOES_NOT_EXIST"));
			return "error";
		}
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("SharingAction:1326", "Unexpected Error creating directory", l_xe);
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
			return "error";
		}        
    }
        
    protected String generateTicketUser()
    {
        try
        {
            try
            {
            	// Gets the ticket for the changing entry, which in create mode is the folder just
            	// made. A permission failure is reported with XM_ERROR_TICKET_PERMISSIONS.
            	m_ticket = getTicketModel().getTicket(getChangingEntry(), getContext());
            }
            catch (EntryPermissionException l_e)
            {
            	WebuiLog.logError("SharingAction:1443", "Permission denied creating ticket", l_e);
                setErrorMessage(getText("XM_ERROR_TICKET_PERMISSIONS"));
                return "error";
            }

            // Every state without a principal ID is bound to the ticket's principal, so the later
            // permission step writes the ticket user onto the ACL.
            List<PermissionState> l_stateList = getPermission().getPermissionState();
            if (l_stateList != null)
            {
                for (PermissionState l_state : l_stateList)
                {
                    if (l_state.getPrincipalID() == null)
                    {
                        l_state.setPrincipalID(m_ticket.getPrincipalID());
                    }
                }
            } 
            return "success";
        }
        catch (BridelinException l_exBridelin)
        {
            WebuiLog.logError("SharingAction:946", "Unexpected Error creating directory", l_exBridelin);
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_exBridelin)));
            return "error";
        }                
    }    
    
	protected String setConfigureSettings()
	{
		Context l_context = getContext();
		try
		{
			// A missing entry is reported as an unexpected error. The cast below assumes the
			// changing entry is a directory.
			FileSystemEntry l_entry = getChangingEntry();
            if (l_entry == null)
            {
                WebuiLog.logError("SharingAction:745", "Changing entry not found");
                setErrorMessageInternal(getText("ERROR_UNEXPECTED_ERROR"));
                return "error";
            }
			FileSystemDirectory l_dir = (FileSystemDirectory)l_entry;

			boolean l_setDefaultLogging = getCanSetDefaultLogging();
			boolean l_setDefaultVersioning = getCanSetDefaultVersioning();
			boolean l_defaultLogging = ON.equals(getDefaultLogging());
			boolean l_defaultVersioning = ON.equals(getDefaultVersioning());
			
			// set properties
			if (l_setDefaultLogging || l_setDefaultVersioning)
			{
				// Queued property actions are all applied by the single traverse() call; nothing
				// is traversed when neither property is writeable.
				DirectorySearch l_traversal = new DirectorySearch(l_dir, 2, l_context);
				if (l_setDefaultLogging)
				{
					setAPIProperty(l_traversal, l_defaultLogging ? "true" : "false",
                                   PropertyInfos.DEFAULT_ACCESS_LOGGING, l_dir);
				}
				if (l_setDefaultVersioning)
				{
					setAPIProperty(l_traversal, l_defaultVersioning ? "true" : "false",
                                   PropertyInfos.DEFAULT_VERSIONING, l_dir);
				}
				l_traversal.traverse();
			}
			
			// set quota
			Double l_quota = getQuotaSize();
			// Example: 2.0 MB gives 2 × 1024 × 1024 = 2097152 bytes. longValue truncates first, so
			// 2.5 also gives 2097152. UNLIMITED_QUOTA leaves the directory quota untouched.
			if ((l_quota != null) && isSetQuotaAvail())
			{
				double l_quotaValue = getQuotaSize();
				if (l_quotaValue != UNLIMITED_QUOTA)
				{
					l_dir.setQuota(l_quota.longValue() * 1024 * 1024);
				}
			}
			
        	// create subscriptions
        	if (isSubscriptionsEnabled())
        	{
        		boolean l_isCreatorOwner = isCreatorOwner();
        		String[] l_eventType = getSubscribeEvents();
        		String l_eventFrequency = getEventFrequency();
        		// Subscriptions are made only when both the event list and the frequency were
        		// submitted. Each event gets its own expiration from WUISubscriptions.
        		if ((l_eventType != null) && (l_eventFrequency != null))
        		{
        			String l_principalID = getUserBase().getPrincipalID();
        			int l_frequency = OCCURS_FREQ.equals(l_eventFrequency) ? 1 : 2;
        			for (int l_i = 0 ; l_i < l_eventType.length ; l_i++)
        			{
        				Timestamp l_expiration = WUISubscriptions.getSubscriptionExpiration();
        				int l_subscriptionType = -1;
        				if (CHANGE_EVENT.equals(l_eventType[l_i]))
        				{
        					l_subscriptionType = 1;
        				}
        				else if (READ_EVENT.equals(l_eventType[l_i]))
        				{
        					l_subscriptionType = 3;
        				}
        				else if (COMMENT_EVENT.equals(l_eventType[l_i]))
        				{
        					l_subscriptionType = 2;
        				}
        				l_entry.createSubscription(l_principalID, l_subscriptionType, l_frequency, l_expiration);
        				// the owner may also get a subscription when someone else creates it
        				if (!l_isCreatorOwner && getCreateOwnerSubscription())
        				{
    						// The owner copy uses the current entry's owner. In create mode that
    						// is the new folder, falling back to the parent if the folder is not
    						// found.
    						String l_ownerPrincipal = getCurrentEntry().getEntryOwnerPrincipalID();
    						l_entry.createSubscription(l_ownerPrincipal, l_subscriptionType, l_frequency, l_expiration);
        				}
        			}
        		}
        	}
		}
		catch (EntryPermissionDeniedException l_exPerm)
		{
            if (WebuiLog.m_bTraceOn)
            {
                WebuiLog.logTrace("SharingAction:1448", "Privilege denied: " + l_exPerm.toString());
            }
            setErrorMessageInternal(getText("error.EntryPermissionDenied"));
            return "error";
		}
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("SharingAction:1452", "Unexpected error configuring settings", l_xe);
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
			return "error";
		}
		return "success";	
	}

	protected String setClassification()
	{
		try
		{
			// Classification applies only to a directory; a file or missing entry is reported as
			// an unexpected error.
			FileSystemEntry l_entry = getChangingEntry();
            if (l_entry == null || !(l_entry instanceof FileSystemDirectory))
            {
                WebuiLog.logError("SharingAction:1474", "Changing entry not found");
                setErrorMessageInternal(getText("ERROR_UNEXPECTED_ERROR"));
                return "error";
            }
            FileSystemDirectory l_dir = (FileSystemDirectory)l_entry;
			String[] l_docClassName = getDocClasses();
			// A null or empty selection changes nothing. Otherwise every name is resolved and set
			// as the allowed list, and the default is set afterwards only when one was chosen.
			if (l_docClassName != null && l_docClassName.length > 0)
			{
				Context l_context = getContext();
                VirtualServer l_vs = getVServer();
				DocumentClass[] l_docClasses = new DocumentClass[l_docClassName.length];
				for (int l_i = 0 ; l_i < l_docClassName.length ; l_i++)
				{
					l_docClasses[l_i] = ClassificationManager.findDocumentClass(l_docClassName[l_i], l_vs, l_context);
				}
				l_dir.setAllowedDocumentClasses(l_docClasses);
				if (getDefaultDocClass() != null && !"".equals(getDefaultDocClass()))
				{
				    l_dir.setDefaultAllowedDocumentClass(ClassificationManager.findDocumentClass(getDefaultDocClass(), getVServer(), getContext()));
				}
			}
		}
        catch (InvalidDocumentClassDeleteActionException l_exDocDelete)
        {
            // Removing a class still in use and choosing an invalid default each map to their own
            // message key.
            if (WebuiLog.m_bTraceOn)
            {
                WebuiLog.logTrace("SharingAction:1499", "Unable to remove document class that is in use.");
            }
            setErrorMessageInternal(getText("INVALID_DELETE_DOCUMENT_CLASS"));
            return "error";
        }
        catch (InvalidDefaultDocumentClassException l_exDefault)
        {
            if (WebuiLog.m_bTraceOn)
            {
                WebuiLog.logTrace("SharingAction:1499", "Unable to remove document class that is in use.");
            }
            setErrorMessageInternal(getText("INVALID_DEFAULT_DOCUMENT_CLASS"));
            return "error";
        }
		catch (BridelinException l_xe)
		{
			WebuiLog.logError("SharingAction:1509", "Unexpected error configuring classification", l_xe);
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
			return "error";
		}
		return "success";	
	}
		
	
	protected String sendUsersEmail()
	{
		try
		{
			// Targets follow the same precedence as getResourceName: entry/folder, then selected
			// files, then the entry itself.
			String[] l_entries = null;
			if ((getFolderName() != null) && (!"".equals(getFolderName())))
			{
				l_entries = new String[] {getEntryName() + "/" + getFolderName()};
			}
		    else if (getFiles().size() > 0)
		    {
		    	l_entries = getFiles().toArray(new String[getFiles().size()]);
		    }
		    else
		    {
		    	l_entries = new String[] {getEntryName()};
		    }			

			getNotify().sendNotifyMessage(l_entries, m_ticket);
	        String l_failures = getNotify().getFailures();
	        // An empty failures string means every recipient was sent to.
	        if ("".equals(l_failures))
	        {
	        	return "success";
	        }
	        // The failed addresses are escaped before going into the localized message. The
	        // context is committed only on this partial-failure path.
	        String l_errorMessage = getText("XM_ERROR_SENDING_EMAIL", new String[] { makeHtmlSafe(l_failures)});
	        
            getContext().commitContext();
            
	        // In wizard mode the failure is handed to hideWizard and the request still reports
	        // success. emailError is set so finish keeps this callback.
	        if (isWizardMode())
	        {
				setEmailError(true);
				setCallback("xy.app.hideWizard(" + JSONObject.quote(l_errorMessage) + ")");
	            return "success";
	        }
			setErrorMessageInternal(l_errorMessage);
	        return "error";
		}
		catch (EntryPermissionException l_exPermission)
		{
            // A permission failure while sending gets its own message; other BridelinExceptions
            // are logged and get the generic text.
            setErrorMessageInternal(getText("error.NotifyPermissionDenied"));
            return "error"; 
		}
 		catch (BridelinException l_xe)
		{
			WebuiLog.logError("SharingAction:1530", "Unexpected Error sending email", l_xe);
			setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
			return "error";
		}    	
	}
	
	// Set the flag for indicating whether this method is being called from the email client tab or not
	protected String grantReadPermissionForStandaloneNotify(boolean p_nativeEmailClient)
	{
		// Does nothing unless there are users to grant, ticket emails, or the native client path.
		// Example: two user IDs, no emails, not native: each selected file gets a model with two
		// viewer states applied recursively. Adding emails also creates a ticket for the first
		// entry, and its viewer state, carrying the emails, is added for every entry.
		String[] l_usersNeedingRead = getUserIDSToBeGivenReadPermission();
		String[] l_emails = getEmailsToReceiveTicket();
        if (((l_usersNeedingRead != null) && (l_usersNeedingRead.length > 0)) ||
    		((l_emails != null) && (l_emails.length > 0)) || p_nativeEmailClient)
		{
	    	String[] l_entryNames = null;
	    	if (getFiles().size() > 0)
	    	{
				l_entryNames = getFiles().toArray(new String[getFiles().size()]);
	    	}
	    	else
	    	{
	    		l_entryNames = new String[] {getEntryName()};
	    	}
	    	
			try
			{
				PermissionState l_ticketState = null;
				// A ticket is needed for email recipients, or in native mode when the chosen user
				// type includes visitors, that is VISITORS or BOTH. It is fetched for the first
				// entry only, and the same ticket state is reused for all entries.
				if ((l_emails != null && l_emails.length > 0) || (p_nativeEmailClient && (m_nativeEmailClientModel.getUserType() == NativeEmailClientModel.VISITORS || m_nativeEmailClientModel.getUserType() == NativeEmailClientModel.BOTH)))
				{
					FileSystemEntry l_fse = FileSystem.findEntry(getVServer(), l_entryNames[0], true, getContext());
					try
					{
						m_ticket = getTicketModel().getTicket(l_fse, getContext());
					}
					catch (EntryPermissionException l_e)
					{
			        	WebuiLog.logError("SharingAction:1443", "Permission denied creating ticket", l_e);
						setErrorMessage(getText("XM_ERROR_TICKET_PERMISSIONS"));
						return "error";
					}
					l_ticketState = new PermissionState(PermissionState.PermissionType.VIEWER);
					// Emails are absent for native client usage.
					if (!p_nativeEmailClient)
					{
						l_ticketState.setEmailAddress(l_emails);
					}
    				l_ticketState.setPrincipalID(m_ticket.getPrincipalID());
				}
				for (String l_entry : l_entryNames)
				{
					ArrayList<PermissionState> l_states = new ArrayList<PermissionState>();
					// In native client mode, the selected users only get permissions for user types 0 and 2
					if (((l_usersNeedingRead != null) && (l_usersNeedingRead.length > 0)) && (!p_nativeEmailClient || 
																							 (m_nativeEmailClientModel.getUserType() == NativeEmailClientModel.USERS || 
																					          m_nativeEmailClientModel.getUserType() == NativeEmailClientModel.BOTH)))
					{
	    	    		// In native mode, selected users are granted only for USERS or BOTH; the
	    	    		// non-native path always grants them.
	    	    		for (String l_userID : l_usersNeedingRead)
	    	    		{	    	    			
	    	    			PermissionState l_thisState = new PermissionState(PermissionState.PermissionType.VIEWER);
		    	    		l_thisState.setPrincipalID(l_userID);
		    	    		l_states.add(l_thisState);
	    	    		}
					}
					if (l_ticketState != null)
	    	    	{
	    	    		l_states.add(l_ticketState);
	    	    	}
					// A fresh model for each entry, applied recursively. A result of "error" stops
					// the loop, so entries already processed keep their grants.
					PermissionsModel l_model =  new PermissionsModel(l_entry, l_states);
					String l_ret = l_model.setPermissionsForSharing(true);
					if ("error".equals(l_ret))
					{
						return "error";
					}
				}
			}
			catch (BridelinException l_xe)
			{
			    WebuiLog.logError("SharingAction:1240", "Got exception granting read permission to email recipients", l_xe);
			    return "error";
			}
		}
        return "success";
	}
	
	/**
	 * Returns "true" or "false" for the changing entry's boolean property, or null after logging
	 * when the lookup fails.
	 */
	protected String getBooleanPropertyInfoValue(BooleanPropertyInfo p_info, Context p_context)
    {
        try
        {
		    return getBooleanPropertyInfoValue(getChangingEntry(), p_info, p_context) ? "true" : "false";
        }
        catch (BridelinException l_exBridelin)
        {
            WebuiLog.logError("SharingAction:980", "Failed to load parameter value", l_exBridelin);
        }
        return null;
	}
	
    /**
     * The sender's display name is escaped before it goes into the HTML message. The link
     * placeholder comes from the FILE_FOLDER_URL_MARKER key, the same key tokenizeMessage searches
     * for.
     */
    protected String getDefaultHtmlContent() throws BridelinException
    {
        return getText("NOTIFY_MESSAGE",new String[] {makeHtmlSafe(getUserBase().getDisplayName()),
                getText("FILE_FOLDER_URL_MARKER",new String[] {getImagesRoot()})});
    }

    /**
     * Plain-text counterpart of getDefaultHtmlContent, built from the same escaped name and
     * marker.
     */
    protected String getDefaultTextContent() throws BridelinException
    {
        return getText("XM_MESSAGE_NOTIFY_PLAINTEXT_MESSAGE",new String[] {makeHtmlSafe(getUserBase().getDisplayName()),
                getText("FILE_FOLDER_URL_MARKER",new String[] {getImagesRoot()})});
    }


    /*
     *  Private methods and variables
     * 
     */

	private void setAPIProperty(DirectorySearch p_traversal, String p_value, PropertyInfo p_prop, FileSystemEntry p_entry)
	{
        // The last argument is true when the value equals the default value of
        // PropertyInfos.DEFAULT_ACCESS_LOGGING, and false otherwise.
        if (p_value.equals(PropertyInfos.DEFAULT_ACCESS_LOGGING.getDefaultValue()))
        {
            p_traversal.addAction(p_prop.getPropertyNamespaceName(), p_prop.getPropertyName(), p_value, true);
        }
        else
        {
            p_traversal.addAction(p_prop.getPropertyNamespaceName(), p_prop.getPropertyName(), p_value, false);
        }		
    }	
	
	private boolean invalidTabsForBatchwiseProcessingFound(List<String> p_visitedTabs)
	{
		// Visiting configure or classify rules out batchwise permission processing in finish.
		if (p_visitedTabs.contains("configure") || p_visitedTabs.contains("classify"))
		{
			return true;
		}
		return false;
	}
	
	private List<String> m_visitedTabs = null;
	private String m_folderName;
	private boolean m_shareWizard = false;
	private boolean m_limitedShareWizard = false;
	private boolean m_emailError = false;
	
    /**
     * Cache for isEntryAdmin; null until a check succeeds.
     */
    private Boolean m_isEntryAdmin = null;
    
	/**
	 * Splits the message around the marker, matching without regard to case. It keeps the text
	 * before the first occurrence and the text after the last. Example: "Hi MARK link MARK bye"
	 * gives ["Hi ", " bye"]. Without the marker the whole message is a single token.
	 */
	private NotifyModel m_notifyModel = new NotifyModel()
    {
	    @Override
        protected List<String> tokenizeMessage(String p_message)
	    {
            ArrayList<String> l_tokens = new ArrayList<String>();
            String l_token = getText("FILE_FOLDER_URL_MARKER").toLowerCase();
            String l_message = p_message.toLowerCase();
            int l_match = l_message.indexOf(l_token);
            if (l_match < 0){
                l_tokens.add(p_message);
            } else {
                l_tokens.add(p_message.substring(0, l_match));
                l_match = l_message.lastIndexOf(l_token);
                l_tokens.add(p_message.substring(l_match+l_token.length(), p_message.length()));
            }
            return l_tokens;
        }
    };
    
    private List<String> m_shareList = null;
	/**
	 * Additive model in which no existing entry is offered for removal; its create-folder mode
	 * follows this action's isCreateWizard.
	 */
	private PermissionsModel m_permissionsModel = new PermissionsModel(){
		{
			setAdditive(true);
		}
		@Override
		public boolean getAnyRemovable()
		{
			return false;
		}
		@Override
		public boolean getCreateFolderMode()
		{
			return SharingAction.this.isCreateWizard();
		}
	}; 
  	
	private TicketModel m_ticketModel = new TicketModel();
	
	/**
	 * Ticket produced during finish; sendUsersEmail and the native email client model both read
	 * it.
	 */
	private Ticket m_ticket = null;
	/**
	 * Null until getFiles builds it from the request or setFiles supplies a list.
	 */
	private List<String> m_files;
	private boolean m_recursive = true;
	private boolean m_showRecursive = true;
	private String m_autoCompleteMode = "emailUsers";
	private boolean m_isAdvanced = false;

	private String[] m_usersToBeGivenReadPermission = null;
	private String[] m_userIDSToBeGivenReadPermission = null;
	private String[] m_emailsToReceiveTicket = null;
	
	/**
	 * Boolean objects, unboxed by their boolean getters.
	 */
	private Boolean m_isEmailEnabled = false;
	private Boolean m_isStandaloneEmailMode = false;
	
	private NativeEmailClientModel m_nativeEmailClientModel = new NativeEmailClientModel();
	private String m_mailto = null;
	
	private String m_defaultLogging = null;
	private String m_defaultVersioning = null;
  	private Double m_quota = null;
  	private String[] m_subscribeEvents = null;
  	private String m_eventFrequency = null;
  	private boolean m_createOwnerSubscription = false;
  	private String m_defaultDocClass = null;
  	private String[] m_docClasses = null;
  	
  	/**
  	 * m_callback holds the caller's script and m_displayString the single success or error display
  	 * call; getCallback joins the two.
  	 */
  	private String m_callback = null;
  	private String m_displayString = null;

  	/**
  	 * Cache for isCreateWizard; null until computed or set by setCreateWizardMode.
  	 */
  	private Boolean m_createWizardMode = null;

   	/**
   	 * Sentinel quota shown for no limit. When the submitted value equals it, setConfigureSettings
   	 * leaves the directory quota unchanged.
   	 */
   	public static final double UNLIMITED_QUOTA = 9.223372036854776E18;

    static
    {
        // Registers this class's identification string with ClassVersionCache when the class
        // loads.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/SharingAction.java#1 $");
    }
}
