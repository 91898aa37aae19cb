<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="groupNameModule!doNext.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="isWizardMode" value="true"/>
  <label>NAME <input type="text" name="groupName"/></label>
  <input type="submit" value="NEXT"/>
</form>
