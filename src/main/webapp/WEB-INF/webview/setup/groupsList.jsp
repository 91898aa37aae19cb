<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title>GROUPS</title></head>
<body>
<h1>GROUPS</h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<form method="get" action="deleteGroup.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <table id="groups">
  <s:iterator value="groups">
    <tr>
      <td><input type="checkbox" name="groupNamesToBeProcessed" value="<s:property value="principalID"/>"/></td>
      <td class="name"><s:property value="displayName"/></td>
      <td><a href="editGroup.action?stk=<s:property value="securityToken"/>&amp;groupPrincipalID=<s:property value="principalID"/>">XM_ALT_EDIT_GROUP</a></td>
    </tr>
  </s:iterator>
  </table>
  <input type="submit" value="DELETE"/>
</form>
<p><a href="addGroup.action?stk=<s:property value="securityToken"/>">XM_TEXT_NEW_GROUP</a></p>
<pre id="config"><s:property value="configJSON"/></pre>
</body>
</html>
