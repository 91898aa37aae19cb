/*
 * Forwards any HTTP request whose base name, as FileSystemUtil.getBaseName returns it, starts with
 * "_xy-" to the same servlet path with ".action" appended. All other requests pass down the chain
 * unchanged.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class IntellittachFilter implements Filter {
	
	private FilterConfig m_config;

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/IntellittachFilter.java#1 $");
	}

	@Override
	public void init(FilterConfig p_config) throws ServletException {
		// The config is kept so that doFilter can reach the servlet context, which means init must
		// run before any request.
		m_config = p_config;
	}

	@Override
	public void doFilter(ServletRequest p_request, ServletResponse p_response,
			FilterChain p_chain) throws IOException, ServletException {
		if (p_request instanceof HttpServletRequest) {
			HttpServletRequest l_request = (HttpServletRequest) p_request;
			String l_servletPath = l_request.getServletPath();
			String l_filePortion = FileSystemUtil.getBaseName(l_servletPath);
			
			// Names already ending in ".action" pass through, so a path gains the suffix only
			// once; for example "/a/_xy-view" is forwarded to "/a/_xy-view.action".
			if (l_filePortion.startsWith("_xy-") && !l_filePortion.endsWith(".action")) {
				// forward "_xy-" requests to the matching action
				getConfig().getServletContext().getRequestDispatcher(l_servletPath + ".action").forward(p_request, p_response);
				// Returning here skips the rest of the chain for the forwarded request.
				return;
			}
		}
		p_chain.doFilter(p_request, p_response);
	}

	@Override
	public void destroy() {
	}
	
	protected FilterConfig getConfig() {
		return m_config;
	}
}
