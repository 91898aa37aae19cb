/* Stand-in for the document server platform: what a principal manager lets users change about
   themselves. */
package com.bridelin.security.api;

public abstract class PrincipalManagerBase
{
    /** @return true when users may change their password */
    public abstract boolean isSetAuthenticatorEnabled();

    /** @return true when users may change their display name */
    public abstract boolean isSetDisplayNameEnabled();

    /** @return true when users may change their e-mail address */
    public abstract boolean isSetEmailEnabled();

    /** @return true when users may choose their date/time format */
    public abstract boolean isSetUserDateTimeFormatEnabled();

    /** @return true when users may choose their language */
    public abstract boolean isSetUserLanguageCodeEnabled();

    /** @return true when users may choose their time zone */
    public abstract boolean isSetUserTimezoneCodeEnabled();
}
