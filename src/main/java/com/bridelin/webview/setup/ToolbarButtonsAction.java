/*
 * Lets a user choose which left-toolbar buttons the file manager shows, and stores that choice as
 * a short string array property on the context user. initialize builds the selectable list from
 * the button factory and marks a button selected when its id appears in the stored names. execute
 * runs it on every request, and apply runs it again after saving so the page reflects the new
 * value. apply keeps only submitted ids found in the standard toolbar order and writes them in
 * that order. An empty choice is stored as a single NONE_SELECTED marker, which loading treats as
 * the end of the stored names.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.details.DetailsModuleBase;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ToolbarButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Action class for the page that sets the buttons that will be displayed in the toolbar.
 */
public class ToolbarButtonsAction extends DetailsModuleBase {
    public static final String ACTION_PATH = "toolbarButtonPrefs";

    /**
     * Replaced with a new list by each initialize call, so selection state from an earlier load is
     * not kept.
     */
    private ArrayList<SelectableToolbarButton> m_allowedButtons;
    private ToolbarButton[] m_availableButtons;

    /**
     * Set through setSelectedButtons; apply reads only its keys, so any value under a button id
     * marks that button selected.
     */
    private Map m_selectedButtons;
    
    private static final String JSP_PATH = "/WEB-INF/webview/xmodule/preferences-toolbar.jsp";

    public String execute() throws Exception {
        // The help file is set only on the first, non-postback load.
        if(!isPostback()) {
            setHelpFile("settings.htm");
        }
        initialize();
        return "success";
    }

    public void initialize() throws Exception {
        m_availableButtons = new ButtonFactory(this).getAllowableLeftToolbarButtons();
        m_allowedButtons = new ArrayList<SelectableToolbarButton>();

        loadAllowedButtons();
    }

    /**
     * Returns all available buttons (to be displayed on the page),
     * with the selected ones being set to selected.
     * @return The allowed buttons
     */
    public SelectableToolbarButton[] getAllowedButtons() {
        return m_allowedButtons.toArray(new SelectableToolbarButton[0]);
    }
    
    public JSONObject getMessageBundleStrings() {
        JSONObject l_config = new JSONObject();
        try {
            putJsonEntry(l_config, "XM_ALT_TOOLBAR_PREFERENCES", getText("XM_ALT_TOOLBAR_PREFERENCES"));
            putJsonEntry(l_config, "XM_ALT_APP_MENU", getText("XM_ALT_APP_MENU"));
        } catch (Exception e) {
            WebviewUtil.log("ToolbarButtonPreferencesAction:76", "failed to get JSON config data", e);

        }
        return l_config;
    }
    
    public static class SelectableToolbarButton extends ToolbarButton {
        private boolean m_selected;

        public SelectableToolbarButton(ToolbarButton p_original, boolean p_selected) {
            // Only the id, href, image CSS class and text of the original are passed to the new
            // button.
            super(p_original.getId(), p_original.getHref(), p_original.getImageCssClass(), p_original.getText());
            m_selected = p_selected;
        }

        SelectableToolbarButton(ToolbarButton p_original) {
            this(p_original, false);
        }

        public boolean getSelected() {
            return m_selected;
        }

        public void setSelected(boolean p_selected) {
            m_selected = p_selected;
        }

        @Override
        public boolean getAppliesToSharedComments() {
            return false;
        }
    }
    
    public String getCancelURL() {
        return getActionPath(getEntryName(), "fileManager", getSecurityToken());
    }
    
    @Override
    public String getJspPath() {
        if(isPostback()) {
            return null;
        }
        return JSP_PATH;
    }
    
    public String apply() throws Exception {
        // A null map is treated as an empty selection, which ends in the NONE_SELECTED marker
        // below.
        if (m_selectedButtons == null) {
            m_selectedButtons = new HashMap();
        }
        
        ArrayList<String> l_orderedButtonList = new ArrayList<String>();
        // Put the selected buttons into the list in the standard toolbar order
        String[] l_allButtonNamesInOrder = FileManagerUtil.ALL_TOOLBAR_BUTTONS_ORDERED;
        // Walking the fixed order rather than the map keys both orders the saved ids and drops
        // keys not in that order; e.g. keys {B, A, X} with order [A, B, C] save as [A, B].
        for (String buttonID : l_allButtonNamesInOrder) {
            if (m_selectedButtons.containsKey(buttonID)) {
                l_orderedButtonList.add(buttonID);
            }
        }
        String[] l_selectedButtonsArray = l_orderedButtonList.toArray(new String[0]);
        // An empty list is not stored as-is; the marker stands in for it, and loading stops
        // reading when it meets the marker.
        if (l_selectedButtonsArray.length == 0) {
            // special case: store a marker when no button is selected
            l_selectedButtonsArray = new String[] { "NONE_SELECTED" };
        }
        PropertyDefinition l_propDef = FileManagerUtil.getToolbarButtonPropDef(getContext());
        // get the current property
        ShortStringArrayProperty l_prop = (ShortStringArrayProperty)getContext().getContextUser().getProperty(l_propDef, false, getContext());
        // With no property yet on the user, one is added holding the selection; otherwise its
        // values are replaced.
        if (l_prop==null) {
            getContext().getContextUser().addShortStringArrayProperty(l_propDef, l_selectedButtonsArray, false, getContext());
        } else {
            l_prop.setStringValues(l_selectedButtonsArray, false, getContext());
        }
        // Rebuilding after the save reloads the selection from the stored property, so the page
        // shows what was just saved.
        initialize();
        setMessage(getText("XM_MESSAGE_FM_TOOLBAR_PREFS_SAVED"));
        return "success";
    }

    public Map getSelectedButtons() {
        return m_selectedButtons;
    }

    public void setSelectedButtons(Map p_map) {
        m_selectedButtons = p_map;
    }

    private void loadAllowedButtons() {
        try {
            // Each available id starts mapped to false, so the later lookup finds a value for
            // every allowed button.
            HashMap<String, Boolean> l_idToSelected = new HashMap<String, Boolean>();
            for (ToolbarButton l_b : m_availableButtons) {
                m_allowedButtons.add(new SelectableToolbarButton(l_b));
                // populate  the hashmap so we do not have to do in in order of m_allowedButton
                l_idToSelected.put(l_b.getId(), false);
            }

            // get what was selected/known items
            for (String l_name : FileManagerUtil.getFileManagerToolbarButtonNames(getUserBase(), getContext())) {
                // we need to handle special NONE_SELECTED item
                if (l_name.equals("NONE_SELECTED")) {
                    // break rather than continue, so any names after the marker are ignored; a
                    // stored [NONE_SELECTED] leaves every button unselected.
                    break;
                }
                // A stored name with no matching available button just adds an unused entry here.
                l_idToSelected.put(l_name, true);
            }
            // using Map, go through the set names and set the selected buttons as such
            for (SelectableToolbarButton l_b : m_allowedButtons) {
                if (l_idToSelected.get(l_b.getId())) {
                    l_b.setSelected(true);
                }
            }
        } catch (Exception l_e) {
            // Errors are logged and swallowed, leaving only the buttons added before the failure,
            // with their selection possibly incomplete.
            WebuiLog.logError("ToolbarButtonPreferencesAction:192", "Error getting buttons", l_e);
        }
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/ToolbarButtonsAction.java#1 $");
    }
}
