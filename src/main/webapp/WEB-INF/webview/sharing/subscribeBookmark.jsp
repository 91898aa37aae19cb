<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Subscribe to an entry and/or bookmark it. --%>
<html>
<head><title>XM_CREATE_BOOKMARK</title></head>
<body>
<h1 id="title"><s:property value="entryName"/></h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<div id="msgStatus"><s:property value="msgStatus"/></div>
<pre id="config"><s:property value="config"/></pre>
<form method="post" action="subscribeBookmark!processForm.action">
  <input type="hidden" name="stk" value="<s:property value="stk"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <fieldset id="bookmark">
    <label><input type="checkbox" name="bookmark" value="1" <s:if test="bookmark == '1'">checked="checked"</s:if>/> XM_CREATE_BOOKMARK</label>
    <label>NAME_BOOKMARK <input type="text" name="bookmarkName" value="<s:property value="bookmarkName"/>"/></label>
    <label>XM_LABEL_BOOKMARK_FOLDER_LOCATION <input type="text" name="locationPath" value="<s:property value="locationPath == null ? '/' : locationPath"/>"/></label>
  </fieldset>
  <s:if test="subscriptionEnabled">
  <fieldset id="subscribe">
    <label><input type="checkbox" name="subscribe" value="1" <s:if test="subscribe == '1'">checked="checked"</s:if>/> SUBSCRIBE</label>
    <s:iterator value="subscriptionTypes.keySet()">
    <label><input type="checkbox" name="subscriptions" value="<s:property/>"/> <s:property value="subscriptionTypes.get(top)"/></label>
    </s:iterator>
    <select name="notificationType">
      <s:iterator value="notificationTypes.keySet()"><option value="<s:property/>"><s:property value="notificationTypes.get(top)"/></option></s:iterator>
    </select>
    <label><input type="checkbox" name="expiration" value="true" <s:if test="expiration">checked="checked"</s:if>/> NEVER_EXPIRE</label>
    <input type="hidden" name="__checkbox_expiration" value="true"/>
    <label>EXPIRES <input type="text" name="expirationText" value="<s:property value="expirationText"/>"/></label>
  </fieldset>
  </s:if>
  <button type="submit" name="subAction" value="save">SAVE</button>
  <button type="submit" name="subAction" value="cancel">CANCEL</button>
</form>
</body>
</html>
