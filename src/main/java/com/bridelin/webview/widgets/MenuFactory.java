/*
 * Builds navigation tab menus and file-manager toolbar dropdowns as trees of Menu, MenuGroup and
 * MenuItem or ButtonMenuItem objects. Which entries appear depends on the wrapped action's user
 * flags, the UiAbilities switches, Parameters settings and WorkflowUISecurityManager checks.
 * getMenuForType maps a menu type name to one of the tab builders and then marks the requested
 * item selected. The toolbar dropdowns are fetched directly, and getMoreActionsMenu nests
 * getManageMenu under its Manage entry. Every builder reads labels, URLs and user state through
 * the one BridelinAction given to the constructor, and each call builds a new tree, since the
 * action is the only instance state.
 */
package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.webui.recordManagement.WUIEmailRecords;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.main.UiAbilities;
import com.bridelin.webview.workflow.actions.GetTaskTabTextAction;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;

import java.util.ArrayList;
import java.util.HashSet;

public class MenuFactory
{
	/**
	 * Keeps the action that supplies localized text, the URL factory and the ticket and
	 * unauthenticated flags; every builder dereferences it, so a null action fails on the first
	 * builder call rather than here.
	 */
	public MenuFactory(BridelinAction p_action)
	{
		m_action = p_action;
	}

	/**
	 * Dispatches on p_menuType by exact string match against the menu type constants; a type with
	 * no branch, INTELLITTACH_MENU_TYPE among them, leaves l_menu null and null is returned.
	 */
	public Menu getMenuForType(String p_menuType, String p_selectedItem) throws BridelinException
	{
		Menu l_menu = null;

		if (FILE_MANAGER_MENU_TYPE.equals(p_menuType))
		{
			// The plain file manager menu is built with a null tab so that it takes the plain
			// layout in getFileManagerTabsMenu; any requested selection is applied afterwards
			// through setSelectedItem instead.
			l_menu = getFileManagerTabsMenu(null);
		}
		else if (RECORD_MANAGER_MENU_TYPE.equals(p_menuType))
		{
			l_menu = getRecordManagerMenu();
		}
		else if (SETUP_MENU_TYPE.equals(p_menuType))
		{
			l_menu = getSetupMenu(p_selectedItem);
		}		
		else if (FILE_MANAGER_MENUAPP_MENU_TYPE.equals(p_menuType))
		{
			l_menu = getFileManagerTabsMenu(p_selectedItem);
		}
		else if(RECORD_MANAGER_MENUAPP_MENU_TYPE.equals(p_menuType))
		{
			l_menu = getRecordManagerTabsMenu(p_selectedItem);
		}

		// Selection is applied only to a non-null menu and a non-empty item; with null or "" the
		// menu keeps whatever selected flags its builder set, such as the preselected File Manager
		// tab of the plain layout.
		if ((l_menu != null) && (p_selectedItem != null) && (!p_selectedItem.equals("")))
		{
			l_menu.setSelectedItem(p_selectedItem);
		}

		return l_menu;
	}

	/**
	 * p_selectedTab picks the layout. Null gives the plain tab bar, where File Manager is
	 * preselected and the other tabs are script links. Any non-null value, even one that matches
	 * no tab id, gives the menu-app layout with page titles, item types, per-item selection and a
	 * Reports submenu. Example: "searchTasksTab" marks the Reports tab and its Tasks sub item
	 * selected and leaves the Tasks tab unselected.
	 */
	public Menu getFileManagerTabsMenu(String p_selectedTab) throws BridelinException
	{
		Menu l_menu = new Menu();
		// The name follows the layout, not the type asked for: a menu-app request from
		// getMenuForType with a null item still comes back named FILE_MANAGER_MENU_TYPE.
		if(p_selectedTab != null)
			l_menu.setName(FILE_MANAGER_MENUAPP_MENU_TYPE);
		else
			l_menu.setName(FILE_MANAGER_MENU_TYPE);

		MenuItem l_item = null;
		MenuGroup l_group = new MenuGroup();

		//File Manager
		l_item = new MenuItem();
		if(p_selectedTab != null)
		{
			// In the menu-app layout the File Manager tab is not marked selected by this method
			// and opens in "_self"; its page title is formatted with the branding text as the only
			// argument.
			l_item.setPageTitle(m_action.getText("XM_PAGE_TITLE_FILE_MGR",new String[]{m_action.getBrandingText()}));
			l_item.setTarget("_self");
		}
		else
			l_item.setSelected(true);
		l_item.setText(m_action.getText("MENU_TAB_FILE_MANAGER"));
		l_item.setUrl(m_action.getUrlFactory().getFileManagerURL());
		l_group.addItem(l_item);

		// Abilities are fetched once here and reused for every feature test in this method.
		UiAbilities l_abilities = getUiAbilities();

		if (l_abilities.isWFTasksEnabled())
		{
			//WF Tasks Tab
			l_item = new MenuItem();
			l_item.setText(getTasksTabLabel());
			l_item.setId(TASKS_MENU_ITEM);
			if(p_selectedTab != null)
			{
				l_item.setPageTitle(m_action.getText("XM_PAGE_TITLE_TASKS", new String[]{m_action.getBrandingText()}));
				// Tasks is selected only for TASKS_MENU_ITEM and Reports only for its three ids,
				// which do not overlap, so in the menu-app layout at most one top-level tab is
				// marked selected.
				l_item.setSelected(TASKS_MENU_ITEM.equals(p_selectedTab));
				l_item.setType("action");
				l_item.setUrl(m_action.getUrlFactory().getDisplayWFTasksURL());
			}
			else
			{
				// The plain-layout link is a javascript: URL: the menu-app URL for the Tasks id,
				// built with a literal "{0}" in place of the entry name and quoted by
				// jsProtoString, is passed to formatString with the URI-encoded entry name, and
				// the result is assigned to window.location.
				l_item.setUrl("javascript:window.location=xy.MessageBundle.formatString("+ getAction().jsProtoString(m_action.getUrlFactory().getMenuAppURL("{0}", TASKS_MENU_ITEM)) +", encodeURIComponent(xy.app.getEntryName()))");
			}
			l_group.addItem(l_item);
		}

		// The security context comes from BridelinAction's static accessor rather than from
		// m_action, and here it is used only for the task page permission check.
		Context l_context = BridelinAction.getContext();

		//Reports Tab
		boolean l_isSubscriptionsEnabled = l_abilities.isSubscriptionsEnabled();
		boolean l_isExpiredReportsEnabled = l_abilities.isExpiredEntriesReportEnabled();
		boolean l_isExportEnabled = l_abilities.isExportEnabled();
		boolean l_ticketsEnabled = Parameters.getTicketsEnabledFlag();
		boolean l_canViewTasks = WorkflowUISecurityManager.canViewMyTasksPage(l_context);
		boolean l_canViewWorkflows = l_canViewTasks; //same check is used for mytasks and my workfows pages

		// Reports needs a signed-in, non-ticket user and at least one enabled report source; since
		// l_canViewWorkflows copies l_canViewTasks, that one permission check decides both the
		// tasks and the workflows sources.
		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser() && (l_isSubscriptionsEnabled || l_isExpiredReportsEnabled || l_isExportEnabled || l_ticketsEnabled || l_canViewTasks || l_canViewWorkflows ))
		{
			l_item = new MenuItem();
			l_item.setText(m_action.getText("MENU_TAB_REPORTS"));
			// Only the menu-app layout builds the submenu; in the plain layout the tab is a script
			// link to the menu-app Reports page, and the per-source flags matter only for the
			// visibility test above.
			if (p_selectedTab == null)
			{
				l_item.setUrl("javascript:window.location=xy.MessageBundle.formatString("+ getAction().jsProtoString(m_action.getUrlFactory().getMenuAppURL("{0}", REPORTS_MENU_ITEM)) +", encodeURIComponent(xy.app.getEntryName()))");
				l_group.addItem(l_item);
			}
			else
			{
				l_item.setPageTitle(m_action.getText("XM_PAGE_TITLE_REPORTS",new String[] {m_action.getBrandingText()}));
				// The tab gets type "empty" and no URL, with its entries in the submenu; it stays
				// selected for reportsTab and for either search submenu id, so a search page still
				// highlights Reports.
				l_item.setType("empty");
				l_item.setSelected(REPORTS_MENU_ITEM.equals(p_selectedTab) || REPORTS_SUBMENU_TASKS.equals(p_selectedTab) || REPORTS_SUBMENU_WORKFLOWS.equals(p_selectedTab));
				l_group.addItem(l_item);

				Menu l_subMenu = new Menu();
				MenuGroup l_subGroup = new MenuGroup();
				// The first sub item is created before any condition and filled only when
				// subscriptions are enabled; each later entry starts from a new MenuItem so an
				// entry already added to the group is not changed afterwards.
				MenuItem l_subItem = new MenuItem();
				l_subMenu.setName("reportsSubMenu");
				
				//Subscriptions
				if (l_isSubscriptionsEnabled)
				{
					l_subItem.setText(getAction().getText("XM_MENU_TAB_SUBSCRIPTIONS"));
					l_subItem.setUrl(getAction().getUrlFactory().getDisplaySubscriptionsURL());
					l_subItem.setType("action");
					l_subGroup.addItem(l_subItem);
				}

				//Ticket Report
				if (l_ticketsEnabled)
				{
					//Reports: Ticket Reports 
					l_subItem = new MenuItem();
					l_subItem.setText(getAction().getText("XM_MENU_TAB_MY_TICKETS"));
					l_subItem.setType("action");
					l_subItem.setUrl(getAction().getUrlFactory().getTicketsReportURL());
					l_subGroup.addItem(l_subItem);
				}

				//Tasks
				if(l_canViewTasks)
				{
					l_subItem = new MenuItem();
					l_subItem.setId(REPORTS_SUBMENU_TASKS);
					// Only the Tasks and Workflows sub items carry ids and a selected flag; the
					// other report entries are never marked selected by this method.
					l_subItem.setSelected(REPORTS_SUBMENU_TASKS.equals(p_selectedTab));
					l_subItem.setText(getAction().getText("XM_MENU_TAB_TASKS"));
					l_subItem.setType("action");
					l_subItem.setUrl(getAction().getUrlFactory().getDisplayTasksSearchURL());
					l_subGroup.addItem(l_subItem);
				}

				//Workflows
				if(l_canViewWorkflows)
				{
					l_subItem = new MenuItem();
					l_subItem.setId(REPORTS_SUBMENU_WORKFLOWS);
					l_subItem.setSelected(REPORTS_SUBMENU_WORKFLOWS.equals(p_selectedTab));
					l_subItem.setText(getAction().getText("XM_MENU_TAB_WORKFLOWS"));
					l_subItem.setType("action");
					l_subItem.setUrl(getAction().getUrlFactory().getDisplayWorkflowsSearchURL());
					l_subGroup.addItem(l_subItem);
				}

				//RM: Expired Documents Reports 
				if (l_isExpiredReportsEnabled)
				{
					l_subItem = new MenuItem();
					l_subItem.setText(getAction().getText("XM_MENU_TAB_EXPIRED_DOCUMENTS"));
					// Expired documents and export entries are typed "webui", while the entries
					// above are typed "action".
					l_subItem.setType("webui");
					l_subItem.setUrl(getAction().getUrlFactory().getDisplayExpiredEntriesReportURL());
					l_subGroup.addItem(l_subItem);
				}


				//RM: Export Tab 
				if (l_isExportEnabled)
				{
					l_subItem = new MenuItem();
					l_subItem.setText(getAction().getText("MENU_TAB_RM_EXPORT"));
					l_subItem.setType("webui");
					l_subItem.setUrl(getAction().getUrlFactory().getDisplayExportURL());
					l_subGroup.addItem(l_subItem);
				}
				
				// The outer test requires at least one of the six flags and each flag adds its own
				// entry, so the submenu holds at least one entry when it is attached.
				l_subMenu.addGroup(l_subGroup);
				l_item.setSubMenu(l_subMenu);
			}
		}

