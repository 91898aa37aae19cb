/*
 * Builds the file manager's tab menu as a JSON string, using the record manager menu instead when
 * isRMSpace() is true. The tab name given through setSelected is passed to the factory for either
 * menu. Any failure while building the menu is logged and answered with "{}".
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.MenuFactory;

public class FileManagerTabsAction extends BridelinAction
{

	public static final String ACTION_PATH = "fmgrTabs";

	public String execute() {
		return "success";
	}

	public String getSelected() {
		return m_selectedTab;
	}

	public void setSelected( String p_selectedTab) {
		m_selectedTab = p_selectedTab;
	}

	public String getMenuJson() {
		try {
			if (!isRMSpace()) {
				return getMenuFactory().getFileManagerTabsMenu(m_selectedTab).toJSONString(); 
			} else {
				return getMenuFactory().getRecordManagerTabsMenu(m_selectedTab).toJSONString();
			}
		} catch (Exception l_ex) {
			WebuiLog.logError("FileManagerTabsAction:50", "Failed to load report menu.", l_ex);
			// An empty JSON object keeps the response parseable when the menu cannot be built.
			return "{}";
		}
	}

	/**
	 * A new factory is created on every call; it is protected so a subclass can supply a different
	 * one.
	 */
	protected MenuFactory getMenuFactory() {
		return new MenuFactory(this);
	}

	private String m_selectedTab = null;

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/FileManagerTabsAction.java#1 $");
	}

};
