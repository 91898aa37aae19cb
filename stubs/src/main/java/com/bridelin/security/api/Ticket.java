/* Stand-in for the document server platform: a ticket, the principal behind a sharing link. It
   has a secret key (the link), an optional password and expiration, and belongs to the user who
   made it; access comes from the access control entries given to its principal ID. */
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;

import java.sql.Timestamp;

public class Ticket extends GrantedAccessBase
{
    private final String m_ticketKey;
    private final String m_entryID;
    private String m_password;
    private Timestamp m_expiration;

    /** Internal: made by the principal manager only. */
    Ticket(String p_name, String p_principalID, String p_ownerID, String p_ticketKey, String p_entryID,
           String p_password, Timestamp p_expiration)
    {
        super(p_name, p_principalID, p_name, p_ownerID);
        m_ticketKey = p_ticketKey;
        m_entryID = p_entryID;
        m_password = p_password;
        m_expiration = (p_expiration == null) ? null : new Timestamp(p_expiration.getTime());
    }

    /** @return true when the user stands for a ticket session (access through a sharing link) */
    public static boolean isUsingTicket(UserBase p_user)
    {
        return p_user != null && p_user.getTicket() != null;
    }

    /** @return the secret key of the sharing link */
    public String getTicketKey()
    {
        return m_ticketKey;
    }

    /** Internal: the ID of the entry the ticket was made for. */
    public String getEntryID()
    {
        return m_entryID;
    }

    /** @return the ticket's password, or null when it has none */
    public String getPassword()
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            return m_password;
        }
    }

    /** Sets the password; null or empty removes it. */
    public void setPassword(String p_password) throws BridelinException
    {
        final String l_new = (p_password == null || p_password.length() == 0) ? null : p_password;
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final String l_old = m_password;
            m_password = l_new;
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_password = l_old;
                    }
                }
            });
        }
    }

    /** @return when the ticket stops working, or null when it never expires */
    public Timestamp getExpiration()
    {
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            return (m_expiration == null) ? null : new Timestamp(m_expiration.getTime());
        }
    }

    /** Sets when the ticket stops working; null means never. */
    public void setExpiration(Timestamp p_expiration) throws BridelinException
    {
        final Timestamp l_new = (p_expiration == null) ? null : new Timestamp(p_expiration.getTime());
        synchronized (BridelinCorePrincipalManager.LOCK)
        {
            final Timestamp l_old = m_expiration;
            m_expiration = l_new;
            ContextImpl.registerUndo(null, new Runnable()
            {
                public void run()
                {
                    synchronized (BridelinCorePrincipalManager.LOCK)
                    {
                        m_expiration = l_old;
                    }
                }
            });
        }
    }

    /** Internal: true once the expiration time has passed. */
    public boolean isExpired()
    {
        Timestamp l_exp = getExpiration();
        return l_exp != null && l_exp.getTime() <= System.currentTimeMillis();
    }

    /** A ticket has no members. */
    public Principal[] getMembers()
    {
        return new Principal[0];
    }

    public String[] getMemberPrincipalIDs()
    {
        return new String[0];
    }

    public void addMember(Principal p_member) throws BridelinException
    {
        throw new WFSSecurityException("Ticket: a ticket has no members");
    }
}
