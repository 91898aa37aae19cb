/*
 * Builds a read-only view of one Subscription for display. The constructor resolves everything
 * once: the subscriber's display name, localized labels for the subscription and notification type
 * codes, the expiration text, a deletable flag and the ID as a string. Getters then only return
 * these cached values, except getResourceName, which reads the wrapped subscription on each call.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.Subscription;

public class SubscriptionData
{
  public SubscriptionData(Subscription p_subscription, BridelinAction p_action) throws BridelinException
  {
    // The subscriber is looked up before anything else; if no principal is found, the display name
    // stays empty.
    Principal l_user = PrincipalManager.findPrincipal(p_subscription.getSubscriberPrincipalID());
    m_subscription = p_subscription;
    if (l_user != null)
    {
      m_displayName = l_user.getDisplayName();
    }
    // Subscription type codes 1, 2 and 3 map to the edit, comment and view report texts; any other
    // code gets the unknown-type text, so the field is always set.
    switch(p_subscription.getSubscriptionType())
    {
      case 1:
        m_subscriptionType=p_action.getText("XM_SUBSCRIPTIONS_REPORT_EDIT");
        break;
      case 2:
        m_subscriptionType=p_action.getText("XM_SUBSCRIPTIONS_REPORT_COMMENT");
        break;
      case 3:
        m_subscriptionType=p_action.getText("XM_SUBSCRIPTIONS_REPORT_VIEW");
        break;
      default:
        m_subscriptionType=p_action.getText("UNKNOWN_SUBSCRIPTION_TYPE");
    };

    // Notification code 1 gives the upon-changes text, 2 the daily-report text, and anything else
    // the unknown-type text.
    switch(p_subscription.getNotificationType())
    {
      case 1:
        m_reportType = p_action.getText("SUBSCRIPTIONS_UPON_CHANGES");
        break;
      case 2:
        m_reportType = p_action.getText("SUBSCRIPTIONS_DAILY_REPORT");
        break;
      default:
        m_reportType = p_action.getText("UNKNOWN_NOTIFICATION_TYPE");
    };

    // The never-expires sentinel gets a fixed text; any other date is formatted with the action's
    // own date format.
    if (p_subscription.getExpirationDate() == Subscription.DOES_NOT_EXPIRE)
    {
      m_expiration = p_action.getText("SUBSCRIPTIONS_DOES_NOT_EXPIRE");
    }
    else
    {
      m_expiration = p_action.getDateFormat().format(p_subscription.getExpirationDate());
    }
    
    // Deletable by the subscribed user or by an admin
    Context l_context = BridelinAction.getContext();
    // Deletion is allowed for the subscribed user, or for any user whose context is an admin
    // security manager.
    m_isDeletable = l_context.getContextUser().equals(l_user) || l_context.isAdminSecurityManager();
    // String concatenation turns the numeric ID into text, e.g. an ID of 42 becomes "42".
    m_id = ""+p_subscription.getID();
  }

  public String getDisplayName()
  {
    return m_displayName;
  }

  public String getSubscriptionType()
  {
    return m_subscriptionType;
  }

  public String getNotificationType()
  {
    return m_reportType;
  }

  public String getExpiration()
  {
    return m_expiration;
  }

  public boolean isDeletable()
  {
    return m_isDeletable;
  }
  
  public boolean isDelete()
  {
      return false;
  }
  
  public String getId()
  {
    return m_id;
  }
  
  public Subscription getSubscription()
  {
    return m_subscription;
  }
  public String getResourceName()
  {
      return m_subscription.getResource().getName();
  }
  
  private Subscription m_subscription=null;
  /**
   * These defaults are what the getters return when a step leaves a field unset, e.g. an empty
   * display name when no principal was found.
   */
  private String m_displayName="";
  private String m_subscriptionType="";
  private String m_reportType="";
  private String m_expiration="";
  private String m_id="";
  private boolean m_isDeletable=false;

  static
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/SubscriptionData.java#1 $");
    }
}
