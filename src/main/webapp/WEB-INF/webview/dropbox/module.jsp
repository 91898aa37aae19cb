<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- A drop box module (management, invitation, copy-in): its title, messages and the callback that
     tells the outcome; the module's own page (jspPath) while it is shown, and its buttons as the
     action builds them (the launch confirmation's open and exit). --%>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<div id="msgStatus"><s:property value="msgStatus"/></div>
<pre id="callback"><s:property value="callback"/></pre>
<s:if test="jspPath != null"><s:include value="%{jspPath}"/></s:if>
<s:iterator value="buttons"><pre class="button"><s:property value="toJSON()"/></pre></s:iterator>
</body>
</html>
