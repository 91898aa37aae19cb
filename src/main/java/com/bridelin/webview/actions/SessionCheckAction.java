/*
 * Tells the client how long to wait before its next session check. With a valid session the
 * interval is the configured timeout plus five seconds; otherwise it is "0". Validity is looked up
 * once per action instance and cached, and setSessionValid can preset the cached value.
 */
package com.bridelin.webview.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.SessionManager;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionCheckAction extends BridelinAction {
   static {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/actions/SessionCheckAction.java#1 $");
   }
   
    public String execute() {
        return SUCCESS;
    }
    
    public JSONObject getJson() {
        try {
            JSONObject l_ret = new JSONObject();
            // Both branches produce strings; a configured timeout of 1800 seconds gives "1805".
            l_ret.put("checkInterval", isSessionValid() ? getSessionTimeoutCheckInterval() : "0");
            return l_ret;
        } catch (JSONException l_ex) {
            WebuiLog.logError("SessionCheckAction:53", "Exception generating json object.", l_ex);
        }
        // Null is returned only if building the JSON throws.
        return null;
    }
    
    public boolean isSessionValid() {
        // A null Boolean means no lookup has happened yet, and a lookup error is cached as an
        // invalid session.
        if (m_sessionValid==null) {
            try {
                m_sessionValid = SessionManager.findValidSession(getUserBase(), getContext().getContextConfigData()) != null;
            } catch (BridelinException l_xe) {
                WebuiLog.logError("SessionCheckAction.getIsSessionValid", "Error finding session.", l_xe);
                m_sessionValid = false;
            }
        }
        return m_sessionValid;
    }
    
    public String getSessionTimeoutCheckInterval() {
        return String.valueOf(Parameters.getSessionTimeoutSeconds() + SESSION_TIMEOUT_FUDGE_FACTOR_FIVE);
    }
    
    public void setSessionValid(boolean p_sessionValid) {
        m_sessionValid = p_sessionValid;
    }

    // cached result of the session lookup
    private Boolean m_sessionValid;

    //add 5 seconds to the timeout value
    private static final int SESSION_TIMEOUT_FUDGE_FACTOR_FIVE = 5;
}
