/*
 * Lists the subscriptions of the current repository entry and lets the user delete them.
 * getSubscriptions loads the entry's subscriptions once, wraps each one in a SubscriptionData and
 * caches the array in m_subscriptions; getConfig, getSubscriptionIdsJson, shouldDeleteBeShown and
 * the delete loop all read that cache. Form submissions arrive at doForm, which dispatches on the
 * requestedAction parameter either to doDeleteSubscriptions or to a switch of the JSP to the
 * summary page. After at least one deletion the cache is cleared, so the next access reloads the
 * list.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.Subscription;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.SubscriptionData;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SubscriptionsAction is the action for the subscriptions details module.
 * 
 * It displays a list of subscriptions for the current repository entry.
 */
public class SubscriptionsAction extends DetailsModuleBase
{

    public static final String ACTION_PATH = "detailsSubscriptions";

    @Override
    public String getTitle()
    {
        return getText("SUBSCRIPTIONS_FOR") + " " + getHtmlSafeEntryName();
    }

    public String execute()
    {
        // The help file is set only on a non-postback request; a postback leaves it unchanged.
        if(!isPostback())
        {
            setHelpFile("subscriptions.htm");
        }

        // always stay on this module
        return SUCCESS;
    }

    /**
     * @return The subscriptions module jsp path value, or null on a postback.
     */
    @Override
    public String getJspPath()
    {
        // As in the other wizard actions, a postback yields null instead of the JSP path.
        if (!isPostback())
            return m_jspPath;
        else return null;
    }
    
    /**
     * Get the top level configuration data object of this action.
     * 
     * @return A JSONObject that contains the configuration data for this action
     */
    public JSONObject getConfig() {
    	JSONObject l_config = new JSONObject();
    	// Any failure while building a section is logged, and the partly filled object is still
    	// returned, so entries put before the failure remain.
    	try {
    		putJsonEntry(l_config, "addSubscriptionModalUrl", getAddSubscriptionModalUrl());
    		putJsonEntry(l_config, "subscriptionIds", getSubscriptionIdsJson());
    		putJsonEntry(l_config, "addSubscriptionButtonConfig", getAddSubscriptionButtonConfig());
    		putJsonEntry(l_config, "deleteSubscriptionsButtonConfig", getDeleteSubscriptionsButtonConfig());
    	} catch(Exception l_e) {
    		WebviewUtil.log("SubscriptionsAction:getConfig()", "failed to load JSON config data", l_e);
    	}
    	
    	return l_config;
    }
    
    /**
     * Get the URL of the modal to add a new subscription.
     * 
     * @return A string that contians the URL of the modal to add a new subscription
     */
    public String getAddSubscriptionModalUrl() {
    	return getUrlFactory().getCreateSubscriptionModalUrl(getEntryName());
    }
    
    /**
     * Clears the cached subscriptions so they are reloaded on the next access.
     */
    private void invalidateCache() {
    	m_subscriptions = null;
    }
    
    public String doDeleteSubscriptions()
    {
        // Marking this request as a postback makes getJspPath return null for it.
        setPostback(true);
        try
        {
            int l_deleted = 0;
            for(SubscriptionData l_sd : getSubscriptions())
            {
                // A subscription is deleted when the request carries deleteSubscription<id> =
                // "true", for example deleteSubscription12 for id 12; equals is called on the
                // parameter, so this relies on getParam returning a non-null string for every
                // listed id.
                if(getParam("deleteSubscription" + l_sd.getId()).equals("true"))
                {
                    l_deleted++;
                    l_sd.getSubscription().delete();
                }
            }
            // With zero deletions only a message is set and the cache is kept; otherwise the cache
            // is dropped and the callback reloads the module and shows the count, for example "2"
            // after two deletions.
            if(l_deleted == 0)
                setMessage(getText("XM_MESSAGE_SUBSCRIPTION_NONE_DELETED"));
            else {
                invalidateCache();
                setCallback("function(){this.reload();this.displaySuccess(" + 
                        JSONObject.quote(getText("SUBSCRIPTIONS_DELETED", new String[]{"" + l_deleted})) + 
                        ");" +
                        "}");
            }
            return SUCCESS;
        } catch(BridelinException l_xe)
        {
            // A BridelinException from loading or deleting ends the loop; subscriptions deleted
            // before it stay deleted, and the cache is not cleared on this path.
            WebuiLog.logError("SubscriptionsAction:340", "Unexpected error while subscriptions were deleted", l_xe);
            return ERROR;
        }
    }
    
    public String getFormAction()
    {
        return "detailsSubscriptions!doForm";
    }
    
