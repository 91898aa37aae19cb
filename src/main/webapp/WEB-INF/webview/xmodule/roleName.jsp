<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="roleNameModule!<s:if test="wizardMode">doNext</s:if><s:else>save</s:else>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="isWizardMode" value="<s:property value="wizardMode"/>"/>
  <input type="hidden" id="originalRoleName" name="originalRoleName" value="<s:property value="originalRoleName"/>"/>
  <label>NAME <input type="text" name="name" value="<s:property value="name"/>"/></label>
  <label>DESCRIPTION <input type="text" name="description" value="<s:property value="description"/>"/></label>
  <input type="submit" value="<s:if test="wizardMode">NEXT</s:if><s:else>SAVE</s:else>"/>
</form>
