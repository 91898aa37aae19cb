<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="roleAbilitiesModule!<s:if test="wizardMode">doNext</s:if><s:else>save</s:else>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="isWizardMode" value="<s:property value="wizardMode"/>"/>
  <input type="hidden" name="originalRoleName" value="<s:property value="originalRoleName"/>"/>
  <input type="hidden" name="name" value="<s:property value="name"/>"/>
  <input type="hidden" name="description" value="<s:property value="description"/>"/>
  <ul id="abilities">
  <s:iterator value="assignedAbilities">
    <li><label><input type="checkbox" name="assignedAbilities" value="<s:property/>" checked="checked"/> <s:property value="getText(top)"/></label></li>
  </s:iterator>
  <s:iterator value="availableAbilities">
    <li><label><input type="checkbox" name="assignedAbilities" value="<s:property/>"/> <s:property value="getText(top)"/></label></li>
  </s:iterator>
  </ul>
  <input type="submit" value="<s:if test="wizardMode">NEXT</s:if><s:else>SAVE</s:else>"/>
</form>
