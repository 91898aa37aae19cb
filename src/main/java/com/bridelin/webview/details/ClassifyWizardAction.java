/*
 * Builds the two-step classify wizard: one tab for choosing a document class and one for defining
 * its properties. Each tab uses one of the ClassificationDetailsAction step names as both its name
 * and its action, and carries the path its content loads from. getJson serializes the tabs, keyed
 * by name, together with the first-tab name for the client template. getReturnURL supplies where
 * the wizard goes on exit.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonableBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassifyWizardAction extends BridelinAction
{	
	public static final String ACTION_PATH = "classifyWizard";

	/**
	 * A JSON-serializable tab description holding four strings: name, label, action and the source
	 * path its content loads from.
	 */
	public static class CreateWizardTab extends JsonableBase
	{
		public CreateWizardTab(String p_name, String p_label, String p_action, String p_source)
		{
			m_name = p_name;
			m_label = p_label;
			m_action = p_action;
			m_source = p_source;
		}

		/**
		 * @see JsonableBase#toJSON()
		 */
		@Override
		public JSONObject toJSON() throws Exception
		{
			JSONObject l_object = new JSONObject();
			l_object.put("name", getName());
			l_object.put("label", getLabel());
			l_object.put("action", getAction());
			l_object.put("source", getSource());
			return l_object;
		}

		public String getName()
		{
			return m_name;
		}

		public void setName(String p_name)
		{
			m_name = p_name;
		}

		public String getLabel()
		{
			return m_label;
		}

		public void setLabel(String p_label)
		{
			m_label = p_label;
		}

		public String getAction()
		{
			return m_action;
		}

		public void setAction(String p_action)
		{
			m_action = p_action;
		}
		
		public String getSource()
		{
			return m_source;
		}
		
		public void setSource(String p_src)
		{
			m_source = p_src;
		}
		
		private String m_name;
		private String m_label;
		private String m_action;
		private String m_source;
	}

	public String execute()
	{
		// Sets the language cookie before the wizard page renders; execute always returns SUCCESS.
		WebviewUtil.setLanguageCookieForWebeditor(this);

		return SUCCESS;
	}

	public String getPageTitle()
	{
		return getText("XM_PAGE_TITLE_CLASSIFY", new String[] { getHtmlSafeEntryName() });
	}

	public String getReturnURL()
	{
		// Uses the base return URL with message placeholders if one exists; otherwise it falls
		// back to the entry's details page, jumping to its CLASSIFICATION anchor.
		String l_ret = getReturnURL("&msgStatus={1}&errormsg={2}");
		if ( l_ret == null )
		{
			l_ret = getActionPath(getEntryName(), "details", getSecurityToken()) + "#" + "CLASSIFICATION";
		}
		return l_ret;
	}

	public List<CreateWizardTab> getTabs()
	{
		// The list is rebuilt on every call, so m_tabs always holds the two tabs from the latest
		// call.
		m_tabs = new ArrayList<CreateWizardTab>(2);
		
		m_tabs.add(new CreateWizardTab(ClassificationDetailsAction.SET_DOCUMENT_CLASS, 
				                       getText("XM_LABEL_CLASSIFY_WIZARD_CHOOSE_CLASS"),
				                       ClassificationDetailsAction.SET_DOCUMENT_CLASS, 
				                       SetDocumentClassDetails.getSetDocumentClassPath(getEntryName(), getSecurityToken()) ) );
		
		m_tabs.add(new CreateWizardTab(ClassificationDetailsAction.SET_PROPERTIES, 
						               getText("XM_LABEL_CLASSIFY_WIZARD_DEFINE_PROPS"),
						               ClassificationDetailsAction.SET_PROPERTIES,
						               SetPropertiesDetails.getSetPropertiesPath(getEntryName(), getSecurityToken()) ) );
		
		return m_tabs;
	}

	public String getJson() throws Exception
	{
		// Build JSON for template
		JSONObject l_objRet = new JSONObject();
		l_objRet.put("tabs", getTabsJSON());
		l_objRet.put("firstTab", getFirstTab());
		return l_objRet.toString();
	}
	
	public String getHelpUrl()
	{
		return "classify_wiz.htm";
	}
	
	/**
	 * getTabs always adds two tabs, so this is true.
	 */
	public boolean isMultistepped()
	{
		return getTabs().size() > 1;
	}	
	
	public String getFirstTab()
	{
		// Matches the name of the first tab getTabs adds, so the wizard opens on class selection.
		return ClassificationDetailsAction.SET_DOCUMENT_CLASS;
	}
	
	//-------------------------------------------------
	// Private helper methods
	//-------------------------------------------------	
	private JSONObject getTabsJSON() throws Exception
	{
		List<CreateWizardTab> l_tabs = getTabs();
		JSONObject l_json = new JSONObject();
		for (CreateWizardTab l_tab : l_tabs)
		{
			// Tabs are keyed by name; a repeated name would replace the earlier tab's JSON.
			l_json.put(l_tab.getName(), l_tab.toJSON()); 
		}
		
		return l_json;
	}
	
	private ArrayList<CreateWizardTab> m_tabs = null;
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/ClassifyWizardAction.java#1 $");
	}
}
