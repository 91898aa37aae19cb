/*
 * Holds a principal ID, a separate id and a display name, with no setters after construction.
 * Sorting puts the AUTHENTICATED@PUBLIC principal ahead of all others and orders the rest by
 * display name, ignoring case.
 */
package com.bridelin.webview.dropbox.management;

import com.bridelin.common.api.ClassVersionCache;

public class PrincipalData implements Comparable<PrincipalData> {

    public PrincipalData(String p_principalID, String p_id, String p_displayName) {
        m_principalID = p_principalID;
        m_id = p_id;
        m_displayName = p_displayName;
    }

    public String getPrincipalID() {
        return m_principalID;
    }

    public String getID() {
        return m_id;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    @Override
    public int compareTo(PrincipalData p_other) {
        // For example, comparing AUTHENTICATED@PUBLIC with a principal displayed as "Alice" gives
        // -1, and the reverse comparison gives 1, whatever the display names are.
        if ("AUTHENTICATED@PUBLIC".equals(getPrincipalID())) {
            // AUTHENTICATED should be first
            return -1;
        } else if ("AUTHENTICATED@PUBLIC".equals(p_other.getPrincipalID())) {
            return 1;
        }
        // Other pairs use case-insensitive display name order, so "bob" sorts before "Carol".
        return getDisplayName().compareToIgnoreCase(p_other.getDisplayName());
    }

    private String m_principalID = null;
    private String m_id = null;
    private String m_displayName = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/management/PrincipalData.java#1 $");
    }
}
