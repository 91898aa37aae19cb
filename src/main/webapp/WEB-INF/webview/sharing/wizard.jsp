<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- A wizard: its tabs (name, label, the method that submits it, the page it loads) as JSON,
     and a link to each tab's page. --%>
<html>
<head><title><s:property value="pageTitle"/></title></head>
<body>
<h1 id="title"><s:property value="pageHeader"/></h1>
<pre id="json"><s:property value="json"/></pre>
<s:if test="tabs != null">
<ol id="tabs">
<s:iterator value="tabs"><li><a href="<s:property value="source"/>"><s:property value="label"/></a> (<s:property value="name"/>)</li></s:iterator>
</ol>
</s:if>
</body>
</html>
