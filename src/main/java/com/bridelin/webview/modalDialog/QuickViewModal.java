/*
 * Quick-view modal for a single entry, showing its large thumbnail and formatted dates. execute
 * sets the help file and a callback that runs xy.QuickView.init with the modal as this. The
 * Previous and Next buttons call into that script to move between entries, and Exit cancels.
 * Unlike the other modals here, the buttons and the JSP path are returned on every request,
 * whether or not it is a postback.
 */
package com.bridelin.webview.modalDialog;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.sql.Timestamp;
import java.util.ArrayList;

public class QuickViewModal extends ModuleResult {
    public String execute(){
        setHelpFile("quickview.htm");
        setCallback("function() { xy.QuickView.init.call(this); }");
        return SUCCESS;
    }

    @Override
    public String getTitle() {
        return getText("XM_TITLE_QUICK_VIEW", new String[]{ getHtmlSafeEntryName() });
    }

    @Override
    public XModuleButton[] getButtons() {
        ArrayList<XModuleButton> l_buttons = new ArrayList<XModuleButton>();

        // add next and previous
        l_buttons.add(new XModuleButton(getText("XM_BUTTON_PREVIOUS"), false, XModuleButton.Section.LEFT, "xy.QuickView.prev();"));
        l_buttons.add(new XModuleButton(getText("XM_BUTTON_NEXT"), true, XModuleButton.Section.RIGHT, "xy.QuickView.next();"));

        l_buttons.add(new XModuleButton(getText("XM_EXIT"), false, XModuleButton.Section.RIGHT, "this.cancel();"));
        return l_buttons.toArray(new XModuleButton[0]);
    }

    @Override
    public String getJspPath() {
        return JSP_PATH;
    }

    public String getThumbnailURL() throws BridelinException {
        // Asks WebdavLogic for the LARGE thumbnail URL of the current entry, built from this
        // request and the webdav servlet prefix. A BridelinException from the entry lookup
        // propagates to the caller.
        return WebdavLogic.getEntryThumbnailURL(getEntry(), FileSystemEntry.ThumbnailSize.LARGE, getHttpServletRequest(), WebviewUtil.getWebdavServletOutPrefix());
    }

    /**
     * A null timestamp renders as the localized UNASSIGNED text instead of reaching the date
     * formatter.
     */
    public String getDateString(Timestamp p_timestamp) throws BridelinException{
        if( p_timestamp != null ){
            return getDateFormat().format( p_timestamp );
        }
        else{
            return getText("UNASSIGNED");
        }
    }

    public String getFormAction(){
        // Unlike the "action!method" strings in the other modals, this is a full action path
        // carrying this request's security token.
        return BridelinAction.getActionPath(null, ACTION_PATH, getSecurityToken());
    }

    public static final String ACTION_PATH = "quickView";
    private static final String JSP_PATH = "/WEB-INF/webview/modal/quickView.jsp";

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/modalDialog/QuickViewModal.java#1 $");
    }
}
