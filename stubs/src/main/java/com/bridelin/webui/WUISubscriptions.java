/* Stand-in for the document server platform: defaults of e-mail subscriptions. */
package com.bridelin.webui;

import com.bridelin.storageServer.api.Parameters;

import java.sql.Timestamp;

/**
 * Subscriptions made from the user interface run for the server's default subscription length
 * (Parameters.getSubscriptionsDefaultExpirationSeconds); 0 or less means they never expire.
 */
public class WUISubscriptions
{
    private WUISubscriptions()
    {
    }

    /** @return when a subscription made now expires, or null when subscriptions do not expire */
    public static Timestamp getSubscriptionExpiration()
    {
        long l_seconds = Parameters.getSubscriptionsDefaultExpirationSeconds();
        if (l_seconds <= 0)
        {
            return null;
        }
        return new Timestamp(System.currentTimeMillis() + l_seconds * 1000L);
    }
}
