<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- A wiki dialog (module): its header, its page (none after a postback), the message and the
     callback it leaves, and its buttons as the action builds them. --%>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<div id="header"><s:property value="header"/></div>
<s:if test="errorMessage != null && errorMessage != ''"><div id="errorMessage"><s:property value="errorMessage"/></div></s:if>
<s:if test="jspPath != null"><s:include value="%{jspPath}"/></s:if>
<pre id="callback"><s:property value="callback"/></pre>
<s:if test="help != null"><p>XM_HELP <span id="help"><s:property value="help"/></span></p></s:if>
<s:iterator value="buttons"><pre class="button"><s:property value="toJSON()"/></pre></s:iterator>
</body>
</html>
