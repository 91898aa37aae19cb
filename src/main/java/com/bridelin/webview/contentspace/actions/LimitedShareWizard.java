/*
 * Runs only the sharing steps of the create wizard, the add-users and share tabs, and starts on
 * add-users. Wizard mode is off, so SharingAction's checks run outside create mode. Both tab URLs
 * carry query flags that mark the limited share wizard and say whether the advanced view was
 * requested.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.BridelinAction;

import java.util.ArrayList;
import java.util.List;

public class LimitedShareWizard extends CreateWizard
{
	public LimitedShareWizard()
	{
		super();
		// Must follow super(), because that constructor switched wizard mode on.
		setCreateWizardMode(false);
	}
	
	public static String getLimitedShareWizardURL(String p_entryName, String p_stk)
	{
		return BridelinAction.getActionPath(p_entryName, "limitedShareWizard", p_stk);
	}
	
	public List<CreateWizardTab> getTabs() throws BridelinException
	{
		// Unlike the parent, this method rebuilds the list on every call, so a change to the
		// advanced flag shows up in the URLs. With two tabs, the inherited isMultistepped always
		// returns true.
		m_tabs = new ArrayList<CreateWizardTab>(2);
		
        // With advanced off, the add-users URL ends in
        // "&shareWizard=true&limitedShareWizard=true&advanced=false"; the share URL gets the same
        // suffix.
        m_tabs.add(new CreateWizardTab("addusers", getText("XM_LABEL_ADDUSERS"), "doAddUsers", BridelinAction.getActionPath(getEntryName(), "addUsers", getSecurityToken()) + "&shareWizard=true&limitedShareWizard=true&advanced=" + isAdvanced()));
        m_tabs.add(new CreateWizardTab("share", getText("SHARE"), "doShare", Share.getPrintChangePermissionsPath(getEntryName(), getSecurityToken()) + "&shareWizard=true&limitedShareWizard=true&advanced=" + isAdvanced()));
       
		return m_tabs;
	}
	
	public String getStepHelp()
	{
		return getText("XM_PAGE_TITLE_ADDUSERS_FOR_DETAILS");
	}

	/**
	 * return "limitedShareWizard"
	 */
	public String getWizardType()
	{
        return WIZARD_TYPE_LIMITEDSHARE;
    }
   
    public String getPageTitle()
	{
        return getText( "XM_PAGE_TITLE_SHARING_WIZARD", new String[]{getBrandingText()} );
    }
    
    public String getPageHeader()
	{
        return getText("XM_ALT_LIMITED_SHARING_WIZARD");
    }

	/**
	 * return help file name
	 * Could be overwritten by subclasses
	 */
    public String getHelpUrl()
	{ 
		return "share_wiz.htm";
	}
	
	public String getAutoCompleteMode()
	{
		return "users";
	}
	
	public boolean isAdvanced()
	{
		return m_isAdvanced;
	}
	
	public void setAdvanced(boolean p_isAdvanced)
	{
		m_isAdvanced = p_isAdvanced;
	}
	
	public String getFirstTab()
	{
		return "addusers";
	}

	/**
	 * Read each time the tab URLs are built; defaults to false.
	 */
	private boolean m_isAdvanced = false;
	
	public static final String WIZARD_TYPE_LIMITEDSHARE = "limitedShareWizard";
	public static final String ACTION_PATH = "limitedShareWizard";
	
	static
	{
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/LimitedShareWizard.java#1 $");
    }
}
