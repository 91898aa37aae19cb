package com.bridelin.webview.workflow.extensions.components.multiselect;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.List;

/** Subflow controller which displays a 'multiselect' list of name/value pairs.
<p>
Parameters:
<ul>
<li>"ids" - values of the list entries.
<li>"displayNames" - display names to show to user.
<li>"pgTitle" - title of the page.
<li>"instr" - instructions.
<li>"infoMsg" - information message. An empty value is treated as null.
<li>"helpFile" - name of the help file to link to from edit page.
<li>"listWidth" - width of the list in pixels. Defaults to 250 when read from XML.
</ul>
<p>
XML:
<pre>
&lt;multiSelect pgTitle='pgTitle' instr='instr' infoMsg='' helpFile='help.html' listWidth='100'&gt;
&nbsp;&lt;value id='id1'&gt;display1&lt;/value&gt;
&nbsp;&lt;value id='id2'&gt;display2&lt;/value&gt;
&lt;/multiSelect&gt;
</pre>
<p>
Java:
<pre>
new MultiSelectSubflow(new String[] { "id1", "id2" }, new String[] { "display1", "display2" },
    ".", "Choose a group", null, 250, "help.html");
</pre>
*/
public class MultiSelectSubflow extends SubflowController
{    
    /**
     * Registers this class's version string with the cache once, when the class is first loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/multiselect/MultiSelectSubflow.java#1 $"); 
    }
    
    /** Name of the JSP page associated with initialPrintPage() */
    public final static String JSP_PAGE_NAME = "com_bridelin_multi_select.jsp";
    
    /** Name of attribute MultiSelectSubflow is stored under. */
    public final static String ATTR_MULTI_SELECT  = "multiSelectSubflow";
    
    /** Name of parameter indicating the action user took - OK/cancel. */
    public final static String PARAM_MULTI_SELECT_ACTION = "multiSelectAction";
    
    /** Value for PARAM_MULTI_SELECT_ACTION indicating that user canceled the selection. */
    public final static String VALUE_MULTI_SELECT_ACTION_CANCEL = "multiSelectCancel";
    
    /** Value for PARAM_MULTI_SELECT_ACTION indicating that user accepted the selection. */
    public final static String VALUE_MULTI_SELECT_ACTION_OK = "multiSelectOk";
    
    /** Name of parameter that returns values for selected options. */
    public final static String PARAM_MULTI_SELECT_LIST = "multiSelectList";

    // xml tags/attributes
    private final static String TAG_MULTI_SELECT  = "multiSelect";
    private final static String ATTR_MULTI_SELECT_PAGE_TITLE = "pgTitle";
    private final static String ATTR_MULTI_SELECT_INSTR = "instr";
    private final static String ATTR_MULTI_SELECT_INFOMSG = "infoMsg";
    private final static String ATTR_MULTI_SELECT_HELPFILE = "helpFile";
    private final static String ATTR_MULTI_SELECT_LIST_WIDTH = "listWidth";
    
    /**
     * Each child of the multiSelect element is read as one value entry with an id attribute and
     * display text.
     */
    private final static String TAG_MULTI_SELECT_VALUE = "value";
    private final static String ATTR_MULTI_SELECT_VALUE_ID = "id";
    
    /** Return value - selected ids. */
    private String[] m_selectedIds;
    
    /** Values to show to the user. */
    private String[] m_ids;
    
    /** Display names. */
    private String[] m_displayNames;
    
    /** Page title. */
    private String m_pageTitle;
    
    /** Instruction. */
    private String m_instr;
    
    /** Information message. */
    private String m_infoMsg;
    
    /** Width of the list in pixels. */
    private int m_listWidth;
    
    /** Name of the help file to link to. */
    private String m_helpFile;

    /** Default constructor. */
    public MultiSelectSubflow()
    {
    }
    
