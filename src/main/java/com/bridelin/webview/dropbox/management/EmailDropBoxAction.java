package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.NativeEmailClientModel;
import com.bridelin.webview.NotifyModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract model class for the dropbox email modal.
 */
public abstract class EmailDropBoxAction extends ModuleResult {

    public static final String SELECT_USERS = "selectUsers";
    public static final String NOTIFY_DROPBOX = "notifyDropbox";

    /** get jsp path if the action is rendering it itself and not being redirected */
    @Override
    public String getJspPath() {
        if (!isPostback()) {
            return m_jspPath;
        }

        // when the page is being redirected, we cannot render the jsp
        return null;
    }

    /** sets the jsp path used when the action renders it itself */
    protected void setJspPath(String p_path) {
        m_jspPath = p_path;
    }

    /** get default page title for the modal */
    @Override
    public String getTitle() {
        return "";
    }

    /** gets the active nav tab for these pages */
    public abstract String getActiveTab();

    /** this would be the dropbox that this modal is for */
    public DropBox getDropBox() throws BridelinException {
        // Loaded once per action instance and reused. A failed load throws and leaves the field
        // null, so the next call tries again.
        if (m_dropBox == null) {
            m_dropBox = DropBox.load(getEntryName(), getVServer(), getContext());
        }
        return m_dropBox;
    }

    /** model object to be used if user chooses to send the email through their default email client */
    public NativeEmailClientModel getNativeEmailClientModel() {
        return m_nativeEmailClientModel;
    }

    /** model object to be used if the user chooses to send the email through the application */
    public NotifyModel getNotifyModel() {
        return m_notifyModel;
    }

    /**
     * This list is used as the recipient list by both the native client path and the in-app notify
     * path.
     */
    public void setPrincipalIDs(List<String> p_principalIDs) {
        m_principalIDs = p_principalIDs;
    }

    public List<String> getPrincipalIDs() {
        return m_principalIDs;
    }

    /**
     * A failure to read the setting is logged and treated as disabled.
     */
    public boolean isNativeEmailClientEnabled() {
        try {
            return WebviewUtil.isNativeEmailClientEnabled(getContext());
        } catch (BridelinException l_xe) {
            WebviewUtil.log("EmailDropBoxAction:isNativeEmailClientEnabled()", "error while checking whether native email client is enabled", l_xe);
        }
        return false;
    }

    private String m_jspPath = null;
    private NativeEmailClientModel m_nativeEmailClientModel = new NativeEmailClientModel();
    /**
     * The message is never split: the whole body is returned as a single token.
     */
    private NotifyModel m_notifyModel = new NotifyModel() {
        @Override
        protected List<String> tokenizeMessage(String p_message) {
            ArrayList<String> l_ret = new ArrayList<String>();
            l_ret.add(p_message);
            return l_ret;
        }
    };
    private List<String> m_principalIDs = new ArrayList<String>();
    private DropBox m_dropBox = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/EmailDropBoxAction.java#1 $");
    }
}
