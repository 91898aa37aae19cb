/* Stand-in for the document server platform: anything that can be granted access (user, group,
   contact list, ticket, system principal). */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

public interface Principal
{
    /** @return the short name (a user's login name, a group's or ticket's name) */
    String getID() throws BridelinException;

    /** @return the unique, opaque principal ID (for example "alice@default") */
    String getPrincipalID();

    /** @return the name shown to people */
    String getDisplayName() throws BridelinException;

    /** @return the display name for the given language (names are not translated here) */
    String getTranslatedDisplayName(String p_languageCode);
}
