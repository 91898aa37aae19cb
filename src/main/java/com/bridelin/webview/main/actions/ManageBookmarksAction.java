/*
 * Builds the JSON and button data for a bookmark-management page. execute does no work. getConfig
 * is the main entry point: it combines three things. The first is a script expression wrapping the
 * URL and image settings from getConfigStrings. The second is the UI config from getJson, with the
 * bookmark list, an optional status message and the toolbars. The third is the exit-button JSON.
 * getJson, both toolbar methods and getButtonFactory each build their result once and keep it on
 * the instance. Because of that, setMessage and setBookmarkID must run before the first getJson
 * call, or their values are not reflected.
 */
package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/ManageBookmarksAction.java#1 $
 * 
 * Action for viewing and managing bookmarks.
 */
public class ManageBookmarksAction extends BridelinAction
{
    
    public static final String FAILED = "failed";
    static 
    {
        // Runs once when the class loads and registers this file's version string with
        // ClassVersionCache.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/ManageBookmarksAction.java#1 $");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.bridelin.webview.BridelinAction#execute()
     */
    public String execute()
    {
        // All page data comes from the getters below, which build it on demand, so execute only
        // reports success.
        return SUCCESS;
    }
    

    /**
     * Gets the config json
     * @return config json
     */
    public JSONObject getConfig()
    {
        JSONObject l_return = new JSONObject();
        
        // Any exception, including a JSONException from getConfigStrings, ends the block early;
        // entries already put stay in the returned object.
        try
        {
            // The value is script text, not a nested object: the JSON text of getConfigStrings is
            // placed inside a "new Bridelin.StringFormatter(...)" call and passed through
            // JsonUtil.getUnescapedJS.
            putJsonEntry( l_return, "strings", JsonUtil.getUnescapedJS( "new Bridelin.StringFormatter(" + getConfigStrings() + ")" ) );
            putJsonEntry( l_return, "uiConfig", getJson() );
            // getButtonsJSON returns null if building the buttons fails, so this entry can carry a
            // null value.
            putJsonEntry( l_return, "pageButtons", getButtonsJSON() );
        }
        catch(Exception e)
        {
            WebviewUtil.log( "ManageBookmarksAction:getConfig()", "failed to get JSON config data", e );
        }
        
        return l_return;
    }
    
    /**
     * @return returns the modal config json
     */
    public JSONObject getModalConfig()
    {
        JSONObject l_return = new JSONObject();
        // On failure the empty object is returned, so the modal gets no createBookmarkURL rather
        // than an error.
        try
        {
            putJsonEntry( l_return, "createBookmarkURL", getUrlFactory().getCreateBookmarkURL() );
        }
        catch (Exception e)
        {
            WebviewUtil.log("ManageBookmarksAction:getModalConfig()", "failed to get JSON config data", e);
        }
        return l_return;
    }
    
    /**
     * Gets the string values required in the UI
     * 
     * @return String ref json
     */
    public JSONObject getMessageBundleStrings()
    {
        JSONObject l_json = new JSONObject();
        
        // A failing lookup or put skips every later key; the caller still gets the keys added
        // before it.
        try
        {
            //custom strings
            putJsonEntry( l_json , "NO_BOOKMARKS", getText("NO_BOOKMARKS") );
            
            //buttons
            putJsonEntry( l_json , "SUBMIT", getText("XM_BUTTON_SUBMIT") );
            putJsonEntry( l_json, "CANCEL", getText("XM_BUTTON_CANCEL") );
            
            //error messages
            putJsonEntry( l_json , "ERROR_HEADER", getText("ERROR_MESSAGE") );
            putJsonEntry( l_json , "ERROR_CONTENT", getText("XM_LABEL_CONTENT_FAILED") );
            
            putJsonEntry(l_json, "MANAGE_BOOKMARKS", getText("MANAGE_BOOKMARKS"));
            putJsonEntry(l_json, "XM_ERROR_SELECT_BOOKMARK", getText("XM_ERROR_SELECT_BOOKMARK"));
            
            putJsonEntry(l_json, "FULL_PATH", getText("FULL_PATH"));
            putJsonEntry(l_json, "NAME", getText("NAME"));
            
            putJsonEntry( l_json, "XM_ALT_BOOKMARK_LEFT_TOOLBAR", getText("XM_ALT_BOOKMARK_LEFT_TOOLBAR") );
            putJsonEntry( l_json, "XM_ALT_BOOKMARK", getText("XM_ALT_BOOKMARK") );
            putJsonEntry( l_json, "XM_ALT_BROKEN_BOOKMARK", getText("XM_ALT_BROKEN_BOOKMARK") );
            putJsonEntry( l_json, "XM_ALT_BOOKMARK_LIST", getText("XM_ALT_BOOKMARK_LIST") );
            putJsonEntry( l_json, "XM_ALT_BOOKMARK_FOLDER", getText("XM_ALT_BOOKMARK_FOLDER") );
            putJsonEntry(l_json, "XM_ALT_SELECT", getText("XM_ALT_SELECT"));
            putJsonEntry(l_json, "XM_LABEL_SELECT", getText("XM_LABEL_SELECT"));
        }
        catch (Exception e)
        {
            WebviewUtil.log( "ManageBookmarksAction:getMessageBundleStrings()", "failed to get JSON config data", e );
        }
        
        return l_json;
    }
    
    /**
     * Add up specific config objects
     * 
     * @return String ref json
     */
    public JSONObject getConfigStrings() throws JSONException
    {
        // Nothing here catches, so a failure propagates to getConfig, which logs it and drops the
        // "strings" entry.
        JSONObject l_json = new JSONObject();
        
        putJsonEntry( l_json, "imagesRoot", getImagesRoot() );
        
        putJsonEntry( l_json, "dummyImage", getDummyImage() );
        
        putJsonEntry(l_json, "deleteBookmarksURL", getUrlFactory().getDeleteBookmarkItemsURL() );
        
        putJsonEntry(l_json, "createBookmarkFolderURL", getUrlFactory().getCreateBookmarkFolderURL() );
        putJsonEntry(l_json, "moveBookmarkItemsURL", getUrlFactory().getMoveBookmarkItemsURL() );
        putJsonEntry(l_json, "editBookmarkItemURL", getUrlFactory().getEditBookmarkItemURL() );
        
        return l_json;
    }

    /**
     * @return Gets config json
     */
    public JSONObject getJson()
    {
        // The result is cached on first use, so message or bookmark IDs set after this point are
        // not seen.
        if (m_uiConfigJson == null)
        {
            try
            {
                JSONObject l_objRet = new JSONObject();

                l_objRet.put("bookmarks", getManageBookmarksJSON());

                // message and messageType appear only together; messageType is "success" unless
                // setMessage was called with false.
                if(getMessage() != null)
                {
                    l_objRet.put("message", getMessage());
                    l_objRet.put("messageType", isSuccessMessage() ? "success" : "error");
                }

                // The toolbars are added only when no bookmark IDs were set; an empty array still
                // counts as set, so for new Integer[0] leftTool and rightTool are both absent.
                if (getBookmarkID() == null)
                {
                    l_objRet.put("leftTool", JsonUtil.getArrayJSON(getLeftToolbarButtons()));
                    l_objRet.put("rightTool", JsonUtil.getArrayJSON(getRightToolbarButtons()));
                }

                m_uiConfigJson = l_objRet;
            }
            catch (Exception l_ex)
            {
                WebviewUtil.log( "FileManagerAction.getJson:444" , l_ex );
            }
            
            // If building failed, an empty object is cached, so later calls return it without
            // retrying.
            if (m_uiConfigJson == null)
            {
                m_uiConfigJson = new JSONObject();
            }
        }
        
        return m_uiConfigJson;
    }

    /**
     * Returns the toolbar buttons for the bar on the left side
     * 
     * @return ToolbarButton[] toolbar buttons to be in the left side of toolbar
     * @throws Exception -
     *             if a button cannot be created
     */
    public ToolbarButton[] getLeftToolbarButtons() throws Exception
    {
        // Built once; any button the factory returns as null is left out, so the array holds zero
        // to three buttons in the order delete, edit, move.
        if (m_leftToolbarButtons == null)
        {

            ArrayList<ToolbarButton> l_list = new ArrayList<ToolbarButton>(3);

            ToolbarButton l_button = null;

            l_button = getButtonFactory().getDeleteBookmark();
            if (l_button != null)
                l_list.add(l_button);

            l_button = getButtonFactory().getEditBookmark();
            if (l_button != null)
                l_list.add(l_button);


            l_button = getButtonFactory().getMoveBookmarkItems();
            if (l_button != null)
                l_list.add(l_button);

            m_leftToolbarButtons = l_list.toArray(new ToolbarButton[l_list.size()]);
        }

        return m_leftToolbarButtons;
    }

    /**
     * Returns the toolbar buttons for the bar on the right side
     * 
     * @return ToolbarButton[] toolbar buttons to be in the right side of the
     *         toolbar
     * @throws Exception -
     *             if a button cannot be created
     */
    public ToolbarButton[] getRightToolbarButtons() throws Exception
    {
        if (m_rightToolbarButtons == null)
        {
            ArrayList<ToolbarButton> l_list = new ArrayList<ToolbarButton>(2);

            ToolbarButton l_button = null;

            // The create button gets its click handler set here to the page script call
            // xy.app.createBookmark(); the folder button keeps the factory's own setup.
            l_button = getButtonFactory().getCreateBookmarkToolbar();
            if(l_button != null)
            {
                l_button.setOnclickHandlerString( "xy.app.createBookmark();" );
                l_list.add( l_button );
            }
            
            l_button = getButtonFactory().getCreateBookmarkFolder();
            if (l_button != null)
                l_list.add(l_button);

            // Holds zero to two buttons, create first and folder second, depending on which ones
            // the factory returned.
            m_rightToolbarButtons = l_list.toArray(new ToolbarButton[l_list.size()]);
        }

        return m_rightToolbarButtons;
    }
    
    /**
     * Gets the Buttons as an array of JSONObjects
     * @return JSONArray array of buttons
     */
    public JSONArray getButtonsJSON()
    {
        // On failure the error is logged and null is returned instead of an empty array.
        try 
        {
            return JsonUtil.getArrayJSON(getButtons());
        }
        catch (Exception l_ex) 
        {
            WebuiLog.logError("ManageBookmarksAction:106", "Failed to generate button JSON", l_ex);
        }
        
        return null;
    }
    
    /**
     * @return returns an array of XModuleButtons
     */
    public XModuleButton[] getButtons()
    {
        // A single exit button in the right section; its handler is script that sets
        // window.location to the file manager URL.
        return new XModuleButton[]
        { 
            new XModuleButton
            (
                getText("XM_EXIT"),
                true,
                XModuleButton.Section.RIGHT,
                "window.location=\"" + getUrlFactory().getFileManagerURL() + "\";"
            )
        };
    }

    /**
     * Gets the Bookmarks as JSON
     * @return JSON array of bookmarks
     * @throws JSONException -
     *             on error getting JSON
     */
    public JSONArray getManageBookmarksJSON() throws JSONException, BridelinException
    {
        return BookmarkUtil.getManageBookmarksJSON();
    }

    /**
     * @return Integer array of bookmark IDs to edit
     */
    public Integer[] getBookmarkID()
    {
        // null means no IDs were supplied; getJson uses this to decide whether to include the
        // toolbars.
        return m_bookmarks;
    }

    /**
     * @param p_bookmarks - set bookmarks
     */
    public void setBookmarkID(Integer[] p_bookmarks)
    {
        // Stores the caller's array reference as given.
        m_bookmarks = p_bookmarks;
    }

    /**
     * Method getButtonFactory.
     * 
     * @return ButtonFactory  
     */
    protected ButtonFactory getButtonFactory()
    {
        // Created once and bound to this action; both toolbar methods share it.
        if (m_factory == null)
            m_factory = new ButtonFactory(this);
        return m_factory;
    }

    private ButtonFactory m_factory = null;
    private ToolbarButton[] m_leftToolbarButtons = null;
    private ToolbarButton[] m_rightToolbarButtons = null;
    private JSONObject m_uiConfigJson = null;
    private String m_message = null;
    /**
     * Defaults to true, so a message counts as a success until setMessage passes false.
     */
    private boolean m_successMessage = true;
    private Integer[] m_bookmarks = null;
    
    /**
     * @return the message
     */
    public String getMessage()
    {
        return m_message;
    }
    
    /**
     * @return the successMessage
     */
    public boolean isSuccessMessage()
    {
        return m_successMessage;
    }

    /**
     * @param p_message - message string
     */
    public void setMessage(String p_message, boolean p_isSuccess)
    {
        // Both values are always set together, so the flag always belongs to the current message.
        m_message = p_message;
        m_successMessage = p_isSuccess;
    }
}
