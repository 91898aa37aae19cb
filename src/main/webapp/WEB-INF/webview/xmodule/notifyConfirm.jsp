<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Before notifying recipients who cannot read the entries: the users who will be given read
     access and the addresses that will get a ticket. --%>
<p id="instructions"><s:property value="instructions"/></p>
<ul id="usersToBeGivenReadPermission"><s:iterator value="usersToBeGivenReadPermission"><li><s:property/></li></s:iterator></ul>
<ul id="emailsToReceiveTicket"><s:iterator value="emailsToReceiveTicket"><li><s:property/></li></s:iterator></ul>
<form method="post" action="notifySharingConfirm.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
  <input type="hidden" name="visitedTabs" value="notify"/>
  <s:iterator value="notify.toList"><input type="hidden" name="notify.toList" value="<s:property/>"/></s:iterator>
  <input type="hidden" name="notify.subject" value="<s:property value="notify.subject"/>"/>
  <input type="hidden" name="notify.body" value="<s:property value="notify.body"/>"/>
  <input type="hidden" name="notify.notifySender" value="<s:property value="notify.notifySender"/>"/>
  <s:iterator value="usersToBeGivenReadPermission"><input type="hidden" name="usersToBeGivenReadPermission" value="<s:property/>"/></s:iterator>
  <s:iterator value="userIDSToBeGivenReadPermission"><input type="hidden" name="userIDSToBeGivenReadPermission" value="<s:property/>"/></s:iterator>
  <s:iterator value="emailsToReceiveTicket"><input type="hidden" name="emailsToReceiveTicket" value="<s:property/>"/></s:iterator>
  <s:if test="showTicketOptions">
  <fieldset id="ticket">
    <label>XM_LABEL_TICKET_NAME <input type="text" name="ticketModel.ticketName" value="<s:property value="ticketModel.ticketName"/>"/></label>
    <label><input type="checkbox" name="ticketModel.lifetimeLimited" value="true" <s:if test="ticketModel.lifetimeLimited">checked="checked"</s:if>/> XM_LABEL_TICKET_EXPIRES</label>
    <input type="hidden" name="__checkbox_ticketModel.lifetimeLimited" value="true"/>
    <input type="text" name="ticketModel.lifetimeQuantity" value="<s:property value="ticketModel.lifetimeQuantity"/>"/>
    <select name="ticketModel.lifetimeUnit">
      <s:iterator value="{'DAYS','MONTHS','YEARS'}"><option value="<s:property/>" <s:if test="top == ticketModel.lifetimeUnit">selected="selected"</s:if>><s:property/></option></s:iterator>
    </select>
    <label>PASSWORD <input type="password" name="ticketModel.password"/></label>
    <label>CONFIRM_PASSWORD <input type="password" name="ticketModel.confirmPassword"/></label>
  </fieldset>
  </s:if>
  <button type="submit" name="method:goBack">BACK</button>
  <button type="submit" name="method:finishAndHide">SEND</button>
</form>
