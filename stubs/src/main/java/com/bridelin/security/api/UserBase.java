/* Stand-in for the document server platform: a user (or the unauthenticated user, or the user
   that stands for a ticket session) with its settings, contacts and properties, held in memory. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.properties.api.PropertyStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class UserBase implements Principal, PropertyOwner
{
    /** Loose form of an e-mail address: local part, "@", a domain with at least one dot. */
    private static final Pattern EMAIL_PATTERN =
        Pattern.compile("^[^@\\s\"(),:;<>\\[\\]\\\\]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)+$");

    /** Kinds of users. */
    static final int KIND_USER = 0;
    static final int KIND_UNAUTHENTICATED = 1;
    static final int KIND_TICKET = 2;
    static final int KIND_SYSTEM = 3;

    private final String m_id;
    private final String m_principalID;
    private final String m_location;
    private final int m_kind;
    private final Ticket m_ticket;
    private final boolean m_administrator;
    /** The user's properties; only the user (or a context with the admin security manager) may change them. */
    private final PropertyStore m_properties = new PropertyStore(new PropertyStore.Guard()
    {
        public void checkRead(Context p_context)
        {
        }

        public void checkWrite(Context p_context) throws BridelinException
        {
            if (p_context != null && !p_context.isAdminSecurityManager() && !UserBase.this.equals(p_context.getContextUser()))
                throw new WFSSecurityException("The properties of '" + m_id + "' cannot be changed by " + p_context.getContextUser().getPrincipalID());
        }
    });
    /** Principal IDs of the users this user added as contacts (contact lists are found by owner). */
    private final List<String> m_contactIDs = new ArrayList<String>();

    private String m_displayName;
    private String m_emailAddress;
    private String m_languageCode;
    private String m_timezoneCode;
    private int m_dateFormatCode = -1;
    private byte[] m_authenticator;

    /** Internal: made by the principal manager only. */
    UserBase(String p_id, String p_principalID, String p_location, int p_kind, Ticket p_ticket, boolean p_administrator)
    {
        m_id = p_id;
        m_principalID = p_principalID;
        m_location = p_location;
        m_kind = p_kind;
        m_ticket = p_ticket;
        m_administrator = p_administrator;
        m_displayName = p_id;
    }

    //--------------------------------------------------------------- identity

    public String getID() throws BridelinException
    {
        return m_id;
    }

    public String getPrincipalID()
    {
        return m_principalID;
    }

    public String getDisplayName() throws BridelinException
    {
        return getTranslatedDisplayName(null);
    }

    /** Names are not translated: the display name in every language. */
    public String getTranslatedDisplayName(String p_languageCode)
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            if (m_kind == KIND_TICKET)
                return m_ticket.getTranslatedDisplayName(p_languageCode);
            return m_displayName;
        }
    }

    /** The login name, without the checked exception of getID(). */
    String rawID()
    {
        return m_id;
    }

    /** The e-mail address, without the checked exception of getEmailAddress(). */
    String rawEmailAddress()
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            return m_emailAddress;
        }
    }

    /** Internal: true for a user marked admin=true in the settings (may do everything). */
    public boolean isAdministrator()
    {
        return m_administrator;
    }

    /** Internal: the ticket this user stands for, or null when it is not a ticket session. */
    public Ticket getTicket()
    {
        return m_ticket;
    }

    /** Internal: true for a real, logged in user (not the unauthenticated, ticket or system user). */
    public boolean isRealUser()
    {
        return m_kind == KIND_USER;
    }

    /** Internal: true for the unauthenticated (public) user. */
    public boolean isUnauthenticatedUser()
    {
        return m_kind == KIND_UNAUTHENTICATED;
    }

    int getKind()
    {
        return m_kind;
    }

    String getLocation()
    {
        return m_location;
    }

    //--------------------------------------------------------------- settings

    public void setDisplayName(String p_displayName) throws BridelinException
    {
        checkSettable();
        final String l_new = (p_displayName == null) ? "" : p_displayName.trim();
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final String l_old = m_displayName;
            m_displayName = l_new;
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_displayName = l_old;
                    }
                }
            });
        }
    }

    public String getEmailAddress() throws BridelinException
    {
        return rawEmailAddress();
    }

    /**
     * Sets the e-mail address; an empty address clears it.
     *
     * @throws InvalidEmailAddressException when the address has no valid form
     */
    public void setEmailAddress(String p_emailAddress) throws BridelinException
    {
        checkSettable();
        String l_addr = (p_emailAddress == null) ? "" : p_emailAddress.trim();
        if (l_addr.length() > 0 && !isValidEmailAddress(l_addr))
            throw new InvalidEmailAddressException("Invalid e-mail address: " + p_emailAddress);
        final String l_new = (l_addr.length() == 0) ? null : l_addr;
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final String l_old = m_emailAddress;
            m_emailAddress = l_new;
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_emailAddress = l_old;
                    }
                }
            });
        }
    }

    /** @return true when the string has the form of an e-mail address (name@domain.tld) */
    public static boolean isValidEmailAddress(String p_address)
    {
        return p_address != null && EMAIL_PATTERN.matcher(p_address.trim()).matches();
    }

    /** @return the user's language code, or the server default when the user chose none */
    public String getLanguageCode() throws BridelinException
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            if (m_languageCode != null)
                return m_languageCode;
        }
        return Parameters.getDefaultLanguage();
    }

    public void setUserLanguageCode(String p_languageCode, Context p_context) throws BridelinException
    {
        checkSettable();
        final String l_new = (p_languageCode == null || p_languageCode.trim().length() == 0) ? null : p_languageCode.trim();
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final String l_old = m_languageCode;
            m_languageCode = l_new;
            ContextImpl.registerUndo(p_context, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_languageCode = l_old;
                    }
                }
            });
        }
    }

    /** @return the user's time zone code, or the server default when the user chose none */
    public String getTimezoneCode() throws BridelinException
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            if (m_timezoneCode != null)
                return m_timezoneCode;
        }
        return Parameters.getDefaultTimezone();
    }

    public void setUserTimezoneCode(String p_timezoneCode, Context p_context) throws BridelinException
    {
        checkSettable();
        final String l_new = (p_timezoneCode == null || p_timezoneCode.trim().length() == 0) ? null : p_timezoneCode.trim();
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final String l_old = m_timezoneCode;
            m_timezoneCode = l_new;
            ContextImpl.registerUndo(p_context, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_timezoneCode = l_old;
                    }
                }
            });
        }
    }

    /** Date format code used when the user chose none. */
    static final int DEFAULT_DATE_FORMAT_CODE = 3;

    /** @return the user's date/time format code (see DateFormatCode) */
    public int getDateFormatCode() throws BridelinException
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            return (m_dateFormatCode < 0) ? DEFAULT_DATE_FORMAT_CODE : m_dateFormatCode;
        }
    }

    /** Sets the user's date/time format code; it must be one of DateFormatCode.getDateFormats(). */
    public void setUserDateTimeFormat(int p_code) throws BridelinException
    {
        checkSettable();
        boolean l_known = false;
        for (int l_c : DateFormatCode.getDateFormats())
        {
            if (l_c == p_code)
                l_known = true;
        }
        if (!l_known)
            throw new WFSSecurityException("UserBase: unknown date format code " + p_code);
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final int l_old = m_dateFormatCode;
            m_dateFormatCode = p_code;
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_dateFormatCode = l_old;
                    }
                }
            });
        }
    }

    /** @return a date format built from the user's format code, language and time zone */
    public DateFormat getDateFormat() throws BridelinException
    {
        return new DateFormatCode(getDateFormatCode()).getDateFormat(getLanguageCode(), getTimezoneCode());
    }

    //--------------------------------------------------------------- password

    /** @return the stored password, encrypted with Parameters.getEncryptionRoutine(); null for users without one */
    public byte[] getAuthenticator()
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            return (m_authenticator == null) ? null : m_authenticator.clone();
        }
    }

    /** Replaces the stored (encrypted) password. */
    public void setAuthenticator(byte[] p_authenticator) throws BridelinException
    {
        checkSettable();
        final byte[] l_new = (p_authenticator == null) ? null : p_authenticator.clone();
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final byte[] l_old = m_authenticator;
            m_authenticator = l_new;
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_authenticator = l_old;
                    }
                }
            });
        }
    }

    /** Internal: sets the password at start, without undo. */
    void initAuthenticator(byte[] p_authenticator)
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            m_authenticator = p_authenticator;
        }
    }

    /** Internal: sets display name and address at start, without undo. */
    void initSettings(String p_displayName, String p_emailAddress)
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            if (p_displayName != null && p_displayName.trim().length() > 0)
                m_displayName = p_displayName.trim();
            m_emailAddress = (p_emailAddress == null || p_emailAddress.trim().length() == 0) ? null : p_emailAddress.trim();
        }
    }

    /** Internal: true when the given clear-text password matches the stored one. */
    boolean checkPassword(String p_password)
    {
        byte[] l_stored = getAuthenticator();
        if (l_stored == null || p_password == null)
            return false;
        return Arrays.equals(l_stored, BridelinCorePrincipalManager.encryptPassword(p_password));
    }

    //--------------------------------------------------------------- home directory

    /** @return the name of the user's home directory ("/<user name>"), null for users without one */
    public String getHomeDirectoryName() throws BridelinException
    {
        return homeDirectoryName();
    }

    /** Internal: like getHomeDirectoryName, without its checked exception (used when the store starts). */
    public String homeDirectoryName()
    {
        return (m_kind == KIND_USER) ? "/" + m_id : null;
    }

    /** @return the user's home directory as the context sees it, or null when there is none (or it cannot be read) */
    public FileSystemDirectory getHomeDirectory(Context p_context) throws BridelinException
    {
        String l_name = getHomeDirectoryName();
        if (l_name == null)
            return null;
        FileSystemEntry l_entry = FileSystem.findEntry(getHomeDirectoryVirtualServer(), l_name, false, p_context);
        return (l_entry instanceof FileSystemDirectory) ? (FileSystemDirectory)l_entry : null;
    }

    /** @return the virtual server holding the user's home directory */
    public VirtualServer getHomeDirectoryVirtualServer() throws BridelinException
    {
        return VirtualServer.getDefaultVirtualServer();
    }

    //--------------------------------------------------------------- contacts and tickets

    /** @return the user's contacts: the users added as contacts and the contact lists the user owns */
    public Principal[] getContactList() throws BridelinException
    {
        return BridelinCorePrincipalManager.getInstance().getContacts(this);
    }

    /** Adds a principal to the user's contacts (a contact list joins by being owned). */
    public void addContact(Principal p_contact) throws BridelinException
    {
        checkSettable();
        if (p_contact == null)
            throw new WFSSecurityException("UserBase: null contact");
        final String l_id = p_contact.getPrincipalID();
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            if (m_contactIDs.contains(l_id) || l_id.equals(m_principalID))
                throw new DuplicatePrincipalException("Contact already present: " + l_id);
            m_contactIDs.add(l_id);
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_contactIDs.remove(l_id);
                    }
                }
            });
        }
    }

    /**
     * Removes a principal from the user's contacts; removing a contact list the user owns deletes
     * that list.
     */
    public void removeContact(Principal p_contact) throws BridelinException
    {
        checkSettable();
        if (p_contact == null)
            return;
        if (p_contact instanceof ContactList && m_principalID.equals(((ContactList)p_contact).getOwnerID()))
        {
            BridelinCorePrincipalManager.getInstance().deleteContactList((ContactList)p_contact);
            return;
        }
        final String l_id = p_contact.getPrincipalID();
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final int l_pos = m_contactIDs.indexOf(l_id);
            if (l_pos < 0)
                return;
            m_contactIDs.remove(l_pos);
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_contactIDs.add(Math.min(l_pos, m_contactIDs.size()), l_id);
                    }
                }
            });
        }
    }

    /** Internal: the principal IDs of the added contacts (caller holds the lock). */
    List<String> contactIDs()
    {
        return m_contactIDs;
    }

    /** @return the tickets this user created */
    public Ticket[] getTickets() throws BridelinException
    {
        return BridelinCorePrincipalManager.getInstance().getTicketsOwnedBy(m_principalID);
    }

    //--------------------------------------------------------------- properties

    public Property getProperty(PropertyDefinition p_definition, boolean p_lock, Context p_context) throws BridelinException
    {
        return m_properties.getProperty(p_definition, p_lock, p_context);
    }

    public void deleteProperty(Property p_property, boolean p_lock, Context p_context) throws BridelinException
    {
        m_properties.deleteProperty(p_property, p_lock, p_context);
    }

    public Property addShortStringProperty(PropertyDefinition p_definition, String p_value, boolean p_lock, Context p_context) throws BridelinException
    {
        return m_properties.addShortStringProperty(p_definition, p_value, p_lock, p_context);
    }

    public Property addShortStringArrayProperty(PropertyDefinition p_definition, String[] p_values, boolean p_lock, Context p_context) throws BridelinException
    {
        return m_properties.addShortStringArrayProperty(p_definition, p_values, p_lock, p_context);
    }

    public Property addStringProperty(PropertyDefinition p_definition, String p_value, boolean p_lock, Context p_context) throws BridelinException
    {
        return m_properties.addStringProperty(p_definition, p_value, p_lock, p_context);
    }

    public Property addStringArrayProperty(PropertyDefinition p_definition, String[] p_values, boolean p_lock, Context p_context) throws BridelinException
    {
        return m_properties.addStringArrayProperty(p_definition, p_values, p_lock, p_context);
    }

    public Property addLongArrayProperty(PropertyDefinition p_definition, Long[] p_values, boolean p_lock, Context p_context) throws BridelinException
    {
        return m_properties.addLongArrayProperty(p_definition, p_values, p_lock, p_context);
    }

    //--------------------------------------------------------------- helpers

    private void checkSettable() throws WFSSecurityException
    {
        if (m_kind != KIND_USER)
            throw new WFSSecurityException("UserBase: the settings of '" + m_id + "' cannot be changed");
    }

    public boolean equals(Object p_other)
    {
        return (p_other instanceof UserBase) && ((UserBase)p_other).m_principalID.equals(m_principalID);
    }

    public int hashCode()
    {
        return m_principalID.hashCode();
    }

    public String toString()
    {
        return m_principalID;
    }
}
