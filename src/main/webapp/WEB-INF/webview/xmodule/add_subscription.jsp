<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Watch an entry: the kinds of change, how to be told, until when. --%>
<pre id="config"><s:property value="config"/></pre>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <s:iterator value="subscriptionTypes.keySet()" var="type">
    <label><input type="checkbox" name="subscriptions" value="<s:property value="#type"/>"/> <s:property value="subscriptionTypes[#type]"/></label>
  </s:iterator>
  <select name="notificationType">
  <s:iterator value="notificationTypes.keySet()" var="type">
    <option value="<s:property value="#type"/>"<s:if test="#type == notificationType"> selected="selected"</s:if>><s:property value="notificationTypes[#type]"/></option>
  </s:iterator>
  </select>
  <label><input type="checkbox" name="expiration" value="true"<s:if test="expiration"> checked="checked"</s:if>/> <s:property value="getText('SUBSCRIPTIONS_DOES_NOT_EXPIRE')"/></label>
  <input type="text" name="expirationText" value="<s:property value="expirationText"/>"/>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
