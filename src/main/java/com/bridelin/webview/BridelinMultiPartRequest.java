/*
 * Adapts a servlet request to the Struts multipart interface without reading any uploaded parts.
 * parse only stores the request, and every parameter getter then delegates to it, so parse must
 * run before those getters. The file-related methods always report that no files exist, and no
 * errors are ever recorded.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.dispatcher.multipart.MultiPartRequest;

public class BridelinMultiPartRequest implements MultiPartRequest
{
	/**
	 * Null until parse is called; the parameter and content-type getters dereference it.
	 */
	private HttpServletRequest m_request;
	
	public BridelinMultiPartRequest()
	{}

	/**
	 * Ignores the field name and returns the whole request's content type as a one-element array.
	 */
	public String[] getContentType(String p_fieldName)
	{
		return new String[] { m_request.getContentType() };
	}

	/**
	 * Always empty, because parse does no parsing that could fail.
	 */
	public List getErrors()
	{
		return Collections.EMPTY_LIST;
	}

	/**
	 * No uploaded files are kept, so any field yields an empty array.
	 */
	public File[] getFile(String p_fieldName)
	{
		return new File[0];
	}

	public String[] getFileNames(String p_fieldName)
	{
		return null;
	}

	/**
	 * An empty enumeration: hasMoreElements is always false and nextElement always throws.
	 */
	public Enumeration<String> getFileParameterNames()
	{
		return new Enumeration<String>() {
			public String nextElement()
			{
				throw new NoSuchElementException("BridelinMultiPartRequest:77");
			}
			
			public boolean hasMoreElements()
			{
				return false;
			}
		};
	}

	public String[] getFilesystemName(String p_fieldName)
	{
		return null;
	}

	public String getParameter(String p_name)
	{
		return m_request.getParameter(p_name);
	}

	public Enumeration<String> getParameterNames()
	{
		return m_request.getParameterNames();
	}

	public String[] getParameterValues(String p_name)
	{
		return m_request.getParameterValues(p_name);
	}

	/**
	 * Keeps only the request reference; the save directory is not used and no parts are written
	 * anywhere.
	 */
	public void parse(HttpServletRequest p_request, String p_saveDir) throws IOException
	{
		m_request = p_request;
	}

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/BridelinMultiPartRequest.java#1 $");
	}
}
