/*
 * Renders a table by iterating over the collection produced by the list expression. It writes the
 * opening template, then an item template per element, then the closing template, or an empty-set
 * template when there are no elements. start pushes the table and then the first element onto the
 * value stack. endItem closes an item, pops its element and starts the next. popComponentStack
 * pops the table only if start pushed it. m_values, m_itemIndex and m_pushed carry this iteration
 * state between the calls.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.WebviewUtil;

import java.io.Writer;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.ClosingUIBean;
import org.apache.struts2.components.template.Template;
import org.apache.struts2.util.MakeIterator;

/**
* Ftl-based data-grid implementation
*/
public class DataTable extends ClosingUIBean
{
	public DataTable(ValueStack p_stack, HttpServletRequest p_request,HttpServletResponse p_response)
	{
		super(p_stack, p_request, p_response);
	}

	/* (non-Javadoc)
	 * @see org.apache.struts2.components.UIBean#getDefaultOpenTemplate()
	 */
	@Override
	public String getDefaultOpenTemplate() 
	{
		return "dataTable.ftl";
	}

	/* (non-Javadoc)
	 * @see org.apache.struts2.components.UIBean#evaluateExtraParams()
	 */
	@Override
	protected void evaluateExtraParams() 
	{
		super.evaluateExtraParams();
		
		if( this.title == null || ("").equals(this.title ) == true )
			WebviewUtil.log("DataTable:55 - Listing summary is not defined.");
		
		if( getSelectAllId() != null)
			addParameter("selectAllId", findString(getSelectAllId()));
		
		if( getDisplayElements() != null )
			addParameter("displayElements", findValue(getDisplayElements()));
		
		if( getEmptyMessage() != null )
			addParameter("emptyMessage", findString(getEmptyMessage()));
	}

	/* (non-Javadoc)
	 * @see org.apache.struts2.components.ClosingUIBean#start(java.io.Writer)
	 */
	@Override
	public boolean start(Writer p_writer)
	{
		super.start(p_writer);
		
		m_values =  MakeIterator.convert(findValue(getList()));
		
		if( m_values == null || m_values.hasNext() == false )
		{
			m_pushed = false;
			noItems(p_writer);
			return false;
		}
				
		//push self on value stack
		this.getStack().push(this);
		m_pushed = true;
		
		startItem(p_writer);
		
		return true;
	}
	
	public String getList()
	{
		return m_list;
	}
	
	public void setList(String p_list)
	{
		m_list = p_list;
	}
	
	public String getListKey()
	{
		return m_listKey;
	}
	
	public void setListKey(String p_listKey)
	{
		m_listKey = p_listKey;
	}
	
	public String getListValue()
	{
		return m_listValue;
	}
	
	public void setListValue(String p_listValue)
	{
		m_listValue = p_listValue;
	}

	public String getCheckboxFilter()
	{
		return m_checkboxFilter;
	}
	
	public void setCheckboxFilter(String p_checkboxFilter)
	{
		m_checkboxFilter = p_checkboxFilter;
	}

	/**
	 * Uses the explicit value first, then name plus "_selectAll", then id plus "_selectAll", and
	 * returns null if all three are missing. For example, name "files" gives "files_selectAll".
	 * Here name wins over id, which is the reverse of getItemCheckId.
	 */
	public String getSelectAllId()
	{
		if( m_selectAllId != null )
		{
			return m_selectAllId;
		}
		else
		{
			if( name != null )
			{
				return name + "_selectAll";
			}
			else
			{
				if( getId() != null )
					return getId() + "_selectAll";
			}
		}
		
		return null;
	}
	
	public void setSelectAllId(String p_selectAllId)
	{
		m_selectAllId = p_selectAllId;
	}
	
	public String getEmptyMessage()
	{
		return m_emptyMessage;
	}
	
	public void setEmptyMessage(String p_emptyMessage)
	{
		m_emptyMessage = p_emptyMessage;
	}
	
	public String getDisplayElements()
	{
		return m_displayElements;
	}
	
	public void setDisplayElements(String p_displayElements)
	{
		m_displayElements = p_displayElements;
	}
	
	public String getEmptySetTemplate()
	{
		return m_emptySetTemplate;
	}
	
	public void setEmptySetTemplate(String p_emptySetTemplate)
	{
		m_emptySetTemplate = p_emptySetTemplate;
	}
	
	public String getItemTemplate()
	{
		return m_itemTemplate;
	}
	
	public void setItemTemplate(String p_itemTemplate)
	{
		m_itemTemplate = p_itemTemplate;
	}
	
