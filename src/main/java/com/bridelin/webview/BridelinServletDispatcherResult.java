/*
 * Dispatches a Struts result either by including the target in the current response or through the
 * parent's normal handling. The include path is used only when the include flag is on, a servlet
 * context exists and WebviewUtil's server check returns false. getJSPPath exposes the parent's
 * last final location.
 */
package com.bridelin.webview;

import com.opensymphony.xwork2.ActionInvocation;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.ServletDispatcherResult;

public class BridelinServletDispatcherResult extends ServletDispatcherResult
{
	@Override
	public void doExecute(String p_finalLocation, ActionInvocation p_invocation) throws Exception
	{
		// Both conditions must hold; otherwise the parent class handles the location.
		if (m_include && useIncludeMethod(ServletActionContext.getServletContext()))
		{
			HttpServletRequest p_request = ServletActionContext.getRequest();
			HttpServletResponse p_response = ServletActionContext.getResponse();
			RequestDispatcher dispatcher = p_request.getRequestDispatcher(p_finalLocation);
			// Include writes the target's output into the current response instead of handing the
			// request over.
			dispatcher.include(p_request, p_response);
		}
		else
			super.doExecute(p_finalLocation, p_invocation);
	}

	public void setInclude(boolean p_include)
	{
		m_include = p_include;
	}

	public String getJSPPath()
	{
		return getLastFinalLocation();
	}

	private static boolean useIncludeMethod(ServletContext p_context)
	{
		// A missing context yields false, which sends execution to the parent's dispatch.
		return p_context != null ? !WebviewUtil.serverRunningOnWebsphere(p_context) : false;
	}

	/**
	 * Off by default; only setInclude turns the include path on.
	 */
	private boolean m_include = false;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/BridelinServletDispatcherResult.java#1 $");
	}
}
