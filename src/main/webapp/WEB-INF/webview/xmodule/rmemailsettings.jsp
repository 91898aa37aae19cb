<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="rmEmailSettings!apply.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <s:if test="showEmailAddress()">
    <label>EMAIL <input type="text" name="emailAddress" value="<s:property value="emailAddress"/>"/></label>
  </s:if>
  <s:if test="showEmailMethod()">
    <label>EMAIL_METHOD <input type="text" name="emailMethod" value="<s:property value="emailMethod"/>"/></label>
  </s:if>
  <s:else><input type="hidden" name="emailMethod" value="<s:property value="emailMethod"/>"/></s:else>
  <label>EMAIL_CLIENT <select name="emailClient">
    <s:set var="emailClientsMap" value="emailClients"/><s:iterator value="#emailClientsMap.keySet()"><option value="<s:property/>"<s:if test="top == emailClient"> selected="selected"</s:if>><s:property value="#emailClientsMap[top]"/></option></s:iterator>
  </select></label>
  <s:if test="RMSectionEnabled">
    <fieldset id="records">
      <label>SERVER <input type="text" name="recordEmailServer" value="<s:property value="recordEmailServer"/>"/></label>
      <label>USERNAME <input type="text" name="recordEmailUsername" value="<s:property value="recordEmailUsername"/>"/></label>
      <label>PASSWORD <input type="password" name="recordEmailPassword" value=""/></label>
      <label>FOLDER <input type="text" name="recordEmailFolder" value="<s:property value="recordEmailFolder"/>"/></label>
      <label><input type="checkbox" name="recordEmailDelete" value="true"<s:if test="recordEmailDelete"> checked="checked"</s:if>/> DELETE_MESSAGES</label>
    </fieldset>
  </s:if>
  <input type="submit" value="APPLY"/>
</form>
