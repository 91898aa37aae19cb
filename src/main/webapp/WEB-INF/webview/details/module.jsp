<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<s:if test="jspPath != null"><s:include value="%{jspPath}"/></s:if>
<%-- after the panel: its getters may set the message and the callback --%>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<div id="callback"><s:property value="callback"/></div>
</body>
</html>
