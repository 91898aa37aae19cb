<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Configure step: access logging and versioning defaults, quota and subscriptions of the folder. --%>
<h2 id="stepHelp"><s:property value="stepHelp"/></h2>
<p id="instructions"><s:property value="instructions"/></p>
<form method="post" action="configureSettings.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
<%@ include file="/WEB-INF/webview/sharing/permissionFields.jspf" %>
  <input type="hidden" name="visitedTabs" value="configure"/>
  <s:if test="canSetDefaultLogging">
  <label>DEFAULT_ACCESS_LOGGING <select name="defaultLogging">
    <option value="true" <s:if test="defaultLogging == 'true'">selected="selected"</s:if>>ON</option>
    <option value="false" <s:if test="defaultLogging != 'true'">selected="selected"</s:if>>OFF</option></select></label>
  </s:if>
  <s:if test="canSetDefaultVersioning">
  <label>DEFAULT_VERSIONING <select name="defaultVersioning">
    <option value="true" <s:if test="defaultVersioning == 'true'">selected="selected"</s:if>>ON</option>
    <option value="false" <s:if test="defaultVersioning != 'true'">selected="selected"</s:if>>OFF</option></select></label>
  </s:if>
  <s:if test="setQuotaAvail">
  <label>QUOTA (MB) <input type="text" name="quotaSize" value="<s:property value="quotaSize"/>"/></label>
  </s:if>
  <s:if test="subscriptionsEnabled">
  <fieldset id="subscriptions">
    <label><input type="checkbox" name="subscribeEvents" value="changeEvent"/> XM_SUBSCRIPTIONS_FOLDER_EDIT</label>
    <label><input type="checkbox" name="subscribeEvents" value="readEvents"/> XM_SUBSCRIPTIONS_FOLDER_VIEW</label>
    <label><input type="checkbox" name="subscribeEvents" value="commentEvents"/> XM_SUBSCRIPTIONS_FODLER_COMMENT</label>
    <label><input type="radio" name="eventFrequency" value="eventOccurs" checked="checked"/> SUBSCRIPTIONS_UPON_CHANGES</label>
    <label><input type="radio" name="eventFrequency" value="dailyReport"/> SUBSCRIPTIONS_DAILY_REPORT</label>
    <s:if test="!creatorOwner"><label><input type="checkbox" name="createOwnerSubscription" value="true"/> OWNER</label></s:if>
  </fieldset>
  </s:if>
  <s:if test="wizardMode"><button type="submit" name="method:goBack">BACK</button>
  <button type="submit" name="method:doNext">NEXT</button></s:if>
  <button type="submit" name="method:finish">FINISH</button>
</form>
