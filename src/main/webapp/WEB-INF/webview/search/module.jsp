<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<s:if test="jspPath != null">
<h1><s:property value="title"/></h1>
<s:include value="%{jspPath}"/>
</s:if>
<s:actionerror/>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<pre id="callback"><s:property value="callback"/></pre>
</body>
</html>
