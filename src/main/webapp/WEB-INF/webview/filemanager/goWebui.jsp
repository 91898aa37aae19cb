<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<p><a id="webuiUrl" href="<s:property value="webuiUrl"/>"><s:property value="webuiUrl"/></a></p>
<pre id="config"><s:property value="config"/></pre>
<pre id="webuiConfig"><s:property value="webuiConfig"/></pre>
<s:if test="hasMenu"><pre id="menu"><s:property value="menu.toJSONString()"/></pre></s:if>
</body>
</html>
