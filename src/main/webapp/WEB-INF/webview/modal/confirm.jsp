<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- A question to confirm; the answer goes to the action's form action with its parameters. --%>
<p id="confirmMessage"><s:property value="confirmMessage"/></p>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <s:iterator value="passThruParams.keySet()" var="param">
    <input type="hidden" name="<s:property value="#param"/>" value="<s:property value="passThruParams[#param]"/>"/>
  </s:iterator>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
