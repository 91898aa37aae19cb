<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="userInfoPrefs!apply.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <p>USERNAME <span id="username"><s:property value="username"/></span></p>
  <label>DISPLAY_NAME <input type="text" name="displayName" value="<s:property value="displayName"/>"/></label>
  <label>EMAIL <input type="text" name="email" value="<s:property value="email"/>"/></label>
  <label>LANGUAGE <select name="baseLanguage">
    <s:set var="languageCodesMap" value="languageCodes"/><s:iterator value="#languageCodesMap.keySet()"><option value="<s:property/>"<s:if test="top == selectedLanguageCode"> selected="selected"</s:if>><s:property value="#languageCodesMap[top]"/></option></s:iterator>
  </select></label>
  <label>TIMEZONE <select name="baseTimezone">
    <s:set var="sortedTimezonesMap" value="sortedTimezones"/><s:iterator value="#sortedTimezonesMap.keySet()"><option value="<s:property/>"<s:if test="top == selectedTimezoneCode"> selected="selected"</s:if>><s:property value="#sortedTimezonesMap[top]"/></option></s:iterator>
  </select></label>
  <label>DATE_FORMAT <select name="dateFormatCode">
    <s:set var="dateFormatCodesMap" value="dateFormatCodes"/><s:iterator value="#dateFormatCodesMap.keySet()"><option value="<s:property/>"<s:if test="top == selectedDateFormatCode"> selected="selected"</s:if>><s:property value="#dateFormatCodesMap[top]"/></option></s:iterator>
  </select></label>
  <label>FILE_MANAGER_PAGE_SIZE <input type="text" name="fileManagerPageSize" value="<s:property value="fileManagerPageSize"/>"/></label>
  <input type="submit" value="APPLY"/>
</form>
