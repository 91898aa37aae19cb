<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title>CONTACTS</title></head>
<body>
<h1>CONTACTS</h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<form method="get" action="deleteContact.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <table id="contacts">
  <s:iterator value="contacts">
    <tr>
      <td><input type="checkbox" name="contactNamesToBeProcessed" value="<s:property value="principalID"/>"/></td>
      <td class="id"><s:property value="ID"/></td>
      <td class="name"><s:property value="displayName"/></td>
    </tr>
  </s:iterator>
  </table>
  <input type="submit" value="DELETE"/>
</form>
<form method="post" action="addContactDo.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <label>XM_TEXT_NEW_CONTACT <input type="text" name="toList"/></label>
  <input type="submit" value="ADD"/>
</form>
<pre id="config"><s:property value="configJSON"/></pre>
</body>
</html>
