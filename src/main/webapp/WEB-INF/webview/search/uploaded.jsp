<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title>UPLOAD</title></head>
<body>
<ul id="files">
<s:iterator value="files">
<li><span class="entryName"><s:property value="entryName"/></span> <s:property value="size"/> <s:property value="error"/></li>
</s:iterator>
</ul>
</body>
</html>