		// All tabs of this menu live in one group.
		l_menu.addGroup(l_group);
		return l_menu;
	}

	/**
	 * Builds the plain record-manager tab bar. Records is always present and preselected. Tasks,
	 * Reports and Email are script links to the menu-app page for their tab id, each shown only
	 * when its ability and user checks pass.
	 */
	public Menu getRecordManagerMenu() throws BridelinException
	{
		Menu l_menu = new Menu();
		l_menu.setName(RECORD_MANAGER_MENU_TYPE);

		MenuItem l_item = null;
		MenuGroup l_group = new MenuGroup();

		//Records Tab
		l_item = new MenuItem();
		l_item.setSelected(true);
		l_item.setText(m_action.getText("XM_MENU_TAB_RECORDS"));

		l_item.setUrl(m_action.getUrlFactory().getDisplayRmUrl());
		l_group.addItem(l_item);

		if (getUiAbilities().isWFTasksEnabled())
		{
			//WF Tasks Tab
			l_item = new MenuItem();
			l_item.setText(getTasksTabLabel());
			l_item.setId(TASKS_MENU_ITEM);
			// Same script-link pattern as the file manager tabs: the menu-app URL with a "{0}"
			// placeholder is formatted in the browser with the URI-encoded entry name.
			l_item.setUrl("javascript:window.location=xy.MessageBundle.formatString("+ getAction().jsProtoString(m_action.getUrlFactory().getMenuAppURL("{0}", TASKS_MENU_ITEM)) +", encodeURIComponent(xy.app.getEntryName()))");
			l_group.addItem(l_item);
		}


		// Reports appears when export or reports is enabled, the same pair that fills the Reports
		// submenu in getRecordManagerTabsMenu.
		boolean l_isExportEnabled = getUiAbilities().isExportEnabled();
		boolean l_isReportsEnabled = getUiAbilities().isReportsEnabled();

		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser() && (l_isExportEnabled || l_isReportsEnabled))
		{
			l_item = new MenuItem();
			l_item.setText(m_action.getText("MENU_TAB_REPORTS"));
			l_item.setUrl("javascript:window.location=xy.MessageBundle.formatString("+ getAction().jsProtoString(m_action.getUrlFactory().getMenuAppURL("{0}", REPORTS_MENU_ITEM)) +", encodeURIComponent(xy.app.getEntryName()))");
			l_group.addItem(l_item);
		}

		// Email is limited to signed-in, non-ticket users with RM email enabled; its link passes
		// EMAIL_MENU_ITEM to getMenuAppURL, the same id getRecordManagerTabsMenu compares to
		// select its Email tab.
		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser() && getUiAbilities().isRMEmailEnabled())
		{
			l_item = new MenuItem();
			l_item.setId(EMAIL_MENU_ITEM);
			l_item.setText(m_action.getText("EMAIL_RECORDS"));
			l_item.setUrl("javascript:window.location=xy.MessageBundle.formatString("+ getAction().jsProtoString(m_action.getUrlFactory().getMenuAppURL("{0}", EMAIL_MENU_ITEM)) +", encodeURIComponent(xy.app.getEntryName()))");
			l_group.addItem(l_item);
		}

		l_menu.addGroup(l_group);

		return l_menu;

	}

	/**
	 * Builds the menu-app record-manager layout, where Tasks and Reports are "empty" typed tabs
	 * with submenus. Selection comes from comparing p_selectedTab with TASKS_MENU_ITEM,
	 * REPORTS_MENU_ITEM and EMAIL_MENU_ITEM, and Records is never marked selected, so a null or
	 * unknown tab leaves every tab unselected. Unlike the plain layout, the Tasks tab here depends
	 * only on the user checks and not on isWFTasksEnabled.
	 */
	public Menu getRecordManagerTabsMenu(String p_selectedTab) throws BridelinException
	{
		Menu l_menu = new Menu();
		l_menu.setName(RECORD_MANAGER_MENUAPP_MENU_TYPE);

		MenuItem l_item = null;
		MenuGroup l_group = new MenuGroup();

		//Records Tab
		l_item = new MenuItem();
		l_item.setText(m_action.getText("XM_MENU_TAB_RECORDS"));
		// The Records tab reuses the file manager page title key and file manager URL and opens in
		// "_self".
		l_item.setPageTitle(m_action.getText("XM_PAGE_TITLE_FILE_MGR",new String[]{m_action.getBrandingText()}));
		l_item.setUrl(m_action.getUrlFactory().getFileManagerURL());
		l_item.setTarget("_self");
		l_group.addItem(l_item);

		Menu l_subMenu = new Menu();
		MenuGroup l_subGroup = new MenuGroup();
		// The first Tasks sub item is created here, outside the condition, and is filled only
		// inside it.
		MenuItem l_subItem = new MenuItem();


		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser())
		{
			//WF Tasks Tab
			l_item = new MenuItem();
			l_item.setText(getTasksTabLabel());
			l_item.setId(TASKS_MENU_ITEM);
			l_item.setPageTitle(m_action.getText("XM_PAGE_TITLE_TASKS", new String[]{m_action.getBrandingText()}));
			l_item.setSelected(TASKS_MENU_ITEM.equals(p_selectedTab));
			l_item.setType("empty");
			l_group.addItem(l_item);

			l_subItem.setText(getAction().getText("XM_MENU_TAB_RM_TASKS"));
			l_subItem.setUrl(getAction().getUrlFactory().getDisplayRMTasksURL());
			l_subItem.setType("webui");
			l_subGroup.addItem(l_subItem);

			// The RM tasks entry is always first under Tasks; final disposition is an optional
			// second entry.
			if(getUiAbilities().isFinalDispositionEnabled())
			{
				l_subItem = new MenuItem();
				l_subItem.setText(getAction().getText("XM_MENU_TAB_FINAL_DISPOSITION"));
				l_subItem.setUrl(getAction().getUrlFactory().getDisplayFinalDispositionTasksURL());
				l_subItem.setType("webui");
				l_subGroup.addItem(l_subItem);
			}

			l_subMenu.addGroup(l_subGroup);
			l_item.setSubMenu(l_subMenu);
		}


		boolean l_isExportEnabled = getUiAbilities().isExportEnabled();
		boolean l_isReportsEnabled = getUiAbilities().isReportsEnabled();
		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser() && (l_isExportEnabled || l_isReportsEnabled))
		{
			l_item = new MenuItem();
			l_item.setText(m_action.getText("MENU_TAB_REPORTS"));
			l_item.setPageTitle(m_action.getText("XM_PAGE_TITLE_REPORTS",new String[] {m_action.getBrandingText()}));
			l_item.setSelected(REPORTS_MENU_ITEM.equals(p_selectedTab));
			l_item.setType("empty");
			l_group.addItem(l_item);
			//Make submenu
			l_subMenu = new Menu();
			// New submenu objects are needed because l_subMenu and l_subGroup already belong to
			// the Tasks tab; adding to them would put the report entries under Tasks.
			l_subGroup = new MenuGroup();
			l_subItem = new MenuItem();
			if (l_isExportEnabled)
			{
				l_subItem.setText(getAction().getText("MENU_TAB_RM_EXPORT"));
				l_subItem.setUrl(getAction().getUrlFactory().getDisplayRMExportURL());
				l_subItem.setType("webui");
				l_subGroup.addItem(l_subItem);
			}
			if (l_isReportsEnabled)
			{
				l_subItem = new MenuItem();
				l_subItem.setText(getAction().getText("MENU_TAB_RM_REPORTS"));
				l_subItem.setUrl(getAction().getUrlFactory().getDisplayRMReportsURL());
				l_subItem.setType("webui");
				l_subGroup.addItem(l_subItem);
			}

			// As in the plain layout, the outer test guarantees at least one of the two entries,
			// so the Reports submenu is never empty.
			l_subMenu.addGroup(l_subGroup);
			l_item.setSubMenu(l_subMenu);


		}

		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser() && getUiAbilities().isRMEmailEnabled())
		{
			l_item = new MenuItem();
			l_item.setText(m_action.getText("EMAIL_RECORDS"));
			l_item.setPageTitle(m_action.getText("XM_PAGE_TITLE_EMAIL",new String[] {m_action.getBrandingText()}));
			// Unlike the other tabs, Email links to a path built by WUIEmailRecords from the
			// action's security token rather than to a URL factory address.
			String l_emailRecordsUrl = WUIEmailRecords.getPrintEmailListingPath(m_action.getSecurityToken());
			l_item.setUrl(l_emailRecordsUrl);
			l_item.setSelected(EMAIL_MENU_ITEM.equals(p_selectedTab));
			l_item.setType("webui");
			l_group.addItem(l_item);
		}

		l_menu.addGroup(l_group);

		return l_menu;

	}	

	/**
	 * Builds the setup tab bar. Each tab and sub item carries one of the setup id constants and is
	 * selected when p_selectedTab equals that id, and a parent tab is selected when any of its sub
	 * item ids matches. Settings is the default, selected for a null tab as well. The Workflow tab
	 * depends only on the template page permission, so it is the one tab here not limited to
	 * signed-in, non-ticket users.
	 */
	public Menu getSetupMenu(String p_selectedTab) throws BridelinException
	{
		Menu l_menu = new Menu();
		l_menu.setName(SETUP_MENU_TYPE);

		MenuItem l_item = null;
		// This first submenu is used only by Contacts; Classification and Records Management
		// assign their own new Menu to l_subMenu before use.
		Menu l_subMenu = new Menu();
		MenuItem l_subItem = null;
		BridelinAction l_action = getAction();
		MenuGroup l_group = new MenuGroup();

		//Settings Tab
		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser())
		{
			l_item = new MenuItem();
			l_item.setId(SETTINGS_ITEM);
			l_item.setText(l_action.getText("MENU_TAB_SETTINGS"));
			l_item.setUrl(l_action.getUrlFactory().getDisplaySettingsURL());
			l_item.setType("action");
			// Example: null or "settingsTab" marks Settings selected, while "rolesTab" leaves
			// Settings unselected and marks Roles instead.
			l_item.setSelected(p_selectedTab == null || SETTINGS_ITEM.equals(p_selectedTab));
			l_group.addItem(l_item);
		}

		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser())
		{
			MenuGroup l_subGroup = new MenuGroup();
			//Contacts Tab
			l_item = new MenuItem();
			l_item.setText(l_action.getText("MENU_TAB_CONTACTS"));
			// Contacts has no URL of its own and is selected for either sub item id; Users is
			// always listed and Groups only when contact lists are enabled.
			l_item.setSelected(CONTACTS_GROUPS_ITEM.equals(p_selectedTab) || CONTACTS_USERS_ITEM.equals(p_selectedTab));
			l_subMenu.setName("contactsSubMenu");
			//Contacts: Users
			l_subItem = new MenuItem();
			l_subItem.setId(CONTACTS_USERS_ITEM);
			l_subItem.setText(l_action.getText("XM_MENU_TAB_USERS"));
			l_subItem.setType("action");
			l_subItem.setUrl(l_action.getUrlFactory().getDisplayUsersURL());
			l_subItem.setSelected(CONTACTS_USERS_ITEM.equals(p_selectedTab));
			l_subGroup.addItem(l_subItem);
			//Contacts: Groups
			if (l_action.getUiAbilities().isContactListsEnabled())
			{
				l_subItem = new MenuItem();
				l_subItem.setId(CONTACTS_GROUPS_ITEM);
				l_subItem.setText(l_action.getText("XM_MENU_TAB_GROUPS"));
				l_subItem.setType("action");
				l_subItem.setUrl(l_action.getUrlFactory().getDisplayGroupsURL());
				l_subItem.setSelected(CONTACTS_GROUPS_ITEM.equals(p_selectedTab));
				l_subGroup.addItem(l_subItem);
			}
			l_subMenu.addGroup(l_subGroup);
			l_item.setSubMenu(l_subMenu);
			l_group.addItem(l_item);
		}

		//Roles  Tab
		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser() && l_action.getUiAbilities().isManageRolesEnabled())
		{
			l_item = new MenuItem();
			l_item.setId(ROLES_ITEM);
			l_item.setText(l_action.getText("MENU_TAB_ROLES"));
			l_item.setType("action");
			l_item.setUrl(l_action.getUrlFactory().getDisplayRolesURL());
			l_item.setSelected(ROLES_ITEM.equals(p_selectedTab));
			l_group.addItem(l_item);
		}

		// The template page permission is checked against the static context, with no ticket or
		// authentication test around it.
		Context l_context = BridelinAction.getContext();
		//Workflow Tab
		if (WorkflowUISecurityManager.canViewMyTemplatesPage(l_context))
		{
			l_item = new MenuItem();
			l_item.setId(WORKFLOW_ITEM);
			l_item.setText(l_action.getText("MENU_TAB_WORKFLOW_TEMPLATES"));
			l_item.setType("action");
			l_item.setUrl(l_action.getUrlFactory().getDisplayMyTemplatesURL());
			l_item.setSelected(WORKFLOW_ITEM.equals(p_selectedTab));
			l_group.addItem(l_item);
		}

		//Classification Tab
		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser() && l_action.getUiAbilities().isClassificationEnabled())
		{
			l_item = new MenuItem();

			l_item.setText(l_action.getText("MENU_TAB_CLASSIFICATION"));
			l_item.setType("webui");
			// Selection covers all four classification ids, including Permission Templates and
			// Retention Rules, which are listed only when retention is enabled.
			l_item.setSelected(DOCUMENT_CLASSES_ITEM.equals(p_selectedTab) || PROPERTIES_ITEM.equals(p_selectedTab) || PERMISSIONS_TEMPLATES_ITEM.equals(p_selectedTab) || RETENTION_RULES_ITEM.equals(p_selectedTab));
			l_subMenu = new Menu();
			l_subMenu.setName("classificationSubMenu");
			MenuGroup l_subGroup = new MenuGroup();

			//Classification: Document Classes
			if (l_action.getUiAbilities().isDocClassesEnabled() && l_action.getUiAbilities().canViewDocClasses())
			{
				l_subItem = new MenuItem();
				l_subItem.setId(DOCUMENT_CLASSES_ITEM);
				l_subItem.setText(l_action.getText("MENU_TAB_CLASSES"));
				l_subItem.setType("webui");
				l_subItem.setUrl(l_action.getUrlFactory().getDisplayDocClassesURL());
				l_subItem.setSelected(DOCUMENT_CLASSES_ITEM.equals(p_selectedTab));
				l_subGroup.addItem(l_subItem);
			}

			//Classification: Properties
			l_subItem = new MenuItem();
			l_subItem.setId(PROPERTIES_ITEM);
			l_subItem.setText(l_action.getText("MENU_TAB_PROPERTIES"));
			l_subItem.setType("webui");
			l_subItem.setUrl(l_action.getUrlFactory().getDisplayPropertiesURL());
			l_subItem.setSelected(PROPERTIES_ITEM.equals(p_selectedTab));
			l_subGroup.addItem(l_subItem);

			//Classification: Retention
			if (l_action.getUiAbilities().isRetentionEnabled())
			{
				//Classification: Permission Templates 
				l_subItem = new MenuItem();
				l_subItem.setId(PERMISSIONS_TEMPLATES_ITEM);
				l_subItem.setText(l_action.getText("MENU_TAB_PERM_TEMPLATES"));
				l_subItem.setType("webui");
				l_subItem.setUrl(l_action.getUrlFactory().getDisplayPermissionTemplatesURL());
				l_subItem.setSelected(PERMISSIONS_TEMPLATES_ITEM.equals(p_selectedTab));
				l_subGroup.addItem(l_subItem);
				//Classification: Retention Rules 
				l_subItem = new MenuItem();
				l_subItem.setId(RETENTION_RULES_ITEM);
				l_subItem.setText(l_action.getText("MENU_TAB_RET_RULES"));
				l_subItem.setType("webui");
				l_subItem.setUrl(l_action.getUrlFactory().getDisplayRetentionRulesURL());
				l_subItem.setSelected(RETENTION_RULES_ITEM.equals(p_selectedTab));
				l_subGroup.addItem(l_subItem);
			}

			//The tab opens the first sub item
			l_item.setUrl(l_subGroup.getItems().get(0).getUrl());
			l_subMenu.addGroup(l_subGroup);
			l_item.setSubMenu(l_subMenu);
			l_group.addItem(l_item);
		}

		// Records Management
		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser() && l_action.getUiAbilities().isRecordManagementMenuEnabled())
		{
			l_item = new MenuItem();
			l_item.setText(l_action.getText("MENU_TAB_REC_MGMT"));
			l_item.setType("webui");
			// The Records Management tab links to the same templates page as its first sub item,
			// which is always added.
			l_item.setUrl(l_action.getUrlFactory().getDisplayTemplatesURL());
			// The tab is selected for any of its five sub item ids, even ones whose entries were
			// left out because disposition or reports is disabled.
			l_item.setSelected(RM_TEMPLATES_ITEM.equals(p_selectedTab) || RM_PROPERTIES_ITEM.equals(p_selectedTab) || RM_DISPOSITION_PHASES_ITEM.equals(p_selectedTab) || RM_DISPOSITION_RULES_ITEM.equals(p_selectedTab) || RM_REPORTS_ITEM.equals(p_selectedTab));
			l_subMenu = new Menu();
			l_subMenu.setName("rmSubMenu");
			MenuGroup l_subGroup = new MenuGroup();
			//Records Management: Templates
			l_subItem = new MenuItem();
			l_subItem.setId(RM_TEMPLATES_ITEM);
			l_subItem.setText(l_action.getText("MENU_TAB_RM_TEMPLATES"));
			l_subItem.setType("webui");
			l_subItem.setUrl(l_action.getUrlFactory().getDisplayTemplatesURL());
			l_subItem.setSelected(RM_TEMPLATES_ITEM.equals(p_selectedTab));
			l_subGroup.addItem(l_subItem);
			//Records Management: Properties
			l_subItem = new MenuItem();
			l_subItem.setId(RM_PROPERTIES_ITEM);
			l_subItem.setText(l_action.getText("MENU_TAB_RM_PROPS"));
			l_subItem.setType("webui");
			l_subItem.setUrl(l_action.getUrlFactory().getDisplayRMPropertiesURL());
			l_subItem.setSelected(RM_PROPERTIES_ITEM.equals(p_selectedTab));
			l_subGroup.addItem(l_subItem);

			// Disposition phases and rules are added or left out together.
			if (l_action.getUiAbilities().isDispositionEnabled())
			{
				//Records Management: Disposition Phases
				l_subItem = new MenuItem();
				l_subItem.setId(RM_DISPOSITION_PHASES_ITEM);
				l_subItem.setText(l_action.getText("MENU_TAB_DISP_PHASES"));
				l_subItem.setType("webui");
				l_subItem.setUrl(l_action.getUrlFactory().getDisplayDisposistionPhasesURL());
				l_subItem.setSelected(RM_DISPOSITION_PHASES_ITEM.equals(p_selectedTab));
				l_subGroup.addItem(l_subItem);
				//Records Management: Disposition Rules
				l_subItem = new MenuItem();
				l_subItem.setId(RM_DISPOSITION_RULES_ITEM);
				l_subItem.setText(l_action.getText("MENU_TAB_DISP_RULES"));
				l_subItem.setType("webui");
				l_subItem.setUrl(l_action.getUrlFactory().getDisplayisposistionRulesURL());
				l_subItem.setSelected(RM_DISPOSITION_RULES_ITEM.equals(p_selectedTab));
				l_subGroup.addItem(l_subItem);
			}
			//Records Management: Reports
			if (l_action.getUiAbilities().isReportsEnabled())
			{
				l_subItem = new MenuItem();
				l_subItem.setId(RM_REPORTS_ITEM);
				l_subItem.setText(l_action.getText("MENU_TAB_RM_REPORTS"));
				l_subItem.setType("webui");
				l_subItem.setUrl(l_action.getUrlFactory().getDisplayReportsURL());
				l_subItem.setSelected(RM_REPORTS_ITEM.equals(p_selectedTab));
				l_subGroup.addItem(l_subItem);
			}
			l_subMenu.addGroup(l_subGroup);
			l_item.setSubMenu(l_subMenu);

			l_group.addItem(l_item);

		}

		l_menu.addGroup(l_group);

		return l_menu;
	}

	//Creates the more action menu for the toolbar. This menu will contain only those actions which are not a part of the toolbar.
	public Menu getMoreActionsMenu()
	{
		// Builds the toolbar overflow menu in two groups. The first group always holds the open,
		// quick view, lock, folder lock, unlock, checkout, checkin and cancel checkout entries.
		// The second holds only actions whose names appear in
		// FileManagerUtil.ALL_TOOLBAR_BUTTONS_ORDERED but not in this user's toolbar list. The
		// applies-to values set on each ButtonMenuItem are passed through unchanged.
		Menu l_menu = new Menu();
		l_menu.setName("xyMoreActionsMenu");

		ButtonMenuItem l_item = null;
		MenuGroup l_group = new MenuGroup();

		//--------Special Menu Items------/
		//Open
		l_item = new ButtonMenuItem("xyQuickView", m_action.getText("XM_OPEN"));
		l_item.setUrl("javascript:xy.app.open()");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToType("BSFDX");
		l_group.addItem(l_item);

		//Quick View
		l_item = new ButtonMenuItem("xyQuickView", m_action.getText("XM_LABEL_QUICK_VIEW"));
		l_item.setUrl("javascript:xy.app.quickView()");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToType("F");
		l_group.addItem(l_item);

		//Lock
		l_item = new ButtonMenuItem("xyLock", m_action.getText("LOCK"));
		l_item.setUrl("javascript:xy.app.lock(xy.app.getSelectedEntries(), true)");
		l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_item.setAppliesToType("F");
		l_item.setAppliesToPerm("Y");
		l_item.setActionType("ACTION_TYPE_LOCK");
		l_group.addItem(l_item);

		// The user base is read here for the toolbar lookup further down.
		UserBase userBase = getAction().getUserBase();

		//Lock Folder And Contents
		l_item = new ButtonMenuItem("xyLockFolder", m_action.getText("LOCK"));
		l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_item.setAppliesToType("DX");
		l_item.setActionType("ACTION_TYPE_LOCK");
		l_item.setAppliesToPerm("Y");

		//Lock dropdown
		Menu l_lockSubmenu = new Menu();
		l_lockSubmenu.setName("xyLockFolderMenu");
		MenuGroup l_lockMenuGroup = new MenuGroup();

		//Lock Folder Only
		ButtonMenuItem l_lockSubItem = new ButtonMenuItem("xyLockFolderOnly", m_action.getText("XM_LABEL_LOCK_MENU_FOLDER_ONLY"));
		l_lockSubItem.setUrl("javascript:xy.app.lock(xy.app.getSelectedEntries(), false)");
		l_lockSubItem.setActionType("ACTION_TYPE_LOCK");
		l_lockSubItem.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_lockSubItem.setAppliesToType("DX");
		l_lockSubItem.setAppliesToPerm("Y");
		l_lockMenuGroup.addItem(l_lockSubItem);

		//Folder and Contents
		l_lockSubItem = new ButtonMenuItem("xyLockFolderAndContents", m_action.getText("XM_LABEL_LOCK_MENU_FOLDER_AND_CHILDREN"));
		l_lockSubItem.setUrl("javascript:xy.app.lock(xy.app.getSelectedEntries(), true)");
		l_lockSubItem.setActionType("ACTION_TYPE_LOCK");
		l_lockSubItem.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_lockSubItem.setAppliesToType("DX");
		l_lockSubItem.setAppliesToPerm("Y");
		l_lockMenuGroup.addItem(l_lockSubItem);

		l_lockSubmenu.addGroup(l_lockMenuGroup);

		l_item.setSubMenu(l_lockSubmenu);
		l_group.addItem(l_item);

		//Unlock
		l_item = new ButtonMenuItem("xyUnlock", m_action.getText("UNLOCK"));
		l_item.setUrl("javascript:xy.app.unlock(xy.app.getSelectedEntries())");
		l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_item.setAppliesToType("BSFDX");
		l_item.setAppliesToPerm("Y");
		l_item.setActionType("ACTION_TYPE_UNLOCK");
		l_group.addItem(l_item);

		//Checkout
		l_item = new ButtonMenuItem("xyCheckout", m_action.getText("XM_LABEL_CHECKOUT"));
		l_item.setUrl("javascript:xy.app.checkout(xy.app.getSelectedEntries())");
		l_item.setActionType("ACTION_TYPE_CHECKOUT");
		l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_item.setAppliesToType("BSFD");
		l_item.setAppliesToPerm("Y");
		l_group.addItem(l_item);

		//Checkin
		l_item = new ButtonMenuItem("xyCheckin", m_action.getText("XM_LABEL_CHECKIN"));
		l_item.setUrl("javascript:xy.app.checkin(xy.app.getSelectedEntries())");
		l_item.setActionType("ACTION_TYPE_CHECKIN");
		l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_item.setAppliesToType("BSFD");
		l_item.setAppliesToPerm("Y");
		l_group.addItem(l_item);

		//Cancel Checkout
		l_item = new ButtonMenuItem("xyCancelCheckout", m_action.getText("XM_LABEL_CANCEL_CHECKOUT"));
		l_item.setUrl("javascript:xy.app.uncheckout(xy.app.getSelectedEntries())");
		l_item.setActionType("ACTION_TYPE_UNCHECKOUT");
		l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_item.setAppliesToType("BSFD");
		l_item.setAppliesToPerm("Y");
		l_group.addItem(l_item);

		l_menu.addGroup(l_group);

		// A new group starts so the conditional actions are kept apart from the fixed entries
		// above.
		l_group = new MenuGroup();

		//Create an array to store the toolbar buttons shown to the user
		ArrayList<String> l_userToolbarButtons = new ArrayList<String>();
		//Create a hashset of the buttons that go to the more actions menu
		HashSet<String> l_moreActionsButtons = new HashSet<String>();

		// Example: if the user's toolbar names are COPY and SHARE, the set below receives every
		// other ordered name, so Copy and Share are left out of this menu while Move or Delete
		// appear when their names are in the ordered list.
		for(String l_toolbarButton : FileManagerUtil.getFileManagerToolbarButtonNames(userBase, BridelinAction.getContext()))
		{
			l_userToolbarButtons.add(l_toolbarButton);
		}

		// A name absent from ALL_TOOLBAR_BUTTONS_ORDERED never enters the set, so its action
		// cannot appear here even when the user's toolbar lacks it.
		for(String l_toolbarButton : FileManagerUtil.ALL_TOOLBAR_BUTTONS_ORDERED)
		{
			if(!l_userToolbarButtons.contains(l_toolbarButton))
				l_moreActionsButtons.add(l_toolbarButton);
		}

		if(l_moreActionsButtons.contains("COPY"))
		{
			//Copy
			l_item = new ButtonMenuItem("xyCopy", m_action.getText("COPY"));
			l_item.setUrl("javascript:xy.app.copyFiles()");
			l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
			l_item.setAppliesToType("BSFDX");
			l_group.addItem(l_item);
		}

		if(l_moreActionsButtons.contains("MOVE"))
		{
			//Move
			l_item = new ButtonMenuItem("xyMove", m_action.getText("MOVE"));
			l_item.setUrl("javascript:xy.app.moveFiles()");
			l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
			l_item.setAppliesToPerm("xY");
			l_item.setAppliesToLockedEntries(false);
			l_group.addItem(l_item);
		}

		if(l_moreActionsButtons.contains("DELETE"))
		{
			//Delete
			l_item = new ButtonMenuItem("xyDelete", m_action.getText("DELETE"));
			l_item.setUrl("javascript:xy.app.deleteFiles()");
			l_item.setAppliesToPerm("xY");
			l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
			l_item.setAppliesToLockedEntries(false);
			l_group.addItem(l_item);
		}	

		if(l_moreActionsButtons.contains("RENAME"))
		{
			//Rename
			l_item = new ButtonMenuItem("xyRename", m_action.getText("RENAME"));
			l_item.setUrl("javascript:xy.app.renameFiles()");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_item.setAppliesToType("BSFDX");
			l_item.setAppliesToPerm("xY");
			l_item.setAppliesToLockedEntries(false);
			l_group.addItem(l_item);
		}	


		//Manage
		if(l_moreActionsButtons.contains("MANAGE"))
		{
			l_item = new ButtonMenuItem("xyManage", m_action.getText("MANAGE"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry()");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_item.setAppliesToType("BSFD");
			// The Manage entry carries the whole Manage dropdown as its submenu, built fresh for
			// this call.
			Menu l_subMenu = getManageMenu();
			l_item.setSubMenu(l_subMenu);
			l_group.addItem(l_item);
		}

		//---------ShareGroup----------/
		//Share
		if(l_moreActionsButtons.contains("SHARE"))
		{
			l_item = new ButtonMenuItem("xyShare", m_action.getText("XM_BUTTON_SHARE"));
			l_item.setUrl("javascript:xy.app.doShare()");
			// When sharing requires admin permission, Share gets an applies-to permission of
			// "xxY"; otherwise no permission is set on it.
			if (Parameters.getSharingRequireAdminPermission())
			{
				l_item.setAppliesToPerm("xxY");
			}
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_item.setAppliesToType("BSFD");
			l_group.addItem(l_item);
		}

		//Email
		if(l_moreActionsButtons.contains("EMAIL"))
		{
			l_item = new ButtonMenuItem("xyEmail", m_action.getText("XM_COLLABORATE_EMAIL"));
			l_item.setUrl("javascript:xy.app.doNotify()");
			l_item.setAppliesToType("BSFD");
			l_group.addItem(l_item);
		}

		//Tag
		if(l_moreActionsButtons.contains("TAG"))
		{
			l_item = new ButtonMenuItem("xyTag", m_action.getText("XM_TAG"));
			l_item.setUrl("javascript:xy.app.manageTags()");
			l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
			l_item.setAppliesToType("BSFD");
			l_item.setAppliesToLockedEntries(false);
			l_group.addItem(l_item);
		}

		//DownloadAsZip
		if (l_moreActionsButtons.contains("DOWNLOAD_ZIP")){
			// Download as zip is also left out on hand-touch devices, even when it is missing from
			// the user's toolbar.
			if(!m_action.isHandTouchDevice())
			{
				l_item = new ButtonMenuItem("xySaveToZip",m_action.getText("XM_BUTTON_SAVE_AS_ZIP"));
				l_item.setUrl("javascript:xy.app.downloadAsZip()");
				l_group.addItem(l_item);
			}
		}

		// Bookmark is limited to signed-in, non-ticket users; Subscribe additionally needs
		// subscriptions enabled in Parameters.
		if (!m_action.isTicketUser() && !m_action.isUnauthenticatedUser()){
			//Create Bookmark  
			if(l_moreActionsButtons.contains("CREATE_BOOKMARK_TOOLBAR"))
			{
				l_item = new ButtonMenuItem("xyBookmark", m_action.getText("XM_CREATE_BOOKMARK"));
				l_item.setUrl("javascript:xy.app.createBookmark(xy.app.getSelectedEntries()[0].id)");
				l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
				l_group.addItem(l_item);
			}
		}

		//Subscribe	
		if (Parameters.isSubscriptionsEnabled() && !m_action.isTicketUser() && !m_action.isUnauthenticatedUser()) {
			if(l_moreActionsButtons.contains("SUBSCRIBE"))
			{
				l_item = new ButtonMenuItem("xySubscribe", m_action.getText("XM_WATCH_SUBSCRIBE"));
				l_item.setUrl("javascript:xy.app.createSubscription(xy.app.getSelectedEntries())");
				l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
				l_group.addItem(l_item);
			}
		}

		//RSS
		if(l_moreActionsButtons.contains("RSS_SELECTED"))
		{
			l_item = new ButtonMenuItem("xyRSS", m_action.getText("RSS"));
			l_item.setUrl("javascript:xy.app.rss(xy.app.getSelectedEntries())");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_group.addItem(l_item);
		}

		// The second group is added even when it ends up empty, for example when every ordered
		// button is already on the user's toolbar.
		l_menu.addGroup(l_group);

		return l_menu;
	}

	//dropdown for the Manage button in the action bar

	public Menu getManageMenu()
	{
		// Builds the Manage dropdown. Each entry's script passes a section name to
		// manageSelectedEntry, and whether an entry appears depends on sharing, ticket, RM space,
		// classification, workflow and Parameters settings.
		Menu l_menu = new Menu();
		l_menu.setName("xyManageButtonDropDown");

		ButtonMenuItem l_item = null;
		MenuGroup l_group = new MenuGroup();

		l_item = new ButtonMenuItem("xyManageSummary", m_action.getText("XM_MANAGE_SUMMARY"));
		l_item.setUrl("javascript:xy.app.manageSelectedEntry('SUMMARY')");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_group.addItem(l_item);

		l_item = new ButtonMenuItem("xyManageAdvPermissions", m_action.getText("XM_MANAGE_ADVANCED_PERMISSIONS"));
		l_item.setUrl("javascript:xy.app.manageSelectedEntry('ADV_PERMISSIONS');");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		// Advanced permissions follow the same sharing rule as Share in the overflow menu: "xxY"
		// when admin permission is required, otherwise no permission value.
		if (Parameters.getSharingRequireAdminPermission())
		{
			l_item.setAppliesToPerm("xxY");
		}
		l_group.addItem(l_item);

		// Ticket management checks WebviewUtil.ticketsEnabled, not the Parameters ticket flag used
		// by getFileManagerTabsMenu, and is hidden from ticket and unauthenticated users.
		if (WebviewUtil.ticketsEnabled() && !getAction().isTicketUser() && !getAction().isUnauthenticatedUser())
		{
			//manage tickets
			l_item = new ButtonMenuItem("xyManageTickets", m_action.getText("XM_MANAGE_TICKETS"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('TICKETS');");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			if (Parameters.getSharingRequireAdminPermission())
			{
				l_item.setAppliesToPerm("xxY");
			}
			l_group.addItem(l_item);
		}

		// The two logging entries call the same 'LOGGING' section and differ in label and
		// applies-to type, "DX" here and "F" below.
		l_item = new ButtonMenuItem("xyManageLoggingDir", m_action.getText("XM_MANAGE_DIR_DEFAULT_LOGGING"));
		l_item.setUrl("javascript:xy.app.manageSelectedEntry('LOGGING');");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToType("DX");
		l_item.setAppliesToPerm("xxY");
		l_group.addItem(l_item);

		l_item = new ButtonMenuItem("xyManageLoggingFile", m_action.getText("XM_MANAGE_FILE_LOGGING"));
		l_item.setUrl("javascript:xy.app.manageSelectedEntry('LOGGING');");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToPerm("xxY");
		l_item.setAppliesToType("F");
		l_group.addItem(l_item);

		// Versioning entries are left out in RM space.
		if (!getAction().isRMSpace())
		{
			l_item = new ButtonMenuItem("xyManageVersionsDir", m_action.getText("XM_MANAGE_DIR_DEFAULT_VERSIONING"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('VERSIONING');");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_item.setAppliesToType("DX");
			l_item.setAppliesToPerm("xxY");
			l_group.addItem(l_item);
		}

		if (!getAction().isRMSpace())
		{
			l_item = new ButtonMenuItem("xyManageVersionsFile", m_action.getText("XM_MANAGE_FILE_VERSIONS"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('VERSIONS');");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_item.setAppliesToType("F");
			l_group.addItem(l_item);
		}

		//Allowed classes of folders
		try
		{
			// Each classification and retention check sits in its own try, so a BridelinException
			// from one ability check is logged and drops only that entry while the later checks
			// still run.
			if (!m_action.isRMSpace() && Parameters.isClassificationEnabled() && m_action.getUiAbilities().canSetAllowedDocClasses())
			{
				l_item = new ButtonMenuItem("xyManageClassification", m_action.getText("XM_ALLOWABLE_CLASSES"));
				l_item.setUrl("javascript:xy.app.manageSelectedEntry('ALLOWABLE_CLASSIFICATION');");
				l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
				l_item.setAppliesToType("DX");
				l_item.setAppliesToPerm("xxY");
				l_group.addItem(l_item);
			}
		} catch (BridelinException l_ex)
		{
			WebviewUtil.log("MenuFactory:getManageMenu():650", "BridelinException in Directory Classification block", l_ex);
		}

		try
		{
			//Classification of Files
			if (!m_action.isRMSpace() && Parameters.isClassificationEnabled() && m_action.getUiAbilities().canClassifyFiles())
			{
				l_item = new ButtonMenuItem("xyManageClassification", m_action.getText("XM_CLASS_PROPERTIES"));
				l_item.setUrl("javascript:xy.app.manageSelectedEntry('CLASSIFICATION');");
				l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
				l_item.setAppliesToType("F");
				l_item.setAppliesToPerm("Y");
				l_group.addItem(l_item);
			}
		} catch (BridelinException l_ex)
		{
			WebviewUtil.log("MenuFactory:getManageMenu():666", l_ex);
		}

		try
		{
			//Classification of folders
			if (!m_action.isRMSpace() && Parameters.isClassificationEnabled() && m_action.getUiAbilities().canClassifyFolders())
			{
				l_item = new ButtonMenuItem("xyManageClassification", m_action.getText("XM_CLASS_PROPERTIES"));
				l_item.setUrl("javascript:xy.app.manageSelectedEntry('CLASSIFICATION');");
				l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
				l_item.setAppliesToType("D");
				l_item.setAppliesToPerm("Y");
				l_group.addItem(l_item);
			}
		} catch (BridelinException l_ex)
		{
			WebviewUtil.log("MenuFactory:getManageMenu():682", l_ex);
		}

		try
		{
			//Retention
			if (!m_action.isRMSpace() && Parameters.isClassificationEnabled() && m_action.getUiAbilities().canSetRetentionSchedules())
			{
				l_item = new ButtonMenuItem("xyManageClassification", m_action.getText("XM_LABEL_RETENTION"));
				l_item.setUrl("javascript:xy.app.manageSelectedEntry('RETENTION');");
				l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
				l_item.setAppliesToPerm("xxY");
				l_item.setAppliesToType("F");
				l_group.addItem(l_item);
			}
		} catch (BridelinException l_ex)
		{
			WebviewUtil.log("MenuFactory:getManageMenu():697", l_ex);
		}

		//Records Management
		if (m_action.isRMSpace() && !m_action.getEntryName().equals(RecordsManager5015.getRMRootDirectory(m_action.getVServer())))
		{
			l_item = new ButtonMenuItem("xyManageRM", m_action.getText("RECORDS_MANAGEMENT"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('RECORDS_MANAGEMENT');");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_item.setAppliesToType("BSFDX");
			l_group.addItem(l_item);
		}

		//Tags
		l_item = new ButtonMenuItem("xyManageTags", m_action.getText("XM_COLUMN_TAGS"));
		l_item.setUrl("javascript:xy.app.manageSelectedEntry('TAGS');");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToType("BSFDX");
		l_group.addItem(l_item);

		//manage workflow menu items		
		//Running  Workflows
		if(WorkflowUISecurityManager.canViewActiveWorkflowsPageInCurrentFolder(m_action))
		{
			l_item = new ButtonMenuItem("xyManageRunningWorkflows", m_action.getText("XM_MANAGE_RUNNING_WORKFLOWS"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('RUNNING_WORKFLOWS');");
			WorkflowUISecurityManager.setUIPermissionsForFileMenuItem(WorkflowUISecurityManager.MenuItemType.ACTIVE_WORKFLOWS_MENU_ITEM, l_item);
			l_group.addItem(l_item);

		}
		//Workflow History
		if(WorkflowUISecurityManager.canViewWorkflowHistoryPageInCurrentFolder(m_action))
		{
			l_item = new ButtonMenuItem("xyManageWorkflowHistory", m_action.getText("XM_MANAGE_WORKFLOW_HISTORY"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('WORKFLOW_HISTORY');");
			WorkflowUISecurityManager.setUIPermissionsForFileMenuItem(WorkflowUISecurityManager.MenuItemType.WORKFLOW_HISTORY_MENU_ITEM, l_item);
			l_group.addItem(l_item);
		}
		//manage template page in current folder
		if(WorkflowUISecurityManager.canViewManageTemplatePageInCurrentFolder(m_action))
		{
			l_item = new ButtonMenuItem("xyManageWorkflowHistory", m_action.getText("XM_MANAGE_WORKFLOW_TEMPLATE"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('WORKFLOW_TEMPLATE');");
			WorkflowUISecurityManager.setUIPermissionsForFileMenuItem(WorkflowUISecurityManager.MenuItemType.MANAGE_TEMPLATE_MENU_ITEM, l_item);
			l_group.addItem(l_item);

		}

		//Subscriptions
		if (Parameters.isSubscriptionsEnabled() && !getAction().isTicketUser() && !getAction().isUnauthenticatedUser())
		{
			l_item = new ButtonMenuItem("xyManageSubscriptions", m_action.getText("SUBSCRIPTIONS"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('SUBSCRIPTIONS');");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_group.addItem(l_item);
		}

		//Lock Details
		l_item = new ButtonMenuItem("xyManageLocks", m_action.getText("XM_MANAGE_LOCK_DETAILS"));
		l_item.setUrl("javascript:xy.app.manageSelectedEntry('LOCK');");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_group.addItem(l_item);

		//Comments
		l_item = new ButtonMenuItem("xyManageComments", m_action.getText("COMMENTS"));
		l_item.setUrl("javascript:xy.app.manageSelectedEntry('COMMENTS');");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		// Comments is the only entry in this factory that sets applies-to shared comments.
		l_item.setAppliesToSharedComments(true);
		l_group.addItem(l_item);

		//Content Type (MIME type)
		if (Parameters.getAllowEditContentType())
		{
			l_item = new ButtonMenuItem("xyContentType", m_action.getText("XM_MANAGE_CONTENT_TYPE"));
			l_item.setUrl("javascript:xy.app.manageSelectedEntry('CONTENT_TYPE');");
			l_item.setAppliesToPerm("Y");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_item.setAppliesToType("F");
			l_group.addItem(l_item);
		}

		//Quota
		l_item = new ButtonMenuItem("xyManageQuota", m_action.getText("XM_LABEL_QUOTA"));
		l_item.setUrl("javascript:xy.app.manageSelectedEntry('QUOTA');");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToType("DX");
		l_item.setAppliesToPerm("xxxxY");
		l_group.addItem(l_item);

		l_menu.addGroup(l_group);

		return l_menu;
	}

	//Watch menu dropdown

	public Menu getWatchMenu()
	{
		// Bookmark and Subscribe are hidden only from ticket users here, with no unauthenticated
		// check, and Subscribe also needs subscriptions enabled; RSS is always listed.
		Menu l_menu = new Menu();
		l_menu.setName("xyWatchButtonDropDown");

		ButtonMenuItem l_item = null;
		MenuGroup l_group = new MenuGroup();

		//Create Bookmark
		if (!getAction().isTicketUser())
		{
			l_item = new ButtonMenuItem("xyWatchBookmark", m_action.getText("XM_CREATE_BOOKMARK"));
			l_item.setUrl("javascript:xy.app.createBookmark(xy.app.getSelectedEntries()[0].getID());");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_group.addItem(l_item);
		}

		//Subscribe
		if (Parameters.isSubscriptionsEnabled() && !getAction().isTicketUser())
		{
			l_item = new ButtonMenuItem("xyWatchSubscribe", m_action.getText("XM_WATCH_SUBSCRIBE"));
			l_item.setUrl("javascript:xy.app.createSubscription(xy.app.getSelectedEntries());");
			l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
			l_group.addItem(l_item);
		}

		//RSS Feed
		l_item = new ButtonMenuItem("xyWatchRss", m_action.getText("XM_WATCH_RSS"));
		l_item.setUrl("javascript:xy.app.rss(xy.app.getSelectedEntries());");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_group.addItem(l_item);

		l_menu.addGroup(l_group);

		return l_menu;
	}	

	//Collaborate menu dropdown
	public Menu getCollaborateMenu()
	{
		// The entries added unconditionally apply to one selection, except Email, which applies to
		// multiple; Start Workflow is added only when displayStartWorkflowMenuItem allows it.
		Menu l_menu = new Menu();
		l_menu.setName("xyCollaborateButtonDropDown");

		MenuGroup l_group = new MenuGroup();
		ButtonMenuItem l_item = null;

		//Email (dependent on user permissions)
		l_item = new ButtonMenuItem("xyCollabEmail", m_action.getText("XM_COLLABORATE_EMAIL"));
		l_item.setUrl("javascript:xy.app.doNotify();");
		l_item.setAppliesToNumber("APPLIES_TO_MULTIPLE");
		l_item.setAppliesToType("BSFDX");
		l_item.setAppliesToPerm("xxxY");
		l_group.addItem(l_item);

		//Lock
		l_item = new ButtonMenuItem("xyCollabLock", m_action.getText("LOCK"));
		l_item.setUrl("javascript:xy.app.lock(xy.app.getSelectedEntries());");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToPerm("Y");
		l_item.setActionType("ACTION_TYPE_LOCK");
		l_group.addItem(l_item);

		//Unlock
		l_item = new ButtonMenuItem("xyCollabUnlock", m_action.getText("UNLOCK"));
		l_item.setUrl("javascript:xy.app.unlock(xy.app.getSelectedEntries());");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToPerm("Y");
		l_item.setActionType("ACTION_TYPE_UNLOCK");
		l_group.addItem(l_item);

		//Check In
		l_item = new ButtonMenuItem("xyCollabCheckin", m_action.getText("XM_LABEL_CHECKIN"));
		l_item.setUrl("javascript:xy.app.checkin(xy.app.getSelectedEntries());");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToPerm("Y");
		l_item.setActionType("ACTION_TYPE_CHECKIN");
		l_group.addItem(l_item);

		//Check Out
		l_item = new ButtonMenuItem("xyCollabCheckout", m_action.getText("XM_LABEL_CHECKOUT"));
		l_item.setUrl("javascript:xy.app.checkout(xy.app.getSelectedEntries());");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToPerm("Y");
		l_item.setActionType("ACTION_TYPE_CHECKOUT");
		l_group.addItem(l_item);

		//Uncheckout
		l_item = new ButtonMenuItem("xyCollabUncheckout", m_action.getText("XM_LABEL_UNCHECKOUT"));
		l_item.setUrl("javascript:xy.app.uncheckout(xy.app.getSelectedEntries());");
		l_item.setAppliesToNumber("APPLIES_TO_ONE_ONLY");
		l_item.setAppliesToPerm("Y");
		l_item.setActionType("ACTION_TYPE_UNCHECKOUT");
		l_group.addItem(l_item);

		// The workflow check uses the static current action rather than m_action.
		if (WorkflowUISecurityManager.displayStartWorkflowMenuItem(BridelinAction.getCurrentAction(),true,true))
		{
			l_item = new ButtonMenuItem("xyCollabStartworkflow",m_action.getText("XM_COLLABORATE_START_WORKFLOW"));
			l_item.setUrl("javascript:xy.app.startWorkflow(xy.app.getSelectedEntries());");
			WorkflowUISecurityManager.setUIPermissionsForFileMenuItem(WorkflowUISecurityManager.MenuItemType.START_WORKFLOW_MENU_ITEM,l_item);
			l_group.addItem(l_item);
		}

		l_menu.addGroup(l_group);

		return l_menu;
	}	

	//Intellittach menu
	public Menu getIntellittachMenu()
	{
		// Builds a menu of a single tab with an empty id that is both selected and hidden,
		// pointing at the Intellittach child URL.
		Menu l_menu = new Menu();
		l_menu.setName("xyIntellittachMenu");

		MenuGroup l_group = new MenuGroup();
		MenuItem l_item = null;
		BridelinAction l_action = getAction();

		//Intellittach tab - a selected placeholder tab pointing to the Intellittach child url
		// this tab will be hidden in the UI
		l_item = new MenuItem();
		l_item.setId("");
		l_item.setText(l_action.getText("XM_MENU_TAB_INTELLITTACH"));
		l_item.setUrl(l_action.getUrlFactory().getIntellittachChildURL());
		l_item.setSelected(true);
		l_item.setHidden(true);
		l_group.addItem(l_item);

		l_menu.addGroup(l_group);
		return l_menu;

	}

	/**
	 * Builders mix direct m_action use with calls to this getter, so an override here changes only
	 * the getter call sites.
	 */
	protected BridelinAction getAction()
	{
		return m_action;
	}

	/**
	 * Each call goes back to the action for its abilities; getRecordManagerMenu and
	 * getRecordManagerTabsMenu call it once per check.
	 */
	protected UiAbilities getUiAbilities()
	{
		return getAction().getUiAbilities();
	}

	private String getTasksTabLabel()
	{
		// The label comes from the static context, not from m_action.
		return GetTaskTabTextAction.getTasksTabLabel(BridelinAction.getContext());
	}

	/**
	 * The only instance state, assigned once in the constructor.
	 */
	private BridelinAction m_action = null;

	/**
	 * Menu type names: getMenuForType matches them exactly, and the tab builders set them as the
	 * Menu name.
	 */
	public static final String FILE_MANAGER_MENU_TYPE = "xyFileMgrMenu";
	public static final String RECORD_MANAGER_MENU_TYPE = "xyRecordMgrMenu";
	public static final String FILE_MANAGER_MENUAPP_MENU_TYPE = "xyFileMgrMenuAppMenu";
	public static final String RECORD_MANAGER_MENUAPP_MENU_TYPE = "xyRecordMgrMenuAppMenu";
	public static final String SETUP_MENU_TYPE = "xySetupMenu";
	public static final String INTELLITTACH_MENU_TYPE = "xyIntellittachMenu";

	/**
	 * Tab ids given as p_selectedTab or passed to getMenuAppURL; the tab builders compare
	 * EMAIL_MENU_ITEM, TASKS_MENU_ITEM, REPORTS_MENU_ITEM and the two search ids.
	 */
	public static final String FILE_MANAGER_MENU_ITEM = "fileMgrTab";
	public static final String RECORD_MANAGER_MENU_ITEM = "recordMgrTab";
	public static final String EMAIL_MENU_ITEM = "emailTab";
	public static final String TASKS_MENU_ITEM = "tasksTab";
	public static final String REPORTS_MENU_ITEM = "reportsTab";
	public static final String REPORTS_SUBMENU_TASKS = "searchTasksTab";
	public static final String REPORTS_SUBMENU_WORKFLOWS = "searchWorkflowsTab";

	/**
	 * Setup tab and sub item ids, each set as an item id in getSetupMenu and compared with
	 * p_selectedTab there.
	 */
	public static final String SETTINGS_ITEM = "settingsTab";
	public static final String CONTACTS_USERS_ITEM = "contactsUsersTab";
	public static final String CONTACTS_GROUPS_ITEM = "contactsGroupsTab";
	public static final String ROLES_ITEM = "rolesTab";
	public static final String WORKFLOW_ITEM = "workflowTab";
	public static final String DOCUMENT_CLASSES_ITEM = "documentClassesTab";
	public static final String PROPERTIES_ITEM = "propertiesTab";
	public static final String PERMISSIONS_TEMPLATES_ITEM = "permTemplatesTab";
	public static final String RETENTION_RULES_ITEM = "retentionRulesTab";
	public static final String RM_TEMPLATES_ITEM = "rmTemplatesTab";
	public static final String RM_PROPERTIES_ITEM = "rmPropertiesTab";
	public static final String RM_DISPOSITION_PHASES_ITEM = "rmDispPhasesTab";
	public static final String RM_DISPOSITION_RULES_ITEM = "rmDispRulesTab";
	public static final String RM_REPORTS_ITEM = "rmReportsTab";

	/**
	 * Registers an identifying string for this class with ClassVersionCache once, when the class
	 * is loaded.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/MenuFactory.java#1 $");
	}
}
