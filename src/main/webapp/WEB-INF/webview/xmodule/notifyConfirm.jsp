<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Before notifying recipients who cannot read the entries: the users who will be given read
     access and the addresses that will get a ticket. --%>
<p id="instructions"><s:property value="instructions"/></p>
<form method="post" action="notifySharingConfirm.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
  <input type="hidden" name="visitedTabs" value="notify"/>
<%@ include file="/WEB-INF/webview/sharing/notifyConfirmFields.jspf" %>
  <button type="submit" name="method:goBack">BACK</button>
  <button type="submit" name="method:finishAndHide">SEND</button>
</form>
