/*
 * Gives FreeMarker pages read access to one request: a template calls these getters to get action
 * URLs, branding, the user's name and a breadcrumb configuration. Most URLs come from
 * BridelinAction.getActionPath with the current entry name and the request's security token. The
 * only shared state is m_rd, which every getter except getFavIconLink reads.
 */
package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.util.OverrideUtil;

import org.json.JSONObject;

/**
 * The class is the bridge between pure FreeMarker pages/templates and Bridelin RequestData
 * It allows to call certain methods from Java
 */
public class UiBridge extends BaseUiBridge
{
	/**
	 * The request's bundle goes to the base constructor because m_rd cannot be assigned until
	 * super returns. The field's null initializer runs before this body, so the assignment below
	 * is what holds.
	 */
	public UiBridge(RequestData p_rd)
	{
		super(p_rd.getMessageBundle());
		m_rd = p_rd;
	}
	
	public RequestData getRequestData() { return m_rd; }
	
	/**
	 * Adds a fragment to the details path so the browser scrolls to that anchor. A path P becomes
	 * P#CLASSIFICATION.
	 */
	public String getDocClassDetailsUrl()
	{
		String l_url = BridelinAction.getActionPath(m_rd.getEntryName(), "details", m_rd.getSecurityToken()) 
								   + "#" + "CLASSIFICATION";
		return l_url;
	}
	
	public String getFileManagerUrl() throws Exception
	{
		return getFileManagerUrl(null);
	}
	
	/**
	 * The entry comes from the caller, not the current request, but the token is still the
	 * request's.
	 */
	public String getFileManagerUrl(String p_entryName) throws Exception
	{
		return BridelinAction.getActionPath(p_entryName, "fileManager", m_rd.getSecurityToken());
	}
	
	public String getDetailsUrl() throws Exception
	{
		return BridelinAction.getActionPath(m_rd.getEntryName(), "details", m_rd.getSecurityToken());
	}
	
	/**
	 * Opens the file manager on the records-management root of the request's virtual server
	 * instead of on the current entry.
	 */
	public String getRecordsManagerUrl() throws Exception
	{
		String l_rmRoot = RecordsManager5015.getRMRootDirectory(m_rd.getVirtualServer());
		return BridelinAction.getActionPath(l_rmRoot, "fileManager", m_rd.getSecurityToken());
	}
	
	public String getSetupUrl() throws Exception
	{
		return BridelinAction.getActionPath(m_rd.getEntryName(), "setupApp", m_rd.getSecurityToken());
	}
	
	public String getLogoutUrl()
	{
		return BridelinAction.getActionPath(m_rd.getEntryName(), "logout", m_rd.getSecurityToken());
	}
	
	public String getLoginUrl()
	{
		return BridelinAction.getActionPath(m_rd.getEntryName(), "xythoslogin", m_rd.getSecurityToken());
	}
	
	/**
	 * Reads the bundle from the request on every call rather than returning the one passed to the
	 * constructor.
	 */
	@Override
	public MessageBundle getMessageBundle()
	{
		return m_rd.getMessageBundle();
	}
	
	/**
	 * sendRedirect commits the servlet response, so nothing should be written to it afterwards.
	 */
	public void displayDocClassDetails() throws Exception
	{
		m_rd.getRes().sendRedirect(getDocClassDetailsUrl());
	}
	
	public String getLoggedOnAsName() throws BridelinException
	{
		return m_rd.getUser().getDisplayName();
	}
	
	/**
	 * Any exception while building the object is logged and "{}" is returned, so the page gets an
	 * empty object instead of an error.
	 */
	public String getBreadcrumbConfigJson()
	{
		try
		{
			JSONObject l_object = new JSONObject();
			l_object.put("entryName", m_rd.getEntryName());
			l_object.put("baseFileManagerUrl", BridelinAction.getActionPath(null, "fileManager", m_rd.getSecurityToken()));
			l_object.put("url", BridelinAction.getActionPath(m_rd.getEntryName(), "getbreadcrumbs", m_rd.getSecurityToken()));
			l_object.put("childrenURL", BridelinAction.getActionPath(m_rd.getEntryName(), "breadcrumbsgetchildren", m_rd.getSecurityToken()));
			l_object.put("dummyImage", Parameters.getServletOutPrefix() + "/static/images/1pxspace.gif");
			l_object.put("containerId", "breadcrumbs-td");
			// Evaluates to false when getEntry returns null, because instanceof is false for null.
			l_object.put("isDirectory", m_rd.getEntry() instanceof FileSystemDirectory);
			l_object.put("noSubdirsMessage", m_rd.getMessageBundle().getString("XM_LABEL_BREADCRUMBS_NO_SUBDIRECTORIES"));
			l_object.put("hostPage", "unknown");
			return l_object.toString();
		}
		catch(Exception l_ex)
		{
			WebviewUtil.log("getBreadcrumbConfigJson:101", l_ex);
		}
		return "{}";
	}
	
	/**
	 * Each branding getter passes the whole request data to OverrideUtil.
	 */
	public String getLogoPath()
	{
		return OverrideUtil.getLogoPath(m_rd);
	}

	public String getLogoHref()
	{
		return OverrideUtil.getLogoHref(m_rd);
	}

	public String getBrandingText()
	{
		return OverrideUtil.getBrandingText(m_rd);
	}
	
	/**
	 * Uses a fixed image under the servlet output prefix and does not depend on the request.
	 */
	public String getFavIconLink()
	{
		return Parameters.getServletOutPrefix() + "/static/images/xythosicon.ico";
	}
	
	private RequestData 	m_rd = null;


	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/UiBridge.java#1 $");
	}

	
}
