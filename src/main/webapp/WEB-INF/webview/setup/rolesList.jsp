<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title>ROLES</title></head>
<body>
<h1>ROLES</h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<form method="get" action="deleteRole.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <table id="roles">
  <s:iterator value="roles">
    <tr>
      <td><input type="checkbox" name="roleNamesToBeProcessed" value="<s:property value="name"/>"/></td>
      <td class="name"><s:property value="name"/></td>
      <td class="description"><s:property value="description"/></td>
    </tr>
  </s:iterator>
  </table>
  <input type="submit" value="DELETE"/>
</form>
<form method="get" action="editRole.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <select name="originalRoleName"><s:iterator value="roles"><option><s:property value="name"/></option></s:iterator></select>
  <input type="submit" value="EDIT_ROLE"/>
</form>
<p><a href="roleNameModule.action?stk=<s:property value="securityToken"/>&amp;isWizardMode=true">CREATE_ROLE</a></p>
<pre id="config"><s:property value="configJSON"/></pre>
</body>
</html>
