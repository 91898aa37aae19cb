<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<p id="confirmMessage"><s:property value="confirmMessage"/></p>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <%@ include file="/WEB-INF/webview/setup/passThru.jspf" %>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
