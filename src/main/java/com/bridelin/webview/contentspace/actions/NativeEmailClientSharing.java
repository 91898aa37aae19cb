/*
 * Drives the step that shares entries through the user's own email client, both as a share-wizard
 * step and as a standalone action. In wizard mode execute loads the NativeEmailClientModel with
 * the principals and ticket-recipient addresses that already have read access, and finish copies
 * the model's principal ids back as the users to be given read permission before the superclass
 * completes. Those existing recipients are worked out once by initializePrinIdAndTicketEmailAdd
 * and cached in two fields. In wizard mode they come from the share permission model; otherwise
 * they come from the principals that can read every selected file. getConfig and getStrings give
 * the page its JSON settings and labels.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.GrantedAccessBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.PermissionState;
import com.bridelin.webview.PermissionsModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.modalDialog.FindUsersModal;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeEmailClientSharing extends SharingAction
{
    static
    {
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/NativeEmailClientSharing.java#1 $");
    }

    /**
     * Cached intersection of read principals across all selected files; null until
     * getReadEnabledPrincipals finds at least one file.
     */
    private List<String> m_readEnabledPrincipals = null;
    /**
     * Filled together with m_ticketRecipientEmailAdd by initializePrinIdAndTicketEmailAdd; both
     * must be non-null for the cache to be used.
     */
    private List<PrincipalIdData> m_principalIdData = null;
    private List<String> m_ticketRecipientEmailAdd = null;

    /**
     * Pairs a principal id with the text shown for it, so the page can show names while the model
     * keeps ids.
     */
    public static class PrincipalIdData
    {
	private String m_principalId;
	private String m_displayData;

	public PrincipalIdData(String p_principalId, String p_displayData)
	{
	    m_principalId = p_principalId;
	    m_displayData = p_displayData;
	}

	public String getPrincipalId()
	{
	    return m_principalId;
	}

	public String getDisplayData()
	{
	    return m_displayData;
	}

	/**
	 * Equality looks only at the principal id, so the contains checks in
	 * initializePrinIdAndTicketEmailAdd drop a second entry for the same id even if its display
	 * text differs.
	 */
	@Override
	public boolean equals(Object p_object)
	{
	    if(p_object instanceof PrincipalIdData)
	    {
		PrincipalIdData l_pdata = (PrincipalIdData)p_object;
		return m_principalId.equals(l_pdata.m_principalId);
	    }
	    return false;
	}

	@Override
	public int hashCode()
	{
	    // Kept in step with equals by hashing the same single field.
	    return m_principalId.hashCode();
	}
    };

    public final static String FORM_ACTION = "nativeClientSharing";

    public static final String NATIVE_CLIENT_SHARING_JSP = "/WEB-INF/webview/xmodule/nativeClientSharing.jsp";

    public NativeEmailClientSharing()
    {
        setJspPath(NATIVE_CLIENT_SHARING_JSP);
    }

    public String getTitle()
    {
        return "";
    }

    public String getActiveTab()
    {
        return "nativeClient";
    }

    @Override
    public String execute()
    {
	// In the wizard the model is seeded here so earlier choices reappear on this step; outside it
	// the recursive option is turned off instead.
	if(isWizardMode())
	{
	    setCallback("xy.app.toggleActiveTab()");
	    getNativeEmailClientModel().setPrincipalIds(getAllPrincipalIds(getExistingPrincipalIdData()));
	    getNativeEmailClientModel().setTicketRecipientEmailAddresses(getExistingTicketRecipientEmailAddresses());
	}
	else
	{
	    setShowRecursive(false);
	}

        return super.execute();
    }

    @Override
    public String finish()
    {
	String[] l_userIdsToBeGivenReadPerm = null;
	List<String> l_prinIdList = getNativeEmailClientModel().getPrincipalIds();
	// A model with no principal list still yields an empty array, so the setter always gets a
	// non-null value.
	if (l_prinIdList != null)
	{  
	    l_userIdsToBeGivenReadPerm = l_prinIdList.toArray(new String[l_prinIdList.size()]);
	} 
	else
	{
	    l_userIdsToBeGivenReadPerm = new String[0];
	}

	setUserIDSToBeGivenReadPermission(l_userIdsToBeGivenReadPerm);

        return super.finish();
    }

    /**
     * Get modal buttons.
     *
     * @return Array of buttons that appear at the bottom as modal buttons.
     */
    public XModuleButton[] getButtons()
    {
        // On a postback no buttons are built and null is returned.
        if(!isPostback())
        {
            Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();
            l_buttons.add(new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"));

	    // The wizard offers Back and Finish through the panel submit; the standalone action offers
	    // a single Send that submits this dialog.
	    if (isWizardMode())
	    {
		l_buttons.add(new XModuleButton(getText("BACK"), false, XModuleButton.Section.RIGHT, "xy.app.submitPanel('goBack', -1);"));
		l_buttons.add(new XModuleButton(getText("FINISH"), true, XModuleButton.Section.RIGHT, "xy.app.submitPanel();"));
	    } else
	    {
		l_buttons.add(new XModuleButton(getText("SEND"), true, XModuleButton.Section.RIGHT, "this.submit();"));
	    }

            return (l_buttons.toArray(new XModuleButton[0]));
        }
        return null;
    }

    public String getStepHelp()
    {
        return getText("NOTIFY");
    }

    public int getUserType()
    {
        return guessUserType();
    }

    public String getAddUsersModalURL()
    {
        // The user finder returns principal ids, and its callback hands the selected objects to
        // the page script and then hides the modal.
        return FindUsersModal.getFindUsersModalURL(null, null, null, DisplayNames.ReturnType.PRINCIPAL_ID, null,
            "xy.ncs.addNewPrincipalIds(xy.findUsers.getSelectedObjects());xy.app.getModal().hide();", false, true,
            false, false, null, false);
    }

    public JSONObject getConfig() throws BridelinException
    {
        JSONObject l_config = new JSONObject();
        try
        {
            l_config.put("isStandalone", !isWizardMode());
            l_config.put("enableShowPermissions", getShowPermissions());
            // The chooser modal is asked for only when the request has no email client recorded
            // yet.
            l_config.put("showChooseEmailClientModal", NativeEmailClientModel.getEmailClient(getHttpServletRequest()) == null);
	    putJsonEntry(l_config, "addUserModalURL", getAddUsersModalURL());
	    putJsonEntry(l_config, "chooseEmailClientModalURL", getUrlFactory().getChooseEmailClient());
	    putJsonEntry(l_config, "displayEmailModalURL", getUrlFactory().getDisplayEmail());
	    putJsonEntry(l_config, "Strings", getStrings());

        }
        catch(JSONException l_e)
        {
            // A JSON failure is logged and the object built so far is still returned, so the page
            // may get partial settings.
            WebviewUtil.log("NativeEmailClientSharing:49", "Error getting page config JSON", l_e);
        }
        return l_config;
    }

    public JSONObject getStrings() throws JSONException
    {
        JSONObject l_strings = new JSONObject();

        putJsonEntry(l_strings, "XM_LABEL_ADD_USER_OR_GROUP",  getText("XM_LABEL_ADD_USER_OR_GROUP"));
        putJsonEntry(l_strings, "DELETE",  getText("DELETE"));
        putJsonEntry(l_strings, "XM_MESSAGE_NATIVE_CLIENT_USERS_INFO",  getText("XM_MESSAGE_NATIVE_CLIENT_USERS_INFO"));

        return l_strings;
    }

    /**
     * Not really a "wizard mode" back: outside the share wizard the back button bounces you
     * either to doConfigure or doClassify
     */
    public String goBack()
    {
        // Outside the share wizard Back goes to classification when the entry can be classified
        // and to configuration otherwise; inside it Back returns to the share step.
        if (isShareWizard() == false)
        {
            return isEntryClassifiable() ? doClassify() : doConfigure();
        }
        return doShare();
    }


    public String getFromPage()
    {
        return FORM_ACTION;
    }

    /**
     * Guess what type of users are already shared with using NativeClient.
     * Permission states with a principal id count as users or groups (0),
     * those without one as other recipients (1), a mix as 2. Say 0 if you're not sure.
     */

    public int guessUserType()
    {
        // Starts at -1 to mean no state seen yet. For example, states with principals only end at
        // 0, states without principals only end at 1, and a principal followed by a state without
        // one returns 2 as soon as the mix is seen.
        int l_userType = -1;

        if (getPermission() != null && getPermission().getPermissionState() != null)
        {
            for(PermissionState l_state : getPermission().getPermissionState())
            {
                if(l_state.getPrincipalID() == null)
                {
                    if(l_userType != 0)
                    {
                        l_userType = 1;
                    }
                    else
                    {
                        return 2;
                    }
                }
                else
                {
                    if(l_userType != 1)
                    {
                        l_userType = 0;
                    }
                    else
                    {
                        return 2;
                    }
                }
            }
        }
        // No permission states at all, so the result falls back to users or groups.
        if(l_userType == -1)
        {
            // can't figure out what principals have read on this yet, fall back
            l_userType = 0;
        }
        return l_userType;
    }

    /**
     * Look through the various permission states
     * to determine what principals already have read
     */
    public List<String> getReadEnabledPrincipals() throws BridelinException
    {

        if(m_readEnabledPrincipals == null)
        {
            List<String> l_principals = null;
            // Each file's read principals are gathered from a model seeded from that entry. The
            // first file's list becomes the result and later lists cut it down with retainAll. For
            // example, {u1, u2} and {u2, u3} leave {u2}.
            for(String l_file : getFiles())
            {
                List<String> l_newPrincipals = new ArrayList<String>();
                PermissionsModel l_permissions = new PermissionsModel();
                l_permissions.setEntryName(l_file);
                l_permissions.seedFromEntry();

                for (PermissionState l_permissionState : l_permissions.getPermissionState())
                {
                    // Principals that are GrantedAccessBase instances are left out even when they
                    // can read.
                    if(l_permissionState.isRead() && !(l_permissionState.getPrincipal() instanceof GrantedAccessBase))
                    {
                        // An owner state stands for the entry's owner, so the owner's principal id
                        // is used, unless the entry's owner is NO_USER@PUBLIC.
                        if(l_permissionState.isOwner())
                        {
                            if(!"NO_USER@PUBLIC".equals(l_permissions.getEntry().getEntryOwnerPrincipalID()))
                            {
                                l_newPrincipals.add(l_permissions.getEntry().getEntryOwnerPrincipalID());
                            }
                        }
                        else
                        {
                            l_newPrincipals.add(l_permissionState.getPrincipalID());
                        }
                    }
                }
                if(l_principals == null)
                {
                    l_principals = l_newPrincipals;
                } else
                {
                    l_principals.retainAll(l_newPrincipals);
                }
            }

            // With no files l_principals stays null, so the null cache check repeats this work on
            // every call.
            m_readEnabledPrincipals = l_principals;
        }

        return m_readEnabledPrincipals;
    }

    public List<PrincipalIdData> getExistingPrincipalIdData()
    {
        try
        {
            // Either list being null triggers the shared initialisation, so both getters see lists
            // from the same pass.
            if(m_principalIdData == null || m_ticketRecipientEmailAdd == null)
            {
                initializePrinIdAndTicketEmailAdd();
            }
            return m_principalIdData;
        }
        catch(BridelinException l_xe)
        {
            WebviewUtil.log("NativeEmailClientSharing:254 - exception while getting existing principal Id data", l_xe);
        }

        // On failure the error is logged and an empty list is returned rather than an exception.
        return Collections.emptyList();
    }

    public List<String> getExistingTicketRecipientEmailAddresses()
    {
        try
        {
            if(m_principalIdData == null || m_ticketRecipientEmailAdd == null)
            {
                initializePrinIdAndTicketEmailAdd();
            }
            return m_ticketRecipientEmailAdd;
        }
        catch(BridelinException l_xe)
        {
            WebviewUtil.log("NativeEmailClientSharing:266 - exception while getting existing ticket recpt email add", l_xe);
        }

        return Collections.emptyList();
    }

    private void initializePrinIdAndTicketEmailAdd() throws BridelinException
    {
	// Both lists are replaced up front, so a later call finds them non-null and does not run this
	// again.
	m_principalIdData = new ArrayList<PrincipalIdData>();
	m_ticketRecipientEmailAdd = new ArrayList<String>();

	PrincipalIdData l_prinIdData = null;

	// Initialise list of pair of principal ids & display data and list of email add using permission state
	if(isWizardMode())
	{
	    // With no permission state yet, the state is seeded from the share list when it has
	    // entries; otherwise it is seeded from the entry itself.
	    if(getPermission().getPermissionState() == null)
	    {
		// No state yet: seed from getShareList if possible, else from the entry

		if (getShareList() != null && !getShareList().isEmpty())
		    {
			getPermission().seedFromPrincipalIDs(getShareList(), !isLimitedShareWizard());
		    }
		else
		{
		    getPermission().seedFromEntry();
		}
	}
	List<PermissionState> l_permissionStates = getPermission().getPermissionState();
	for (PermissionState l_permissionState : l_permissionStates)
	{
	    if (l_permissionState.isRead())
	    {
		String l_principalID = l_permissionState.getPrincipalID();
		// The current user is never listed. A state with a null principal id passes this check
		// because equals on the user's id returns false.
		if (!getUserBase().getPrincipalID().equals(l_principalID))
		{

		    if (l_permissionState.isOwner())
		    {
			// The owner is added under the entry owner's id, unless that owner is NO_USER@PUBLIC
			// or is the current user.
			if (!"NO_USER@PUBLIC".equals(getPermission().getEntry().getEntryOwnerPrincipalID()))
			{
			    if(!getUserBase().getPrincipalID().equals(getPermission().getEntry().getEntryOwnerPrincipalID()))
			    {
				String l_displayName = UsersUtil.getPrincipalDisplayName(getPermission().getEntry().getEntryOwnerPrincipalID(), 3);
				l_prinIdData =  new PrincipalIdData(getPermission().getEntry().getEntryOwnerPrincipalID(), l_displayName);
				if(!m_principalIdData.contains(l_prinIdData))
				{
				    m_principalIdData.add(l_prinIdData);
				}
			    }
			}
		    
		    }
		    else
		    {

			// The two public pseudo-principals get localized labels instead of looked-up display
			// names.
			if("AUTHENTICATED@PUBLIC".equals(l_principalID))
			{
				l_prinIdData = new PrincipalIdData(l_principalID, getText("AUTHENTICATED"));
				if(!m_principalIdData.contains(l_prinIdData))
				{
				    m_principalIdData.add(l_prinIdData);
				}
			} else if ("ALL_PRINCIPALS@PUBLIC".equals(l_principalID))
			{
				l_prinIdData = new PrincipalIdData(l_principalID, getText("PUBLIC"));
				if(!m_principalIdData.contains(l_prinIdData))
				{
				    m_principalIdData.add(l_prinIdData);
				}
			} else
			{
			    // No principal: the state stands for ticket recipients reached by email
			    if (l_permissionState.getPrincipal() == null)
			    {
				// A state without a principal adds its email addresses to the ticket-recipient
				// list, and addresses already listed are skipped.
				for (String l_emailAddress : l_permissionState.getEmailAddress())
				{
				    if (!m_ticketRecipientEmailAdd.contains(l_emailAddress))
				    {
					m_ticketRecipientEmailAdd.add(l_emailAddress);
				    }
				}
					} else
					    {
							String l_displayName = UsersUtil.getPrincipalDisplayName(l_principalID, 3);
							   l_prinIdData =  new PrincipalIdData(l_principalID, l_displayName);
							   if(!m_principalIdData.contains(l_prinIdData))
											{
											    m_principalIdData.add(l_prinIdData);
				    }
			    }
			}
		    }
		}
	    }
	}
		} else
		{
	// Outside the wizard only principals that can read all selected files are used, so the
	// ticket-recipient list stays empty. The cached result keeps the second call from repeating
	// the work.
	if(getReadEnabledPrincipals() != null)
	{
	    for(String l_principalId : getReadEnabledPrincipals())
	    {
		if(l_principalId.equals("ALL_PRINCIPALS@PUBLIC"))
		{
		    l_prinIdData =  new PrincipalIdData(l_principalId, getText("PUBLIC"));
		    if(!m_principalIdData.contains(l_prinIdData))
		    {
			m_principalIdData.add(l_prinIdData);
		    }
		}
		else if(l_principalId.equals("AUTHENTICATED@PUBLIC"))
		{
		    l_prinIdData =  new PrincipalIdData(l_principalId, getText("AUTHENTICATED"));
		    if(!m_principalIdData.contains(l_prinIdData))
		    {
			m_principalIdData.add(l_prinIdData);
		    }
		} else if(!getUserBase().getPrincipalID().equals(l_principalId)){
		    String l_displayName = UsersUtil.getPrincipalDisplayName(l_principalId, 3);
		    l_prinIdData =  new PrincipalIdData(l_principalId, l_displayName);
		    if(!m_principalIdData.contains(l_prinIdData))
		    {
			m_principalIdData.add(l_prinIdData);
		    }
		}
	    }
	}
    }
    }
    
    /**
     * Keeps the order of the input list and drops the display text.
     */
    private static List<String> getAllPrincipalIds(List<PrincipalIdData> p_prinDataList)
    {
	ArrayList<String> l_prinIdList = new ArrayList<String>();
	for(PrincipalIdData l_pdata : p_prinDataList)
	{
	    l_prinIdList.add(l_pdata.getPrincipalId());
	}

	return l_prinIdList;
    }

    /**
     * Can you see and change the permissions
     */
    public boolean getShowPermissions() throws BridelinException
    {
	// When sharing does not require admin permission the permissions are always shown. Otherwise
	// every selected file's entry must be permissionable in this context, and the first that is
	// not gives false; with no files the result is true.
	if (!Parameters.getSharingRequireAdminPermission())
	{
	    return true;
	}
        for(String l_file : getFiles())
        {
	    if (!getContext().isEntryPermissionable(
			    FileSystem.findEntry(getVServer(), l_file, false,
				    getContext())))
	    {
		return false;
	    }
        }
	return true;
    }
}
