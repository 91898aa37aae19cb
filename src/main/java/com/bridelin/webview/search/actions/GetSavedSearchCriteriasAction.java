/*
 * Loads a saved search by name and hands it to the client as JSON. The name arrives through
 * setSavedSearchName before execute runs; execute fetches the stored DASL for that name and
 * context and parses it into a Jsonable query, which getJson then serializes.
 */
package com.bridelin.webview.search.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.XSSLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.Jsonable;
import com.bridelin.webview.search.SearchManager;

public class GetSavedSearchCriteriasAction extends BridelinAction {

    public static final String ACTION_PATH = "getsavedsearchquery";

    public String execute() {
        try {
            String l_dasl = SearchManager.getSavedSearchDasl(getSavedSearchName(), getContext());
            if (l_dasl != null) {
                // Stays null when no DASL is stored under that name, and getJson then returns
                // null.
                m_searchQuery = SearchManager.loadSavedSearch(l_dasl);
            }
        } catch (Exception l_e) {
            // On failure m_searchQuery stays null and execute still returns SUCCESS.
            XSSLog.log(0, "GetSavedSearchCriteriasAction 48", "parse error");
        }
        return SUCCESS;
    }

    public void setSavedSearchName(String savedSearchName) {
        m_savedSearchName = savedSearchName;
    }

    public String getSavedSearchName() {
        return m_savedSearchName;
    }

    /**
     * Serialization exceptions propagate to the caller rather than being logged here.
     */
    public String getJson() throws Exception {
        if (m_searchQuery != null) {
            return m_searchQuery.toJSON().toString();
        } else {
            return null;
        }
    }

    private String m_savedSearchName = null;
    private Jsonable m_searchQuery = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/actions/GetSavedSearchCriteriasAction.java#1 $");
    }
}
