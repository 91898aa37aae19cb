<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Sharing a wiki: the wizard's steps (adding people, then their rights) as JSON, and a link
     to each step's page. --%>
<html>
<head><title><s:property value="pageTitle"/></title></head>
<body>
<h1 id="title"><s:property value="stepHelp"/></h1>
<pre id="json"><s:property value="json"/></pre>
<ol id="tabs">
<s:iterator value="tabs"><li><a href="<s:property value="source"/>"><s:property value="label"/></a> (<s:property value="name"/>)</li></s:iterator>
</ol>
<p><a id="returnURL" href="<s:property value="returnURL"/>">XM_EXIT</a></p>
</body>
</html>
