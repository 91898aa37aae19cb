/*
 * Drives the multi-tab create-folder wizard. getTabs builds the list of steps once per instance,
 * and each tab pairs a name and label with the action method to call and the URL of its page.
 * getJson turns that list, plus the starting tab, into the JSON sent to the page. A user who is
 * not an entry admin gets only the create tab; an admin also gets add-users, share and configure,
 * an optional classify tab, and one notify tab whose kind depends on the native email client
 * setting. Subclasses override getTabs, getFirstTab and the title and help getters to reuse this
 * frame for other wizards.
 */
package com.bridelin.webview.contentspace.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonableBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreateWizard extends BridelinAction
{
	public CreateWizard()
	{
		// Create-wizard mode is passed to SharingAction's admin and classifiable checks; a
		// subclass constructor may turn it off after this one runs.
		setCreateWizardMode(true);
	}

	public String execute()
	{
		WebviewUtil.setLanguageCookieForWebeditor(this);
		return "success";
	}
	
	public static String getCreateWizardURL(String p_entryName, String p_stk)
	{
		return BridelinAction.getActionPath(p_entryName, "createFolderWizard", p_stk);
	}
	
	public List<CreateWizardTab> getTabs() throws BridelinException
	{
		// Tabs are built on the first call and reused afterwards, so the permission checks run
		// once per instance. For an admin of a classifiable entry with the native email client
		// off, the list is create, addusers, share, configure, classify, notify: six tabs, past
		// the initial capacity of five.
		if(m_tabs == null)
		{
			m_tabs = new ArrayList<CreateWizardTab>(5);
			m_tabs.add(new CreateWizardTab("create", getText("CREATE"), "doCreate", CreateFolder.getPrintCreateFolderPath(getEntryName(), getSecurityToken())));
			if(this.isEntryAdmin() == true) {
	            m_tabs.add(new CreateWizardTab("addusers", getText("XM_LABEL_ADDUSERS"), "doAddUsers", BridelinAction.getActionPath(getEntryName(), "addUsers", getSecurityToken())));
	            m_tabs.add(new CreateWizardTab("share", getText("SHARE"), "doShare", Share.getPrintChangePermissionsPath(getEntryName(), getSecurityToken())));
	            m_tabs.add(new CreateWizardTab("configure", getText("CONFIGURE"), "doConfigure", ConfigureSettings.getActionPath(getEntryName(), "configureSettings", getSecurityToken())));
	            if(isEntryClassifiable() == true)
				{
					m_tabs.add(new CreateWizardTab("classify", getText("XM_SET_CLASSES"), "doClassify", ClassifyFolder.getActionPath(getEntryName(), "classifyFolder", getSecurityToken())));
				}
	            // Exactly one notify tab is added. Both kinds are labelled NOTIFY but point at
	            // different actions and pages.
	            if (WebviewUtil.isNativeEmailClientEnabled(getContext())) 
	            {
					m_tabs.add(new CreateWizardTab("nativeClient", getText("NOTIFY"), "doNativeClient", NativeEmailClientSharing.getActionPath(getEntryName(), "nativeClientSharing", getSecurityToken())));
				} else 
				{
					m_tabs.add(new CreateWizardTab("notify", getText("NOTIFY"), "doNotify", NotifySharing.getActionPath(getEntryName(), "notifySharing", getSecurityToken())));
				}
			}
		}
		return m_tabs;
	}

	public String getJson() throws Exception 
    {
    	JSONObject l_objRet = new JSONObject();
    	// The output has the form {"tabs":{...},"firstTab":"create"}, with the tabs keyed by their
    	// names.
    	l_objRet.put("tabs", getTabsJSON());
    	l_objRet.put("firstTab", this.getFirstTab());
    	
    	return l_objRet.toString();
    }

	public String getReturnURL() 
	{
		// The superclass is asked for a return URL carrying the message placeholders. If it has
		// none, the file manager of the current entry is used with the same {1} and {2}
		// placeholders.
		String l_ret = super.getReturnURL("&msgStatus={1}&errorMessage={2}");
		if (l_ret == null) 
		{
			l_ret = BridelinAction.getActionPath(getEntryName(), "fileManager", getSecurityToken()) + "&msgStatus={1}&errorMessage={2}";
		}
		return l_ret;
	}
	
	public boolean isMultistepped() throws BridelinException
	{
		// In this class a non-admin gets only the create tab, so the result is false for them. It
		// is true for any admin, who always gets at least five tabs.
		return this.getTabs().size() > 1;
	}
	
	public boolean isEntryAdmin()
	{
		// While m_isEntryAdmin is null, each call asks SharingAction using the current user,
		// entry, context and wizard mode.
		if (m_isEntryAdmin == null) 
		{
            try
			{
				return SharingAction.isEntryAdmin(getUserBase(), getEntry(), getContext(), getCreateWizardMode());
			}
			catch (BridelinException l_xe)
			{
          	    WebuiLog.logError("CreateWizard:466", "Got exception checking if entry is permissionable", l_xe);
				return false;
			}
        } 
		else 
		{
            return m_isEntryAdmin;
        }
	}

	public boolean isEntryClassifiable()
	{
        try
		{
			return SharingAction.isEntryClassifiable(getEntry(), getContext(), getCreateWizardMode());
		}
		catch (BridelinException l_xe)
		{
			// An exception here is logged and counts as not classifiable, so the classify tab is
			// left out.
			WebuiLog.logError("CreateWizard:466", "Got exception checking if entry is classifiable", l_xe);
			return false;
		}
	}

	/**
	 * return "createWizard"
	 * Could be overwritten by subclasses
	 */
	public String getWizardType()
	{
        return WIZARD_TYPE_CREATE;
    }
   
    public String getPageTitle()
	{
        return getText("XM_PAGE_TITLE_CREATE_FOLDER", new String[]{getBrandingText()} );
    }
    
    public String getPageHeader()
	{
        return getText("XM_ALT_NEW_FOLDER_WIZARD");
    }

	/**
	 * return help file name
	 * Could be overwritten by subclasses
	 */
    public String getHelpUrl()
	{ 
		return "folder_wiz.htm";
	}
	
	public String getAutoCompleteMode()
	{
		return "emailUsers";
	}
	
	public String getFirstTab()
	{
		return "create";
	}

	protected JSONObject getTabsJSON() throws Exception
	{
		List<CreateWizardTab> l_tabs = getTabs();
		// Tabs are keyed by name, so two tabs with the same name would keep only the last one.
		JSONObject l_json = new JSONObject();

		for(CreateWizardTab l_tab : l_tabs)
		{
			l_json.put(l_tab.getName(), l_tab.toJSON());
		}
		return l_json;
	}

	/**
	 * One wizard step: an internal name, a display label, the action method name the page submits,
	 * and the URL its panel loads.
	 */
	protected static class CreateWizardTab extends JsonableBase
	{
		public CreateWizardTab(String p_name, String p_label, String p_action, String p_src)
		{
			m_name 		= p_name;
			m_label 	= p_label;
			m_action 	= p_action;
			m_source 	= p_src;
		}

		public JSONObject toJSON() throws Exception 
		{
			JSONObject l_object = new JSONObject();
			l_object.put("name", getName());
			l_object.put("label", getLabel());
			l_object.put("action", getAction());
			l_object.put("source", getSource());
			return l_object;
		}

		public String getName() 											{ return m_name; }
		public void setName(String p_name) 								{ m_name = p_name; }

		public String getLabel() 											{ return m_label; }
		public void setLabel(String p_label) 							{ m_label = p_label; }

		public String getAction() 										{ return m_action; }
		public void setAction(String p_action) 						{ m_action = p_action; }

		public String getSource() 										{ return m_source; }
		public void setSource(String p_src) 							{ m_source = p_src; }

		private String m_name;
		private String m_label;
		private String m_action;
		private String m_source;
	}

	protected void setCreateWizardMode(boolean p_createWizardMode) 
	{
		m_createWizardMode = p_createWizardMode;
	}
	
	protected boolean getCreateWizardMode() 
	{
		return m_createWizardMode;
	}

	/**
	 * Cached tab list, null until getTabs first runs; it is protected so subclasses can fill it.
	 */
	protected ArrayList<CreateWizardTab> m_tabs = null;
	private Boolean m_isEntryAdmin = null;
	/**
	 * Stays false unless a constructor sets it, and is passed to the SharingAction checks.
	 */
	private boolean m_createWizardMode = false;
	
	public static final String WIZARD_TYPE_CREATE = "createWizard";
	
	static
	{
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/contentspace/actions/CreateWizard.java#1 $");
    }
}