    /** By-value constructor.
    @param p_ids Values for the ids.
    @param p_displayNames Display names to show to user.
    @param p_pageTitle Page title.
    @param p_instr Instruction to show to user.
    @param p_infoMsg Information message to show to user.
    @param p_listWitdth Width of the list in pixels.
    @param p_helpFileName Name of help file to link to. */
    public MultiSelectSubflow(String[] p_ids, String[] p_displayNames, String p_pageTitle, String p_instr, 
        String p_infoMsg, int p_listWitdth, String p_helpFileName)
    {
        m_ids = p_ids;
        m_displayNames = p_displayNames;
        m_pageTitle = p_pageTitle;
        m_instr = p_instr;
        m_infoMsg = p_infoMsg;
        m_listWidth = p_listWitdth;
        m_helpFile = p_helpFileName;
    }
    
    /** This method is called by the workflow engine when this subflow gets control. It
    stores this subflow in the request and returns the name of the page to display.
    @param p_dataFromJsp Data coming from the last JSP.    
    @return Name of the page this sub-flow displays. */
    public String initialPrintPage(RequestData p_dataFromJsp) throws WorkflowException
    {         
        // The JSP reads this subflow from the ATTR_MULTI_SELECT request attribute to get the ids,
        // display names, title and width.
        p_dataFromJsp.getReq().setAttribute(ATTR_MULTI_SELECT, this);                 
        return JSP_PAGE_NAME;
    }
    
    /** This method is called by the workflow engine when an input form from the JSP page
    has been received. If the user accepted the selection, the selected ids are read from
    the request; the subflow then finishes.
    @param p_pageName Name of the JSP page coming from.
    @param p_data Data coming from the last JSP.
    @return "...finish" to finish the subflow. */
    public String processPage(String p_pageName, RequestData p_data) throws WorkflowException
    {
        // get action
        String l_action = ServletUtil.getStringParameter(p_data.getReq(), PARAM_MULTI_SELECT_ACTION, null);    
        
        // get selected ids, if any
        if (VALUE_MULTI_SELECT_ACTION_OK.equals(l_action))
        {
            // Selected ids are read only when the user pressed OK. On cancel, or with no action
            // parameter, m_selectedIds keeps whatever it held before.
            m_selectedIds = WorkflowWebuiCommon.getStringParameterValues(p_data.getReq(), PARAM_MULTI_SELECT_LIST);            
        }
        
        // ensure that m_selectedIds aren't null
        if (m_selectedIds == null) m_selectedIds = new String[0];
        
        // Returned for every action, so the caller tells OK from cancel only by the contents of
        // getSelectedIds.
        return "...finish";
    }
    
    /** Reads the attributes and the list values from the given XML element. */
    public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
    	// check tag
    	if (!TAG_MULTI_SELECT.equals(p_tree.getElementName())) throw new WorkflowException("<" + TAG_MULTI_SELECT + "> expected");
    	
