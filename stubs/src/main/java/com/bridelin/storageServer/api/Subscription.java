/* Stand-in for the document server platform: in-memory store, a subscription to an entry. */
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;

import java.sql.Timestamp;

/**
 * A principal's request to hear about events on an entry. The subscription type says which events
 * (1 changes, 2 comments, 3 views), the notification type how (1 on each change, 2 daily report).
 */
public class Subscription
{
    /** The expiration date of subscriptions that never expire (compare with ==). */
    public static final Timestamp DOES_NOT_EXPIRE = new Timestamp(253402300799000L);

    private final long m_id;
    private final String m_subscriberPrincipalID;
    private final int m_subscriptionType;
    private final int m_notificationType;
    private final Timestamp m_expiration;
    /** the entry handle (null in the stored record) */
    private final FileSystemEntry m_resource;

    Subscription(long p_id, String p_subscriberPrincipalID, int p_subscriptionType, int p_notificationType,
                 Timestamp p_expiration, FileSystemEntry p_resource)
    {
        m_id = p_id;
        m_subscriberPrincipalID = p_subscriberPrincipalID;
        m_subscriptionType = p_subscriptionType;
        m_notificationType = p_notificationType;
        m_expiration = p_expiration;
        m_resource = p_resource;
    }

    /** @return a copy of the record bound to an entry handle */
    Subscription bind(FileSystemEntry p_resource)
    {
        return new Subscription(m_id, m_subscriberPrincipalID, m_subscriptionType, m_notificationType, m_expiration,
                                p_resource);
    }

    public long getID()
    {
        return m_id;
    }

    public String getSubscriberPrincipalID()
    {
        return m_subscriberPrincipalID;
    }

    /** @return 1 changes, 2 comments, 3 views */
    public int getSubscriptionType()
    {
        return m_subscriptionType;
    }

    /** @return 1 on each change, 2 daily report */
    public int getNotificationType()
    {
        return m_notificationType;
    }

    /** @return when the subscription ends; DOES_NOT_EXPIRE (the same object) for never */
    public Timestamp getExpirationDate()
    {
        return m_expiration;
    }

    /** Internal: true once the expiration date has passed. */
    public boolean isExpired()
    {
        return m_expiration != DOES_NOT_EXPIRE && m_expiration != null && m_expiration.getTime() < System.currentTimeMillis();
    }

    /** @return the entry subscribed to */
    public FileSystemEntry getResource()
    {
        return m_resource;
    }

    /**
     * Ends the subscription.
     *
     * @throws EntryPermissionDeniedException when the context is neither the subscriber, nor the
     *         entry's owner, nor an administrator
     */
    public void delete() throws BridelinException
    {
        if (m_resource == null)
        {
            throw new StorageServerException("The subscription is not bound to an entry", null);
        }
        m_resource.deleteSubscription(m_id);
    }
}