	public String getItemCloseTemplate()
	{
		return m_itemCloseTemplate;
	}
	
	public void setItemCloseTemplate(String p_itemCloseTemplate)
	{
		m_itemCloseTemplate = p_itemCloseTemplate;
	}	
	
	/**
	 * Prefers the id and falls back to the name. Because startItem increments m_itemIndex before
	 * this runs, numbering starts at 1, so id "grid" gives "grid_item1" for the first item.
	 */
	public String getItemCheckId()
	{
		String l_base = getId();
		if( getId() == null )
			l_base = name;
		
		if( l_base != null )
			return l_base + "_item" + m_itemIndex;
		
		return null;
	}
	

	@Override
	protected Class<?> getValueClassType() 
	{
		return null;
	}
	

	@Override
	protected String getDefaultTemplate() 
	{
		return "dataTable-close.ftl";
	}

	
	protected String getDefaultEmptySetTemplate() 
	{
		return "dataTable-empty.ftl";
	}
	
	protected String getDefaultItemTemplate() 
	{
		return "dataTable-item.ftl";
	}
	
	protected String getDefaultItemCloseTemplate() 
	{
		return "dataTable-item-close.ftl";
	}
	


	/**
	 * Uses the custom template if one is set, otherwise the default. A failure is logged rather
	 * than thrown, so the page carries on without that markup.
	 */
	protected void noItems(Writer p_writer)
	{
		try
		{
			Template l_templateName = buildTemplateName( m_emptySetTemplate, getDefaultEmptySetTemplate() );
			mergeTemplate(p_writer, l_templateName);
		}
		catch(Exception e)
		{
			WebviewUtil.log("DataTable:121 - Could not open template", e);
		}
	}
	
	/**
	 * Requires m_values to have a next element. Pushing that element first means listKey,
	 * listValue and checkboxFilter are evaluated against the current item.
	 */
	protected void startItem(Writer p_writer)
	{
		//get the next object in the list and push it onto the value stack
		this.getStack().push( m_values.next() );
		m_itemIndex++;

		if( getItemCheckId() != null )
			addParameter("itemCheckId", getItemCheckId() );

		if( getListKey() != null )
			addParameter("listKey", findValue( getListKey() ));
		
		if( getListValue() != null )	
			addParameter("listValue", findValue( getListValue() ));
		
		if( getCheckboxFilter() != null )
			addParameter("checkboxFilter", findValue( getCheckboxFilter(), Boolean.class ) );
		
		try
		{
			Template l_templateName = buildTemplateName( m_itemTemplate, getDefaultItemTemplate() );
			mergeTemplate(p_writer, l_templateName);
		}
		catch(Exception e)
		{
			WebviewUtil.log("DataTable:131 - Could not open template", e);
		}	
	}
	
	/**
	 * Popping the element pushed by startItem before the next push keeps the stack balanced, so
	 * the table stays directly beneath each item. Returns true only when another item was started.
	 */
	protected boolean endItem(Writer p_writer)
	{
		
		try
		{
			Template l_templateName = buildTemplateName( m_itemCloseTemplate, getDefaultItemCloseTemplate() );
			mergeTemplate(p_writer, l_templateName);
		}
		catch(Exception e)
		{
			WebviewUtil.log("DataTable:139 - Could not open template", e);
		}	
		
		this.getStack().pop();
		
		if( m_values != null && m_values.hasNext() == true )
		{	
			startItem(p_writer);
			return true;
		}	

		return false;
	}
	
	/**
	 * In the empty case start pushed nothing, so skipping this pop avoids removing an unrelated
	 * stack entry.
	 */
	@Override
	protected void popComponentStack() 
	{
		super.popComponentStack();
		if( m_pushed == true )
			this.getStack().pop();
	}
	
	
	/**
	 * Holds the iterator created in start, which startItem advances and endItem checks.
	 */
	private Iterator<?> m_values;
	private String m_list;
	private String m_listKey;
	private String m_listValue; 
	/**
	 * Counts the items started so far and is never reset. It supplies the numeric suffix of
	 * itemCheckId.
	 */
	private int m_itemIndex = 0;
	private String m_checkboxFilter;
	private String m_selectAllId;
	private String m_displayElements;
	private String m_emptyMessage;
	private String m_emptySetTemplate;
	private String m_itemTemplate;
	private String m_itemCloseTemplate;
	/**
	 * Set to true only once start has pushed the table onto the value stack.
	 */
	private boolean m_pushed;


	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/DataTable.java#1 $");
	}
	
	

}
