<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- A drop box's name, description and open and close times (new drop box or its details). --%>
<s:if test="!wizardMode">
<p id="dropBoxStatus"><s:property value="dropBoxStatus"/></p>
<p id="dropBoxUrl"><s:property value="dropBoxUrl"/></p>
<pre id="config"><s:property value="configJSON"/></pre>
</s:if>
<form method="post" name="basicInfoForm" action="dropBoxBasicInfo.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="isWizardMode" value="<s:property value="wizardMode"/>"/>
  <s:iterator value="dropBoxSubmitters"><input type="hidden" name="dropBoxSubmitters" value="<s:property/>"/></s:iterator>
  <s:iterator value="dropBoxAdmins"><input type="hidden" name="dropBoxAdmins" value="<s:property/>"/></s:iterator>
  <label>XM_LABEL_DROPBOX_TITLE <input type="text" name="dropBoxTitle" value="<s:property value="dropBoxTitle"/>"/></label>
  <label>DESCRIPTION <textarea name="dropBoxDescription"><s:property value="dropBoxDescription"/></textarea></label>
  <label>XM_LABEL_DROPBOX_OPEN_DATE <input type="text" name="dropBoxOpenDate" value="<s:property value="dropBoxOpenDate"/>"/></label>
  <select name="dropBoxOpenHour"><s:iterator value="hours.keySet()"><option value="<s:property/>" <s:if test="top == dropBoxOpenHour">selected="selected"</s:if>><s:property value="hours[top]"/></option></s:iterator></select>
  <label>XM_LABEL_DROPBOX_CLOSE_DATE <input type="text" name="dropBoxCloseDate" value="<s:property value="dropBoxCloseDate"/>"/></label>
  <select name="dropBoxCloseHour"><s:iterator value="hours.keySet()"><option value="<s:property/>" <s:if test="top == dropBoxCloseHour">selected="selected"</s:if>><s:property value="hours[top]"/></option></s:iterator></select>
  <s:if test="wizardMode"><button type="submit" name="method:doNext">NEXT</button></s:if>
  <button type="submit" name="method:save"><s:if test="wizardMode">FINISH</s:if><s:else>APPLY</s:else></button>
</form>
