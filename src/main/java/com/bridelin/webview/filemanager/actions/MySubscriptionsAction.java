/*
 * Shows the current user's subscriptions as a module page and deletes the ones selected. execute
 * runs the delete only when the sub-action is "deleteSubscription". getSubscriptions loads the
 * user's subscriptions once, wraps each for display and caches them. The delete path matches the
 * submitted ids against that cached list and clears the cache on success, so the next read
 * reloads. getConfigJSON gives the page its toolbar buttons.
 */
package com.bridelin.webview.filemanager.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.Subscription;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.SubscriptionData;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.widgets.ButtonFactory;
import com.bridelin.webview.widgets.ImageButton;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySubscriptionsAction extends ModuleResult {

    public static final String ACTION_PATH = "mySubscriptions";

    @Override
    public String getTitle() {
        return getText("XM_TITLE_MYSUBSCRIPTIONS");
    }

    public String execute() {
        // Comparing from the literal side means a null sub-action simply falls through to
        // "success".
        if("deleteSubscription".equals(m_subAction))
            return deleteSubscription();

        return "success";
    }

    public String getFormAction() {
        return ACTION_PATH;
    }

    public String deleteSubscription() {
        try {
            // With no ids selected, nothing is loaded or deleted, and the page is shown as is.
            if (m_subscriptionsToBeHandled == null || m_subscriptionsToBeHandled.length == 0) {
                return "success";
            }

            SubscriptionData[] l_currentSubscriptions = getSubscriptions();
            // Keys are subscription ids. If two current entries shared an id, the later one would
            // win.
            HashMap<String, SubscriptionData> l_currentSubscriptionsMap = new HashMap<String, SubscriptionData>();
            for (SubscriptionData l_subDataIter : l_currentSubscriptions) {
                l_currentSubscriptionsMap.put(l_subDataIter.getId(), l_subDataIter);
            }

            for (int i = 0; i < m_subscriptionsToBeHandled.length; i++) {
                // Example: ids ["7","9"] where 7 is current and deletable and 9 is absent; only 7
                // is deleted, and 9 is skipped without an error.
                SubscriptionData l_subDataToDelete = l_currentSubscriptionsMap.get(m_subscriptionsToBeHandled[i]);
                // skip ids that no longer match a current subscription
                if (l_subDataToDelete != null && l_subDataToDelete.isDeletable()) {
                    Subscription l_subscriptionToDelete = l_subDataToDelete.getSubscription();
                    l_subscriptionToDelete.delete();
                }
            }

        } catch (BridelinException l_ex) {
            // The first failure stops the loop. Subscriptions deleted before it stay deleted, and
            // the cache is not cleared on this path.
            setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_ex)));
            return "error";
        }
        // drop the cached list so it is reloaded on the next display
        emptySubscriptionsList();
        return "success";
    }

    public void setSubscriptionsToBeHandled(String[] p_subscriptionsToBeHandled) {
        m_subscriptionsToBeHandled = p_subscriptionsToBeHandled;
    }

    public void setSubAction(String p_subAction) {
        m_subAction = p_subAction;
    }

    public SubscriptionData[] getSubscriptions() throws BridelinException {
        // The cached array is reused until emptySubscriptionsList clears it. It is loaded for the
        // principal of the current user base.
        if (m_subscriptions == null) {
            m_subscriptions = formatSubscriptionData(FileSystem.getSubscriptions(getUserBase().getPrincipalID(),
                    getContext()));
        }
        return m_subscriptions;
    }

    @Override
    public String getJspPath() {
        return "/WEB-INF/webview/xmodule/mySubscriptions.jsp";
    }

    public JSONObject getConfigJSON() {
        // An exception while building the buttons is logged, and whatever keys were already set
        // are returned.
        JSONObject l_cfg = new JSONObject();
        try {
            l_cfg.put("leftTool", getLeftToolbarButtons());
            l_cfg.put("rightTool", getRightToolbarButtons());

        } catch (Exception l_e) {
            WebuiLog.logError("MyTicketsAction:63", "Got exception getting JSON cfg", l_e);
        }

        return l_cfg;
    }

    private void emptySubscriptionsList() {
        m_subscriptions = null;
    }

    private JSONArray getLeftToolbarButtons() throws Exception {

        ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
        // The left toolbar holds only the unsubscribe button.
        l_list.add(getButtonFactory().getUnsubscribeSubscription());
        return JsonUtil.getArrayJSON(l_list.<ImageButton> toArray(new ImageButton[0]));
    }

    private JSONArray getRightToolbarButtons() throws Exception {

        ArrayList<ImageButton> l_list = new ArrayList<ImageButton>();
        // The help button opens the help page named "report_subs.htm".
        ToolbarButton l_button = getButtonFactory().getHelp("report_subs.htm");
        l_list.add(l_button);

        return JsonUtil.getArrayJSON(l_list.<ImageButton> toArray(new ImageButton[0]));
    }

    private SubscriptionData[] formatSubscriptionData(Subscription[] p_subscriptions) throws BridelinException {
        // The output keeps the input's order. Each item wraps one subscription together with this
        // action.
        SubscriptionData[] l_subscriptions = new SubscriptionData[p_subscriptions.length];

        for (int i = 0; i < p_subscriptions.length; i++) {
            l_subscriptions[i] = new SubscriptionData(p_subscriptions[i], this);
        }

        return l_subscriptions;
    }

    private ButtonFactory getButtonFactory() {
        if (m_buttonFactory == null) {
            m_buttonFactory = new ButtonFactory(this);
        }
        return m_buttonFactory;
    }

    private SubscriptionData[] m_subscriptions = null;
    private ButtonFactory m_buttonFactory = null;

    /**
     * Ids submitted by the request for deleteSubscription. Null or empty means nothing to delete.
     */
    private String[] m_subscriptionsToBeHandled = null;
    private String m_subAction = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/actions/MySubscriptionsAction.java#1 $");
    }
};
