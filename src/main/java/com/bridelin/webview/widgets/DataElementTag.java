/*
 * Acts as the JSP tag for DataElement: it creates the component and copies its two expression
 * attributes onto it after the standard attributes are populated.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractClosingTag;

public class DataElementTag extends AbstractClosingTag
{
	@Override
	public Component getBean(ValueStack p_stack, HttpServletRequest p_req, HttpServletResponse p_res)
	{
		return new DataElement(p_stack,p_req,p_res);
	}
	
	public String getRowHeader()
	{
		return m_rowHeader;
	}
	
	public void setRowHeader(String p_rowHeader)
	{
		m_rowHeader = p_rowHeader;
	}
	
	public String getLabelElement()
	{
		return m_labelElement;
	}
	
	public void setLabelElement(String p_labelElement)
	{
		m_labelElement = p_labelElement;
	}
	
	/**
	 * super runs first so the standard attributes are populated. component is the object returned
	 * by getBean, so the cast holds. The values are copied as raw expression strings that
	 * DataElement evaluates.
	 */
	@Override
	protected void populateParams()
	{
		super.populateParams();
		DataElement el = ((DataElement)component);
		el.setRowHeader(getRowHeader());
		el.setLabelElement(getLabelElement());
	}
	
	private String m_rowHeader;
	private String m_labelElement;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/DataElementTag.java#1 $");
	}
}
