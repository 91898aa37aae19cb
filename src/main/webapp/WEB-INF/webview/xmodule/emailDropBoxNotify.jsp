<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The message about the drop box that the server mails to the chosen people. --%>
<pre id="config"><s:property value="config"/></pre>
<form method="post" action="emailDropBoxNotify.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <s:iterator value="notifyModel.toList"><label><input type="checkbox" name="notifyModel.toList" value="<s:property/>" checked="checked"/> <s:property/></label><br/></s:iterator>
  <s:iterator value="principalIDs"><input type="hidden" name="principalIDs" value="<s:property/>"/></s:iterator>
  <label>SUBJECT <input type="text" name="notifyModel.subject" value="<s:property value="notifyModel.subject"/>"/></label>
  <label>MESSAGE <textarea name="notifyModel.body" rows="8" cols="60"><s:property value="notifyModel.body"/></textarea></label>
  <button type="submit" name="method:goBack">BACK</button>
  <button type="submit" name="method:finish">SEND</button>
</form>
