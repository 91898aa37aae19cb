<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="pageTitle"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<ul id="sections">
<s:iterator value="detailsWidget.sections"><li id="<s:property value="ID"/>"><a href="<s:property value="sourceURL"/>"><s:property value="title"/></a></li></s:iterator>
</ul>
<pre id="config"><s:property value="configJSON"/></pre>
</body>
</html>
