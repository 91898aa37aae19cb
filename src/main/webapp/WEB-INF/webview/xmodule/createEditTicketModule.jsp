<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="ticketForm">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="ticketPrincipalID" value="<s:property value="ticketPrincipalID"/>"/>
  <input type="hidden" name="oldDuration" value="<s:property value="duration"/>"/>
  <input type="hidden" name="oldLifetimeUnit" value="<s:property value="lifetimeUnit"/>"/>
  <p><label><s:property value="nameLabel"/> <input type="text" name="ticketName" value="<s:property value="ticketName"/>"<s:if test="!createMode"> readonly="readonly"</s:if>/></label></p>
<s:if test="showPermissions">
  <p><s:property value="definePermissionsLabel"/>
    <label><input type="radio" name="readOnly" value="true"<s:if test="readOnly"> checked="checked"</s:if>/><s:text name="LABEL_READ_ONLY"/></label>
    <label><input type="radio" name="readOnly" value="false"<s:if test="!readOnly"> checked="checked"</s:if>/><s:text name="LABEL_READ_WRITE_DELETE"/></label></p>
</s:if>
  <p><s:property value="lifetimeLabel"/>
    <label><input type="checkbox" name="limitedLifetime" value="true"<s:if test="limitedLifetime"> checked="checked"</s:if>/><s:property value="limitedLabel"/></label>
    <input type="hidden" name="__checkbox_limitedLifetime" value="true"/>
    <input type="text" name="duration" value="<s:property value="duration"/>"/>
    <select name="lifetimeUnit">
      <option value="60"<s:if test="lifetimeUnit == 60"> selected="selected"</s:if>><s:text name="MINUTES"/></option>
      <option value="3600"<s:if test="lifetimeUnit == 3600"> selected="selected"</s:if>><s:text name="HOURS"/></option>
      <option value="86400"<s:if test="lifetimeUnit == 86400"> selected="selected"</s:if>><s:text name="DAYS"/></option>
      <option value="604800"<s:if test="lifetimeUnit == 604800"> selected="selected"</s:if>><s:text name="WEEKS"/></option>
      <option value="2592000"<s:if test="lifetimeUnit == 2592000"> selected="selected"</s:if>><s:text name="MONTHS"/></option>
      <option value="31536000"<s:if test="lifetimeUnit == 31536000"> selected="selected"</s:if>><s:text name="YEARS"/></option>
    </select></p>
<s:if test="!createMode">
  <p id="expirationDate"><s:property value="expirationDate"/></p>
</s:if>
  <p><label><input type="checkbox" name="enablePasswordBox" value="true"<s:if test="enablePasswordBox"> checked="checked"</s:if>/><s:property value="passwordLabel"/></label>
    <input type="hidden" name="__checkbox_enablePasswordBox" value="true"/>
    <s:property value="optionalLabel"/>
    <input type="password" name="ticketPassword"/>
    <label><s:property value="confirmPasswordLabel"/> <input type="password" name="ticketConfirmPassword"/></label></p>
  <input type="submit" value="<s:text name="OK"/>"/>
</form>
</div>
