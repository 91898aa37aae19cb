package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractClosingTag;

/**
 * Webview JSP tag for the DataTable widget.  Builds a data table widget on the client 
 * based on data placed on the value stack or obtained from  List specified by the 
 * <em>list</em> parameter.
 */
public class DataTableTag extends AbstractClosingTag {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/DataTableTag.java#1 $");
	}

	// Create the data table as a widget
	public Component getBean(ValueStack p_stack, HttpServletRequest p_req, HttpServletResponse p_res) {
		// Each tag instance gets a fresh DataTable bound to the current request, response and
		// value stack; the rest of this class casts this.component back to DataTable, so the
		// returned type must stay DataTable.
		return new DataTable(p_stack, p_req, p_res);
	}

	// If there's more data to send to the client, signal the bean to
	// generate this element again.
	public int doAfterBody() throws JspException {
		DataTable table = (DataTable)this.component;
		// endItem writes the close of the current item to the page and reports whether more items
		// remain. Returning true re-evaluates the body for the next item, so an empty list renders
		// the body at most once.
		if ( table.endItem( this.pageContext.getOut() ) ) {
			return BodyTag.EVAL_BODY_AGAIN;
		}
		return BodyTag.SKIP_BODY;
	}

	public String getList() {
		return m_list;
	}

	public void setList(String p_list) {
		m_list = p_list;
	}

	public String getListKey() {
		return m_listKey;
	}

	public void setListKey(String p_listKey) {
		m_listKey = p_listKey;
	}

	public String getListValue() {
		return m_listValue;
	}

	public void setListValue(String p_listValue) {
		m_listValue = p_listValue;
	}

	public String getCheckboxFilter() {
		return m_checkboxFilter;
	}

	public void setCheckboxFilter(String p_checkboxFilter) {
		m_checkboxFilter = p_checkboxFilter;
	}

	public String getSelectAllId() {
		return m_selectAllId;
	}
	
	public void setSelectAllId(String p_selectAllId) {
		m_selectAllId = p_selectAllId;
	}

	public String getEmptyMessage() {
		return m_emptyMessage;
	}
	
	public void setEmptyMessage(String p_emptyMessage) {
		m_emptyMessage = p_emptyMessage;
	}

	public String getDisplayElements() {
		return m_displayElements;
	}

	public void setDisplayElements(String p_displayElements) {
		m_displayElements = p_displayElements;
	}

	public String getEmptySetTemplate() {
		return m_emptySetTemplate;
	}

	public void setEmptySetTemplate(String p_emptySetTemplate) {
		m_emptySetTemplate = p_emptySetTemplate;
	}

	public String getItemTemplate() {
		return m_itemTemplate;
	}

	public void setItemTemplate(String p_itemTemplate) {
		m_itemTemplate = p_itemTemplate;
	}

	public String getItemCloseTemplate() {
		return m_itemCloseTemplate;
	}

	public void setItemCloseTemplate(String p_itemCloseTemplate) {
		m_itemCloseTemplate = p_itemCloseTemplate;
	}

	// Set up the widget parameter values.
	// This method is called for all tags that extend AbstractTag (and
	// thus indirectly extend AbstractBean).  It should be overridden in
	// all the tags so that the widget gets all the parameters that
	// were specified in the taglib.
	protected void populateParams() {
		// The superclass copies the common tag attributes first; the DataTable setters run after
		// it so they are not overwritten.
		super.populateParams();
		DataTable table = (DataTable)this.component;
		// Every tag attribute must be forwarded here, or the widget never sees it even though the
		// JSP accepted it.
		table.setList(getList());
		table.setListKey(getListKey());
		table.setListValue(getListValue());
		// The filter is passed as the raw expression string; it is evaluated per row, not here.
		table.setCheckboxFilter( getCheckboxFilter() );
		table.setSelectAllId( getSelectAllId() );
		table.setDisplayElements(getDisplayElements());
		table.setEmptyMessage(getEmptyMessage());
		table.setEmptySetTemplate(getEmptySetTemplate());
		table.setItemTemplate(getItemTemplate());
		table.setItemCloseTemplate(getItemCloseTemplate());
	}

	private String m_list;						//  The data to display in the data table
	private String m_listKey;					//  The attribute in each item to display as the key
	private String m_listValue;					//  The attribute in each item to display as the visible text
	private String m_checkboxFilter;			//  An EL expression used to determine if a checkbox should be displayed in a table row.
	private String m_selectAllId;				//  The id of a select all checkbox element
	private String m_displayElements;			//  The elements of the value of each item to display in each row
	private String m_emptyMessage;				//  A message to display if the list is empty
	private String m_emptySetTemplate;			//  A template snippet used to build the empty table
	private String m_itemTemplate;				//  A template snippet used to build each item
	private String m_itemCloseTemplate;			//  A template snippet used to close each item
}
