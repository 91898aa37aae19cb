<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1><s:property value="title"/></h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="subAction" value="deleteSubscription"/>
  <table id="subscriptions">
    <tr><th></th><th>NAME</th><th>XM_SUBSCRIPTION_TYPE</th><th>XM_NOTIFICATION_TYPE</th><th>EXPIRATION</th></tr>
    <s:iterator value="subscriptions">
    <tr id="<s:property value="id"/>">
      <td><s:if test="deletable"><input type="checkbox" name="subscriptionsToBeHandled" value="<s:property value="id"/>"/></s:if></td>
      <td class="resource"><s:property value="resourceName"/></td>
      <td><s:property value="subscriptionType"/></td>
      <td><s:property value="notificationType"/></td>
      <td><s:property value="expiration"/></td>
    </tr>
    </s:iterator>
  </table>
  <input type="submit" value="XM_UNSUBSCRIBE"/>
</form>
<pre id="config"><s:property value="configJSON"/></pre>
</body>
</html>
