<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- A drop box's upload pages: the step the action reached (jspPath) with its messages. --%>
<html>
<head><title>XM_LABEL_UPLOAD_FILES_NOW</title></head>
<body>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<pre id="callback"><s:property value="callback"/></pre>
<s:if test="jspPath != null"><s:include value="%{jspPath}"/></s:if>
</body>
</html>