    	// get attributes
    	m_pageTitle = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_MULTI_SELECT_PAGE_TITLE));
    	// Attributes are unescaped on read to undo the escapeXml applied in saveToXml.
    	m_instr = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_MULTI_SELECT_INSTR));
    	m_infoMsg = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_MULTI_SELECT_INFOMSG));
    	m_helpFile = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_MULTI_SELECT_HELPFILE));
    	
    	// clear out info message if it has length zero
    	if ("".equals(m_infoMsg)) m_infoMsg = null;
    	
    	// A missing or non-numeric listWidth falls back to 250, because Integer.valueOf throws
    	// NumberFormatException for both null and bad text. For example listWidth='abc' gives 250
    	// and listWidth='100' gives 100.
    	try{m_listWidth = Integer.valueOf(p_tree.getAttribute(ATTR_MULTI_SELECT_LIST_WIDTH));}
    	catch(NumberFormatException l_nfe){m_listWidth = 250;}

    	// get the rest of the data
    	List<String> l_ids = new ArrayList<String>();
    	// Ids and display names are collected into two lists in the same order, so index i of both
    	// arrays describes the same entry.
    	List<String> l_displayNames = new ArrayList<String>();
    	// The child's tag name is not checked, so every child element becomes an entry. With no
    	// children both arrays end up empty, not null.
    	if (p_tree.moveToFirstChild())
    	{
    		// A do/while is used because moveToFirstChild has already moved to the first child,
    		// which must be read before moving on.
    		do
    		{
    			// get id and display name of current value
    			l_ids.add(WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_MULTI_SELECT_VALUE_ID)));
    			l_displayNames.add(WorkflowUtils.unescapeXml(p_tree.getElementText()));
    		}while (p_tree.moveToNextSibling());
    	}
    	
    	// get array values
    	m_ids = l_ids.toArray(new String[l_ids.size()]);
    	// The arrays are built from the lists, so m_ids and m_displayNames always have equal
    	// length after parsing.
    	m_displayNames = l_displayNames.toArray(new String[l_displayNames.size()]);
    }
    
    /** Writes the attributes and the list values as an XML element. */
    public String saveToXml() throws WorkflowException
    { 
    	StringBuffer l_sb = new StringBuffer();
    	l_sb.append("<").append(TAG_MULTI_SELECT).append(" ");
    	l_sb.append(ATTR_MULTI_SELECT_PAGE_TITLE).append("='").append(WorkflowUtils.escapeXml(getPageTitle())).append("' ");
    	l_sb.append(ATTR_MULTI_SELECT_INSTR).append("='").append(WorkflowUtils.escapeXml(getInstruction())).append("' ");
    	l_sb.append(ATTR_MULTI_SELECT_INFOMSG).append("='").append(WorkflowUtils.escapeXml(getInfoMessage())).append("' ");
    	l_sb.append(ATTR_MULTI_SELECT_HELPFILE).append("='").append(WorkflowUtils.escapeXml(getHelpFileName())).append("' ");
    	// The width is written as decimal text, which parseFromXml turns back into an int.
    	l_sb.append(ATTR_MULTI_SELECT_LIST_WIDTH).append("='").append(WorkflowUtils.escapeXml(String.valueOf(getWidthList()))).append("'>\n");
    	
    	// Assumes m_ids is not null and m_displayNames has at least as many entries as m_ids. The
    	// by-value constructor does not check either.
    	for (int i=0; i<m_ids.length; i++)
    	{
    		l_sb.append("<").append(TAG_MULTI_SELECT_VALUE).append(" ");
        	l_sb.append(ATTR_MULTI_SELECT_VALUE_ID).append("='").append(WorkflowUtils.escapeXml(m_ids[i])).append("'");
        	l_sb.append(">");
        	l_sb.append(WorkflowUtils.escapeXml(m_displayNames[i]));
        	l_sb.append("</").append(TAG_MULTI_SELECT_VALUE).append(">\n");
    	}
    	l_sb.append("</").append(TAG_MULTI_SELECT).append(">\n");
    	return l_sb.toString();
    }
    
    /** Returns the selected ids or an empty array if the user did not select anything.
    @return The selected ids or an empty array if the user did not select anything. */
    public String[] getSelectedIds()
    {
        // Never null after processPage has run. Before that it is null.
        return m_selectedIds;
    }

    /** Return the Information Message or null.
    @return the Information Message or null. */
    public String getInfoMessage()
    {
        return m_infoMsg;
    }
    
    /** Return the Instruction or null.
    @return the Instruction or null. */
    public String getInstruction()
    {
        return m_instr;
    }

    /** Return the page title.
    @return Page title. */
    public String getPageTitle()
    {
        return m_pageTitle;
    }

    /** Return the display names or null.
    @return Display names or null. */
    public String[] getDisplayNames()
    {
        return m_displayNames;
    }

    /** Return the ids.
    @return ids. */
    public String[] getIds()
    {
        return m_ids;
    }
    
    /** Return the width of the list in pixels.
    @return Width of the list in pixels. */
    public int getWidthList()
    {
        return m_listWidth;
    }
    
    /** Return the name of the help file to link to or an empty string.
    @return Name of the help file to link to or an empty string. */
    public String getHelpFileName()
    {
    	// Returns "" for no help file, so callers can append it without a null check.
    	if (m_helpFile == null) return "";	// no help file set
        return m_helpFile;
    }
}
