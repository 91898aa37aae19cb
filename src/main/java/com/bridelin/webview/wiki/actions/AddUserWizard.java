package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.contentspace.actions.Share;
import com.bridelin.webview.contentspace.actions.SharingAction;
import com.bridelin.webview.json.JsonableBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * This action controlls the steps needed to allow a user to change the
 * permissions and classification on a wiki.  The actual work of the
 * various steps is handled by embedded actions such as Share and AddUser.
 */
public class AddUserWizard extends WikiAction {

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/AddUserWizard.java#1 $");
    }

    //
    // PUBLIC CONSTANTS
    //

    /** Path to this class */
    public static final String ACTION_PATH = "wikiAddUserWizard";


    //
    // PROTECTED VARIABLES
    //

    /**
     * List of tabs for the taskflow
     */
    protected ArrayList<AddUserTab> m_tabs = null;

    /**
     * Cached flag for whether the current user can admin the entry
     */
    private Boolean m_isEntryAdmin = null;



    //
    // PUBLIC CONSTANTS
    //

    /** Wizard type value for add user wizard */
    public static final String WIZARD_TYPE_WIKIADDUSERS = "wikiAddUserWizard";


    //
    // PUBLIC METHODS
    //


    /**
     * Helper method to get the path to the wizard
     *
     * @param p_entryName The name of the entry
     * @param p_stk       The security token
     *
     * @return The path
     */
    public static String getAddUserWizardURL(String p_entryName, String p_stk)
    {
        return getActionPath(p_entryName, ACTION_PATH, p_stk);
    }   // end getAddUserWizardURL


    /**
     * Get the list of tabs to display
     *
     * @return The list of tabs to display
     */
    public List<AddUserTab> getTabs()
    {
        // Tabs are built once per action instance and then reused, so labels and paths reflect the
        // entry name and security token at the time of the first call.
        if (m_tabs == null) {
            m_tabs = new ArrayList<AddUserTab>(2);
            // The add-users tab comes first; getFirstTab returns "addusers" and must stay in step
            // with this name.
            m_tabs.add(new AddUserTab("addusers", getText("XM_LABEL_ADDUSERS"),
                                      "doAddUsers",
                                      getActionPath(getEntryName(),
                                                    "addUsers",
                                                    getSecurityToken()) +
                                      "&shareWizard=true" +
                                      "&limitedShareWizard=true"));
            // Both tabs carry shareWizard and limitedShareWizard flags so the embedded pages run
            // in the restricted wizard mode.
            m_tabs.add(new AddUserTab("share", getText("SHARE"), "doShare",
                                      Share.getPrintChangePermissionsPath(getEntryName(),
                                                                          getSecurityToken()) +
                                      "&shareWizard=true"         +
                                      "&limitedShareWizard=true"));
        }
        return m_tabs;
    }   // end getTabs


    /**
     * Get the help text for the current step
     *
     * @return The step help text
     */
    public String getStepHelp()
    {
        return getText("XM_PAGE_TITLE_ADDUSERS_FOR_DETAILS");
    }  // end getStepHelp


    /**
     * Get the type of this wizard
     *
     * @return The wizard type
     */
    public String getWizardType()
    {
        return WIZARD_TYPE_WIKIADDUSERS;
    }  // end getWizardType


    /**
     * Get the page title
     *
     * @return The page title
     */
    public String getPageTitle()
    {
        // The branding text fills the single placeholder in the sharing wizard title.
        return getText("XM_PAGE_TITLE_SHARING_WIZARD",
                       new String[] { getBrandingText() } );
    }   // end getPageTitle


    /**
     * Get the help URL
     *
     * @return The help URL
     */
    public String getHelpUrl()
    {
        return "share_wiz.htm";
    }   // end getHelpUrl


    /**
     * Get the auto complete mode
     *
     * @return The auto complete mode
     */
    public String getAutoCompleteMode()
    {
        return "users";
    }   // end getAutoCompleteMode


    /**
     * Get the JSON/JS representation of this object
     *
     * @return A String representation of the JSON
     *
     * @throws Exception
     */
    public String getJson() throws Exception
    {
        JSONObject l_objRet = new JSONObject();
        // The tabs object is keyed by tab name, so two tabs with the same name would leave only
        // the later one.
        l_objRet.put("tabs", getTabsJSON());
        l_objRet.put("firstTab", getFirstTab());
        return l_objRet.toString();
    }   // end getJson


    /**
     * Get the return URL for this action, falling back to the file manager
     *
     * @return The return URL for this action
     */
    public String getReturnURL()
    {
        // The placeholders {1} and {2} are left in the URL for the status and error message to be
        // filled in later.
        String l_ret = super.getReturnURL("&msgStatus={1}&errormsg={2}");
        // With no return URL from the superclass, the wizard falls back to the file manager for
        // this entry, keeping the same placeholder suffix.
        if(l_ret == null)
        {
            l_ret = getActionPath(getEntryName(), "fileManager",
                                    getSecurityToken()) +
                                    "&msgStatus={1}&errormsg={2}";
        }
        return l_ret;
    }   // end getReturnURL


    /**
     * Can the current user admin the entry
     *
     * @return True if they can
     */
    public boolean isEntryAdmin()
    {
        // m_isEntryAdmin is only read, never assigned here, so while it stays null every call
        // queries SharingAction again.
        if (m_isEntryAdmin == null)
        {
            try
            {
                return SharingAction.isEntryAdmin(getUserBase(),
                                                  getEntry(),
                                                  getContext(),
                                                  false);
            }
            catch (BridelinException l_xe)
            {
                // Any lookup failure is logged and treated as not being an admin.
                WebuiLog.logError("CreateWizard:466", "Got exception checking if entry is permissionable", l_xe);
                return false;
            }
        }
        else
        {
            return m_isEntryAdmin;
        }
    }  // end isEntryAdmin

    /**
     * Determine if the entry is classifiable
     *
     * @return True if the entry is classifiable
     */
    public boolean isEntryClassifiable()
    {
        try
        {
            return SharingAction.isEntryClassifiable(getEntry(),
                                                     getContext(),
                                                     false);
        }
        catch (BridelinException l_xe)
        {
            // A failed check is logged and treated as not classifiable.
            WebuiLog.logError("CreateWizard:466", "Got exception checking if entry is classifiable", l_xe);
            return false;
        }
    }   // end isEntryClassifiable


    /**
     * Get the active tab as a pass-thru parameter
     *
     * @return The pass-thru params for the grid
     */
    public Map<String, Object> getPassThruParams()
    {
        // The superclass map is extended in place with the sharing grid settings.
        Map<String, Object> l_params = super.getPassThruParams();
        l_params.put("activeTab",         "sharing");
        // Recursion is forced on and the recursive toggle is hidden, so changes always apply below
        // the entry.
        l_params.put("showRecursive",     false);
        l_params.put("recursive",         true);
        l_params.put("autoCompleteMode",  getAutoCompleteMode());
        return l_params;
    }  // end getPassThruParams


    /**
     * <p>
     * Determine if the wizard is multistepped.
     *
     * @return True if the wizard is multistepped
     */
    public boolean isMultistepped()
    {
        // getTabs always builds two tabs, so this is true unless m_tabs is changed elsewhere.
        return getTabs().size() > 1;
    }   // end isMultistepped


    /**
     * Get the first tab name
     *
     * @return the name of the first tab
     */
    public String getFirstTab()
    {
        return "addusers";
    }   // end getFirstTab


    //
    // PROTECTED METHODS
    //

    /**
     * Get a JSON object representing all the tabs
     *
     * @return The JSON representation
     *
     * @throws Exception
     */
    protected JSONObject getTabsJSON() throws Exception
    {
        List<AddUserTab> l_tabs = getTabs();
        JSONObject       l_json = new JSONObject();
        for (AddUserTab l_tab : l_tabs) {
            // Each tab is stored under its own name, and toJSON repeats that name inside the
            // value.
            l_json.put(l_tab.getName(), l_tab.toJSON());
        }
        return l_json;
    }   // end getTabsJSON


    //
    // INNER CLASS
    //

    /**
     * <p>
     * This inner class provides information about the tabs, including name,
     * label, action, and asset source
     */
    protected static class AddUserTab extends JsonableBase
    {

        //
        // PRIVATE MEMBERS
        //

        /** The name of this tab */
        private String m_name;
        /** The label for this action */
        private String m_label;
        /** The action for this tab */
        private String m_action;
        /** The source path for this action */
        private String m_source;


        //
        // CONSTRUCTORS
        //

        /**
         * Set up this tab
         *
         * @param p_name   The name of this tab
         * @param p_label  The label for this action
         * @param p_action The action for this tab
         * @param p_src    The source path for this action
         */
        public AddUserTab(String p_name, String p_label,
                          String p_action, String p_src)
        {
            m_name   = p_name;
            m_label  = p_label;
            m_action = p_action;
            m_source = p_src;
        }


        //
        // PUBLIC METHODS
        //

        /**
         * Convert to a json object
         *
         * @return This object as a json object
         *
         * @throws Exception
         */
        public JSONObject toJSON() throws Exception
        {
            JSONObject l_object = new JSONObject();
            l_object.put("name",   getName());
            l_object.put("label",  getLabel());
            l_object.put("action", getAction());
            l_object.put("source", getSource());
            return l_object;
        }   // end toJSON


        // GETTERS AND SETTERS

        /**
         * Getter
         *
         * @return name
         */
        public String getName()
        {
            return m_name;
        }  // end getName


        /**
         * Setter
         *
         * @param p_name The name to set
         */
        public void setName(String p_name)
        {
            m_name = p_name;
        }  // end setName


        /**
         * Getter
         *
         * @return label
         */
        public String getLabel()
        {
            return m_label;
        }   // end getLabel


        /**
         * Setter
         *
         * @param p_label The label to set
         */
        public void setLabel(String p_label)
        {
            m_label = p_label;
        }   // end setLabel


        /**
         * Getter
         *
         * @return action
         */
        public String getAction()
        {
            return m_action;
        }   // end getAction


        /**
         * Setter
         *
         * @param p_action The action to set
         */
        public void setAction(String p_action)
        {
            m_action = p_action;
        }   // end setAction


        /**
         * Getter
         *
         * @return source
         */
        public String getSource()
        {
            return m_source;
        }  // end getSource


        /**
         * Setter
         *
         * @param p_src The source to set
         */
        public void setSource(String p_src)
        {
            m_source = p_src;
        }  // end setSource

    }   // end class AddUserTab
}   // end class AddUserWizard
