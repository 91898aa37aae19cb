/*
 * Renders one data element through the Struts component lifecycle, with dataElement.ftl as the
 * opening template and dataElement-close.ftl as the closing one. The rowHeader and labelElement
 * attributes hold expressions, set by DataElementTag. These are evaluated as Boolean template
 * parameters that default to FALSE.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.ClosingUIBean;

/**
* Ftl-based data-element implementation
*/

public class DataElement extends ClosingUIBean
{
	public DataElement(ValueStack p_stack, HttpServletRequest p_request,HttpServletResponse p_response)
	{
		super(p_stack, p_request, p_response);
	}

	/*
	 * Without a tag body, the HTML-escaped "nameValue" parameter
	 * is rendered as the body instead.
	 */
	@Override
	public boolean end(Writer p_writer, String p_body)
	{
		String l_body = p_body;
		if( p_body == null || ("").equals( p_body ) )
		{
			l_body = ServletUtil.makeHtmlSafe( (String)this.getParameters().get("nameValue") );
		}
		
		// If escaping yields null, for example when nameValue is absent, an empty body is passed
		// on.
		if( l_body == null)
			l_body = "";
		
		return super.end(p_writer, l_body);
	}	
	
	@Override
	public String getDefaultOpenTemplate() 
	{
		return "dataElement.ftl";
	}

	/**
	 * Both expressions are evaluated against the value stack as Boolean. An unset attribute
	 * becomes FALSE, so the templates can always rely on the two parameters being present.
	 */
	@Override
	protected void evaluateExtraParams() 
	{
		super.evaluateExtraParams();
		
		if( getRowHeader() != null )
			addParameter("rowHeader", findValue(getRowHeader(), Boolean.class));
		else
			addParameter("rowHeader", Boolean.FALSE);

		if( getLabelElement() != null )
			addParameter("labelElement", findValue(getLabelElement(), Boolean.class));
		else
			addParameter("labelElement", Boolean.FALSE);
	}
	
	public String getRowHeader()
	{
		return m_rowHeader;
	}
	
	public void setRowHeader(String p_isRowHeader)
	{
		m_rowHeader = p_isRowHeader;
	}
	
	public String getLabelElement()
	{
		return m_labelElement;
	}
	
	public void setLabelElement(String p_labelElement)
	{
		m_labelElement = p_labelElement;
	}

	@Override
	protected Class<?> getValueClassType() 
	{
		 return null;
	}

	@Override
	protected String getDefaultTemplate() 
	{
		return "dataElement-close.ftl";
	}

	
	private String m_rowHeader;
	private String m_labelElement;
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/DataElement.java#1 $");
	}

}
