<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Saving a wiki page whose notified recipients cannot read it yet: the users who will be given
     read access and the addresses that will get a ticket; OK saves the page as it was posted,
     gives the access and sends the mail. --%>
<html>
<head><title>CONFIRM <s:property value="wikiDisplayName"/></title></head>
<body>
<h1 id="wikiName"><s:property value="wikiDisplayName"/></h1>
<s:if test="errorMessage != null && errorMessage != ''"><div id="errorMessage"><s:property value="errorMessage" escape="false"/></div></s:if>
<s:if test="hasFieldErrors()"><ul id="fieldErrors"><s:iterator value="fieldErrors.values()"><s:iterator><li><s:property/></li></s:iterator></s:iterator></ul></s:if>
<form id="confirmForm" method="post" action="<%= request.getContextPath() %>/<s:property value="actionName"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="wikiExists" value="<s:property value="wikiExists"/>"/>
<%@ include file="/WEB-INF/webview/setup/passThru.jspf" %>
  <input type="hidden" name="emailEnabled" value="<s:property value="emailEnabled"/>"/>
<%@ include file="/WEB-INF/webview/sharing/notifyConfirmFields.jspf" %>
  <button type="submit" name="method:save">OK</button>
</form>
</body>
</html>
