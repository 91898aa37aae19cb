<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Asks whether the wizard should go on (people added without rights, or a ticket without a mail);
     OK finishes the wizard with the confirmation noted. --%>
<p id="confirmMessage"><s:property value="confirmMessage"/></p>
<form method="post" action="<s:property value="formAction"/>.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
<%@ include file="/WEB-INF/webview/sharing/permissionFields.jspf" %>
  <input type="hidden" name="visitedTabs" value="confirm"/>
  <input type="submit" value="OK"/>
</form>
