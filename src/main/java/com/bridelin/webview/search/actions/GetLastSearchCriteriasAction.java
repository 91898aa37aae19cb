/*
 * Loads the most recent search for the current context and hands it to the client as JSON. execute
 * fetches the last search DASL through SearchManager, parses it into a Jsonable query and keeps it
 * in m_searchQuery; getJson then serializes that query, so it only has data after execute has run
 * on the same instance.
 */
package com.bridelin.webview.search.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.XSSLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.Jsonable;
import com.bridelin.webview.search.SearchManager;

public class GetLastSearchCriteriasAction extends BridelinAction {

    public static final String ACTION_PATH = "getlastsearchquery";

    public String execute() {
        try {
            String l_dasl = SearchManager.getLastSearchDasl(getContext());
            if (l_dasl != null) {
                // Left null when there is no last search, so getJson then returns null.
                m_searchQuery = SearchManager.loadSavedSearch(l_dasl);
            }
        } catch (Exception l_e) {
            // Any lookup or parse failure is logged and execute still returns SUCCESS.
            XSSLog.logException(0, "GetLastSearchCriteriasAction 48", "parse error", l_e);
        }
        return SUCCESS;
    }

    public String getJson() {
        String l_json = null;
        try {
            if (m_searchQuery != null) {
                l_json = m_searchQuery.toJSON().toString();
            }
        } catch (Exception l_e) {
            // A serialization failure is logged and the method returns null.
            XSSLog.logException(0, "GetLastSearchCriteriasAction 64", "parse error", l_e);
        }
        return l_json;
    }

    private Jsonable m_searchQuery = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/actions/GetLastSearchCriteriasAction.java#1 $");
    }
}
