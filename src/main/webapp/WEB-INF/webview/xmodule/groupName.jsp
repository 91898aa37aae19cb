<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="<s:property value="groupNameFormAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="isWizardMode" value="<s:property value="wizardMode"/>"/>
  <input type="hidden" name="groupPrincipalID" value="<s:property value="groupPrincipalID"/>"/>
  <label>NAME <input type="text" name="groupName" value="<s:property value="groupName"/>"/></label>
  <input type="submit" value="NEXT"/>
</form>
