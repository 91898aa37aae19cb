<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="entryName"/></title></head>
<body>
<h1><s:property value="selected"/></h1>
<pre id="menu"><s:property value="menuJson"/></pre>
</body>
</html>
