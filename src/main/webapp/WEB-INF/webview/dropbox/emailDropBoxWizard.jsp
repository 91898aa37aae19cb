<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The drop box invitation wizard: its panel (the recipients' module) and settings. --%>
<html>
<head><title><s:property value="pageHeader"/></title></head>
<body>
<h1 id="pageHeader"><s:property value="pageHeader"/></h1>
<pre id="config"><s:property value="config"/></pre>
</body>
</html>
