<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1><s:property value="title"/></h1>
<div id="callback"><s:property value="callback"/></div>
<form method="post" action="<%= request.getContextPath() %>/myTickets.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="subaction" value="delete"/>
  <table id="tickets">
    <tr><th></th><th>NAME</th><th>EXPIRATION</th></tr>
    <s:iterator value="tickets">
    <tr id="<s:property value="principalID"/>">
      <td><input type="checkbox" name="fooTickets" value="<s:property value="principalID"/>"/><input type="hidden" name="ticketNamesForDelete" value="<s:property value="displayName"/>"/></td>
      <td class="ticket"><s:property value="displayName"/></td>
      <td><s:property value="expiration"/></td>
    </tr>
    </s:iterator>
  </table>
  <input type="submit" value="DELETE"/>
</form>
<pre id="config"><s:property value="configJSON"/></pre>
</body>
</html>
