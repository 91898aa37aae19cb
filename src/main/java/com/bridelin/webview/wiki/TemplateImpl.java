package com.bridelin.webview.wiki;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public abstract class TemplateImpl extends PanelImpl implements Template {

    /**
     * Set the Servlet Request on this template and all of its panels
     * @param p_req
     */
    public void setServletRequest(HttpServletRequest p_req) {
        super.setServletRequest(p_req);

        Iterator<Panel> l_i = m_panels.iterator();
        // Panels are kept in step with the template's request so they render against the same
        // request.
        while (l_i.hasNext())
            l_i.next().setServletRequest(p_req);
    }

    /**
     *
     * @return get the number of panels for this wiki
     */
    public int getNumPanels() {
        return m_panels.size();
    }

    /**
     *
     * @return get the Panel objects for this wiki
     */
    public Panel[] getPanels() {
        // This returns a new array. Reordering it does not change m_panels.
        return m_panels.toArray(new Panel[]{});
    }

    /**
     *
     * @param p_panelNumber
     * @return get the indicated Panel object
     */
    public Panel getPanel(int p_panelNumber) {
        // An out-of-range number throws IndexOutOfBoundsException.
        return m_panels.get(p_panelNumber);
    }

    /**
     * Add a Panel to this wiki
     * @param p_panel
     */
    public void addPanel(Panel p_panel) {
        m_panels.add(p_panel);
    }

    /**
     *
     * @return the HTML for the javascript containing script for the entire wiki edit page
     */
    public String getEditScript() {
        StringBuffer l_editBuffer = new StringBuffer();

        if(m_panels.size() > 0) {
            Iterator<Panel> l_i = m_panels.iterator();
            boolean l_rtfAdded = false;
            Panel l_nextPanel = null;

            while(l_i.hasNext()) {
                l_nextPanel = l_i.next();
                if(l_nextPanel instanceof RTFPanel) {
                    if(!l_rtfAdded) {
                        // Only the first RTF panel emits its full edit script. Later RTF panels
                        // call getEditScript(true), which lets them produce a reduced variant so
                        // shared script is not repeated.
                        l_editBuffer.append(l_nextPanel.getEditScript());
                        l_rtfAdded = true;
                    }
                    else {
                        l_editBuffer.append(((RTFPanel)l_nextPanel).getEditScript(true));
                    }
                }
                else {
                    l_editBuffer.append(l_nextPanel.getEditScript());
                }
            }//end while

        }//end if

        return l_editBuffer.toString();
    }//end getEditScript()

    /**
     * @return the panel edit script followed by the publish scripts of all panels
     */
    public String getPublishScript() {

        //start with the standard wiki publish page script
        StringBuffer l_publishBuffer = new StringBuffer(getPanelEditScript());

        //now append publish scripts for panels
        Iterator<Panel> l_i = m_panels.iterator();
        while(l_i.hasNext())
            l_publishBuffer.append(l_i.next().getPublishScript());

        return l_publishBuffer.toString();

    }//end getPublishScript()

    /**
     * Called during publication of content via edit.
     * All implementing classes should persist their state to the FSE within this method.
     */
    public void publishCallback(FileSystemEntry p_entry) throws BridelinException {

       Properties l_panelConfig = new Properties();

       l_panelConfig.setProperty(NUM_PANELS_PROP_NAME, String.valueOf(getNumPanels()));

       //iterate through the number of panels sored in this page
       Panel[] l_panels = getPanels();

       Timestamp[] l_lastModifiedTimes = new Timestamp[l_panels.length];
       String[] l_lastModifiedByPrincipalIDs = new String[l_panels.length];

       // Config keys, timestamps and principal IDs all use the same array index i.
       // loadFromPublishedEntry relies on that alignment to match them back up per panel.
       for(int i = 0; i < l_panels.length; i++) {
           //set name in config for panel
           l_panelConfig.setProperty(PANEL_PREFIX + i, l_panels[i].getClass().getName());

           //Have the panel perform its "persist" operations
           l_panels[i].publishCallback(p_entry);

           l_lastModifiedTimes[i] = l_panels[i].getLastModified();
           l_lastModifiedByPrincipalIDs[i] = l_panels[i].getLastModifiedBy();
       }//end for-loop

       //set the config hierarchy
       WikiUtil.setWikiConfig(p_entry, PANEL_CONFIG_NAME, l_panelConfig, getContext());

       setPanelLastModifiedProperty(p_entry, l_lastModifiedTimes);
       setPanelLastModifiedByProperty(p_entry, l_lastModifiedByPrincipalIDs);

    }//end publishCallback()

    /**
     * Notifies all panels that content has been edited and persisted.
     *
     * All Panels will receive this, but it is up to the individual panels
     * to figure out what to do with the data.
     */
    public void editCallback(Map<String, Object> p_editData, String p_publishedEntryPathName) throws BridelinException
    {
        //dispatch the edit callback to each panel
        //It's the responsibility of the panel to determine if must take action
        Iterator<Panel> l_i = m_panels.iterator();
        while(l_i.hasNext())
        {
            // Every panel receives the call regardless of the edit data. Each panel decides
            // whether it applies.
            l_i.next().editCallback(p_editData, p_publishedEntryPathName);
        }//end while()
    }//end editCallback()

     /**
     * Build the UI and perform initialization for the given template/wiki/panel
     * using data read from from data persisted via the file system
     */
    public void loadFromPublishedEntry(FileSystemEntry p_entry) throws BridelinException {

        // The wiki directory is the parent of the published entry. The cast assumes that parent is
        // a directory.
        m_wikiDir = (FileSystemDirectory)FileSystem.findEntry(p_entry.getVirtualServer(),
                                                              FileSystemUtil.getParentFullName(p_entry.getName()),
                                                              false, m_context);

        //set the last modified info for the Template object
        m_lastmodified = p_entry.getLastUpdateTimestamp();
        m_lastmodifiedBy = p_entry.getLastUpdatedByPrincipalID();

        Properties l_panelConfig = WikiUtil.getWikiConfig(p_entry, PANEL_CONFIG_NAME, getContext());

        String l_numPanelsProp = l_panelConfig.getProperty(NUM_PANELS_PROP_NAME);
        if(l_numPanelsProp != null && !l_numPanelsProp.equals("")) {
            // A non-numeric value throws NumberFormatException. A missing or empty value loads no
            // panels at all.
            int l_numPanels = Integer.parseInt(l_numPanelsProp);

            Panel l_panel = null;
            String l_panelClass = null;
            Timestamp[] l_lastModifiedTimes = getPanelLastModifiedPropertyValue(p_entry);
            String[] l_lastModifiedBys = getPanelLastModifiedByPropertyValue(p_entry);

            for(int i=0; i<l_numPanels; i++) {
                l_panelClass = l_panelConfig.getProperty(PANEL_PREFIX + i);

                // Panel indexes with no class entry are skipped. Such panels are not added, so the
                // list may end up shorter than num_panels while the panel numbers keep their saved
                // index i.
                if(l_panelClass != null) {
                    try {
                        // The class must have a public no-arg constructor and implement Panel. Any
                        // failure, including ClassCastException, is wrapped as
                        // StorageServerException.
                        l_panel = (Panel)Class.forName(l_panelClass).newInstance();
                    }catch(Exception l_e) {
                        throw new StorageServerException("TemplateImpl:106 Error instatiating Panel " + l_panelClass + " for wiki " + p_entry.getName(), l_e, getContext());
                    }

                    //give the panel the template which owns it
                    if (l_panel instanceof RTFPanel)
                       ((RTFPanel)l_panel).setTemplate(this);

                    //itialize the panel
                    l_panel.setPanelNumber(i);
                    l_panel.setContext(getContext());
                    // Each panel gets the template's current request, context and wiki directory
                    // before its own load runs, so it can read from them during
                    // loadFromPublishedEntry.
                    l_panel.setServletRequest(getServletRequest());
                    l_panel.setWikiDirectory(m_wikiDir);

                    // if there is lastmodified timestamp information for each panel
                    if (l_lastModifiedTimes!=null)
                    {
                        // If the stored array is shorter than the panel count, later panels reuse
                        // the last stored timestamp. For example, with 2 stored times and 4
                        // panels, panels 2 and 3 get the time at index 1. An empty stored array
                        // would index -1 and throw.
                        l_panel.setLastModified(l_lastModifiedTimes[(i<l_lastModifiedTimes.length)?i:l_lastModifiedTimes.length-1]);
                    }
                    else
                    {
                        //fall back to using the parent wikipage for the lastmodified timestamps
                        l_panel.setLastModified(m_lastmodified);
                    }
                    // if there is lastmodified by information for each panel
                    if (l_lastModifiedBys!=null)
                    {
                        // This applies the same clamping rule as the timestamps: panels beyond the
                        // array length take the last stored principal ID.
                        l_panel.setLastModifiedBy(l_lastModifiedBys[(i<l_lastModifiedBys.length)?i:l_lastModifiedBys.length-1]);
                    }
                    else
                    {
                        //fall back to using the parent wikipage for the lastmodifiedby
                        l_panel.setLastModifiedBy(m_lastmodifiedBy);
                    }

                    //go do panel initialization
                    l_panel.loadFromPublishedEntry(p_entry);

                    //add panel to list
                    m_panels.add(l_panel);

                }//end if
            }//end for-loop
        }//end if
    }//end loadFromPublishedEntry()

    /**
     * Get the edit script for the given panel
     */
    public String getEditScript(int p_panelNumber)
    {
        return m_panels.get(p_panelNumber).getEditScript();
    }
    /**
     * Get the edit page for the given panel
     */
    public String getEditHtml(int p_panelNumber)
    {
        StringBuffer l_buffer = new StringBuffer();

        //add required hidden input fields
        l_buffer.append(getPassThruParamHiddenInputs(p_panelNumber));

        //get edit html for this panel
        l_buffer.append(m_panels.get(p_panelNumber).getEditHtml());

        return l_buffer.toString();
    }//end getEditHtml()

    /**
     * Override this method to add in overall wiki parameters (i.e. template,
     * wikiname, etc.), as well as parameters for all of its child panels.
     */
    public Map<String, Object> getPanelParameters()
    {
        Map<String, Object> l_return = new HashMap<String, Object>();

        //iterate through child panels and add in thier parameters
        Iterator<Panel> l_i = m_panels.iterator();
        while(l_i.hasNext())
        {
            // Panels contribute into one map. If two panels use the same key, the later panel's
            // value overwrites the earlier one.
            l_return.putAll(l_i.next().getPanelParameters());
        }//end while()

        return l_return;
    }//end getPanelParameters()

    /**
     * Returns the parameters of all child panels except the given one.
     */
    public Map<String, Object> getSinglePanelEditParameters(int p_panelNumber)
    {
        Map<String, Object> l_return = new HashMap<String, Object>();

        //iterate through child panels and add in thier parameters,
        //but don't add this panel's
        Iterator<Panel> l_i = m_panels.iterator();
        Panel l_panel = null;
        while(l_i.hasNext())
        {
            l_panel = l_i.next();
            // The match is on the stored panel number, not the list position. These differ only if
            // a panel number was left out of sync with its position.
            if(l_panel.getPanelNumber() != p_panelNumber)
                l_return.putAll(l_panel.getPanelParameters());
        }//end while()

        return l_return;
    }//end getSinglePanelEditParameters()

    /**
     * Reorders two panels contained in this template.
     */
    public void reorderPanels(int p_panelUp, int p_panelDown) throws BridelinException
    {
        //check to see the indexes of the two panels to swap
        if(p_panelDown < 0 || p_panelUp >= m_panels.size())
            throw new StorageServerException("TemplateImpl:217 Invalid Argument to reorderPanels", m_context);

        // The larger index is handled first. Removing from the end leaves the smaller index stable
        // for the insert that follows.
        int l_moveUpFrom = (p_panelUp > p_panelDown) ? p_panelUp : p_panelDown;
        int l_moveDownFrom = (p_panelUp > p_panelDown) ? p_panelDown : p_panelUp;

        // if the indicies are the same, no work is necessary
        if (l_moveUpFrom == l_moveDownFrom)
            return;

        //remove a panel and add
        Panel l_panelUp = m_panels.remove(l_moveUpFrom);
        // The panel that sat at the higher index is inserted at p_panelDown. Example: swapping 1
        // and 3 in [A,B,C,D] removes D and inserts it at 1, giving [A,D,B,C].
        m_panels.add(p_panelDown, l_panelUp);
        l_panelUp.setPanelNumber(p_panelDown);
        // Inserting at the lower index shifted the other panel one slot right, so its index must
        // be bumped before it is removed. In the example, B moves from 1 to 2.
        l_moveDownFrom++;

        //remove the other panel and add
        Panel l_panelDown = m_panels.remove(l_moveDownFrom);
        // The second panel goes to p_panelUp. The list is now [A,D,C,B]. Panel numbers are updated
        // to match the new positions, because edit divs and parameter filtering key on
        // getPanelNumber().
        m_panels.add(p_panelUp,l_panelDown);
        l_panelDown.setPanelNumber(p_panelUp);

    }//end reorderPanels()

    /**
     * Get the edit display of the Wiki/Template/Panel
     */
    abstract public String getEditHtml();

    /**
     * Get the normal web-view display of the Wiki/Template/Panel
     */
    abstract public String getPublishHtml() throws BridelinException;

    /**
     * Takes a Panel and creates a panel title for inclusion into the main page HTML
     */
    protected String getPanelTitleHtml (Panel p_panel)
    {
        StringBuffer l_buffer = new StringBuffer();

        l_buffer.append("<h3 class=\"wiki_panelTitle\">\n");
        l_buffer.append(p_panel.getPanelTitle());
        l_buffer.append("</h3>\n");

        return l_buffer.toString();

    }//end getPanelTitleHtml()

    /**
     * Takes a Panel and creates a panel description for inclusion into the main page HTML
     */
    protected String getPanelDescriptionHtml(Panel p_panel)
    {
        StringBuffer l_buffer = new StringBuffer();

        l_buffer.append("<div class=\"wiki_panelDescription\">\n");
        l_buffer.append(p_panel.getPanelDescription());
        l_buffer.append("</div>\n");

        return l_buffer.toString();

    }//end getPanelDescriptionHtml()

    /**
     * Creates the Wiki template edit script to be used for the Panel Edit Dialog
     */
    protected String getPanelEditScript()
    {
        StringBuffer l_ret = new StringBuffer();

        //open script tag
        l_ret.append("<script type=\"text/javascript\">\n");

        //activate script functions for instance
        for(int i = 0; i < getNumPanels(); i++)
        {
            // The array index is the list position, while the div name uses the panel number. The
            // div name must match the id written by getPanelEditLink.
            l_ret.append("  Bridelin.Wiki.PanelEditDivs[");
            l_ret.append(i);
            l_ret.append("] = \"editpaneldiv_");
            l_ret.append(m_panels.get(i).getPanelNumber());
            l_ret.append("\";\n");
        }

        //end script tag
        l_ret.append("</script>\n");

        return l_ret.toString();

    }//end getPanelEditScript()

    /**
     * Takes a Panel and creates a link to edit the panel's content
     */
    protected String getPanelEditLink(Panel p_panel)
    {
        String l_divName = "editpaneldiv_" + p_panel.getPanelNumber();

        StringBuffer l_buffer = new StringBuffer();

        l_buffer.append("<div id=\"" + l_divName + "\" class=\"wiki_editPanel_button\"></div>\n");

        return l_buffer.toString();

    }//end getPanelEditLink()

    /**
     * Returns the HTML for the last modified line for a panel.
     */
    protected String getPanelLastModifiedHtml(Panel p_panel)
    {
        StringBuffer l_buffer = new StringBuffer();

        try {
            String l_lastModified = p_panel.getLastModifiedBy();

            // The last-modified-by ID may name a user directly or an application ticket. In the
            // ticket case, the display falls back to the ticket owner's user.
            UserBase l_user = WorkflowWebuiCommon.findUserCached(l_lastModified);
            if (l_user == null)
            {
                // If l_user was not found, the id may belong to an application authentication ticket
                BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
                Ticket l_ticket = l_xyCoreInstance.findTicket(l_lastModified);
                if (l_ticket != null)
                {
                    // find the actual user of this application authentication ticket
                    l_user = WorkflowWebuiCommon.findUserCached(l_ticket.getOwnerID());
                }
            }

            // A null user is allowed here and yields the default language and timezone format.
            DateFormat l_dateformat = getDateFormatWithTimeZone(l_user);

            l_buffer.append("<div class=\"wiki_lastModified\">\n");
            // The unknown-user text carrying the raw ID is the default. It is replaced only when a
            // user was resolved.
            String l_lastModifiedByUserName = getMessageBundle().getFormattedString("XM_LAST_MODIFIED_BY_UNKNOWN_USER", new String[] {l_lastModified});
            if(l_user != null)
                l_lastModifiedByUserName = l_user.getDisplayName();
            // The user name is HTML-escaped because display names end up inside the page markup.
            l_buffer.append(getMessageBundle().getFormattedString("WIKI_PANEL_LAST_MODIFIED_LINE", new String[] {ServletUtil.makeHtmlSafe(l_lastModifiedByUserName), l_dateformat.format(p_panel.getLastModified())}));
            l_buffer.append("</div><br><br>\n");
        }
        catch(BridelinException l_xe)
        {
            // On lookup failure the error is logged and whatever was already buffered is returned.
            // This may be empty or a partly written div.
            WebuiLog.logError("TemplateImpl:186", "Error getting lastmodified line.", l_xe);
        }

        return l_buffer.toString();

    }//end getPanelLastModifiedHtml()

    /**
     * Takes a panel number and creates a series of hidden input fields from the
     * parameters of the other panels for inclusion in an edit Panel form
     */
    protected String getPassThruParamHiddenInputs(int p_panelNumber)
    {
            StringBuffer l_buffer = new StringBuffer();

            //add panel id/target panel hidden field
            l_buffer.append("<INPUT TYPE=\"HIDDEN\" NAME=\"panelNumber\" ID=\"panelNumber\" VALUE=\"");
            // This hidden field tells the submit handler which panel the form edits. The other
            // panels' values ride along so they are not lost on submit.
            l_buffer.append(p_panelNumber);
            l_buffer.append("\">\n");

            String l_key, l_value = null;
            Map<String, Object> l_params = getSinglePanelEditParameters(p_panelNumber);
            Iterator<String> l_it = l_params.keySet().iterator();
            while(l_it.hasNext())
            {
                l_key = l_it.next();

                l_buffer.append("<INPUT TYPE=\"HIDDEN\" NAME=\"");
                // Keys go into NAME and ID unescaped, so they must already be attribute-safe.
                l_buffer.append(l_key);
                l_buffer.append("\" ID=\"");
                l_buffer.append(l_key);
                l_buffer.append("\" VALUE=\"");

                // Every parameter value is cast to String, so non-String values would throw
                // ClassCastException. Values are HTML-escaped and then unicode-escaped before
                // being placed in the VALUE attribute.
                l_value = ServletUtil.makeHtmlSafe((String)l_params.get(l_key));
                l_buffer.append(WikiUtil.escapeUnicode(l_value));
                l_buffer.append("\">\n");
            }//end while

            return l_buffer.toString();

    }//end getPassThruParamHiddenInputs()

    /**
     * Short method to test that a Panel is not both an EmbeddablePanel
     * AND embedded.
     */
    protected static boolean isNOTembedded(Panel p_panel)
    {
        return (!isEmbedded(p_panel));
    }

    protected static boolean isEmbedded(Panel p_panel)
    {
        // Only EmbeddablePanel can report being embedded. Every other panel counts as not
        // embedded.
        if(p_panel instanceof EmbeddablePanel)
            return ((EmbeddablePanel)p_panel).isEmbedded();

        return false;
    }

    //static Wiki Property/Config definitions
    protected static String PANEL_CONFIG_NAME = "template_panel_config";
    public static final String PANEL_PREFIX = "panel_";

    //property definitions for wiki
    protected static String NUM_PANELS_PROP_NAME = "num_panels";

    //Constructors
    protected TemplateImpl()
    {
        super();
        // -1 marks a template that is not itself a numbered panel.
        m_thisPanelNum = -1;
    }
    protected TemplateImpl(int p_panelNum)
    {
        super();
        m_thisPanelNum = p_panelNum;
    }

    //list of panels for this view
    protected List<Panel> m_panels = new ArrayList<Panel>();

    static {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/TemplateImpl.java#1 $");
    }

    private Timestamp[] getPanelLastModifiedPropertyValue(FileSystemEntry p_entry) throws BridelinException
    {
        // The lookup returns null when the property was never set. The caller then falls back to
        // the entry's own last-modified values.
        TimestampArrayProperty l_prop = (TimestampArrayProperty)p_entry.getProperty(WikiUtil.getWikiPanelLastModifiedPropDef(getContext()), false, getContext());
        if (l_prop!=null) return l_prop.getTimestampValues();
        return null;
    }

    private void setPanelLastModifiedProperty(FileSystemEntry p_entry, Timestamp[] p_lastModifiedTimes) throws BridelinException
    {
        Context l_context = getContext();
        TimestampArrayProperty l_prop = (TimestampArrayProperty)p_entry.getProperty(WikiUtil.getWikiPanelLastModifiedPropDef(l_context), false, l_context);
        // If the property already exists it is updated in place; otherwise it is added to the
        // entry.
        if (l_prop!=null)
            l_prop.setTimestampValues(p_lastModifiedTimes, false, l_context);
        else
            p_entry.addTimestampArrayProperty(WikiUtil.getWikiPanelLastModifiedPropDef(l_context), p_lastModifiedTimes, false, l_context);
    }

    private String[] getPanelLastModifiedByPropertyValue(FileSystemEntry p_entry) throws BridelinException
    {
        ShortStringArrayProperty l_prop = (ShortStringArrayProperty)p_entry.getProperty(WikiUtil.getWikiPanelLastModifiedByPropDef(getContext()), false, getContext());
        if (l_prop!=null) return l_prop.getStringValues();
        return null;
    }

    private void setPanelLastModifiedByProperty(FileSystemEntry p_entry, String[] p_lastModifiedBy) throws BridelinException
    {
        Context l_context = getContext();
        ShortStringArrayProperty l_prop = (ShortStringArrayProperty)p_entry.getProperty(WikiUtil.getWikiPanelLastModifiedByPropDef(l_context), false, l_context);
        // The same create-or-update rule as the timestamp property applies here.
        if (l_prop!=null)
            l_prop.setStringValues(p_lastModifiedBy, false, l_context);
        else
            p_entry.addShortStringArrayProperty(WikiUtil.getWikiPanelLastModifiedByPropDef(l_context), p_lastModifiedBy, false, l_context);
    }

    private DateFormat getDateFormatWithTimeZone(UserBase l_user) throws BridelinException
    {
        if (l_user!=null)
        {
            //get the user's date code value
            int l_userDatecode = l_user.getDateFormatCode();
            int l_returnDatecode = l_userDatecode; //default to the user's date code

            // map each group of date format codes to the code used for the last modified line
            switch (l_userDatecode)
            {
                case 0:
                    l_returnDatecode = 3;
                    break;
                case 1:
                    l_returnDatecode = 3;
                    break;
                case 2:
                    l_returnDatecode = 3;
                    break;
                case 5:
                    l_returnDatecode = 8;
                    break;
                case 6:
                    l_returnDatecode = 8;
                    break;
                case 7:
                    l_returnDatecode = 8;
                    break;
                case 10:
                    l_returnDatecode = 13;
                    break;
                case 11:
                    l_returnDatecode = 13;
                    break;
                case 12:
                    l_returnDatecode = 13;
                    break;
                case 15:
                    l_returnDatecode = 18;
                    break;
                case 16:
                    l_returnDatecode = 18;
                    break;
                case 17:
                    l_returnDatecode = 18;
                    break;
                default:
                    break;
            }//end switch()
            DateFormatCode l_dfCode = new DateFormatCode(l_returnDatecode);
            return l_dfCode.getDateFormat(l_user.getLanguageCode(), l_user.getTimezoneCode());
        } else {
            // the user was not found; use the default language and timezone
            return (new DateFormatCode(3)).getDateFormat(Parameters.getDefaultLanguage(),Parameters.getDefaultTimezone());
        }
    }//end getDateFormatWithTimeZone()
}//end class TemplateImpl
