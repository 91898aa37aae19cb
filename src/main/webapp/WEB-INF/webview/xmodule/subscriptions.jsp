<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="subscriptionsModule">
<p><a id="addSubscription" href="<s:property value="addSubscriptionModalUrl"/>"><s:text name="SUBSCRIPTIONS_CREATE_NEW"/></a></p>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="requestedAction" value="deleteSubscriptions"/>
  <table id="subscriptions">
<s:iterator value="subscriptions">
    <tr class="subscription" id="subscription-<s:property value="id"/>">
      <td><select name="deleteSubscription<s:property value="id"/>"<s:if test="!deletable"> disabled="disabled"</s:if>>
            <option value="false" selected="selected"><s:text name="NO"/></option>
            <option value="true"><s:text name="SUBSCRIPTIONS_UNSUBSCRIBE"/></option></select>
<s:if test="!deletable"><input type="hidden" name="deleteSubscription<s:property value="id"/>" value="false"/></s:if></td>
      <td class="subscriber"><s:property value="displayName"/></td>
      <td class="type"><s:property value="subscriptionType"/></td>
      <td class="notification"><s:property value="notificationType"/></td>
      <td class="expiration"><s:property value="expiration"/></td>
    </tr>
</s:iterator>
  </table>
  <input type="submit" value="<s:text name="SUBSCRIPTIONS_UNSUBSCRIBE"/>"/>
</form>
</div>
