<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<div id="callback"><s:property value="callback"/></div>
</body>
</html>
