package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;
import com.bridelin.webview.wiki.EmbeddablePanel;
import com.bridelin.webview.wiki.FilesPanel;
import com.bridelin.webview.wiki.SearchPanel;
import com.bridelin.webview.wiki.WikiUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *	Supports embeddedPanel.jsp
 */

public class EmbeddedPanelModalAction extends ModuleResult
{
	public String execute()	throws Exception {
		// Panel type 3 selects the search help page. Every other type gets the upload help page.
		String l_helpfile = m_panelType==WikiAction.PANEL_TYPE_SEARCH ? "embed_search.htm" : "embed_upload.htm"; //3 = search panel
        setHelpFile(l_helpfile);
        // The callback script embeds the panel number. Calling getEmbeddedPanelNumber may build
        // the panel lazily.
        String l_callback = "function(){"
				+" xy.embeddedpanel.setPanelNumber("+getEmbeddedPanelNumber()+");"
				+ "}";
        setCallback(l_callback);
		return "success";
	}
	
	public String getJspPath() {
		return "/WEB-INF/webview/xmodule/embeddedPanel.jsp"; 
	}

	public String getFormAction()
	{
		return "embeddedPanel!finish";
	}
	
	public String getTitle() {
		return m_panelType==WikiAction.PANEL_TYPE_SEARCH ? getText("SEARCH_PANEL_LABEL") : getText("FILES_PANEL_LABEL");
	}

    public XModuleButton[] getButtons() {
        // Buttons are shown only on the first display. A postback returns null, so no buttons are
        // shown.
        if (!isPostback()) {
            return new XModuleButton[] { new XModuleButton(getText("OK"),true,XModuleButton.Section.RIGHT,"this.submit(); this.hide();"),
                                new XModuleButton(getText("CANCEL"),false,XModuleButton.Section.LEFT,"xy.embeddedpanel.close()")};
        }
        return null;
    }
	
	public String finish()
	{
        StringBuffer l_handler=new StringBuffer("function(){"); 
        l_handler.append(WikiUtil.getEmbeddedPanelParamHandlerString(getPanel()));
        // This flag is keyed by panel number and marks the embedded panel's content as changed, so
        // the page knows to pick up the new values.
        l_handler.append(WikiUtil.getEmbeddedPanelParamHandler("panel_CONTENT_CHANGED_"+m_panelNumber,"true")); 

        l_handler.append("xy.embeddedpanel.finish();"); //$NON-NLS-1$
        l_handler.append("}"); 
        setCallback(l_handler.toString()); 
		return "success";
	}
	
	public String getEditScript()
	{
	    return getPanel().getEditScript(); 
	}
	
    
    public String getEditHtml()
    {
        return getPanel().getEditHtml(); 
    }

	public void setEmbeddedPanelNumber(int p_panelNumber) {
		m_panelNumber = p_panelNumber;
	}

	public void setPanelType(int p_panelType)
	{
		m_panelType = p_panelType;
	}
	
	public void setWikiDirID(String p_wikiDirEntryID) {
		 m_wikiDirEntryID = p_wikiDirEntryID;
	}
	
	
	public int getEmbeddedPanelNumber()
	{
		// -1 means the number was not set directly. The panel then works it out from the
		// "numPanels" parameter.
		if(m_panelNumber == -1)
			return getPanel().getPanelNumber();
		else
			return m_panelNumber;
	}
	
	public String getWikiDirID()
	{
		return m_wikiDirEntryID;
	}
	
	public int getPanelType()
	{
		return m_panelType;
	}
	/**
	 *	Lazy getter for the EmbeddablePanel
	 *	
	 *	@return Panel or subclass. 
	 */
	private EmbeddablePanel getPanel() {
		// Only types 2 and 3 are accepted. Any other type throws a RuntimeException, not a logged
		// error. On a BridelinException m_panel may be left partly set up and is still returned.
		if (m_panel==null) {
			try{
				if (m_panelType==WikiAction.PANEL_TYPE_FILES) { //files panel
					m_panel = new FilesPanel();
				} else if (m_panelType==WikiAction.PANEL_TYPE_SEARCH) { //search panel
					m_panel = new SearchPanel(); 
				} else {
					throw new RuntimeException("Wrong panel type "+m_panelType);
				}
				// The wiki directory is found by entry ID. A null result would fail when getName
				// is called further down.
				FileSystemDirectory l_wikiDir = (FileSystemDirectory)FileSystem.findEntryFromEntryID(m_wikiDirEntryID, false, getContext());
				m_panel.setWikiDirectory(l_wikiDir); 
				m_panel.setContext(getContext()); 
				if (m_panelNumber==-1) {//passed in as part of a parameter bag, so extract the value 
					String[] l_tmp = (String[])getParameters().get("numPanels");
					if (l_tmp!=null && l_tmp.length>0) {
						// Integer.parseInt throws NumberFormatException on a non-numeric
						// "numPanels" value, and that exception is not caught here.
						m_panelNumber = Integer.parseInt(l_tmp[0]);
					}
				}
				m_panel.setPanelNumber(m_panelNumber); //don't try to do in Panel() constructor b/c setContext hasn't been called.
				m_panel.setEmbedded(true);
				// The panel is handed the "panel_" parameters and the path of the wiki's
				// index.wiki, which it loads its saved values from.
				m_panel.editCallback(getPanelParameters(), l_wikiDir.getName()+"/"+"index.wiki");
				//panel will now have the values saved for this embedded panel
			}catch (BridelinException l_xe) {
				WebuiLog.logError("EmbeddedPanelModalAction:150","Error loading panel",l_xe); 
			}
		}
		return m_panel; 
	}

	/**
	 *	Panel parameters are passed to this action in the parameter bag as named <code>panel_PARAMNAME</code>
	 *	This method extracts only those values from the parameter bag and returns them in a map keyed by
	 *	the full parameter name. 
	 *	
	 *	@return Map of extracted values 
	 */
	private Map<String, Object> getPanelParameters()
	{
		Map<String,Object> l_panelParams = new HashMap<String,Object>(); 
		Map<String,Object> l_allParams = getParameters(); 
		Iterator<String> l_iter = l_allParams.keySet().iterator(); 
		while (l_iter.hasNext()) {
			String l_thisParam = l_iter.next(); 
			// Keys keep their "panel_" prefix, and values are passed on unchanged, often as String
			// arrays.
			if (l_thisParam.startsWith("panel_")) {
				l_panelParams.put(l_thisParam, l_allParams.get(l_thisParam)); 
			}
		}
		return l_panelParams; 
	}

	
	/** Member Variables **/
	private int m_panelNumber = -1;
	private int m_panelType;
	private EmbeddablePanel m_panel;  
	private String m_wikiDirEntryID; 

    static
    {
    	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/EmbeddedPanelModalAction.java#1 $");
    }
}
