package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.File;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SubscriptionUtil contains some static methods that are useful
 * for dealing with Subscriptions.
 *
 */
public class SubscriptionUtil 
{
	/**
	 * These maps are built on first use and then shared. Callers get the same instance each time,
	 * so a change made to a returned map is seen by every later caller.
	 */
	private static Map<Integer,String> NOTIFICATION_TYPES = null;
    private static Map<Integer,String> SUBSCRIPTION_TYPES = null;
    private static Map<Integer,String> FOLDER_SUBSCRIPTION_TYPES = null;
    
    /**
     * This method subscribes the principal to all the given types with the given notification type
     * until the given expiration date.
     * @param p_neverExpires True if this will be a permanent subscription (expiration date will be ignored).
     * @param p_expirationDate The date this subscription will expire.
     * @param p_types The list of subscription types this principal will get notifications for.
     * @param p_principalId The userbase id of the user interested in this entry.
     * @param p_entry The file system entry the principal will be getting notifications on.
     * @param p_notificationType The frequency the principal will get notifications. (daily or on change).
     * @return The number of subscriptions that this action has created.
     * @throws BridelinException Only if the createSubscription() method of the fsentry runs into unexpected problems.
     * @throws EmptyDateException Only if the p_expirationDate is null and the p_neverExpires is false.
     * @throws PastDateException Only if the p_expirationDate is earlier than "now", and p_neverExpires is false.
     */
    public static int subscribe(boolean p_neverExpires, java.sql.Timestamp p_expirationDate,
                                int[] p_types, String p_principalId, FileSystemEntry p_entry,
                                int p_notificationType)
        throws BridelinException, EmptyDateException,PastDateException
    {         
        int l_subCount=0; java.sql.Timestamp l_expirationDate;

        // A never-expiring subscription ignores the given date, even when it is null or in the
        // past.
        if (p_neverExpires) {
            l_expirationDate=com.bridelin.storageServer.api.Subscription.DOES_NOT_EXPIRE;
        }
        else {
            if (p_expirationDate==null) {
            	throw new EmptyDateException();
            }
            else {
                // Checked against the current time at call time: only a strictly earlier date
                // fails, and a date equal to now passes.
                if (p_expirationDate.before(new java.sql.Timestamp(System.currentTimeMillis()))) {
                	throw new PastDateException();
                }
                l_expirationDate = p_expirationDate;
            }
        }

        // Each type creates its own subscription in array order; an empty array creates none and
        // returns 0. If one creation throws, earlier ones are not undone here.
        for (int l_type : p_types) {
            p_entry.createSubscription(p_principalId, l_type, p_notificationType, l_expirationDate);
            l_subCount++;
        }
        return(l_subCount);
    }

    /**
     * Empty exception class meant to be thrown if the users selected date is null.
     *
     */
    public static class EmptyDateException extends Exception{}

    /**
     * Empty exception class meant to be thrown if the users selected date occurs in the past.
     *
     */
    public static class PastDateException extends Exception{}

    
    /**
     * Lookup appropriate Subscription Type for the given FileSystem Entry.
     * @param p_entry The given File System Entry.
     * @return the Map of (Subscription Type, UI name) for the given FileSystemEntry.
     */
    public static Map<Integer, String> getSubscriptionTypes(FileSystemEntry p_entry) 
    {
        Map<Integer, String> l_ret;
        // Anything that is not a File, null included, gets the folder types.
        if (!(p_entry instanceof File)) {
            if (FOLDER_SUBSCRIPTION_TYPES== null) {
                // LinkedHashMap keeps insertion order, so the types list as 1, 3, 2 rather than in
                // numeric order.
                l_ret = new LinkedHashMap<Integer, String>();
                /** <ui:text key="XM_SUBSCRIPTIONS_FOLDER_EDIT"/>*/
                l_ret.put( 1, "XM_SUBSCRIPTIONS_FOLDER_EDIT");
                /** <ui:text key="XM_SUBSCRIPTIONS_FOLDER_VIEW"/>*/
                l_ret.put(3, "XM_SUBSCRIPTIONS_FOLDER_VIEW");
                /** <ui:text key="XM_SUBSCRIPTIONS_FODLER_COMMENT"/>*/
                l_ret.put( 2, "XM_SUBSCRIPTIONS_FODLER_COMMENT");
                FOLDER_SUBSCRIPTION_TYPES = l_ret;
            } else {
                l_ret = FOLDER_SUBSCRIPTION_TYPES;
            }                
        } else {
            if (SUBSCRIPTION_TYPES== null) {
                l_ret = new LinkedHashMap<Integer, String>();
                /** <ui:text key="SUBSCRIPTIONS_UPLOAD_MOVE_DELETE"/>*/
                l_ret.put( 1, "SUBSCRIPTIONS_UPLOAD_MOVE_DELETE");
                /** <ui:text key="SUBSCRIPTIONS_COPY_DOWNLOAD"/>*/
                l_ret.put(3, "SUBSCRIPTIONS_COPY_DOWNLOAD");
                /** <ui:text key="SUBSCRIPTIONS_COMMENT"/>*/
                l_ret.put(2, "SUBSCRIPTIONS_COMMENT");
                SUBSCRIPTION_TYPES = l_ret;
            } else {
                l_ret = SUBSCRIPTION_TYPES;
            }                
        }
        return l_ret;
    }
    
    /**
     * Lookup appropriate Notification Type for the subscription type.
     * @return the map of (notificationType, UI name) for the subscription.
     */
    public static Map<Integer, String> getNotificationTypes()
    {
        if (NOTIFICATION_TYPES == null)
        {
            // Insertion order puts the daily report (2) before upon changes (1) when the map is
            // iterated.
            Map<Integer,String> l_ret = new LinkedHashMap<Integer,String>();
            /** <ui:text key="SUBSCRIPTIONS_DAILY_REPORT"/>*/
            l_ret.put(2,  "SUBSCRIPTIONS_DAILY_REPORT");
            /** <ui:text key="SUBSCRIPTIONS_UPON_CHANGES"/>*/
            l_ret.put(1,  "SUBSCRIPTIONS_UPON_CHANGES");
            NOTIFICATION_TYPES = l_ret;
        }
        return NOTIFICATION_TYPES;
    }
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/SubscriptionUtil.java#1 $");
	}

}
