<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Notify through the user's own mail client: who gets the mail (users, visitors with a ticket, both),
     the people already sharing the entry and the ones to add. --%>
<h2 id="stepHelp"><s:property value="stepHelp"/></h2>
<pre id="config"><s:property value="config"/></pre>
<form method="post" action="nativeClientSharing.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
  <s:if test="wizardMode">
<%@ include file="/WEB-INF/webview/sharing/permissionFields.jspf" %>
  </s:if>
  <s:elseif test="files.size() == 0"><input type="hidden" name="numfiles" value="1"/><input type="hidden" name="file0" value="<s:property value="entryName"/>"/></s:elseif>
  <input type="hidden" name="visitedTabs" value="nativeClient"/>
  <s:set name="t" value="userType"/>
  <label><input type="radio" name="nativeEmailClientModel.userType" value="0" <s:if test="#t == 0">checked="checked"</s:if>/> XM_LABEL_NATIVE_CLIENT_USERS</label>
  <label><input type="radio" name="nativeEmailClientModel.userType" value="1" <s:if test="#t == 1">checked="checked"</s:if>/> XM_LABEL_NATIVE_CLIENT_VISITORS</label>
  <label><input type="radio" name="nativeEmailClientModel.userType" value="2" <s:if test="#t == 2">checked="checked"</s:if>/> XM_LABEL_NATIVE_CLIENT_BOTH</label>
  <label><input type="radio" name="nativeEmailClientModel.userType" value="3"/> XM_LABEL_NATIVE_CLIENT_DO_NOT_SEND</label>
  <ul id="principals">
  <s:iterator value="existingPrincipalIdData"><li><label><input type="checkbox" name="nativeEmailClientModel.principalIds" value="<s:property value="principalId"/>" checked="checked"/> <s:property value="displayData"/></label></li></s:iterator>
  </ul>
  <ul id="ticketRecipients"><s:iterator value="existingTicketRecipientEmailAddresses"><li><s:property/>
    <input type="hidden" name="nativeEmailClientModel.ticketRecipientEmailAddresses" value="<s:property/>"/></li></s:iterator></ul>
  <label>XM_LABEL_ADD_USER_OR_GROUP <input type="text" name="nativeEmailClientModel.principalIds"/></label>
  <s:if test="wizardMode"><button type="submit" name="method:goBack">BACK</button></s:if>
  <button type="submit" name="method:finish">SEND</button>
</form>