    public String doForm()
    {
        String l_formData = getParam("requestedAction");
        // The first comparison is safe on a null parameter, but the second calls equals on the
        // parameter itself and so relies on requestedAction being non-null whenever it is not
        // deleteSubscriptions.
        if("deleteSubscriptions".equals(l_formData))
        {
            return doDeleteSubscriptions();
        }
        else if(l_formData.equals("goToSummary"))
        {
            // Switching m_jspPath makes getJspPath return the summary JSP, provided the request is
            // not marked as a postback.
            m_jspPath = "/WEB-INF/webview/xmodule/summary.jsp";
            return SUCCESS;
        }
        return ERROR;
    }

    public SubscriptionData[] getSubscriptions() throws BridelinException
    {
        // The entry is queried only while the cache is null; invalidateCache resets it after
        // deletions.
        if(m_subscriptions == null)
            m_subscriptions = formatSubscriptionData(getEntry().getSubscriptions());
        
        return m_subscriptions;
    }
    
    /**
     * Gets an array of the current subscription ids as JSON. If an exception occurs, returns
     * an empty JSONArray.
     * 
     * @return A JSONArray of subscription ids, or an empty JSONArray in there was an exception
     */
    public JSONArray getSubscriptionIdsJson() {
    	try {
    		JSONArray l_json = new JSONArray();
    		SubscriptionData[] l_subs = getSubscriptions();
    		for(int i=0; i < l_subs.length; i++) {
    			l_json.put(l_subs[i].getId());
    		}
    		return l_json;
    	} catch(BridelinException l_xe) {
    		// A load failure yields an empty array instead of being propagated.
    		return new JSONArray();
    	}
    }

    private SubscriptionData[] m_subscriptions = null;

    /**
     * The client-side handler opens the modal using Config.addSubscriptionModalUrl, which
     * getConfig fills from getAddSubscriptionModalUrl.
     */
    private static final String m_addSubscriptionButtonOnclickHandler = "function () {" +
    		"xy.app.clearMessages();" +
    		"xy.app.getModal().cfg.setProperty(\"pageRequest\", {pageSrc: xy.detailsSubscriptions.Config.addSubscriptionModalUrl});" + 
    		"xy.app.getModal().show();" +
    		"}";
    /**
     * Sets the form's requestedAction field to deleteSubscriptions before submitting; that is the
     * value doForm checks to route to doDeleteSubscriptions.
     */
    private static final String m_deleteSubscriptionsButtonOnclickHandler = "function () {" +
    		"document.detailsSubscriptions.requestedAction.value = \"deleteSubscriptions\";" +
    		"xy.app.clearMessages();" +
    		"xy.app.getCurrentContentModule().submit();" +
    		"}";
    
    private JSONObject getAddSubscriptionButtonConfig() throws JSONException {
    	JSONObject l_json = new JSONObject();
    	putJsonEntry(l_json, "id", "addSubscriptionButton");
    	putJsonEntry(l_json, "text", getText("SUBSCRIPTIONS_CREATE_NEW"));
    	putJsonEntry(l_json, "onclickHandler", JsonUtil.getUnescapedJS(m_addSubscriptionButtonOnclickHandler));
    	return l_json;
    }
    
    private JSONObject getDeleteSubscriptionsButtonConfig() throws JSONException {
    	JSONObject l_json = new JSONObject();
    	putJsonEntry(l_json, "id", "deleteSubscriptionsButton");
    	putJsonEntry(l_json, "text", getText("SUBSCRIPTIONS_UNSUBSCRIBE"));
    	putJsonEntry(l_json, "onclickHandler", JsonUtil.getUnescapedJS(m_deleteSubscriptionsButtonOnclickHandler));
    	try {
			putJsonEntry(l_json, "shouldShow", shouldDeleteBeShown());
		} catch (BridelinException l_xe) {
			// A loading failure is wrapped in JSONException so that it propagates to the catch
			// block in getConfig.
			throw new JSONException(l_xe);
		}
    	return l_json;
    }
    
    /**
     * Becomes true if any subscription is deletable, though the loop still visits all of them; an
     * empty list yields false.
     */
    private Boolean shouldDeleteBeShown() throws BridelinException {
    	boolean l_showDelete = false;
    	for(SubscriptionData l_sub : getSubscriptions()) {
    		if(l_sub.isDeletable()) {
    			l_showDelete = true;
    		}
    	}
    	return l_showDelete;
    }

    private String m_jspPath = "/WEB-INF/webview/xmodule/subscriptions.jsp";

    /*
     * format the subscription for this action
     */
    private SubscriptionData[] formatSubscriptionData(Subscription[] p_subscriptions) throws BridelinException
    {
        // The result has the same length and order as the input, and each wrapper is given this
        // action as its second argument.
        SubscriptionData[] l_subscriptions = new SubscriptionData[p_subscriptions.length];
        for(int i = 0; i < p_subscriptions.length; i++)
        {
            l_subscriptions[i] = new SubscriptionData(p_subscriptions[i], this);
        }
        return l_subscriptions;
    }

    static
    {
        // Registers this class's version identifier string with ClassVersionCache when the class
        // is loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/SubscriptionsAction.java#1 $");
    }
}
