<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- A dialog (module) action: its title, messages and the callback that tells the outcome; the
     dialog's own page (jspPath) while it is shown, none on a postback. --%>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<pre id="callback"><s:property value="callback"/></pre>
<s:if test="jspPath != null"><s:include value="%{jspPath}"/></s:if>
</body>
</html>
